/*
 * Parses a fixed-layout reply buffer into the public string fields. setByte checks the leading
 * byte and skips a 128-byte block. It then slices consecutive fixed-width fields in a set order,
 * each starting where the previous one ended, and stores each slice's text in its field.
 */
package solvotia.module;

import kr.co.galvazo.zcallcompanyorder.JetSocketException;
import kr.co.galvazo.zcallcompanyorder.StringUtils;

/**
 * Each field holds the text of one slot of the reply once setByte has run; until then all are
 * null, since none has an initializer.
 */
public class SOLVOTIA_Response {
	public	String	응답코드;
	public	String	응답메세지;
	public	String	승인번호;
	public	String	거래승인일시;
	public	String	거래고유번호;
	public	String	가맹점번호;
	public	String	발급사CODE;
	public	String	발급사명;
	public	String	매입사CODE;
	public	String	매입사명;
	public	String	매입구분;
	public	String	카드구분;
	public	String	Full_chip_data_option;
	public	String	할부개월;
	public	String	거래금액;
	public	String	세금;
	public	String	봉사료;
	public	String	카드번호;
	public	String	할인금액;
	public	String	발생포인트;
	public	String	가용포인트;
	public	String	누적포인트;

    /**
     * The fields span offsets 128 through 382, because the widths add up to 255. A null array
     * throws NullPointerException and an empty one throws ArrayIndexOutOfBoundsException on the
     * first index check.
     */
    public void setByte ( byte [] bWorkBytes ) throws JetSocketException
    {
		int index = 0;
		int len = 0;
		
        // If the first byte is anything other than 2, the whole reply is rejected before any field
        // is assigned, so the fields keep their earlier values; index is still 0, so the message
        // shows that first byte as a signed number.
        if ( bWorkBytes [ 0 ] != 2 )
        {
            throw new JetSocketException ( String.format ( "stx: %d", bWorkBytes [ index ] ) );
        }
        // The first 128 bytes are never read, so 응답코드 occupies offsets 128 to 131.
        index += 128;len = 4;
    	응답코드	= StringUtils.getString( bWorkBytes , index, len );
        // Each step first moves index past the previous width and then sets the new width; for
        // example, 응답메세지 starts at 132 and 승인번호 at 196.
        index += len;	len = 64;
    	응답메세지	= StringUtils.getString( bWorkBytes , index, len );
		index += len;	len = 12;
    	승인번호	= StringUtils.getString( bWorkBytes , index, len );
		index += len;	len = 12;
    	거래승인일시	= StringUtils.getString( bWorkBytes , index, len );
		index += len;	len = 12;
    	거래고유번호	= StringUtils.getString( bWorkBytes , index, len );
		index += len;	len = 15;
    	가맹점번호	= StringUtils.getString( bWorkBytes , index, len );
		index += len;	len = 4;
    	발급사CODE	= StringUtils.getString( bWorkBytes , index, len );
		index += len;	len = 20;
    	발급사명	= StringUtils.getString( bWorkBytes , index, len );
		index += len;	len = 4;
    	매입사CODE	= StringUtils.getString( bWorkBytes , index, len );
		index += len;	len = 20;
    	매입사명	= StringUtils.getString( bWorkBytes , index, len );
		index += len;	len = 1;
    	매입구분	= StringUtils.getString( bWorkBytes , index, len );
		index += len; len = 1;
    	카드구분	= StringUtils.getString( bWorkBytes , index, len );
		index += len; len = 1;
    	Full_chip_data_option	= StringUtils.getString( bWorkBytes , index, len );
		index += len; len = 2;
    	할부개월	= StringUtils.getString( bWorkBytes , index, len );
		// The amount-like fields are 9 bytes each: 거래금액 starts at 300, 세금 at 309 and 봉사료 at 318,
		// right after the 2-byte 할부개월 at 298.
		index += len; len = 9;
    	거래금액	= StringUtils.getString( bWorkBytes , index, len );
		index += len; len = 9;
    	세금	= StringUtils.getString( bWorkBytes , index, len );
		index += len; len = 9;
    	봉사료	= StringUtils.getString( bWorkBytes , index, len );
		index += len; len = 20;
    	카드번호	= StringUtils.getString( bWorkBytes , index, len );
		index += len; len = 9;
    	할인금액	= StringUtils.getString( bWorkBytes , index, len );
		index += len; len = 9;
    	발생포인트	= StringUtils.getString( bWorkBytes , index, len );
		index += len; len = 9;
    	가용포인트	= StringUtils.getString( bWorkBytes , index, len );
		index += len; len = 9;
    	누적포인트	= StringUtils.getString( bWorkBytes , index, len );
		index += len;
    }
	
}
