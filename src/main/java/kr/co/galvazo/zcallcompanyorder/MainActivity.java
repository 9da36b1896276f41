/*
 * Runs the main screen of an order-taking client. It keeps a socket link to a server that carries
 * newline-terminated, pipe-separated lines, stores incoming orders and messages in a local
 * database and shows them on three pager pages. Outgoing traffic goes through GalvazoSocketSend,
 * which stamps each line with phone number, filtered coordinates and time; other screens reach it
 * through the GALVAZO_SEND local broadcast. Incoming lines arrive in onReceive, are moved to the
 * main thread and are dispatched by command code in receiveProcess. Connection state lives in
 * lastConnected, Connect_Flag, the iv_connect tag and several string flags, which connect(), the
 * 20-second keep-alive timer, the connectivity receiver and the error paths all read and write.
 * onCreate starts a server lookup whose reply in mHandler stores the server address and checks the
 * app version, and onResume refreshes settings through updateSetup before any reconnect.
 */
package kr.co.galvazo.zcallcompanyorder;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.StrictMode;
import android.os.Vibrator;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import dialog.Menu_Dialog;

import fragment.Fragment_Assign;
import fragment.Fragment_Complete;
import fragment.Fragment_Message;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.galvazo.companyorder.R;

/**
 * The activity is both the socket receive listener and the Play services location callback target,
 * so server lines, link changes and location fixes all land in methods of this class.
 */
@SuppressLint("NewApi")
public class MainActivity extends FragmentActivity implements
		View.OnClickListener, SocketManager.ReceiveListener,
		GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener, LocationListener {
	String[] menuItems;
	private DrawerLayout dlDrawer;
	private ActionBarDrawerToggle dtToggle;
	ListView lvDrawerList;
	static {
		// Loaded when the class is first initialised, before any instance exists; if the library
		// cannot be found, class initialisation fails.
		System.loadLibrary("PriveVia");
	}

	/**
	 * Page indices that match the three cases of PagerAdapter.getItem and the three page buttons.
	 */
	public static final int FRAGMENT_PAGE1 = 0;
	public static final int FRAGMENT_PAGE2 = 1;
	public static final int FRAGMENT_PAGE3 = 2;
	/**
	 * Terminator appended to every outgoing line built in GalvazoSocketSend.
	 */
	char lineFeed = '\n';
	static String LOG = "GalvazoOrderActivity";
	public static final String GALVAZO_SEND = "Galvazo_Socket_Send";

	/** Hands a send to the running MainActivity's GalvazoSocketSend. */
	public static void send(Context context, String key, String message) {
		LocalBroadcastManager.getInstance(context).sendBroadcast(
				new Intent(GALVAZO_SEND).putExtra("key", key).putExtra("message", message));
	}

	private SoundManager soundManager;
	private PowerManager.WakeLock wakeLock;
	private PowerManager powerManager;
	private Vibrator mVibrator;

	/**
	 * Static so other classes can reach the single socket manager; onCreate registers this
	 * activity as its receive listener.
	 */
	public static SocketManager socketManager;
	/**
	 * Set true only by a successful connect() or the reconnect in onResume, and cleared on every
	 * disconnect path; GalvazoSocketSend and the keep-alive timer require it together with
	 * lastConnected.
	 */
	public static Boolean Connect_Flag;
	/**
	 * Whether the link is believed up: connect() uses it to choose between disconnecting and
	 * connecting, and onConnectChanged overwrites it with the state the socket manager reports.
	 */
	private boolean lastConnected;

	private String fix_ComName;
	private String phoneNumber;
	/**
	 * Computed once in onCreate and passed to Man_Thread with each server lookup.
	 */
	private String spamkey;
	private String centerPhone;
	private String serverIp;
	String App_PdaVer, Server_PdaVer;
	private String bt_id;
	private int fontsize;
	String messageSize;
	private String skt_kt_lg_select;
	/**
	 * Filled by the ZS0031 command, which sizes the array from the line itself.
	 */
	private String Phone_Message[];

	/**
	 * Loaded from settings by updateSetup. The value "0" enables the failure tag "2", the
	 * keep-alive timeout and the connectivity receiver's reconnects.
	 */
	private String server_connect_check = "0";
	private String accept_auto_check = "1";
	/**
	 * Keep-alive state: "N" means a ping is outstanding, "Y" means a reply or any server line has
	 * arrived, and "" follows a reset. The timer in onCreate reads and rearms it.
	 */
	private String Socket_Error_Check = "";
	/**
	 * Set to "1" when an order or cancellation arrives (ZS0011, ZS0016) and back to "0" once it is
	 * handled; while it is "1" the timer pings without counting misses.
	 */
	private String Socket_Double_Check = "";
	/**
	 * Set to "1" by the connectivity receiver after a network loss, which mutes the failure sounds
	 * in connect() during repeated retries.
	 */
	private String network3g_check = "";
	private String center_message = "";
	private String my_location_select = "0";

	/**
	 * The order being handled now. receiveAccept sets it, completion and cancellation clear it,
	 * and it survives recreation through the saved instance state.
	 */
	private String current_ComId = "";
	private String current_SaleNo = "";
	private int current_Flag = 0;

	/**
	 * Counts consecutive keep-alive ticks without any server line; the timer drops the link once
	 * it reaches 5.
	 */
	private int gps_Not_Connect_Count = 0;

	private Handler handler;


	private static SettingManager settingManager;

	String machine_select;

	/**
	 * Static order key shared with other screens for card payments. ZS0021 and ZS0022 results are
	 * applied to it, and it is cleared on disconnect, cancellation and completion.
	 */
	public static String card_Comid = "";
	public static String card_SaleNo = "";


	public Button page1Btn;
	public Button page2Btn;
	public Button page3Btn;

	private LocationManager locationManager;
	private String provider;

	/**
	 * Payment dialog dismissed on disconnect, on ZS0900 and on ZS0018/ZS0021 results; those
	 * dismiss calls sit in try blocks that log failures through ExceptionFile.
	 */
	private Dialog dialog_mess;
	/**
	 * Static database helper opened in onCreate and closed in onDestroy; being public static, it
	 * is reachable from outside the activity.
	 */
	public static DataHelper db;

	private int latLocation_speed;
	private int latLocation_course;
	/**
	 * Last fix as decimal strings, "0" until the first location arrives; GalvazoSocketSend parses
	 * them and zeroes values outside its range.
	 */
	public static String latLocation_lat = "0";
	public static String latLocation_lng = "0";
	public static LocationClient locationclient;
	public static LocationRequest locationrequest;

	public int id;
	MenuItem item;


	/**
	 * Worker that fetches server settings over HTTP; its reply is delivered to mHandler.
	 */
	private Man_Thread mThread;
	private ArrayList<Man_Info> Items;
	private String url_juso = "http://www.app-data.example/appdata/companyjob/companyjobload.php";

	Fragment_Assign fragment_assign;
	Fragment_Complete fragment_complete;
	Fragment_Message fragment_message;

	/**
	 * getItem builds a new fragment for each position and getItemPosition returns POSITION_NONE,
	 * so each notifyDataSetChanged call rebuilds all three pages and they reread their data. Most
	 * server commands call it for that reason.
	 */
	public class PagerAdapter extends FragmentStatePagerAdapter {
		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case 0:
				return new Fragment_Assign();
			case 1:
				return new Fragment_Complete();
			case 2:
				return new Fragment_Message();
			}
			// Not reached for positions 0 to 2, and getCount limits the pager to NUM_PAGES, which
			// is 3.
			return null;
		}

		@Override
		public int getCount() {
			return NUM_PAGES;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	/**
	 * Must equal the number of cases handled in PagerAdapter.getItem.
	 */
	private int NUM_PAGES = 3;
	public static PagerAdapter pagerAdapter;
	ViewPager mViewPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Permitting everything lets network calls made on the main thread, such as
		// socketManager.connect in connect() and onResume, run without a StrictMode violation.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP
				| ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.actionbar_layout);
		getActionBar().setHomeAsUpIndicator(R.drawable.ic_menu);

		// db must exist before anything below queries it, including the freepay check at the end
		// of onCreate.
		db = new DataHelper(MainActivity.this);

		// settingManager is also read by the static ExceptionFile, so error logging works only
		// after this assignment.
		settingManager = SettingManager.getInstance(this);

		App_PdaVer = settingManager.getVersionName();

		machine_select = settingManager.getMachine();

		// spamkey is the Seoul-time date as an eight-digit yyyyMMdd number plus 5000;
		// StringUtils.string2int converts the formatted text to an int first.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		TimeZone tz = TimeZone.getTimeZone("Asia/Seoul");
		df.setTimeZone(tz);
		spamkey = Integer.toString((StringUtils.string2int(df.format(settingManager
				.getNow())) + 5000));

		// Registering as listener routes the manager's onReceive and onConnectChanged callbacks to
		// this activity.
		socketManager = SocketManager.getInstance(this);
		socketManager.addReceiveListener(this);

		// Main-thread handler. Socket callbacks, socket_error and network3g_error all post through
		// it before touching views or sounds.
		handler = new Handler();
		lastConnected = false;
		Connect_Flag = false;
		iv_connect = (TextView) findViewById(R.id.iv_connect);
		iv_connect.setOnClickListener(this);
		// Dim-screen wake lock held for the activity's whole life; onDestroy releases it.
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
				"wakeLock");
		wakeLock.acquire();

		// The ids 1 to 18 registered here are the numbers later passed to soundManager.play.
		soundManager = new SoundManager(MainActivity.this);
		soundManager.create();
		soundManager.load(1, R.raw.a01);
		soundManager.load(2, R.raw.a02);
		soundManager.load(3, R.raw.a03);
		soundManager.load(4, R.raw.a04);
		soundManager.load(5, R.raw.a06);
		soundManager.load(6, R.raw.a07);
		soundManager.load(7, R.raw.a08);
		soundManager.load(8, R.raw.a09);
		soundManager.load(9, R.raw.a11);
		soundManager.load(10, R.raw.a14);
		soundManager.load(11, R.raw.a15);
		soundManager.load(12, R.raw.a16);
		soundManager.load(13, R.raw.a17);
		soundManager.load(14, R.raw.a18);
		soundManager.load(15, R.raw.a52);
		soundManager.load(16, R.raw.a53);
		soundManager.load(17, R.raw.a54);
		soundManager.load(18, R.raw.a19);

		mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		// Each check can show a dialog whose button opens a settings screen and finishes the
		// activity. Program_VerUp_Check starts the server lookup whose reply arrives in mHandler.
		Wifi_Check();
		Program_VerUp_Check();
		setNoti();
		ErrorTextFileDel();
		locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		// If GPS is disabled, the dialog sends the user to location settings and the activity
		// finishes.
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
			customBuilder.setTitle("GPS ON 확인요망")
					.setMessage("GPS ON 사용 체크후 다시 실행해 주세요.! ")
					.setIcon(R.drawable.sky2)
					.setPositiveButton("확인",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									mVibrator.vibrate(200);

									startActivity(new Intent(
											android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
									finish();
									dialog.dismiss();
								}
							});
			customBuilder.create().show();
		}
		// Location updates come only through Play services. Without them latLocation_lat and
		// latLocation_lng stay at "0", and every outgoing line carries zero coordinates.
		int resp = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(MainActivity.this);
		if (resp == ConnectionResult.SUCCESS) {
			locationclient = new LocationClient(MainActivity.this, this, this);
			locationclient.connect();
		} else {
			Toast.makeText(MainActivity.this,
					"Google Play Service Error " + resp, Toast.LENGTH_LONG)
					.show();
		}

		// Other screens hand their sends (GALVAZO_SEND) to GalvazoSocketSend, which writes each key's fields
		LocalBroadcastManager.getInstance(this).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				GalvazoSocketSend(intent.getStringExtra("key"), intent.getStringExtra("message"));
			}
		}, new IntentFilter(GALVAZO_SEND));

		// Registered for connectivity changes; it acts only while server_connect_check is "0".
		NetworkConnectivityReceiver ncReceiver = new NetworkConnectivityReceiver(
				getApplicationContext());
		registerReceiver(ncReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));

		FragmentManager fragmentManager = getSupportFragmentManager();
		fragment_assign = new Fragment_Assign();
		fragment_complete = new Fragment_Complete();
		fragment_message = new Fragment_Message();
		// Adds a Fragment_Complete under the tag that onActivityResult looks up, so activity
		// results reach that instance.
		fragmentManager
				.beginTransaction()
				.replace(R.id.pager, fragment_complete, "fragment_complete")
				.addToBackStack("fragment_complete").commit();

		pagerAdapter = new PagerAdapter(getSupportFragmentManager());
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setCurrentItem(0);

		page1Btn = (Button) findViewById(R.id.bt_Page1);
		page1Btn.setOnClickListener(this);

		page2Btn = (Button) findViewById(R.id.bt_Page2);
		page2Btn.setOnClickListener(this);

		page3Btn = (Button) findViewById(R.id.bt_Page3);
		page3Btn.setOnClickListener(this);

		// Keeps exactly one page button selected, matching the visible page.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				page1Btn.setSelected(false);
				page2Btn.setSelected(false);
				page3Btn.setSelected(false);

				switch (position) {
				case 0:
					page1Btn.setSelected(true);
					break;
				case 1:
					page2Btn.setSelected(true);
					break;
				case 2:
					page3Btn.setSelected(true);
					break;
				}

			}
		});
		page1Btn.setSelected(true);

		// DrawerItemClickListener handles entries by position, so this order must match its cases.
		menuItems = new String[] { "설정", "수거", "업소전화", "종료" };
		lvDrawerList = (ListView) findViewById(R.id.lv_activity_main);
		lvDrawerList.setAdapter(new ArrayAdapter(this,
				android.R.layout.simple_list_item_1, menuItems));
		lvDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		dlDrawer = (DrawerLayout) findViewById(R.id.dl_activity_main);
		dtToggle = new ActionBarDrawerToggle(this, dlDrawer,
				R.drawable.ic_menu, R.string.hello_world, R.string.hello_world) {
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
			}

			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}
		};
		dlDrawer.setDrawerListener(dtToggle);

		// Periodic keep-alive; drops the connection after repeated unanswered checks
		TimerTask myTask = new TimerTask() {
			public void run() {
				// While disconnected, a retry happens only after a failed connect() has left the
				// tag at "2" with server_connect_check "0".
				if (!lastConnected) {
					if ("0".equals(server_connect_check)) {
						if ("2".equals(iv_connect.getTag())) {
							socket_error();
						}
					}
				} else {
					if (Connect_Flag == true) {
						// While an order is pending, the tick pings and marks the link as
						// answered, so no miss is counted.
						if ("1".equals(Socket_Double_Check)) {
							GalvazoSocketSend("ZS0099", "0");
							Socket_Error_Check = "Y";
						} else {
							// A ping is outstanding. If the server is silent and
							// server_connect_check is "0", one tick sets "N" and pings, the next
							// five raise the count from 1 to 5, and the seventh calls
							// socket_error. That is about two minutes after the first unanswered
							// ping.
							if ("N".equals(Socket_Error_Check)) {
								if (gps_Not_Connect_Count >= 5) {
									socket_error();
								} else {
									gps_Not_Connect_Count += 1;

									GalvazoSocketSend("ZS0099", "0");
								}
							} else {
								// Any received line sets "Y". Here the flag is rearmed to "N" only
								// when server_connect_check is "0"; otherwise it stays "Y" and the
								// timeout never fires.
								gps_Not_Connect_Count = 0;
								if ("0".equals(server_connect_check))
									Socket_Error_Check = "N";
								else
									Socket_Error_Check = "Y";

								GalvazoSocketSend("ZS0099", "0");
							}
						}
					}
				}
			}
		};

		// First tick after 10 seconds, then one every 20 seconds on the timer's own thread, which
		// is why socket_error hands its work to the main thread.
		Timer timer = new Timer();
		timer.schedule(myTask, 10000, 20000);

		// See AutoSetup: it acts only if phoneNumber already holds a value.
		AutoSetup();

		// Recovery for an interrupted payment. If freepay holds a row in "normal" mode, its
		// transaction type and total amount are shown once.
		if ("SMARTRO-IC".equals(settingManager.getVanName())) {
			Cursor c = db.query("freepay", null, "mode=?",
					new String[] { "normal" }, null);
			// Only the first matching row is examined; the count check keeps an empty result from
			// being read.
			c.moveToFirst();
			if (c.getCount() > 0) {
				if ("card".equals(c.getString(c.getColumnIndex("trantype")))) {
					Dialog("신용카드결제",
							c.getString(c.getColumnIndex("totalamount")));
				} else if ("card_cancel".equals(c.getString(c
						.getColumnIndex("trantype")))) {
					Dialog("카드결제취소",
							c.getString(c.getColumnIndex("totalamount")));
				}
			}
			c.close();
		}
	}

	/**
	 * Shows the notice about an interrupted card transaction. Both buttons delete every freepay
	 * row, so the prompt does not return on the next start, and any exception while building the
	 * dialog is ignored.
	 */
	private void Dialog(String mTrantype, String mTotalamount) {
		try {
			AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
			alt_bld.setMessage(
					"이전에 " + mTrantype + " 업무중에 종료되었습니다. "
							+ "총 거래금액은 " + mTotalamount + "원입니다.")
					.setCancelable(false)
					.setPositiveButton("확인",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									db.delete("freepay", null, null);
									dialog.cancel();
								}
							})
					.setNegativeButton("취소",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									db.delete("freepay", null, null);
									dialog.cancel();
								}
							});
			AlertDialog alert = alt_bld.create();
			alert.setTitle("업소직원접수");
			alert.setIcon(R.drawable.ic_launcher);
			alert.show();

		} catch (Exception e) {

		}
	}

	/**
	 * Posts notification id 1, the same id that onDestroy cancels. Tapping it reopens this
	 * activity, and CLEAR_TOP with SINGLE_TOP reuse the existing instance instead of stacking a
	 * new one.
	 */
	void setNoti() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				intent, 0);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle("제트콜 업소직원")
				.setStyle(
						new NotificationCompat.BigTextStyle()
								.bigText("업소직원 실행중"))
				.setContentText("앱이 실행중입니다.");

		mBuilder.setContentIntent(contentIntent);
		notificationManager.notify(1, mBuilder.build());
	}

	/**
	 * Refuses to run over Wi-Fi: when Wi-Fi is on and reports an SSID, the dialog sends the user
	 * to Wi-Fi settings and finishes the activity.
	 */
	void Wifi_Check() {
		WifiManager wManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wInfo = wManager.getConnectionInfo();
		if (wManager.isWifiEnabled() && wInfo.getSSID() != null) {
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
			customBuilder.setTitle("네트워크 확인")
					.setMessage("Wifi 연결 해제 후 실행 바랍니다.")
					.setIcon(R.drawable.sky2)
					.setPositiveButton("확인",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									startActivity(new Intent(
											android.provider.Settings.ACTION_WIFI_SETTINGS));
									finish();
									dialog.dismiss();
								}
							});
			customBuilder.create().show();
			Log.d("wifi", "wifi is Enabled");
			Log.d("wifi", "SSID : " + wInfo.getSSID());
		} else {
			Log.d("wifi", "wifi is disabled");
			Log.d("wifi", "SSID : " + wInfo.getSSID());
		}
	}

	/**
	 * Starts the same lookup as Program_VerUp_Check, but only when phoneNumber is set. That field
	 * is assigned only in updateSetup, which runs from onResume.
	 */
	private void AutoSetup() {
		if (!StringUtils.isEmpty(phoneNumber)) {
			mThread = new Man_Thread("officemanload", spamkey, phoneNumber,
					mHandler, url_juso);
			mThread.start();
		}

	}

	/**
	 * Syncs the drawer indicator once state restoration has finished.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		dtToggle.syncState();
	}

	/**
	 * The drawer toggle consumes the home button press; other items go to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (dtToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Only the current order keys and lastConnected survive recreation. Connect_Flag is static and
	 * keeps its value for the life of the process.
	 */
	@Override
	protected void onSaveInstanceState(Bundle saveState) {
		saveState.putString("current_ComId", current_ComId);
		saveState.putString("current_SaleNo", current_SaleNo);
		saveState.putBoolean("lastConnected", lastConnected);
		super.onSaveInstanceState(saveState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		current_ComId = savedInstanceState.getString("current_ComId");
		current_SaleNo = savedInstanceState.getString("current_SaleNo");
		lastConnected = savedInstanceState.getBoolean("lastConnected");
	}

	/**
	 * Forwarded so the drawer toggle adjusts; the orientation branches do nothing.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		dtToggle.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
		}
	}

	/**
	 * Positions match menuItems. The drawer closes after any choice, including the exit entry.
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			switch (position) {
			case 0:
				Intent intent = new Intent(MainActivity.this, Navi_Setup.class);
				startActivity(intent);
				break;
			case 1:
				Intent intent1 = new Intent(MainActivity.this,
						Navi_Collect.class);
				startActivity(intent1);
				break;
			// Calls the center number read from settings at tap time; ACTION_CALL places the call
			// directly instead of opening the dialer.
			case 2:
				new AlertDialog.Builder(MainActivity.this)
						.setTitle("전화연결")
						.setMessage("전환연결을 하시겠습니까?")
						.setCancelable(false)
						.setPositiveButton("연결하기",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int arg1) {
										dialog.dismiss();

										Intent intent = new Intent(
												Intent.ACTION_CALL, Uri
														.parse("tel:"
																+ settingManager
																		.getCenterPhone()));
										startActivity(intent);
									}
								})
						.setNegativeButton("닫기",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int arg1) {
										dialog.dismiss();
									}
								}).show();
				break;
			case 3:
				MainActivity.this.finish();
				break;
			}
			dlDrawer.closeDrawer(lvDrawerList);
		}
	}

	/**
	 * The status view toggles the connection through connect(), and the three buttons move the
	 * pager.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_connect:
			connect();
			break;
		case R.id.bt_Page1:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.bt_Page2:
			mViewPager.setCurrentItem(1);
			break;
		case R.id.bt_Page3:
			mViewPager.setCurrentItem(2);
			break;
		}
	}

	boolean isBack = false;

	/**
	 * The first back press only arms isBack and shows a hint. Any later press finishes, because
	 * isBack is never reset. Always returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isBack) {
				isBack = true;
				Toast.makeText(getApplicationContext(),
						"'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT)
						.show();
			} else {
				finish();
			}
		}
		return false;
	}

	/**
	 * Called from the timer thread; the extra thread only posts socket_error_1 to the main-thread
	 * handler, so view and sound work happen there.
	 */
	public void socket_error() {
		Thread socket_Thread = new Thread(new Runnable() {@Override public void run() {handler.post(new Runnable() {@Override public void run() {socket_error_1();}});}}); socket_Thread.start();
	}

	/**
	 * Resets keep-alive state and the card order, then cycles the link.
	 */
	public void socket_error_1() {
		Socket_Error_Check = "";
		gps_Not_Connect_Count = 0;
		try {
			card_Comid = "";
			card_SaleNo = "";
			dialog_mess.dismiss();
		} catch (Exception ex) {
			ExceptionFile("socket_error_1()", ex);
		}
		// If the link was up, this connect() sends DISCONN and marks it down. lastConnected is
		// forced false below, so the final connect() always takes its connecting branch.
		connect();
		socketManager.disconnect();
		Connect_Flag = false;
		Socket_Double_Check = "0";
		soundManager.play(15);
		lastConnected = false;
		StringBuffer sf = new StringBuffer();
		sf.append("").append("<br/>");
		sf.append("서버와 연결이 끊어졌습니다.").append("<br/>");
		sf.append("다시 접속 하십시요.").append("<br/>");
		Toast.makeText(MainActivity.this, Html.fromHtml(sf.toString()), Toast.LENGTH_SHORT).show();
		// Reconnects only when both the server address and the phone number are configured.
		if (!StringUtils.isEmpty(serverIp)
				&& !StringUtils.isEmpty(phoneNumber)) {
			connect();
		}
	}

	/**
	 * Reloads settings on every resume. If they are complete, the session is meant to be up
	 * (Connect_Flag) and the link is down, it reconnects on port 31000 and recolours the status
	 * view.
	 */
	@Override
	protected void onResume() {
		try{
			if (updateSetup()) {
				if (Connect_Flag == true) {
					if (!lastConnected) {
						boolean result = socketManager.connect(serverIp, 31000);
						if (result) {
							iv_connect.setBackgroundColor(Color
									.parseColor("#0de51b"));
							iv_connect.setText("종료");
							Connect_Flag = true;
						} else {
							iv_connect.setBackgroundColor(Color
									.parseColor("#ee1515"));
							iv_connect.setText("연결");
							Connect_Flag = false;
							soundManager.play(15);
							soundManager.play(14);
						}
					}
				}
			}

			machine_select = settingManager.getMachine();
			super.onResume();
			// Rebuilds the pages so they show changes made while the activity was paused.
			pagerAdapter.notifyDataSetChanged();	
		}catch(Exception e){
			
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		isFinishing();
		// DISCONN has to go out before disconnect, because GalvazoSocketSend writes only while
		// lastConnected and Connect_Flag are still true.
		GalvazoSocketSend("DISCONN", "0");
		socketManager.disconnect();
		soundManager.destroy();
		wakeLock.release();
		super.onDestroy();
		db.close();
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes the notification posted by setNoti.
		nm.cancel(1);
		// The static locationclient is null when Play services were unavailable at startup.
		if (locationclient != null)
			locationclient.removeLocationUpdates(this);
		// Ends the whole process, so static state such as socketManager, Connect_Flag and
		// card_Comid starts fresh on the next launch.
		System.exit(0);
	}

	/**
	 * Connection status view. Its tag is "1" after a successful connect and "0" after a user
	 * disconnect or a reported drop. It is "2" after a failed connect with server_connect_check
	 * "0", which the timer treats as a retry request.
	 */
	TextView iv_connect;

	/**
	 * Copies settings into fields and returns true only when serverIp and phoneNumber are both
	 * non-empty; onResume reconnects only on true.
	 */
	private boolean updateSetup() {
		serverIp = settingManager.getServerIp();
		centerPhone = settingManager.getCenterPhone();
		phoneNumber = settingManager.getPhoneNumber();
		fontsize = StringUtils.string2int(settingManager.getFontSize());
		messageSize = settingManager.getDialogFontSize();
		bt_id = settingManager.getBtId();
		skt_kt_lg_select = settingManager.getSKL().trim();
		server_connect_check = settingManager.getServerCheck().trim();
		accept_auto_check = settingManager.getAcceptAutoCheck().trim();
		center_message = settingManager.getCenterMessage().trim();
		my_location_select = settingManager.getMyLocation().trim();

		if (StringUtils.isEmpty(serverIp) || StringUtils.isEmpty(phoneNumber)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Reads the phone number directly from settings, so the lookup also works on first start,
	 * before updateSetup has run. The JSON reply reaches mHandler.
	 */
	private void Program_VerUp_Check() {
		mThread = new Man_Thread("officemanload", spamkey,
				settingManager.getPhoneNumber(), mHandler, url_juso);
		mThread.start();
	}

	/**
	 * Asks for the server address when the lookup returned "0". Saving writes it to settings and
	 * to serverIp at once; closing leaves both unchanged.
	 */
	private void Nreceive_ServerIP() {
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.not_receive_serverip_message,
				(ViewGroup) findViewById(R.id.layout_setup));
		AlertDialog.Builder aDialog = new AlertDialog.Builder(MainActivity.this);
		aDialog.setTitle("설정");
		aDialog.setView(layout);
		aDialog.setPositiveButton("저장",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						EditText et_centerip = (EditText) ((AlertDialog) dialog)
								.findViewById(R.id.et_centerip);
						String centerip = et_centerip.getText().toString();
						settingManager.setServerIp(centerip);
						serverIp = centerip;
						dialog.dismiss();
					}
				});
		aDialog.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog ad = aDialog.create();
		ad.show();
	}

	/**
	 * Toggles the link. When connected, DISCONN is sent first while both flags are still true,
	 * then state and the current order are cleared. When disconnected, it tries serverIp on port
	 * 31000.
	 */
	private void connect() {
		if (lastConnected) {
			GalvazoSocketSend("DISCONN", "0");
			current_ComId = "0";
			current_SaleNo = "0";
			Connect_Flag = false;
			lastConnected = false;
			iv_connect.setTag("0");
			iv_connect.setBackgroundColor(Color.parseColor("#ee1515"));
			iv_connect.setText("연결");
			Toast.makeText(this, "서버연결이 종료되었습니다.", Toast.LENGTH_SHORT).show();
			soundManager.play(15);
			soundManager.play(12);

			try {
				card_Comid = "";
				card_SaleNo = "";
			} catch (Exception ex) {
				ExceptionFile("connect()", ex);
			}

		} else {
			boolean result = socketManager.connect(serverIp, 31000);
			if (result) {
				Connect_Flag = true;
				lastConnected = true;
				iv_connect.setTag("1");
				iv_connect.setBackgroundColor(Color.parseColor("#0de51b"));
				iv_connect.setText("연결");
				Toast.makeText(this, "서버에 연결되었습니다.", Toast.LENGTH_SHORT).show();
				soundManager.play(15);
				soundManager.play(11);

			} else {
				Connect_Flag = false;
				// After a network loss the failure sounds are skipped, because reconnect attempts
				// repeat.
				if (!"1".equals(network3g_check)) {
					soundManager.play(15);
					soundManager.play(14);
				}

				Toast.makeText(this, "서버에 연결할 수 없습니다.", Toast.LENGTH_SHORT)
						.show();
				// Tag "2" is what makes the keep-alive timer retry through socket_error.
				if ("0".equals(server_connect_check)) {
					iv_connect.setTag("2");
					iv_connect.setBackgroundColor(Color.parseColor("#ee1515"));
					iv_connect.setText("연결");
				}
			}
		}
	}

	/**
	 * Builds one newline-terminated line "KEY|phone|..." per known key and writes it only while
	 * lastConnected and Connect_Flag are both true; otherwise the send is dropped. message is
	 * split on "|" and copied into fixed slots, so it needs as many fields as the key uses, for
	 * example three for ZS0011 and eight for ZS0022. Unknown keys send nothing.
	 */
	private void GalvazoSocketSend(String key, String message) {
		String sLocation_lng = latLocation_lng;
		String sLocation_lat = latLocation_lat;

		// Coordinates outside the expected range are sent as 0
		if (Double.parseDouble(latLocation_lng) > 132)
			sLocation_lng = "0";
		// Example: a fix of 127.03 / 37.5 passes unchanged, while a longitude of 140 or the
		// initial "0" both go out as "0".
		if (Double.parseDouble(latLocation_lng) < 124)
			sLocation_lng = "0";
		if (Double.parseDouble(latLocation_lat) > 39)
			sLocation_lat = "0";
		if (Double.parseDouble(latLocation_lat) < 33)
			sLocation_lat = "0";

		// Seoul date and time, used only by the ZS0041 and ZS0099 lines.
		SimpleDateFormat date_df = new SimpleDateFormat("yy-MM-dd");
		TimeZone tz3 = TimeZone.getTimeZone("Asia/Seoul");
		date_df.setTimeZone(tz3);
		String sDate1 = date_df.format(settingManager.getNow());

		SimpleDateFormat time_df = new SimpleDateFormat("HH:mm:ss");
		TimeZone tz4 = TimeZone.getTimeZone("Asia/Seoul");
		time_df.setTimeZone(tz4);
		String sTime1 = time_df.format(settingManager.getNow());

		// For example, "12|A1|7" yields the three fields "12", "A1" and "7".
		String[] mess_data1 = message.split("\\|");

		if (lastConnected) {
			if (Connect_Flag == true) {
				if ("CONN".equals(key)) {
					socketManager
							.send("CONN" + "|" + phoneNumber + "|"
									+ sLocation_lng + "|" + sLocation_lat
									+ "|1.0|" + mess_data1[0] + lineFeed, false);
				} else if ("DISCONN".equals(key)) {
					socketManager.send("DISCONN" + "|" + phoneNumber + "|"
							+ sLocation_lng + "|" + sLocation_lat + lineFeed, false);
				} else if ("ZS0011".equals(key)) {
					socketManager.send("ZS0011" + "|" + phoneNumber + "|"
							+ sLocation_lng + "|" + sLocation_lat + "|"
							+ mess_data1[0] + "|" + mess_data1[1] + "|"
							+ mess_data1[2] + lineFeed, false);
				} else if ("ZS0013".equals(key)) {
					socketManager.send("ZS0013" + "|" + phoneNumber + "|"
							+ sLocation_lng + "|" + sLocation_lat + "|"
							+ mess_data1[0] + "|" + mess_data1[1] + "|"
							+ mess_data1[2] + lineFeed, false);
				} else if ("ZS0014".equals(key)) {
					socketManager.send("ZS0014" + "|" + phoneNumber + "|"
							+ mess_data1[0] + "|" + mess_data1[1] + "|"
							+ mess_data1[2] + lineFeed, false);
				} else if ("ZS0016".equals(key)) {
					socketManager.send("ZS0016" + "|" + phoneNumber + "|"
							+ sLocation_lng + "|" + sLocation_lat + "|"
							+ mess_data1[0] + "|" + mess_data1[1] + "|"
							+ mess_data1[2] + "|" + mess_data1[3] + lineFeed, false);
				} else if ("ZS0018".equals(key)) {
					socketManager.send("ZS0018" + "|" + phoneNumber + "|"
							+ sLocation_lng + "|" + sLocation_lat + "|"
							+ mess_data1[0] + "|" + mess_data1[1] + "|"
							+ mess_data1[2] + lineFeed, false);
				} else if ("ZS0019".equals(key)) {
					socketManager.send("ZS0019" + "|" + phoneNumber + "|"
							+ sLocation_lng + "|" + sLocation_lat + "|"
							+ mess_data1[0] + "|" + mess_data1[1] + "|"
							+ mess_data1[2] + "|" + mess_data1[3] + lineFeed, false);
				} else if ("ZS0021".equals(key)) {
					socketManager.send("ZS0021" + "|" + phoneNumber + "|"
							+ sLocation_lng + "|" + sLocation_lat + "|"
							+ mess_data1[0] + "|" + mess_data1[1] + "|"
							+ mess_data1[2] + "|" + mess_data1[3] + "|"
							+ mess_data1[4] + "|" + mess_data1[5] + lineFeed, false);
				} else if ("ZS0022".equals(key)) {
					socketManager.send("ZS0022" + "|" + phoneNumber + "|"
							+ mess_data1[0] + "|" + mess_data1[1] + "|"
							+ mess_data1[2] + "|" + mess_data1[3] + "|"
							+ mess_data1[4] + "|" + mess_data1[5] + "|"
							+ mess_data1[6] + "|" + mess_data1[7] + lineFeed, false);

				} else if ("ZS0041".equals(key)) {
					socketManager.send("ZS0041" + "|" + phoneNumber + "|"
							+ sLocation_lng + "|" + sLocation_lat + "|"
							+ mess_data1[0] + "|" + sDate1 + "|" + sTime1
							+ lineFeed, false);
				} else if ("ZS0042".equals(key)) {
					// ZS0042 is the only key whose message goes out as is, without phone number or
					// coordinates.
					socketManager.send("ZS0042" + "|" + message + lineFeed, false);
					System.out.println("ZS0042" + "|" + message + lineFeed);
				} else if ("ZS0050".equals(key)) {
					socketManager.send("ZS0050" + "|" + phoneNumber + "|"
							+ sLocation_lng + "|" + sLocation_lat + "|"
							+ mess_data1[0] + "|" + mess_data1[1] + "|"
							+ mess_data1[2] + lineFeed, false);
				} else if ("ZS0051".equals(key)) {
					socketManager.send("ZS0051" + "|" + phoneNumber + "|"
							+ sLocation_lng + "|" + sLocation_lat + "|"
							+ mess_data1[0] + "|" + mess_data1[1] + "|"
							+ mess_data1[2] + lineFeed, false);

				} else if ("ZS0099".equals(key)) {
					// The keep-alive ping also reports the number of order_pre rows, the time and
					// the position.
					Cursor c = db.query("order_pre", null, null, null, null);
					c.moveToFirst();
					String item_count = Integer.toString(c.getCount());
					socketManager.send("ZS0099" + "|" + phoneNumber + "|"
							+ sLocation_lng + "|" + sLocation_lat + "|" + "0"
							+ "|" + sDate1 + "|" + sTime1 + "|" + item_count
							+ lineFeed, false);
					c.close();
				}
			}
		}
	}

	/**
	 * Reads the order_pre count here and posts the UI work to the main-thread handler. On connect,
	 * the client announces itself with CONN carrying that count; on a drop, only the tag changes
	 * to "0", and only when server_connect_check is "0".
	 */
	@Override
	public void onConnectChanged(final boolean isConnect) {
		Cursor c = db.query("order_pre", null, null, null, null);
		String item_count = "";
		if (c.getCount() > 0) {
			c.moveToFirst();
			item_count = Integer.toString(c.getCount());
		} else {
			item_count = "0";
		}
		c.close();
		final String s = item_count;

		handler.post(new Runnable() {
			@Override
			public void run() {
				lastConnected = isConnect;

				if (isConnect) {
					network3g_check = "0";
					if ("1".equals(network3g_check)) {
						iv_connect.setBackgroundColor(Color
								.parseColor("#ffb01b"));
						iv_connect.setText("자동연결중");
						iv_connect.setTag("0");
						Socket_Double_Check = "0";
						network3g_check = "0";
						Socket_Error_Check = "";
						gps_Not_Connect_Count = 0;
						card_Comid = "";
						card_SaleNo = "";
						socketManager.disconnect();
						Connect_Flag = false;
						lastConnected = false;
					} else {
						// CONN's first message field is the pending-order count, for example "3"
						// when order_pre holds three rows.
						GalvazoSocketSend("CONN", s);
					}
				} else {
					if ("0".equals(server_connect_check))
						iv_connect.setTag("0");
				}
			}
		});
	}

	/**
	 * Each line is posted to the main thread, so lines are processed one at a time in arrival
	 * order.
	 */
	@Override
	public void onReceive(final String message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				receiveProcess(message);
			}
		});
	}

	/**
	 * Splits on "|" and dispatches on data[0], with fixed field positions per command. A missing
	 * field raises an exception that the outer catch logs through ExceptionFile, and effects
	 * already applied stay in place.
	 */
	private void receiveProcess(String message) {
		String[] data = message.split("\\|");

		int count = data.length;
		if (count == 0)
			return;
		final String command = data[0];
		// Any server line counts as a keep-alive reply.
		Socket_Error_Check = "Y";
		gps_Not_Connect_Count = 0;

		try {
			if ("CONN".equals(command)) {
				// data[4] is the login result. "1" accepts it with the company name in data[3].
				// "0" and any other value refuse the login, close the socket and show different
				// notices.
				if ("1".equals(data[4])) {
					iv_connect.setBackgroundColor(Color.parseColor("#0de51b"));
					iv_connect.setText("종료");
					fix_ComName = data[3];
					settingManager.setCompanyName(fix_ComName);
					Toast.makeText(this,
							fix_ComName + " 에서 업무를 시작합니다.",
							Toast.LENGTH_LONG).show();
					soundManager.play(15);

				} else {
					Connect_Flag = false;
					socketManager.disconnect();
					iv_connect.setBackgroundColor(Color.parseColor("#ee1515"));
					iv_connect.setText("연결");
					Socket_Double_Check = "0";
					lastConnected = false;
					soundManager.play(15);
					soundManager.play(14);

					StringBuffer sf = new StringBuffer();
					if ("0".equals(data[4])) {
						sf.append("").append("<br/>");
						sf.append("앱이 낮은버전입니다.").append("<br/>");
						sf.append("다시 설치하세요.").append("<br/>");
					} else {
						sf.append("").append("<br/>");
						sf.append("미인증회원입니다.").append("<br/>");
						sf.append("업소로 문의하세요.").append("<br/>");
					}
					Toast.makeText(MainActivity.this, Html.fromHtml(sf
							.toString()), Toast.LENGTH_LONG).show();
				}
			} else if ("DISCONN".equals(command)) {
				socketManager.disconnect();
				iv_connect.setBackgroundColor(Color.parseColor("#ee1515"));
				iv_connect.setText("연결");
				Connect_Flag = false;
				soundManager.play(15);
				lastConnected = false;

			} else if ("ZS0011".equals(command)) {
				// Order line keyed by data[22] (com_id) and data[23] (sale_no). An existing
				// order_pre row is replaced in both order_pre and order_done; otherwise the order
				// is inserted fresh. Both paths store the van fields and call receiveAccept with
				// call id data[2].
				Socket_Double_Check = "1";
				Cursor c = db.query("order_pre", null,
						"com_id=? and sale_no=?",
						new String[] { data[22], data[23] }, null);
				if (c.getCount() > 0) {
					db.delete("order_pre", "com_id=? and sale_no=?",
							new String[] { data[22], data[23] });
					db.delete("order_done", "com_id=? and sale_no=?",
							new String[] { data[22], data[23] });

					db.insertOrder(data[2], data[3], data[5], data[7], data[13],
							data[15], data[16], data[17], data[20], data[21],
							data[22], data[23], data[8], data[9], data[26],
							data[27], "0", data[30], data[28], data[31],
							data[32], data[6], data[3], data[19], data[19],
							data[20], data[21], data[29], data[33], data[34],
							data[14], data[18], data[35], "", "", "", "", "",
							"", "", "");

					db.insertOrderDone(data[2], data[3], data[5], data[7],
							data[13], data[15], data[16], data[17], data[20],
							data[21], data[22], data[23], data[8], data[9],
							data[26], data[27], "0", data[30], data[28],
							data[31], data[32], data[6], data[3], data[19],
							data[19], data[20], data[21], data[29], data[33],
							data[34], data[14], data[18], data[35], "", "", "",
							"", "", "", "", "");

					soundManager.play(15);
					soundManager.play(3);
					Toast.makeText(getApplicationContext(),
							"주문이 수정되었습니다.", Toast.LENGTH_LONG).show();
					settingManager.setVanName(data[29]);
					settingManager.setVanId(data[30]);
					receiveAccept(data[2], data[22], data[23], "0");
				} else {
					db.insertOrder(data[2], data[3], data[5], data[7], data[13],
							data[15], data[16], data[17], data[20], data[21],
							data[22], data[23], data[8], data[9], data[26],
							data[27], "0", data[30], data[28], data[31],
							data[32], data[6], data[3], data[19], data[19],
							data[20], data[21], data[29], data[33], data[34],
							data[14], data[18], data[35], "", "", "", "", "",
							"", "", "");

					db.insertOrderDone(data[2], data[3], data[5], data[7],
							data[13], data[15], data[16], data[17], data[20],
							data[21], data[22], data[23], data[8], data[9],
							data[26], data[27], "0", data[30], data[28],
							data[31], data[32], data[6], data[3], data[19],
							data[19], data[20], data[21], data[29], data[33],
							data[34], data[14], data[18], data[35], "", "", "",
							"", "", "", "", "");

					soundManager.play(15);
					soundManager.play(3);

					Toast.makeText(getApplicationContext(),
							"주문이 접수되었습니다.", Toast.LENGTH_LONG).show();
					settingManager.setVanName(data[29]);
					settingManager.setVanId(data[30]);
					receiveAccept(data[2], data[22], data[23], "0");
				}
				pagerAdapter.notifyDataSetChanged();

			} else if ("ZS0013".equals(command)) {
				// data[5] "0" means the item request failed; otherwise the whole field array goes
				// to Menu_Dialog as the "data" extra.
				if ("0".equals(data[5])) {
					Toast.makeText(this, "[ 품목자료 요청 실패 ]",
							Toast.LENGTH_LONG).show();
					soundManager.play(15);
				} else {
					try {
						Intent intent = new Intent(MainActivity.this,
								Menu_Dialog.class);
						intent.putExtra("data", data);
						startActivity(intent);
					} catch (Exception ex) {
						ExceptionFile("receiveProcess zs0013", ex);
					}
				}

				pagerAdapter.notifyDataSetChanged();

			} else if ("ZS0014".equals(command)) {
				// start_Check and p_Callid both receive data[2], and receiveDataProcess echoes it
				// back in the ZS0014 reply.
				receiveDataProcess("ZS0014", data[3], data[4], data[2],
						data[2]);
				pagerAdapter.notifyDataSetChanged();

			} else if ("ZS0016".equals(command)) {
				Socket_Double_Check = "1";

				// Call id, com_id and sale_no are taken from data[2] to data[4].
				cancelAccept(data[2], data[3], data[4]);
				pagerAdapter.notifyDataSetChanged();

			} else if ("ZS0018".equals(command)) {
				// data[5] is the result flag, where "0" means failure.
				receiveDataProcess("ZS0018", data[3], data[4], data[5],
						data[2]);
				pagerAdapter.notifyDataSetChanged();
			} else if ("ZS0019".equals(command)) {
				// receiveDataProcess has no ZS0019 branch, so this call only resets
				// Socket_Double_Check.
				receiveDataProcess("ZS0019", data[3], data[4], "0", data[2]);
				pagerAdapter.notifyDataSetChanged();
			} else if ("ZS0021".equals(command)) {
				// The result applies to the static card order, not to keys from the line. ZS0021
				// clears the card order afterwards even on failure; ZS0022 clears it only on
				// success.
				receiveDataProcess("ZS0021", card_Comid, card_SaleNo,
						data[5], data[2]);
				card_Comid = "";
				card_SaleNo = "";
				pagerAdapter.notifyDataSetChanged();
			} else if ("ZS0022".equals(command)) {
				receiveDataProcess("ZS0022", card_Comid, card_SaleNo,
						data[5], data[2]);
				pagerAdapter.notifyDataSetChanged();

			} else if ("ZS0031".equals(command)) {
				// The array size comes from data[2] and the entries from data[3] onward. More
				// entries than the declared size throw, and the exception is logged.
				Phone_Message = new String[StringUtils.string2int(data[2])];
				for (int i = 0; i < count - 3; i++) {
					Phone_Message[i] = data[i + 3];
				}

				pagerAdapter.notifyDataSetChanged();

			} else if ("ZS0032".equals(command)) {
				// "x" is stored as the notice; any other text is framed, stored and shown.
				if ("x".equals(data[2])) {
					settingManager.setCenterNotice("x");
				} else {
					StringBuilder sb = new StringBuilder();
					sb.append("==========[ 공지 사항 ]==========\n");
					sb.append(data[2]).append("\n");
					sb.append("=============================\n");
					settingManager.setCenterNotice(sb.toString());

					Toast.makeText(this, sb.toString(), Toast.LENGTH_LONG)
							.show();
					soundManager.play(15);
					soundManager.play(17);
				}
				pagerAdapter.notifyDataSetChanged();
			} else if ("ZS0041".equals(command)) {
				pagerAdapter.notifyDataSetChanged();

			} else if ("ZS0042".equals(command)) {
				// data[4] and data[5] are the two counts shown in the collection summary.
				String order1 = data[4];
				String order2 = data[5];
				soundManager.play(15);
				new AlertDialog.Builder(this)
						.setTitle("수거완료")
						.setMessage(
								order1 + "건 중 " + order2 + "건 수거완료")
						.setPositiveButton("닫기",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface arg0,
											int arg1) {
									}
								}).show();
				pagerAdapter.notifyDataSetChanged();

			} else if ("ZS0050".equals(command)) {
				// Stores the message and acknowledges it with data[4]|data[2]|1.
				db.insertMessage(data[4], data[2], data[3], data[5], "업소");
				soundManager.play(15);
				soundManager.play(17);
				GalvazoSocketSend(
						"ZS0050",
						data[4] + "|" + data[2] + "|1");
				pagerAdapter.notifyDataSetChanged();

			} else if ("ZS0051".equals(command)) {
				// data[4] "1" means the message was delivered.
				if ("1".equals(data[4])) {
					Toast.makeText(this, "메세지가  전송 되었습니다.",
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this, "메세지가  전송실패 되었습니다.",
							Toast.LENGTH_LONG).show();
				}

				soundManager.play(15);
				pagerAdapter.notifyDataSetChanged();

			} else if ("ZS0900".equals(command)) {
				// Shutdown sent by the server: shows data[2], then resets the same state as
				// socket_error_1 but does not reconnect.
				String text = data[2];
				Toast.makeText(
						MainActivity.this,
						Html.fromHtml(String.format("%s<br/>", text)),
						Toast.LENGTH_LONG).show();
				soundManager.play(15);
				soundManager.play(1);
				Socket_Error_Check = "";
				gps_Not_Connect_Count = 0;

				try {
					card_Comid = "";
					card_SaleNo = "";
					dialog_mess.dismiss();
				} catch (Exception ex) {
					ExceptionFile("receiveProcess zs0900", ex);
				}
				socketManager.disconnect();
				iv_connect.setBackgroundColor(Color.parseColor("#ee1515"));
				iv_connect.setText("연결");
				Connect_Flag = false;
				Socket_Double_Check = "0";
				lastConnected = false;
			} else if ("ZS0099".equals(command)) {
				// Keep-alive reply; the same fields were already reset before the dispatch.
				Socket_Error_Check = "Y";
				gps_Not_Connect_Count = 0;
			}
		} catch (Exception e) {
			ExceptionFile("receiveProcess", e);
			Log.i("test:", "" + e);
		}
	}

	private void receiveRequestAccept(String company, String company_tel) {
		// Shows company and phone on two lines through HTML line breaks.
		String info = String.format("%s<br/>%s", company, company_tel);
		Toast.makeText(MainActivity.this, Html.fromHtml(info), Toast.LENGTH_LONG)
				.show();
	}

	/**
	 * Looks up the order. If found, it becomes the current order; otherwise ZS0018 is sent for it.
	 * processAccept then runs with current_ComId and current_SaleNo, which keep their previous
	 * values when the lookup failed. start_check "1" delays the sound by three seconds.
	 */
	private void receiveAccept(String call_id, String com_id, String sale_no,
			String start_check) {
		Cursor c = db.query("order_pre", null, "com_id=? and sale_no=?",
				new String[] { com_id, sale_no }, null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			current_ComId = c.getString(c.getColumnIndex("com_id"));
			current_SaleNo = c.getString(c.getColumnIndex("sale_no"));
			current_Flag = Integer.parseInt(c.getString(c
					.getColumnIndex("flag")));
		} else {
			soundManager.play(15);
			soundManager.play(6);
			GalvazoSocketSend("ZS0018", call_id + "|" + com_id + "|" + sale_no);
		}

		if ("1".equals(start_check)) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					soundManager.play(15);
				}
			}, 3000);
		} else {
			soundManager.play(15);
		}
		processAccept(call_id, current_ComId, current_SaleNo, null);
		c.close();
	}

	/**
	 * Applies a cancellation. An unknown order is ignored with no reply; a known one is deleted,
	 * the current and card orders are cleared and ZS0016 ending in "|1" is sent back.
	 */
	private void cancelAccept(String p_Callid, String p_comid, String p_SaleNo) {
		Cursor c;
		c = db.query("order_pre", null, "com_id=? and sale_no=?", new String[] {
				p_comid, p_SaleNo }, null);
		if (c.getCount() == 0) {
			c.close();
			return;
		}

		c.moveToFirst();
		current_Flag = 0;

		soundManager.play(15);
		soundManager.play(6);

		current_ComId = "";
		current_SaleNo = "";
		card_Comid = "";
		card_SaleNo = "";

		db.deleteOrders(new String[] { p_comid, p_SaleNo });
		pagerAdapter.notifyDataSetChanged();
		Socket_Double_Check = "0";

		GalvazoSocketSend("ZS0016", p_Callid + "|" + p_comid + "|" + p_SaleNo + "|1");

		pagerAdapter.notifyDataSetChanged();
		Toast.makeText(this, "[업소에서 취소한 자료 완료 전송 되었습니다.]",
				Toast.LENGTH_LONG).show();
		c.close();
	}

	/**
	 * Handles result commands. p_Callid is split on "|", and a first part of "xxx" selects the
	 * notice for orders cancelled by the center. start_Check "0" means failure for ZS0018, ZS0021
	 * and ZS0022. Every path ends with Socket_Double_Check "0".
	 */
	private void receiveDataProcess(String result, String p_current_ComId,
			String p_current_SaleNo, String start_Check, String p_Callid) {
		String[] data = p_Callid.split("\\|");

		int count = data.length;
		if (count == 0)
			return;


		if ("ZS0021".equals(result)) {
			try {
				dialog_mess.dismiss();
			} catch (Exception ex) {
				ExceptionFile("receiveDataProcess zs0021", ex);
			}
			// Example: ZS0021 with data[5] "0" shows the failure dialog, and receiveProcess then
			// clears the card order.
			if ("0".equals(start_Check)) {
				soundManager.play(15);
				CustomDialog.Builder customBuilder = new CustomDialog.Builder(
						this);
				customBuilder
						.setTitle(">> 결제전송 실패 <<")
						.setMessage("결제전송이 실패되었습니다.")
						.setIcon(R.drawable.sky2)
						.setPositiveButton("확인",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										mVibrator.vibrate(200);

										Toast.makeText(
												MainActivity.this,
												"닫기를 선택",
												Toast.LENGTH_SHORT).show();
										dialog.dismiss();
									}
								});
				customBuilder.create().show();
			} else {
				if (data[0].equals("xxx")) {
					StringBuffer sf = new StringBuffer();
					sf.append("").append("[센타에서 취소한 자료 완료 전송 되었습니다.]")
							.append("<br/>");
					Toast.makeText(this, Html.fromHtml(sf.toString()),
							Toast.LENGTH_LONG).show();
					soundManager.play(15);
					soundManager.play(6);
				} else {
					StringBuffer sf = new StringBuffer();
					sf.append("").append("[완료 전송 되었습니다.]").append("<br/>");
					Toast.makeText(this, Html.fromHtml(sf.toString()),
							Toast.LENGTH_LONG).show();
					soundManager.play(15);
					soundManager.play(5);
				}
				current_ComId = "";
				current_SaleNo = "";
				card_Comid = "";
				card_SaleNo = "";
			}
		} else if ("ZS0022".equals(result)) {
			if ("0".equals(start_Check)) {
				soundManager.play(15);
				CustomDialog.Builder customBuilder = new CustomDialog.Builder(
						this);
				customBuilder
						.setTitle(">> 분할 결제전송 실패 <<")
						.setMessage("분할 결제전송이 실패되었습니다.")
						.setIcon(R.drawable.sky2)
						.setPositiveButton("확인",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										mVibrator.vibrate(200);
										Toast.makeText(
												MainActivity.this,
												"닫기를 선택",
												Toast.LENGTH_SHORT).show();
										dialog.dismiss();
									}
								});
				customBuilder.create().show();
			} else {
				if (data[0].equals("xxx")) {
					StringBuffer sf = new StringBuffer();
					sf.append("").append("[센타에서 취소한 자료 완료 전송 되었습니다.]")
							.append("<br/>");
					Toast.makeText(this, Html.fromHtml(sf.toString()),
							Toast.LENGTH_LONG).show();
					soundManager.play(15);
					soundManager.play(6);
				} else {
					StringBuffer sf = new StringBuffer();
					sf.append("").append("[분할결제 완료 전송 되었습니다.]")
							.append("\n").append("[남은 금액을 추가 결제해주세요.]")
							.append("<br/>");
					Toast.makeText(this, Html.fromHtml(sf.toString()),
							Toast.LENGTH_LONG).show();
					soundManager.play(15);
					soundManager.play(5);
				}
				current_ComId = "";
				current_SaleNo = "";
				card_Comid = "";
				card_SaleNo = "";
			}
		} else if ("ZS0014".equals(result)) {
			current_ComId = "";
			current_SaleNo = "";
			// Removes the timed-out order locally, then sends ZS0014 as call id|com_id|sale_no.
			db.deleteOrders(new String[] { p_current_ComId, p_current_SaleNo });
			String info = String
					.format("%s<br/>%s",
							"접수 시간 초과로 배정 취소",
							"되었습니다!");
			Toast.makeText(MainActivity.this, Html.fromHtml(info),
					Toast.LENGTH_LONG).show();
			soundManager.play(15);
			soundManager.play(6);
			GalvazoSocketSend("ZS0014",
					start_Check + "|" + p_current_ComId + "|" + p_current_SaleNo);
		} else if ("ZS0018".equals(result)) {
			try {
				dialog_mess.dismiss();
			} catch (Exception ex) {
				ExceptionFile("receiveDataProcess zs0018", ex);
			}
			if ("0".equals(start_Check)) {
				soundManager.play(15);
				CustomDialog.Builder customBuilder = new CustomDialog.Builder(
						this);
				customBuilder
						.setTitle(">> 직원취소 실패 <<")
						.setMessage("취소가 실패되었습니다.")
						.setIcon(R.drawable.sky2)
						.setPositiveButton("확인",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										mVibrator.vibrate(200);

										Toast.makeText(
												MainActivity.this,
												"닫기를 선택",
												Toast.LENGTH_SHORT).show();
										dialog.dismiss();
									}
								});
				customBuilder.create().show();
			} else {
				current_ComId = "";
				current_SaleNo = "";
				card_Comid = "";
				card_SaleNo = "";
				StringBuffer sf = new StringBuffer();
				sf.append("").append("[취소 전송 되었습니다.]");
				Toast.makeText(this, Html.fromHtml(sf.toString()),
						Toast.LENGTH_LONG).show();
				// Only the order_pre row is removed here, whereas ZS0014 and cancelAccept use
				// deleteOrders.
				db.delete(
						"order_pre",
						"com_id=? and sale_no=?",
						new String[] { p_current_ComId, p_current_SaleNo });
				soundManager.play(15);
				soundManager.play(6);
			}
		}
		Socket_Double_Check = "0";
	}

	/**
	 * For an order with flag "0", sends the ZS0011 acknowledgement and sets flag to "1", so later
	 * calls fall through to the pKey branches. In those branches "print" and "alreadypay" do
	 * nothing, and "cash" and "card" show notices when no card order is set. pKey is not examined
	 * on the flag-"0" path, and an order that is not found leads to ZS0018.
	 */
	private void processAccept(String pCallId, String pComId, String pSaleNo,
			String pKey) {
		String van_id = null, mobile_type = null;
		Cursor c = db.query("order_pre", null, "com_id=? and sale_no=?",
				new String[] { pComId, pSaleNo }, null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			if ("0".equals(c.getString(c.getColumnIndex("flag")))) {
				String com_id = c.getString(c.getColumnIndex("com_id"));
				String sale_no = c.getString(c.getColumnIndex("sale_no"));

				van_id = c.getString(c.getColumnIndex("vanid"));
				mobile_type = c.getString(c.getColumnIndex("cardcash_type"));
				String approval_ext2 = c.getString(c
						.getColumnIndex("approval_ext2"));
				Socket_Double_Check = "0";
				GalvazoSocketSend("ZS0011", pCallId + "|" + com_id + "|" + sale_no);

				db.updateOrder(new String[] { "flag" }, new String[] { "1" },
						"com_id=? and sale_no=?",
						new String[] { com_id, sale_no });
			} else {

				if (pKey.equals("print")) {

				} else if (pKey.equals("alreadypay")) {

				} else if (pKey.equals("cash")) {
					if (StringUtils.isEmpty(card_Comid)
							|| StringUtils.isEmpty(card_SaleNo)) {
						Toast.makeText(this, "현금결제를 선택", Toast.LENGTH_LONG)
								.show();
					}
				} else if (pKey.equals("card")) {
					if (StringUtils.isEmpty(card_Comid)
							|| StringUtils.isEmpty(card_SaleNo)) {
						Toast.makeText(this, "카드결제를 선택", Toast.LENGTH_LONG)
								.show();
						// Closes the payment dialog when the van id is "0" or cardcash_type is not
						// "1".
						if ("0".equals(van_id) || !"1".equals(mobile_type)) {
							dialog_mess.dismiss();
						}
					}
				}
			}

		} else {

			soundManager.play(15);
			soundManager.play(6);
			GalvazoSocketSend("ZS0018", pCallId + "|" + pComId + "|" + pSaleNo);
		}
		c.close();
	}

	/**
	 * Used by the connectivity receiver; like socket_error, it only posts network3g_error1 to the
	 * main-thread handler.
	 */
	public void network3g_error() {
		Thread socket_Thread = new Thread(new Runnable() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						network3g_error1();
					}
				});
			}
		});
		socket_Thread.start();
	}

	/**
	 * Puts the status view into the amber auto-connecting state and, with settings present,
	 * retries through connect(). Its failure sounds stay muted while network3g_check is "1".
	 */
	public void network3g_error1() {
		Socket_Error_Check = "";
		gps_Not_Connect_Count = 0;
		socketManager.disconnect();
		iv_connect.setBackgroundColor(Color.parseColor("#ffb01b"));
		iv_connect.setText("자동연결중");
		Connect_Flag = false;
		lastConnected = false;
		if (!StringUtils.isEmpty(serverIp)
				&& !StringUtils.isEmpty(phoneNumber)) {
			connect();
		}
	}



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// FragmentActivity packs a fragment index into the upper 16 bits of requestCode for
		// requests started from fragments. Masking with 0xffff recovers the fragment's own code,
		// for example 0x10005 becomes 5, before forwarding to the fragment tagged
		// "fragment_complete".
		int request = requestCode & 0xffff;
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(
				"fragment_complete");
		fragment.onActivityResult(request, resultCode, data);
	}

	@Override
	public void onLocationChanged(Location location) {
		try {
			updateWithNewLocation(location);
		} catch (Exception e) {
			ExceptionFile("onLocationChanged", e);
		}
	}

	public void onProviderDisabled(String provider) {
		// Passes null, which updateWithNewLocation ignores, so the last coordinates stay in use.
		updateWithNewLocation(null);
	}

	public void onProviderEnabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionresult) {
	}

	@Override
	public void onConnected(Bundle bundle) {
		// Requests high-accuracy fixes about every 5 seconds; each one arrives in
		// onLocationChanged.
		locationrequest = LocationRequest.create();
		locationrequest.setInterval(5000L);
		locationrequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		locationclient.requestLocationUpdates(locationrequest, this);
	}

	@Override
	public void onDisconnected() {
	}

	/**
	 * Stores the fix as strings for GalvazoSocketSend. Speed and bearing are truncated to int, and
	 * a null location changes nothing.
	 */
	private void updateWithNewLocation(Location location) {
		if (location != null) {
			double lat = location.getLatitude();
			double lng = location.getLongitude();
			latLocation_speed = (int) location.getSpeed();
			latLocation_course = (int) location.getBearing();
			latLocation_lat = Double.toString(lat);
			latLocation_lng = Double.toString(lng);
		}
	}

	/**
	 * Appends one line "date tag -> method *exception" to the error log and swallows any failure.
	 * It is static so nested classes can call it, and it needs settingManager to be set.
	 */
	public static void ExceptionFile(String method, Exception e) {
		try {
			SimpleDateFormat date_df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			TimeZone tz = TimeZone.getTimeZone("Asia/Seoul");
			date_df.setTimeZone(tz);
			String date = date_df.format(settingManager.getNow());
			String path = "/sdcard/galvazo/";
			String title = "Galvazo_Error_Log";
			File file = new File("/sdcard/galvazo/");
			if (!file.exists()) {
				file.mkdirs();
			}
			try{
				File file1 = new File(path + File.separator + title + ".txt");
				String msg = date + " " + LOG + " -> " + method + " *" + e + "\r\n";
				RandomAccessFile raf = new RandomAccessFile(file1, "rw");
				raf.seek(raf.length());
				// Re-decoding the UTF-8 bytes as ISO-8859-1 turns each byte into one char.
				// writeBytes keeps only the low byte of each char, so the original UTF-8 bytes
				// reach the file and Korean text survives.
				String r_msg = new String(msg.getBytes("UTF8"), "8859_1");
				raf.writeBytes(r_msg);
				raf.close();	
			}catch(IOException e1){
				
			}
			
		} catch (Exception e2) {
	
		}
	}

	/**
	 * Compares the stored file date with today in Seoul time and deletes the error log when the
	 * gap is large enough. An unparsable stored date ends in the outer catch and is logged.
	 */
	public void ErrorTextFileDel() {
		try{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			TimeZone tz = TimeZone.getTimeZone("Asia/Seoul");
			sdf.setTimeZone(tz);
			String date1 = settingManager.getFileDate();
			String date2 = sdf.format(settingManager.getNow());
			Date d_date1 = null;
			Date d_date2 = null;

			try {
				d_date1 = sdf.parse(date1);
				d_date2 = sdf.parse(date2);
			} catch (ParseException e) {
				ExceptionFile("ErrorTextFileDel", e);
				e.printStackTrace();
			}
			// Delete the error log once it is older than 15 days
			long diff = d_date2.getTime() - d_date1.getTime();
			// 1296000 seconds is 15 × 86400. For example, a stored date 16 days before today gives
			// 1,382,400 seconds, so the file is deleted and today's date is stored. The date is
			// stored only on deletion, so the age counts from the last deletion.
			if ((diff / 1000) > (1296000)) {
				try {
					File file = new File("/sdcard/galvazo/Galvazo_Error_Log.txt");
					file.delete();
					settingManager.setFileDate(date2);
				} catch (Exception e) {
					ExceptionFile("ErrorTextFileDel 2", e);
				}
			}			
		}catch(Exception e){
			ExceptionFile("ErrorTextFileDel3", e);
		}
	}

	public class NetworkConnectivityReceiver extends BroadcastReceiver {
		public NetworkConnectivityReceiver(Context context) {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Acts only while server_connect_check is "0".
			if ("0".equals(server_connect_check)) {
				boolean noConnectivity = intent.getBooleanExtra(
						"noConnectivity", false);
				// On a loss, network3g_check is marked "1" and the link restarts. When
				// connectivity returns while the mark is still "1", or a failover is reported, the
				// link restarts again, so it reconnects over the new network.
				if (noConnectivity) {
					StringBuffer sf = new StringBuffer();
					sf.append("").append("<br/>");
					sf.append("3G = A 연결이 끊어졌습니다.").append("<br/>");
					sf.append("다시 접속 하십시요.").append("<br/>");
					network3g_check = "1";
					network3g_error();
				} else {
					if ("1".equals(network3g_check)) {

						network3g_error();
					}
					boolean isFailover = intent.getBooleanExtra("isFailover",
							false);
					if (isFailover) {
						StringBuffer sf = new StringBuffer();
						sf.append("").append("<br/>");
						sf.append("3G = B 연결이 끊어졌습니다.").append("<br/>");
						sf.append("다시 접속 하십시요.").append("<br/>");
						network3g_check = "1";
						network3g_error();
					}
				}
			}
		}
	}

	/**
	 * Main-thread handler for Man_Thread results. It parses the JSON under "result" into Man_Info
	 * items and uses only the first. An "officemanload" reply stores server IP, version and center
	 * phone in settings, and asks for the IP by hand when the server sent "0".
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				String mResult;
				mResult = msg.getData().getString("result");
				Items = new ArrayList<Man_Info>();
				JsonParser jp = new JsonParser(mResult, Items);
				Items = jp.Parser();
				if (Items.size() > 0) {
					if ("officemanload".equals(Items.get(0).man_key1)) {
						Server_PdaVer = Items.get(0).man_pdaver;
						serverIp = Items.get(0).man_serverip;
						centerPhone = Items.get(0).man_companytel;
						settingManager.setServerIp(serverIp);
						settingManager.setPdaVer(Server_PdaVer);
						settingManager.setCenterPhone(centerPhone);

						if ("0".equals(Items.get(0).man_serverip)) {
							Nreceive_ServerIP();
						}
					}
					// Versions are compared as decimal numbers, so an app at "1.5" against a
					// server at "1.6" gets the prompt. The dialog cannot be cancelled; its only
					// button opens the market details page for the package and finishes the
					// activity.
					if (Double.parseDouble(App_PdaVer) < Double
							.parseDouble(Server_PdaVer)) {
						AlertDialog.Builder alt_bld = new AlertDialog.Builder(
								MainActivity.this);
						alt_bld.setTitle("업데이트 확인")
								.setMessage("새로운버전이 확인되었습니다.\n업데이트 후 이용 바랍니다.")
								.setCancelable(false)
								.setPositiveButton("닫기",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface arg0, int arg1) {
												Intent marketIntent = new Intent(
														Intent.ACTION_VIEW);
												marketIntent
														.setData(Uri
																.parse("market://details?id=kr.co.galvazo.companyorder"));
												startActivity(marketIntent);
												MainActivity.this.finish();
											}
										}).show();
					}
				}
			} catch (Exception e) {
				ExceptionFile("handler", e);
				Log.e("ERROR>>>", e.toString());
			}
		}
	};

}
