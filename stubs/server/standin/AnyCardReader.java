// Stand-in for the AnyCard USB card reader (vendor 4292, product 60000, a CP2101 serial chip with
// one bulk-IN endpoint) behind Robolectric's USB shadows. Robolectric's own UsbDeviceConnection
// shadow can't feed bulk-IN reads, so Connection (register it with @Config(shadows = ...)) serves
// the reader's side: it takes the chip set-up and hands out what a swiped card sends, the track 2
// data in the reader's own frame (sentinels kept, digits XOR a key, key index 999 so the key is
// found from the '=' separator, CR LF).
package standin;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

public class AnyCardReader {
	private static final BlockingQueue<byte[]> fromReader = new LinkedBlockingQueue<byte[]>();
	private static final List<Integer> setUp = new CopyOnWriteArrayList<Integer>();

	private final UsbDevice device;

	/** Plugs the reader in, its permission granted as after the user allowed it once. */
	public AnyCardReader() {
		fromReader.clear();
		setUp.clear();
		UsbEndpoint in = new UsbEndpoint(0x81, 2, 64, 0);
		UsbEndpoint out = new UsbEndpoint(0x01, 2, 64, 0);
		UsbInterface serial = new UsbInterface(0, 0, "CP2101", 0xff, 0, 0);
		serial.setEndpoints(new Parcelable[] { in, out });
		UsbConfiguration configuration = new UsbConfiguration(1, "AnyCard", 0x80, 50);
		configuration.setInterfaces(new Parcelable[] { serial });
		device = ReflectionHelpers.callConstructor(UsbDevice.class,
				ClassParameter.from(String.class, "/dev/bus/usb/001/002"), ClassParameter.from(int.class, 4292),
				ClassParameter.from(int.class, 60000), ClassParameter.from(int.class, 0),
				ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
				ClassParameter.from(String.class, "AnyCard"), ClassParameter.from(String.class, "AnyCard Reader"),
				ClassParameter.from(String.class, "1.00"),
				ClassParameter.from(UsbConfiguration[].class, new UsbConfiguration[] { configuration }),
				ClassParameter.from(IUsbSerialReader.class, new IUsbSerialReader.Stub() {
					public String getSerial(String packageName) {
						return "ANY0001";
					}
				}),
				ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
				ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
				ClassParameter.from(boolean.class, false));
		UsbManager manager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
		shadowOf(manager).addOrUpdateUsbDevice(device, true);
	}

	/** A card swiped: ";<card>=<rest>?" goes out as the reader frames it, in 64-byte transfers. */
	public void swipe(String track2) {
		String framed = ";" + track2 + "?";
		byte key = 0x35;
		byte[] raw = new byte[framed.length() + 5];
		raw[0] = (byte) framed.charAt(0);
		int last = framed.length() - 1;
		for (int i = 1; i < last; i++) {
			raw[i] = (byte) (framed.charAt(i) ^ key);
		}
		raw[last] = (byte) framed.charAt(last);
		System.arraycopy("999\r\n".getBytes(StandardCharsets.US_ASCII), 0, raw, framed.length(), 5);
		for (int at = 0; at < raw.length; at += 64) {
			byte[] chunk = new byte[Math.min(64, raw.length - at)];
			System.arraycopy(raw, at, chunk, 0, chunk.length);
			fromReader.add(chunk);
		}
	}

	/** The control transfers that set the CP2101 chip up (request numbers), in order. */
	public List<Integer> setUpRequests() {
		return setUp;
	}

	/** The reader's end of the app's UsbDeviceConnection. */
	@Implements(UsbDeviceConnection.class)
	public static class Connection {
		@Implementation
		protected boolean claimInterface(UsbInterface intf, boolean force) {
			return true;
		}

		@Implementation
		protected boolean releaseInterface(UsbInterface intf) {
			return true;
		}

		@Implementation
		protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer,
				int length, int timeout) {
			setUp.add(request);
			return 0;
		}

		@Implementation
		protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
			try {
				byte[] chunk = fromReader.poll(Math.max(timeout, 1), TimeUnit.MILLISECONDS);
				if (chunk == null) {
					return -1;
				}
				int n = Math.min(length, chunk.length);
				System.arraycopy(chunk, 0, buffer, 0, n);
				return n;
			} catch (InterruptedException e) {
				return -1;
			}
		}

		@Implementation
		protected void close() {
		}
	}
}
