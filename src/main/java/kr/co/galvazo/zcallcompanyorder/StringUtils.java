/*
 * Static helpers for converting between strings, numbers, dates and fixed-width KSC5601 byte
 * fields. Parsing helpers return a default on null or empty input. The copy helpers write one
 * field into a byte buffer at an offset and return the offset just past it, so a record is built
 * by feeding each result into the next call, and getString and getInt read such fields back with
 * the padding trimmed.
 */
package kr.co.galvazo.zcallcompanyorder;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils
{
	private static final String CHAR_SET = "KSC5601";
	private static final Pattern NON_CHARACTER_PATTERN = Pattern.compile("([^\\d])");

	public static boolean isEmpty(Object value)
	{
		// A non-String object counts as empty only when it is null, since only a String can equal
		// "".
		return (value == null || value.equals(""));
	}

	public static String nvl(Object value, String defaultValue)
	{
		return (isEmpty(value)) ? defaultValue : (String) value;
	}

	public static String nvl(Object value)
	{
		return nvl(value, "");
	}

	public static int string2int(String text, int defaultValue)
	{
		// Only commas between two digits are removed, so "1,234" parses as 1234; any other
		// non-digit text throws NumberFormatException.
		return (isEmpty(text)) ? defaultValue : Integer.parseInt(text.replaceAll("(?<=\\d),(?=\\d)", ""));
	}

	public static int string2int(String text)
	{
		return string2int(text, 0);
	}

	public static double string2double(String text, double defaultValue)
	{
		return (isEmpty(text)) ? defaultValue : Double.parseDouble(text.replaceAll("(?<=\\d),(?=\\d)", ""));
	}

	public static double string2double(String text)
	{
		return string2double(text, 0.0);
	}

	public static String int2string(int num, String fmt)
	{
		// The pattern controls the output, for example pattern "00" turns 5 into "05".
		DecimalFormat df = new DecimalFormat(fmt);

		return df.format(num);
	}

	public static String double2string(double num, String fmt)
	{
		DecimalFormat df = new DecimalFormat(fmt);

		return df.format(num);
	}

	public static Date string2date(String text, String fmt, Date defaultValue)
	{
		if(!(isEmpty(text)))
		{
			SimpleDateFormat dateFormatter = new SimpleDateFormat(fmt);
			// Parsing with a ParsePosition returns null instead of throwing when the text does not
			// match fmt.
			return dateFormatter.parse(text, new ParsePosition(0));
		}
		else
		{
			return defaultValue;
		}
	}

	public static Date string2date(String text, String fmt)
	{
		return string2date(text, fmt, null);
	}

	public static String date2string(Date date, String fmt, String defaultValue)
	{
		if(date != null)
		{
			SimpleDateFormat dateFormatter = new SimpleDateFormat(fmt);
			return dateFormatter.format(date);
		}
		else
		{
			return defaultValue;
		}
	}

	public static String date2string(Date date, String fmt)
	{
		return date2string(date, fmt, null);
	}

	/**
	 * A decimal point selects two fixed decimals: "1234.5" gives "1,234.50" and "1234567" gives
	 * "1,234,567"; with ignoreZero, "0" or "0.00" gives "".
	 */
	public static String makeStringWithComma(String string, boolean ignoreZero)
	{
		if (string.length() <= 0)
		{
			return "";
		}

		DecimalFormat format = null;

		try
		{
			if (string.indexOf(".") >= 0)
			{
				double value = Double.parseDouble(string);

				if (ignoreZero && value == 0)
				{
					return "";
				}
				else
				{
					format = new DecimalFormat("###,##0.00");
					string = format.format(value);
				}
			}
			else
			{
				long value = Long.parseLong(string);

				if (ignoreZero && value == 0)
				{
					return "";
				}
				else
				{
					format = new DecimalFormat("###,###");
					string = format.format(value);
				}
			}
		}
		catch (Exception e)
		{
			// On a parse failure, the input is returned unchanged.
			e.printStackTrace();
		}

		return string;
	}

	/**
	 * Prepends pad once per missing character: lpad_("7", "0", 3) gives "007"; a source already at
	 * maxlen or longer is returned as it is.
	 */
	public static String lpad_(String source, String pad, int maxlen)
	{
		String str = source;
		int padlen = maxlen - str.length();
		if (padlen > 0)
		{
			for (int i = 0; i < padlen; i++)
				str = pad + str;

			return str;
		}
		else
		{
			return str;
		}

	}

	/**
	 * Appends pad once per missing character: rpad_("ab", " ", 4) gives "ab  ".
	 */
	public static String rpad_(String source, String pad, int maxlen)
	{
		String str = source;
		int padlen = maxlen - str.length();
		if (padlen > 0)
		{
			for (int i = 0; i < padlen; i++)
				str = str + pad;

			return str;
		}
		else
		{
			return str;
		}

	}

	public static String getString(byte[] buffer, int offset, int size)
	{
		try
		{
			// Trimming strips the space padding that copyRpad adds.
			return new String(buffer, offset, size, CHAR_SET).trim();
		}
		catch (UnsupportedEncodingException ex)
		{
			throw new RuntimeException(ex);
		}
	}

	public static int getInt(byte[] buffer, int offset, int size)
	{
		String str = getString(buffer, offset, size);

		// A blank field reads as 0.
		return TextUtils.isEmpty(str) ? 0 : Integer.parseInt(str);
	}

	public static char getChar(byte[] buffer, int offset)
	{
		return (char)buffer[offset];
	}

	public static byte[] getBytes(String text)
	{
		try
		{
			return text.getBytes(CHAR_SET);
		}
		catch (UnsupportedEncodingException ex)
		{
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Example: copyLpad(42, 5, buf, 10) writes "00042" into buf[10..14] and returns 15; size must
	 * be at least the digit count, or remainder turns negative.
	 */
	public static int copyLpad(int n, int size, byte[] buffer, int offset)
	{
		byte[] b = getBytes(String.valueOf(n));
		int len = b.length;
		int remainder = size - len;
		System.arraycopy(b, 0, buffer, offset + remainder, len);

		for (int i = 0; i < remainder; i++)
		{
			buffer[offset + i] = '0';
		}

		offset += size;

		return offset;
	}

	/**
	 * Example: copyRpad("AB", 4, buf, 0) writes "AB  " and returns 4; the length counts encoded
	 * bytes, and text longer than size writes past the field while the offset still advances by
	 * size.
	 */
	public static int copyRpad(String text, int size, byte[] buffer, int offset)
	{
		byte[] b = getBytes(text);
		int len = b.length;
		System.arraycopy(b, 0, buffer, offset, len);

		for (int i = len; i < size; i++)
		{
			buffer[offset + i] = ' ';
		}

		offset += size;

		return offset;
	}

	public static int copyArray(byte[] arr, byte[] buffer, int offset)
	{
		int len = arr.length;
		System.arraycopy(arr, 0, buffer, offset, len);
		offset += len;

		return offset;
	}

	public static int copyChar(char ch, byte[] buffer, int offset)
	{
		buffer[offset++] = (byte)ch;

		return offset;
	}

	public static String bytes2string(byte[] buffer)
	{
		int len = buffer.length;
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < len; ++i)
		{
			// Each byte is listed on its own line as its signed decimal value, for example
			// "buffer[0003] : 65".
			sb.append(String.format("buffer[%04d] : %d", i, buffer[i])).append('\n');
		}

		return sb.toString();
	}
	
	// Removes every non-digit character
	public static String getPureString(String orgString) {
		StringBuffer destStringBuffer = new StringBuffer();

		Matcher m = NON_CHARACTER_PATTERN.matcher(orgString);
		while (m.find()) {
			// Each match is replaced with nothing, so "010-1234" becomes "0101234".
			m.appendReplacement(destStringBuffer, "");
		}
		m.appendTail(destStringBuffer);

		return (destStringBuffer.toString()).toLowerCase();
	}
	
	//한글 + 모든 특수문자 제거
	public static String getOnlyDigit(String orgString) {
		String digit = "";
		try {
			if (orgString == null || orgString.length() == 0)
				return digit;
			
			for (char ch : orgString.toCharArray())
				if (Character.isDigit(ch))
					digit += ch;
		} catch (Exception e) {
			return "";
		}
		return digit;
	}

	public static String TransDate(){
		SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");

		// The Seoul time zone is fixed, so the 12-digit yyMMddHHmmss result does not depend on the
		// device setting.
		TimeZone timezone = TimeZone.getTimeZone("Asia/Seoul");
		format.setTimeZone(timezone);

		String currentDate = format.format(Calendar.getInstance().getTime());
		
		return currentDate;
	}
}
