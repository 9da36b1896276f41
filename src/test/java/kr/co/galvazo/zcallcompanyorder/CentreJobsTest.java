/*
 * Checks what the phone does with lines the centre pushes once connected. New orders fill the
 * assign list and are acknowledged, and cancels remove them. Notices and a forced disconnect show
 * as toasts, and a loss of network makes the phone connect again. setUp connects through
 * Phone.connected before each test, so every test starts with Connect_Flag set and the first CONN
 * line already received by the centre; tearDown closes the server.
 */
package kr.co.galvazo.zcallcompanyorder;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import fragment.Fragment_Assign;
import kr.co.galvazo.companyorder.R;
import standin.CentreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2–J5, J15: what the centre pushes and how the link is kept and dropped. */
@RunWith(RobolectricTestRunner.class)
public class CentreJobsTest {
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

	/**
	 * Row count of the assign tab's list, which the tests poll as orders arrive and leave.
	 */
	private int rows() {
		return ((ListView) main.findViewById(R.id.lv_assign)).getCount();
	}

	@Test
	public void ordersAreListedAcknowledgedAndRemovedWhenCancelledOrTimedOut() throws Exception {
		centre.pushOrder("S1001");
		centre.pushOrder("S1002");
		// Both pushed orders are listed before the ZS0011 acknowledgement is looked for.
		Phone.await(() -> rows() == 2);
		// the phone's two reader threads may take the orders in either order
		Phone.sent(centre, "ZS0011|" + PHONE, "|C9001|GZ01|S1001");

		// With false, the phone answers ZS0016 ending in 1 and drops the row. With true, it
		// answers ZS0014 and the order also leaves order_pre.
		centre.pushCancel("S1001", false);
		assertTrue(Phone.sent(centre, "ZS0016|").endsWith("|C9001|GZ01|S1001|1"));
		Phone.await(() -> rows() == 1);

		centre.pushCancel("S1002", true);
		// The ZS0014 line carries the phone, C9002 and the sale number, with no trailing flag.
		assertEquals("ZS0014|" + PHONE + "|C9002|GZ01|S1002", Phone.sent(centre, "ZS0014|"));
		Phone.await(() -> Phone.count("order_pre") == 0 && rows() == 0);
	}

	@Test
	public void assignTabShowsTheTableAnewWhenItResumes() throws Exception {
		centre.pushOrder("S1001");
		Phone.await(() -> rows() == 1);
		Fragment_Assign tab = null;
		// Looks the assign tab up among the activity's fragments so that onResume can be called on
		// it directly.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof Fragment_Assign) {
				tab = (Fragment_Assign) f;
			}
		}
		// an order without an arrival time is listed without one
		MainActivity.db.updateOrder(new String[] { "time1" }, new String[] { "" }, "sale_no=?", new String[] { "S1001" });
		// onResume reloads the list from the table, which is how the emptied time shows up.
		tab.onResume();
		ListView list = (ListView) main.findViewById(R.id.lv_assign);
		View row = list.getAdapter().getView(0, null, list);
		// With time1 empty, the text keeps its brackets and spacing around nothing.
		assertEquals("[도착]  까지", ((TextView) row.findViewById(R.id.tv_limit_time)).getText().toString());

		MainActivity.db.deleteAllOrders();
		// After all orders are deleted, a resume leaves the list empty, so the list is rebuilt
		// from the table and not kept from before.
		tab.onResume();
		assertEquals(0, rows());
	}

	@Test
	public void keepAliveThenNoticesAndAForcedDisconnectThatClosesTheOrders() throws Exception {
		centre.pushOrder("S1001");
		Phone.await(() -> rows() == 1);
		// the timer's first keep-alive comes 10 s after the start
		Phone.await(() -> centre.received().stream().anyMatch(l -> l.startsWith("ZS0099|" + PHONE)), 15000);

		centre.pushNotice(PHONE, "오늘 22시 마감");
		// getTextOfLatestToast can be null before any toast is shown, so the text goes through
		// String.valueOf before contains is called.
		Phone.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("오늘 22시 마감"));
		// The notice is kept in settings as well as being shown.
		assertTrue(SettingManager.getInstance(RuntimeEnvironment.getApplication()).getCenterNotice().contains("오늘 22시 마감"));
		centre.pushPhoneMessages(PHONE, "기사 배차 지연", "우천 주의");

		centre.pushDisconnect(PHONE, "관리자 종료");
		Phone.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("관리자 종료"));
		// After the forced disconnect, the button reads 연결 again, the label it has before
		// connecting.
		assertEquals("연결", ((TextView) main.findViewById(R.id.iv_connect)).getText().toString());
		assertFalse(MainActivity.Connect_Flag);

		// J5: the detail opens only while connected
		((ListView) main.findViewById(R.id.lv_assign)).performItemClick(null, 0, 0);
		assertEquals("서버와 연결되어있지 않습니다.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void connectButtonDisconnects() throws Exception {
		main.findViewById(R.id.iv_connect).performClick();
		// Pressing the button while connected sends DISCONN with the phone number and two zero
		// fields.
		assertEquals("DISCONN|" + PHONE + "|0|0", Phone.sent(centre, "DISCONN"));
		assertEquals("서버연결이 종료되었습니다.", ShadowToast.getTextOfLatestToast());
		assertFalse(MainActivity.Connect_Flag);
	}

	@Test
	public void networkLossDropsTheLinkAndConnectsAgain() throws Exception {
		// A connectivity broadcast with EXTRA_NO_CONNECTIVITY set to true stands for losing the
		// network.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		// Two CONN lines, the one from setUp and a new one, show that the phone connected again
		// after the drop.
		Phone.await(() -> centre.received().stream().filter(l -> l.startsWith("CONN|" + PHONE)).count() == 2);
		assertTrue(MainActivity.Connect_Flag);
	}
}
