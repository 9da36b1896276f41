/*
 * Runs one card sale on a Bluetooth reader and printer through MCT_API1, with approval and
 * cancellation sent through KiccModule. onCreate reads the order from the launching intent and
 * works out the merchant phone prefix. It then makes sure the KICC shop info is present, sets up
 * the sign pad and buttons, and connects the reader in card mode. _btHandle receives the card data
 * into card_reading and switches the reader to sign mode, and sign_handle collects signature
 * points. The request button renders those points to a BMP file, asks for approval, records the
 * result in the local database and over the socket, and offers a receipt print. Reader state is
 * shared through static fields on MCTAppDef, while the approval fields carry over from the request
 * to the cancel, the print and the result that Close_End hands back.
 */
package kr.co.galvazo.zcallcompanyorder;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dranerio.mct.MCT_API1;
import com.dranerio.mct.MCT_SignPad;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import kicc.module.KiccModule;

import kr.co.kicc.KiccSaveBmp.KiccSaveBmp;
import kr.co.galvazo.companyorder.R;

/**
 * Holds the state of a single sale across the button handlers, the two reader handlers and the
 * dialogs; every method runs on the main thread because all of them are invoked from listeners or
 * Handler callbacks.
 */
public class KiccCardMain extends Activity {
	private Button bt_request;
	private Button bt_request_cancel;
	/**
	 * Signature points in the order they arrive from sign_handle; index i here pairs with index i
	 * in sign_iss, drawBitmap reads both, and the init button and Close_End clear both together.
	 */
	private List<Point> points;
	/**
	 * Per-point flag from the pad, taken from the first int of each point message; in drawBitmap a
	 * 0 at an index above 1 lifts the pen instead of joining that point to the previous one.
	 */
	private ArrayList<Integer> sign_iss;
	private Paint paint;
	private static final int SIGN_COLOR = Color.BLACK;
	private static final int BACK_COLOR = 0xFFE0E0E0;
	/**
	 * Fields of the last approval or cancel reply, split on ';'; the code reads each field from
	 * position 4 onward, dropping a four-character prefix.
	 */
	private String[] response;
	private String total_price1,company_code1,sale_no1,bt_id;
	/**
	 * Start from the intent extras and are overwritten by each successful approval or cancel;
	 * Approval_Cancel_Proc copies approval_no1 before overwriting it so that it can find the rows
	 * of the approval being cancelled.
	 */
	private String approval_no1 = "", approval_date1 = "";
	private String company_name,company_tel,company_addr, card_name, member_addr;
	private TextView card_label;
	private TextView mem_addr_text;
	/**
	 * Card data from the reader without its leading type byte; it is sent as S09 and its first six
	 * characters are printed. It stays empty until _btHandle receives a card.
	 */
	private String card_reading = ""; 
	private String work_approval_no = "", work_approval_date ="";
	/**
	 * "X" until an approval succeeds, "C" after an approval and "F" after a cancel; print_img
	 * picks its heading from it, Close_End returns it, and the request catch block reads it to
	 * decide whether the card was already charged.
	 */
	private String work_approval_chk = "X";
	private Vibrator mVibrator;   
	private EditText edit_plan2; 
	private String van_id1, company_ext1, com_first_tel1;
	private String[] com_tel;
	/**
	 * pos_trno1 is the raw module reply and pos_trno2 is the six-digit number computed at request
	 * time; the cancel sends the same pos_trno2 again.
	 */
	private String pos_trno1, pos_trno2, KiccPath;
	private String error_message1 = "";
	private TextView tv;
	private String company_no, com_all_tel;
	/**
	 * Set to "1" when a request starts, so that further taps only show a toast; only the two
	 * exception paths of the request set it back to "0", so after any module reply it stays "1".
	 */
	private String button_click_check = "0";
	SocketManager socketManager;
	SettingManager settingManager;
	/**
	 * Terminates the ZS0021 and ZS0022 frames sent after an approval.
	 */
	char lineFeed = '\n';
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before the findViewById calls below, or they return null.
		super.onCreate(savedInstanceState);setContentView(R.layout.cardmain);
		socketManager = SocketManager.getInstance(this);
		settingManager = SettingManager.getInstance(this);
		mVibrator  = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		Intent intent = getIntent(); 
		// Each extra is read through toString(), so every key listed here has to be present in the
		// launching intent.
		company_code1 = intent.getExtras().get("company_code").toString();
		sale_no1 = intent.getExtras().get("sale_no").toString();
		total_price1 = intent.getExtras().get("total_price").toString();		
		approval_no1 = intent.getExtras().get("approval_no").toString().trim();
		approval_date1 = intent.getExtras().get("approval_date").toString().trim();
		bt_id = intent.getExtras().get("bt_id").toString();
		company_name = intent.getExtras().get("company").toString();
		company_tel = intent.getExtras().get("com_phone").toString();
		company_addr = intent.getExtras().get("com_addr").toString();
		member_addr = intent.getExtras().get("mem_addr").toString();		
		// Fixed values used as S05, as arguments of KiccDownShopInfo and KiccApproval, and as the
		// number printed on the receipt.
		van_id1 = "5818209"; // 밴사
		company_ext1 = "1234567890"; // 가맹점 사업자번호
		com_first_tel1 = "";
		com_all_tel= "";
		String[] temp = null;
		// 가맹점전화번호 처리
		com_tel =  company_tel.split("\\-");		
		// The loop only repeats the same split, so temp ends up equal to com_tel; when company_tel
		// is empty the body never runs and temp stays null.
		for(int i=0; i< company_tel.length(); i++){
			temp = company_tel.split("\\-");
		}
		// For a number without hyphens, the prefix is chosen from its leading digits. Every test
		// runs in turn and a later match overwrites an earlier one, so at least three characters
		// are needed. For example, "0212345678" gives "02", "15881234" gives "1588" and
		// "0312345678" gives "031".
		if(temp.length < 2) {
			if(company_tel.substring(0,2).equals("02")) {
				com_first_tel1 = "02";
			}
			// A number starting with "1" takes its first four digits as the prefix, for example
			// "1588".
			if(company_tel.substring(0,1).equals("1")) {
				com_first_tel1 = company_tel.substring(0,4);
			}
			// A number starting with "050" also takes four digits, for example "0505".
			if(company_tel.substring(0,3).equals("050")) {
				com_first_tel1 = company_tel.substring(0,4);
			}
			if(company_tel.substring(0,3).equals("032")) {
				com_first_tel1 = "032";
			}
			if(company_tel.substring(0,3).equals("042")) {
				com_first_tel1 = "042";
			}
			if(company_tel.substring(0,3).equals("062")) {
				com_first_tel1 = "062";				
			}
			if(company_tel.substring(0,3).equals("051")) {
				com_first_tel1 = "051";
			}
			if(company_tel.substring(0,3).equals("053")) {
				com_first_tel1 = "053";
			}
			if(company_tel.substring(0,3).equals("052")) {
				com_first_tel1 = "052";
			}
			if(company_tel.substring(0,3).equals("031")) {
				com_first_tel1 = "031";
			}
			if(company_tel.substring(0,3).equals("033")) {
				com_first_tel1 = "033";
			}
			if(company_tel.substring(0,3).equals("041")) {
				com_first_tel1 = "041";
			}
			if(company_tel.substring(0,3).equals("043")) {
				com_first_tel1 = "043";				
			}
			if(company_tel.substring(0,3).equals("061")) {
				com_first_tel1 = "061";
			}
			if(company_tel.substring(0,3).equals("063")) {
				com_first_tel1 = "063";
			}
			if(company_tel.substring(0,3).equals("055")) {
				com_first_tel1 = "055";
			}
			if(company_tel.substring(0,3).equals("054")) {
				com_first_tel1 = "054";
			}
			if(company_tel.substring(0,3).equals("064")) {
				com_first_tel1 = "064";
			}
			if(company_tel.substring(0,3).equals("070")) {
				com_first_tel1 = "070";
			}
			if(company_tel.substring(0,3).equals("060")) {
				com_first_tel1 = "060";
			}
			// Without hyphens the full number is sent unchanged as com_all_tel.
			com_all_tel = company_tel;
		} else {
			if(com_tel.length == 1) {
				com_first_tel1 = com_tel[0]; 
				com_all_tel = com_tel[0];
			} else {
				// For a hyphenated number the first part is the prefix and all parts are joined:
				// "031-123-4567" gives "031" and "0311234567".
				com_first_tel1 = com_tel[0];
				for(int j=0; j< com_tel.length; j++){
					com_all_tel += com_tel[j];
				}
			}
		}
		// Makes sure the LOG and TRLOG folders exist under KiccPath before any module call gets
		// that path.
		File path = new File("/sdcard/kicc/LOG");
		if(!path.isDirectory()){
			path.mkdirs();
		}
		File path_trlog = new File("/sdcard/kicc/TRLOG");
		if(!path_trlog.isDirectory()){
			path_trlog.mkdirs();
		}
		// Ends with a slash and is passed as the working path to every KiccModule call.
		KiccPath = "/sdcard/kicc/";
		String shopinfo, down_shopinfo;
		try {
			// Each module call returns bytes that are decoded as EUC-KR into a '|'-separated
			// reply; the code treats "0" in the first field as success.
			shopinfo = new String(KiccModule.KiccGetShopInfo("1300", KiccPath),"EUC-KR");
			String[] A_shopinfo = shopinfo.split("\\|");
			// When the stored shop info is not reported as present, it is downloaded with the
			// merchant id, phone prefix, full phone number and VAN id worked out above.
			if(!"0".equals(A_shopinfo[0])) {
				down_shopinfo = new String(KiccModule.KiccDownShopInfo(company_ext1, com_first_tel1, van_id1, "3500", com_all_tel, "203.233.72.21", 4110, KiccPath),"EUC-KR");
				String[] A_down_shopinfo = down_shopinfo.split("\\|");
				// A failed download shows the reply's second field in a type 1 dialog, which only
				// dismisses, and the screen continues.
				if(!"0".equals(A_down_shopinfo[0])) {
					show_dialog(1, A_down_shopinfo[1],"\ufffd??\ub9f9\uc810?\ufffd\ufffd\ufffd?? ?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd ?\ufffd\ufffd?\ufffd\ufffd","");
				}
			}
		} catch (UnsupportedEncodingException e1) {			
			// The exception is reached only if the EUC-KR charset is unavailable; a type 0 dialog
			// is used, and its button closes the screen through Close_End.
			show_dialog(0, "\uc885\ub8cc?\ufffd\ufffd ?\ufffd\ufffd?\ufffd\ufffd ?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd\ubcf4\uc138?\ufffd\ufffd.","?\ufffd\ufffd?\ufffd\ufffd","");
		}
		// A new reader API object is stored in the shared MCTAppDef.MCT, which every reader, print
		// and Bluetooth call in this class uses.
		MCTAppDef.MCT = new MCT_API1();
		// 프린터 SLEEP 시간 설정
		MCTAppDef.MCT.MCT_set_printSleep(50);
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay(); 	
		// Screen size is stored on MCTAppDef for use elsewhere.
		MCTAppDef.SCREEN_WIDTH = display.getWidth(); 
		MCTAppDef.SCREEN_HEIGHT = display.getHeight();
		MCTAppDef.SiGNPAD = (MCT_SignPad)findViewById(R.id.signPad);
		String text = "?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd ?\ufffd\ufffd\uc8fc\uc138?\ufffd\ufffd.";		
		// The pad is configured at 384 by 256, the same size that sizeChange draws and that
		// Sign_Pad_Proc asks the reader to capture.
		MCTAppDef.SiGNPAD.MCT_set_SignPad(384, 256, 4, Color.BLUE, Color.WHITE,
			Color.LTGRAY, text, 20);
			
		card_label = (TextView)findViewById(R.id.card_label);
		tv = (TextView)findViewById(R.id.ResultView);
		mem_addr_text = (TextView)findViewById(R.id.JusoView);
		TextView text_price = (TextView)findViewById(R.id.edit_price);
		edit_plan2 = (EditText)findViewById(R.id.edit_plan);
		card_label.setText("\uce74\ub4dc?\ufffd\ufffd?\ufffd\ufffd(Kicc)");
		mem_addr_text.setText(member_addr);
		// An empty installment field becomes "0"; the request pads it to two digits, so "3" is
		// sent as "03".
		if(StringUtils.isEmpty(edit_plan2.getText().toString()))
		{
			edit_plan2.setText("0");
		}
		text_price.setText(total_price1);
		bt_request = (Button)findViewById(R.id.bt_request);
		bt_request_cancel = (Button)findViewById(R.id.bt_request_cancel);
		// At start only the request button is enabled; cancel is enabled only after an approval
		// succeeds.
		bt_request.setEnabled(true);
		bt_request_cancel.setEnabled(false);
		bt_request.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Blocks a second request while button_click_check is "1".
				if("1".equals(button_click_check)) {
					Toast.makeText(KiccCardMain.this,"?\ufffd\ufffd?\ufffd\ufffd\ubc84\ud2bc ?\ufffd\ufffd\ufffd?? - ?\ufffd\ufffd?\ufffd\ufffd \uae30\ub2e4?\ufffd\ufffd\uc8fc\uc138?\ufffd\ufffd.",Toast.LENGTH_LONG).show();
					return;
				}
				// The reader is returned to normal mode first; if that fails, the type 0 dialog
				// closes the screen when confirmed, but the checks below still run.
				if(MCTAppDef.MCT.MCT_set_normalMode() == 1){
					MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE; 
				}else{
					show_dialog(0, "?\ufffd\ufffd\ufffd?? \ubaa8\ub4dc \uc9c4\uc785?\ufffd\ufffd ?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd???\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd.", "?\ufffd\ufffd?\ufffd\ufffd", "");
				}
				// A request proceeds only when the pad reports a signature; otherwise a type 1
				// dialog is shown and the button stays enabled.
				if(MCTAppDef.SiGNPAD == null)
				{
					show_dialog(1, "?\ufffd\ufffd?\ufffd\ufffd ?\ufffd\ufffd\uba74\uc744 ?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd\ufffd?? ?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd. ?\ufffd\ufffd?\ufffd\ufffd ?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd\ufffd?? \ubc14\ub78d?\ufffd\ufffd?\ufffd\ufffd.", "?\ufffd\ufffd?\ufffd\ufffd", "");
				} else if(!MCTAppDef.SiGNPAD.isSignPrint()) {
					show_dialog(1, "?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd ?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd ?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd. ?\ufffd\ufffd?\ufffd\ufffd ?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd\ufffd?? \ubc14\ub78d?\ufffd\ufffd?\ufffd\ufffd.", "?\ufffd\ufffd?\ufffd\ufffd", "");
				} else{				
					// The button is disabled and the flag is set before the module is called, so
					// taps during the call are ignored.
					bt_request.setEnabled(false);
					button_click_check = "1";
					// Builds semicolon-terminated key=value fields: S02 is D1 here and D2 in the
					// cancel, S09 carries the card data, S11 the two-digit installment and S12 the
					// total. For example, plan "3" and total "15000" add "S11=03;S12=15000;".
					String TransMsg = "";
					TransMsg += "S01=EX;";
					TransMsg += "S02=D1;";
					TransMsg += "S03=;";
					TransMsg += "S04=40;";
					TransMsg += "S05="+van_id1+";";
					TransMsg += "S08=A;";
					TransMsg += "S09="+card_reading+";";
					TransMsg += "S11="+StringUtils.lpad_(edit_plan2.getText().toString(), "0", 2)+";";
					TransMsg += "S12="+total_price1+";";
					TransMsg += "S19=Y;";
					try {
						// 서명 데이터를 BMP 파일로 저장
						sizeChange(1, 384, 256, 128, 64);
						// 거래번호 조회 후 +1 처리
						pos_trno1 = new String(KiccModule.KiccGetTRNO("KICC", KiccPath),"EUC-KR");
						// A reply of "0|000123" gives "000123", which becomes "000124"; any other
						// status starts from "000001" and so sends "000002". DecimalFormat pads to
						// six digits, but 999999 plus one prints seven.
						String[] pos_seq = pos_trno1.split("\\|");
						if("0".equals(pos_seq[0])) {
							pos_trno2 = pos_seq[1];
						} else {
							pos_trno2 = "000001";
						}
						int value = Integer.parseInt(pos_trno2);
						DecimalFormat format = new DecimalFormat("000000");
						pos_trno2 = format.format(value + 1);
						
						// Sends the message with its length counted in Java chars, names the BMP
						// written by sizeChange just before, and passes pos_trno2. A first field
						// of "0" means a reply arrived, with its data fields in AppMsg[1].
						String ApprovalMsg = new String(KiccModule.KiccApproval(3, TransMsg, TransMsg.length(),
							3, "zimage.bmp", "203.233.72.21", 15700, 0, "KICC", van_id1, pos_trno2, KiccPath), "EUC-KR");
						String[] AppMsg = ApprovalMsg.split("\\|");
						// The result code is characters 4 to 8 of field 6, and "0000" means
						// approved. Field 11 gives the approval number, characters 4 to 10 of
						// field 9 give the six-character date, field 16 the merchant number and
						// field 17 the card name.
						if("0".equals(AppMsg[0])) {
							response = AppMsg[1].split("\\;");
							String devicecode_check = response[6].substring(4, 8);
							if("0000".equals(devicecode_check)) {
								// "C" is set before the database work, so that any exception
								// raised afterwards reaches the catch block as an already-charged
								// card and still shows the approval dialog.
								work_approval_chk = "C";
								work_approval_no = response[11].substring(4);
								work_approval_date = response[9].substring(4,10);
								company_no = response[16].substring(4);
								card_name = response[17].substring(4);
								approval_no1 = work_approval_no;
								approval_date1 = work_approval_date;
								bt_request_cancel.setEnabled(true);
								//★ 결재처리 로컬DB저장하기
								DataHelper db = MainActivity.db;
								Cursor c = db.query("order_pre", null, "com_id=? and sale_no=?", 
										new String[]{company_code1, sale_no1}, null);
								Cursor c1 = db.query("order_done", null, "com_id=? and sale_no=?",
										new String[]{company_code1, sale_no1}, null);
								
								// Records are written only when the charged total, reduced to
								// digits, is not above the stored amount. For example, "15,000"
								// gives 15000, which is recorded against an amount of 20000 but
								// not against 10000; the approval dialog is shown in both cases.
								if(c.getCount() > 0) {
									c.moveToFirst();
									 int nPrice = Integer.parseInt(StringUtils.getOnlyDigit(total_price1));
									 int sumPrice = nPrice;
									 int nAmount = Integer.parseInt(StringUtils.getOnlyDigit(c.getString(c.getColumnIndex("amount"))));
									 if(sumPrice <= nAmount) { //합산금액이 총금액 이내라면
								    		// ZS0021 separates its fields with '|', while ZS0022
								    		// uses " | " with spaces and ends with a "0" field;
								    		// both frames end with lineFeed.
								    		socketManager.send("ZS0021|"+settingManager.getPhoneNumber()+"|"+MainActivity.latLocation_lng+"|"+MainActivity.latLocation_lat+"|"+c.getString(c.getColumnIndex("call_id"))+"|"+company_code1+"|"+sale_no1+"|"+"C"+"|"+work_approval_no+"|"+work_approval_date+""+lineFeed, false);
								    		socketManager.send("ZS0022|"+settingManager.getPhoneNumber()+" | "+c.getString(c.getColumnIndex("call_id"))+" | "+company_code1+" | "+sale_no1+" | "+work_approval_no+" | "+work_approval_date+" | "+total_price1+" | "+card_name+" | 0"+lineFeed,	false );
												
								    		// Order of writes: the pending row is deleted, the
								    		// done row gets flag "3" and the approval data, and
								    		// then a partition row is inserted with the same
								    		// approval number and date.
								    		db.delete("order_pre", "com_id=? and sale_no=?", new String[]{company_code1, sale_no1});
								    		db.updateOrderDone(new String[]{"flag", "approval_num", "approval_date", "cardcash_type", "approval_ext3"},
								    				new String[]{"3", work_approval_no, work_approval_date, "C", "\uce74\ub4dc ?\ufffd\ufffd?\ufffd\ufffd"},
								    				"com_id=? and sale_no=?", new String[]{company_code1, sale_no1});
								    		db.insertPartition(c.getString(c.getColumnIndex("company")), 
								    				company_code1, 
								    				company_tel, 
								    				company_addr, 
								    				company_no, 
								    				settingManager.getSAUPJA(), 
								    				work_approval_no, 
								    				work_approval_date, 
								    				card_name, 
								    				"0", 
								    				total_price1, 
								    				member_addr, 
								    				sale_no1, 
								    				"C", 
								    				"\uce74\ub4dc ?\ufffd\ufffd?\ufffd\ufffd", 
								    				"", 
								    				"");																				
										} 
									} else {
										// If order_done has no row for the sale either, reading
										// this cursor throws, and the catch block still shows the
										// approval dialog because work_approval_chk is already
										// "C".
										c1.moveToFirst();
										 int nPrice = Integer.parseInt(StringUtils.getOnlyDigit(total_price1));
										 int sumPrice = nPrice;
										 int nAmount = Integer.parseInt(StringUtils.getOnlyDigit(c1.getString(c1.getColumnIndex("amount"))));
																				 
										 if(sumPrice <= nAmount) { //합산금액이 총금액 이내라면
									    	socketManager.send("ZS0022|"+settingManager.getPhoneNumber()+" | "+c1.getString(c1.getColumnIndex("call_id"))+" | "+company_code1+" | "+sale_no1+" | "+work_approval_no+" | "+work_approval_date+" | "+total_price1+" | "+card_name+" | 0"+lineFeed,	false );
									    	
								    		db.updateOrderDone(new String[]{"flag", "approval_num", "approval_date", "cardcash_type", "approval_ext3"},
								    				new String[]{"3", work_approval_no, work_approval_date, "C", "\uce74\ub4dc ?\ufffd\ufffd?\ufffd\ufffd"},
								    				"com_id=? and sale_no=?", new String[]{company_code1, sale_no1});
								    		db.insertPartition(c1.getString(c1.getColumnIndex("company")), 
								    				company_code1, 
								    				company_tel, 
								    				company_addr, 
								    				company_no, 
								    				settingManager.getSAUPJA(), 
								    				work_approval_no, 
								    				work_approval_date, 
								    				card_name, 
								    				"0", 
								    				total_price1, 
								    				member_addr, 
								    				sale_no1, 
								    				"C", 
								    				"\uce74\ub4dc ?\ufffd\ufffd?\ufffd\ufffd", 
								    				"", 
								    				"");								    		
										}				    					
									}	
								// Both cursors are closed here, after whichever branch ran.
								c.close();
								c1.close();
								// Confirming this dialog prints the receipt through print_img.
								Approval_Ok("\uce74\ub4dc ?\ufffd\ufffd?\ufffd\ufffd", "?\ufffd\ufffd?\ufffd\ufffd ?\ufffd\ufffd?\ufffd\ufffd...");
								} else {
									// For a reply that is not "0000", "D" at character 4 of field
									// 18 means field 19 (after its prefix) holds the message;
									// otherwise the text stays "Error".
									error_message1 = "Error";
									String error_chk1 = response[18].substring(4, 5);
									if("D".equals(error_chk1)) {
										error_message1 = response[19].substring(4);	
									}
									Approval_NO("\uce74\ub4dc ?\ufffd\ufffd?\ufffd\ufffd ?\ufffd\ufffd?\ufffd\ufffd", error_message1);             
								}
							} else {			
								// A non-"0" status maps "-1" and "1" to fixed messages; any other
								// status shows the reply's third field, so such a reply must have
								// at least three fields.
								error_message1 = "Error";
								  if("-1".equals(AppMsg[0])) {
									  error_message1 = "?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd";
								  } else if("1".equals(AppMsg[0])) {
									  error_message1 = "?\ufffd\ufffd?\ufffd\ufffd\uac70\uc808";
								  } else {
									  error_message1 = AppMsg[2];
								  }
								  Approval_NO("\uce74\ub4dc ?\ufffd\ufffd?\ufffd\ufffd ?\ufffd\ufffd?\ufffd\ufffd", error_message1); 
							}
						} catch (UnsupportedEncodingException e) {
							// Encoding failure happens before any approval, so the lock is
							// released and a retry is allowed.
							bt_request.setEnabled(true);
							button_click_check = "0";
							Toast.makeText(KiccCardMain.this,
									e.getMessage(), Toast.LENGTH_LONG).show();
						} catch (Exception e) {
							// a card already charged is not asked again: its approval is shown, to print or cancel
							if ("C".equals(work_approval_chk)) {
								Approval_Ok("\uce74\ub4dc ?\ufffd\ufffd?\ufffd\ufffd", "?\ufffd\ufffd?\ufffd\ufffd ?\ufffd\ufffd?\ufffd\ufffd...");
							} else {
								// Without an approval the lock is released so that the card can be
								// tried again.
								bt_request.setEnabled(true);
								button_click_check = "0";
							}
							Toast.makeText(KiccCardMain.this,
									e.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}
				}
		});
		
		// Cancel asks for confirmation first; only the positive button calls Approval_Cancel_Proc.
		bt_request_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Approval_FullBack();
			}
		});
		
		// Ends the screen and returns the approval result to the caller.
		Button bt_end = (Button) findViewById(R.id.bt_end);
		bt_end.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Close_End();
			}
		});
		
		// Prints the receipt again from the current approval fields and pad signature.
		Button bt_reprint = (Button) findViewById(R.id.bt_reprint);
		bt_reprint.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				print_img();
			}
		});
				
		// Clears the signature from the pad and from both point lists, closes Bluetooth and
		// reconnects in card mode, so that a new card and signature can be taken.
		Button bt_init = (Button) findViewById(R.id.bt_init);
		bt_init.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MCTAppDef.SiGNPAD.init_sign();
				points.clear();
				sign_iss.clear();
				if(MCTAppDef.MCT.MCT_bt_close()){
					MCTAppDef.mBluetoothStatus = false;
				}else{
					show_dialog(1, "\ube14\ub8e8?\ufffd\ufffd?\ufffd\ufffd \uc885\ub8cc\ufffd?? ?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd???\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd.", "?\ufffd\ufffd?\ufffd\ufffd", "");
				}
				mpt700_connect(0);
			}
		});
		
		// initPoint creates the point lists; it runs before onCreate returns, so before any click
		// or reader message can reach code that uses them.
		initPoint();
		MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;
		mpt700_connect(0);
	}

	/**
	 * Clears the signature, returns the reader to normal mode and closes Bluetooth, then returns
	 * RESULT_OK with the approval fields whatever the outcome; "X" in approval_chk tells the
	 * caller that nothing was approved.
	 */
	private void Close_End() {
		points.clear();
		sign_iss.clear();				
		if(MCTAppDef.MCT.MCT_set_normalMode() == 1){
            MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE; 
		}else{
		   set_msg("?\ufffd\ufffd\ufffd?? \ubaa8\ub4dc \uc9c4\uc785?\ufffd\ufffd ?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd???\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd.");
		}   
    	
		if(MCTAppDef.MCT.MCT_bt_close()){
			MCTAppDef.mBluetoothStatus = false;
			set_msg("\ube14\ub8e8?\ufffd\ufffd?\ufffd\ufffd\ufffd?? ?\ufffd\ufffd\uacf5\uc801?\ufffd\ufffd\ufffd?? \uc885\ub8cc?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd.");
		}else{
			set_msg("\ube14\ub8e8?\ufffd\ufffd?\ufffd\ufffd \uc885\ub8cc\ufffd?? ?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd???\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd.");
		}
		
		// mBluetoothStatus is still true only if the first close failed, so this block is a second
		// attempt.
		if(MCTAppDef.mBluetoothStatus == true){
			if(MCTAppDef.MCT.MCT_bt_close()){
				MCTAppDef.mBluetoothStatus = false;
				set_msg("\ube14\ub8e8?\ufffd\ufffd?\ufffd\ufffd\ufffd?? ?\ufffd\ufffd\uacf5\uc801?\ufffd\ufffd\ufffd?? \uc885\ub8cc?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd.");
			}else{
				set_msg("\ube14\ub8e8?\ufffd\ufffd?\ufffd\ufffd \uc885\ub8cc\ufffd?? ?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd???\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd.");
			}
		}
		// The extras are put on the activity's own launching intent, overwriting the same keys
		// that onCreate read.
		Intent intent = getIntent();
		intent.putExtra("company_code", company_code1); 
		intent.putExtra("sale_no", sale_no1);
		intent.putExtra("approval_no", work_approval_no);
		intent.putExtra("approval_date", work_approval_date);
		intent.putExtra("approval_chk", work_approval_chk);
		setResult(RESULT_OK, intent);
		finish();
	}
	
 	/**
 	 * Nothing is released here; the reader is closed in Close_End.
 	 */
 	protected void onDestroy() {
		super.onDestroy(); 
 	}
 	
 	/**
 	 * Shown after an approval, after a cancel and in the request catch block when the card was
 	 * already charged; confirming vibrates, prints the receipt and dismisses.
 	 */
 	private void Approval_Ok(String Title, String Message){
 		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
 		customBuilder.setTitle(Title)
 		.setMessage(Message)
 		.setIcon(R.drawable.sky2)
 		.setPositiveButton("?\ufffd\ufffd\ufffd??",
 				new DialogInterface.OnClickListener() {
 			public void onClick(DialogInterface dialog, int which) {
 				mVibrator.vibrate(200);
 				print_img();
 				dialog.dismiss();
 			}
 		});
 		customBuilder.create().show();
 	}
 	
 	/**
 	 * Shows a decline or error; confirming only dismisses and leaves the request button as it is.
 	 */
 	private void Approval_NO(String Title, String Message){
 		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
 		customBuilder.setTitle(Title)
 		.setMessage(Message)
 		.setIcon(R.drawable.sky2)
 		.setPositiveButton("?\ufffd\ufffd\ufffd??",
 				new DialogInterface.OnClickListener() {
 			public void onClick(DialogInterface dialog, int which) {
 				mVibrator.vibrate(200);
 				dialog.dismiss();
 			}
 		});
 		customBuilder.create().show();
 	}
 	
 	/**
 	 * Positive runs the cancel against the current approval; neutral only dismisses.
 	 */
 	private void Approval_FullBack() {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder
		.setTitle("?\ufffd\ufffd?\ufffd\ufffd \ucde8\uc18c")
		.setMessage(" \ucde8\uc18c?\ufffd\ufffd?\ufffd\ufffd\uaca0\uc2b5?\ufffd\ufffd\ufffd???")
		.setIcon(R.drawable.sky2)
		.setPositiveButton("?\ufffd\ufffd",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mVibrator.vibrate(200);
					Approval_Cancel_Proc();
					dialog.dismiss();
				}
			})
		.setNeutralButton("?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mVibrator.vibrate(200);
					dialog.dismiss();
				}
			});
		customBuilder.create().show();
 	}
 	
 	/**
 	 * Called by _btHandle once a card is read. It moves reader messages over to sign_handle and
 	 * enters sign mode only when the device info reported SIGN_YN as "Y".
 	 */
 	private void Sign_Pad_Proc() {   		 
 		if(MCTAppDef.MCT.MCT_set_normalMode() == 1){
 			MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;
 		}else{
 			show_dialog(0, "?\ufffd\ufffd\ufffd?? \ubaa8\ub4dc \uc9c4\uc785?\ufffd\ufffd ?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd???\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd.", "?\ufffd\ufffd?\ufffd\ufffd", "");
 		}
 		MCTAppDef.MCT.set_bluetooth_handler(sign_handle); // 서명패드 핸들
 		// 서명 지원 리더기인 경우에만 서명 모드로 전환
 		if(MCTAppDef.SIGN_YN.equals("Y")){			 
 			        // The capture size matches the 384 by 256 pad set in onCreate.
 			        if(MCTAppDef.MCT.MCT_set_signMode(384, 256, 30) == 1){
 			        	MCTAppDef.cur_Mode = MCTAppDef.SIGN_MODE;
 				    	Toast.makeText(getApplicationContext(), "?\ufffd\ufffd\ub9d0\uae30?\ufffd\ufffd?\ufffd\ufffd ?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd \ufffd???\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd.", Toast.LENGTH_LONG).show();					
 			        } else{
 			        	show_dialog(0, "?\ufffd\ufffd?\ufffd\ufffd \ubaa8\ub4dc \uc9c4\uc785?\ufffd\ufffd ?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd???\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd. ?\ufffd\ufffd?\ufffd\ufffd ?\ufffd\ufffd\uba74\uc744 \uc885\ub8cc?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd.", "?\ufffd\ufffd?\ufffd\ufffd", "");
 			        }
 		}
 	}

 	/**
 	 * Sends the same message as the request but with D2 in S02 and the approved number and date in
 	 * S14 and S15. It reuses pos_trno2 and the zimage.bmp written by the last request, without
 	 * drawing it again.
 	 */
 	private void Approval_Cancel_Proc() {
 		try {		
				String TransMsg = "";
				TransMsg += "S01=EX;";
				TransMsg += "S02=D2;";
				TransMsg += "S03=;";
				TransMsg += "S04=40;";
				TransMsg += "S05="+van_id1+";";
				TransMsg += "S08=A;";
				TransMsg += "S09="+card_reading+";";
				TransMsg += "S11="+StringUtils.lpad_(edit_plan2.getText().toString(), "0", 2)+";";
				TransMsg += "S12="+total_price1+";";
				// work_approval_no and work_approval_date still hold the approval at this point;
				// they are replaced only after a successful reply.
				TransMsg += "S14="+work_approval_no+";"; 
				TransMsg += "S15="+work_approval_date+";";	
				TransMsg += "S19=Y;";
 	    				
 				// A first field of "0" means a reply arrived; the fields are read at the same
 				// positions as in the request.
 				String ApprovalMsg = new String(KiccModule.KiccApproval(3, TransMsg, TransMsg.length(),
 							3, "zimage.bmp", "203.233.72.21", 15700, 0, "KICC", van_id1, pos_trno2, KiccPath), "EUC-KR");
 				String[] AppMsg = ApprovalMsg.split("\\|");
 				if("0".equals(AppMsg[0])) {
 					response = AppMsg[1].split("\\;");
 					String devicecode_check = response[6].substring(4, 8);
 					if("0000".equals(devicecode_check)) {
 						// the rows are found by the approval being cancelled, before the cancel's own number replaces it
 						String approval_org = approval_no1;
 						// "F" switches the printed heading to the cancel form and is returned by
 						// Close_End.
 						work_approval_chk = "F";
 						work_approval_no = response[11].substring(4); 
 						work_approval_date = response[9].substring(4,10);
 						company_no = response[16].substring(4);
 						card_name = response[17].substring(4);
 						approval_no1 = work_approval_no;
 						approval_date1 = work_approval_date;
 						bt_request_cancel.setEnabled(true);
 						//★ 취소처리 로컬DB업데이트하기
 						DataHelper db = MainActivity.db;
 						Cursor c1 = db.query("order_done", null, "com_id=? and sale_no=?",
 									new String[]{company_code1, sale_no1}, null);
 						
 						c1.moveToFirst();
 						// The done row and the partition row are found by the original approval
 						// number; the done row gets type "F" and the cancel date, and the
 						// partition row gets the cancel number, date and type.
 						db.updateOrderDone(new String[] {"approval_ext3","cardcash_type","approval_date"}, 
 								new String[] {"?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd\ucde8\uc18c\ufffd??\ufffd??", "F",work_approval_date},"com_id=? and sale_no=? and approval_num=?"
 								,new String[]{company_code1, sale_no1, approval_org});
 						db.updatePartition(new String[] {"approval_num","approval_date","cardcash_type","memo"},
 								new String[] {approval_no1, work_approval_date,"F", "카드 취소"}, 
 								"company_id=? and sale_no=? and approval_num=?",
 								new String[]{company_code1, sale_no1, approval_org});
 						
 						// Adds up the amount of every partition row of the sale; the cancelled row
 						// is updated, not deleted, so it still counts. mCall_Id stays 0 and is
 						// sent as the call id.
 						int sumPrice = 0;
 						int mCall_Id = 0;
 						String mTotalAmount = c1.getString(c1.getColumnIndex("amount")); 
						Cursor c = db.query("partition", null, "company_id=? and sale_no=?",
								new String[]{company_code1, sale_no1}, null);
						// With no partition rows, sumPrice stays 0 and reading the first row below
						// throws; the generic catch turns that into a toast after the database
						// updates are already done.
						if( c.getCount() > 0 ) {
							c.moveToFirst();					
						}
						for(int j=0; j<c.getCount();j++){
							 int price1 = Integer.parseInt(StringUtils.getOnlyDigit(c.getString(c.getColumnIndex("amount"))));						 
							 sumPrice += price1;
							 c.moveToNext();
						}
						c.moveToFirst();
						// ZS0022 is sent only when the partition sum is below the order total; for
						// example, rows of 10000 and 10000 against 30000 send it with the first
						// row's amount. This frame has no lineFeed and ends with the date.
						if(sumPrice < Integer.parseInt(StringUtils.getOnlyDigit(mTotalAmount))) {
							String phoneNumber = settingManager.getPhoneNumber();
					    	 socketManager.send("ZS0022|"+phoneNumber+"|"+mCall_Id+"|"+company_code1+"|"+sale_no1+"|"+work_approval_no+"|"+work_approval_date+"|"+c.getString(c.getColumnIndex("amount"))+"|"+card_name+"|"+work_approval_date,false);
						}
						c.close();						
			    		c1.close();		
 						Approval_Ok("\uce74\ub4dc ?\ufffd\ufffd?\ufffd\ufffd\ucde8\uc18c ",  "?\ufffd\ufffd?\ufffd\ufffd ?\ufffd\ufffd?\ufffd\ufffd\ucde8\uc18c ?\ufffd\ufffd\ufffd??..");
 					} else {
 						// The same decline handling as the request: "D" at character 4 of field 18
 						// takes its message from field 19.
 						error_message1 = "Error";
 						  String error_chk1 = response[18].substring(4, 5);
	 					if("D".equals(error_chk1)) {
	 							error_message1 = response[19].substring(4);	
	 					   }
	 						  Approval_NO("\uce74\ub4dc ?\ufffd\ufffd?\ufffd\ufffd\ucde8\uc18c ?\ufffd\ufffd?\ufffd\ufffd ", error_message1);
 					   	}
 					} else {			
 						// The same status mapping as the request: "-1" and "1" have fixed texts,
 						// and any other status uses the third field.
 						error_message1 = "Error";
 						  if("-1".equals(AppMsg[0])) {
 							  error_message1 = "?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd";
 						  } else if("1".equals(AppMsg[0])) {
 							  error_message1 = "?\ufffd\ufffd?\ufffd\ufffd\uac70\uc808";
 						  } else {
 							  error_message1 = AppMsg[2];
 						  }
 						  Approval_NO("\uce74\ub4dc ?\ufffd\ufffd?\ufffd\ufffd\ucde8\uc18c ?\ufffd\ufffd?\ufffd\ufffd ", error_message1); 
 					   }
 				   } catch (UnsupportedEncodingException e) {
 						// Both failure paths re-enable the request button and show the exception
 						// message.
 						bt_request.setEnabled(true);
 						Toast.makeText(KiccCardMain.this,
 								e.getMessage(), Toast.LENGTH_LONG).show();
 				   } catch (Exception e) {
 						bt_request.setEnabled(true);
 						Toast.makeText(KiccCardMain.this,
 								e.getMessage(), Toast.LENGTH_SHORT).show();
 				}
 			
 		}
 			
 
 	/**
 	 * Called with Part 0 from onCreate and from the init button. It returns the reader to normal
 	 * mode, enables Bluetooth if needed and connects to bt_id. On success it stores device info;
 	 * with Part 0 it also installs _btHandle and enters card mode. Failure codes -1 to -6 and any
 	 * other code each show their own dialog.
 	 */
 	private void mpt700_connect(int Part){
    	if(MCTAppDef.MCT.MCT_set_normalMode() == 1){
            MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE; 
        }else{
           set_msg("?\ufffd\ufffd\ufffd?? \ubaa8\ub4dc \uc9c4\uc785?\ufffd\ufffd ?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd???\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd.");
        }
    	   	
    	// The enable call runs only when the adapter reports disabled, through short-circuit
    	// evaluation.
    	if (!MCTAppDef.MCT.MCT_bt_isEnabled() && !MCTAppDef.MCT.MCT_bt_enabled()) {
    		set_msg("\ube14\ub8e8?\ufffd\ufffd?\ufffd\ufffd ?\ufffd\ufffd\uacb0\uc774 ?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd???\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd.");
        }
    	
    	MCTAppDef.mBTAddress = bt_id;
    	// An empty bt_id shows a type 1 dialog and no connection is attempted.
    	if(MCTAppDef.mBTAddress.length() == 0){
    		show_dialog(1, "?\ufffd\ufffd\uacb0\ud560 \ube14\ub8e8?\ufffd\ufffd?\ufffd\ufffd ?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd\ufffd?? \uc874\uc7ac?\ufffd\ufffd\ufffd?? ?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd.", "?\ufffd\ufffd?\ufffd\ufffd", "");
    	} else {
		int result = MCTAppDef.MCT.MCT_bt_connect(MCTAppDef.mBTAddress);
			if(result == 1){
					MCTAppDef.mBluetoothStatus = true;
					set_msg("\ube14\ub8e8?\ufffd\ufffd?\ufffd\ufffd\ufffd?? ?\ufffd\ufffd\uacf5\uc801?\ufffd\ufffd\ufffd?? ?\ufffd\ufffd\uacb0\ub418?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd.");				
					
					// Device info is cut at fixed columns: 0 for PRINT_CODE, 1 to 11 for PSNO, 11
					// to 19 for FW_VERSION, then one character each for PRINT_YN, RF_YN, MSR_YN
					// and SIGN_YN, so at least 23 characters are needed.
					String StrDAT = MCTAppDef.MCT.MCT_get_deviceInfo();
        			MCTAppDef.PRINT_CODE = StrDAT.substring(0, 1).trim();
        			MCTAppDef.PSNO = StrDAT.substring(1, 11).trim();
        			MCTAppDef.FW_VERSION = StrDAT.substring(11, 19).trim();
        			MCTAppDef.PRINT_YN = StrDAT.substring(19, 20).trim();		
        			MCTAppDef.RF_YN = StrDAT.substring(20, 21).trim();
        			MCTAppDef.MSR_YN = StrDAT.substring(21, 22).trim();
        			MCTAppDef.SIGN_YN = StrDAT.substring(22, 23).trim();
          			// Card data from the reader now reaches _btHandle, which hands over to sign
          			// mode once a card is read.
          			if(Part==0) {
               			MCTAppDef.MCT.set_bluetooth_handler(_btHandle);
               			if(MCTAppDef.MCT.MCT_set_cardMode() == 1){
               				MCTAppDef.cur_Mode = MCTAppDef.CARD_MODE;
               				Toast.makeText(getApplicationContext(), "\uce74\ub4dc \ubaa8\ub4dc \uc9c4\uc785?\ufffd\ufffd ?\ufffd\ufffd\uacf5\ud558???\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd. \uce74\ub4dc\ufffd?? ?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd \uc8fc\uc2dc\ufffd?? \ubc14\ub78d?\ufffd\ufffd?\ufffd\ufffd.", Toast.LENGTH_LONG).show();	
               			} else if(Part==0) {
               				show_dialog(0, "\uce74\ub4dc \ubaa8\ub4dc \uc9c4\uc785?\ufffd\ufffd ?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd???\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd.", "?\ufffd\ufffd?\ufffd\ufffd", "");
               			} else {
               				show_dialog(1, "\uce74\ub4dc \ubaa8\ub4dc \uc9c4\uc785?\ufffd\ufffd ?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd???\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd.", "?\ufffd\ufffd?\ufffd\ufffd", "");
               			}
          			}
          		} else if(result == -1){
          			// Failure codes other than -1 show a type 0 dialog for Part 0, which closes
          			// the screen when confirmed.
          			show_dialog(1, "\ube14\ub8e8?\ufffd\ufffd?\ufffd\ufffd\ufffd?? ?\ufffd\ufffd\ufffd?? ?\ufffd\ufffd\uacb0\ub418?\ufffd\ufffd ?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd", "?\ufffd\ufffd?\ufffd\ufffd", "");
          		} else if(result == -2){
          			if(Part==0) {
          				show_dialog(0, "?\ufffd\ufffd\uacb0\uc694\ufffd???\ufffd\ufffd TimeOut ?\ufffd\ufffd\ufffd??.", "?\ufffd\ufffd?\ufffd\ufffd", "");
          			} else {
          				show_dialog(1, "?\ufffd\ufffd\uacb0\uc694\ufffd???\ufffd\ufffd TimeOut ?\ufffd\ufffd\ufffd??.", "?\ufffd\ufffd?\ufffd\ufffd", "");
          			}
          		} else if(result == -3){
          			if(Part==0) {
          				show_dialog(0, "?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd Bluetooh \ube44\ud65c?\ufffd\ufffd?\ufffd\ufffd.", "?\ufffd\ufffd?\ufffd\ufffd", "");
          			} else {
          				show_dialog(1, "?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd Bluetooh \ube44\ud65c?\ufffd\ufffd?\ufffd\ufffd.", "?\ufffd\ufffd?\ufffd\ufffd", "");
          			}
         		} else if(result == -4){
         			if(Part==0) {
         				show_dialog(0, "Bluetooh ?\ufffd\ufffd\ufffd?? ?\ufffd\ufffd\ufffd??.", "?\ufffd\ufffd?\ufffd\ufffd", "");
         			} else {
         				show_dialog(1, "Bluetooh ?\ufffd\ufffd\ufffd?? ?\ufffd\ufffd\ufffd??.", "?\ufffd\ufffd?\ufffd\ufffd", "");
         			}
         		} else if(result == -5){
         			if(Part==0) {
         				show_dialog(0, "Bluetooh ?\ufffd\ufffd\ufffd?? \ubb34\uc751?\ufffd\ufffd ?\ufffd\ufffd?\ufffd\ufffd ?\ufffd\ufffd\ufffd??.", "?\ufffd\ufffd?\ufffd\ufffd", "");
         			} else {
         				show_dialog(1, "Bluetooh ?\ufffd\ufffd\ufffd?? \ubb34\uc751?\ufffd\ufffd ?\ufffd\ufffd?\ufffd\ufffd ?\ufffd\ufffd\ufffd??.", "?\ufffd\ufffd?\ufffd\ufffd", "");
         			}
         		} else if(result == -6){
         			if(Part==0) {
         				show_dialog(0, "\ufffd???\ufffd\ufffd?\ufffd\ufffd\ufffd?? ?\ufffd\ufffd?\ufffd\ufffd ?\ufffd\ufffd\ub9d0\uae30?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd.", "?\ufffd\ufffd?\ufffd\ufffd", "");
         			} else {
         				show_dialog(1, "\ufffd???\ufffd\ufffd?\ufffd\ufffd\ufffd?? ?\ufffd\ufffd?\ufffd\ufffd ?\ufffd\ufffd\ub9d0\uae30?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd.", "?\ufffd\ufffd?\ufffd\ufffd", "");
         			}
         		} else {
         			if(Part==0) {
         				show_dialog(0, "\ube14\ub8e8?\ufffd\ufffd?\ufffd\ufffd ?\ufffd\ufffd\uacb0\uc774 ?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd???\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd.", "?\ufffd\ufffd?\ufffd\ufffd", "");
         			} else {
         				show_dialog(1, "\ube14\ub8e8?\ufffd\ufffd?\ufffd\ufffd ?\ufffd\ufffd\uacb0\uc774 ?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd???\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd.", "?\ufffd\ufffd?\ufffd\ufffd", "");
         			}
         		}
   		}
 	}
 	

 /**
  * Splits the total into supply value and tax. For example, 15000 / 1.1 = 13636.36 rounds to
  * 13636, and 10 percent of that truncates to 1363. Their sum 14999 falls short by 1, which is
  * added to the tax to give 1364, so the two lines add up to 15000.
  */
 private int print_img() {
	 
     double tempTotal3 = (double)Math.round(StringUtils.string2int(total_price1) / 1.1);
     int total1 = (int)tempTotal3;
     int total2 = (int)(tempTotal3 * 0.1);

     // Only a shortfall is corrected; string2int is applied to the raw total text each time.
     if(StringUtils.string2int(total_price1) > total1 + total2){
    	 total2 += (StringUtils.string2int(total_price1) - (total1 + total2));
     }  	
     
  	 MCTAppDef.MCT.MCT_send_print_double_font();
 	 // The heading is printed in double font, and "F" selects the cancel form of it.
 	 if("F".equals(work_approval_chk)) {
		  		MCTAppDef.MCT.MCT_send_print_string("[?\ufffd\ufffd?\ufffd\ufffd\ucde8\uc18c?\ufffd\ufffd\ufffd??]");
 	  } else {
		  		MCTAppDef.MCT.MCT_send_print_string("[?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd\ufffd??]");
 	  }
		  	// The time is taken when the receipt prints, not when approval was given, in the
		  	// Asia/Seoul zone and formatted as yyyy-MM-dd HH:mm:ss.
		  	SimpleDateFormat date_df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			  TimeZone tz3 = TimeZone.getTimeZone("Asia/Seoul");
			  date_df.setTimeZone(tz3);
			  String sDate1 = date_df.format(Calendar.getInstance().getTime()); 
		MCTAppDef.MCT.MCT_send_print_normal_font();		
		MCTAppDef.MCT.MCT_send_print_string("?\ufffd\ufffd\ufffd??  ?\ufffd\ufffd?\ufffd\ufffd:"+sDate1);
		MCTAppDef.MCT.MCT_send_print_string("?\ufffd\ufffd      ?\ufffd\ufffd:"+company_name);
		MCTAppDef.MCT.MCT_send_print_string("?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd  No:"+company_ext1);
		MCTAppDef.MCT.MCT_send_print_string("?\ufffd\ufffd      ?\ufffd\ufffd:"+company_tel);			
		// Addresses longer than 30 characters are split after 29: a 45-character address prints 29
		// characters on the labelled line and 16 on the next, while one of exactly 30 stays on a
		// single line.
		if(company_addr.length() > 30) {
			String AddrText1 = company_addr.substring(0, 29);
			String AddrText2 = company_addr.substring(29, company_addr.length());
			MCTAppDef.MCT.MCT_send_print_string("\ufffd??      ?\ufffd\ufffd:"+ AddrText1);
			MCTAppDef.MCT.MCT_send_print_string(AddrText2);
		} else {
  			MCTAppDef.MCT.MCT_send_print_string("\ufffd??      ?\ufffd\ufffd:"+company_addr);
		}
		// Only the first six characters of the card data are printed, followed by eight asterisks;
		// Math.min allows shorter data, and empty data prints only the asterisks.
		MCTAppDef.MCT.MCT_send_print_string("카드  번호:"+card_reading.substring(0, Math.min(6, card_reading.length()))+"********");
		MCTAppDef.MCT.MCT_send_print_string("\ufffd??\ub9f9\uc810\ubc88\ud638:"+company_no);
		MCTAppDef.MCT.MCT_send_print_string("?\ufffd\ufffd?\ufffd\ufffd  \ubc88\ud638:"+work_approval_no);
		MCTAppDef.MCT.MCT_send_print_string("?\ufffd\ufffd?\ufffd\ufffd  ?\ufffd\ufffd?\ufffd\ufffd:"+work_approval_date);
		MCTAppDef.MCT.MCT_send_print_string("\ufffd??  ?\ufffd\ufffd  ?\ufffd\ufffd:"+card_name);
		// An installment value of 0 prints a single fixed label; any other value prints the
		// entered month count.
		if(StringUtils.string2int(edit_plan2.getText().toString()) == 0) {
			MCTAppDef.MCT.MCT_send_print_string("?\ufffd\ufffd?\ufffd\ufffd(?\ufffd\ufffd\ufffd??):?\ufffd\ufffd?\ufffd\ufffd");
		} else {
			MCTAppDef.MCT.MCT_send_print_string("?\ufffd\ufffd?\ufffd\ufffd(?\ufffd\ufffd\ufffd??):?\ufffd\ufffd\ufffd?? "+edit_plan2.getText().toString()+" \uac1c\uc6d4");
		}
		// Amounts are padded to the total's length plus 3, which leaves room for the commas:
		// "15000" gives width 8, so "13,636" is printed as "  13,636".
		int length_1 = total_price1.length() + 3;
		String tempTotal1 = StringUtils.lpad_(StringUtils.makeStringWithComma(Integer.toString(total1), false), " ", length_1);
        String tempTotal2 = StringUtils.lpad_(StringUtils.makeStringWithComma(Integer.toString(total2), false), " ", length_1);     	
        String tempTotal4 = StringUtils.lpad_(StringUtils.makeStringWithComma(total_price1, false), " ", length_1);		
        MCTAppDef.MCT.MCT_send_print_string("?\ufffd\ufffd\ufffd??  \uae08\uc561:"+tempTotal1+"?\ufffd\ufffd");
        MCTAppDef.MCT.MCT_send_print_string("\ufffd??  \ufffd??  ?\ufffd\ufffd:"+tempTotal2+"?\ufffd\ufffd");
		MCTAppDef.MCT.MCT_send_print_string("?\ufffd\ufffd\ufffd??  \uae08\uc561:"+tempTotal4+"?\ufffd\ufffd");
  		
    // Prints the pad's signature at 128 by 64 and retries once when the first send does not return
    // 1; the returned code is from the last attempt.
    int ret = MCTAppDef.MCT.MCT_send_print_Image(128, 64, 0,3,3, MCTAppDef.SiGNPAD.get_PrtSignData());
  	MCTAppDef.MCT.MCT_send_print_string("\r\n\r\n");
  	if (ret == 1){
  		set_msg("?\ufffd\ufffd?\ufffd\ufffd ?\ufffd\ufffd\ubbf8\ufffd?\ufffd?? ?\ufffd\ufffd\uacf5\uc801?\ufffd\ufffd\ufffd??  \ucd9c\ub825?\ufffd\ufffd???\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd.");
	}else{
  		set_msg("?\ufffd\ufffd?\ufffd\ufffd ?\ufffd\ufffd\ubbf8\ufffd? \ucd9c\ub825?\ufffd\ufffd ?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd???\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd.");
  			ret = MCTAppDef.MCT.MCT_send_print_Image(128, 64, 0,3,3, MCTAppDef.SiGNPAD.get_PrtSignData());
  			MCTAppDef.MCT.MCT_send_print_string("\r\n\r\n");
  			if (ret == 1){
  				set_msg("?\ufffd\ufffd?\ufffd\ufffd ?\ufffd\ufffd\ubbf8\ufffd?\ufffd?? ?\ufffd\ufffd\uacf5\uc801?\ufffd\ufffd\ufffd??  \ucd9c\ub825?\ufffd\ufffd???\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd.");
  			}else{
  				set_msg("?\ufffd\ufffd?\ufffd\ufffd ?\ufffd\ufffd\ubbf8\ufffd? \ucd9c\ub825?\ufffd\ufffd ?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd???\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd.");
  			}
		}
		// Ends the receipt after the signature and its blank lines.
		MCTAppDef.MCT.MCT_send_print_blackMarking();
		return ret;
 	}
		
 	/**
 	 * Handles card mode messages. Card data gets an RF or magnetic label from its first byte, and
 	 * the rest becomes card_reading before the reader switches to the sign pad. Card errors show
 	 * messages by their first byte, and ID card data is shown spaced in pairs.
 	 */
 	Handler _btHandle = new Handler() {  
 	    public void handleMessage(Message msg) {
			if (msg.what == MCTAppDef.MH_CARD_DATA) {
				byte[] filebyte = (byte[]) msg.obj;
				byte[] msr_roc = new byte[filebyte.length - 1];
				System.arraycopy(filebyte, 1, msr_roc, 0, (filebyte.length - 1));
				String strMSG = "";
				// 0x31 in the first byte marks an RF read; any other value gets the magnetic
				// label. The remaining bytes are decoded with the platform default charset.
				if (filebyte[0] == 0x31) {
					strMSG = "(RF카드)";
				}else{
					strMSG = "(\ub9c8\uadf8?\ufffd\ufffd?\ufffd\ufffd\uce74\ub4dc)";
				}							
				String cardMSG = new String(msr_roc);
				MCTAppDef.CARD_DATA = strMSG + cardMSG;
		    	card_reading = cardMSG;
				set_msg(strMSG + cardMSG.substring(0, 6) + "*******");
				// 사인패드 호출
				Sign_Pad_Proc();
		    } else if(msg.what == MCTAppDef.MH_CARD_CARD_ERROR_CONTINUE){
				// Only the first byte of the payload is read as the error code: 0x01, 0x02 and any
				// other value each show a different status line.
				byte[] filebyte = new byte[1];
				System.arraycopy(msg.obj, 0, filebyte, 0, 1);
				if(filebyte[0]== 0x01){
					set_msg("\uce74\ub4dc ?\ufffd\ufffd?\ufffd\ufffd ?\ufffd\ufffd\ub958\ufffd? \ubc1c\uc0dd?\ufffd\ufffd???\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd. ?\ufffd\ufffd?\ufffd\ufffd ?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd\uc8fc\uc138?\ufffd\ufffd.");
				}else if(filebyte[0]== 0x02){
					set_msg("?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd \uce74\ub4dc\ufffd?? ?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd. ?\ufffd\ufffd?\ufffd\ufffd\ufffd?? ?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd\uc8fc\uc138?\ufffd\ufffd.");
				}else{
					set_msg("?\ufffd\ufffd?\ufffd\ufffd ?\ufffd\ufffd?\ufffd\ufffd ?\ufffd\ufffd\ub958\ub85c \uce74\ub4dc ?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd ?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd???\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd. ?\ufffd\ufffd?\ufffd\ufffd ?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd\uc8fc\uc138?\ufffd\ufffd.");
				}
			} else if(msg.what == MCTAppDef.MH_CARD_CARD_ERROR_END){
				// Code 0x01 tries to return the reader to normal mode and shows a type 0 dialog
				// only if that fails; other codes just update the status line.
				byte[] filebyte = new byte[1];
				System.arraycopy(msg.obj, 0, filebyte, 0, 1);
				if(filebyte[0]== 0x01){ 
	    			if(MCTAppDef.MCT.MCT_set_normalMode() == 1){
	    				MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;
	    			}else{
	    				show_dialog(0, "???\ufffd\ufffd ?\ufffd\ufffd?\ufffd\ufffd ?\ufffd\ufffd\ub958\ufffd? \ubc1c\uc0dd?\ufffd\ufffd???\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd. ", "?\ufffd\ufffd?\ufffd\ufffd", "");
	    			}	
				}else if(filebyte[0]== 0x02){
					set_msg("?\ufffd\ufffd\ub958\ufffd? \ubc1c\uc0dd?\ufffd\ufffd???\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd. ?\ufffd\ufffd?\ufffd\ufffd ?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd\uc8fc\uc138?\ufffd\ufffd.");
				}else{
					set_msg("?\ufffd\ufffd?\ufffd\ufffd ?\ufffd\ufffd?\ufffd\ufffd ?\ufffd\ufffd\ub958\ub85c \uce74\ub4dc ?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd ?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd???\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd. ?\ufffd\ufffd?\ufffd\ufffd ?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd\uc8fc\uc138?\ufffd\ufffd.");
				}	 
			} else if(msg.what == MCTAppDef.MH_CARD_ID_DATA){
				// The ID data needs at least eight characters; "12345678" is stored as "12 34 56
				// 78" and the mode is reset to normal after the dialog is shown.
				byte[] filebyte = (byte[]) msg.obj;
				String strMSG = new String(filebyte);
				String str = "";
				str += strMSG.substring(0, 2) + " ";
				str += strMSG.substring(2, 4) + " ";
				str += strMSG.substring(4, 6) + " ";
				MCTAppDef.CARD_DATA = str + strMSG.substring(6, 8);
    			show_dialog(0, "ID\uce74\ub4dc?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd : " + MCTAppDef.CARD_DATA +  "\n ?\ufffd\ufffd\ubc18\ubaa8?\ufffd\ufffd\ufffd?? ?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd.", "?\ufffd\ufffd?\ufffd\ufffd", "");
				MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;
			} else if(msg.what == MCTAppDef.MH_CARD_ID_ERROR_CONTINUE){
				// Code 0x02 and any other code show different type 1 dialogs, which only dismiss.
				byte[] filebyte = new byte[1];
				System.arraycopy(msg.obj, 0, filebyte, 0, 1);
				if(filebyte[0]== 0x02){
					show_dialog(1, "?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd \uce74\ub4dc\ufffd?? ?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd. ?\ufffd\ufffd?\ufffd\ufffd\ufffd?? ?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd\uc8fc\uc138?\ufffd\ufffd.", "?\ufffd\ufffd?\ufffd\ufffd", "");
				}else{
					show_dialog(1, "?\ufffd\ufffd?\ufffd\ufffd ?\ufffd\ufffd?\ufffd\ufffd ?\ufffd\ufffd\ub958\ub85c \uce74\ub4dc ?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd ?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd???\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd. ?\ufffd\ufffd?\ufffd\ufffd ?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd\uc8fc\uc138?\ufffd\ufffd.", "?\ufffd\ufffd?\ufffd\ufffd", "");
				} 		 
			} else if(msg.what == MCTAppDef.MH_CARD_ID_ERROR_END){
				// Code 0x01 tries to return the reader to normal mode, toasts the outcome and then
				// shows a type 0 dialog, which closes the screen when confirmed.
				byte[] filebyte = new byte[1];
				System.arraycopy(msg.obj, 0, filebyte, 0, 1);
				
				if(filebyte[0]== 0x01){
					if(MCTAppDef.MCT.MCT_set_normalMode() == 1){
						MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;
	    				Toast.makeText(getApplicationContext(), "?\ufffd\ufffd\ufffd?? \ubaa8\ub4dc \uc9c4\uc785?\ufffd\ufffd ?\ufffd\ufffd\uacf5\ud558???\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd.", Toast.LENGTH_LONG).show();									
					}else{
						Toast.makeText(getApplicationContext(), "?\ufffd\ufffd\ufffd?? \ubaa8\ub4dc \uc9c4\uc785?\ufffd\ufffd ?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd???\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd.", Toast.LENGTH_LONG).show();							
					}	
	    			show_dialog(0, "???\ufffd\ufffd ?\ufffd\ufffd?\ufffd\ufffd ?\ufffd\ufffd\ub958\ufffd? \ubc1c\uc0dd?\ufffd\ufffd???\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd. ?\ufffd\ufffd\ufffd?? \ubaa8\ub4dc\ufffd?? ?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd.", "?\ufffd\ufffd?\ufffd\ufffd", "");
				}else{
					show_dialog(1, "?\ufffd\ufffd?\ufffd\ufffd ?\ufffd\ufffd?\ufffd\ufffd ?\ufffd\ufffd\ub958\ub85c \uce74\ub4dc ?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd ?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd???\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd. ?\ufffd\ufffd?\ufffd\ufffd ?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd\uc8fc\uc138?\ufffd\ufffd.", "?\ufffd\ufffd?\ufffd\ufffd", "");
				} 		
			}
		}
 	 };
 	
     /////////////////////////// sign Pad ////////////////////////////// 
     Handler sign_handle = new Handler(){
        // Only point messages are handled; each one is drawn on the pad and appended to both
        // lists, which keep growing until the init button or Close_End clears them.
        public void handleMessage(Message msg) { 
      		if(msg.what == MCTAppDef.MH_SIGN_POINT_DATA){
      		// 0: flag, 1: x, 2: y
        		int[] sign_msg = (int[])msg.obj;
        			
        			MCTAppDef.SiGNPAD.drawSignFromPrt(sign_msg[0], sign_msg[1], sign_msg[2]);
        			points.add(new Point(sign_msg[1], sign_msg[2]));
        			sign_iss.add(sign_msg[0]);   
      		} 
        }
     };
   
     /**
      * Writes to the result TextView; tv is assigned in onCreate, so this works only once onCreate
      * has run.
      */
     private void set_msg(String msg){
    	 tv.setText(msg);
     }
    
 	
    /**
     * Replaces both lists with empty ones and sets up the black, anti-aliased, 3-pixel stroke that
     * drawBitmap uses.
     */
    public void initPoint(){
    	points = new ArrayList<Point>();
    	sign_iss = new ArrayList<Integer>();
        paint = new Paint();
        paint.setColor(SIGN_COLOR);
        paint.setStrokeWidth(3);
        paint.setAntiAlias(true);
    }
	
    /**
     * Draws the collected points onto a new ARGB bitmap of bmp_width by bmp_height (384 by 256
     * from the request) and saves it where KiccApproval reads zimage.bmp.
     */
    private void sizeChange(int top_flag, int bmp_width, int bmp_height,
			int new_width, int new_height) {
		    Bitmap bitmap = Bitmap.createBitmap(bmp_width, bmp_height,
			Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawBitmap(canvas);
			//★ 전자데이터 BMP파일로 뽑아내기
			int res2 = KiccSaveBmp.Image2Kiccbmp(bitmap, "/sdcard/kicc/zimage.bmp");
			if( res2 == -1){
			        show_dialog(1, "?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd\ubbf8\ufffd?\ufffd??  ?\ufffd\ufffd?\ufffd\ufffd\ufffd?? ???\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd ?\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd???\ufffd\ufffd?\ufffd\ufffd?\ufffd\ufffd. ", "?\ufffd\ufffd?\ufffd\ufffd", "");	
			}
    }
    
/**
 * Fills the background, then walks the points from index 1 and connects each point to the previous
 * one. For flags 1,1,0,1,1 it draws p0 to p1, skips p2, marks p3 as a dot with no line from p2,
 * and draws p3 to p4. The flags at index 0 and 1 are never tested.
 */
public void drawBitmap(Canvas canvas) {
	canvas.drawColor(BACK_COLOR); 
	int check = 0;
	for (int i = 1; i < points.size(); i++) {
		// A 0 flag counts a gap; the next nonzero point draws a zero-length line at itself, and
		// joining lines resume only from the point after that.
		if (i > 1 && sign_iss.get(i) == 0) {
				check++; 
			} else {
				if (check > 0) {   
		    		canvas.drawLine(points.get(i).x, points.get(i).y, points.get(i).x, points.get(i).y, paint);
		    		check = 0;
				} else {  
					canvas.drawLine(points.get(i - 1).x, points.get(i - 1).y, points.get(i).x, points.get(i).y, paint);
		    		check = 0;
				} 
			}
	} 
} 

/**
 * Titles the dialog with msg and labels its single button with bt_left. For type 0 the button runs
 * Close_End, which returns the result and finishes the screen, before dismissing; any other type
 * only dismisses.
 */
private void show_dialog(int type, String msg, String bt_left, String bt_right){
	if(type==0) {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder
			.setTitle(msg)
			.setIcon(R.drawable.sky2)
			.setPositiveButton(bt_left,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mVibrator.vibrate(200);
						Close_End();
						finish();
				        dialog.dismiss();
				    }
				});
		customBuilder.create().show();	 
	} else {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder
		.setTitle(msg)
		.setIcon(R.drawable.sky2)
		.setPositiveButton(bt_left,
		       new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mVibrator.vibrate(200);
						dialog.dismiss();
				    }
				});
		customBuilder.create().show();	 
		}
	}
}
