/*
 * Tests Navi_Setup opened from MainActivity's drawer, against a ConfigService answering from
 * stubs/data/config.txt. setUp starts the service, then Phone.prepare resets the app with an empty
 * phone number. The first test checks an unknown and then a known phone number, saves, and reopens
 * the settings to read the stored values back. The second lists Bluetooth devices through
 * MCTDeviceList, with one bonded reader and a second one found during discovery. It returns the
 * chosen address to the settings and checks that the error report is offered as a mail through a
 * chooser.
 */
package kr.co.galvazo.zcallcompanyorder;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

import kr.co.galvazo.companyorder.R;
import standin.ConfigService;
import standin.Mpt700Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11, J21: the settings screen opened from the drawer, its phone check, device search and error report. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private ConfigService config;

	@Before
	public void setUp() throws Exception {
		config = new ConfigService("stubs/data/config.txt", ConfigService.PORT);
		// The stored phone number is empty, so the phone check starts from nothing saved.
		Phone.prepare("", "127.0.0.1");
	}

	@After
	public void tearDown() {
		config.close();
	}

	private static Navi_Setup openSettings() {
		// Each call builds a new MainActivity and takes the settings screen it starts.
		return Phone.openSettings(Phone.start().get());
	}

	private static String text(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void phoneCheckRefusesAnUnknownPhoneFillsTheCentreForAKnownOneAndSaveKeepsTheSettings() throws Exception {
		Navi_Setup setup = openSettings();
		((EditText) setup.findViewById(R.id.et_server_ip)).setText("");
		((EditText) setup.findViewById(R.id.et_center_number)).setText("02-000-0000");
		((EditText) setup.findViewById(R.id.et_phone_number)).setText("01099990000");
		// The unknown number 01099990000 is refused: the temporary field shows 인증실패 and the center
		// number typed above is cleared.
		setup.findViewById(R.id.bt_phone_search).performClick();
		Phone.await(() -> "인증실패".equals(text(setup, R.id.et_server_ip_temp)));
		assertEquals("", text(setup, R.id.et_server_ip));
		assertEquals("", text(setup, R.id.et_center_number));
		assertEquals("업소에서 지정된 직원인지 확인 하세요.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		((EditText) setup.findViewById(R.id.et_phone_number)).setText("01012345678");
		setup.findViewById(R.id.bt_phone_search).performClick();
		// For the known number, the service fills in the server address and the center number.
		Phone.await(() -> "127.0.0.1".equals(text(setup, R.id.et_server_ip)));
		assertEquals("02-555-0000", text(setup, R.id.et_center_number));
		((EditText) setup.findViewById(R.id.et_font_size)).setText("18");
		((EditText) setup.findViewById(R.id.et_saupja)).setText("1234567890");
		setup.findViewById(R.id.bt_save).performClick();
		// Saving both stores the values and finishes the screen.
		assertTrue(setup.isFinishing());

		SettingManager settings = SettingManager.getInstance(RuntimeEnvironment.getApplication());
		assertEquals("01012345678", settings.getPhoneNum());
		assertEquals("02-555-0000", settings.getCenterPhone());
		assertEquals("1234567890", settings.getSAUPJA());
		assertEquals("127.0.0.1", settings.getServerIp());
		assertEquals("인증성공(1)", settings.getIpState());
		// A fresh settings screen must read the saved values back, font size included.
		Navi_Setup again = openSettings();
		assertEquals("18", text(again, R.id.et_font_size));
		assertEquals("01012345678", text(again, R.id.et_phone_number));
		assertEquals("1234567890", text(again, R.id.et_saupja));
	}

	@Test
	public void deviceSearchReturnsTheChosenReaderAndTheErrorReportGoesByMail() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		// The bonded list holds one device, named MPT-700, at the address the test expects back.
		BluetoothDevice reader = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(reader).setName("MPT-700");
		shadowOf(adapter).setBondedDevices(Collections.singleton(reader));

		Navi_Setup setup = openSettings();
		setup.findViewById(R.id.bt_machine_search).performClick();
		Intent search = shadowOf(setup).getNextStartedActivityForResult().intent;
		MCTDeviceList list = Robolectric.buildActivity(MCTDeviceList.class, search).setup().get();
		// MCTDeviceList's views are reached by position rather than id. The first child of the
		// content holds the buttons at index 0 and, at index 1, a group whose first child is the
		// device list, so reordering those views breaks these casts.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
		ListView devices = (ListView) ((ViewGroup) buttons.getChildAt(1)).getChildAt(0);
		// The other device is announced only after discovery has started, so the list picks it up.
		Phone.await(() -> BluetoothAdapter.getDefaultAdapter().isDiscovering());
		try (Mpt700Device other = new Mpt700Device()) {
			other.inRange("MPT-700B", "00:11:22:33:44:66");
		}
		Phone.await(() -> devices.getCount() == 1);
		// An unpaired device is listed as name, the note 페어링이 되지 않았습니다. and address, joined by
		// line feeds.
		assertEquals("MPT-700B\n페어링이 되지 않았습니다.\n00:11:22:33:44:66", devices.getAdapter().getItem(0));

		Button paired = (Button) ((ViewGroup) buttons.getChildAt(0)).getChildAt(2);
		assertEquals("페어링 리스트", paired.getText().toString());
		// The paired-list button replaces the list with the bonded devices, so row 0 becomes the
		// :55 reader.
		paired.performClick();
		View row = devices.getAdapter().getView(0, null, devices);
		devices.performItemClick(row, 0, 0);
		assertTrue(list.isFinishing());
		// Robolectric does not pass the result back by itself, so the picked address is handed to
		// the settings screen here.
		shadowOf(setup).receiveResult(search, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		assertEquals("00:11:22:33:44:55", text(setup, R.id.et_btid));

		// The error report goes through a chooser that wraps an ACTION_SEND mail with the subject
		// 오류메시지.
		setup.findViewById(R.id.bt_error).performClick();
		Intent chooser = shadowOf(setup).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("오류메시지", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
