/*
 * Holds static state shared across screens: the chosen Bluetooth device name and address, the
 * current mode, the MCT_API1 instance and sign pad, device capability strings and one shared
 * progress dialog. The MH_ constants are compared with Message.what in handlers such as
 * MCTDeviceList's search handler.
 */
package kr.co.galvazo.zcallcompanyorder;

import android.app.ProgressDialog;
import android.content.Context;

import com.dranerio.mct.MCT_API1;
import com.dranerio.mct.MCT_SignPad;

public class MCTAppDef{

	public static final String DEBUG = "MCTTest";
	public static int SCREEN_WIDTH = 0;
	public static int SCREEN_HEIGHT = 0;


	//Bluetooth
	public static String mBTAddress = "";
	public static String mBTName = "";
	public static boolean mBluetoothStatus = false;
	
	public static int cur_Mode;
	public final static int NORMAL_MODE = 1;
	public final static int CARD_MODE = 2;
	public final static int ID_CARD_MODE = 3;
	public final static int SIGN_MODE = 4;
	
	
	/**
	 * MCTDeviceList calls this directly in onCreate, its buttons and onDestroy, so it must be
	 * assigned before that screen opens.
	 */
	public static MCT_API1 MCT;


	/**  Define Bluetooth Handler*/
	public static final int MH_SEARCH_DEVICE_LIST = 2;

	public static final int MH_SEARCH_DEVICE_LIST_END = 3;

	public static final int MH_CARD_DATA = 4;
	public static String CARD_DATA = "";

	public static final int MH_CARD_CARD_ERROR_CONTINUE = 5;
	public static final int MH_CARD_CARD_ERROR_END = 6;
	public static final int MH_SIGN_POINT_DATA = 7;
	public static final int MH_SEARCH_DEVICE_ERROR = 14;
	
	public static final int MH_CARD_ID_DATA = 16;
	public static final int MH_CARD_ID_ERROR_CONTINUE = 17;
	public static final int MH_CARD_ID_ERROR_END = 18;

	public static String SIGN_YN;
	public static String PRINT_YN;
	public static String RF_YN;
	public static String MSR_YN;
	public static String PRINT_CODE;
	public static String FW_VERSION;


	public static MCT_SignPad SiGNPAD;

	/**  Progress Dialog  **/
	public static ProgressDialog dProg;
	public static String PSNO;

	//progress dialog call func
	public static void DialogProgress(Context mcontext,String msg)
	{
		// Each call replaces dProg without dismissing the earlier dialog, so only the latest one
		// can still be dismissed through this field.
		dProg = ProgressDialog.show(mcontext, "", msg);
	}

	
}
