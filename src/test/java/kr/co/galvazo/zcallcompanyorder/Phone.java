package kr.co.galvazo.zcallcompanyorder;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import dialog.Assign_Accept_Dialog;
import dialog.Complete_Accept_Dialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import kr.co.galvazo.companyorder.R;
import standin.CentreServer;
import standin.Mpt700Device;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone as a shop employee has it: mobile data on, WiFi off, GPS on, the app's permissions
 * granted, its settings given; the program's process-wide singletons start anew for each test.
 */
public final class Phone {
	private Phone() {
	}

	public static Application prepare(String phoneNumber, String serverIp) throws Exception {
		for (Class<?> type : new Class<?>[] { SettingManager.class, SocketManager.class }) {
			for (Field field : type.getDeclaredFields()) {
				if (field.getType() == type) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("SETTING_PHONENUM", phoneNumber)
				.putString("SETTING_SERVER_IP", serverIp)
				.putString("SETTING_FILE_DATE", "2026-01-01")
				.commit();
		return app;
	}

	/** Runs the main looper until the condition holds (work of the program's own threads lands there). */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		await(condition, 8000);
	}

	public static void await(BooleanSupplier condition, long millis) throws InterruptedException {
		long until = System.currentTimeMillis() + millis;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > until) {
				throw new AssertionError("condition not met in time");
			}
			Thread.sleep(20);
		}
	}

	/** The first line the phone sent the centre that starts with prefix, running the main looper meanwhile. */
	public static String sent(CentreServer centre, String prefix) throws InterruptedException {
		return sent(centre, prefix, "");
	}

	/** The first line sent that starts with prefix and ends with suffix. */
	public static String sent(CentreServer centre, String prefix, String suffix) throws InterruptedException {
		final String[] line = new String[1];
		await(() -> {
			for (String l : centre.received()) {
				if (l.startsWith(prefix) && l.endsWith(suffix)) {
					line[0] = l;
					return true;
				}
			}
			return false;
		});
		return line[0];
	}

	/** MainActivity with the centre's server answering: the connect button pressed and CONN accepted. */
	public static MainActivity connected(CentreServer centre, String phone) throws InterruptedException {
		final MainActivity activity = start().get();
		activity.findViewById(R.id.iv_connect).performClick();
		await(() -> centre.isConnected(phone) && "종료".equals(
				((TextView) activity.findViewById(R.id.iv_connect)).getText().toString()));
		return activity;
	}

	/** 설정 chosen in the drawer: the settings screen, as MainActivity starts it. */
	public static Navi_Setup openSettings(MainActivity main) {
		((ListView) main.findViewById(R.id.lv_activity_main)).performItemClick(null, 0, 0);
		return Robolectric.buildActivity(Navi_Setup.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** The order's row of 배정 tapped: its detail screen, as MainActivity starts it. */
	public static Assign_Detail openDetail(MainActivity main, CentreServer centre, String saleno) throws Exception {
		centre.pushOrder(saleno);
		// the phone acknowledges the order in the same step that lists it anew
		sent(centre, "ZS0011|", "|" + saleno);
		await(() -> ((ListView) main.findViewById(R.id.lv_assign)).getCount() > 0);
		((ListView) main.findViewById(R.id.lv_assign)).performItemClick(null, 0, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(Assign_Detail.class, intent).setup().get();
	}

	/** 완료 on the detail, an amount typed in Assign_Accept_Dialog and one of its buttons pressed. */
	public static void complete(Assign_Detail detail, String amount, int button) {
		detail.findViewById(R.id.bt_complete).performClick();
		Intent acceptIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
		Assign_Accept_Dialog accept = Robolectric.buildActivity(Assign_Accept_Dialog.class, acceptIntent).setup().get();
		if (amount != null) {
			((EditText) accept.findViewById(R.id.et_money)).setText(amount);
		}
		accept.findViewById(button).performClick();
		shadowOf(detail).receiveResult(acceptIntent, shadowOf(accept).getResultCode(), shadowOf(accept).getResultIntent());
	}

	/** 완료: the first order's row tapped and the rest (or amount) paid by card; the card screen's intent. */
	public static Intent payRest(MainActivity main, String amount) {
		main.findViewById(R.id.bt_Page2).performClick();
		main.findViewById(R.id.bt_search).performClick();
		ListView order = (ListView) ((LinearLayout) main.findViewById(R.id.ll_dataview)).getChildAt(0);
		order.performItemClick(null, 0, 0);
		Intent acceptIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		Complete_Accept_Dialog accept = Robolectric.buildActivity(Complete_Accept_Dialog.class, acceptIntent).setup().get();
		if (amount != null) {
			((EditText) accept.findViewById(R.id.et_money)).setText(amount);
		}
		accept.findViewById(R.id.bt_card).performClick();
		shadowOf(main).receiveResult(acceptIntent, shadowOf(accept).getResultCode(), shadowOf(accept).getResultIntent());
		return shadowOf(main).getNextStartedActivityForResult().intent;
	}

	/** CardMain as 완료 starts it: card swiped, signed and the request (or its cancel) pressed. */
	public static CardMain card(Mpt700Device reader, Intent intent, boolean cancel) throws Exception {
		CardMain card = Robolectric.buildActivity(CardMain.class, intent).setup().get();
		Phone.swipeAndSign(reader);
		if (cancel) {
			card.findViewById(R.id.bt_request_cancel).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		} else {
			card.findViewById(R.id.bt_request).performClick();
		}
		String done = cancel ? "카드 승인취소 완료" : "카드 승인 완료";
		Phone.await(() -> done.equals(((TextView) card.findViewById(R.id.ResultView)).getText().toString()));
		card.findViewById(R.id.bt_end).performClick();
		return card;
	}

	/** The payment row of 완료's list that shows this approval number. */
	public static View paymentRow(MainActivity main, String approval) {
		main.findViewById(R.id.bt_Page2).performClick();
		main.findViewById(R.id.bt_search).performClick();
		LinearLayout data = (LinearLayout) main.findViewById(R.id.ll_dataview);
		for (int i = 1; i < data.getChildCount(); i++) {
			ListView payments = (ListView) data.getChildAt(i);
			View row = payments.getAdapter().getView(0, null, payments);
			if (((TextView) row.findViewById(R.id.tv_approvalnum)).getText().toString().endsWith(" " + approval)) {
				return row;
			}
		}
		throw new AssertionError("no payment row " + approval);
	}

	/** The result the freepay app gives for an approved payment. */
	public static Intent freepay(String approval, String date) {
		return new Intent().putExtra("resultval", "0").putExtra("approvalno", approval).putExtra("approvaldate", date)
				.putExtra("tranuniqe", "T" + approval).putExtra("merchantno", "M100200").putExtra("issuercode", "01")
				.putExtra("issuername", "비씨카드").putExtra("acquiercode", "01").putExtra("acquiername", "비씨카드")
				.putExtra("installment", "00").putExtra("surtax", "1909").putExtra("servicetip", "0")
				.putExtra("cardno", "941012******1234");
	}

	/** A card swiped and signed on the MPT_700, as the card screens wait for it. */
	public static void swipeAndSign(Mpt700Device reader) throws Exception {
		int before = reader.commands().size();
		reader.swipe("9410123412341234=28121010000");
		await(() -> reader.commands().subList(before, reader.commands().size()).contains(0xA0));
		reader.sign(new int[][] { { 20, 20 }, { 60, 40 }, { 120, 30 }, { 200, 80 } });
		await(() -> MCTAppDef.SiGNPAD.isSignPrint());
	}

	public static ActivityController<MainActivity> start() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		return controller;
	}
	/** Rows of a table of the program's database. */
	public static int count(String table) {
		Cursor c = MainActivity.db.query(table, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	public static String column(String table, String name) {
		return column(table, name, null);
	}

	/** A column of the first row in the given order. */
	public static String column(String table, String name, String order) {
		Cursor c = MainActivity.db.query(table, null, null, null, order);
		c.moveToFirst();
		String value = c.getString(c.getColumnIndex(name));
		c.close();
		return value;
	}
}
