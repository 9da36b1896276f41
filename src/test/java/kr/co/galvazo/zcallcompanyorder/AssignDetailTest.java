package kr.co.galvazo.zcallcompanyorder;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import dialog.Assign_Accept_Dialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kr.co.galvazo.companyorder.R;
import standin.CentreServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J6: an order of 배정 opened from its row and completed in cash. */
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
		centre.pushOrder("S1001");
		Phone.await(() -> count("order_pre") == 1 && ((ListView) main.findViewById(R.id.lv_assign)).getCount() == 1);

		ListView list = (ListView) main.findViewById(R.id.lv_assign);
		list.performItemClick(null, 0, 0);
		Intent detailIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(Assign_Detail.class.getName(), detailIntent.getComponent().getClassName());
		Assign_Detail detail = Robolectric.buildActivity(Assign_Detail.class, detailIntent).setup().get();

		detail.findViewById(R.id.bt_complete).performClick();
		Intent acceptIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
		Assign_Accept_Dialog accept = Robolectric.buildActivity(Assign_Accept_Dialog.class, acceptIntent).setup().get();
		accept.findViewById(R.id.bt_cash).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(accept).getResultCode());
		shadowOf(detail).receiveResult(acceptIntent, Activity.RESULT_OK, shadowOf(accept).getResultIntent());

		String sent = Phone.sent(centre, "ZS0021");
		assertEquals("C9001|GZ01|S1001|K|0|0", sent.substring(sent.indexOf("C9001")));
		assertEquals(0, count("order_pre"));
		assertEquals("3", column("order_done", "flag"));
		assertEquals("K", column("partition", "cardcash_type"));
		assertEquals("S1001", column("collect", "sale_no"));
	}

	private static int count(String table) {
		Cursor c = MainActivity.db.query(table, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private static String column(String table, String name) {
		Cursor c = MainActivity.db.query(table, null, null, null, null);
		c.moveToFirst();
		String value = c.getString(c.getColumnIndex(name));
		c.close();
		return value;
	}
}
