/*
 * Exercises paying the rest of an order from the 완료 tab, and what its payment rows offer
 * afterwards. setUp connects the phone with the VAN address, reader id and business number set, so
 * each test starts from a connected MainActivity. One path pays through the VanServer and
 * Mpt700Device and reprints from a payment row. The other hands the payment and its cancel to an
 * outside app by URI, feeds back the results with receiveResult, and checks the pending freepay
 * row and the stored payment row at each step.
 */
package kr.co.galvazo.zcallcompanyorder;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import kr.co.galvazo.companyorder.R;
import standin.CentreServer;
import standin.Mpt700Device;
import standin.VanServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8, J9: 완료's card payment of the rest (JTNet, SMARTRO-IC), and its payment rows' cancel and reprint. */
@RunWith(RobolectricTestRunner.class)
public class CompletePaymentsTest {
	private static final String PHONE = "01012345678";
	private CentreServer centre;
	private VanServer van;
	private Mpt700Device reader;
	private SettingManager settings;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		Phone.prepare(PHONE, "127.0.0.1");
		settings = SettingManager.getInstance(RuntimeEnvironment.getApplication());
		settings.setVanIp("127.0.0.1");
		settings.setBtId("00:11:22:33:44:55");
		settings.setSAUPJA("1234567890");
		centre = new CentreServer("stubs/data/centre.txt", CentreServer.PORT);
		van = new VanServer(19993);
		reader = new Mpt700Device();
		main = Phone.connected(centre, PHONE);
	}

	@After
	public void tearDown() throws Exception {
		reader.close();
		van.close();
		centre.close();
	}

	@Test
	public void restPaidByCardThenTheOrderIsFullyPaidAndItsPaymentReprints() throws Exception {
		// Pays 10000 in cash first, so only the rest is left for the card.
		Phone.complete(Phone.openDetail(main, centre, "S1001"), "10000", R.id.bt_cash);
		// Pays the rest by card through the Mpt700Device; ZS0022 then reports the payment to the
		// centre with the order's fields.
		Phone.card(reader, Phone.payRest(main, null), false);
		assertTrue(Phone.sent(centre, "ZS0022").contains("|C9001|GZ01|S1001|"));
		// The newest payment row, taken by _id desc, holds 18000.
		assertEquals("18000", Phone.column("partition", "amount", "_id desc"));

		((ListView) ((LinearLayout) main.findViewById(R.id.ll_dataview)).getChildAt(0)).performItemClick(null, 0, 0);
		assertEquals("결제 완료된 품목입니다.", ShadowToast.getTextOfLatestToast());

		// The row is found by its stored approval number, and its print button asks for
		// confirmation first.
		Phone.paymentRow(main, Phone.column("partition", "approval_num", "_id desc")).findViewById(R.id.bt_print).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The main looper is run so the confirmed print's posted work is done before the wait on
		// the reader.
		ShadowLooper.idleMainLooper();
		Phone.await(() -> reader.printed().contains(" [신용승인정보]"));
		// The total line on the slip shows the amount with a thousands separator.
		assertTrue(reader.printed().stream().anyMatch(l -> l.startsWith("합계  금액:") && l.contains("18,000")));

		// a reprint while the printer is still connected prints too
		MCTAppDef.MCT.MCT_bt_connect(SettingManager.getInstance(main).getBtId());
		MCTAppDef.mBluetoothStatus = true;
		Phone.paymentRow(main, Phone.column("partition", "approval_num", "_id desc")).findViewById(R.id.bt_print).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// A second header line means the second reprint reached the reader.
		Phone.await(() -> reader.printed().stream().filter(l -> l.equals(" [신용승인정보]")).count() == 2);
	}

	@Test
	public void smartroPaymentAndItsCancelGoThroughTheFreepayApp() throws Exception {
		// Order S1004 goes through the app link: after 1000 in cash, the link asks for 21000 by
		// card.
		Phone.complete(Phone.openDetail(main, centre, "S1004"), "1000", R.id.bt_cash);
		Intent pay = Phone.payRest(main, null);
		assertTrue(pay.getData().toString().startsWith("smartroapp://freepaylink?mode=normal&trantype=card&amount=21000&"));
		// A freepay row is kept while the outside app runs and is removed once its result comes
		// back.
		assertEquals(1, Phone.count("freepay"));
		// receiveResult hands MainActivity the RESULT_OK answer that Phone.freepay builds from an
		// approval number and a time.
		shadowOf(main).receiveResult(pay, Activity.RESULT_OK, Phone.freepay("30012345", "261216101500"));
		assertEquals(0, Phone.count("freepay"));
		assertEquals("30012345", Phone.column("partition", "approval_num", "_id desc"));
		// In this line the fields are separated by " | " with spaces around the bar.
		assertTrue(Phone.sent(centre, "ZS0022").contains(" | 30012345 | 261216101500 | 21000 | "));

		Phone.paymentRow(main, "30012345").findViewById(R.id.bt_cardcancel).performClick();
		ShadowActivity.IntentForResult cancel = shadowOf(main).getNextStartedActivityForResult();
		// The cancel link carries the original approval number in authedno, along with a catid.
		assertTrue(cancel.intent.getData().toString().contains("trantype=card_cancel"));
		assertTrue(cancel.intent.getData().toString().contains("authedno=30012345&"));
		assertTrue(cancel.intent.getData().toString().contains("catid=3003003&"));
		shadowOf(main).receiveResult(cancel.intent, Activity.RESULT_OK, Phone.freepay("30012399", "261216102000"));
		// The newest row then has type F and the cancel's own approval number.
		assertEquals("F", Phone.column("partition", "cardcash_type", "_id desc"));
		assertEquals("30012399", Phone.column("partition", "approval_num", "_id desc"));
	}
}
