package kr.co.galvazo.zcallcompanyorder;

/**
 * CRC-16/ARC (polynomial 0x8005 reflected as 0xA001, initial value 0, no final XOR; check value
 * 0xBB3D for "123456789"), written high byte first.
 */
public class CRC16 {

	public static byte[] getCrc16(byte[] data, int offset, int length) {
		int crc = 0;
		for (int i = offset; i < offset + length; i++) {
			crc ^= data[i] & 0xff;
			for (int bit = 0; bit < 8; bit++) {
				crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
			}
		}
		return new byte[] { (byte) (crc >> 8), (byte) crc };
	}

	public static String toHexString(byte[] data, int offset) {
		return String.format("%02X%02X", data[offset] & 0xff, data[offset + 1] & 0xff);
	}
}
