/*
 * Drives SocketManager against a local ServerSocket. Lines the server writes in KSC5601 reach a
 * ReceiveListener one at a time, a line the phone sends arrives unchanged, and closing the server
 * side drops the link. Once no mobile network is present, connect is refused. Phone.prepare runs
 * first so the singleton is created anew and mobile data appears connected. Connection changes are
 * collected through onConnectChanged so their first and last values can be checked.
 */
package kr.co.galvazo.zcallcompanyorder;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The centre link: lines end with \n in KSC5601, both ways; no link without mobile data. */
@RunWith(RobolectricTestRunner.class)
public class SocketManagerTest {

	@Test
	public void linesAreSplitOnLineFeedAndSentAsGiven() throws Exception {
		Application app = Phone.prepare("01012345678", "127.0.0.1");
		final List<String> received = new CopyOnWriteArrayList<String>();
		final List<Boolean> states = new CopyOnWriteArrayList<Boolean>();
		// Port 0 lets the system pick a free port, which connect then reads through getLocalPort.
		try (ServerSocket server = new ServerSocket(0)) {
			SocketManager manager = SocketManager.getInstance(app);
			manager.addReceiveListener(new SocketManager.ReceiveListener() {
				public void onConnectChanged(boolean connected) {
					states.add(connected);
				}

				public void onReceive(String message) {
					received.add(message);
				}
			});
			// connect can succeed before accept, because the server queues the connection until
			// then.
			assertTrue(manager.connect("127.0.0.1", server.getLocalPort()));
			Socket peer = server.accept();
			OutputStream toPhone = peer.getOutputStream();
			toPhone.write("CONN|x|x|가게|1\nZS0099|ok\n".getBytes("KSC5601"));
			toPhone.flush();
			// The listener is called from the manager's own threads, so this polls for up to five
			// seconds for both lines instead of running the looper.
			long until = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(5);
			while (received.size() < 2 && System.currentTimeMillis() < until) {
				Thread.sleep(20);
			}
			// two of its threads read lines, so they may reach the listener in either order
			assertEquals(new HashSet<String>(Arrays.asList("CONN|x|x|가게|1", "ZS0099|ok")), new HashSet<String>(received));

			assertTrue(manager.send("ZS0051|메시지\n", false));
			InputStream fromPhone = peer.getInputStream();
			byte[] expected = "ZS0051|메시지\n".getBytes("KSC5601");
			byte[] got = new byte[expected.length];
			int n = 0;
			// read may return fewer bytes than asked, so it loops until all the encoded bytes of
			// the line have arrived.
			while (n < got.length) {
				n += fromPhone.read(got, n, got.length - n);
			}
			assertEquals("ZS0051|메시지\n", new String(got, "KSC5601"));

			// the centre closes the link: the phone's reader threads stop
			peer.close();
			// Reads the private field isConnected by reflection to wait until the reader threads
			// notice the closed socket.
			Phone.await(() -> !(Boolean) ReflectionHelpers.getField(manager, "isConnected"));
			manager.disconnect();
			// Only the first and last reported states are fixed: true on connect and false after
			// the link drops.
			assertEquals(Boolean.TRUE, states.get(0));
			assertEquals(Boolean.FALSE, states.get(states.size() - 1));
			// Once disconnected, send returns false instead of writing.
			assertFalse(manager.send("ZS0099|late\n", false));

			// a tablet with WiFi and no mobile radio gets no link
			ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
			// With the mobile network info removed, connect fails even though the server is still
			// listening.
			assertFalse(manager.connect("127.0.0.1", server.getLocalPort()));
		}
	}
}
