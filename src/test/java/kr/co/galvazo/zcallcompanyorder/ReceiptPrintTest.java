/*
 * Prints an order's receipt through ReceiptPrint and switches the printer's paper type. setUp
 * resets the app through Phone.prepare, stores the device address, and starts a CentreServer from
 * stubs/data/centre.txt and an Mpt700Device, which tearDown closes. The test completes order S1001
 * with the print button and builds ReceiptPrint from the intent the detail started. It then checks
 * the printed amount and shop lines, and reads the result of each paper setting from the latest
 * dialog's title.
 */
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import kr.co.galvazo.companyorder.R;
import standin.CentreServer;
import standin.Mpt700Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18: the receipt of an order printed on the MPT_700, and its paper set and read. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptPrintTest {
	private CentreServer centre;
	private Mpt700Device reader;

	@Before
	public void setUp() throws Exception {
		Phone.prepare("01012345678", "127.0.0.1");
		SettingManager.getInstance(RuntimeEnvironment.getApplication()).setBtId("00:11:22:33:44:55");
		centre = new CentreServer("stubs/data/centre.txt", CentreServer.PORT);
		reader = new Mpt700Device();
	}

	@After
	public void tearDown() throws Exception {
		reader.close();
		centre.close();
	}

	/**
	 * Reads the newest dialog, so it must be called right after the button whose result it checks.
	 */
	private static String dialogTitle() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString();
	}

	@Test
	public void receiptPrintsAndThePaperIsSetAndRead() throws Exception {
		MainActivity main = Phone.connected(centre, "01012345678");
		Assign_Detail detail = Phone.openDetail(main, centre, "S1001");
		// Choosing bt_print with no amount makes the detail start the receipt screen.
		Phone.complete(detail, null, R.id.bt_print);
		Intent intent = shadowOf(detail).getNextStartedActivity();
		ActivityController<ReceiptPrint> screen = Robolectric.buildActivity(ReceiptPrint.class, intent).setup();
		ReceiptPrint print = screen.get();

		print.findViewById(R.id.text_print_button).performClick();
		// The amount line is printed last of the two checked, so waiting for it means the shop
		// line is already there.
		Phone.await(() -> reader.printed().contains("금     액:18000"));
		assertTrue(reader.printed().stream().anyMatch(l -> l.contains("갈바조 강남점")));

		// Setting paper 2 selects black-mark paper, and paper 1 sets it back to plain paper. Each
		// choice is read back through get_paper_button.
		print.findViewById(R.id.set_paper2_button).performClick();
		assertEquals("블랙마킹 용지 설정이 성공하였습니다.", dialogTitle());
		print.findViewById(R.id.get_paper_button).performClick();
		assertEquals("현재 블랙마킹 용지로 설정되어 있습니다.", dialogTitle());
		print.findViewById(R.id.set_paper1_button).performClick();
		print.findViewById(R.id.get_paper_button).performClick();
		assertEquals("현재 일반 용지로 설정되어 있습니다.", dialogTitle());

		// leaving by the back button closes the printer link
		print.onBackPressed();
		// Robolectric does not run the lifecycle on finish, so the controller takes the screen
		// through pause, stop and destroy before the printer link is checked.
		screen.pause().stop().destroy();
		assertFalse(MCTAppDef.MCT.MCT_bt_isConnect());
	}
}
