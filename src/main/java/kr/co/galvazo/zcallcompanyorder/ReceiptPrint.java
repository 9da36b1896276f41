/*
 * Runs a Bluetooth receipt printer through the shared MCT_API1 object kept in MCTAppDef. onCreate
 * reads the printer address and store details from the launching Intent, creates a fresh API
 * object, wires the buttons and then connects right away. The print button sends a fixed receipt
 * layout. The paper buttons set or query plain versus black-marking paper. The close button puts
 * the printer back in normal mode, closes Bluetooth and ends the screen. The connection flag,
 * mode, address and parsed device info all live in MCTAppDef's static fields, which these steps
 * write.
 */
package kr.co.galvazo.zcallcompanyorder;

import android.app.ActionBar;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dranerio.mct.MCT_API1;
import com.dranerio.util.common.GlobalAppDef;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import kr.co.galvazo.companyorder.R;

public class ReceiptPrint extends Activity {
	private Button btn_text_print, btn_set_paper1, btn_set_paper2,
			btn_get_paper, btn_cancel;
	private TextView txt_display;
	private String bt_id,company_code1,sale_no1,total_price1,company_name,company_tel,company_addr,company_ext1;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receipt_print);

		getActionBar().setDisplayOptions(
				ActionBar.DISPLAY_SHOW_CUSTOM
						| ActionBar.DISPLAY_HOME_AS_UP);
		getActionBar().setCustomView(R.layout.actionbar_layout);
		
		final TextView mytext = (TextView) findViewById(R.id.mytext);
		TextView iv_connect = (TextView) findViewById(R.id.iv_connect);
		mytext.setText(" 영수증 설정");
		iv_connect.setVisibility(View.GONE);

		
		Intent intent = getIntent();
		try {
			// If the extras bundle or the bt_id key is absent, the exception leaves bt_id null, so
			// the catch shows a toast and mpt700_connect later reports the missing address in a
			// dialog.
			bt_id = intent.getExtras().get("bt_id").toString();
		}catch(Exception ex ){
			if(bt_id == null || bt_id.equals("")) {
				Toast.makeText(getApplicationContext(),"블루투스 아이디를 설정해주세요." , Toast.LENGTH_LONG).show();	
			}
		}
		
		// Each of these extras must be present: Bundle.get returns null for a missing key, and
		// toString on null throws NullPointerException.
		company_code1 = intent.getExtras().get("company_code").toString();	
		sale_no1 = intent.getExtras().get("sale_no").toString();
		total_price1 = intent.getExtras().get("total_price").toString();
		company_name = intent.getExtras().get("company").toString();
		company_tel = intent.getExtras().get("com_phone").toString();
		company_addr = intent.getExtras().get("com_addr").toString();
		company_ext1 = intent.getExtras().get("com_ext1").toString();
		
		// A new API object replaces the shared MCTAppDef.MCT each time this screen is created;
		// every listener and onDestroy use it, so it must be set before them.
		MCTAppDef.MCT = new MCT_API1();
		MCTAppDef.MCT.MCT_set_printSleep(50);

		
		btn_text_print = (Button) this.findViewById(R.id.text_print_button);
		btn_set_paper1 = (Button) this.findViewById(R.id.set_paper1_button);
		btn_set_paper2 = (Button) this.findViewById(R.id.set_paper2_button);
		btn_get_paper = (Button) this.findViewById(R.id.get_paper_button);
		btn_cancel = (Button) this.findViewById(R.id.print_cancel_button);
		txt_display = (TextView) this.findViewById(R.id.display_text);

		// 텍스트 인쇄 버튼 이벤트
		btn_text_print.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				print_img();
			}
		});

		// 일반용지 설정
		btn_set_paper1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int ret = MCTAppDef.MCT.MCT_set_paper(1);
				if (ret == 1) {
					show_dialog("일반 용지 설정이 성공하였습니다.",
							"확인", "");
				} else {
					show_dialog("일반 용지 설정이 실패하였습니다.",
							"확인", "");
				}

			}
		});

		// 블랙마킹
		btn_set_paper2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int ret = MCTAppDef.MCT.MCT_set_paper(2);
				if (ret == 1) {
					show_dialog("블랙마킹 용지 설정이 성공하였습니다.",
							"확인", "");
				} else {
					show_dialog("블랙마킹 용지 설정이 실패하였습니다.",
							"확인", "");
				}

			}
		});

		// 용지 조회
		btn_get_paper.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// One-element array used as an out-parameter: MCT_get_paper writes the paper code
				// into paper[0], which is also shown when the query fails.
				int[] paper = new int[1];
				int ret = MCTAppDef.MCT.MCT_get_paper(paper);
				if (ret == 1) {
					if (paper[0] == 1)
						show_dialog("현재 일반 용지로 설정되어 있습니다.",
								"확인", "");
					else if (paper[0] == 2)
						show_dialog("현재 블랙마킹 용지로 설정되어 있습니다.",
								"확인", "");
					else
						show_dialog("알수 없는 용지로 설정되어 있습니다.",
								"확인", "");
				} else {
					show_dialog("용지 조회 실패 [" + paper[0] + "]",
							"확인", "");
				}

			}
		});

		// 기능종료
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Shutdown order is normal mode first, then Bluetooth close; a failed mode switch
				// only updates the status text and does not stop the close.
				if (MCTAppDef.MCT.MCT_set_normalMode() == 1) {
					MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;
				} else {
					set_msg("일반 모드 진입이 실패하였습니다.");
				}

				if (MCTAppDef.MCT.MCT_bt_close()) {
					MCTAppDef.mBluetoothStatus = false;
					set_msg("블루투스가 성공적으로 종료되었습니다.");
				} else {
					set_msg("블루투스 종료가 실패하였습니다.");
				}

				// The second close runs only while the flag is still true, which after a
				// successful first close it is not, since that close cleared it.
				if (MCTAppDef.mBluetoothStatus) {
					if (MCTAppDef.MCT.MCT_bt_close()) {
						MCTAppDef.mBluetoothStatus = false;
						set_msg("블루투스가 성공적으로 종료되었습니다.");
					} else {
						set_msg("블루투스 종료가 실패하였습니다.");
					}
				}

				// finish leads to onDestroy, whose isConnect check keeps it from closing a link
				// already closed here.
				finish();
			}
		});

		// 초기모드 설정
		MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;
		
		//이부분은 즉시 블루투스 연결하기 부분 
		mpt700_connect(1);

	}

	@Override
	protected void onDestroy() {
		// leaving by the back button closes the printer link as 기능종료 does
		if (MCTAppDef.MCT.MCT_bt_isConnect() && MCTAppDef.MCT.MCT_bt_close()) {
			MCTAppDef.mBluetoothStatus = false;
		}
		super.onDestroy();
	}

	private void mpt700_connect(int Part) {
		int ret;

		if (MCTAppDef.MCT.MCT_set_normalMode() == 1) {
			MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;
		} else {
			set_msg("일반 모드 진입이 실패하였습니다.");
		}

		// Short-circuit: MCT_bt_enabled is called only when Bluetooth is off, and failing to
		// enable it only sets a message; the connect attempt below still runs.
		if (!MCTAppDef.MCT.MCT_bt_isEnabled() && !MCTAppDef.MCT.MCT_bt_enabled()) {
			set_msg("블루투스 연결이 실패하였습니다.");
		}
		
		MCTAppDef.mBTAddress = bt_id;

		// A null or empty address skips connecting and shows a dialog, which is the path taken
		// when bt_id was missing from the Intent.
		if (MCTAppDef.mBTAddress == null || MCTAppDef.mBTAddress.length() == 0) {
			show_dialog("연결할 블루투스 아이디가 존재하지 않습니다.",
					"확인", "");
		} else {
			ret = MCTAppDef.MCT.MCT_bt_connect(MCTAppDef.mBTAddress);
			// A return of 1 is success; other known codes each get their own dialog, and any
			// unlisted code gets the generic failure message.
			if (ret == 1) {
				MCTAppDef.mBluetoothStatus = true;
				set_msg("블루투스가 성공적으로 연결되었습니다.");
				String deviceInfo = MCTAppDef.MCT.MCT_get_deviceInfo();
				// deviceInfo is read as fixed-width columns: PRINT_CODE at index 0, PSNO at 1-10,
				// FW_VERSION at 11-18, then PRINT_YN, RF_YN, MSR_YN and SIGN_YN one character each
				// at 19-22, so it must be at least 23 characters or substring throws.
				MCTAppDef.PRINT_CODE = deviceInfo.substring(0, 1).trim();
				MCTAppDef.PSNO = deviceInfo.substring(1, 11).trim();
				MCTAppDef.FW_VERSION = deviceInfo.substring(11, 19).trim();
				MCTAppDef.PRINT_YN = deviceInfo.substring(19, 20).trim();
				MCTAppDef.RF_YN = deviceInfo.substring(20, 21).trim();
				MCTAppDef.MSR_YN = deviceInfo.substring(21, 22).trim();
				MCTAppDef.SIGN_YN = deviceInfo.substring(22, 23).trim();
			} else if (ret == GlobalAppDef.MCT_OP_ALREADY_OPENED) {
				show_dialog("블루투스가 이미 연결되어 있습니다",
						"확인", "");
			} else if (ret == GlobalAppDef.MCT_OP_CONNECT_TIMEOUT) {
				show_dialog("연결요청후 TimeOut 오류.",
						"확인", "");
			} else if (ret == GlobalAppDef.MCT_OP_NO_CONNECT_FROM_DEVICE) {
				show_dialog("핸드폰 Bluetooh 비활성화.",
						"확인", "");
			} else if (ret == GlobalAppDef.MCT_OP_NO_CONNECT_FROM_BT) {
				show_dialog("Bluetooh 연결 오류.",
						"확인", "");
			} else if (ret == GlobalAppDef.MCT_OP_SERVICE_DISCOVERY_FAIL) {
				show_dialog("Bluetooh 연결 무응답 장애 오류.",
						"확인", "");
			} else if (ret == GlobalAppDef.MCT_OP_NO_SUPPORT_FROM_DEVICE) {
				show_dialog("지원하지 않는 단말기입니다.",
						"확인", "");
			} else {
				show_dialog("블루투스 연결이 실패하였습니다.",
						"확인", "");
			}
		}
		return;
	}

	private int print_img() {
		MCTAppDef.MCT.MCT_send_print_double_font();
		MCTAppDef.MCT.MCT_send_print_string("   [영수증]");
		Calendar cal1 = Calendar.getInstance();
		// The sale time uses the Asia/Seoul zone whatever the device zone is, so five past two in
		// the afternoon there prints its time part as 14:05:00.
		SimpleDateFormat date_df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		TimeZone tz3 = TimeZone.getTimeZone("Asia/Seoul");
		date_df.setTimeZone(tz3);
		String sDate1 = date_df.format(cal1.getTime());
		MCTAppDef.MCT.MCT_send_print_normal_font();
		MCTAppDef.MCT.MCT_send_print_string(" ");
		MCTAppDef.MCT.MCT_send_print_string("판매 일자:"+sDate1);
		MCTAppDef.MCT.MCT_send_print_string("상     호:"+company_name);
		MCTAppDef.MCT.MCT_send_print_string("사업자-No:"+company_ext1);
		MCTAppDef.MCT.MCT_send_print_string("전     화:"+company_tel);
		// Addresses over 30 characters are split at index 29: a 35-character address prints its
		// first 29 characters on the labeled line and the last 6 on the next, while one of exactly
		// 30 stays on a single line.
		if(company_addr.length()>30) {
			String addr1 = company_addr.substring(0,29);
			String addr2 = company_addr.substring(29,company_addr.length());
			MCTAppDef.MCT.MCT_send_print_string("주     소:"+addr1);
			MCTAppDef.MCT.MCT_send_print_string(addr2);
		}else {
			MCTAppDef.MCT.MCT_send_print_string("주     소:"+company_addr);	
		}
		MCTAppDef.MCT.MCT_send_print_string("금     액:"+total_price1);
		
		
		MCTAppDef.MCT.MCT_send_print_string("\r\n\r\n");
		
		MCTAppDef.MCT.MCT_send_print_blackMarking();

		// Always returns 1; the print button ignores the value.
		return 1;
	}

	private void set_msg(String msg) {
		txt_display.setText(msg);
	}

	/**
	 * Shows msg as the dialog title with one button, labeled bt_1, that only dismisses it.
	 */
	private void show_dialog(String msg, String bt_1, String bt_2) {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder.setTitle(msg).setIcon(R.drawable.sky2)
				.setPositiveButton(bt_1, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		customBuilder.create().show();
	}
}
