/*
 * Activity that searches for Bluetooth devices through the shared MCT API and returns the one the
 * user picks to the activity that started it. onCreate registers _devHandle with the API, shows
 * the shared progress dialog and starts a search. The handler then adds one row per device found
 * and dismisses the dialog when the search ends or fails. Buttons restart the search, cancel it,
 * or replace the rows with already-paired devices. Tapping a row stores the name and address in
 * MCTAppDef and finishes with RESULT_OK. Caught exceptions are appended to a text log on external
 * storage.
 */
package kr.co.galvazo.zcallcompanyorder;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

import kr.co.galvazo.companyorder.R;

public class MCTDeviceList extends Activity {

    // Debugging
    String LOG = "MCTDeviceList";
    // Member fields
    private ArrayAdapter<String> mNewDevicesArrayAdapter;
    ListView newDevicesListView;
    BroadcastReceiver mReceiver;

    /**
     * Kept so the anonymous listeners can pass this Activity to DialogProgress.
     */
    Context coxt;
    AlertDialog alert;
    SettingManager settingManager;

    /**
     * Handler for Bluetooth device search results
     */
    Handler _devHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // msg.obj is read as a String[] of at least three entries: name, a paired flag
                // where "0" means not paired, and the address. The row text is name, status line,
                // then address as the last line, and mDeviceClickListener relies on that layout.
                if (msg.what == MCTAppDef.MH_SEARCH_DEVICE_LIST) {

                    Log.e(MCTAppDef.DEBUG, "[MPT700DeviceList()] Handler Recvice Message : MH_SEARCH_DEVICE_LIST");
                    String str[] = (String[]) msg.obj;
                    Log.e(MCTAppDef.DEBUG, str[0] + "," + str[1] + "," + str[2]);
                    if (str[1].equals("0")) {
                        mNewDevicesArrayAdapter.add(str[0] + "\n페어링이 되지 않았습니다." + "\n" + str[2]);
                    } else {
                        mNewDevicesArrayAdapter.add(str[0] + "\n페어링되었습니다." + "\n" + str[2]);
                    }
                    // Selection is reset to the first row after each addition.
                    newDevicesListView.setSelection(0);
                } else if (msg.what == MCTAppDef.MH_SEARCH_DEVICE_LIST_END) {

                    Log.e(MCTAppDef.DEBUG, "[CCTDeviceList()] Handler Recvice Message : MH_SEARCH_DEVICE_LIST_END");
                    show_dialog("블루트스 디바이스 검색이 완료되었습니다.", "확인", "");
                    // Dismisses the dialog opened by onCreate or by the search button.
                    MCTAppDef.dProg.dismiss();
                } else if (msg.what == MCTAppDef.MH_SEARCH_DEVICE_ERROR) {

                    Log.e(MCTAppDef.DEBUG, "[CCTDeviceList()] Handler Recvice Message : MH_SEARCH_DEVICE_ERROR");
                    show_dialog("블루트스 디바이스 검색 오류가 발생하였습니다.", "확인", "");
                    MCTAppDef.dProg.dismiss();
                }
            } catch (Exception e) {
                ExceptionFile("_devHandle", e);
            }
        }
    };

    /**
     * The on-click listener for all devices in the ListViews
     */
    private OnItemClickListener mDeviceClickListener
            = new OnItemClickListener() {
        public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {
            try {
                // Get the device MAC address, which is the last 17 chars in the View
                String info = ((TextView) v).getText().toString();

                // If the row text is shorter than 17 characters, substring throws, the catch logs
                // it, and the activity stays open with no result set.
                String bt_addr = info.substring(info.length() - 17);
                // The name is the text before the first newline, as built by the handler and by
                // the paired-list button.
                MCTAppDef.mBTName = info.substring(0, info.indexOf("\n"));
                MCTAppDef.mBTAddress = bt_addr;

                // Create the result Intent and include the MAC address
                Intent itt = new Intent();
                // The caller reads the address from the "btid" extra; the same address also stays
                // in MCTAppDef.mBTAddress.
                itt.putExtra("btid", MCTAppDef.mBTAddress);
                setResult(Activity.RESULT_OK, itt);
                finish();
            } catch (Exception e) {
                ExceptionFile("OnItemClickListener", e);
            }
        }
    };

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        coxt = this;

        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
        getActionBar().setCustomView(R.layout.actionbar_layout);

        // These ids are looked up before setContentView, so they come from the action bar's custom
        // view that was just set.
        TextView taV = (TextView) findViewById(R.id.mytext);
        taV.setText(" 블루투스 연결");
        TextView connectView = (TextView) findViewById(R.id.iv_connect);
        connectView.setVisibility(View.GONE);

        settingManager = SettingManager.getInstance(this);


        try {
            // The handler is registered before the search starts so that the search results reach
            // _devHandle.
            MCTAppDef.MCT.set_deviceList_handler(_devHandle, this);
            // Initalize the array adapter fo the connected devices
            mNewDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);

            MCTAppDef.DialogProgress(coxt, "블루투스 디바이스 검색 중입니다.");
            MCTAppDef.MCT.MCT_search_device_list();
        } catch (Exception e) {

            ExceptionFile("onCreate-MCT", e);
        }

        // The display width found here is used later as the list's width.
        WindowManager manger = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = manger.getDefaultDisplay();
        Log.e(MCTAppDef.DEBUG, "width : " + display.getWidth()
                + ", height : " + display.getHeight());

        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mainLayout.setBackgroundColor(Color.WHITE);

        LinearLayout devLayout = new LinearLayout(this);
        devLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Height 0 with weights 1, 8 and 1 on the button row, list and close row splits the
        // vertical space between them in the ratio 1:8:1.
        devLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        devLayout.setBackgroundColor(Color.TRANSPARENT);

        Button bt_device = new Button(this);
        final Button bt_device_cancel = new Button(this);
        final Button bt_paired = new Button(this);

        bt_device.setText("장치검색");
        bt_device.setLayoutParams(new LinearLayout.LayoutParams(-3, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        bt_device.setBackground(getResources().getDrawable(R.drawable.drawable_button_background_off));

        bt_device_cancel.setText("장치검색 취소");
        bt_device_cancel.setLayoutParams(new LinearLayout.LayoutParams(-3, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        bt_device_cancel.setBackground(getResources().getDrawable(R.drawable.drawable_button_background_off));
        bt_paired.setText("페어링 리스트");
        bt_paired.setLayoutParams(new LinearLayout.LayoutParams(-3, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        bt_paired.setBackground(getResources().getDrawable(R.drawable.drawable_button_background_off));


        devLayout.addView(bt_device);
        devLayout.addView(bt_device_cancel);
        devLayout.addView(bt_paired);

        // Clears old rows before a new search, so results from two searches do not mix.
        bt_device.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                mNewDevicesArrayAdapter.clear();
                MCTAppDef.DialogProgress(coxt, "블루투스 디바이스 검색 중입니다.");
                MCTAppDef.MCT.MCT_search_device_list();
            }
        });
        bt_device_cancel.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // After the cancel call, the UI thread sleeps for 2 seconds before the dialog is
                // dismissed.
                MCTAppDef.MCT.MCT_deviceSearchCancel();


                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (MCTAppDef.dProg != null) {
                    MCTAppDef.dProg.dismiss();
                }
            }
        });
        bt_paired.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                try {
                    mNewDevicesArrayAdapter.clear();
                    // Entries use the same String[] layout as search results. The paired flag is
                    // not checked, and every row is labelled as paired.
                    ArrayList<String[]> list = MCTAppDef.MCT.MCT_get_paired_devices();

                    for (int i = 0; i < list.size(); i++) {
                        String str[] = list.get(i);
                        mNewDevicesArrayAdapter.add(str[0] + "\n페어링되었습니다." + "\n" + str[2]);
                        newDevicesListView.setSelection(0);
                    }
                } catch (Exception e) {
                    ExceptionFile("bt_paired", e);
                }
            }
        });

        // The button background changes while the button is pressed. Returning false lets the
        // click listener still fire.
        bt_device.setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    bt_device.setBackground(getResources().getDrawable(R.drawable.drawable_button_background_on));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    bt_device.setBackground(getResources().getDrawable(R.drawable.drawable_button_background_off));
                }
                return false;
            }
        });
        bt_device_cancel.setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    bt_device_cancel.setBackground(getResources().getDrawable(R.drawable.drawable_button_background_on));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    bt_device_cancel.setBackground(getResources().getDrawable(R.drawable.drawable_button_background_off));
                }
                return false;
            }
        });
        bt_paired.setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    bt_paired.setBackground(getResources().getDrawable(R.drawable.drawable_button_background_on));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    bt_paired.setBackground(getResources().getDrawable(R.drawable.drawable_button_background_off));
                }
                return false;
            }
        });

        LinearLayout listLayout = new LinearLayout(this);
        listLayout.setOrientation(LinearLayout.HORIZONTAL);
        listLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 8.0f));
        listLayout.setBackgroundColor(Color.TRANSPARENT);

        newDevicesListView = new ListView(this);
        newDevicesListView.setAdapter(mNewDevicesArrayAdapter);
        newDevicesListView.setOnItemClickListener(mDeviceClickListener);

        listLayout.addView(newDevicesListView, display.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout closeLayout = new LinearLayout(this);
        closeLayout.setOrientation(LinearLayout.HORIZONTAL);
        closeLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        closeLayout.setGravity(Gravity.CENTER);
        closeLayout.setBackgroundColor(Color.TRANSPARENT);

        Button dev_close = new Button(this);
        dev_close.setText("닫기");
        dev_close.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
        dev_close.setBackground(getResources().getDrawable(R.drawable.drawable_button_background_off));

        closeLayout.addView(dev_close);

        // Finishing without setResult leaves the result as RESULT_CANCELED for the caller.
        dev_close.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        dev_close.setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    dev_close.setBackground(getResources().getDrawable(R.drawable.drawable_button_background_on));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    dev_close.setBackground(getResources().getDrawable(R.drawable.drawable_button_background_off));
                }
                return false;
            }
        });


        mainLayout.addView(devLayout);
        mainLayout.addView(listLayout);
        mainLayout.addView(closeLayout);

        setContentView(mainLayout);
    }


    /**
     * The API's receiver is closed before the activity is torn down.
     */
    protected void onDestroy() {
        try {
            MCTAppDef.MCT.close_Receiver();
        } catch (Exception e) {
            ExceptionFile("onDestroy", e);
        }
        super.onDestroy();
    }

    /**
     * Only the first button label is used. Tapping it just closes the dialog, and alert keeps the
     * dialog shown last.
     */
    private void show_dialog(String display, String bt_1_name, String bt_2_name) {
        alert = new AlertDialog.Builder(this).setMessage(display).setPositiveButton(bt_1_name, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).show();
    }

    /**
     * Appends one line of time, class tag, method and exception text to Galvazo_Error_Log.txt. The
     * time comes from settingManager.getNow() and is formatted in the Asia/Seoul zone. Any
     * IOException while writing is ignored.
     */
    public void ExceptionFile(String method, Exception e) {
        SimpleDateFormat date_df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        TimeZone tz = TimeZone.getTimeZone("Asia/Seoul");
        date_df.setTimeZone(tz);
        String Date = date_df.format(settingManager.getNow());

        String path = "/sdcard/galvazo/";
        String title = "Galvazo_Error_Log";

        File file = new File("/sdcard/galvazo/");
        if (!file.exists()) {
            file.mkdirs();
        }

        // The path already ends with a slash, so adding separator gives a doubled slash, which
        // java.io.File normalizes to one.
        File logFile = new File(path + File.separator + title + ".txt");

        try {
            String msg = Date + " " + LOG + "_" + method + " --> " + e.toString() + "\r\n";
            RandomAccessFile raf = new RandomAccessFile(logFile, "rw");
            // Seeking to the end makes each write append to the log instead of overwriting earlier
            // entries.
            raf.seek(raf.length());
            // Encodes to UTF-8, then maps each byte to one ISO-8859-1 char. writeBytes keeps only
            // the low 8 bits of each char, so the exact UTF-8 bytes, Korean text included, reach
            // the file.
            String r_msg = new String(msg.getBytes("UTF8"), "8859_1");
            raf.writeBytes(r_msg);
            raf.close();
        } catch (IOException ioe) {
        }
    }
}
