/*
 * Static helpers for comma-grouped money strings, fixed-width field padding, charset conversion,
 * input character-class checks and 4-byte big-endian length fields. The fmt family pads with
 * fillChar or truncates to fillSize measured in bytes, aligning left when align is 0 and right
 * otherwise. fmtEnc and fmtBytes measure in EUC-KR through getBytes_EUCKR. The only shared state
 * is the EUC-KR Charset constant.
 */
package com.dranerio.util.common;

import android.util.Log;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppUtil {
	/**
	 * Used by fmtEnc's decoding; forName throws at class initialisation if EUC-KR is unsupported.
	 */
	private static final Charset EUC_KR = Charset.forName("EUC-KR");

	/**
	 * Groups digits by reversing them, inserting commas at 9, 6, then 3, and reversing back. For
	 * example, "-1234567" reverses to "7654321", becomes "765,432,1", and turns into "-1,234,567".
	 * Non-numeric input throws NumberFormatException.
	 */
	public static String IntToMoney(String str){
		int value = Integer.parseInt(str);
		String str_temp = Integer.toString(Math.abs(value));
		int str_len = str_temp.length();
		StringBuffer sb = new StringBuffer(swapStr(str_temp));
		if(str_len >9) {
		    sb = sb.insert(9, ",");
		}
		if(str_len >6) {
		    sb = sb.insert(6, ",");
		}
		if(str_len >3) {
		    sb = sb.insert(3, ",");
		}
		return (value < 0 ? "-" : "") + swapStr(sb.toString());
	}
	
	/**
	 * Removes every comma, undoing IntToMoney; any other character, including a minus sign, is
	 * kept.
	 */
	public static String moneyToInt(String str){
		int str_len = str.length();
		StringBuffer ret = new StringBuffer();
		for(int i=0; i<str_len; i++)
		{
			char ch = str.charAt(i);
			if(ch!=',') ret.append(ch);
		}
		return ret.toString();
	}
	
	public static String swapStr(String str){
		return new StringBuffer(str).reverse().toString();
	}
	
	public static boolean check_regNo(String dID){
		// Only the length is checked, accepting 10 or 13 characters of any kind.
		return dID.length() == 10 || dID.length() == 13;
	}
	
	
	/*
	 * data 는 입력 데이터 배열 
	 */
	public static byte[] fmt(byte[] data, int align, int fillSize, char fillChar){
		// Starts with fillSize copies of fillChar. Shorter data is copied to the left, or to the
		// right when align is not 0; for example, "AB" with fillSize 5, fillChar '0' and align 1
		// gives "000AB".
		byte[] ba_ret = new byte[fillSize];
		for(int i=0; i<fillSize; i++) ba_ret[i] = (byte)fillChar;
		
		int len = data.length;
		if(len == 0) return ba_ret;
		if(len < fillSize) {
			if(align == 0) for(int i=0; i<len; i++) ba_ret[i] = data[i]; 
			else for(int i=0; i<len; i++) ba_ret[fillSize-len+i] = data[i];
		} else {
			// Longer data keeps its first fillSize bytes for align 0, or its last fillSize bytes
			// otherwise, and these are decoded and re-encoded with the platform charset.
			if(align == 0) {
				String temp = new String(data, 0, fillSize);
				if(temp.equals("")) temp = new String(data, 0, fillSize-1) + " ";
				ba_ret = temp.getBytes();
			} else {
				String temp = new String(data, len-fillSize, fillSize);
				if(temp.equals("")) temp = new String(data, len-fillSize+1, fillSize) + " ";
				ba_ret = temp.getBytes();
			}
		}
		return ba_ret;
	}
	
	public static String fmt(String data, int align, int fillSize, char fillChar){	
		// Null or empty input becomes one space. Width is counted in platform-charset bytes, and
		// fillSize minus that count fill characters are added; for example, "abc" with fillSize 6
		// and align 0 gives "abc" plus three fillChar.
		if(data == null) data = "";
		if(data.length() == 0)  data = " ";
		byte[] bytes = data.getBytes();
		
		int len = bytes.length;

		if(len <= fillSize) {
			if(align == 0) {
				StringBuffer strbuf = new StringBuffer(data);
				for(int i=len; i<fillSize; i++) strbuf.append(fillChar);	
				return strbuf.toString();
			} 
			StringBuffer strbuf = new StringBuffer();
			for(int i=len; i<fillSize; i++) strbuf.append(fillChar);
			strbuf.append(data);
			return strbuf.toString();
		} 

		String temp;
		// Over-long input is cut to the first or last fillSize bytes and decoded back to a String.
		if(align == 0) {
			temp = new String(bytes, 0, fillSize);
			if(temp.equals("")) temp = new String(bytes, 0, fillSize-1) + " ";
		} else {
			temp = new String(bytes, len-fillSize, fillSize);
			if(temp.equals("")) temp = new String(bytes, len-fillSize+1, fillSize) + " ";
		}
		return temp;
	}
	
	public static String fmtEnc(String data, int align, int fillSize, char fillChar){
		if(data == null) data = "";
		if(data.length() == 0) data = " ";

		// Works like the String fmt, but counts and cuts in EUC-KR, where each Hangul syllable
		// takes two bytes. For example, a two-syllable Hangul word counts as 4 bytes, so fillSize
		// 6 adds two fill characters.
		byte[] bytes = getBytes_EUCKR(data);
		
		int len = bytes.length;
		
		if(len <= fillSize) {
			if(align == 0) {
				StringBuffer strbuf = new StringBuffer(data);
				for(int i=len; i<fillSize; i++) strbuf.append(fillChar);	
				return strbuf.toString();
			} 
			StringBuffer strbuf = new StringBuffer();
			for(int i=len; i<fillSize; i++) strbuf.append(fillChar);
			strbuf.append(data);
			return strbuf.toString();
		} 

		String temp;
		if(align == 0) {
			temp = new String(bytes, 0, fillSize, EUC_KR);
			if(temp.equals("")) temp = new String(bytes, 0, fillSize-1, EUC_KR) + " ";
		} else {
			temp = new String(bytes, len-fillSize, fillSize, EUC_KR);
			if(temp.equals("")) temp = new String(bytes, len-fillSize+1, fillSize, EUC_KR) + " ";
		}
		return temp;
	}
	
	
	/*
	 * Truncates to fillSize bytes, dropping the last byte when a two-byte character would be split.
	 */
	public static byte[] fmtBytes(int dataType, String data, int align, int fillSize, char fillChar)
	{
		// The buffer is prefilled with fillChar, so any byte not copied stays fill. dataType 0
		// encodes with the platform charset and any other value with EUC-KR.
		byte[] buffer = new byte[fillSize];
		if(data == null) data = " ";
		if(data.length() == 0)  data = " ";
		
		byte[] bytes;
		for(int i=0; i<fillSize; i++) buffer[i] = (byte)fillChar;
		if(dataType == 0) bytes = data.getBytes(); 
		else bytes = getBytes_EUCKR(data);
		
		int cnt = 0;
		int len = bytes.length;

		if(len > fillSize){
			// When data is too long, align is ignored and the head is kept. The scan treats a byte
			// with the high bit set as the first of a two-byte character. For example, with
			// fillSize 3, [A, lead, trail] gives cnt 1 then 3, so 3 bytes are copied; [lead,
			// trail, lead, trail] gives cnt 2 then 4, which is over 3, so 2 bytes are copied and
			// the last byte stays fill.
			while(cnt < fillSize){
				if( (bytes[cnt] & 0x80) == 0x80) { cnt = cnt + 2; } 
				else cnt ++;
			}
			if(cnt>fillSize) System.arraycopy(bytes, 0, buffer, 0, fillSize-1);
			else System.arraycopy(bytes, 0, buffer, 0, fillSize);
		} else {
			if(align == 0) System.arraycopy(bytes, 0, buffer, 0, len);
			else System.arraycopy(bytes, 0, buffer, fillSize-len, len);
		}
		return buffer;
	}
	
	public static byte[] getBytes_EUCKR(String str){ 
		byte[] ba_ret;  
		try{ 
			ba_ret = str.getBytes("EUC-KR"); 
	    } catch(Exception e){ 
	    	// If encoding fails, two space bytes in the platform charset are returned.
	    	ba_ret = "  ".getBytes();
	    } 
	    return ba_ret; 
	}
	
	public static String getString_EUCKR(byte[] str){ 
		// This single space is what is returned when decoding throws.
		String ba_ret = " "; 
	    try{ 
	    	ba_ret = new String(str, "EUC-KR"); 
	    } catch(Exception e){ 
	    } 
	    return ba_ret; 
	}

	public static String byteToHexString(byte[] ba,int len){
		String str="";
		str +="Size : " + len + " bytes\r\n";
		
		for(int i=0; i<len; i++) {
			// A negative byte sign-extends, for example -1 to "ffffffff", so only the last two hex
			// digits are kept. Lines break after every 20 bytes, and the whole array is appended
			// decoded as EUC-KR.
			int temp = ba[i];
			String str_temp = Integer.toHexString(temp);
			if(str_temp.length()<2) {
				str_temp = "0" + str_temp;
			}
			if(str_temp.length()>2) {
				str_temp = str_temp.substring(str_temp.length()-2);
			}
			if( (i+1)%20 == 0) 	 
				str += str_temp + "\r\n";
			else 
				str += str_temp + " ";
		}
		str += "\r\n" + getString_EUCKR(ba);
		
		return str;
	}
	
	public static String byteToLogString(byte[] ba,int len){
		String str="";
		byte[] ba_temp = new byte[1];
		str +="Size : " + len + " bytes\r\n";
		
		for(int i=0; i<len; i++)
		{
		// Each byte is decoded on its own with the platform charset, so multibyte characters are
		// not rebuilt.
		System.arraycopy(ba, i, ba_temp, 0, 1);
		String str_temp = new String(ba_temp);
		str += str_temp;
		}
		
		return str;
	}
	
	public static boolean check_character(String type, String input){

		// Returns true when either string is empty, and also when type has 3 or more characters,
		// since then no character is checked.
		if(type.length() == 0 || input.length() == 0) return true;
		char[] ca_type = type.toCharArray();
		char[] ca_input = input.toCharArray();
		int len_input = ca_input.length;

		if(ca_type.length < 3 ){
			for(int i=0; i<len_input; i++){
				// A getType of 9 (decimal digit) needs N, 1 or 2 (upper or lowercase letter) needs
				// E, and anything else, Hangul included, needs K. For example, type "NE" rejects
				// "a1!" at '!'.
				int val = Character.getType(ca_input[i]);
				if( val == 9 ) {
					if(type.indexOf("N")<0) return false;
				} else if( val == 1 || val == 2) {
					if(type.indexOf("E")<0) return false;
				} else {
					if(type.indexOf("K")<0) return false;
				}
			}
		}
		return true;
	}
	
	public static String make_availableCh(String type){
		
		char[] ca_type = type.toCharArray();
		String ret = "";
		for(int i=0; i<ca_type.length; i++) {
			if(ca_type[i] == 'N') ret+="숫자,";
			if(ca_type[i] == 'E') ret+="영문,";
			if(ca_type[i] == 'K') ret+="한글/특수문자,";
		}
		
		// Drops the trailing comma; if type has none of N, E or K, ret is empty and substring(0,
		// -1) throws.
		ret = ret.substring(0, ret.length()-1);
		
		return ret;
	}
	
	public static char conver_hexStringToChar(String hex){
		// Skips the first two characters and parses the rest as hex; for example, "0x41" gives 65,
		// which is 'A'.
		return (char)Integer.parseInt(hex.substring(2), 16);
	}
	
	public static String byteToString(byte[] bytes){
		byte[] rawdata = new byte[bytes.length];
		System.arraycopy(bytes, 0, rawdata, 0, bytes.length);
		int strSize = 0;
		// Length runs to the first zero byte, or to the whole array when there is none; for
		// example, {65, 66, 0, 67} decodes to "AB".
		for(int i=0; i<rawdata.length; i++){
			if(rawdata[i] == 0){
				strSize = i;
				break;
			} 
			strSize = i+1;
		}
		byte[]data = new byte[strSize];
		System.arraycopy(rawdata, 0, data, 0, strSize);
		return new String(data);
	}
	
	public static byte[] intTobytes(int data){
		Log.e("MCT", "-------------- 전문길이 : " + data);
		byte[] rawdata = new byte[4];
		// Big-endian, most significant byte first; for example, 300 gives {0, 0, 1, 44}.
		rawdata[0] = (byte)( (data & 0xff000000) >> 24 );
		rawdata[1] = (byte)( (data & 0xff0000)   >> 16 );
		rawdata[2] = (byte)( (data & 0xff00)     >> 8 );
		rawdata[3] = (byte)( (data & 0xff)       >> 0 ); 
		return rawdata;
	}
	
	public static int bytesToint(byte[] bytes){
		Log.e("MCT", "-------------- 전문길이 : " + bytes[0] + "," + bytes[1] + "," + bytes[2] + "," + bytes[3]  );
		// A negative byte is masked to 0..255 before shifting, which undoes intTobytes; for
		// example, {0, 0, 1, 44} gives 256 + 44 = 300, and a last byte of -1 contributes 255.
		int d1 = bytes[0] > -1?  bytes[0]<<24 : (bytes[0] & 0xff) << 24;  
		int d2 = bytes[1] > -1?  bytes[1]<<16 : (bytes[1] & 0xff) << 16;
		int d3 = bytes[2] > -1?  bytes[2]<<8  : (bytes[2] & 0xff) << 8;
		int d4 = bytes[3] > -1?  bytes[3]<<0  : bytes[3] & 0xff;
		Log.e("MCT", "-------------- 전문길이 : " + d1 + "," + d2 + "," + d3 + "," + d4  + " ->" + (d1+d2+d3+d4));
		return (d1+d2+d3+d4);
	}
	
	/**
	 * Current time as yyyyMMddHHmmss (14 characters).
	 */
	public static String getCurTime(){
		// Formats in the default time zone of the device.
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

}
