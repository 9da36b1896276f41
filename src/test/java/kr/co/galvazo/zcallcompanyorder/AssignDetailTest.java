package kr.co.galvazo.zcallcompanyorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.galvazo.companyorder.R;
import standin.CentreServer;

import static org.junit.Assert.assertEquals;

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
		Assign_Detail detail = Phone.openDetail(main, centre, "S1001");
		assertEquals(1, Phone.count("order_pre"));
		Phone.complete(detail, null, R.id.bt_cash);

		String sent = Phone.sent(centre, "ZS0021");
		assertEquals("C9001|GZ01|S1001|K|0|0", sent.substring(sent.indexOf("C9001")));
		assertEquals(0, Phone.count("order_pre"));
		assertEquals("3", Phone.column("order_done", "flag"));
		assertEquals("K", Phone.column("partition", "cardcash_type"));
		assertEquals("S1001", Phone.column("collect", "sale_no"));
	}
}
