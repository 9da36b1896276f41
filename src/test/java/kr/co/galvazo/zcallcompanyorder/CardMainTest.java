/*
 * Drives card payment end to end under Robolectric. Each test connects the phone to a
 * CentreServer, opens order S1001's detail, completes it with the card button and builds CardMain
 * from the intent the detail started for a result. The approval is then checked wherever it lands:
 * the VanServer's answers, the partition table, the lines sent to the centre, the Mpt700Device's
 * printout and the slip activity. Servers and reader are created fresh in setUp and closed in
 * tearDown, so each test starts with none left listening from the one before.
 */
package kr.co.galvazo.zcallcompanyorder;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import kr.co.galvazo.companyorder.R;
import standin.AnyCardReader;
import standin.CentreServer;
import standin.Mpt700Device;
import standin.VanServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17, J19, J22: a card payment of a JTNet-style VAN from the order's detail, its slip and cancel; the AnyCard reader. */
@RunWith(RobolectricTestRunner.class)
public class CardMainTest {
	private static final String PHONE = "01012345678";
	/**
	 * Stored as the Bluetooth id in setUp, before any activity is built, so CardMain finds it in
	 * settings when it starts.
	 */
	private static final String READER = "00:11:22:33:44:55";
	private CentreServer centre;
	private VanServer van;
	private Mpt700Device reader;

	@Before
	public void setUp() throws Exception {
		Phone.prepare(PHONE, "127.0.0.1");
		SettingManager settings = SettingManager.getInstance(RuntimeEnvironment.getApplication());
		// The VAN host and reader id are written to settings before the servers start and before
		// any activity reads them.
		settings.setVanIp("127.0.0.1");
		settings.setBtId(READER);
		centre = new CentreServer("stubs/data/centre.txt", CentreServer.PORT);
		// The VanServer listens on 19993, and the VAN IP set above points the phone at this
		// machine.
		van = new VanServer(19993);
		reader = new Mpt700Device();
	}

	@After
	public void tearDown() throws Exception {
		// Closed in the reverse order of creation, which frees the ports for the next test's
		// setUp.
		reader.close();
		van.close();
		centre.close();
	}

	/**
	 * Runs a payment up to the request. The amount is what Phone.complete enters for the order:
	 * null gives the full 18000 case below and "0" gives the declined case. The card is swiped and
	 * signed on the reader before bt_request is clicked. The returned activity is still waiting
	 * for the VAN's answer, so callers await its message.
	 */
	private CardMain pay(String amount) throws Exception {
		MainActivity main = Phone.connected(centre, PHONE);
		Assign_Detail detail = Phone.openDetail(main, centre, "S1001");
		Phone.complete(detail, amount, R.id.bt_card);
		// The detail starts CardMain for a result; the target class is checked, then that same
		// intent is built so CardMain gets the same extras.
		Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(CardMain.class.getName(), intent.getComponent().getClassName());
		CardMain card = Robolectric.buildActivity(CardMain.class, intent).setup().get();
		Phone.swipeAndSign(reader);
		card.findViewById(R.id.bt_request).performClick();
		return card;
	}

	/**
	 * ResultView is where CardMain reports each outcome, so the tests poll this text instead of
	 * waiting a fixed time.
	 */
	private static String message(CardMain card) {
		return ((TextView) card.findViewById(R.id.ResultView)).getText().toString();
	}

	@Test
	public void approvalIsRecordedSentAndPrintedAndItsCancelTurnsThePaymentRow() throws Exception {
		CardMain card = pay(null);
		Phone.await(() -> message(card).equals("카드 승인 완료"));
		// The approval number is read back from the stored row, so the later checks compare
		// against what the phone recorded rather than against a fixed value.
		String approval = Phone.column("partition", "approval_num");
		// The VAN's first answer carries result code 00, the same approval number and the amount
		// 18000.
		assertEquals("00|" + approval + "|18000", van.answers().get(0));
		assertTrue(Phone.sent(centre, "ZS0021").endsWith("|C9001|GZ01|S1001|C|" + approval + "|"
				+ Phone.column("partition", "approval_date")));
		assertTrue(Phone.sent(centre, "ZS0022").contains("|" + approval + "|"));
		// No rows left in order_pre shows that the paid order has left the pending table.
		assertEquals(0, Phone.count("order_pre"));
		assertTrue(reader.printed().contains("승인  번호:" + approval));
		// The expected 1,637 equals 18,000 less 16,363, that is 18,000 / 1.1 with the fraction
		// dropped.
		assertTrue(reader.printed().contains("부  가  세:1,637원"));
		// the signature's image frame is read whole, so the black mark after it arrives too
		Phone.await(() -> reader.images() == 1 && reader.commands().contains(0x59));
		// The slip activity is started without a result request, so it is taken with
		// getNextStartedActivity.
		Intent slipIntent = shadowOf(card).getNextStartedActivity();
		assertEquals(PrintActivity.class.getName(), slipIntent.getComponent().getClassName());
		// J19: the sales slip shows the approval and is shared as a picture
		PrintActivity slip = Robolectric.buildActivity(PrintActivity.class, slipIntent).setup().get();
		assertEquals(approval, ((TextView) slip.findViewById(R.id.tv_acceptno2)).getText().toString());
		assertEquals("신용카드", ((TextView) slip.findViewById(R.id.tv_type2)).getText().toString());
		assertEquals("갈바조 강남점", ((TextView) slip.findViewById(R.id.tv_shopname2)).getText().toString());
		slip.findViewById(R.id.btn_send).performClick();
		Intent[] chooser = new Intent[1];
		// Each getNextStartedActivity call removes the intent it returns, so the loop keeps the
		// last one seen and stops only on the chooser.
		Phone.await(() -> {
			chooser[0] = shadowOf(slip).getNextStartedActivity();
			return chooser[0] != null && Intent.ACTION_CHOOSER.equals(chooser[0].getAction());
		});
		// The chooser wraps the actual share intent in EXTRA_INTENT.
		Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/*", share.getType());
		// The slip picture is written to this file before sharing, and a non-empty file shows that
		// it was drawn.
		assertTrue(new File("/sdcard/galvazo/galvazo.jpg").length() > 0);

		card.findViewById(R.id.bt_request_cancel).performClick();
		// Cancel asks for confirmation first, and the dialog's positive button sends it.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		Phone.await(() -> message(card).equals("카드 승인취소 완료"));
		// After the cancel the payment row turns to type F, while a fresh approval leaves C, as
		// the AnyCard test checks.
		assertEquals("F", Phone.column("partition", "cardcash_type"));
		assertEquals("카드 취소", Phone.column("partition", "memo"));
	}

	@Test
	public void declinedApprovalRecordsNothing() throws Exception {
		// An amount of "0" is answered with the amount-error message.
		CardMain card = pay("0");
		// Waiting for the VAN answer as well as the message makes sure the exchange is over before
		// the tables are checked.
		Phone.await(() -> !van.answers().isEmpty() && message(card).equals("금액오류"));
		// A declined approval writes no payment row and leaves the order pending.
		assertEquals(0, Phone.count("partition"));
		assertEquals(1, Phone.count("order_pre"));
	}

	@Test
	@Config(shadows = AnyCardReader.Connection.class)
	public void cardSwipedOnTheAnyCardReaderPays() throws Exception {
		// Machine "1" makes CardMain use the AnyCard reader over the shadowed Connection instead
		// of the Mpt700Device.
		SettingManager.getInstance(RuntimeEnvironment.getApplication()).setMachine("1");
		AnyCardReader anyCard = new AnyCardReader();
		MainActivity main = Phone.connected(centre, PHONE);
		Assign_Detail detail = Phone.openDetail(main, centre, "S1001");
		Phone.complete(detail, null, R.id.bt_card);
		CardMain card = Robolectric.buildActivity(CardMain.class,
				shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
		// The swipe is sent only after the reader has received its three setup requests.
		Phone.await(() -> anyCard.setUpRequests().size() == 3);
		anyCard.swipe("9410123412341234=28121010000");
		// The message starts with the first six digits of the swiped number.
		Phone.await(() -> message(card).startsWith("(AnyCard)941012"));
		View pad = card.findViewById(R.id.signPad);
		// A down, two moves and an up on the pad draw one stroke, so a signature exists before the
		// request is sent. All events share start time t and move forward in 20 ms steps.
		long t = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 30, 30, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 120, 80, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 200, 60, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 200, 60, 0));
		card.findViewById(R.id.bt_request).performClick();
		Phone.await(() -> message(card).equals("카드 승인 완료"));
		// Only the result code 00 is checked here, because the approval number is not read back in
		// this test.
		assertTrue(van.answers().get(0).startsWith("00|"));
		assertEquals("C", Phone.column("partition", "cardcash_type"));
	}
}
