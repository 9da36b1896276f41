/*
 * Each test prepares a phone number and a server address, then starts MainActivity and checks what
 * the start shows or does. The cases are the config service's answer with the update prompt, the
 * server dialog for an unknown phone with the Wi-Fi and GPS warnings, the drawer's call with the
 * back-twice exit, and a leftover SMARTRO card payment. A fresh config service on its fixed port
 * runs for every test and is closed after it. An empty address at prepare leaves the server to
 * that service.
 */
package kr.co.galvazo.zcallcompanyorder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import kr.co.galvazo.companyorder.R;
import standin.CentreServer;
import standin.ConfigService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1, J13, J14, J20: the start with its checks, the call to the centre and the exit. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private ConfigService config;

	@Before
	public void setUp() throws Exception {
		config = new ConfigService("stubs/data/config.txt", ConfigService.PORT);
	}

	@After
	public void tearDown() {
		config.close();
	}

	/**
	 * Reads the SettingManager for the application context, where the asserts look for what the
	 * start stored.
	 */
	private static SettingManager settings() {
		return SettingManager.getInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void startTakesTheServerFromTheConfigServiceNotifiesAndAsksForANewerVersion() throws Exception {
		Phone.prepare("01012345678", "");
		config.setPdaver("2.0");
		MainActivity main = Phone.start().get();
		// The assertions that follow rely on the config answer having been stored by the time this
		// first dialog is up.
		Phone.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("127.0.0.1", settings().getServerIp());
		assertEquals("02-555-0000", settings().getCenterPhone());
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(update).getMessage().toString().startsWith("새로운버전이 확인되었습니다."));
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the click posted: the market intent and the finish.
		ShadowLooper.idleMainLooper();
		assertEquals("market://details?id=kr.co.galvazo.companyorder",
				shadowOf(main).getNextStartedActivity().getData().toString());
		assertTrue(main.isFinishing());
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).size());
	}

	@Test
	public void unknownPhoneIsAskedForTheServerAndWifiAndGpsAreWarnedOf() throws Exception {
		Phone.prepare("01099990000", "");
		Context app = RuntimeEnvironment.getApplication();
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		MainActivity main = Phone.start().get();
		Phone.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("설정", shadowOf(ask).getTitle().toString());
		((EditText) ask.findViewById(R.id.et_centerip)).setText("127.0.0.1");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("127.0.0.1", settings().getServerIp());
		// The centre is opened only now, after the address was entered, and it is closed when the
		// block ends.
		try (CentreServer centre = new CentreServer("stubs/data/centre.txt", CentreServer.PORT)) {
			main.findViewById(R.id.iv_connect).performClick();
			Phone.sent(centre, "CONN|01099990000|");
		}

		StringBuilder titles = new StringBuilder();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Only dialogs with a title view of id title count. Their texts are joined with | so
			// that both warnings can be looked for in one string.
			TextView title = (TextView) dialog.findViewById(R.id.title);
			if (title != null) {
				titles.append(title.getText()).append('|');
			}
		}
		assertTrue(titles.toString().contains("네트워크 확인"));
		assertTrue(titles.toString().contains("GPS ON 확인요망"));
	}

	@Test
	public void drawerCallsTheCentreAndBackTwiceExits() throws Exception {
		Phone.prepare("01012345678", "127.0.0.1");
		settings().setCenterPhone("02-555-0000");
		MainActivity main = Phone.start().get();
		((ListView) main.findViewById(R.id.lv_activity_main)).performItemClick(null, 2, 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:02-555-0000", call.getData().toString());

		// The two presses come with no clock advance between them, and the first one only warns by
		// toast.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void smartroPaymentLeftUnfinishedIsReportedAtStart() throws Exception {
		Phone.prepare("01012345678", "127.0.0.1");
		settings().setVanName("SMARTRO-IC");
		// The freepay row stands for a payment cut off midway and must exist before the start,
		// which checks for it. Its amount of 21000 appears in the message.
		new DataHelper(RuntimeEnvironment.getApplication()).insertFreepayDB("normal", "card", "19090", "1910",
				"21000", "0", "1234567890", "3003003", "1530", "1", "1", "", "");
		// There is no await here: the leftover dialog is read right after the start returns.
		Phone.start();
		AlertDialog left = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("이전에 신용카드결제 업무중에 종료되었습니다. 총 거래금액은 21000원입니다.",
				shadowOf(left).getMessage().toString());
		left.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Confirming clears the freepay table.
		assertEquals(0, Phone.count("freepay"));
	}
}
