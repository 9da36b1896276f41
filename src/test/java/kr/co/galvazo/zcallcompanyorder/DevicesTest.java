/*
 * Drives the printer and card-reader libraries directly, without the app's screens. Each printer
 * test opens an Mpt700Device in try-with-resources so it is closed even when an assertion fails,
 * then talks to it through MCT_API1 or MCT_Main and checks the return codes and what the device
 * reports as printed. The class registers AnyCardReader.Connection as a Robolectric shadow, so the
 * USB connection UsbDeviceReader opens is served by AnyCardReader, whose setUpRequests and swipe
 * the third test uses. Work done on other threads is waited for with Phone.await, which idles the
 * main looper and polls for up to eight seconds.
 */
package kr.co.galvazo.zcallcompanyorder;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.dranerio.mct.MCT_API1;
import com.dranerio.util.bluetooth.MCT_Main;
import com.nortazo.anycard.cardreader.LockedUsbDeviceConnection;
import com.nortazo.anycard.cardreader.UsbDeviceReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.AnyCardReader;
import standin.Mpt700Device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J18/J21/J22: the card readers and the printer, through the SDKs the program uses. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AnyCardReader.Connection.class)
public class DevicesTest {

	@Test
	public void mpt700ConnectsTellsWhatItCanDoAndPrintsALine() throws Exception {
		try (Mpt700Device device = new Mpt700Device()) {
			MCT_API1 mct = new MCT_API1();
			// Every call checked in this class reports success as 1.
			assertEquals(1, mct.MCT_bt_connect("00:11:22:33:44:55"));
			String info = mct.MCT_get_deviceInfo();
			// Only two slices of the info string are fixed: its first character and the four
			// characters at indexes 19 to 22 that substring(19, 23) returns.
			assertEquals("1", info.substring(0, 1));
			assertEquals("YYYY", info.substring(19, 23));
			assertEquals(1, mct.MCT_send_print_double_font());
			mct.MCT_send_print_string("합계  금액: 18,000원");
			// Printing finishes after the send call returns, so the test polls the printed lines
			// instead of checking them at once.
			Phone.await(() -> device.printed().contains("합계  금액: 18,000원"));
		}
	}

	@Test
	public void mpt700GivesBackItsMemoryFontAndLineFeed() throws Exception {
		try (Mpt700Device device = new Mpt700Device()) {
			MCT_Main mct = new MCT_Main("XSW2");
			mct.MCT_set_bluetooth_handler(new Handler(Looper.getMainLooper()));
			assertEquals(1, mct.MCT_bt_block_connect("00:11:22:33:44:55"));
			byte[] written = "MPT-700B 0001".getBytes();
			// The 13 bytes of "MPT-700B 0001" are written at offset 16, and the next call reads
			// the same 13 bytes back from that offset.
			assertEquals(1, mct.MCT_ABCD004(16, written.length, written));
			byte[] read = new byte[written.length];
			// its reply is 193 bytes long, more than a signed length byte holds
			assertEquals(1, mct.MCT_ABCD005(16, read.length, read));
			assertArrayEquals(written, read);
			// A one-element array serves as the out parameter of both reads, so each read must
			// overwrite the value left by the one before it: 1 after MCT_ABCD008(1), then 30 after
			// MCT_ABCD010(30).
			int[] value = new int[1];
			assertEquals(1, mct.MCT_ABCD008(1));
			assertEquals(1, mct.MCT_ABCD009(value));
			assertEquals(1, value[0]);
			assertEquals(1, mct.MCT_ABCD010(30));
			assertEquals(1, mct.MCT_ABCD011(value));
			assertEquals(30, value[0]);
			mct.MCT_bt_block_close();
		}
	}

	@Test
	public void anyCardReaderSetsItsChipUpAndReadsOneCard() throws Exception {
		// a caller interrupted while it waits still takes the connection's one permit, and gives back only that
		LockedUsbDeviceConnection locked = new LockedUsbDeviceConnection();
		// The interrupt flag is set beforehand, so the transfer's wait for the lock is interrupted
		// and the call returns -1.
		Thread.currentThread().interrupt();
		assertEquals(-1, locked.bulkTransfer(null, new byte[1], 1, 0));
		// Thread.interrupted both checks that the flag survived and clears it, so later blocking
		// calls in this test are not cut short.
		assertTrue(Thread.interrupted());
		// Reads the private field "lock" by reflection, so renaming that field breaks this check.
		assertEquals(1, ((Semaphore) ReflectionHelpers.getField(locked, "lock")).availablePermits());
		AnyCardReader reader = new AnyCardReader();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A copy-on-write list lets the listener add cards while the test thread polls the list in
		// Phone.await.
		final List<String> cards = new CopyOnWriteArrayList<String>();
		UsbDeviceReader usb = new UsbDeviceReader(activity, new UsbDeviceReader.Listener() {
			public void deviceDisconnected() {
			}

			public void cardReadingSuccess(String card) {
				cards.add(card);
			}

			public void cardReadingFailed() {
				cards.add("failed");
			}

			public void deviceConnected() {
			}

			public void onDeviceId(Integer deviceId) {
			}
		});
		usb.start();
		// The reader must have received three set-up requests before the swipe, or the card would
		// arrive before the reader is ready.
		Phone.await(() -> reader.setUpRequests().size() == 3);
		reader.swipe("9410123412341234=28121010000");
		Phone.await(() -> !cards.isEmpty());
		usb.stop();
		// The track handed to swipe comes back wrapped in ';' and '?'.
		assertEquals(";9410123412341234=28121010000?", cards.get(0));
		assertTrue(reader.setUpRequests().contains(0x07));
	}
}
