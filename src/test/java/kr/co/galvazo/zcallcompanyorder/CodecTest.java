package kr.co.galvazo.zcallcompanyorder;

import com.dranerio.util.common.AppUtil;
import com.dranerio.util.common.DesCipher;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The check values the VAN frames and the MPT_700 session keys rest on. */
public class CodecTest {

	private static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	@Test
	public void crc16MatchesTheArcCheckValueOverTheGivenRange() {
		byte[] frame = ("\u0002123456789").getBytes(StandardCharsets.US_ASCII);
		byte[] crc = CRC16.getCrc16(frame, 1, 9);
		assertEquals("BB3D", CRC16.toHexString(crc, 0));
		byte[] withCrc = new byte[] { 0x02, crc[0], crc[1] };
		assertEquals("BB3D", CRC16.toHexString(withCrc, 1));
	}

	@Test
	public void tdesWithEqualKeysIsSingleDesAndDecryptUndoesEncrypt() {
		DesCipher des = new DesCipher();
		byte[] key = hex("133457799BBCDFF1");
		assertArrayEquals(hex("85E813540F0AB405"), des.TDES_encrypt(key, key, hex("0123456789ABCDEF")));

		byte[] k1 = hex("0123456789ABCDEF");
		byte[] k2 = hex("FEDCBA9876543210");
		byte[] block = "20261216".getBytes(StandardCharsets.US_ASCII);
		byte[] sealed = des.TDES_encrypt(k1, k2, block);
		assertEquals(8, sealed.length);
		assertArrayEquals(block, des.TDES_decrypt(k1, k2, sealed));
	}

	@Test
	public void eucKrFieldIsCutAtItsByteWidth() {
		assertEquals("가나", AppUtil.fmtEnc("가나다라", 0, 4, ' '));
	}

	@Test
	public void padsFillUpToTheGivenLength() {
		// the KICC installment field S11 is two digits
		assertEquals("03", StringUtils.lpad_("3", "0", 2));
		assertEquals("3  ", StringUtils.rpad_("3", " ", 3));
	}
}
