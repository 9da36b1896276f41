/*
 * Pays the rest of an order by card through KiccCardMain from start to finish. setUp resets the
 * app through Phone.prepare, stores the reader address, and starts a CentreServer answering from
 * stubs/data/centre.txt and an Mpt700Device; tearDown closes both. Each test connects MainActivity
 * to the centre, completes order S1002 with 5000 in cash, opens the card screen for 20000 through
 * Phone.payRest, then swipes and signs on the device. The first test follows the approval into the
 * partition table, the ZS0022 line sent to the centre, the receipt, the cancel and the reader
 * reset. The second checks the buttons when the order's rows are gone.
 */
package kr.co.galvazo.zcallcompanyorder;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import kr.co.galvazo.companyorder.R;
import standin.CentreServer;
import standin.Mpt700Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8 and J16: the rest of a completed order paid through KICC, printed, cancelled, the reader reset. */
@RunWith(RobolectricTestRunner.class)
public class KiccCardMainTest {
	private static final String PHONE = "01012345678";
	private static final String READER = "00:11:22:33:44:55";
	private CentreServer centre;
	private Mpt700Device reader;

	@Before
	public void setUp() throws Exception {
		Phone.prepare(PHONE, "127.0.0.1");
		SettingManager settings = SettingManager.getInstance(RuntimeEnvironment.getApplication());
		settings.setBtId(READER);
		centre = new CentreServer("stubs/data/centre.txt", CentreServer.PORT);
		reader = new Mpt700Device();
	}

	@After
	public void tearDown() throws Exception {
		reader.close();
		centre.close();
	}

	@Test
	public void approvalIsRecordedSentPrintedThenCancelledAndTheReaderReset() throws Exception {
		MainActivity main = Phone.connected(centre, PHONE);
		Navi_Setup setup = Phone.openSettings(main);
		((EditText) setup.findViewById(R.id.et_saupja)).setText("1234567890");
		// Saving stores the business number, which this test sets through the screen and the
		// second test sets directly.
		setup.findViewById(R.id.bt_save).performClick();
		// 5000 goes in cash first, and the card then pays the 20000 given to payRest.
		Phone.complete(Phone.openDetail(main, centre, "S1002"), "5000", R.id.bt_cash);
		Intent intent = Phone.payRest(main, "20000");
		// The 완료 list must route this card payment to KiccCardMain rather than CardMain.
		assertEquals(KiccCardMain.class.getName(), intent.getComponent().getClassName());
		KiccCardMain kicc = Robolectric.buildActivity(KiccCardMain.class, intent).setup().get();
		Phone.swipeAndSign(reader);
		kicc.findViewById(R.id.bt_request).performClick();

		// The cash and card payments give two rows. The newest by _id is the card one, typed C,
		// and its approval number must appear in the ZS0022 line between the sale number and the
		// next separator.
		assertEquals(2, Phone.count("partition"));
		assertEquals("C", Phone.column("partition", "cardcash_type", "_id desc"));
		String approval = Phone.column("partition", "approval_num", "_id desc");
		String payment = Phone.sent(centre, "ZS0022");
		assertTrue(payment.contains("| C9002 | GZ01 | S1002 | " + approval + " | "));
		assertTrue(payment.contains(" | 20000 | "));
		// Confirming the dialog prints the receipt, where only the first six card digits are shown
		// and the rest are masked.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		Phone.await(() -> reader.printed().contains("카드  번호:941012********"));

		kicc.findViewById(R.id.bt_request_cancel).performClick();
		// Once the cancel is confirmed, the newest partition row changes from C to F.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertEquals("F", Phone.column("partition", "cardcash_type", "_id desc"));

		// Counts the commands sent so far, so that only those sent by the reset are searched for
		// 0x90.
		int connects = reader.commands().size();
		kicc.findViewById(R.id.bt_init).performClick();
		assertTrue(reader.commands().subList(connects, reader.commands().size()).contains(0x90));
		kicc.findViewById(R.id.bt_end).performClick();
		assertTrue(kicc.isFinishing());
		// Ending the screen returns RESULT_OK with approval_chk set to the cancelled state F.
		assertEquals(Activity.RESULT_OK, shadowOf(kicc).getResultCode());
		assertEquals("F", shadowOf(kicc).getResultIntent().getStringExtra("approval_chk"));
	}

	@Test
	public void chargeWhoseRecordingFailsIsNotAskedAgain() throws Exception {
		MainActivity main = Phone.connected(centre, PHONE);
		SettingManager.getInstance(main).setSAUPJA("1234567890");
		Phone.complete(Phone.openDetail(main, centre, "S1002"), "5000", R.id.bt_cash);
		KiccCardMain kicc = Robolectric.buildActivity(KiccCardMain.class, Phone.payRest(main, "20000")).setup().get();
		// a reprint before any card is read prints no card number
		kicc.findViewById(R.id.bt_reprint).performClick();
		// With no card read yet, the masked field holds only asterisks.
		Phone.await(() -> reader.printed().contains("카드  번호:********"));
		Phone.swipeAndSign(reader);
		// the order's rows are gone when the card is charged
		MainActivity.db.deleteAllOrders();
		MainActivity.db.delete("order_done", null, null);
		kicc.findViewById(R.id.bt_request).performClick();
		// Even though no order row is left to record the charge in, the request button stays
		// disabled and cancel enabled, so the same card is not charged twice.
		assertFalse(kicc.findViewById(R.id.bt_request).isEnabled());
		assertTrue(kicc.findViewById(R.id.bt_request_cancel).isEnabled());
	}
}
