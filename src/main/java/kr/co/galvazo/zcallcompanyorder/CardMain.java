/*
 * Runs one card approval or cancel for one order, with cancelMode choosing which request button is
 * live. onCreate copies the extras, builds the shared MCTAppDef device and sign pad, and
 * startReader arms the card source. Card data from _btHandle or cardReadingSuccess lands in
 * card_reading, while sign_handle draws the device's signature points. A request needs card and
 * signature; approve then asks the VAN on a worker thread, and onApproval, back on the main
 * thread, records, prints and opens the slip. Close_End releases the devices and returns
 * approval_chk and the approval fields.
 */
package kr.co.galvazo.zcallcompanyorder;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.PriveVia.SolvoTia_Module;
import com.dranerio.mct.MCT_API1;
import com.dranerio.mct.MCT_SignPad;
import com.dranerio.util.common.AppUtil;
import com.nortazo.anycard.cardreader.UsbDeviceReader;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import kr.co.galvazo.companyorder.R;
import solvotia.module.SOLVOTIA_Response;
import solvotia.module.SolvoTia_MakeAuth;

/**
 * Card payment and cancel for the VANs other than KICC and SMARTRO-IC. KiccCardMain's sibling:
 * the card is read on the MPT_700 (or the AnyCard USB reader with settings machine "1"), signed on
 * the sign pad, approved through SOLVOTIA's module or the JTNet frame of RequestObject, then
 * recorded, sent to the centre and printed.
 */
public class CardMain extends Activity implements UsbDeviceReader.Listener {
	private Button bt_request;
	private Button bt_request_cancel;
	private TextView tv;
	private EditText edit_plan;
	private String total_price1, company_code1, sale_no1, bt_id, van_id1, call_id;
	/**
	 * Name the approval a cancel targets: taken from the extras at first, then replaced by a fresh
	 * approval so it can be cancelled on the spot.
	 */
	private String approval_no1 = "", approval_date1 = "";
	private String company_name, company_tel, company_addr, company_ext1, member_addr;
	private String server_ip, server_port;
	private String card_reading = "", card_name = "", company_no = "";
	/**
	 * Hold the last successful VAN answer; Close_End returns them with work_approval_chk, which
	 * stays "X" until an approval ("C") or a cancel ("F") succeeds.
	 */
	private String work_approval_no = "", work_approval_date = "";
	private String work_approval_chk = "X";
	private boolean cancelMode;
	private UsbDeviceReader usbReader;
	/**
	 * Created with the activity on the main thread, so runnables posted from approve's worker run
	 * there.
	 */
	private final Handler handler = new Handler();
	SettingManager settingManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cardmain);
		settingManager = SettingManager.getInstance(this);
		Intent intent = getIntent();
		// extra never returns null and reads non-String extras through toString, so the trims
		// below cannot fail on a missing key.
		company_code1 = extra(intent, "company_code");
		sale_no1 = extra(intent, "sale_no");
		total_price1 = extra(intent, "total_price");
		approval_no1 = extra(intent, "approval_no").trim();
		approval_date1 = extra(intent, "approval_date").trim();
		bt_id = extra(intent, "bt_id");
		company_name = extra(intent, "company");
		company_tel = extra(intent, "com_phone");
		company_addr = extra(intent, "com_addr");
		company_ext1 = extra(intent, "com_ext1");
		member_addr = extra(intent, "mem_addr");
		van_id1 = extra(intent, "van_id");
		call_id = extra(intent, "call_id");
		server_ip = extra(intent, "server_ip");
		server_port = extra(intent, "server_port");
		cancelMode = "카드취소".equals(intent.getStringExtra("cardcash_type"));

		// MCTAppDef holds the device and sign pad statically, so this screen replaces whatever
		// instances were stored there before.
		MCTAppDef.MCT = new MCT_API1();
		MCTAppDef.MCT.MCT_set_printSleep(50);
		MCTAppDef.SiGNPAD = (MCT_SignPad) findViewById(R.id.signPad);
		MCTAppDef.SiGNPAD.MCT_set_SignPad(384, 256, 4, Color.BLUE, Color.WHITE, Color.LTGRAY, "서명해 주세요.", 20);

		tv = (TextView) findViewById(R.id.ResultView);
		edit_plan = (EditText) findViewById(R.id.edit_plan);
		// Installment 0 prints as 일시불 in print_img.
		edit_plan.setText("0");
		((TextView) findViewById(R.id.card_label)).setText((cancelMode ? "카드취소(" : "카드결제(")
				+ extra(intent, "vanname") + ")");
		((TextView) findViewById(R.id.JusoView)).setText(member_addr);
		((TextView) findViewById(R.id.edit_price)).setText(total_price1);

		bt_request = (Button) findViewById(R.id.bt_request);
		bt_request_cancel = (Button) findViewById(R.id.bt_request_cancel);
		// In cancel mode only the cancel button starts enabled, and the other way round; a
		// successful approval also enables the cancel button.
		bt_request.setEnabled(!cancelMode);
		bt_request_cancel.setEnabled(cancelMode);
		bt_request.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (readyToSend()) {
					approve(false);
				}
			}
		});
		bt_request_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new CustomDialog.Builder(CardMain.this).setTitle("승인 취소")
						.setMessage("승인번호 " + approval_no1 + " 을(를) 취소하시겠습니까?").setIcon(R.drawable.sky2)
						.setPositiveButton("예", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								if (readyToSend()) {
									approve(true);
								}
							}
						}).setNeutralButton("아니오", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();
			}
		});
		findViewById(R.id.bt_end).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Close_End();
			}
		});
		findViewById(R.id.bt_reprint).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				print_img();
			}
		});
		// A reset clears the signature and the card data before arming the reader again, so
		// readyToSend demands a fresh read.
		findViewById(R.id.bt_init).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MCTAppDef.SiGNPAD.init_sign();
				card_reading = "";
				startReader();
			}
		});
		startReader();
	}

	private static String extra(Intent intent, String key) {
		Object value = intent.getExtras() == null ? null : intent.getExtras().get(key);
		return value == null ? "" : value.toString();
	}

	/**
	 * The first missing piece, card before signature, is reported and stops the request.
	 */
	private boolean readyToSend() {
		if (card_reading.length() == 0) {
			set_msg("카드를 읽혀 주세요.");
			return false;
		}
		if (!MCTAppDef.SiGNPAD.isSignPrint()) {
			set_msg("서명해 주세요.");
			return false;
		}
		return true;
	}

	/** The card comes from the AnyCard USB reader with settings machine "1", else the MPT_700. */
	private void startReader() {
		// With machine "1" the USB reader is created once and restarted on each reset; its
		// callbacks below fill card_reading in place of _btHandle.
		if ("1".equals(settingManager.getMachine())) {
			if (usbReader == null) {
				usbReader = new UsbDeviceReader(this, this);
			}
			usbReader.start();
			return;
		}
		if (MCTAppDef.MCT.MCT_set_normalMode() == 1) {
			MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;
		}
		// A Bluetooth failure here is reported, but the connect attempt still follows.
		if (!MCTAppDef.MCT.MCT_bt_isEnabled() && !MCTAppDef.MCT.MCT_bt_enabled()) {
			set_msg("블루투스 연결이 실패하였습니다.");
		}
		MCTAppDef.mBTAddress = bt_id;
		if (bt_id.length() == 0) {
			set_msg("연결할 블루투스 장치가 설정되지 않았습니다.");
		} else if (MCTAppDef.MCT.MCT_bt_connect(bt_id) == 1) {
			MCTAppDef.mBluetoothStatus = true;
			// One character of the device info is kept as SIGN_YN; _btHandle enters sign mode only
			// when it is "Y".
			String info = MCTAppDef.MCT.MCT_get_deviceInfo();
			MCTAppDef.SIGN_YN = info.substring(22, 23).trim();
			// Installed before card mode is set, so no card message arrives ahead of its handler.
			MCTAppDef.MCT.set_bluetooth_handler(_btHandle);
			if (MCTAppDef.MCT.MCT_set_cardMode() == 1) {
				MCTAppDef.cur_Mode = MCTAppDef.CARD_MODE;
				set_msg("카드를 읽혀 주세요.");
			} else {
				set_msg("카드 모드 진입이 실패하였습니다.");
			}
		} else {
			set_msg("블루투스 연결이 실패하였습니다.");
		}
	}

	Handler _btHandle = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MCTAppDef.MH_CARD_DATA) {
				// The first byte flags the read, 0x31 meaning RF as shown below, and the rest is
				// the card text; the masked echo needs at least six characters.
				byte[] filebyte = (byte[]) msg.obj;
				card_reading = new String(filebyte, 1, filebyte.length - 1);
				set_msg((filebyte[0] == 0x31 ? "(RF카드)" : "(마그네틱카드)") + card_reading.substring(0, 6) + "*******");
				// From here on device messages go to sign_handle, so another card read is not seen
				// until a reset reaches startReader again.
				MCTAppDef.MCT.set_bluetooth_handler(sign_handle);
				if ("Y".equals(MCTAppDef.SIGN_YN) && MCTAppDef.MCT.MCT_set_signMode(384, 256, 30) == 1) {
					MCTAppDef.cur_Mode = MCTAppDef.SIGN_MODE;
				}
			} else if (msg.what == MCTAppDef.MH_CARD_CARD_ERROR_CONTINUE || msg.what == MCTAppDef.MH_CARD_CARD_ERROR_END) {
				set_msg("카드 읽기 오류가 발생하였습니다. 다시 읽혀 주세요.");
			}
		}
	};

	Handler sign_handle = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MCTAppDef.MH_SIGN_POINT_DATA) {
				int[] sign_msg = (int[]) msg.obj;
				// Each point message carries three ints, passed in order to the pad so the
				// signature made on the device appears on screen.
				MCTAppDef.SiGNPAD.drawSignFromPrt(sign_msg[0], sign_msg[1], sign_msg[2]);
			}
		}
	};

	@Override
	public void cardReadingSuccess(String cardInformation) {
		// the reader hands the track with its start and end sentinels
		card_reading = cardInformation.replace(";", "").replace("?", "");
		// Math.min keeps a read shorter than six characters from throwing.
		set_msg("(AnyCard)" + card_reading.substring(0, Math.min(6, card_reading.length())) + "*******");
	}

	@Override
	public void cardReadingFailed() {
		set_msg("카드 읽기 오류가 발생하였습니다. 다시 읽혀 주세요.");
	}

	@Override
	public void deviceConnected() {
		set_msg("카드를 읽혀 주세요.");
	}

	@Override
	public void deviceDisconnected() {
		set_msg("카드리더기 연결이 끊어졌습니다.");
	}

	@Override
	public void onDeviceId(Integer deviceId) {
	}

	/** Approval (or cancel) off the main thread; the answer is handled back on it. */
	private void approve(final boolean cancel) {
		// Both buttons stay disabled until onApproval runs, so one read cannot be sent twice.
		bt_request.setEnabled(false);
		bt_request_cancel.setEnabled(false);
		set_msg("승인 요청중...");
		// Signature, plan, VAN address and VAN name are all read here on the main thread, so the
		// worker touches no view or setting.
		final byte[] sign = MCTAppDef.SiGNPAD.get_PrtSignData();
		final int plan = StringUtils.string2int(StringUtils.getOnlyDigit(edit_plan.getText().toString()));
		// A VAN IP in settings overrides the server_ip extra; the port always comes from the
		// extra.
		final String ip = StringUtils.isEmpty(settingManager.getVanIp()) ? server_ip : settingManager.getVanIp();
		final int port = StringUtils.string2int(server_port);
		final boolean solvotia = "SOLVOTIA".equals(settingManager.getVanName());
		new Thread(new Runnable() {
			public void run() {
				String[] answer;
				try {
					answer = solvotia ? solvotiaAuth(cancel, plan, sign, ip, port) : jtnetAuth(cancel, plan, sign, ip, port);
				} catch (Exception e) {
					// A thrown exception becomes a refusal with its message in slot 5, so
					// onApproval handles it like a declined answer.
					answer = new String[] { "0", "", "", "", "", "승인 요청 실패: " + e.getMessage() };
				}
				final String[] result = answer;
				handler.post(new Runnable() {
					public void run() {
						onApproval(cancel, result);
					}
				});
			}
		}).start();
	}

	private int amount() {
		return StringUtils.string2int(StringUtils.getOnlyDigit(total_price1));
	}

	/** Answer: approved "1"/"0", approval number, approval date yyMMdd, card name, merchant number, message. */
	private String[] solvotiaAuth(boolean cancel, int plan, byte[] sign, String ip, int port) throws JetSocketException {
		// VAT is the amount less its truncated net: 15000 gives 15000 / 1.1 = 13636.36, net 13636,
		// VAT 1364; print_img splits the total the same way.
		int vat = amount() - (int) (amount() / 1.1);
		SolvoTia_MakeAuth auth = new SolvoTia_MakeAuth(this);
		auth.TransType = "IC";
		// A cancel uses D2 and message type 0420 with the original approval number and date; an
		// approval uses D1 and 0200 and leaves both empty.
		auth.TransCode = cancel ? "D2" : "D1";
		auth.DeviceInfo = "MPT700";
		auth.SoftWareVer = settingManager.getVersionName();
		auth.UniqueNum = "";
		auth.MsgType = cancel ? "0420" : "0200";
		auth.TID = AppUtil.fmt(van_id1, 0, 10, ' ');
		auth.TransDate = StringUtils.TransDate();
		auth.MsgVer = "01";
		auth.ResCode = "    ";
		auth.HdReserved = "";
		auth.Wcc = "A";
		auth.Track2Data = card_reading;
		auth.FullChipOption = " ";
		auth.Installment = Integer.toString(plan);
		auth.Amount = Integer.toString(amount());
		auth.Tax = Integer.toString(vat);
		auth.Service = "0";
		auth.Authority = cancel ? approval_no1 : "";
		auth.AuthorityDate = cancel ? approval_date1 : "";
		auth.AuthBusinessNum = StringUtils.getOnlyDigit(company_ext1);
		auth.PassWord = "";
		auth.PayCode = "";
		auth.UserInfo = "";
		auth.DongleInfo = "";
		auth.etcInfo = "";
		auth.etcInfoA = "";
		auth.etcInfoB = "";
		auth.S01Reserved = "";
		auth.ProductCode = "";
		// The signature bytes go into the frame built by MakeAuthProc, which AuthProc then sends
		// to the VAN address and port.
		byte[] frame = auth.MakeAuthProc(sign);
		SOLVOTIA_Response r = new SOLVOTIA_Response();
		r.setByte(new SolvoTia_Module().AuthProc(ip, port, frame));
		// Success is response code "0000"; only the first six characters of the approval date and
		// time are kept, as jtnetAuth does.
		return new String[] { "0000".equals(r.응답코드) ? "1" : "0", r.승인번호.trim(),
				r.거래승인일시.trim().substring(0, 6), r.발급사명.trim(), r.가맹점번호.trim(), r.응답메세지.trim() };
	}

	private String[] jtnetAuth(boolean cancel, int plan, byte[] sign, String ip, int port) throws JetSocketException {
		int vat = amount() - (int) (amount() / 1.1);
		Date now = new Date();
		RequestObject req = new RequestObject();
		// dTelecom is the first character of the SKL setting, or '0' when that setting is blank.
		req.dTelecom = settingManager.getSKL().trim().length() > 0 ? settingManager.getSKL().trim().charAt(0) : '0';
		req.dJobFlag = '1';
		req.dCardFlag = '1';
		req.dMFlag = '0';
		req.dFlag = '0';
		req.dPFlag = '0';
		req.dNo = StringUtils.getOnlyDigit(settingManager.getPhoneNumber());
		req.dVersion = "01";
		req.dSamId = "";
		// An approval number marks a cancel of that approval, made on its date
		req.cApprovalCode = cancel ? approval_no1 : "";
		req.cFormat = cancel ? '2' : '1';
		req.cPayment = "00";
		req.cJTCode = van_id1;
		req.cTrack = card_reading;
		req.cPlan = plan;
		req.cSalePrice = amount();
		req.cTaxPrice = vat;
		req.cServicePrice = 0;
		// A cancel carries the original approval date in place of today's yyMMdd; the time is
		// always now.
		req.cSaleDate = cancel ? approval_date1 : format("yyMMdd", now);
		req.cSaleTime = format("HHmmss", now);
		req.cPinNumber = "";
		req.cReserved = "";
		req.cVersion = '1';
		req.spSignFS = 0x1c;
		req.spSignHashFlag = '0';
		req.spSignCtrlFlag = '0';
		req.spSignCode = "";
		req.spSignHashValue = "";
		// The signature is encrypted, keyed by the VAN id bytes, into a buffer of its own length,
		// and the returned length says how much of it counts.
		req.spSignData = new byte[sign.length];
		req.spSignLen = new SolvoTiaSign().encrypt(van_id1.getBytes(), sign, req.spSignData);
		ResponseObject r = new ResponseObject();
		r.setByte(new JetSocket(ip, port).send(req.Request_getBytes(), 148, 1));
		// Success here is response code "00"; the transaction unique number serves as the approval
		// number.
		return new String[] { "00".equals(r.응답_CODE) ? "1" : "0", r.거래_고유_번호.trim(),
				r.거래_승인_일시.trim().substring(0, 6), r.카드사명.trim(), r.가맹점_번호.trim(), r.응답_메시지.trim() };
	}

	private static String format(String pattern, Date date) {
		SimpleDateFormat df = new SimpleDateFormat(pattern);
		// Every date in this class is formatted in Asia/Seoul time.
		df.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
		return df.format(date);
	}

	private void onApproval(boolean cancel, String[] answer) {
		// A refusal shows the VAN's message and re-enables the button of the current mode, so the
		// same request can be retried.
		if (!"1".equals(answer[0])) {
			set_msg(answer[5]);
			Toast.makeText(this, (cancel ? "카드 승인취소 실패: " : "카드 승인 실패: ") + answer[5], Toast.LENGTH_LONG).show();
			bt_request.setEnabled(!cancel);
			bt_request_cancel.setEnabled(cancel);
			return;
		}
		work_approval_no = answer[1];
		work_approval_date = answer[2];
		card_name = answer[3];
		company_no = answer[4];
		// A cancel leaves approval_no1 as the original number, which recordCancel uses to find the
		// rows to rewrite.
		if (cancel) {
			work_approval_chk = "F";
			recordCancel();
		} else {
			work_approval_chk = "C";
			recordApproval();
			// After recording, the fresh approval becomes the cancel target for the now enabled
			// cancel button.
			approval_no1 = work_approval_no;
			approval_date1 = work_approval_date;
			bt_request_cancel.setEnabled(true);
		}
		set_msg(cancel ? "카드 승인취소 완료" : "카드 승인 완료");
		// The receipt is printed before the slip activity opens.
		print_img();
		showSlip(cancel);
	}

	/** As KiccCardMain records an approval: the order leaves order_pre, the payment joins partition. */
	private void recordApproval() {
		String plan = edit_plan.getText().toString();
		// ZS0021 and the order_pre delete happen only while the order is still there, so repeating
		// an approval for the same order sends ZS0021 once; ZS0022 is sent every time.
		Cursor c = MainActivity.db.query("order_pre", null, "com_id=? and sale_no=?",
				new String[] { company_code1, sale_no1 }, null);
		if (c.getCount() > 0) {
			MainActivity.card_Comid = company_code1;
			MainActivity.card_SaleNo = sale_no1;
			MainActivity.send(this, "ZS0021", call_id + "|" + company_code1 + "|" + sale_no1 + "|C|"
					+ work_approval_no + "|" + work_approval_date);
			MainActivity.db.delete("order_pre", "com_id=? and sale_no=?", new String[] { company_code1, sale_no1 });
		}
		c.close();
		// The last ZS0022 field is "0" for an approval, where recordCancel puts the cancel date.
		MainActivity.send(this, "ZS0022", call_id + "|" + company_code1 + "|" + sale_no1 + "|" + work_approval_no
				+ "|" + work_approval_date + "|" + total_price1 + "|" + card_name + "|0");
		MainActivity.db.updateOrderDone(
				new String[] { "flag", "approval_num", "approval_date", "cardcash_type", "approval_ext3" },
				new String[] { "3", work_approval_no, work_approval_date, "C", "카드 승인" },
				"com_id=? and sale_no=?", new String[] { company_code1, sale_no1 });
		MainActivity.db.insertPartition(company_name, company_code1, company_tel, company_addr, company_no,
				settingManager.getSAUPJA(), work_approval_no, work_approval_date, card_name, plan, total_price1,
				member_addr, sale_no1, "C", "카드 승인", "", "");
	}

	/** As KiccCardMain records a cancel: the payment row turns into the cancel, the centre hears of it. */
	private void recordCancel() {
		// Both updates match the original approval number; order_done keeps that number but takes
		// the cancel date, while partition takes the cancel's own number and date.
		MainActivity.db.updateOrderDone(new String[] { "approval_ext3", "cardcash_type", "approval_date" },
				new String[] { "카드 취소", "F", work_approval_date }, "com_id=? and sale_no=? and approval_num=?",
				new String[] { company_code1, sale_no1, approval_no1 });
		MainActivity.db.updatePartition(
				new String[] { "approval_num", "approval_date", "cardcash_type", "memo", "approval_date_cancel" },
				new String[] { work_approval_no, work_approval_date, "F", "카드 취소", work_approval_date },
				"company_id=? and sale_no=? and approval_num=?", new String[] { company_code1, sale_no1, approval_no1 });
		MainActivity.send(this, "ZS0022", call_id + "|" + company_code1 + "|" + sale_no1 + "|" + work_approval_no
				+ "|" + work_approval_date + "|" + total_price1 + "|" + card_name + "|" + work_approval_date);
	}

	/** The sales slip, with the signature where PrintActivity reads it. */
	private void showSlip(boolean cancel) {
		try {
			// The signature image is written as a JPEG at a fixed path; a failure is logged and
			// the slip still opens.
			new File("/sdcard/galvazo/").mkdirs();
			FileOutputStream out = new FileOutputStream("/sdcard/galvazo/receipt.jpg");
			MCTAppDef.SiGNPAD.get_bitmapSignData().compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			MainActivity.ExceptionFile("CardMain showSlip", e);
		}
		Intent intent = new Intent(this, PrintActivity.class);
		intent.putExtra("타이틀", cancel ? "[카드취소]" : "[카드]");
		intent.putExtra("승인일자", work_approval_date);
		intent.putExtra("승인번호", work_approval_no);
		intent.putExtra("금액", StringUtils.getOnlyDigit(total_price1));
		intent.putExtra("업소명", company_name);
		intent.putExtra("카드명", card_name);
		// Only the part of the card text before its first '=' or 'D' is passed on.
		intent.putExtra("식별번호", card_reading.split("[=D]")[0]);
		intent.putExtra("고객번호", settingManager.getPhoneNumber());
		intent.putExtra("할부", Integer.toString(StringUtils.string2int(StringUtils.getOnlyDigit(edit_plan.getText().toString()))));
		startActivity(intent);
	}

	private int print_img() {
		int total = amount();
		int net = (int) (total / 1.1);
		// Card text longer than six characters is masked after its first six; shorter text prints
		// whole.
		String card = card_reading.length() > 6 ? card_reading.substring(0, 6) + "********" : card_reading;
		String plan = StringUtils.string2int(StringUtils.getOnlyDigit(edit_plan.getText().toString())) == 0
				? "일시불" : edit_plan.getText().toString() + " 개월";
		MCTAppDef.MCT.MCT_send_print_double_font();
		// The heading follows work_approval_chk, so a reprint after a cancel shows the cancel
		// heading.
		MCTAppDef.MCT.MCT_send_print_string("F".equals(work_approval_chk) ? "[신용취소정보]" : "[신용승인정보]");
		MCTAppDef.MCT.MCT_send_print_normal_font();
		String[] lines = { "판매  일자:" + format("yyyy-MM-dd HH:mm:ss", new Date()), "상      호:" + company_name,
				"사업자  No:" + company_ext1, "전      화:" + company_tel, "주      소:" + company_addr,
				"카드  번호:" + card, "가맹점번호:" + company_no, "승인  번호:" + work_approval_no,
				"승인  일자:" + work_approval_date, "카  드  사:" + card_name, "할부(개월):" + plan,
				"판매  금액:" + StringUtils.makeStringWithComma(Integer.toString(net), false) + "원",
				"부  가  세:" + StringUtils.makeStringWithComma(Integer.toString(total - net), false) + "원",
				"합계  금액:" + StringUtils.makeStringWithComma(Integer.toString(total), false) + "원" };
		for (String line : lines) {
			MCTAppDef.MCT.MCT_send_print_string(line);
		}
		int ret = 0;
		byte[] sign = MCTAppDef.SiGNPAD.get_PrtSignData();
		// The signature prints only when the pad has print data; the method returns that call's
		// result, or 0 without one.
		if (sign != null) {
			ret = MCTAppDef.MCT.MCT_send_print_Image(128, 64, 0, 3, 3, sign);
		}
		MCTAppDef.MCT.MCT_send_print_string("\r\n\r\n");
		MCTAppDef.MCT.MCT_send_print_blackMarking();
		return ret;
	}

	private void Close_End() {
		// The USB reader is stopped only if it was ever created.
		if (usbReader != null) {
			usbReader.stop();
		}
		if (MCTAppDef.MCT.MCT_set_normalMode() == 1) {
			MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;
		}
		if (MCTAppDef.MCT.MCT_bt_close()) {
			MCTAppDef.mBluetoothStatus = false;
		}
		// The result reuses the launching intent, so its extras travel back with the approval
		// fields; Assign_Detail completes the order only when approval_chk is "C".
		Intent intent = getIntent();
		intent.putExtra("company_code", company_code1);
		intent.putExtra("sale_no", sale_no1);
		intent.putExtra("approval_no", work_approval_no);
		intent.putExtra("approval_date", work_approval_date);
		intent.putExtra("approval_chk", work_approval_chk);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void set_msg(String msg) {
		// Touches a view, so it belongs on the main thread, where the handlers and onApproval run.
		tv.setText(msg);
	}
}
