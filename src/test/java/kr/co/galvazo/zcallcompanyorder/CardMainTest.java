package kr.co.galvazo.zcallcompanyorder;

import android.content.Intent;
import android.widget.TextView;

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
import standin.VanServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17: a card payment of a JTNet-style VAN from the order's detail, and its cancel. */
@RunWith(RobolectricTestRunner.class)
public class CardMainTest {
	private static final String PHONE = "01012345678";
	private static final String READER = "00:11:22:33:44:55";
	private CentreServer centre;
	private VanServer van;
	private Mpt700Device reader;

	@Before
	public void setUp() throws Exception {
		Phone.prepare(PHONE, "127.0.0.1");
		SettingManager settings = SettingManager.getInstance(RuntimeEnvironment.getApplication());
		settings.setVanIp("127.0.0.1");
		settings.setBtId(READER);
		centre = new CentreServer("stubs/data/centre.txt", CentreServer.PORT);
		van = new VanServer(19993);
		reader = new Mpt700Device();
	}

	@After
	public void tearDown() throws Exception {
		reader.close();
		van.close();
		centre.close();
	}

	private CardMain pay(String amount) throws Exception {
		MainActivity main = Phone.connected(centre, PHONE);
		Assign_Detail detail = Phone.openDetail(main, centre, "S1001");
		Phone.complete(detail, amount, R.id.bt_card);
		Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(CardMain.class.getName(), intent.getComponent().getClassName());
		CardMain card = Robolectric.buildActivity(CardMain.class, intent).setup().get();
		Phone.swipeAndSign(reader);
		card.findViewById(R.id.bt_request).performClick();
		return card;
	}

	private static String message(CardMain card) {
		return ((TextView) card.findViewById(R.id.ResultView)).getText().toString();
	}

	@Test
	public void approvalIsRecordedSentAndPrintedAndItsCancelTurnsThePaymentRow() throws Exception {
		CardMain card = pay(null);
		Phone.await(() -> message(card).equals("카드 승인 완료"));
		String approval = Phone.column("partition", "approval_num");
		assertEquals("00|" + approval + "|18000", van.answers().get(0));
		assertTrue(Phone.sent(centre, "ZS0021").endsWith("|C9001|GZ01|S1001|C|" + approval + "|"
				+ Phone.column("partition", "approval_date")));
		assertTrue(Phone.sent(centre, "ZS0022").contains("|" + approval + "|"));
		assertEquals(0, Phone.count("order_pre"));
		assertTrue(reader.printed().contains("승인  번호:" + approval));
		assertEquals(PrintActivity.class.getName(),
				shadowOf(card).getNextStartedActivity().getComponent().getClassName());

		card.findViewById(R.id.bt_request_cancel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		Phone.await(() -> message(card).equals("카드 승인취소 완료"));
		assertEquals("F", Phone.column("partition", "cardcash_type"));
		assertEquals("카드 취소", Phone.column("partition", "memo"));
	}

	@Test
	public void declinedApprovalRecordsNothing() throws Exception {
		CardMain card = pay("0");
		Phone.await(() -> !van.answers().isEmpty() && message(card).equals("금액오류"));
		assertEquals(0, Phone.count("partition"));
		assertEquals(1, Phone.count("order_pre"));
	}
}
