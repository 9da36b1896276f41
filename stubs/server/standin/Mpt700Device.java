// Stand-in for the MPT_700 Bluetooth card reader, sign pad and printer, on the far end of the
// socket that Robolectric's ShadowBluetoothDevice hands the MCT SDK. It answers the SDK's frames
// (01 02 len-hi len-lo cmd body; its replies carry result 00 in byte 5) some 30 ms after each
// command, as the SDK only takes a reply once it waits for it; it keeps its paper, font and line
// feed settings and a 192-byte memory, records each printed line and image, and a run or test
// makes it send a swiped card (91) and sign points (A1) and answer a Bluetooth discovery.
package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

public class Mpt700Device implements Closeable {
	private static final Charset EUC_KR = Charset.forName("EUC-KR");

	private final List<String> printed = new CopyOnWriteArrayList<String>();
	private final List<Integer> commands = new CopyOnWriteArrayList<Integer>();
	private volatile int images;
	private volatile int paper = 1, font, feed;
	private final byte[] memory = new byte[192];
	private volatile boolean running = true;
	private volatile OutputStream toPhone;
	private final Thread thread;

	/** Switches Bluetooth on and waits, as the MPT_700 the SDK dials, for its sockets. */
	public Mpt700Device() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		thread = new Thread(new Runnable() {
			public void run() {
				BluetoothSocket served = null;
				while (running) {
					try {
						// Robolectric hands every caller one shared socket until it is reset
						BluetoothSocket socket = ReflectionHelpers.getStaticField(ShadowBluetoothDevice.class, "bluetoothSocket");
						if (socket == null || socket == served) {
							Thread.sleep(2);
							continue;
						}
						served = socket;
						serve(socket);
					} catch (IOException | InterruptedException e) {
						// the SDK closed its end; wait for its next socket
					}
				}
			}
		}, "mpt700");
		thread.setDaemon(true);
		thread.start();
	}

	private void serve(BluetoothSocket socket) throws IOException, InterruptedException {
		while (!socket.isConnected()) {
			Thread.sleep(2);
		}
		// the SDK's next connect gets a socket of its own
		ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
		ShadowBluetoothSocket shadow = shadowOf(socket);
		InputStream fromPhone = shadow.getOutputStreamSink();
		toPhone = shadow.getInputStreamFeeder();
		while (running && socket.isConnected()) {
			if (fromPhone.available() < 5) {
				Thread.sleep(5);
				continue;
			}
			byte[] head = read(fromPhone, 5);
			int length = (head[2] & 0xff) * 256 + (head[3] & 0xff);
			byte[] body = read(fromPhone, length);
			answer(head[4] & 0xff, body);
		}
		toPhone = null;
	}

	private static byte[] read(InputStream in, int n) throws IOException, InterruptedException {
		byte[] b = new byte[n];
		int got = 0;
		while (got < n) {
			if (in.available() == 0) {
				Thread.sleep(2);
				continue;
			}
			got += in.read(b, got, n - got);
		}
		return b;
	}

	private void answer(int cmd, byte[] body) throws IOException, InterruptedException {
		commands.add(cmd);
		switch (cmd) {
		case 0x40:
			int end = body.length;
			while (end > 0 && (body[end - 1] == '\r' || body[end - 1] == '\n')) {
				end--;
			}
			printed.add(new String(body, 0, end, EUC_KR));
			return;
		case 0x51:
			images++;
			break;
		case 0x60:
			paper = body.length > 0 ? body[0] : paper;
			break;
		case 0x61:
			send(cmd, 0x00, paper);
			return;
		case 0x62:
			font = body[0];
			break;
		case 0x63:
			send(cmd, 0x00, font);
			return;
		case 0x64:
			feed = body[0];
			break;
		case 0x65:
			send(cmd, 0x00, feed);
			return;
		case 0xC0:
			System.arraycopy(body, 2, memory, body[0] & 0xff, body.length - 2);
			break;
		case 0xC1:
			// the bytes asked for (from, to), then zeros up to its 192
			byte[] read = new byte[1 + memory.length];
			System.arraycopy(memory, body[0] & 0xff, read, 1, (body[1] & 0xff) - (body[0] & 0xff));
			send(cmd, read);
			return;
		case 0xD0:
			ByteArrayOutputStream info = new ByteArrayOutputStream();
			info.write(0x00);
			info.write(0x70);
			info.write("FW1.2.08".getBytes(EUC_KR));
			info.write("MPT7000001".getBytes(EUC_KR));
			info.write("SI10".getBytes(EUC_KR));
			info.write(new byte[16]);
			info.write(new byte[] { 1, 1, 1, 1 });
			send(cmd, info.toByteArray());
			return;
		default:
			break;
		}
		send(cmd, 0x00);
	}

	private void send(int cmd, int... body) throws IOException, InterruptedException {
		byte[] b = new byte[body.length];
		for (int i = 0; i < body.length; i++) {
			b[i] = (byte) body[i];
		}
		send(cmd, b);
	}

	private void send(int cmd, byte[] body) throws IOException, InterruptedException {
		Thread.sleep(30);
		frame(cmd, body);
	}

	private synchronized void frame(int cmd, byte[] body) throws IOException {
		OutputStream out = toPhone;
		if (out == null) {
			throw new IOException("no phone connected");
		}
		byte[] f = new byte[5 + body.length];
		f[0] = 0x01;
		f[1] = 0x02;
		f[2] = (byte) (body.length / 256);
		f[3] = (byte) (body.length % 256);
		f[4] = (byte) cmd;
		System.arraycopy(body, 0, f, 5, body.length);
		out.write(f);
		out.flush();
	}

	/** A card swiped on the magnetic reader: its track 2 data (91). */
	public void swipe(String track2) throws IOException {
		byte[] data = track2.getBytes(EUC_KR);
		byte[] body = new byte[4 + data.length];
		body[0] = 0x02;
		body[2] = (byte) data.length;
		System.arraycopy(data, 0, body, 4, data.length);
		frame(0x91, body);
	}

	/** A stroke on the sign pad (A1 for each point: pen down for the first, then moving). */
	public void sign(int[][] points) throws IOException {
		for (int i = 0; i < points.length; i++) {
			int x = points[i][0], y = points[i][1];
			frame(0xA1, new byte[] { (byte) (i == 0 ? 0x20 : 0x40), (byte) (x / 256), (byte) (x % 256),
					(byte) (y / 256), (byte) (y % 256) });
		}
	}

	/** Answers a Bluetooth discovery as a reader in range: found under its name and address, then finished. */
	public void inRange(String name, String address) {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		Context context = RuntimeEnvironment.getApplication();
		context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
		context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
	}

	/** The commands the SDK sent, in order. */
	public List<Integer> commands() {
		return commands;
	}

	/** Each printed line, EUC-KR, without its CR LF. */
	public List<String> printed() {
		return printed;
	}

	public int images() {
		return images;
	}

	@Override
	public void close() {
		running = false;
		thread.interrupt();
	}
}
