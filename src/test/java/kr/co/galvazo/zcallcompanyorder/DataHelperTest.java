/*
 * Takes one DataHelper through a full round. An order is inserted, found and flagged; a payment
 * row and a payment entry are stored and changed; then a collect row and the order are deleted.
 * Each step checks the value DataHelper returns, since callers decide on those counts.
 */
package kr.co.galvazo.zcallcompanyorder;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The order, payment and collect tables the lists rest on, with the counts callers act on. */
@RunWith(RobolectricTestRunner.class)
public class DataHelperTest {

	@Test
	public void ordersPaymentsAndCollectsAreStoredChangedAndRemoved() {
		DataHelper db = new DataHelper(RuntimeEnvironment.getApplication());
		db.insertOrder("C1", "상회", "02-111", "서울", "15000", "300", "2026-12-16 12:30:00", "3000", "강남구 1",
				"010-2", "COM", "S1", "37.5", "127.0", "127.01", "37.51", "0", "V1", "K", "", "", "", "상회",
				"고객", "고객", "강남구 1", "010-2", "KICC", "", "", "15000", "3000", "", "", "", "", "", "", "", "", "");
		Cursor c = db.query("order_pre", null, "com_id=? and sale_no=?", new String[] { "COM", "S1" }, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("C1", c.getString(c.getColumnIndex("call_id")));
		// A new order starts with flag 0.
		assertEquals("0", c.getString(c.getColumnIndex("flag")));
		c.close();

		assertEquals(1, db.updateOrder(new String[] { "flag" }, new String[] { "1" }, "com_id=? and sale_no=?",
				new String[] { "COM", "S1" }));
		// When no row matches, updateOrder returns -1, not 0.
		assertEquals(-1, db.updateOrder(new String[] { "flag" }, new String[] { "1" }, "com_id=? and sale_no=?",
				new String[] { "COM", "NONE" }));

		int id = db.insertPartition("상회", "COM", "02-111", "서울", "M1", "1234567890", "A1", "261216", "VISA",
				"0", "15000", "강남구 1", "S1", "C", "카드 승인", "", "");
		// insertPartition returns the new row's id, which is above 0 on success.
		assertTrue(id > 0);
		assertEquals(1, db.updatePartition(new String[] { "cardcash_type" }, new String[] { "F" },
				"company_id=? and sale_no=? and approval_num=?", new String[] { "COM", "S1", "A1" }));

		db.insertPayment("P1", "COM", "A1", "261216", "01", "강남구 1");
		// The payment row's _id is the P1 that was given to insertPayment.
		c = db.query("payment", null, "_id=?", new String[] { "P1" }, null);
		c.moveToFirst();
		assertEquals("A1", c.getString(c.getColumnIndex("approval_num")));
		c.close();

		db.insertCollect("2026-12-16 13:00", "강남구 1", "127.01", "37.51", "C1", "S1");
		assertEquals(1, db.delete("collect", "sale_no=?", new String[] { "S1" }));
		assertEquals(1, db.deleteOrders(new String[] { "COM", "S1" }));
		// A second deleteOrders finds nothing and returns 0.
		assertEquals(0, db.deleteOrders(new String[] { "COM", "S1" }));
	}
}
