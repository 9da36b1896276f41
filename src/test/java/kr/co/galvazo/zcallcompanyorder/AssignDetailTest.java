/*
 * Drives Assign_Detail through the Phone helpers against a CentreServer loaded from
 * stubs/data/centre.txt, checking both the messages the centre receives and the local rows
 * afterwards. setUp builds a fresh centre for every test and tearDown closes it, so no test sees
 * another's traffic.
 */
package kr.co.galvazo.zcallcompanyorder;

import android.app.Activity;
import android.content.Intent;

import dialog.Menu_Dialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kr.co.galvazo.companyorder.R;
import standin.CentreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6: an order of 배정 opened from its row: its menu, map, print, completion and employee cancel. */
@RunWith(RobolectricTestRunner.class)
public class AssignDetailTest {
	private static final String PHONE = "01012345678";
	private CentreServer centre;

	@Before
	public void setUp() throws Exception {
		Phone.prepare(PHONE, "127.0.0.1");
		centre = new CentreServer("stubs/data/centre.txt", CentreServer.PORT);
	}

	@After
	public void tearDown() throws Exception {
		centre.close();
	}

	@Test
	public void cashCompletionLeavesTheOrderInCompleteAndCollectAndTellsTheCentre() throws Exception {
		MainActivity main = Phone.connected(centre, PHONE);
		Assign_Detail detail = Phone.openDetail(main, centre, "S1001");
		assertEquals(1, Phone.count("order_pre"));
		Phone.complete(detail, null, R.id.bt_cash);

		String sent = Phone.sent(centre, "ZS0021");
		// The ZS0021 text is compared from the call id onward: call id, com id, sale number, K,
		// then "0" for both approval number and date.
		assertEquals("C9001|GZ01|S1001|K|0|0", sent.substring(sent.indexOf("C9001")));
		assertEquals(0, Phone.count("order_pre"));
		assertEquals("3", Phone.column("order_done", "flag"));
		assertEquals("K", Phone.column("partition", "cardcash_type"));
		assertEquals("S1001", Phone.column("collect", "sale_no"));
		// the centre's answer (its call id in field 2) is taken as done
		Phone.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("완료 전송 되었습니다."));
	}

	@Test
	public void menuMapPrintPrepaidAndEmployeeCancel() throws Exception {
		MainActivity main = Phone.connected(centre, PHONE);
		Assign_Detail detail = Phone.openDetail(main, centre, "S1001");

		detail.findViewById(R.id.bt_menu).performClick();
		// The menu request carries only the order keys; the menu itself comes back as an activity
		// started from main, not from the detail.
		assertTrue(Phone.sent(centre, "ZS0013").endsWith("|C9001|GZ01|S1001"));
		Phone.await(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent menu = shadowOf(main).getNextStartedActivity();
		assertEquals(Menu_Dialog.class.getName(), menu.getComponent().getClassName());
		// The item row expected at index 7 of the data extra comes from the centre's answer file.
		assertEquals("짜장면 x2 12000", menu.getStringArrayExtra("data")[7]);

		detail.findViewById(R.id.bt_map).performClick();
		Intent map = shadowOf(detail).getNextStartedActivity();
		assertEquals(Collect_Map.class.getName(), map.getComponent().getClassName());
		assertEquals("127.0301", map.getStringExtra("member_x"));

		// Printing at 15000 opens ReceiptPrint but leaves the detail open, which lets the same
		// screen then complete as prepaid.
		Phone.complete(detail, "15000", R.id.bt_print);
		Intent print = shadowOf(detail).getNextStartedActivity();
		assertEquals(ReceiptPrint.class.getName(), print.getComponent().getClassName());
		assertEquals("15000", print.getStringExtra("total_price"));

		Phone.complete(detail, null, R.id.bt_alreadypay);
		assertTrue(Phone.sent(centre, "ZS0021").endsWith("|C9001|GZ01|S1001|A|0|0"));
		assertEquals("A", Phone.column("partition", "cardcash_type"));

		// A second order, S1002, is opened for the cancel because S1001 was completed above.
		Assign_Detail other = Phone.openDetail(main, centre, "S1002");
		other.findViewById(R.id.bt_cancel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertTrue(Phone.sent(centre, "ZS0018").endsWith("|C9002|GZ01|S1002"));
		// Assign_Detail deletes nothing on an employee cancel, so the row count is polled until
		// S1002's row is gone.
		Phone.await(() -> Phone.count("order_pre") == 0);
	}

	@Test
	public void cardThroughTheFreepayAppCompletesTheOrderOnItsAnswer() throws Exception {
		MainActivity main = Phone.connected(centre, PHONE);
		Assign_Detail detail = Phone.openDetail(main, centre, "S1004");
		Phone.complete(detail, null, R.id.bt_card);
		Intent pay = shadowOf(detail).getNextStartedActivityForResult().intent;
		// The card button starts the payment app through a link carrying the order's 21000 amount.
		assertTrue(pay.getData().toString().startsWith("smartroapp://freepaylink?mode=normal&trantype=card&amount=21000&"));
		// Phone.freepay builds a successful answer with this approval number and date, delivered
		// as the payment app's result.
		shadowOf(detail).receiveResult(pay, Activity.RESULT_OK, Phone.freepay("30012345", "261216101500"));
		assertTrue(Phone.sent(centre, "ZS0021").endsWith("|C9004|GZ01|S1004|C|30012345|261216101500"));
		assertEquals(0, Phone.count("order_pre"));
		assertEquals("30012345", Phone.column("partition", "approval_num"));
		assertEquals("S1004", Phone.column("collect", "sale_no"));
		// The freepay table is emptied once the answer is handled.
		assertEquals(0, Phone.count("freepay"));
	}
}
