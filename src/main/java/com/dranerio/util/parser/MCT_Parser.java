/*
 * Builds framed command packets for a device and decodes its information reply into
 * GlobalAppDef.PRINTINFO. Every builder fills a body array, calls make_header_packet to write the
 * shared five-byte header (two fixed bytes, a big-endian body length, then the command), and
 * copies header and body into a new array. MCT_set_print_info stores the reply fields in the
 * shared PRINTINFO object, and the getters read them back from there. The key methods pass
 * triple-DES keys through GlobalAppDef fields: make_DeliveryKey sets the fixed and working keys,
 * dec_DeliveryKey recovers working keys from MP_DKey1 and MP_DKey2, and decrypt_body calls it
 * before decrypting.
 */
package com.dranerio.util.parser;

import android.util.Log;

import com.dranerio.util.common.AppUtil;
import com.dranerio.util.common.DesCipher;
import com.dranerio.util.common.GlobalAppDef;

public class MCT_Parser {
	/**
	 * Reused by every builder and overwritten on each call, so an array a caller kept from
	 * MCT_make_header_packet changes when the next packet is built.
	 */
	private byte[] mHeaderPacket 		    = new byte [5];
	
	public MCT_Parser(){

	}
	
	/*-----------------------------------------------------------------------------
	 *  Parsing Method
	 *-----------------------------------------------------------------------------*/
	//-------------------------------------------------------------------------------
	/**
	 *  creating header packet for dranerio
	 *	@param cmd : command
	 *  @param dataSize : size of data
	 */
	private void make_header_packet(byte cmd, int dataSize) {
		mHeaderPacket[0] = 0x01;
		mHeaderPacket[1] = 0x02;
		// Length is split high byte then low byte: 19 gives 0x00, 0x13 and 300 gives 0x01, 0x2C.
		// Each byte cast keeps only the low eight bits, so lengths above 65535 do not fit.
		mHeaderPacket[2] = (byte)(dataSize / 256);
		mHeaderPacket[3] = (byte)(dataSize % 256);
		mHeaderPacket[4] = cmd;
	}
	
	/**
	 * Making a Header packet for dranerio
	 * @param cmd : command
	 * @return return the header packet
	 */
	public byte[] MCT_make_header_packet(byte cmd) {
		// Zero body length, and the array returned is the shared field itself, not a copy.
		make_header_packet(cmd, 0);
		return mHeaderPacket;
	}
	
	/**
	 * Making Request Card Mode packet for dranerio
	 * @param cmd : command
	 * @return return request card mode packet
	 */
	public byte[] MCT_make_cardMode_packet(byte cmd) {
		
		int nCount = 0;
		int nLength = 0;
		// Body is 19 bytes: 0x01, 0x01, a zero type/length byte and 16 spaces, so the packet is 24
		// bytes with length field 0x00, 0x13.
		byte[] nBodyArray = new byte[19];
		byte[] nPacket = new byte[nBodyArray.length + 5];
		
		//--------------------------------------
		// Body
		//--------------------------------------
		nBodyArray[nCount++] = 0x01;
		nBodyArray[nCount++] = 0x01;
		
		nBodyArray[nCount++] = 0x00;	// Type, Length
		
		for(nLength = 0; nLength < 16; nLength++) {
			nBodyArray[nCount++] = ' '; // CardName
		}
		
		// The header comes after the body is sized because its length field is taken from
		// nBodyArray.length.
		make_header_packet(cmd, nBodyArray.length);
		
		//--------------------------------------
		System.arraycopy(mHeaderPacket, 0, nPacket, 0, 5);
		System.arraycopy(nBodyArray, 0, nPacket, 5, nBodyArray.length);
		
		return nPacket;
	}
	
	/**
	 * Builds the same 19-byte body as MCT_make_cardMode_packet, so the two packets differ only in
	 * the cmd byte the caller passes.
	 */
	public byte[] MCT_make_cardIDMode_packet(byte cmd) {
		
		int nCount = 0;
		int nLength = 0;
		byte[] nBodyArray = new byte[19];
		byte[] nPacket = new byte[nBodyArray.length + 5];
		
		//--------------------------------------
		// Body
		//--------------------------------------
		nBodyArray[nCount++] = 0x01;
		nBodyArray[nCount++] = 0x01;
		
		nBodyArray[nCount++] = 0x00;	// Type, Length
		
		for(nLength = 0; nLength < 16; nLength++) {
			nBodyArray[nCount++] = ' '; // CardName
		}
		
		make_header_packet(cmd, nBodyArray.length);
		
		//--------------------------------------
		System.arraycopy(mHeaderPacket, 0, nPacket, 0, 5);
		System.arraycopy(nBodyArray, 0, nPacket, 5, nBodyArray.length);
		
		return nPacket;
	}
	
	public byte[] MCT_make_signMode_packet(byte cmd, int sx, int sy, int delay) {
		
		byte[] nBodyArray = new byte[5];
		byte[] nPacket = new byte[nBodyArray.length + 5];
		
		//--------------------------------------
		// Body
		//--------------------------------------
		nBodyArray[0] = (byte)(sx / 0x100);
		nBodyArray[1] = (byte)(sx % 0x100);
		nBodyArray[2] = (byte)(sy / 0x100);
		nBodyArray[3] = (byte)(sy % 0x100);
		nBodyArray[4] = (byte)delay;
		
		make_header_packet(cmd, nBodyArray.length);
		
		//--------------------------------------
		System.arraycopy(mHeaderPacket, 0, nPacket, 0, 5);
		System.arraycopy(nBodyArray, 0, nPacket, 5, nBodyArray.length);

		return nPacket;
	}
	
	public byte[] MCT_make_memoryWrite_packet(byte cmd, byte addr, byte dlen, byte[] data) {
		
		int nCount = 0;
		// The second body byte is addr plus dlen cut to a byte, so addr 0x10 and dlen 4 give 0x14.
		// The body size, and so the header length, comes from data.length and not from dlen.
		int nLength = dlen + addr;
		byte[] nBodyArray = new byte[data.length+2];
		byte[] nPacket = new byte[nBodyArray.length + 5];
		
		//--------------------------------------
		// Body
		//--------------------------------------
		nBodyArray[nCount++] = addr;
		nBodyArray[nCount++] = (byte)nLength;
		// Data follows the two address bytes unchanged, so a 6-byte data array makes an 8-byte
		// body and a 13-byte packet.
		for(int j = 0; j < data.length; j++) {
			nBodyArray[nCount++] = data[j];
		}
		
		make_header_packet(cmd, nBodyArray.length);
		
		//--------------------------------------
		System.arraycopy(mHeaderPacket, 0, nPacket, 0, 5);
		System.arraycopy(nBodyArray, 0, nPacket, 5, nBodyArray.length);
		
		return nPacket;
	}

	public byte[] MCT_make_memoryRead_packet(byte cmd, byte addr, byte dlen) {
		
		int nCount = 0;
		// Uses the same addr plus dlen byte as the write packet, but sends no data, so the packet
		// is always 7 bytes.
		int nLength = dlen + addr;
		byte[] nBodyArray = new byte[2];
		byte[] nPacket = new byte[nBodyArray.length + 5];
		
		//--------------------------------------
		// Body
		//--------------------------------------
		nBodyArray[nCount++] = addr;
		nBodyArray[nCount++] = (byte)nLength;
		
		make_header_packet(cmd, nBodyArray.length);
		
		//--------------------------------------
		System.arraycopy(mHeaderPacket, 0, nPacket, 0, 5);
		System.arraycopy(nBodyArray, 0, nPacket, 5, nBodyArray.length);

		return nPacket;
	}
	
	public byte[] MCT_make_set_paper_packet(byte cmd, byte papergap) {
		
		int nCount = 0;
		// The packet is always 6 bytes: the header with length 0x00, 0x01 followed by the single
		// value.
		byte[] nBodyArray = new byte[1];
		byte[] nPacket = new byte[nBodyArray.length + 5];
		
		//--------------------------------------
		// Body
		//--------------------------------------
		nBodyArray[nCount++] = papergap;
		
		make_header_packet(cmd, nBodyArray.length);
		
		//--------------------------------------
		System.arraycopy(mHeaderPacket, 0, nPacket, 0, 5);
		System.arraycopy(nBodyArray, 0, nPacket, 5, nBodyArray.length);

		return nPacket;
	}
	
	public byte[] MCT_make_set_autooff_packet(byte cmd, byte autooff) {
		
		int nCount = 0;
		// Same one-byte layout as MCT_make_set_paper_packet, with autooff as the value.
		byte[] nBodyArray = new byte[1];
		byte[] nPacket = new byte[nBodyArray.length + 5];
		
		//--------------------------------------
		// Body
		//--------------------------------------
		nBodyArray[nCount++] = autooff;
		
		make_header_packet(cmd, nBodyArray.length);
		
		//--------------------------------------
		System.arraycopy(mHeaderPacket, 0, nPacket, 0, 5);
		System.arraycopy(nBodyArray, 0, nPacket, 5, nBodyArray.length);

		return nPacket;
	}
	
	public byte[] MCT_make_set_print_bold_packet(byte cmd, byte useType) {
		
		int nCount = 0;
		// Same one-byte layout, with useType sent unchanged.
		byte[] nBodyArray = new byte[1];
		byte[] nPacket = new byte[nBodyArray.length + 5];
		
		//--------------------------------------
		// Body
		//--------------------------------------
		nBodyArray[nCount++] = useType;
		
		make_header_packet(cmd, nBodyArray.length);
		
		//--------------------------------------
		System.arraycopy(mHeaderPacket, 0, nPacket, 0, 5);
		System.arraycopy(nBodyArray, 0, nPacket, 5, nBodyArray.length);

		return nPacket;
	}
	
	public byte[] MCT_make_print_line_packet(byte cmd, byte linecnt) {
		
		int nCount = 0;
		// Same one-byte layout, with linecnt sent unchanged.
		byte[] nBodyArray = new byte[1];
		byte[] nPacket = new byte[nBodyArray.length + 5];
		
		//--------------------------------------
		// Body
		//--------------------------------------
		nBodyArray[nCount++] = linecnt;
		
		make_header_packet(cmd, nBodyArray.length);
		
		//--------------------------------------
		System.arraycopy(mHeaderPacket, 0, nPacket, 0, 5);
		System.arraycopy(nBodyArray, 0, nPacket, 5, nBodyArray.length);

		return nPacket;
	}
	
	public byte[] MCT_make_print_string(byte cmd, byte[] ascii) {
		
		int nCount = 0;
		byte[] nBodyArray = new byte[ascii.length+2];
		byte[] nPacket = new byte[nBodyArray.length + 5];
		
		//--------------------------------------
		// Body
		//--------------------------------------
		for(int i = 0; i < ascii.length; i++) {
			nBodyArray[nCount++] = ascii[i];
		}
		// Carriage return and line feed are appended, so a 10-byte string yields a 12-byte body
		// and a 17-byte packet.
		nBodyArray[nCount++] = 0x0D;
		nBodyArray[nCount++] = 0x0A;
		
		make_header_packet(cmd, nBodyArray.length);
		
		//--------------------------------------
		System.arraycopy(mHeaderPacket, 0, nPacket, 0, 5);
		System.arraycopy(nBodyArray, 0, nPacket, 5, nBodyArray.length);

		return nPacket;
	}
	
	/**
	 * size_x is sent as a byte count, size_x / 8, so 384 becomes 48 and any remainder is dropped.
	 * lmargin, size_y and both zoom values are cut to their low byte, so a height of 300 goes out
	 * as 44.
	 */
	public byte[] MCT_make_print_image(byte cmd, int size_x, int size_y, int lmargin, int zoom_x, int zoom_y, byte[] pixels) {
		
		int nCount = 0;
		// Five parameter bytes come before the pixel data, so 4800 pixel bytes give a 4805-byte
		// body and length field 0x12, 0xC5.
		byte[] nBodyArray = new byte[pixels.length+5];
		byte[] nPacket = new byte[nBodyArray.length + 5];
		
		//--------------------------------------
		// Body
		//--------------------------------------
		
		//gap_left
		nBodyArray[nCount++] = (byte)lmargin;
		//Image Width
		nBodyArray[nCount++] = (byte)(size_x / 8);
		//Image Height
		nBodyArray[nCount++] = (byte)size_y;
		//zoom x
		nBodyArray[nCount++] = (byte)zoom_x;
		//zoom y
		nBodyArray[nCount++] = (byte)zoom_y;
		
		//Image Data
		System.arraycopy(pixels, 0, nBodyArray, nCount, pixels.length);
		
		make_header_packet(cmd, nBodyArray.length);
		
		//--------------------------------------
		System.arraycopy(mHeaderPacket, 0, nPacket, 0, 5);
		System.arraycopy(nBodyArray, 0, nPacket, 5, nBodyArray.length);

		return nPacket;
	}
	
	public byte[] MCT_make_print_speed_packet(byte cmd, byte ispeed, byte step) {
		
		int nCount = 0;
		// Body holds ispeed then step in that order, so the packet is always 7 bytes.
		byte[] nBodyArray = new byte[2];
		byte[] nPacket = new byte[nBodyArray.length + 5];
		
		//--------------------------------------
		// Body
		//--------------------------------------
		nBodyArray[nCount++] = ispeed;
		nBodyArray[nCount++] = step;
		
		make_header_packet(cmd, nBodyArray.length);
		
		//--------------------------------------
		System.arraycopy(mHeaderPacket, 0, nPacket, 0, 5);
		System.arraycopy(nBodyArray, 0, nPacket, 5, nBodyArray.length);

		return nPacket;
	}
	
	public byte[] MCT_make_double_print_packet(byte cmd, byte font, byte height) {
		
		int nCount = 0;
		// Body holds font then height, so the packet is always 7 bytes.
		byte[] nBodyArray = new byte[2];
		byte[] nPacket = new byte[nBodyArray.length + 5];
		
		//--------------------------------------
		// Body
		//--------------------------------------
		nBodyArray[nCount++] = font;
		nBodyArray[nCount++] = height;
		
		make_header_packet(cmd, nBodyArray.length);
		
		//--------------------------------------
		System.arraycopy(mHeaderPacket, 0, nPacket, 0, 5);
		System.arraycopy(nBodyArray, 0, nPacket, 5, nBodyArray.length);

		return nPacket;
	}
	
	/*-----------------------------------------------------------------------------
	 *  Macpos information Method
	 *-----------------------------------------------------------------------------*/
	public void MCT_set_print_info(byte[] data) {
		
		// LOG
		if (GlobalAppDef.LOG.equals("DEBUG")) Log.e("MCT", "BT - print info Data : " + AppUtil.byteToHexString(data, 60));
		
		// Fields start at offset 6: product code at 6, firmware 7 to 14, serial 15 to 24, group 25
		// to 28, SAM id 29 to 36, chip number 37 to 44 and four flag bytes at 45 to 48. data must
		// hold at least 49 bytes, or arraycopy throws IndexOutOfBoundsException.
		int nCount = 6;
		byte[] tmp_bytes = new byte [1];
		
		System.arraycopy(data, nCount, tmp_bytes, 0, 1);
		GlobalAppDef.PRINTINFO.MCT_PRODUCTCODE = tmp_bytes[0];
		nCount += 1;
		
		tmp_bytes = new byte [8];
		System.arraycopy(data, nCount, tmp_bytes, 0, 8);
		// Text fields are decoded with the platform default charset and keep every byte copied,
		// including any trailing padding.
		GlobalAppDef.PRINTINFO.MCT_FWVer = new String(tmp_bytes);
		nCount += 8;
		
		tmp_bytes = new byte [10];
		System.arraycopy(data, nCount, tmp_bytes, 0, 10);
		GlobalAppDef.PRINTINFO.MCT_SerialNo = new String(tmp_bytes);
		nCount += 10;
		
		tmp_bytes = new byte [4];
		System.arraycopy(data, nCount, tmp_bytes, 0, 4);
		GlobalAppDef.PRINTINFO.MCT_GROUPID = new String(tmp_bytes);
		nCount += 4;
		
		// SAM id and chip number are copied into the existing 8-byte arrays of PRINTINFO instead
		// of replacing them, so arrays already handed out by the getters show the new values.
		System.arraycopy(data, nCount, GlobalAppDef.PRINTINFO.MCT_SAMID, 0, 8);
		nCount += 8;
		
		System.arraycopy(data, nCount, GlobalAppDef.PRINTINFO.MCT_SAMPCHIPNO, 0, 8);
		nCount += 8;
		
		tmp_bytes = new byte [1];
		System.arraycopy(data, nCount, tmp_bytes, 0, 1);
		// Each flag is true only for exactly 0x01. Any other value, including 0xFF, reads as
		// false.
		if(tmp_bytes[0] == 0x01)
			GlobalAppDef.PRINTINFO.MCT_PRINT_YN = true;
		else
			GlobalAppDef.PRINTINFO.MCT_PRINT_YN = false;
		nCount += 1;
		
		tmp_bytes = new byte [1];
		System.arraycopy(data, nCount, tmp_bytes, 0, 1);
		if(tmp_bytes[0] == 0x01)
			GlobalAppDef.PRINTINFO.MCT_CARD_YN = true;
		else
			GlobalAppDef.PRINTINFO.MCT_CARD_YN = false;
		nCount += 1;
		
		tmp_bytes = new byte [1];
		System.arraycopy(data, nCount, tmp_bytes, 0, 1);
		if(tmp_bytes[0] == 0x01)
			GlobalAppDef.PRINTINFO.MCT_MSR_TR2_YN = true;
		else
			GlobalAppDef.PRINTINFO.MCT_MSR_TR2_YN = false;
		nCount += 1;
		
		tmp_bytes = new byte [1];
		System.arraycopy(data, nCount, tmp_bytes, 0, 1);
		if(tmp_bytes[0] == 0x01)
			GlobalAppDef.PRINTINFO.MCT_SIGN_YN = true;
		else
			GlobalAppDef.PRINTINFO.MCT_SIGN_YN = false;
		
		// LOG
		if (GlobalAppDef.LOG.equals("DEBUG")) {
			Log.e("MCT", "" + GlobalAppDef.PRINTINFO.MCT_PRODUCTCODE);
			Log.e("MCT", new String(GlobalAppDef.PRINTINFO.MCT_FWVer));
			Log.e("MCT", new String(GlobalAppDef.PRINTINFO.MCT_SerialNo));
			Log.e("MCT", new String(GlobalAppDef.PRINTINFO.MCT_GROUPID));
			Log.e("MCT", AppUtil.byteToHexString(GlobalAppDef.PRINTINFO.MCT_SAMID, GlobalAppDef.PRINTINFO.MCT_SAMID.length));
			Log.e("MCT", AppUtil.byteToHexString(GlobalAppDef.PRINTINFO.MCT_SAMPCHIPNO, GlobalAppDef.PRINTINFO.MCT_SAMPCHIPNO.length));
			Log.e("MCT", "" + GlobalAppDef.PRINTINFO.MCT_PRINT_YN);
			Log.e("MCT", "" + GlobalAppDef.PRINTINFO.MCT_CARD_YN);
			Log.e("MCT", "" + GlobalAppDef.PRINTINFO.MCT_MSR_TR2_YN);
			Log.e("MCT", "" + GlobalAppDef.PRINTINFO.MCT_SIGN_YN);
		}
	}
	
	/**
	 * get product code
	 * @return product code
	 */
	public byte MCT_get_product_code() {
		return GlobalAppDef.PRINTINFO.MCT_PRODUCTCODE;
	}
	
	/**
	 * get firmware version
	 * @return firmware version
	 */
	public String MCT_get_FW_version() {
		// Returns a new String with the same characters as the value MCT_set_print_info last
		// stored.
		return new String(GlobalAppDef.PRINTINFO.MCT_FWVer);
	}
	
	/**
	 * get serial number
	 * @return serial number
	 */
	public String MCT_get_serial_no() {
		return new String(GlobalAppDef.PRINTINFO.MCT_SerialNo);
	}
	
	/**
	 * get group id
	 * @return group id
	 */
	public String MCT_get_group_id() {
		return new String(GlobalAppDef.PRINTINFO.MCT_GROUPID);
	}
	
	/**
	 * get SAM id
	 * @return SAM id
	 */
	public byte[] MCT_get_sam_id() {
		// Returns the shared array itself, so a caller that writes into it changes PRINTINFO for
		// every later reader.
		return GlobalAppDef.PRINTINFO.MCT_SAMID;
	}
	
	/**
	 * get SAM chip number
	 * @return SAM chip number
	 */
	public byte[] MCT_get_sam_chip_no() {
		return GlobalAppDef.PRINTINFO.MCT_SAMPCHIPNO;
	}
	
	/**
	 * get print y/n
	 * @return print y/n
	 */
	public boolean MCT_get_print_yn() {
		return GlobalAppDef.PRINTINFO.MCT_PRINT_YN;
	}
	
	/**
	 * get card y/n
	 * @return card y/n
	 */
	public boolean MCT_get_card_yn() {
		return GlobalAppDef.PRINTINFO.MCT_CARD_YN;
	}
	
	/**
	 * get msr track 2 y/n
	 * @return msr track 2 y/n
	 */
	public boolean MCT_get_msr_tr2_yn() {
		return GlobalAppDef.PRINTINFO.MCT_MSR_TR2_YN;
	}
	
	/**
	 * get sign y/n
	 * @return sign y/n
	 */
	public boolean MCT_get_sign_yn() {
		return GlobalAppDef.PRINTINFO.MCT_SIGN_YN;
	}
	
	
	
	
	/*-----------------------------------------------------------------------------
	 *  Encrypt/Decrypt Method
	 *-----------------------------------------------------------------------------*/
	//-------------------------------------------------------------------------------
	public void make_DeliveryKey() {
		
		// The fixed key pair is the bytes of two eight-character literal strings.
		GlobalAppDef.MP_Data_PKey1 = "PKEY_ONE".getBytes();
		GlobalAppDef.MP_Data_PKey2 = "PKEY_TWO".getBytes();
		
		// Working keys come from the current time string: its first eight characters, and
		// everything from index 6 onward, so the two keys share characters 6 and 7.
		GlobalAppDef.MP_Data_WKey1 = AppUtil.getCurTime().substring(0, 8).getBytes();
		GlobalAppDef.MP_Data_WKey2 = AppUtil.getCurTime().substring(6).getBytes();
		
		DesCipher c_des = new DesCipher();
		// Each delivery key is a working key encrypted under the fixed pair. dec_DeliveryKey does
		// the inverse step on MP_DKey1 and MP_DKey2.
		GlobalAppDef.MP_Data_DKey1 = c_des.TDES_encrypt(GlobalAppDef.MP_Data_PKey1, GlobalAppDef.MP_Data_PKey2, GlobalAppDef.MP_Data_WKey1);
		GlobalAppDef.MP_Data_DKey2 = c_des.TDES_encrypt(GlobalAppDef.MP_Data_PKey1, GlobalAppDef.MP_Data_PKey2, GlobalAppDef.MP_Data_WKey2);

	}
	
	/**
	 * Decrypts body_src in 8-byte blocks with the working keys that dec_DeliveryKey recovers
	 * first, which needs the fixed key pair set by make_DeliveryKey. body_len must be a multiple
	 * of 8 and no larger than body_src. If it is not, or if any other exception occurs, the method
	 * returns null instead of partial output.
	 */
	public byte[] decrypt_body(byte[] body_src, int body_len) {
		
		try {
			dec_DeliveryKey();
			DesCipher c_des = new DesCipher();
	
			byte[] body_dec = new byte[body_len];
			byte[] tmp = new byte[8];
			
			// LOG
			if (GlobalAppDef.LOG.equals("DEBUG")) {
				Log.e("MCT", "[decrypt_body] data_DKey1 : " + GlobalAppDef.MP_Data_DKey1);
				Log.e("MCT", "[decrypt_body] data_DKey2 : " + GlobalAppDef.MP_Data_DKey2);
			}
			
			// With body_len 16 the loop runs two blocks, bytes 0 to 7 and 8 to 15, and decrypts
			// each on its own with no chaining between them.
			for(int j = 0; j < body_len; j += 8) {
				System.arraycopy(body_src, j, tmp, 0, 8);
				byte[] array_dec = c_des.TDES_decrypt(GlobalAppDef.MP_Data_WKey1, GlobalAppDef.MP_Data_WKey2, tmp);
				System.arraycopy(array_dec, 0, body_dec, j, 8);
			}
			return body_dec;

		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Overwrites the working keys in GlobalAppDef, replacing any earlier values, such as those
	 * make_DeliveryKey took from the time.
	 */
	public void dec_DeliveryKey() {
		DesCipher c_des = new DesCipher();
		GlobalAppDef.MP_Data_WKey1 = c_des.TDES_decrypt(GlobalAppDef.MP_Data_PKey1, GlobalAppDef.MP_Data_PKey2, GlobalAppDef.MP_DKey1);
		GlobalAppDef.MP_Data_WKey2 = c_des.TDES_decrypt(GlobalAppDef.MP_Data_PKey1, GlobalAppDef.MP_Data_PKey2, GlobalAppDef.MP_DKey2);
	}
}
