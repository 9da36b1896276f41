/*
 * Holds the device details that MCT_set_print_info decodes. The two 8-byte arrays are pre-sized
 * because it copies into them instead of replacing them.
 */
package com.dranerio.util.parser;

public class MCT_PrintInformation {
	public byte MCT_PRODUCTCODE;
	public String MCT_FWVer;
	public String MCT_SerialNo;
	public String MCT_GROUPID;
	public byte[] MCT_SAMID = new byte [8];
	public byte[] MCT_SAMPCHIPNO = new byte [8];
	public boolean MCT_PRINT_YN;
	public boolean MCT_CARD_YN;
	public boolean MCT_MSR_TR2_YN;
	public boolean MCT_SIGN_YN;
	
	public MCT_PrintInformation() {}
}
