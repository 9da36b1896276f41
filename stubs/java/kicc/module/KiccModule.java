// Stand-in for the KICC payment module (kicc.module.KiccModule), a card-approval network: no
// network. Shop info, the last transaction number and the approvals it gave are kept in files
// under the path the caller passes. Answers are "code|..." in EUC-KR, code 0 for success.
package kicc.module;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class KiccModule {
	private static final String SHOP_FILE = "kicc_shopinfo";
	private static final String TRNO_FILE = "kicc_trno";
	private static final String APPROVAL_FILE = "kicc_approvals";

	public static byte[] KiccGetShopInfo(String jobCode, String path) {
		String shop = read(path, SHOP_FILE);
		return shop == null ? answer("1|shop info not downloaded") : answer("0|" + shop);
	}

	public static byte[] KiccDownShopInfo(String bizNo, String tel, String vanId, String jobCode,
			String allTel, String ip, int port, String path) {
		if (bizNo == null || bizNo.length() != 10 || vanId == null || vanId.length() == 0) {
			return answer("1|shop info refused");
		}
		return write(path, SHOP_FILE, bizNo + ";" + vanId + ";" + allTel, false)
				? answer("0|" + bizNo) : answer("-1|cannot write " + path);
	}

	public static byte[] KiccClearShopInfo(String path) {
		new File(path, SHOP_FILE).delete();
		return answer("0|");
	}

	public static byte[] KiccGetTRNO(String van, String path) {
		String trno = read(path, TRNO_FILE);
		return trno == null ? answer("1|") : answer("0|" + trno);
	}

	/**
	 * msg holds "Snn=value;" fields: S02 D1 approve / D2 cancel, S05 van id, S09 card, S11
	 * instalments, S12 amount, S14/S15 the original approval number and date. The answer is
	 * "0|R01=..;...;R20=..;" with the result code in R07, the date in R10, the approval number in
	 * R12, the merchant number in R17, the card name in R18, the error flag D in R19 and the
	 * message in R20.
	 */
	public static byte[] KiccApproval(int type, String msg, int msgLen, int signType, String signFile,
			String ip, int port, int timeout, String van, String vanId, String trno, String path) {
		Map<String, String> req = new LinkedHashMap<String, String>();
		for (String field : msg.substring(0, Math.min(msgLen, msg.length())).split(";")) {
			int eq = field.indexOf('=');
			if (eq > 0) {
				req.put(field.substring(0, eq), field.substring(eq + 1));
			}
		}
		String shop = read(path, SHOP_FILE);
		if (shop == null) {
			return answer("2|||shop info not downloaded");
		}
		String card = value(req, "S09");
		String amount = value(req, "S12").replaceAll("[^0-9]", "");
		String job = value(req, "S02");
		String now = new SimpleDateFormat("yyMMddHHmmss").format(new Date());
		String approvals = read(path, APPROVAL_FILE);
		String result = "0000";
		String message = "";
		String approvalNo;
		if (amount.length() == 0 || Long.parseLong(amount) == 0) {
			result = "8001";
			message = "amount 0";
			approvalNo = "";
		} else if ("D2".equals(job)) {
			String original = value(req, "S14") + "," + value(req, "S15") + "," + amount;
			if (approvals == null || !("\n" + approvals).contains("\n" + original + "\n")) {
				result = "8002";
				message = "no such approval";
			}
			// a cancel gets a number of its own
			approvalNo = String.format("%08d", Math.abs((job + card + amount + trno + now).hashCode()) % 100000000);
		} else if ("D1".equals(job)) {
			approvalNo = String.format("%08d", Math.abs((card + amount + trno + now).hashCode()) % 100000000);
		} else {
			result = "8003";
			message = "unknown job " + job;
			approvalNo = "";
		}
		if ("0000".equals(result)) {
			if ("D1".equals(job)) {
				write(path, APPROVAL_FILE, approvalNo + "," + now.substring(0, 6) + "," + amount + "\n", true);
			}
			write(path, TRNO_FILE, trno, false);
		}
		String merchant = shop.split(";")[0];
		String[] r = new String[20];
		r[0] = value(req, "S01");
		r[1] = job;
		r[2] = "";
		r[3] = value(req, "S04");
		r[4] = vanId;
		r[5] = trno;
		r[6] = result;
		r[7] = card.length() > 6 ? card.substring(0, 6) + "******" : card;
		r[8] = amount;
		r[9] = now;
		r[10] = value(req, "S11");
		r[11] = approvalNo;
		r[12] = "";
		r[13] = "";
		r[14] = "";
		r[15] = "";
		r[16] = merchant;
		r[17] = cardName(card);
		r[18] = "0000".equals(result) ? "" : "D";
		r[19] = message;
		StringBuilder sb = new StringBuilder("0|");
		for (int i = 0; i < r.length; i++) {
			sb.append(String.format("R%02d=", i + 1)).append(r[i]).append(';');
		}
		return answer(sb.toString());
	}

	private static String cardName(String card) {
		if (card.startsWith("4")) return "VISA";
		if (card.startsWith("5")) return "MASTER";
		if (card.startsWith("9")) return "BC카드";
		return "국내카드";
	}

	private static String value(Map<String, String> req, String key) {
		String v = req.get(key);
		return v == null ? "" : v;
	}

	private static byte[] answer(String s) {
		try {
			return s.getBytes("EUC-KR");
		} catch (UnsupportedEncodingException e) {
			return s.getBytes();
		}
	}

	private static String read(String path, String name) {
		try {
			return new String(Files.readAllBytes(new File(path, name).toPath()), "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	private static boolean write(String path, String name, String text, boolean append) {
		new File(path).mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(path, name), append)) {
			out.write(text.getBytes("UTF-8"));
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
