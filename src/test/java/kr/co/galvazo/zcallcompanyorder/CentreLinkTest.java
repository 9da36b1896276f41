/*
 * Tests the connect handshake from a freshly started MainActivity. pressConnect loads a centre
 * data file, presses the connect button and waits until the centre has received the CONN line;
 * each test then checks the button label, the toast and Connect_Flag. The centre field holds the
 * server last created, so tearDown closes that one.
 */
package kr.co.galvazo.zcallcompanyorder;

import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import kr.co.galvazo.companyorder.R;
import standin.CentreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J2: the CONN handshake with the centre, accepted, refused as an old version and as unregistered. */
@RunWith(RobolectricTestRunner.class)
public class CentreLinkTest {
	private CentreServer centre;

	@After
	public void tearDown() throws Exception {
		centre.close();
	}

	/**
	 * Prepares the phone before the server and the activity exist, so the activity starts with
	 * this phone's number and the local centre address.
	 */
	private MainActivity pressConnect(String phone, String dataFile) throws Exception {
		Phone.prepare(phone, "127.0.0.1");
		centre = new CentreServer(dataFile, CentreServer.PORT);
		MainActivity main = Phone.start().get();
		main.findViewById(R.id.iv_connect).performClick();
		// Returns once the CONN line has reached the centre, so the centre's answer is still to
		// come.
		Phone.sent(centre, "CONN|" + phone + "|");
		return main;
	}

	private static String button(MainActivity main) {
		return ((TextView) main.findViewById(R.id.iv_connect)).getText().toString();
	}

	@Test
	public void registeredPhoneIsAccepted() throws Exception {
		MainActivity main = pressConnect("01012345678", "stubs/data/centre.txt");
		// The button label turns to 종료 once the link is accepted.
		Phone.await(() -> "종료".equals(button(main)));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("갈바조 강남점 에서 업무를 시작합니다."));
		assertTrue(MainActivity.Connect_Flag);
	}

	@Test
	public void unregisteredPhoneAndOldVersionAreRefused() throws Exception {
		MainActivity main = pressConnect("01099990000", "stubs/data/centre.txt");
		Phone.await(() -> ShadowToast.getTextOfLatestToast().contains("미인증회원입니다."));
		assertEquals("연결", button(main));
		assertEquals(Boolean.FALSE, MainActivity.Connect_Flag);
		// The first server is closed before the second one opens on the same port.
		centre.close();

		Path newer = Files.createTempFile("centre", ".txt");
		// A temporary copy of the data file, with version|1.0 changed to version|2.0, makes the
		// centre report a newer version than the phone's.
		Files.write(newer, new String(Files.readAllBytes(Paths.get("stubs/data/centre.txt")), StandardCharsets.UTF_8)
				.replace("version|1.0", "version|2.0").getBytes(StandardCharsets.UTF_8));
		main = pressConnect("01012345678", newer.toString());
		// Runs the main thread's pending tasks so the refusal's toast can be posted.
		ShadowLooper.idleMainLooper();
		Phone.await(() -> ShadowToast.getTextOfLatestToast().contains("앱이 낮은버전입니다."));
		assertEquals(Boolean.FALSE, MainActivity.Connect_Flag);
	}
}
