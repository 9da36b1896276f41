/*
 * Asks the ConfigService for a phone's record over HTTP with Man_Thread and parses the answer with
 * JsonParser, for one registered phone and one unregistered phone.
 */
package kr.co.galvazo.zcallcompanyorder;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.ConfigService;

import static org.junit.Assert.assertEquals;

/** J1/J11: the phone's record at the config web service, as Man_Thread asks for it and JsonParser reads it. */
@RunWith(RobolectricTestRunner.class)
public class ConfigServiceTest {
	private ConfigService service;

	@Before
	public void setUp() throws Exception {
		service = new ConfigService("stubs/data/config.txt", ConfigService.PORT);
	}

	@After
	public void tearDown() {
		service.close();
	}

	/**
	 * Man_Thread posts its answer to a main-looper handler under the key result. ask waits for the
	 * first answer and parses the first Man_Info in it. The list is copy-on-write so await can
	 * read it while the handler adds to it.
	 */
	private static Man_Info ask(String spamkey, String phone) throws Exception {
		final List<String> results = new CopyOnWriteArrayList<String>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				// String.valueOf keeps a missing result as the text null rather than adding a null
				// element.
				results.add(String.valueOf(msg.getData().getString("result")));
			}
		};
		new Man_Thread("officemanload", spamkey, phone, handler,
				"http://www.app-data.example/appdata/companyjob/companyjobload.php").start();
		Phone.await(() -> !results.isEmpty());
		return new JsonParser(results.get(0), new ArrayList<Man_Info>()).Parser().get(0);
	}

	@Test
	public void knownPhoneGetsTheCentreAndAnUnknownOneGetsNone() throws Exception {
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		df.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
		// The key is today's yyyyMMdd date in Seoul time, read as a number, plus 5000. The zone is
		// fixed so the date does not follow the machine's default zone.
		String key = Integer.toString(Integer.parseInt(df.format(new Date())) + 5000);
		Man_Info known = ask(key, "01012345678");
		assertEquals("1", known.man_results);
		assertEquals("127.0.0.1", known.man_serverip);
		assertEquals("02-555-0000", known.man_companytel);
		assertEquals("1.0", known.man_pdaver);

		Man_Info unknown = ask(key, "01099990000");
		// An unregistered phone gets man_records 0 and a server ip of 0.
		assertEquals("0", unknown.man_records);
		assertEquals("0", unknown.man_serverip);
	}
}
