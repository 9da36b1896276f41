/*
 * Checks MainActivity's 완료 and 메시지 tabs against a CentreServer answering from
 * stubs/data/centre.txt. setUp resets the app through Phone.prepare and gets an activity already
 * connected to the centre; tearDown closes the server. The first test completes order S1001 in
 * cash, searches 완료 and reads the payment row under the order. The second sends a message, has the
 * centre push one, and lists both. Each ends by deleting through deleteRange, which builds
 * Delete_Dialog from the intent the list started and presses its positive button, then checks that
 * the table is empty.
 */
package kr.co.galvazo.zcallcompanyorder;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import dialog.Delete_Dialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import kr.co.galvazo.companyorder.R;
import standin.CentreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7 and J10: the 완료 list with its payments and the 메시지 list, each searched and deleted by date. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
	private static final String PHONE = "01012345678";
	private CentreServer centre;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		Phone.prepare(PHONE, "127.0.0.1");
		centre = new CentreServer("stubs/data/centre.txt", CentreServer.PORT);
		main = Phone.connected(centre, PHONE);
	}

	@After
	public void tearDown() throws Exception {
		centre.close();
	}

	/** The range delete of a list: Delete_Dialog as the list starts it, its 삭제 pressed. */
	private void deleteRange() {
		// Takes the next started activity not yet taken, so this must run right after the list's
		// 삭제 press and before anything else starts an activity.
		Intent intent = shadowOf(main).getNextStartedActivity();
		Delete_Dialog dialog = Robolectric.buildActivity(Delete_Dialog.class, intent).setup().get();
		dialog.findViewById(R.id.bt_positive).performClick();
	}

	@Test
	public void completedOrderIsListedWithItsPaymentAndTheDayIsDeleted() throws Exception {
		// an older row left with the same approval number is the one the search clears away
		ContentValues older = new ContentValues();
		older.put("approval_num", "A1");
		older.put("flag", "0");
		MainActivity.db.insert("order_done", older);
		// A null amount leaves the accept dialog's field as it is.
		Phone.complete(Phone.openDetail(main, centre, "S1001"), null, R.id.bt_cash);
		main.findViewById(R.id.bt_Page2).performClick();
		// Switching to 완료 moves the order out of order_pre, so the test waits until that table is
		// empty.
		Phone.await(() -> Phone.count("order_pre") == 0);
		MainActivity.db.updateOrderDone(new String[] { "approval_num" }, new String[] { "A1" }, "flag=?", new String[] { "3" });
		main.findViewById(R.id.bt_search).performClick();
		// The older row inserted above has been cleared away, leaving only the completed order.
		assertEquals(1, Phone.count("order_done"));
		LinearLayout data = (LinearLayout) main.findViewById(R.id.ll_dataview);
		assertEquals("1 건", ((TextView) main.findViewById(R.id.tv_count)).getText().toString());
		// Each order takes two children of the data view: the order's list at index 0 and its
		// payment list at index 1.
		assertEquals(2, data.getChildCount());
		ListView payment = (ListView) data.getChildAt(1);
		TextView amount = (TextView) payment.getAdapter().getView(0, null, payment).findViewById(R.id.tv_amount);
		assertEquals("[금액] 18000원", amount.getText().toString());

		main.findViewById(R.id.bt_delete).performClick();
		deleteRange();
		// The range delete empties order_done, and a new search then shows 0 rows and removes both
		// children.
		assertEquals(0, Phone.count("order_done"));
		main.findViewById(R.id.bt_search).performClick();
		assertEquals("0 건", ((TextView) main.findViewById(R.id.tv_count)).getText().toString());
		assertEquals(0, data.getChildCount());
	}

	@Test
	public void messagesAreSentReceivedListedAndDeleted() throws Exception {
		main.findViewById(R.id.bt_Page3).performClick();
		// The message tab's views are added after the tab switch, so the test waits until the
		// input field exists.
		Phone.await(() -> main.findViewById(R.id.et_message) != null);
		main.findViewById(R.id.bt_send).performClick();
		// An empty message is refused with a toast, and nothing is sent.
		assertEquals("메세지를 입력하세요.", ShadowToast.getTextOfLatestToast());

		((EditText) main.findViewById(R.id.et_message)).setText("도착 10분 전입니다");
		main.findViewById(R.id.bt_send).performClick();
		// The typed text goes to the centre as the last field of a ZS0051 line.
		assertTrue(Phone.sent(centre, "ZS0051").endsWith("|도착 10분 전입니다"));
		Phone.await(() -> "메세지가  전송 되었습니다.".equals(ShadowToast.getTextOfLatestToast()));

		centre.pushMessage(PHONE, "GZ01", "2번 테이블 포장 추가");
		// The phone acknowledges the pushed message with a ZS0050 line ending in the shop code
		// GZ01 and 1.
		assertTrue(Phone.sent(centre, "ZS0050").endsWith("|GZ01|1"));
		// The message table then holds both the sent and the received message, and the list shows
		// both.
		Phone.await(() -> Phone.count("message") == 2
				&& ((ListView) main.findViewById(R.id.lv_message)).getCount() == 2);

		// the 메시지 tab's own 삭제 (the 완료 tab has one of the same id)
		((View) main.findViewById(R.id.lv_message).getParent()).findViewById(R.id.bt_delete).performClick();
		deleteRange();
		assertEquals(0, Phone.count("message"));
	}
}
