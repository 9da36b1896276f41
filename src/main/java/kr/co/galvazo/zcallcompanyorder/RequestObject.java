/*
 * Builds the binary request frame from the public fields. Request_getBytes writes them in a fixed
 * order and at fixed widths between an STX and an ETX byte, then appends a CRC over that span.
 * When spSignFS holds 0x1C, it adds a second block with the sign fields and spSignLen bytes of
 * spSignData, closed by its own ETX and CRC.
 */
package kr.co.galvazo.zcallcompanyorder;

public class RequestObject {
	public char dTelecom;
	public char dJobFlag;
	public char dCardFlag; //1 0
	public char dMFlag; //1 0
	public char dFlag; //1 0
	public char dPFlag; //1 0
	public String dNo; //14 0
	public String dVersion; //2 0
	public String dSamId; //16 0
	public String cApprovalCode; //8 0
	public char cFormat; //1 0
	public String cPayment; //2 0
	public String cJTCode; //10 0
	public String cTrack; //40 0
	public int cPlan; //2 0
	public int cSalePrice; //8 0
	public int cTaxPrice; //8 0
	public int cServicePrice; //8 0
	public String cSaleDate; //6 0
	public String cSaleTime; //6 0
	public String cPinNumber; //16 0
	public String cReserved; //16 0
	public char cVersion; //1 0
	public char spSignFS; //1
	public char spSignHashFlag; //1
	public char spSignCtrlFlag; //1
	public String spSignCode;  //16
	public String spSignHashValue; //32
	public int spSignLen; //4
	public byte[] spSignData;

	public byte[] Request_getBytes() {
		// The main frame is 1 STX, 170 field bytes, 1 ETX and 2 CRC bytes, which totals 174.
		int len = 174;

		if(spSignFS == 0x1c){
			// The sign block adds 55 bytes of FS, flags, code, hash and length, then spSignLen
			// data bytes, 1 ETX and 2 CRC bytes: 174 + 58 = 232, plus spSignLen.
			len = 232 + spSignLen;
		}

		byte buffer[] = new byte[len];
		int nPos = 0;
		// This write order is the frame layout and differs from the field declaration order; each
		// copy call returns the offset just past what it wrote.
		nPos = StringUtils.copyChar((char) 0x02, buffer, nPos);
		nPos = StringUtils.copyChar(cFormat, buffer, nPos);
		nPos = StringUtils.copyRpad(cPayment, 2, buffer, nPos);
		nPos = StringUtils.copyRpad(cJTCode, 10, buffer, nPos);
		nPos = StringUtils.copyRpad(cTrack, 40, buffer, nPos);
		nPos = StringUtils.copyLpad(cPlan, 2, buffer, nPos);
		nPos = StringUtils.copyLpad(cSalePrice, 8, buffer, nPos);
		nPos = StringUtils.copyLpad(cTaxPrice, 8, buffer, nPos);
		nPos = StringUtils.copyLpad(cServicePrice, 8, buffer, nPos);
		nPos = StringUtils.copyRpad(cSaleDate, 6, buffer, nPos);
		nPos = StringUtils.copyRpad(cSaleTime, 6, buffer, nPos);
		nPos = StringUtils.copyRpad(cApprovalCode, 8, buffer, nPos);
		nPos = StringUtils.copyRpad(cPinNumber, 16, buffer, nPos);
		nPos = StringUtils.copyChar(cVersion, buffer, nPos);
		nPos = StringUtils.copyRpad(cReserved, 16, buffer, nPos);
		nPos = StringUtils.copyChar(dFlag, buffer, nPos);
		nPos = StringUtils.copyRpad(dNo, 14, buffer, nPos);
		nPos = StringUtils.copyRpad(dVersion, 2, buffer, nPos);
		nPos = StringUtils.copyRpad(dSamId, 16, buffer, nPos);
		nPos = StringUtils.copyChar(dMFlag, buffer, nPos);
		nPos = StringUtils.copyChar(dPFlag, buffer, nPos);
		nPos = StringUtils.copyChar(dTelecom, buffer, nPos);
		nPos = StringUtils.copyChar(dCardFlag, buffer, nPos);
		nPos = StringUtils.copyChar(dJobFlag, buffer, nPos);
		nPos = StringUtils.copyChar((char) 0x03, buffer, nPos);
		// The CRC covers index 1, just past the STX, through the ETX just written (length nPos-1),
		// and goes right after it.
		nPos = StringUtils.copyArray(CRC16.getCrc16(buffer, 1, nPos-1), buffer, nPos);

		int sppos = nPos;
		if(spSignFS == 0x1c){
			nPos = StringUtils.copyChar(spSignFS, buffer, nPos);
			nPos = StringUtils.copyChar(spSignHashFlag, buffer, nPos);
			nPos = StringUtils.copyChar(spSignCtrlFlag, buffer, nPos);
			nPos = StringUtils.copyRpad(spSignCode, 16, buffer, nPos);
			nPos = StringUtils.copyRpad(spSignHashValue, 32, buffer, nPos);
			nPos = StringUtils.copyLpad(spSignLen, 4, buffer, nPos);

			// spSignData must hold at least spSignLen bytes or arraycopy throws
			// IndexOutOfBoundsException.
			byte signdata[] = new byte[spSignLen];
			System.arraycopy(spSignData, 0, signdata, 0, signdata.length);

			System.arraycopy(signdata, 0, buffer, nPos, signdata.length);
			nPos += signdata.length;
			nPos = StringUtils.copyChar((char) 0x03, buffer, nPos);
			// The second CRC covers only the sign block, from after its FS through its ETX, using
			// sppos saved before the block began.
			nPos = StringUtils.copyArray(CRC16.getCrc16(buffer, sppos+1, nPos - sppos - 1), buffer, nPos);
		}
		return buffer;
	}
}
