/*
 * Builds the outgoing approval frame for a card sale. Callers fill the public header and
 * transaction fields, then call MakeAuthProc. MakeAuthProc encrypts the raw signature through
 * SolvoTia_Module and reads the length prefix of the result. MakeCreditSign then pads the fields
 * to fixed widths and joins them into a body, and wraps that body with control bytes, a length, a
 * signature header and the encrypted signature in SendData. The Context given to the constructor
 * is only used to reach the telephony and Wi-Fi services.
 */
package solvotia.module;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.PriveVia.SolvoTia_Module;

public class SolvoTia_MakeAuth {
	
	Context context;
	
	/**
	 * Holds the GF_Encrypt result; its first four characters are parsed as SignLen, and SignLen
	 * bytes starting from index 0 are copied into the frame.
	 */
	byte[] SignEnData;
	int SignLen;
	/**
	 * Holds the frame that MakeCreditSign builds; the real frame length is written as digits at
	 * offsets 1 to 4, and the rest of the buffer stays zero.
	 */
	byte[] SendData;
	   
	String  strSendBuf;
	String  strCardNum;
	String  strAmount;
	String  catID;
	String  bizNum;
	String  BusinessNum;
	String  resCode;
	String  resMsg;
	String  uniqueNum;
	String  bizName;
	String  ownerName;
	String  bizAddress;
	String  bizPhone;
	String  bizCall;
	String  reservedA;
	String  ReservedA;
	String  reservedB;
	String  ReservedB;
	/**
	 * The padding loops call length() on most of these fields, so those must be non-null. Fields
	 * that are not padded (TransType, TransCode, MsgType, TID, TransDate, MsgVer, ResCode, Wcc,
	 * FullChipOption) go into the body as given, so callers must supply them at their exact
	 * widths.
	 */
	public	String  MsgType;
	public	String  TransType;	/* 제품구분 */
	public	String  TransCode;	/* 전송구분 */ 
	public	String  DeviceInfo;
	public	String  SoftWareVer;	/* 단말기 프로그램 버전 */
	public	String  TID;			/* 단말기 ID */
	/**
	 * Whatever a caller sets here is replaced in MakeCreditSign by the device identifier.
	 */
	public	String  UniqueID;		/* 단말기 고유번호 */
	public	String  UniqueNum;
	public	String  TransDate;	/* 거래일자 */
	public	String  MsgVer;		/* 전문버전 */
	public	String  ResCode;
	public	String  HdReserved;
	public	String  Wcc;
	public	String  Track2Data;	/* 카드번호 */
	public	String  FullChipOption;
	public	String  GS;
	public	String  Installment;	/* 할부개월 */
	public	String  Amount;		/* 거래금액 */
	public	String  Tax;			/* 세금 */
	public	String  Service;		/* 봉사료 */
	
	public	String	Authority;		/* 원승인번호 */
	public	String	AuthorityDate;	/* 원거래 일자 */
	public	String	AuthBusinessNum;/* Agency 사업자번호 */
	public	String	PassWord;
	public	String	PayCode;
	public	String	UserInfo;		/* 사용자 정보 */ 
	public	String	DongleInfo;
	public	String	etcInfo;
	public	String	etcInfoA;
	public	String	etcInfoB;
	public	String	S01Reserved;
	public	String	EMVData;
	public	String	ProductCode;
	public	String	S0AReserved;
	
	/**
	 * Constructor
	 * 클래스를 호출시 그 클래스를 호출한 화면의 Context를 받기 위해
	 * @param context
	 */
	public SolvoTia_MakeAuth(Context context){
		// Stored for the system service lookups in MakeCreditSign.
		this.context = context;
	}
	
	String		SignLenData;
	/**
	 * After MakeCreditSign runs, this holds the 24-character signature header text.
	 */
	public String	SignDataLen;

	/******************************************************************************/
	/* 매출 전문생성                                                                  */
	/******************************************************************************/
	public		byte[]  MakeAuthProc(byte[] Rawdata)
	{
		SolvoTia_Module mod = new SolvoTia_Module();
		
		/* 전자서명 초기화 */
		SignEnData     = new byte[2048];

		// The result must begin with four characters that parse as an int; for example, a prefix
		// of "0512" gives a SignLen of 512.
		SignEnData = mod.GF_Encrypt(Rawdata);		   
		
		// If the result has fewer than four characters, substring throws
		// StringIndexOutOfBoundsException; if they are not digits, parseInt throws
		// NumberFormatException.
		SignLenData = new String(SignEnData).substring(0, 4);
		SignLen = Integer.parseInt(SignLenData);

		// A non-positive length stops here: no frame is built, so no approval is asked.
		if(SignLen <= 0) {
			Log.d("Sign Encrypt Error","Return="+Integer.toString(SignLen));
			throw new IllegalStateException("Sign Encrypt Error " + SignLen);
		}

		// MakeCreditSign reads the SignEnData and SignLen set above, so it must run after them.
		MakeCreditSign();	   /* 승인 전문생성 */
		
		return (SendData);
	}

	/******************************************************************************/
	/* 매출 전문생성                                                                  */
	/******************************************************************************/
	public	void	MakeCreditSign()
	{
		// The frame is laid out as STX, four length digits, 0x1F, the body, two 0x1D bytes, a
		// 24-byte signature header, the signature bytes and ETX.
		Log.d("MakeAuthProc","MakeAuthProc()");
		/* 전문생성 */
		String	MacAddress="";
		int		cnt = 0;
		// The body, 33 bytes of framing and header, and SignLen signature bytes must all fit in
		// 4096 bytes, or a copy throws.
		SendData 	= new byte[4096];
		
		TelephonyManager	telephonyManager	= (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		WifiManager wfManager 					= (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	    WifiInfo wfInfo 						= wfManager.getConnectionInfo();
	   
		MacAddress 			= wfInfo.getMacAddress();
		telephonyManager.getDeviceId();						// 장치 ID
		telephonyManager.getDeviceSoftwareVersion();			// Software Version Code(SVN)
		
		String getSimSerialNumber 						= telephonyManager.getSimSerialNumber();	// Sim Serial Number
		telephonyManager.getLine1Number();					// 전화번호
		String android_id 	= Build.MODEL;
	    
		// The identifier is cut to 20 characters and padded below; for example, a 17-character MAC
		// address and a 19-digit serial give 36 characters, and the 20 kept are the whole MAC
		// address plus three serial digits.
		UniqueID	= MacAddress + getSimSerialNumber;					// 20Byte 용 MacAddress + Sim Serial Number
	    if(UniqueID.length() > 20) UniqueID=UniqueID.substring(0, 20);
	    
		/* 데이터 정렬 채움 */
		for(cnt = DeviceInfo.length(); cnt < 6; cnt++) DeviceInfo += " "; 		/*총6자리*/
		for(cnt = SoftWareVer.length(); cnt < 10; cnt++) SoftWareVer += " ";	/*총10자리*/
		for(cnt = UniqueID.length(); cnt < 20; cnt++) UniqueID += " ";			/*총20자리*/
		for(cnt = UniqueNum.length(); cnt < 10; cnt++) UniqueNum += " ";		/*총10자리*/
		for(cnt = HdReserved.length(); cnt < 43; cnt++) HdReserved += " ";		/*총43자리*/
		for(cnt = Track2Data.length(); cnt < 40; cnt++) Track2Data += " ";		/*총40자리*/
		// Numeric fields are zero-padded on the left and text fields space-padded on the right;
		// for example, an Amount of "15000" becomes "000015000". The padding is written back into
		// the fields, values longer than their width are kept whole and shift every later field,
		// and a second call finds the fields already at width.
		for(cnt = Installment.length(); cnt < 2; cnt++) Installment = "0" + Installment;		/*총2자리*/
		for(cnt = Amount.length(); cnt < 9; cnt++) Amount = "0" + Amount;		/*총9자리*/
		for(cnt = Tax.length(); cnt < 9; cnt++) Tax = "0" + Tax;				/*총9자리*/
		for(cnt = Service.length(); cnt < 9; cnt++) Service = "0" + Service;	/*총9자리*/
		for(cnt = Authority.length(); cnt < 12; cnt++) Authority += " ";		/*총12자리*/
		for(cnt = AuthorityDate.length(); cnt < 6; cnt++) AuthorityDate += " ";	/*총6자리*/
		for(cnt = AuthBusinessNum.length(); cnt < 10; cnt++) AuthBusinessNum += " ";	/*총10자리*/
		for(cnt = PassWord.length(); cnt < 18; cnt++) PassWord += " ";			/*총18자리*/
		for(cnt = PayCode.length(); cnt < 2; cnt++) PayCode += " ";				/*총2자리*/
		for(cnt = UserInfo.length(); cnt < 72; cnt++) UserInfo += " ";			/*총72자리*/
		for(cnt = DongleInfo.length(); cnt < 12; cnt++) DongleInfo += " ";		/*총12자리*/
		for(cnt = etcInfo.length(); cnt < 8; cnt++) etcInfo += " ";
		for(cnt = etcInfoA.length(); cnt < 64; cnt++) etcInfoA += " ";
		for(cnt = etcInfoB.length(); cnt < 128; cnt++) etcInfoB += " ";
		for(cnt = S01Reserved.length(); cnt < 64; cnt++) S01Reserved += " ";
		for(cnt = ProductCode.length(); cnt < 16; cnt++) ProductCode += " ";

		// The order of concatenation is the wire layout. ProductCode is padded but not added to
		// the body; it goes into the signature header instead.
		String strTemp = TransType+ 
				TransCode + DeviceInfo + SoftWareVer +UniqueID + 
				UniqueNum + MsgType + TID + TransDate + MsgVer + 
				ResCode + HdReserved + Wcc + Track2Data + FullChipOption +
				Installment + Amount + Tax +Service + Authority +
				AuthorityDate + AuthBusinessNum + PassWord + PayCode + UserInfo +
				DongleInfo + etcInfo + etcInfoA + etcInfoB + S01Reserved;
		   
		// getBytes uses the platform default charset, so non-ASCII text can take more bytes than
		// the field's padded character width.
		byte[] Tempbuf = strTemp.getBytes();	
		// The copy length is the byte count of the body.
		int  msgLen = Tempbuf.length;
		  
		// Header
		SendData[0] = 0x02;
		// 패킷 길이 Skip
		SendData[5] = 0x1F;
		   
		// The body starts at offset 6, after STX, the four length digits and 0x1F.
		System.arraycopy(Tempbuf,0, SendData,6,msgLen);
		   
		// From here on, msgLen is the next write offset in SendData rather than the body size.
		msgLen += 6;		// stx(1),length(4), 0x1F(1)
		SendData[msgLen] = 0x1D;  // 구분1Byte
		msgLen += 1;
		SendData[msgLen] = 0x1D;  // 구분1Byte
		msgLen += 1;

		// The header is four digits of SignLen+20, then the 16-character ProductCode, then four
		// digits of SignLen; for example, a SignLen of 512 gives "0532" + ProductCode + "0512".
		String strSignLen = Integer.toString(SignLen+20);
		for(cnt = strSignLen.length(); cnt < 4; cnt++) {
			strSignLen = "0" + strSignLen;
		}
		SignDataLen = strSignLen + ProductCode;
		
		strSignLen = Integer.toString(SignLen);
		for(cnt = strSignLen.length(); cnt < 4; cnt++) {
			strSignLen = "0" + strSignLen;
		}
		SignDataLen += strSignLen;
		
		byte[] SignBuf = SignDataLen.getBytes();
		// Exactly 24 bytes are copied, so any longer ProductCode or five-digit length pushes the
		// end of the header past the copied part.
		System.arraycopy(SignBuf, 0, SendData, msgLen,24);
		msgLen += 24;
		// Sign Data Copy
		System.arraycopy(SignEnData, 0, SendData,msgLen,SignLen);
		msgLen += SignLen;

		// ETX
		SendData[msgLen] = 0x03;

		// 전문길이 셋팅
		String strlen = Integer.toString(msgLen+1);
		// The frame length counts bytes 0 through ETX, which is msgLen+1; for example, an ETX at
		// offset 900 gives "0901".
		for(cnt = strlen.length(); cnt < 4; cnt++) {
			strlen = "0" + strlen;
		}

		byte[] temp = strlen.getBytes();
		System.arraycopy(temp, 0, SendData, 1,4);
		  
		return;
	}
	
	/******************************************************************************/
	/* 현금 전문생성                                                                 */
	/******************************************************************************/
	public	void	MakeCashProc()
	{
	}
	
	/******************************************************************************/
	/* 포인트 전문생성                                                                 */
	/******************************************************************************/
	public	void	MakePointProc()
	{
		   
		return;
	}
}
