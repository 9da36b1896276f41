/*
 * Shows the locally stored collection jobs as a list and lets the driver open one on a map or mark
 * it collected. CollectList reloads every row returned for the "collect" table into collectarray,
 * the same list CustomAdapter renders. It runs on create, on each resume and after each
 * completion. Marking a job deletes its row, reports it over MainActivity.socketManager and plays
 * two sounds. Both row actions first require MainActivity.Connect_Flag to be true.
 */
package kr.co.galvazo.zcallcompanyorder;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import kr.co.galvazo.companyorder.R;

public class Navi_Collect extends Activity implements View.OnClickListener, View.OnTouchListener {
    Collect_Item list_item;
    ArrayList<Collect_Item> collectarray;
    ListView lv_list;
    CustomAdapter customAdapter;
    Button bt_cancel;
    SettingManager settingManager;
    SoundManager soundManager;
    /**
     * Terminator appended to each socket message sent from this screen.
     */
    char lineFeed = '\n';

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navi_collect);
        settingManager = SettingManager.getInstance(this);
        soundManager = new SoundManager(this);
        soundManager.create();
        // Sound ids 15 and 5 are the keys later passed to play when a job is completed.
        soundManager.load(15, R.raw.a52);
        soundManager.load(5, R.raw.a06);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
        getActionBar().setCustomView(R.layout.actionbar_layout);
        TextView mytext = (TextView) findViewById(R.id.mytext);
        mytext.setText(" 수거");
        TextView iv_connect = (TextView) findViewById(R.id.iv_connect);
        // The connection indicator in the action bar is hidden on this screen.
        iv_connect.setVisibility(TextView.GONE);
        TextView tv_addr = (TextView) findViewById(R.id.tv_addr);
        // 글자크기 세팅
        try {
            // The header address text is two units larger than the list rows: for a stored size
            // "14" it becomes 16 while each row uses 14. A non-numeric setting is skipped here by
            // the empty catch.
            if ((!StringUtils.isEmpty(settingManager.getFontSize())) && (!settingManager.getFontSize().equals(""))) {
                float fontsize = Float.parseFloat(settingManager.getFontSize());
                tv_addr.setTextSize(2 + fontsize);
            }
        } catch (Exception e) {
        }

        bt_cancel = (Button) findViewById(R.id.bt_cancel);
        bt_cancel.setOnClickListener(this);
        bt_cancel.setOnTouchListener(this);
        lv_list = (ListView) findViewById(R.id.lv_list);
        collectarray = new ArrayList<Collect_Item>();
        // The adapter keeps a reference to collectarray, so CollectList can refill that list in
        // place and then only notify.
        customAdapter = new CustomAdapter(this, R.layout.collect_item, collectarray);
        lv_list.setAdapter(customAdapter);
        CollectList();
    }

    public void CollectList() {
        // Clearing first matters because onCreate and onResume both call this at start-up; without
        // it every row would show twice.
        collectarray.clear();
        Cursor c = MainActivity.db.query("collect", null, null, null, null);
        int count = c.getCount();
        if (count > 0) {
            c.moveToFirst();
            // Walks the cursor once per row from the first; each column position is looked up by
            // name on every pass.
            for (int i = 0; i < c.getCount(); i++) {
                Collect_Item ci = new Collect_Item(c.getString(c.getColumnIndex("datetime"))
                        , c.getString(c.getColumnIndex("member_addr"))
                        , c.getString(c.getColumnIndex("member_x"))
                        , c.getString(c.getColumnIndex("member_y"))
                        , c.getString(c.getColumnIndex("call_id"))
                        , c.getString(c.getColumnIndex("sale_no")));
                collectarray.add(ci);
                c.moveToNext();
            }
        }
        // Closed before notifying, since each value has already been read into a Collect_Item.
        c.close();
        customAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Closing returns to the previous screen without changing the collect table.
        if (v == bt_cancel) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CollectList();
    }

    /**
     * Holds one collect row as the strings the cursor returned; the coordinates stay strings and
     * are passed to Collect_Map as they are.
     */
    class Collect_Item {
        String datetime;
        String member_addr;
        String member_x;
        String member_y;
        String call_id;
        String sale_no;

        Collect_Item(
                String datetime,
                String member_addr,
                String member_x,
                String member_y,
                String call_id,
                String sale_no) {
            this.datetime = datetime;
            this.member_addr = member_addr;
            this.member_x = member_x;
            this.member_y = member_y;
            this.call_id = call_id;
            this.sale_no = sale_no;
        }

        String getDateTime() {
            return datetime;
        }

        String getMemberAddr() {
            return member_addr;
        }

        String getMemberX() {
            return member_x;
        }

        String getMemberY() {
            return member_y;
        }

        String getCallId() {
            return call_id;
        }

        String getSaleNo() {
            return sale_no;
        }
    }

    public class CustomAdapter extends ArrayAdapter<Collect_Item> {
        private ArrayList<Collect_Item> items;

        public CustomAdapter(Context context, int textViewResourceId, ArrayList<Collect_Item> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        // Always return a unique ID by position
        @Override
        public long getItemId(int position) {
            // ArrayAdapter returns the position itself, so ids shift when rows above are removed.
            return super.getItemId(position);
        }

        //Always all items size
        @Override
        public int getCount() {
            // Reads the shared list's size directly, so the count follows collectarray after each
            // refill.
            return items.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Reused row views skip inflation, but every listener is set again below so it acts on
            // this position's item, not on the item the view first showed.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.collect_item, null);
            }
            final Collect_Item p = items.get(position);

            if (p != null) {
                TextView tv_addr = (TextView) v.findViewById(R.id.tv_addr);
                final Button bt_map = (Button) v.findViewById(R.id.bt_map);
                final Button bt_collect = (Button) v.findViewById(R.id.bt_collect);

                // 글자크기 세팅
                if ((!StringUtils.isEmpty(settingManager.getFontSize())) && (!settingManager.getFontSize().equals(""))) {
                    float fontsize = Float.parseFloat(settingManager.getFontSize());
                    tv_addr.setTextSize(fontsize);
                }

                tv_addr.setText("[주소] " + p.getMemberAddr());
                bt_map.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opening the map needs a live server connection; otherwise only a toast
                        // appears.
                        if (MainActivity.Connect_Flag) {
                            Intent intent = new Intent(Navi_Collect.this, Collect_Map.class);
                            intent.putExtra("member_addr", p.getMemberAddr());
                            intent.putExtra("member_x", p.getMemberX());
                            intent.putExtra("member_y", p.getMemberY());
                            intent.putExtra("saleno", p.getSaleNo());
                            startActivity(intent);
                        } else {
                            Toast.makeText(getApplicationContext(), "서버와 연결되어있지 않습니다.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                bt_collect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MainActivity.Connect_Flag) {
                            // Deletes every local row with this sale number, then reports it. For
                            // sale number 123 the message is "ZS0042|123 수거 완료" followed by a
                            // newline.
                            MainActivity.db.delete("collect", "sale_no=?", new String[]{p.getSaleNo()});
                            MainActivity.socketManager.send("ZS0042|" + p.getSaleNo() + " 수거 완료" + lineFeed, false);
                            soundManager.play(15);
                            soundManager.play(5);
                            Toast.makeText(getApplicationContext(), "수거 완료 되었습니다.", Toast.LENGTH_SHORT).show();
                            // Reloads from the table so the removed job disappears from the list.
                            CollectList();
                        } else {
                            Toast.makeText(getApplicationContext(), "서버와 연결되어있지 않습니다.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                bt_map.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        // Swaps the background on press and release; returning false lets the
                        // button's click listener still fire.
                        if (event.getAction() == MotionEvent.ACTION_DOWN)
                        {
                            bt_map.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_button_background_on));
                        }
                        else if (event.getAction() == MotionEvent.ACTION_UP)
                        {
                            bt_map.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_button_background_off));
                        }
                        return false;
                    }
                });

                bt_collect.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        if (event.getAction() == MotionEvent.ACTION_DOWN)
                        {
                            bt_collect.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_button_background_on));
                        }
                        else if (event.getAction() == MotionEvent.ACTION_UP)
                        {
                            bt_collect.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_button_background_off));
                        }
                        return false;
                    }
                });
            }
            return v;
        }
    }

    // 버튼 터치 이벤트
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Same pressed-state swap as the row buttons, applied to the cancel button; returning
        // false leaves click handling to onClick.
        if (v == bt_cancel) {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                bt_cancel.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_button_background_on));
            }
            else if (event.getAction() == MotionEvent.ACTION_UP)
            {
                bt_cancel.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_button_background_off));
            }
        }
        return false;
    }

}
