// Stand-in for the delivery call centre's server: TCP, lines ending \n in KSC5601, fields split
// on |. It accepts the phones of its data file (stubs/data/centre.txt) and answers each request
// from what it was sent and its data; a run or test pushes orders, cancels, messages, notices and
// a forced disconnect to a connected phone, and reads what the phone sent.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CentreServer implements Closeable {
	public static final int PORT = 31000;
	private static final Charset KSC = Charset.forName("KSC5601");

	private final ServerSocket server;
	private double lowestVersion;
	private final Map<String, String> shops = new LinkedHashMap<String, String>();
	/** saleno -> the order's fields: phone, callid, comid, saleno, company, ... */
	private final Map<String, String[]> orders = new LinkedHashMap<String, String[]>();
	private final Map<String, List<String[]>> items = new LinkedHashMap<String, List<String[]>>();
	private final Set<String> completed = new HashSet<String>();
	private final Set<String> collected = new HashSet<String>();
	private final Set<String> cancelled = new HashSet<String>();
	private final Map<String, OutputStream> phones = new ConcurrentHashMap<String, OutputStream>();
	private final List<String> received = new CopyOnWriteArrayList<String>();

	public CentreServer(String dataFile, int port) throws IOException {
		for (String line : Files.readAllLines(Paths.get(dataFile), Charset.forName("UTF-8"))) {
			String[] f = line.split("\\|", -1);
			if ("version".equals(f[0])) {
				lowestVersion = Double.parseDouble(f[1]);
			} else if ("phone".equals(f[0])) {
				shops.put(f[1], f[2]);
			} else if ("order".equals(f[0])) {
				String[] order = new String[f.length - 1];
				System.arraycopy(f, 1, order, 0, order.length);
				orders.put(order[3], order);
			} else if ("item".equals(f[0])) {
				if (!items.containsKey(f[1])) {
					items.put(f[1], new ArrayList<String[]>());
				}
				items.get(f[1]).add(new String[] { f[2], f[3], f[4] });
			}
		}
		server = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(new Runnable() {
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket socket = server.accept();
						Thread reader = new Thread(new Runnable() {
							public void run() {
								serve(socket);
							}
						}, "centre-phone");
						reader.setDaemon(true);
						reader.start();
					} catch (IOException e) {
						return;
					}
				}
			}
		}, "centre-accept");
		accept.setDaemon(true);
		accept.start();
	}

	private void serve(Socket socket) {
		String phone = null;
		try {
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != -1) {
				if (b != '\n') {
					line.write(b);
					continue;
				}
				String text = new String(line.toByteArray(), KSC);
				line.reset();
				// the phone's idle NOOP is a line of its own, with no answer
				if ("NOOP".equals(text)) {
					continue;
				}
				received.add(text);
				String[] f = text.split("\\|", -1);
				for (int i = 0; i < f.length; i++) {
					f[i] = f[i].trim();
				}
				if ("CONN".equals(f[0])) {
					phone = f[1];
					if (shops.containsKey(phone)) {
						phones.put(phone, out);
					}
				}
				String answer = answer(f, phone);
				if (answer != null) {
					write(out, answer);
				}
			}
		} catch (IOException e) {
			// the phone went away
		} finally {
			if (phone != null) {
				phones.remove(phone);
			}
		}
	}

	private synchronized String answer(String[] f, String phone) {
		String key = f[0];
		if ("CONN".equals(key)) {
			String shop = shops.get(f[1]);
			if (shop == null) {
				return "CONN|" + f[1] + "||미등록|2";
			}
			double version = f.length > 4 ? parseVersion(f[4]) : 0;
			return "CONN|" + f[1] + "||" + shop + "|" + (version < lowestVersion ? "0" : "1");
		} else if ("DISCONN".equals(key)) {
			return "DISCONN|" + f[1];
		} else if ("ZS0099".equals(key)) {
			return "ZS0099|" + f[1];
		} else if ("ZS0013".equals(key)) {
			String[] order = order(f[6], f[1]);
			List<String[]> list = order == null ? null : items.get(f[6]);
			if (list == null) {
				return "ZS0013|" + f[1] + "|" + f[4] + "|" + f[5] + "|" + f[6] + "|0";
			}
			StringBuilder sb = new StringBuilder();
			int total = 0;
			for (String[] item : list) {
				int price = Integer.parseInt(item[2]);
				total += price;
				sb.append('|').append(item[0]).append(" x").append(item[1]).append(' ').append(price);
			}
			return "ZS0013|" + f[1] + "|" + f[4] + "|" + f[5] + "|" + f[6] + "|1|" + total + sb;
		} else if ("ZS0018".equals(key)) {
			String[] order = order(f[6], f[1]);
			if (order != null) {
				cancelled.add(f[6]);
			}
			return "ZS0018|" + f[1] + "|" + f[4] + "|" + f[5] + "|" + f[6] + "|" + (order == null ? "0" : "1");
		} else if ("ZS0021".equals(key)) {
			String[] order = order(f[6], f[1]);
			if (order != null) {
				completed.add(f[6]);
			}
			return "ZS0021|" + f[1] + "|" + f[4] + "|" + f[5] + "|" + f[6] + "|" + (order == null ? "0" : "1");
		} else if ("ZS0022".equals(key)) {
			String[] order = null;
			for (String[] o : orders.values()) {
				if (o[1].equals(f[2]) && o[0].equals(f[1])) {
					order = o;
				}
			}
			return "ZS0022|" + f[1] + "|" + f[2] + "|" + (order == null ? "||0" : order[2] + "|" + order[3] + "|1");
		} else if ("ZS0051".equals(key)) {
			boolean known = shops.containsKey(f[1]) && f.length > 6 && f[6].length() > 0;
			return "ZS0051|" + f[1] + "|" + f[4] + "|" + f[5] + "|" + (known ? "1" : "0");
		} else if ("ZS0042".equals(key)) {
			String saleno = f[1].split(" ")[0];
			if (order(saleno, phone) != null) {
				collected.add(saleno);
			}
			int mine = 0, done = 0;
			for (String[] o : orders.values()) {
				if (o[0].equals(phone) && completed.contains(o[3])) {
					mine++;
					if (collected.contains(o[3])) {
						done++;
					}
				}
			}
			return "ZS0042|" + phone + "|x|x|" + mine + "|" + done;
		}
		// acknowledgements (ZS0011, ZS0014, ZS0016, ZS0050) are recorded only
		return null;
	}

	private static double parseVersion(String text) {
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private String[] order(String saleno, String phone) {
		String[] order = orders.get(saleno);
		return order != null && order[0].equals(phone) && !cancelled.contains(saleno) ? order : null;
	}

	private void write(OutputStream out, String line) throws IOException {
		synchronized (out) {
			out.write((line + "\n").getBytes(KSC));
			out.flush();
		}
	}

	private void push(String phone, String line) throws IOException {
		OutputStream out = phones.get(phone);
		if (out == null) {
			throw new IOException(phone + " is not connected");
		}
		write(out, line);
	}

	public boolean isConnected(String phone) {
		return phones.containsKey(phone);
	}

	/** A new (or changed) order, ZS0011 with its 36 fields. */
	public void pushOrder(String saleno) throws IOException {
		String[] o = orders.get(saleno);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		df.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
		String time1 = df.format(new Date(System.currentTimeMillis() + Long.parseLong(o[20]) * 60000L));
		String[] f = new String[36];
		java.util.Arrays.fill(f, "");
		f[0] = "ZS0011";
		f[1] = o[0];
		f[2] = o[1];
		f[3] = o[4];
		f[5] = o[5];
		f[6] = o[2];
		f[7] = o[6];
		f[8] = o[7];
		f[9] = o[8];
		f[13] = o[9];
		f[14] = o[9];
		f[15] = o[10];
		f[16] = time1;
		f[17] = o[11];
		f[18] = o[11];
		f[19] = o[12];
		f[20] = o[13];
		f[21] = o[14];
		f[22] = o[2];
		f[23] = o[3];
		f[26] = o[15];
		f[27] = o[16];
		f[28] = o[17];
		f[29] = o[18];
		f[30] = o[19];
		f[35] = "0";
		push(o[0], String.join("|", f));
	}

	/** The shop cancelled the order (ZS0016), or it timed out (ZS0014). */
	public void pushCancel(String saleno, boolean timeout) throws IOException {
		String[] o = orders.get(saleno);
		cancelled.add(saleno);
		push(o[0], (timeout ? "ZS0014|" : "ZS0016|") + o[0] + "|" + o[1] + "|" + o[2] + "|" + saleno);
	}

	/** A message from the shop (ZS0050). */
	public void pushMessage(String phone, String comid, String text) throws IOException {
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
		df.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
		push(phone, "ZS0050|" + phone + "|" + comid + "|" + shops.get(phone) + "|" + df.format(new Date()) + "|" + text);
	}

	/** A notice of the centre (ZS0032); "x" takes it back. */
	public void pushNotice(String phone, String text) throws IOException {
		push(phone, "ZS0032|" + phone + "|" + text);
	}

	/** Phone messages (ZS0031). */
	public void pushPhoneMessages(String phone, String... texts) throws IOException {
		push(phone, "ZS0031|" + phone + "|" + texts.length + "|" + String.join("|", texts));
	}

	/** Forced disconnect (ZS0900). */
	public void pushDisconnect(String phone, String text) throws IOException {
		push(phone, "ZS0900|" + phone + "|" + text);
	}

	/** Every line the phones sent but NOOP, in order. */
	public List<String> received() {
		return received;
	}

	@Override
	public void close() throws IOException {
		server.close();
	}
}
