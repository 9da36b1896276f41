/*
 * A settings screen that loads stored values from SettingManager into text fields and three
 * spinners, and writes them all back when Save is pressed. Spinner choices are kept as position
 * strings in the str_* fields, which are shared between the listeners set in onCreate and the save
 * branch of onClick. A phone-number lookup runs on a Man_Thread, and its JSON reply comes back
 * through mHandler, which fills in the server IP, a verification status and the center phone. The
 * Bluetooth id can be picked in MCTDeviceList and returned through onActivityResult. Another
 * button emails a device and settings report through a share chooser.
 */
package kr.co.galvazo.zcallcompanyorder;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dranerio.mct.MCT_API1;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

import kr.co.galvazo.companyorder.R;

/**
 * The activity is its own click and touch listener for all five buttons, so both callbacks tell
 * the buttons apart by comparing the view with each field.
 */
public class Navi_Setup extends Activity implements View.OnClickListener, View.OnTouchListener{
	Button bt_machine_search;
	Button bt_cancel;
	Button bt_save;
	Button bt_phone_search;
	Button bt_error;

	EditText et_phone_number;
	EditText et_btid;
	EditText et_server_ip;
	EditText et_server_ip_temp;
	EditText et_font_size;
	EditText et_center_number;
	EditText et_saupja;
	

	Spinner sp_machine;
	Spinner sp_telecom;
	Spinner sp_myposition;

	TextView tv_machine;
	TextView tv_telecom;
	TextView tv_myposition;
	TextView tv_phone_number;
	TextView tv_center_number;
	TextView tv_saupja;
	TextView tv_btid;
	TextView tv_font_size;
	TextView tv_version;
	

	/**
	 * These hold spinner positions as decimal strings such as "0" or "2". onCreate reads them from
	 * settings, the spinner listeners update them, and they are persisted only in the save branch.
	 */
	String str_telecom="";
	String str_machine="";
	String str_mylocation="";
	String str_btid="";
	
	Context coxt;
	
	private SettingManager settingManager;
	/**
	 * The key sent with the phone lookup, built once in onCreate from the current date.
	 */
	private String spamkey;
	
	//폰 정보 등록관련 
    private Man_Thread mThread;
    /**
     * The endpoint handed to every Man_Thread started by Phone_Search.
     */
    private String url_juso = "http://www.service-host.example/appdata/companyjob/companyjobload.php";
    private String mResult;
    /**
     * Replaced with a freshly parsed list on each message that mHandler receives.
     */
    private ArrayList<Man_Info> Items;
	

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
         super.onCreate(savedInstanceState);
                  
         setContentView(R.layout.navi_setup);  
         
         //인스턴스 생성
         settingManager = SettingManager.getInstance(this);
         
 		// Shows a custom action bar view with an up arrow, titles it, and hides its connection
 		// indicator on this screen.
 		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
 		getActionBar().setCustomView(R.layout.actionbar_layout);
 		TextView mytext = (TextView)findViewById(R.id.mytext);
 		mytext.setText(" 설정");
 		TextView iv_connect = (TextView)findViewById(R.id.iv_connect);
 		iv_connect.setVisibility(View.GONE);
 		
       tv_version = (TextView)findViewById(R.id.tv_version);
       et_phone_number = (EditText)findViewById(R.id.et_phone_number); 
       et_center_number = (EditText)findViewById(R.id.et_center_number); 
       et_saupja = (EditText)findViewById(R.id.et_saupja); 
       et_btid = (EditText)findViewById(R.id.et_btid); 
       et_server_ip = (EditText)findViewById(R.id.et_server_ip); 
       et_server_ip_temp = (EditText)findViewById(R.id.et_server_ip_temp); 
       et_font_size = (EditText)findViewById(R.id.et_font_size); 
       bt_phone_search = (Button)findViewById(R.id.bt_phone_search); 
       bt_save = (Button)findViewById(R.id.bt_save); 
       bt_machine_search = (Button)findViewById(R.id.bt_machine_search); 
       bt_cancel = (Button)findViewById(R.id.bt_cancel); 
       bt_error = (Button)findViewById(R.id.bt_error); 
       sp_machine = (Spinner)findViewById(R.id.sp_machine); 
       sp_telecom = (Spinner)findViewById(R.id.sp_telecom); 
       sp_myposition = (Spinner)findViewById(R.id.sp_myposition); 

       tv_phone_number = (TextView)findViewById(R.id.tv_phone_number); 
       tv_center_number = (TextView)findViewById(R.id.tv_center_number); 
       tv_saupja = (TextView)findViewById(R.id.tv_saupja); 
       tv_btid = (TextView)findViewById(R.id.tv_btid); 
       tv_telecom = (TextView)findViewById(R.id.tv_telecom); 
       tv_myposition = (TextView)findViewById(R.id.tv_myposition);
       tv_machine = (TextView)findViewById(R.id.tv_machine);
       tv_font_size = (TextView)findViewById(R.id.tv_font_size);
       
       
       // The stored font size is parsed as a float and applied only to the label TextViews, not to
       // the inputs. A non-numeric value throws inside parseFloat, the empty catch swallows it,
       // and the screen keeps its default sizes.
       try{
	       if(!StringUtils.isEmpty(settingManager.getFontSize())){
				if(!settingManager.getFontSize().equals("")){
					float fontsize = Float.parseFloat(settingManager.getFontSize());
					tv_phone_number.setTextSize(fontsize);
					tv_center_number.setTextSize(fontsize);
					tv_saupja.setTextSize(fontsize);
					tv_machine.setTextSize(fontsize);
				    tv_btid.setTextSize(fontsize);
				    tv_telecom.setTextSize(fontsize);
				    tv_font_size.setTextSize(fontsize);
				    tv_myposition.setTextSize(fontsize);
					tv_version.setTextSize(fontsize);
				}
				
			}
       }catch(Exception e){
    	   
       }
       
       coxt = this;
       
       //기기정보를 구하기 위해 선언
       
     	MCTAppDef.MCT = new MCT_API1();
     	
     	MCTAppDef.MCT.MCT_set_printSleep(50);
     	
     	WindowManager manger = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
     	Display display = manger.getDefaultDisplay();
     	// The screen size is stored in static MCTAppDef fields so that other screens can read it.
     	MCTAppDef.SCREEN_WIDTH = display.getWidth();
     	MCTAppDef.SCREEN_HEIGHT = display.getHeight();
     	
     	// Builds a name and address text when a Bluetooth address is known, but the stored
     	// Bluetooth id set later in this method replaces this text in et_btid.
     	if(MCTAppDef.mBTAddress.length() > 0)
     	{
     		String str = "";
    		
    		str = "블루투스 이름 : " + MCTAppDef.mBTName+"\r\n";
    		str = str + "블루투스 주소 : " + MCTAppDef.mBTAddress;
    		et_btid.setText(str);
	
     	}
     	//기기정보를 구하기 위해 선언
       
     // 설정정보를 구하기 위해 선언
     	settingManager = SettingManager.getInstance(this);
        str_telecom = settingManager.getSKL();
        str_machine = settingManager.getMachine();
        str_mylocation = settingManager.getMyLocation();
        str_btid = settingManager.getBtId();
        
        et_server_ip.setText(settingManager.getServerIp());
        et_server_ip_temp.setText(settingManager.getIpState());
        et_phone_number.setText(settingManager.getPhoneNumber());
        et_font_size.setText(settingManager.getFontSize());
        /////////////// 폰 정보 insert용 key값 만들기
  		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
  		TimeZone tz = TimeZone.getTimeZone("Asia/Seoul");
  		df.setTimeZone(tz);       

  		// The date is formatted as yyyyMMdd in Seoul time, turned into an int, increased by 5000
  		// and turned back into a string. For example, a formatted value of 12345678 becomes
  		// "12350678".
  		spamkey = Integer.toString(StringUtils.string2int(df.format(settingManager.getNow()))+5000);
  		/////////////// 폰 정보 insert용 key값 만들기

        et_center_number.setText(settingManager.getCenterPhone());
        et_saupja.setText(settingManager.getSAUPJA());
        tv_version.setText("Ver "+settingManager.getVersionName());
        
        
        
        
        et_btid.setText(str_btid);
        
        //버튼 준비
        bt_phone_search.setOnClickListener(this);
        bt_phone_search.setOnTouchListener(this);
        
        bt_save.setOnClickListener(this);    
        bt_save.setOnTouchListener(this);    
        
        bt_machine_search.setOnClickListener(this);
        bt_machine_search.setOnTouchListener(this);
        
        bt_cancel.setOnClickListener(this);
        bt_cancel.setOnTouchListener(this);
        
        bt_error.setOnClickListener(this);
        bt_error.setOnTouchListener(this);
        
        
        //spinner 준비
        
        String[] machine = new String[]{"MPT_700","AnyCard","M220","M230","M220블루투스","사용안함"};
        ArrayAdapter<String> machineAdapter = new ArrayAdapter<String>(this,
        		R.layout.spinner_center_item, machine);
        machineAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_machine.setAdapter(machineAdapter);
        
        // The stored index string is converted with string2int, so the saved value must be a plain
        // position number.
        sp_machine.setSelection(StringUtils.string2int(str_machine)); //가져온(선택해야할) 아이템 인덱스 넣는다.
        
        
        // Android also calls this for the initial selection, which sets str_machine to the
        // position already chosen.
        sp_machine.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
          @Override
          public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
           str_machine = Integer.toString(position);
          }
          @Override
          public void onNothingSelected(AdapterView<?> parent) {
          }
         }); 
        
        
        
        // Positions 0, 1 and 2 are what setSKL stores, so this order is part of the saved format.
        String[] telecom = new String[] {"SKT", "KT", "LG"};
        ArrayAdapter<String> telecomAdapter = new ArrayAdapter<String>(this,
        		R.layout.spinner_center_item, telecom);
        telecomAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_telecom.setAdapter(telecomAdapter);
        
        sp_telecom.setSelection(StringUtils.string2int(str_telecom)); //가져온(선택해야할) 아이템 인덱스 넣는다.
        
        
        sp_telecom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
          @Override
          public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
           str_telecom = Integer.toString(position);
          }
          @Override
          public void onNothingSelected(AdapterView<?> parent) {
          }
         }); 

        // Position 0 means move to my location and position 1 means don't, and the same position
        // is what setMyLocation stores.
        String[] myposition = new String[] {"내 위치로 이동","내 위치로 이동안함"};
        ArrayAdapter<String> mypositionAdapter = new ArrayAdapter<String>(this,
        		R.layout.spinner_center_item, myposition);
        mypositionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_myposition.setAdapter(mypositionAdapter);
        
        sp_myposition.setSelection(StringUtils.string2int(str_mylocation)); //가져온(선택해야할) 아이템 인덱스 넣는다.
        
        
        sp_myposition.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
          @Override
          public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
           str_mylocation = Integer.toString(position);
          }
          @Override
          public void onNothingSelected(AdapterView<?> parent) {
          }
         }); 

    }

	 @Override
	 public void onClick(View v) {
		 // The checks are separate ifs rather than else-ifs, but a view equals at most one button,
		 // so only one branch runs.
		 if(v==bt_phone_search){
			 // 기기전화번호를 조회한다.
			 Phone_Search();	 
			 // The keyboard is toggled right away, while the lookup result arrives later on
			 // mHandler because the request runs on a background thread.
			 InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			 imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
		 }
			 
		// Text fields are saved as typed, with no validation, and spinners as their position
		// strings. The activity then finishes without setting a result.
		if(v==bt_save){
			settingManager.setPhoneNum(et_phone_number.getText().toString());
			settingManager.setCenterPhone(et_center_number.getText().toString());
			settingManager.setSAUPJA(et_saupja.getText().toString());
			settingManager.setFontSize(et_font_size.getText().toString());
			
			settingManager.setSKL(str_telecom);
			settingManager.setMachine(str_machine);
			settingManager.setMyLocation(str_mylocation);
			
			settingManager.setBtId(et_btid.getText().toString());
			settingManager.setServerIp(et_server_ip.getText().toString());
			settingManager.setIpState(et_server_ip_temp.getText().toString());
			
			finish(); 

		}
		// Request code 0 is not checked when the result comes back, because onActivityResult
		// handles any reply the same way.
		if(v==bt_machine_search){
            // BT기기 검색
			Intent intent = new Intent(getApplicationContext(),MCTDeviceList.class);
    		startActivityForResult(intent, 0);
		}
		if(v==bt_cancel){
			finish();          	
		}
		// The report lists Build fields, the SIM operator, the latitude and longitude held in
		// MainActivity's static fields, and then the settings. The center IP comes from saved
		// settings, while the other values come from the on-screen widgets, so unsaved edits show
		// up for everything except the IP.
		if(v == bt_error){
			try
    		{  
				
				String myphonedata= "";
				myphonedata = "1. 기기정보";
				// The inner catch keeps a failure while reading Build fields from stopping the
				// rest of the report.
				try
				{
					myphonedata = myphonedata +"\nBOARD : "+ android.os.Build.BOARD;       
					myphonedata = myphonedata +"\nBRAND : "+ android.os.Build.BRAND;         
					myphonedata = myphonedata +"\nCPU_ABI : "+ android.os.Build.CPU_ABI;       
					myphonedata = myphonedata +"\nDEVICE : "+ android.os.Build.DEVICE;
					myphonedata = myphonedata +"\nDISPLAY : "+android.os.Build.DISPLAY;        
					myphonedata = myphonedata +"\nFINGERPRINT : "+ android.os.Build.FINGERPRINT;  
					myphonedata = myphonedata +"\nHOST : "+android.os.Build.HOST;               
					myphonedata = myphonedata +"\nID : "+ android.os.Build.ID;                 
					myphonedata = myphonedata +"\nMANUFACTURER : "+ android.os.Build.MANUFACTURER; 
					myphonedata = myphonedata +"\nMODEL : "+android.os.Build.MODEL;          
					myphonedata = myphonedata +"\nPRODUCT : "+android.os.Build.PRODUCT;
					myphonedata = myphonedata +"\nTAGS : "+ android.os.Build.TAGS;
					myphonedata = myphonedata +"\nTYPE : "+android.os.Build.TYPE;             
					myphonedata = myphonedata +"\nUSER : "+ android.os.Build.USER;             
					myphonedata = myphonedata +"\nVERSION.RELEASE : "+ android.os.Build.VERSION.RELEASE;
				}
				catch(Exception e)
				{
					
				}
				
				// getSimOperatorName gives "x" when no operator name is available.
				myphonedata = myphonedata +"\n통신사 : "+ getSimOperatorName();
				
				myphonedata = myphonedata + "\n위도 : "+MainActivity.latLocation_lat;
				myphonedata = myphonedata + "\n경도 : "+MainActivity.latLocation_lng;
				myphonedata = myphonedata +"\n\n";

		     	myphonedata = myphonedata +"2. 설정정보";
		     	myphonedata = myphonedata +"\n*센터IP : "+ settingManager.getServerIp();

		     	myphonedata = myphonedata +"\n*센터전화 : " + et_center_number.getText().toString();

		     	myphonedata = myphonedata +"\n*폰트사이즈 : " + et_font_size.getText().toString();

		     	myphonedata = myphonedata +"\n*단말기선택 : " + sp_machine.getSelectedItem().toString();

		     	myphonedata = myphonedata +"\n*BT아이디 : " + et_btid.getText().toString();

		     	myphonedata = myphonedata +"\n*통신사 : " + sp_telecom.getSelectedItem().toString();

		     	myphonedata = myphonedata +"\n*기기전화번호 : " + et_phone_number.getText().toString();

		     	myphonedata = myphonedata +"\n*지도내위치선택 : " + sp_myposition.getSelectedItem().toString();
		     	myphonedata = myphonedata +"\n*앱버전 : " + settingManager.getVersionName();
		     	
		          // The intent attaches the log file URI and a fixed recipient and puts the report
		          // in the body. The chooser lets the user pick the mail app.
		          Intent it = new Intent(Intent.ACTION_SEND); 
		          // Uri.fromFile only builds a file URI and does not check that the file exists.
		          Uri uri = Uri.fromFile(new File("/sdcard/galvazo/","Galvazo_Error_Log.txt"));
		          it.setType("plain/text");
		          it.putExtra(Intent.EXTRA_STREAM, uri);
		          it.putExtra(Intent.EXTRA_EMAIL,new String[]{ "support@mail.example" });
		          it.putExtra(Intent.EXTRA_SUBJECT, "오류메시지");
		 
		          it.putExtra(Intent.EXTRA_TEXT, ""+myphonedata);
		          
		          startActivity(Intent.createChooser(it, "Email"));

    		}
    		catch(Exception e)
    		{
    			// The outer catch shows this message for any exception raised while building or
    			// starting the intent.
    			Toast.makeText(getApplicationContext(), "전송할 에러 로그가 없습니다.", Toast.LENGTH_SHORT).show();
    		}  
		}
		
	    
	 }
	
	/**
	 * Returns "x" when TelephonyManager reports a null or empty SIM operator name, and otherwise
	 * returns that name.
	 */
	public String getSimOperatorName() {
        
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        
        if((telephonyManager.getSimOperatorName() != null) && !(telephonyManager.getSimOperatorName().equals("")))
        {
        	return telephonyManager.getSimOperatorName();

        } else {
        	return "x";
        }
        
	}
	
	 /**
	  * Reads the "btid" extra whatever the request and result codes are. If the picker closes
	  * without data, data is null, the NullPointerException is caught, and et_btid keeps its text.
	  */
	 @Override
	   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
           
       	try{
       		String str_title = data.getExtras().getString("btid");
    		et_btid.setText(str_title);
		       	}catch(Exception e){
		       		
		       	}

	   }
	
	 /**
	  * Nothing is sent when the number field is empty. Each tap starts a new thread with the
	  * "officemanload" command, spamkey, the typed number, mHandler for the reply and the
	  * endpoint.
	  */
	 private void Phone_Search(){
		 if(!StringUtils.isEmpty(et_phone_number.getText().toString())){
			Log.i("test", ""+et_phone_number.getText().toString());
			mThread = new Man_Thread("officemanload", spamkey, et_phone_number.getText().toString(), mHandler, url_juso);
			mThread.start();
		}
	    }
	 
	 /**
	  * The handler is created while the activity is constructed on the main thread, so
	  * handleMessage runs on the UI thread and can update the views directly.
	  */
	 Handler mHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            try {
	            	
	                 // 네트웍의 결과를 받는다.
	            	mResult = msg.getData().getString("result");
	               Items =  new ArrayList<Man_Info>();                
	               JsonParser jp = new JsonParser(mResult, Items);
	               Items = jp.Parser();
	               
	                // 결과를 표시한다.
	               // 결과 설정
	               if(Items.size() > 0){
	            	   // Replies whose first entry carries a different key are ignored and leave
	            	   // the screen unchanged.
	            	   if("officemanload".equals(Items.get(0).man_key1)){
	            		   
	            		 //받은 id가 officemanload일때만 아래 실행한다. 
		            	   if("1".equals(Items.get(0).man_results) && "1".equals(Items.get(0).man_records))
		               		{
		            		   //최대한 try로 감싸주자.
		            		   try{
			            		   et_server_ip.setText(Items.get(0).man_serverip); 
				            	   String[] ip = Items.get(0).man_serverip.split("\\.");
				            	   et_server_ip_temp.setText("인증성공("+ip[3]+")");
				            	   et_server_ip_temp.setTextColor(Color.RED);
		            		   }catch(Exception e){
		            			   
		            		   }
	            	   
			               // The center phone is set outside the inner try, so it is updated even
			               // when showing the IP fails.
			               et_center_number.setText(Items.get(0).man_companytel);
		               	   
		               	}else{
	            		   
	            		   
		            	   // On failure the status turns blue, the center number is cleared, and a
		            	   // dialog appears whose only button just closes it.
		            	   et_server_ip_temp.setText("인증실패");
		            	   et_server_ip_temp.setTextColor(Color.BLUE);
		            	   //인증실패시에는 전화번호 없애버리자.
		            	   et_center_number.setText("");		            	
		           		   new AlertDialog.Builder(Navi_Setup.this)
							.setTitle("기기전화번호 확인")
							.setMessage("업소에서 지정된 직원인지 확인 하세요.")
							.setPositiveButton("닫기",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface arg0,
												int arg1) {
										}
							}).show();
		               	   
	            	   }
	            	   }
		               	
	              }

	            } catch (Exception e) {
	                // A missing result, bad JSON or any other error in this block is only logged,
	                // and the screen is left as it was.
	                Log.e("ERROR>>>", e.toString());
	            }
	        }
	    };
	    
		/**
		 * ACTION_DOWN switches the touched button to the "on" background, and ACTION_UP switches
		 * it back to "off". Other actions such as ACTION_CANCEL change nothing, so a cancelled
		 * gesture leaves the button showing "on".
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if(v==bt_phone_search){
					bt_phone_search.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_button_background_on));
				}
				if(v==bt_save){
					bt_save.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_button_background_on));
				}
				if(v==bt_machine_search){
					bt_machine_search.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_button_background_on));
				}
				if(v==bt_cancel){
					bt_cancel.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_button_background_on));
				}
				if(v==bt_error){
					bt_error.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_button_background_on));
				}
				
	        } else if (event.getAction() == MotionEvent.ACTION_UP){
				if(v==bt_phone_search){
					bt_phone_search.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_button_background_off));
				}
				if(v==bt_save){
					bt_save.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_button_background_off));
				}
				if(v==bt_machine_search){
					bt_machine_search.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_button_background_off));
				}
				if(v==bt_cancel){
					bt_cancel.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_button_background_off));
				}
				if(v==bt_error){
					bt_error.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_button_background_off));
				}
				
			}
			// Returning false leaves the event unconsumed, so the click listener still receives
			// the tap.
			return false;
		}

}
