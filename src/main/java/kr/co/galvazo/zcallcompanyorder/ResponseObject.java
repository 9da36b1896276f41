/*
 * Parses a fixed-layout response frame into public fields. setByte walks the buffer with a running
 * offset and checks the STX, two FS bytes and ETX markers. It then compares the trailing check
 * value with a CRC it computes, and throws JetSocketException on any mismatch. toString lists
 * every field.
 */
package kr.co.galvazo.zcallcompanyorder;

import java.util.Arrays;

public class ResponseObject {
	public String 단말기_번호; //10
	public String 응답_CODE; //2
	public String 응답_메시지; //32
	public String FI_CODE; //	4
	public String 카드사명; //12
	public int 발생포인트; //	8
	public String 가맹점_번호; //15
	public String 거래_승인_일시; //13
	public String 거래_고유_번호; //12
	public char FILLER; // 1 0
	public String 메시지; //16
	public char 자동이체구분; //1 0
	public String RESERVED; //16
	public int 제휴사_개수;
	public String 제휴사1;
	public String 제휴사2;
	public String 제휴사3;
	public String 제휴사4;
	public String 제휴사5;
	public String 제휴사6;
	public String 제휴사7;
	public String 제휴사8;
	public String 제휴사9;
	public String 제휴사10;
	public byte ETX; // 1 0x03
	public byte[] LRC; //2

	/**
	 * The layout spans 148 bytes: STX at 0, 142 bytes of fields at 1-142, FS at 143 and 144, ETX
	 * at 145 and check bytes at 146-147.
	 */
	public void setByte(byte buffer[]) throws JetSocketException {
		int nPos = 0;
		int len = 0;

		// Fields are assigned as they are read, so a throw part-way leaves earlier fields set from
		// this buffer and later ones as they were.
		if (buffer[nPos] != 0x02) {
			throw new JetSocketException(String.format("stx: %d", buffer[nPos]));
		}
		len = 1;
		nPos+=len;

		len = 10;
		단말기_번호 = StringUtils.getString(buffer, nPos, len);
		nPos+=len;

		len = 2;
		응답_CODE  = StringUtils.getString(buffer, nPos, len);
		nPos+=len;

		len = 32;
		응답_메시지  = StringUtils.getString(buffer, nPos, len);
		nPos+=len;

		len = 4;
		FI_CODE = StringUtils.getString(buffer, nPos, len);
		nPos+=len;

		len = 12;
		카드사명 = StringUtils.getString(buffer, nPos, len);
		nPos+=len;

		len = 8;
		// 발생포인트 is the only field read as a number, through StringUtils.getInt over its 8 bytes.
		발생포인트 = StringUtils.getInt(buffer, nPos, len);
		nPos+=len;

		len = 15;
		가맹점_번호 = StringUtils.getString(buffer, nPos, len);
		nPos+=len;

		len = 13;
		거래_승인_일시 = StringUtils.getString(buffer, nPos, len);
		nPos+=len;

		len = 12;
		거래_고유_번호 = StringUtils.getString(buffer, nPos, len);
		nPos+=len;

		len = 1;
		FILLER = StringUtils.getChar(buffer, nPos);
		nPos+=len;

		len = 16;
		메시지 = StringUtils.getString(buffer, nPos, len);
		nPos+=len;

		len = 1;
		자동이체구분 = StringUtils.getChar(buffer, nPos);
		nPos+=len;

		len = 16;
		RESERVED = StringUtils.getString(buffer, nPos, len);
		nPos+=len;

		len = 1;
		if (buffer[nPos] != 0x1c) {
			throw new JetSocketException(String.format("fs: %d", buffer[nPos]));
		}
		nPos+=len;
		len = 1;
		if (buffer[nPos] != 0x1c) {
			throw new JetSocketException(String.format("fs2: %d", buffer[nPos]));
		}

		nPos+=len;
		len = 1;
		if (buffer[nPos] != 0x03) {
			throw new JetSocketException(String.format("etx: %d", buffer[nPos]));
		}
		nPos+=len;

		len = 2;
		// The CRC is computed over indexes 1 through 145, from after the STX through the ETX, and
		// both it and the two received bytes at 146 are turned into hex strings so they compare as
		// text.
		String crc = CRC16.toHexString(CRC16.getCrc16(buffer, 1, nPos - 1), 0);
		String lrc = CRC16.toHexString(buffer, nPos);
		if (!crc.equals(lrc)) {
			throw new JetSocketException(String.format("lrc: %s, %s", crc, lrc));
		}
		nPos+=len;

	}

	@Override
	public String toString() {
		return "ResponseObject [단말기_번호=" + 단말기_번호 + ", 응답_CODE=" + 응답_CODE + ", 응답_메시지="
				+ 응답_메시지 + ", FI_CODE=" + FI_CODE + ", 카드사명=" + 카드사명 + ", 발생포인트=" + 발생포인트
				+ ", 가맹점_번호=" + 가맹점_번호 + ", 거래_승인_일시=" + 거래_승인_일시 + ", 거래_고유_번호=" + 거래_고유_번호
				+ ", FILLER=" + FILLER + ", 메시지=" + 메시지 + ", 자동이체구분=" + 자동이체구분 + ", RESERVED="
				+ RESERVED + ", 제휴사_개수=" + 제휴사_개수 + ", 제휴사1=" + 제휴사1 + ", 제휴사2=" + 제휴사2
				+ ", 제휴사3=" + 제휴사3 + ", 제휴사4=" + 제휴사4 + ", 제휴사5=" + 제휴사5 + ", 제휴사6=" + 제휴사6
				+ ", 제휴사7=" + 제휴사7 + ", 제휴사8=" + 제휴사8 + ", 제휴사9=" + 제휴사9 + ", 제휴사10=" + 제휴사10
				+ ", ETX=" + ETX + ", LRC=" + Arrays.toString(LRC) + "]";
	}

}
