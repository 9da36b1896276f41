package kr.co.galvazo.zcallcompanyorder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

import kr.co.galvazo.companyorder.R;
import standin.CentreServer;
import standin.Mpt700Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8, J9, J17: 완료's card payment through SOLVOTIA, its cancel from the payment row, and the SMS of it. */
@RunWith(RobolectricTestRunner.class)
public class SolvotiaPaymentTest {
	private static final String PHONE = "01012345678";
	private CentreServer centre;
	private Mpt700Device reader;
	private SettingManager settings;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		Phone.prepare(PHONE, "127.0.0.1");
		settings = SettingManager.getInstance(RuntimeEnvironment.getApplication());
		settings.setBtId("00:11:22:33:44:55");
		centre = new CentreServer("stubs/data/centre.txt", CentreServer.PORT);
		reader = new Mpt700Device();
		main = Phone.connected(centre, PHONE);
	}

	@After
	public void tearDown() throws Exception {
		// Closing the centre frees its fixed port, so the next test's CentreServer can bind it
		// again.
		reader.close();
		centre.close();
	}

	@Test
	public void solvotiaPaysCancelsFromThePaymentRowAndTheApprovalGoesBySms() throws Exception {
		Phone.complete(Phone.openDetail(main, centre, "S1003"), "2000", R.id.bt_cash);
		Phone.card(reader, Phone.payRest(main, null), false);
		// The newest partition row holds the payment just made, and its approval number is
		// expected to have eight digits.
		String approval = Phone.column("partition", "approval_num", "_id desc");
		assertEquals(8, approval.length());

		Phone.paymentRow(main, approval).findViewById(R.id.bt_cardcancel).performClick();
		// The cancel starts an activity for result, and its intent goes to the reader the same way
		// as the payment's did, with true in place of false.
		Intent cancel = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("카드취소", cancel.getStringExtra("cardcash_type"));
		Phone.card(reader, cancel, true);
		assertEquals("F", Phone.column("partition", "cardcash_type", "_id desc"));
		assertTrue(Phone.sent(centre, "ZS0022").contains("|C9003|GZ01|S1003|"));

		settings.setMachine("1");
		// After the cancel, the newest row is the cancel's, so this opens the cancel's row and not
		// the one holding approval.
		Phone.paymentRow(main, Phone.column("partition", "approval_num", "_id desc")).findViewById(R.id.bt_print).performClick();
		AlertDialog sms = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) sms.findViewById(R.id.et_number)).setText("01077778888");
		sms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the positive click posted, so the SMS has gone out before the shadow is
		// read.
		ShadowLooper.idleMainLooper();
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("01077778888", sent.getDestinationAddress());
		assertTrue(sent.getText().startsWith("[카드취소]"));
	}
}
