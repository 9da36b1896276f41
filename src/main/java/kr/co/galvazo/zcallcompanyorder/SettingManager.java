/*
 * Keeps the app's settings as string values in the default SharedPreferences under fixed key
 * strings, behind one shared instance obtained with getInstance. Every setter goes through
 * setString, which commits one key at a time. Every getter goes through getString with a per-key
 * default, usually an empty string or "0". Three methods read the device rather than stored
 * values: getPhoneNumber asks the telephony service for the line number and falls back to the
 * stored phone number, getVersionName reads the installed package's version name, and
 * getSimOperatorName reads the live SIM operator. The key string values are what is written to
 * storage, so changing one leaves previously saved values unreachable.
 */
package kr.co.galvazo.zcallcompanyorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.util.Calendar;
import java.util.Date;

public final class SettingManager {
	
	//==============================================================================================
	// setting app
	//==============================================================================================
	
	private static final String SETTING_SERVER_IP				= "SETTING_SERVER_IP";
	private static final String SETTING_PHONENUM				= "SETTING_PHONENUM";
	private static final String SETTING_FONT_SIZE				= "SETTING_FONT_SIZE";
	private static final String SETTING_LIST_FONT_SIZE			= "SETTING_LIST_FONT_SIZE";
	private static final String SETTING_DIALOG_FONT_SIZE		= "SETTING_DIALOG_FONT_SIZE";
	private static final String SETTING_MY_LOCATION 			= "SETTING_MY_LOCATION";
	private static final String SETTING_SERVER_CHECK 			= "SETTING_SERVER_CHECK";
	private static final String SETTING_VAN_NAME 				= "SETTING_VAN_NAME";
	private static final String SETTING_VAN_ID 					= "SETTING_VAN_ID";
	private static final String SETTING_VAN_IP 					= "SETTING_VAN_IP";
	private static final String SETTING_BT_ID 					= "SETTING_BT_ID";
	
	//==============================================================================================
	// printer setting
	//==============================================================================================
	
	private static final String SETTING_CENTER_PHONE 			= "SETTING_CENTER_PHONE";
	/**
	 * The stored key is this string value, which lacks the SETTING_ prefix that the constant's
	 * name carries; only the value decides what is read back.
	 */
	private static final String SETTING_SIM_OPERATOR_NAME		= "SIM_OPERATOR_NAME";
	private static final String SETTING_MACHINE					= "SETTING_MACHINE";
	private static final String SETTING_COMPANY_NAME			= "SETTING_COMPANY_NAME";
	private static final String SETTING_COMPANY_ADDR			= "SETTING_COMPANY_ADDR";
	private static final String SETTING_OWNER					= "SETTING_OWNER";
	private static final String SETTING_COMPANY_TEL				= "SETTING_COMPANY_TEL";
	private static final String SETTING_SAUPJA 					= "SETTING_SAUPJA";
	private static final String SETTING_TAX 					= "SETTING_TAX";
	private static final String SETTING_IP_STATE 				= "SETTING_IP_STATE";
	private static final String SETTING_SET_PDAVER 				= "SETTING_SET_PDAVER";
	private static final String SETTING_SKTKTLG 				= "SETTING_SKTKTLG";
	private static final String SETTING_FILE_DATE 				= "SETTING_FILE_DATE";
	
	//==============================================================================================
	// demon setting
	//==============================================================================================
	
	private static final String SETTING_ACCEPTAUTO_CHECK		= "SETTING_ACCEPTAUTO_CHECK";
	private static final String SETTING_CENTER_MESSAGE			= "SETTING_CENTER_MESSAGE";
	private static final String SETTING_CENTER_NOTICE			= "SETTING_CENTER_NOTICE";
	private static final String SETTING_COM_ID					= "SETTING_COM_ID";
	
	//==============================================================================================
	// KicosData setting
	//==============================================================================================
	
	private static final String SETTING_SALE_NO 				= "SETTING_SALE_NO";
	private static final String SETTING_APPROVAL_NO 			= "SETTING_APPROVAL_NO";
	private static final String SETTING_AMOUNT 					= "SETTING_AMOUNT";
	    
	/**
	 * Created on the first getInstance call and kept for the rest of the process; nothing resets
	 * it.
	 */
	private static SettingManager instance = null;
	private SharedPreferences prefs;
	/**
	 * The Context from first creation, used later for the package name and the telephony service
	 * lookup.
	 */
	private Context context = null;
	private TelephonyManager telephonyManager;
    private PackageManager packageManager;

    /**
     * It is synchronized so that two threads calling at the same moment cannot each build an
     * instance. Only the first caller's ctx is used and later ctx arguments are ignored, so every
     * caller shares the same preferences and services.
     */
    public static synchronized SettingManager getInstance(Context ctx)
    {
    	if (instance == null)
    	{
    		instance = new SettingManager(ctx);
    	}
    	
    	return instance;
    }

    private SettingManager(Context ctx)
    {
    	context = ctx;
    	// These are the app's default preferences, so any other code using
    	// getDefaultSharedPreferences sees, and can overwrite, these same keys.
    	prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Kept for getVersionName.
		packageManager = context.getPackageManager();
    }
    
    /**
     * Writes one key per commit, so setting several values costs one write each. commit() finishes
     * the write before returning, and its boolean result is ignored. A null value removes the key,
     * after which the matching getter returns its default.
     */
    private void setString(String key, String value)
    {
    	SharedPreferences.Editor ed = prefs.edit();        
    	ed.putString(key, value);
    	ed.commit();
    }
    
    /**
     * Returns defValue when the key was never written or has been removed.
     */
    private String getString(String key, String defValue)
    {
    	return prefs.getString(key, defValue);
    }
    
    //==============================================================================================
 	// setting app
 	//==============================================================================================
    
    public void setServerIp(String serverIp)
	{
    	// Stored exactly as given, with no format check.
    	this.setString(SETTING_SERVER_IP, serverIp);
	}

	public String getServerIp()
	{
		return this.getString(SETTING_SERVER_IP, "");
	}
	
	public void setIpState(String ipState)
	{
		this.setString(SETTING_IP_STATE, ipState);
	}

	public String getIpState()
	{
		return this.getString(SETTING_IP_STATE, "");
	}
	
	
	public void setPdaVer(String pdaVer)
	{
		this.setString(SETTING_SET_PDAVER, pdaVer);
	}

	public String getPdaVer()
	{
		return this.getString(SETTING_SET_PDAVER, "");
	}
	
	public void setCenterPhone(String centerPhone)
	{
		this.setString(SETTING_CENTER_PHONE, centerPhone);
	}

	public String getCenterPhone()
	{
		return this.getString(SETTING_CENTER_PHONE, "");
	}
	
	/**
	 * Font sizes are stored as text and converted by callers. An unset size comes back as an empty
	 * string, which Integer.parseInt would reject.
	 */
	public void setFontSize(String fontSize)
	{
		this.setString(SETTING_FONT_SIZE, fontSize);
	}

	public String getFontSize()
	{
		return this.getString(SETTING_FONT_SIZE, "");
	}
	
	public void setListFontSize(String fontSize)
	{
		this.setString(SETTING_LIST_FONT_SIZE, fontSize);
	}

	public String getListFontSize()
	{
		return this.getString(SETTING_LIST_FONT_SIZE, "");
	}
	
	public void setDialogFontSize(String fontSize)
	{
		this.setString(SETTING_DIALOG_FONT_SIZE, fontSize);
	}

	public String getDialogFontSize()
	{
		return this.getString(SETTING_DIALOG_FONT_SIZE, "");
	}
	
    public void setMachine(String machine_select) {
        this.setString(SETTING_MACHINE,machine_select);
    }

    public String getMachine() {
        // An unset value reads as "0" here, as it does in getSAUPJA, getTAX, getVanName, getSKL,
        // getServerCheck, getAcceptAutoCheck, getMyLocation, getComId, getSaleNo, getApprovalNo
        // and getAmount; most other getters return an empty string.
        return this.getString(SETTING_MACHINE,"0");
    }
   
    public void setCompanyName(String companyName) {
        this.setString(SETTING_COMPANY_NAME,companyName);
    }

    public String getCompanyName() {
        return this.getString(SETTING_COMPANY_NAME,"");
       
    }
    
    public void setCompanyAddr(String companyAddr) {
        this.setString(SETTING_COMPANY_ADDR,companyAddr);
    }

    public String getCompanyAddr() {
        return this.getString(SETTING_COMPANY_ADDR,"");
       
    }
    
    public void setCompanyOwner(String companyOwner) {
    	this.setString(SETTING_OWNER,companyOwner);
    }

    public String getCompanyOwner() {
        return this.getString(SETTING_OWNER,"");
      
    }
    
    public void setCompanyTel(String companyTel) {
        this.setString(SETTING_COMPANY_TEL,companyTel);
    }

    public String getCompanyTel() {
        return this.getString(SETTING_COMPANY_TEL,"");
      
    }

    public void setSAUPJA(String saupja_no) {
        this.setString(SETTING_SAUPJA,saupja_no);
    }

    public String getSAUPJA() {
        return this.getString(SETTING_SAUPJA,"0");
    }
    
    public void settax(String tax_select) {
        this.setString(SETTING_TAX,tax_select);
    }

    public String getTAX() {
        return this.getString(SETTING_TAX,"0");
        
    }
    
    public void setVanName(String vanname_select) {
        this.setString(SETTING_VAN_NAME,vanname_select);
    }

    public String getVanName() {
        return this.getString(SETTING_VAN_NAME,"0");
    }
   
    public void setVanId(String vanid) {
        this.setString(SETTING_VAN_ID,vanid);
    }
    
    public String getVanId() {
        return this.getString(SETTING_VAN_ID,"");
    }
    
    /**
     * Address of the VAN that CardMain dials; empty means the server_ip its caller hands on.
     */
    public void setVanIp(String vanip) {
        this.setString(SETTING_VAN_IP,vanip);
    }

    public String getVanIp() {
        return this.getString(SETTING_VAN_IP,"");
    }
    
    public void setBtId(String btid) {
        this.setString(SETTING_BT_ID,btid);
    }
  
    public String getBtId() {
        return this.getString(SETTING_BT_ID,"");
    }
    
    public void setSKL(String skl_select) {
        this.setString(SETTING_SKTKTLG,skl_select);
    }

    public String getSKL() {
        return this.getString(SETTING_SKTKTLG,"0");
    }
   
    public void setPhoneNum(String phonenum) {
        this.setString(SETTING_PHONENUM,phonenum);
    }
    
    /**
     * This is the stored number, which getPhoneNumber uses only when the telephony service reports
     * no line number.
     */
    public String getPhoneNum() {
        return this.getString(SETTING_PHONENUM,"");
    }
    
    public String getPhoneNumber() {
    	String phone_number = "";
    	String ret_num = "";
        phone_number = telephonyManager.getLine1Number();
        
        if (StringUtils.isEmpty(phone_number)) {
        	ret_num = getPhoneNum();
        }
        else {
        	try {
        		// convert the +82 country prefix to a domestic leading 0
        		if(phone_number.substring(0, 3).equals("+82")) {
        			ret_num = "0"+phone_number.substring(3);
        		}
        		else {
        			// Other numbers are returned as reported, by asking the service again rather
        			// than reusing phone_number.
        			ret_num = telephonyManager.getLine1Number();
        		}
        	} catch (Exception e) {
        		// A reported number shorter than three characters makes substring throw, so it
        		// ends up here and is returned unchanged.
        		ret_num = telephonyManager.getLine1Number();
			}
        	
        }
        return ret_num;
	}
    
    /**
     * Looks up the package info for this app's own package name and returns its versionName. If
     * the lookup throws NameNotFoundException, it returns an empty string.
     */
    public String getVersionName() {
    	String version = "";
    	try {
    		String packageName = context.getPackageName();
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		return version;
    }
    
    public void setServerCheck(String server_check) {
        this.setString(SETTING_SERVER_CHECK,server_check);
    }

    public String getServerCheck() {
        return this.getString(SETTING_SERVER_CHECK,"0");
    }

	//==============================================================================================
 	// demon setting
 	//==============================================================================================
    public void setAcceptAutoCheck(String accept_check) {
        this.setString(SETTING_ACCEPTAUTO_CHECK,accept_check);
    }

    public String getAcceptAutoCheck() {
        return this.getString(SETTING_ACCEPTAUTO_CHECK,"0");
    }

	public void setCenterMessage(String center_msg) {
		this.setString(SETTING_CENTER_MESSAGE,center_msg);
	}

	public String getCenterMessage() {
		return this.getString(SETTING_CENTER_MESSAGE,"");
	}
	
	public void setCenterNotice(String center_notice) {
		this.setString(SETTING_CENTER_NOTICE,center_notice);
	}

	public String getCenterNotice() {
		return this.getString(SETTING_CENTER_NOTICE,"");
	}
	
	public void setMyLocation(String location_select) {
		this.setString(SETTING_MY_LOCATION,location_select);
	}

	public String getMyLocation() {
		return this.getString(SETTING_MY_LOCATION,"0");
	}
	   
	//==============================================================================================
 	// For Demon
 	//==============================================================================================
	 public void setComId(String ComId) {
	    	this.setString(SETTING_COM_ID,ComId);
	    }

    public String getComId() {
		return this.getString(SETTING_COM_ID,"0");	
    }

	//==============================================================================================
 	// For Kicos Data
 	//==============================================================================================
    public void setSaleNo(String SaleNo) {
    	this.setString(SETTING_SALE_NO,SaleNo);
    }

    public String getSaleNo() {
		return this.getString(SETTING_SALE_NO,"0");	
    }
    
    public void setApprovalNo(String ApprovalNo) {
    	this.setString(SETTING_APPROVAL_NO,ApprovalNo);
    }

	public String getApprovalNo() {
		return this.getString(SETTING_APPROVAL_NO,"0");	
	}
	
	public void setAmount(String Amount) {
    	this.setString(SETTING_AMOUNT,Amount);
    }

	/**
	 * The amount is kept as text, like the sale and approval numbers, and its "0" default still
	 * parses as a number.
	 */
	public String getAmount() {
		return this.getString(SETTING_AMOUNT,"0");
	}
	
	//==============================================================================================
 	// device info
 	//==============================================================================================
	
	public Date getNow() {
		// Takes the current instant from a fresh Calendar in the default time zone and locale; the
		// returned Date itself carries no zone.
		return Calendar.getInstance().getTime();
	}
	
	public void setFileDate(String date)
    {
    	this.setString(SETTING_FILE_DATE, date);
    }
    /**
     * When nothing has been stored, callers get the fixed fallback date string here rather than an
     * empty one.
     */
    public String getFileDate()
    {
    	return this.getString(SETTING_FILE_DATE, "2014-06-25");
    }
	
	
	/**
	 * Reads the operator name from the SIM on each call and never consults the value kept by
	 * setSimOperatorName. A null or empty name becomes the literal "EMPTY".
	 */
	public String getSimOperatorName() {
		TelephonyManager mTelephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String simoper_name = "";
		// getSimOperatorName can be called up to three times here, and each call queries the
		// service again.
		if(mTelephonyManager.getSimOperatorName() != null && !mTelephonyManager.getSimOperatorName().equals("")) {
			simoper_name = mTelephonyManager.getSimOperatorName();
		}
		else {
			simoper_name = "EMPTY";
		}
		return simoper_name;
	}
	
	/**
	 * Only writes this key; nothing in this class reads it back.
	 */
	public void setSimOperatorName(String simoperator) {
    	this.setString(SETTING_SIM_OPERATOR_NAME,simoperator);
    }
	
}
