// Stand-in for the config web service that Man_Thread posts to (officemanload at
// /appdata/companyjob/companyjobload.php on www.app-data.example and www.service-host.example,
// which runs and tests map to 127.0.0.1 with -Djdk.net.hosts.file=stubs/hosts). It answers from
// its data file (stubs/data/config.txt): the centre's server ip, the current pdaver and the
// centre's phone; an unknown phone gets results/records 0 and serverip 0; a wrong spam key is
// refused.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class ConfigService implements Closeable {
	public static final int PORT = 80;
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private final HttpServer server;
	private volatile String pdaver = "";
	private final Map<String, String[]> phones = new HashMap<String, String[]>();

	public ConfigService(String dataFile, int port) throws IOException {
		for (String line : Files.readAllLines(Paths.get(dataFile), UTF8)) {
			String[] f = line.split("\\|", -1);
			if ("pdaver".equals(f[0])) {
				pdaver = f[1];
			} else if ("phone".equals(f[0])) {
				phones.put(f[1], new String[] { f[2], f[3] });
			}
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 10);
		server.createContext("/appdata/companyjob/companyjobload.php", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> form = new HashMap<String, String>();
				String body = new String(exchange.getRequestBody().readAllBytes(), UTF8);
				for (String pair : body.split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
								URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
					}
				}
				int status = 200;
				String json;
				if (!spamKey().equals(form.get("key2")) || !"officemanload".equals(form.get("key1"))) {
					status = 403;
					json = "{\"error\":\"refused\"}";
				} else {
					String[] phone = phones.get(form.get("param1"));
					json = "{\"key1\":\"officemanload\",\"results\":\"" + (phone == null ? "0" : "1")
							+ "\",\"records\":\"" + (phone == null ? "0" : "1")
							+ "\",\"serverip\":\"" + (phone == null ? "0" : phone[0])
							+ "\",\"pdaver\":\"" + pdaver
							+ "\",\"companytel\":\"" + (phone == null ? "" : phone[1]) + "\"}";
				}
				byte[] bytes = json.getBytes(UTF8);
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				exchange.sendResponseHeaders(status, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		server.start();
	}

	/** The day's key the app computes: yyyyMMdd in Asia/Seoul plus 5000. */
	static String spamKey() {
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		df.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
		return Integer.toString(Integer.parseInt(df.format(new Date())) + 5000);
	}

	/** Announces another current version, as after a release. */
	public void setPdaver(String version) {
		pdaver = version;
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
