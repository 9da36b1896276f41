/*
 * Shows the rows of the local order_pre table as a list of orders and opens a detail screen for
 * the order that is tapped. When the fragment resumes, assign() reads the table into List_Item
 * objects and hands that list to CustomAdapter. The adapter's getView fills one row per order and
 * colors it by payment type and flag. The list view comes from onCreateView, and onResume runs
 * after onCreateView in the fragment lifecycle, so lv_list is set when assign() fills it there. A
 * tap copies the item's fields into an Intent for Assign_Detail, but only while
 * MainActivity.Connect_Flag is true.
 */
package fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import kr.co.galvazo.companyorder.R;
import kr.co.galvazo.zcallcompanyorder.Assign_Detail;
import kr.co.galvazo.zcallcompanyorder.MainActivity;
import kr.co.galvazo.zcallcompanyorder.SettingManager;
import kr.co.galvazo.zcallcompanyorder.SocketManager;
import kr.co.galvazo.zcallcompanyorder.StringUtils;

public class Fragment_Assign extends Fragment implements View.OnClickListener, View.OnTouchListener
{
    public Fragment_Assign()
    {

    }

    public String connectionTag;
    /**
     * Set in onCreateView; assign() calls methods on it, so it has to be non-null by then.
     */
    ListView lv_list;
    /**
     * Backing list shared with customAdapter. onCreateView and assign() each replace it with a new
     * ArrayList, so after either one the adapter has to be rebuilt over the new object.
     */
    ArrayList<List_Item> assignarray;

    Handler timerHandler;

    List_Item list_item;

    CustomAdapter customAdapter;

    /**
     * Set in onCreateView and read in getView for the font size, so rows are drawn only after it
     * exists.
     */
    SettingManager settingManager;

    public static SocketManager socketManager;


    /**
     * Returns a fragment with no arguments bundle; everything it shows comes from the database
     * through assign().
     */
    public static Fragment_Assign newInstance()
    {
        return new Fragment_Assign();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        assign();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_assign, container, false);
        // The orientation request goes to the host activity, not to this fragment's view.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        settingManager = SettingManager.getInstance(getActivity());

        lv_list = (ListView) view.findViewById(R.id.lv_assign);
        assignarray = new ArrayList<>();
        // Starts with an empty adapter, so the list is blank until assign() fills it. The layout
        // id here only reaches ArrayAdapter, because getView inflates fragment_assign_item itself.
        customAdapter = new CustomAdapter(getActivity(), R.layout.fragment_assign_item, assignarray);
        lv_list.setAdapter(customAdapter);
        return view;
    }

    /**
     * assign() attaches this listener only in its branch for a non-empty table.
     */
    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            try
            {
                // Reads the item through the adapter, which is the assignarray entry at this
                // position.
                List_Item p = (List_Item) parent.getAdapter().getItem(position);

                // Without a server connection no screen opens; a short toast says the app is not
                // connected to the server.
                if(MainActivity.Connect_Flag)
                {
                    Intent intent = new Intent(getActivity(), Assign_Detail.class);

                    // The extras are strings under fixed keys. customer_addr carries the dstn_addr
                    // column, because assign() passes that column into the member_addr slot.
                    // customer_x and customer_y carry member_x and member_y.
                    intent.putExtra("datetime", p.getDatetime());
                    intent.putExtra("company", p.getCompany());
                    intent.putExtra("company_tel", p.getCompany_Tel());
                    intent.putExtra("company_addr", p.getCompany_Addr());
                    intent.putExtra("amount", p.getAmount());
                    intent.putExtra("delivery_fee", p.getDelivery_Fee());
                    intent.putExtra("cardcash_type", p.getCardcash_Type());
                    intent.putExtra("time1", p.getTime1());
                    intent.putExtra("distance", p.getDistance());
                    intent.putExtra("customer_x", p.getMemberX());
                    intent.putExtra("customer_y", p.getMemberY());
                    intent.putExtra("customer_addr", p.getMember_Addr());
                    intent.putExtra("customer_tel", p.getMemberTel());
                    intent.putExtra("com_id", p.getCom_Id());
                    intent.putExtra("sale_no", p.getSaleNo());

                    startActivity(intent);
                }else
                {
                    Toast.makeText(getActivity(), "서버와 연결되어있지 않습니다.", Toast.LENGTH_SHORT).show();
                }



            }catch(Exception e)
            {
                // An exception here, such as a failed cast, is written through
                // MainActivity.ExceptionFile rather than leaving the click handler.
                MainActivity.ExceptionFile("Fragment_Assign mItemClicklistener error ", e);
            }
        }
    };

    /**
     * Rebuilds the list from scratch on each call. A new ArrayList replaces the old one, so rows
     * from an earlier call never stay behind.
     */
    private void assign()
    {
        assignarray = new ArrayList<>();
        assignarray.clear();

        try
        {
            // Passes "_id desc" as the ordering, so rows with ids 5, 9 and 7 appear as 9, 7, 5,
            // with the newest id on top.
            Cursor c = MainActivity.db.query("order_pre", null, null, null, "_id desc");
            // With no rows lv_list gets an adapter over the empty list.
            if (c.getCount() > 0)
            {
                c.moveToFirst();

                try
                {
                    // Runs getCount() passes, starting from moveToFirst() and moving the cursor
                    // one row at the end of each pass.
                    for (int i = 0; i < c.getCount(); i++)
                    {
                        // Each column is looked up by name. If building any row throws, the inner
                        // catch ends the loop, and the rows added before it stay in the list.
                        List_Item li = new List_Item(
                                c.getString(c.getColumnIndex("_id")),           //0
                                c.getString(c.getColumnIndex("datetime")),      //1
                                c.getString(c.getColumnIndex("company")),       //2
                                c.getString(c.getColumnIndex("company_tel")),   //3
                                c.getString(c.getColumnIndex("company_addr")),  //4
                                c.getString(c.getColumnIndex("approval_num")),  //5
                                c.getString(c.getColumnIndex("approval_date")), //6
                                c.getString(c.getColumnIndex("amount")),        //7
                                c.getString(c.getColumnIndex("delivery_fee")),  //8
                                c.getString(c.getColumnIndex("dstn_addr")),     //9
                                c.getString(c.getColumnIndex("com_id")),        //10
                                c.getString(c.getColumnIndex("sale_no")),       //11
                                c.getString(c.getColumnIndex("cardcash_type")), //12
                                c.getString(c.getColumnIndex("approval_ext1")), //13
                                c.getString(c.getColumnIndex("approval_ext4")), //14
                                c.getString(c.getColumnIndex("approval_ext5")), //15
                                c.getString(c.getColumnIndex("time1")),         //16
                                c.getString(c.getColumnIndex("distance")),      //17
                                c.getString(c.getColumnIndex("member_x")),        //18
                                c.getString(c.getColumnIndex("member_y")),        //19
                                c.getString(c.getColumnIndex("member_tel")),         //20
                                c.getString(c.getColumnIndex("flag")));         //21

                        assignarray.add(li);
                        // The adapter is recreated and attached after every row. After the last
                        // pass lv_list shows every row read, and after an early failure it shows
                        // the rows read up to that point.
                        customAdapter = new CustomAdapter(getActivity(), R.layout.assign_list_item, assignarray);
                        lv_list.setOnItemClickListener(mItemClickListener);
                        lv_list.setAdapter(customAdapter);

                        c.moveToNext();
                    }
                }
                catch (Exception e)
                {
                    MainActivity.ExceptionFile("Fragment_Assign assign() array입력 중 에러 ", e);
                }
            }
            else
            {
                customAdapter = new CustomAdapter(getActivity(), R.layout.assign_list_item, assignarray);
                lv_list.setAdapter(customAdapter);
            }
            c.close();
        }
        catch (Exception e)
        {
            MainActivity.ExceptionFile("Fragment_Assign assign() db query 중 에러 ", e);
        }
    }

    /**
     * Keeps its own reference to the list it is given, the same object ArrayAdapter holds, and
     * reads that list directly for the count and for each row.
     */
    public class CustomAdapter extends ArrayAdapter<List_Item>
    {
        private ArrayList<List_Item> items;

        public CustomAdapter(Context context, int textViewResourceId, ArrayList<List_Item> items)
        {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @Override
        public int getCount()
        {
            // Counts the stored list itself, so the count always matches the positions items.get
            // accepts in getView.
            return items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View v = convertView;
            // Reuses a recycled row when one is passed in. Only a null convertView is inflated,
            // always from fragment_assign_item, whatever layout id the constructor received.
            if (v == null)
            {
                LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.fragment_assign_item, null);
            }

            List_Item p = items.get(position);

            if (p != null)
            {
                TextView tv_company = (TextView)v.findViewById(R.id.tv_company);
                TextView tv_accept_time = (TextView)v.findViewById(R.id.tv_accept_time);
                TextView tv_customer_addr = (TextView)v.findViewById(R.id.tv_customer_addr);
                TextView tv_distance = (TextView)v.findViewById(R.id.tv_distance);
                TextView tv_item_price = (TextView)v.findViewById(R.id.tv_item_price);
                TextView tv_limit_time = (TextView)v.findViewById(R.id.tv_limit_time);
                LinearLayout ll_assign_list = (LinearLayout)v.findViewById(R.id.ll_assign_list);

                // Resets to white first because a recycled row still has the color set for the
                // item it showed before.
                ll_assign_list.setBackgroundColor(Color.parseColor("#ffffff"));

                if (!StringUtils.isEmpty(settingManager.getFontSize()) && !settingManager.getFontSize().equals(""))    //글씨 크기 설정
                {
                    // The stored value has to parse as a float. For example "18" sets all six text
                    // views to 18 scaled pixels, while an empty value keeps the sizes from the
                    // layout.
                    float fontsize = Float.parseFloat(settingManager.getFontSize());
                    tv_company.setTextSize(fontsize);
                    tv_accept_time.setTextSize(fontsize);
                    tv_customer_addr.setTextSize(fontsize);
                    tv_distance.setTextSize(fontsize);
                    tv_item_price.setTextSize(fontsize);
                    tv_limit_time.setTextSize(fontsize);
                }

                tv_company.setText("[업소] " + p.getCompany());
                tv_accept_time.setText("[주문] " + p.getDatetime());
                tv_customer_addr.setText("[주소] " + p.getMember_Addr());
                // The distance is shown as stored with " m" appended, so "350" reads [거리] 350 m.
                tv_distance.setText("[거리] " + p.getDistance() + " m");

                // The payment type picks a label and a background. K gives cash payment on white,
                // A gives prepayment on #d2f9bf, and C gives card payment on #c7e6fd. Any other
                // value leaves the label empty and the row white.
                String mCardCash_Type = "";

                if ("K".equals( p.getCardcash_Type() ))
                {
                    mCardCash_Type = "현금결제";
                }
                else if ("A".equals( p.getCardcash_Type() ))
                {
                    mCardCash_Type = "선결제";
                    ll_assign_list.setBackgroundColor(Color.parseColor("#d2f9bf"));

                }else if ("C".equals( p.getCardcash_Type() ))
                {
                    mCardCash_Type = "카드결제";
                    ll_assign_list.setBackgroundColor(Color.parseColor("#c7e6fd"));
                }

                tv_item_price.setText( "[가격] " + p.getAmount() + "원   " + mCardCash_Type);
                // Drops the first 11 characters of time1, so a value laid out as yyyy-MM-dd
                // HH:mm:ss leaves HH:mm:ss. A null or shorter value shows no time.
                String time1 = p.getTime1();
                tv_limit_time.setText("[도착] " + (time1 == null || time1.length() < 11 ? "" : time1.substring(11)) + " 까지");

                // Flag "2" is checked last, so its #ffda95 background replaces the payment color.
                // For example, a card order with flag 2 shows #ffda95, not #c7e6fd.
                if( p.getFlag().equals("2"))
                {
                    ll_assign_list.setBackgroundColor(Color.parseColor("#ffda95"));
                }
            }
            return v;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reloads the table every time the fragment returns to the foreground, so the list
        // reflects the database as it stands at that moment.
        assign();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Returning false leaves every touch unconsumed, so it passes on to other handlers.
        return false;
    }

    @Override
    public void onClick(View v)
    {
    }

    /**
     * Holds one order_pre row, with every value as a string. saupja, company_no, fi_code,
     * card_plan and approval_ext2 have no constructor parameter, so they stay null and their
     * getters return null.
     */
    class List_Item
    {
        String _id;
        String datetime;
        String company;
        String saupja;
        String company_tel;
        String company_addr;
        String company_no;
        String approval_num;
        String approval_date;
        String fi_code;
        String card_plan;
        String amount;
        String delivery_fee;
        String member_addr;
        String com_id;
        String sale_no;
        String cardcash_type;
        String approval_ext1;
        String approval_ext2;
        String approval_ext4;
        String approval_ext5;
        String time1;
        String distance;
        String member_x;
        String member_y;
        String member_tel;
        String flag;

        /**
         * The 22 parameters are all strings bound by position. Two swapped arguments in the call
         * from assign() still compile and quietly exchange the two fields.
         */
        List_Item(String _id, String datetime, String company, String company_tel, String company_addr, String approval_num, String approval_date,
                  String amount, String delivery_fee, String member_addr, String com_id, String sale_no, String cardcash_type,
                  String approval_ext1, String approval_ext4, String approval_ext5, String time1, String distance, String member_x, String member_y, String member_tel, String flag)
        {
            this._id   = _id;
            this.datetime   = datetime;
            this.company   = company;
            this.company_tel   = company_tel;
            this.company_addr   = company_addr;
            this.approval_num   = approval_num;
            this.approval_date   = approval_date;
            this.amount   = amount;
            this.delivery_fee   = delivery_fee;
            this.member_addr   = member_addr;
            this.com_id   = com_id;
            this.sale_no   = sale_no;
            this.cardcash_type   = cardcash_type;
            this.approval_ext1   = approval_ext1;
            this.approval_ext4   = approval_ext4;
            this.approval_ext5   = approval_ext5;
            this.time1   = time1;
            this.distance   = distance;
            this.member_x   = member_x;
            this.member_y   = member_y;
            this.member_tel   = member_tel;
            this.flag   = flag;
        }

        String getId()
        {
            return _id;
        }

        String getDatetime()
        {
            return datetime;
        }

        String getCompany()
        {
            return company;
        }

        String getSaupja()
        {
            return saupja;
        }

        String getCompany_Tel()
        {
            return company_tel;
        }

        String getCompany_Addr()
        {
            return company_addr;
        }

        String getCompany_No()
        {
            return company_no;
        }

        String getApproval_Num()
        {
            return approval_num;
        }

        String getApproval_Date()
        {
            return approval_date;
        }

        String getFi_Code()
        {
            return fi_code;
        }

        String getCard_Plan()
        {
            return card_plan;
        }

        String getAmount()
        {
            return amount;
        }

        String getDelivery_Fee()
        {
            return delivery_fee;
        }

        /**
         * Holds the dstn_addr column; it is shown as the address in each row and sent as
         * customer_addr.
         */
        String getMember_Addr()
        {
            return member_addr;
        }

        String getCom_Id()
        {
            return com_id;
        }

        String getSaleNo()
        {
            return sale_no;
        }

        /**
         * Compared with K, A and C in getView to choose the payment label and background.
         */
        String getCardcash_Type()
        {
            return cardcash_type;
        }

        String getApproval_Ext1()
        {
            return approval_ext1;
        }

        String getApproval_Ext2()
        {
            return approval_ext2;
        }

        String getApproval_Ext4()
        {
            return approval_ext4;
        }

        String getApproval_Ext5()
        {
            return approval_ext5;
        }

        /**
         * getView drops the first 11 characters of this value before showing it as the arrival
         * time.
         */
        String getTime1()
        {
            return time1;
        }

        String getDistance()
        {
            return distance;
        }

        String getMemberX()
        {
            return member_x;
        }

        String getMemberY()
        {
            return member_y;
        }

        String getMemberTel()
        {
            return member_tel;
        }
        /**
         * Only the value "2" changes how a row is drawn.
         */
        String getFlag()
        {
            return flag;
        }
    }
}
