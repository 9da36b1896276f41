// Stand-in for the VAN server that JetSocket talks to (the card-approval network of the JTNet-style
// frame of RequestObject): ENQ on connect; the request (174 bytes, or 232 + the sign length when
// an FS follows the first CRC) checked for STX, ETX and both CRC-16s, NAK when wrong; a 148-byte
// answer with its CRC computed from the request (approval number, date, card company from the
// track); ACK awaited, EOT. It declines a zero amount and a cancel (format '2' naming an approval
// number) of an approval it never gave.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class VanServer implements Closeable {
	private static final Charset KSC = Charset.forName("KSC5601");
	private static final int ENQ = 0x05, ACK = 0x06, EOT = 0x04, NAK = 0x15, STX = 0x02, ETX = 0x03, FS = 0x1c;

	private final ServerSocket server;
	/** approval number -> amount of the approvals it gave */
	private final Map<String, Integer> approvals = new ConcurrentHashMap<String, Integer>();
	private final List<String> answers = new CopyOnWriteArrayList<String>();

	public VanServer(int port) throws IOException {
		server = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(new Runnable() {
			public void run() {
				while (!server.isClosed()) {
					try (Socket socket = server.accept()) {
						exchange(socket);
					} catch (IOException e) {
						// next caller
					}
				}
			}
		}, "van");
		accept.setDaemon(true);
		accept.start();
	}

	private void exchange(Socket socket) throws IOException {
		socket.setSoTimeout(3000);
		InputStream in = socket.getInputStream();
		OutputStream out = socket.getOutputStream();
		out.write(ENQ);
		out.flush();
		byte[] request = read(in, 174);
		boolean ok = request[0] == STX && request[171] == ETX && crcMatches(request, 1, 172);
		ByteArrayOutputStream sign = new ByteArrayOutputStream();
		socket.setSoTimeout(300);
		try {
			int next = in.read();
			if (next == FS) {
				socket.setSoTimeout(3000);
				byte[] head = read(in, 54);
				int length = Integer.parseInt(new String(head, 50, 4, KSC).trim());
				byte[] rest = read(in, length + 3);
				sign.write(FS);
				sign.write(head);
				sign.write(rest);
				byte[] block = sign.toByteArray();
				ok &= block[block.length - 3] == ETX && crcMatches(block, 1, block.length - 2);
			}
		} catch (SocketTimeoutException e) {
			// no signature block
		}
		if (!ok) {
			out.write(NAK);
			out.flush();
			return;
		}
		byte[] answer = answer(request);
		out.write(answer);
		out.flush();
		socket.setSoTimeout(3000);
		if (in.read() == ACK) {
			out.write(EOT);
			out.flush();
		}
	}

	private static byte[] read(InputStream in, int n) throws IOException {
		byte[] b = new byte[n];
		int got = 0;
		while (got < n) {
			int r = in.read(b, got, n - got);
			if (r < 0) {
				throw new IOException("short request");
			}
			got += r;
		}
		return b;
	}

	/** CRC-16/ARC of data[from, to), ETX included, against the two bytes at to, high byte first. */
	private static boolean crcMatches(byte[] data, int from, int to) {
		int crc = crc16(data, from, to);
		return (data[to] & 0xff) == (crc >> 8) && (data[to + 1] & 0xff) == (crc & 0xff);
	}

	private static int crc16(byte[] data, int from, int to) {
		int crc = 0;
		for (int i = from; i < to; i++) {
			crc ^= data[i] & 0xff;
			for (int bit = 0; bit < 8; bit++) {
				crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
			}
		}
		return crc;
	}

	private byte[] answer(byte[] request) {
		String text = new String(request, KSC);
		char format = text.charAt(1);
		String terminal = field(request, 4, 10);
		String track = field(request, 14, 40).trim();
		int amount = Integer.parseInt(field(request, 56, 8).trim());
		String original = field(request, 92, 8).trim();
		String code = "00";
		String message = "정상승인";
		String approval;
		if (amount == 0) {
			code = "51";
			message = "금액오류";
			approval = "";
		} else if (format == '2') {
			Integer given = approvals.get(original);
			if (given == null || given != amount) {
				code = "52";
				message = "원거래없음";
			} else {
				approvals.remove(original);
			}
			approval = original;
		} else {
			approval = String.format("%08d", Math.abs((track + amount + System.nanoTime()).hashCode()) % 100000000);
			approvals.put(approval, amount);
		}
		SimpleDateFormat df = new SimpleDateFormat("yyMMddHHmmss");
		df.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
		String company = track.startsWith("4") ? "VISA" : track.startsWith("5") ? "MASTER" : "비씨카드";
		byte[] b = new byte[148];
		int p = 0;
		b[p++] = STX;
		p = put(b, p, terminal, 10);
		p = put(b, p, code, 2);
		p = put(b, p, message, 32);
		p = put(b, p, "0001", 4);
		p = put(b, p, company, 12);
		p = put(b, p, "00000000", 8);
		p = put(b, p, "VAN" + terminal.trim(), 15);
		p = put(b, p, df.format(new Date()), 13);
		p = put(b, p, approval, 12);
		p = put(b, p, " ", 1);
		p = put(b, p, format == '2' ? "취소" : "승인", 16);
		p = put(b, p, " ", 1);
		p = put(b, p, "", 16);
		b[p++] = FS;
		b[p++] = FS;
		b[p++] = ETX;
		int crc = crc16(b, 1, p);
		b[p++] = (byte) (crc >> 8);
		b[p] = (byte) crc;
		answers.add(code + "|" + approval + "|" + amount);
		return b;
	}

	private static String field(byte[] b, int at, int width) {
		return new String(b, at, width, KSC);
	}

	private static int put(byte[] b, int at, String text, int width) {
		byte[] t = text.getBytes(KSC);
		for (int i = 0; i < width; i++) {
			b[at + i] = i < t.length ? t[i] : (byte) ' ';
		}
		return at + width;
	}

	/** "code|approval number|amount" of each answer it gave. */
	public List<String> answers() {
		return answers;
	}

	@Override
	public void close() throws IOException {
		server.close();
	}
}
