/*
 * Shows one assigned order from the extras of its launching intent and lets the employee act on
 * it. onCreate fills the text views and looks up the order's call id in order_pre, which every
 * later centre message carries through orderKeys. The menu, cancel and complete buttons send
 * ZS0013, send ZS0018 or open Assign_Accept_Dialog. That dialog's answer returns through
 * onActivityResult to accept, which prints, completes at once as cash or prepaid, or hands card
 * payment to Fragment_Complete.startCard. completeOrder and insertCollect then write the local
 * tables and close the screen.
 */
package kr.co.galvazo.zcallcompanyorder;

import android.app.ActionBar;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import dialog.Assign_Accept_Dialog;

import fragment.Fragment_Complete;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import kr.co.galvazo.companyorder.R;

/**
 * Detail of one order of 배정, opened by Fragment_Assign while connected: its menu items, the
 * map, the employee cancel and the completion with print, prepaid, cash or card.
 */
public class Assign_Detail extends Activity implements View.OnClickListener {
	/**
	 * REQUEST_ACCEPT is the only code this class starts an activity with; answers under the other
	 * two come from activities started on its behalf, so the three values must stay distinct.
	 */
	private static final int REQUEST_ACCEPT = 1;
	private static final int REQUEST_FREEPAY = 2;
	private static final int REQUEST_CARD = 4;

	SettingManager settingManager;

	/**
	 * mCallId stays null when order_pre has no row for this com_id and sale_no, and orderKeys then
	 * writes the text null in its place.
	 */
	String mComId, mSaleNo, mCallId;
	String mCompany, mCompanyTel, mCompanyAddr, mCardCashType;
	String mCustomerAddr, mCustomerX, mCustomerY;
	/**
	 * Set by accept from the dialog's price2 before any completion; completeOrder writes it into
	 * the partition row.
	 */
	String mPrice;

	Button bt_menu, bt_map, bt_cancel, bt_complete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assign_detail);
		settingManager = SettingManager.getInstance(this);

		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
		getActionBar().setCustomView(R.layout.actionbar_layout);
		((TextView) findViewById(R.id.mytext)).setText(" 배정 상세");
		findViewById(R.id.iv_connect).setVisibility(View.GONE);

		Intent intent = getIntent();
		mComId = intent.getStringExtra("com_id");
		mSaleNo = intent.getStringExtra("sale_no");
		mCompany = intent.getStringExtra("company");
		mCompanyTel = intent.getStringExtra("company_tel");
		mCompanyAddr = intent.getStringExtra("company_addr");
		mCardCashType = intent.getStringExtra("cardcash_type");
		mCustomerAddr = intent.getStringExtra("customer_addr");
		mCustomerX = intent.getStringExtra("customer_x");
		mCustomerY = intent.getStringExtra("customer_y");

		Cursor c = MainActivity.db.query("order_pre", null, "com_id=? and sale_no=?",
				new String[] { mComId, mSaleNo }, null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			mCallId = c.getString(c.getColumnIndex("call_id"));
		}
		c.close();

		// An unknown or missing cardcash_type leaves the payment line with an empty label.
		String type = "";
		if ("K".equals(mCardCashType)) {
			type = "현금결제";
		} else if ("A".equals(mCardCashType)) {
			type = "선결제";
		} else if ("C".equals(mCardCashType)) {
			type = "카드결제";
		}
		// Only what follows the first 11 characters of time1 is shown, such as the time after a
		// 'yyyy-MM-dd ' prefix; shorter values show whole.
		String time1 = StringUtils.nvl(intent.getStringExtra("time1"));
		TextView[] views = {
				show(R.id.tv_datetime, "[주문] " + intent.getStringExtra("datetime")),
				show(R.id.tv_company, "[업소] " + mCompany),
				show(R.id.tv_company_tel, "[전화] " + mCompanyTel),
				show(R.id.tv_company_addr, "[업소주소] " + mCompanyAddr),
				show(R.id.tv_amount, "[가격] " + intent.getStringExtra("amount") + "원"),
				show(R.id.tv_delivery_fee, "[배달료] " + intent.getStringExtra("delivery_fee") + "원"),
				show(R.id.tv_cardcash_type, "[결제] " + type),
				show(R.id.tv_time, "[도착] " + (time1.length() > 11 ? time1.substring(11) : time1) + " 까지"),
				show(R.id.tv_distance, "[거리] " + intent.getStringExtra("distance") + " m"),
				show(R.id.tv_customer_addr, "[주소] " + mCustomerAddr),
				show(R.id.tv_customer_tel, "[고객전화] " + intent.getStringExtra("customer_tel")) };
		// An empty font size keeps the layout's sizes, and a value Float cannot parse is swallowed
		// by the catch, leaving them unchanged too.
		try {
			if (!StringUtils.isEmpty(settingManager.getFontSize())) {
				float fontsize = Float.parseFloat(settingManager.getFontSize());
				for (TextView tv : views) {
					tv.setTextSize(fontsize);
				}
			}
		} catch (Exception e) {
		}

		bt_menu = (Button) findViewById(R.id.bt_menu);
		bt_map = (Button) findViewById(R.id.bt_map);
		bt_cancel = (Button) findViewById(R.id.bt_cancel);
		bt_complete = (Button) findViewById(R.id.bt_complete);
		bt_menu.setOnClickListener(this);
		bt_map.setOnClickListener(this);
		bt_cancel.setOnClickListener(this);
		bt_complete.setOnClickListener(this);
	}

	private TextView show(int id, String text) {
		TextView tv = (TextView) findViewById(id);
		tv.setText(text);
		return tv;
	}

	/**
	 * Call id, com id and sale number joined by '|', e.g. C9001|GZ01|S1001, the key every centre
	 * message from this screen begins with.
	 */
	private String orderKeys() {
		return mCallId + "|" + mComId + "|" + mSaleNo;
	}

	@Override
	public void onClick(View v) {
		if (v == bt_menu) {
			MainActivity.send(this, "ZS0013", orderKeys());
		} else if (v == bt_map) {
			Intent intent = new Intent(this, Collect_Map.class);
			intent.putExtra("member_addr", mCustomerAddr);
			intent.putExtra("member_x", mCustomerX);
			intent.putExtra("member_y", mCustomerY);
			intent.putExtra("saleno", mSaleNo);
			startActivity(intent);
		} else if (v == bt_cancel) {
			// Only the positive button sends ZS0018 and finishes; this screen itself changes no
			// local table on an employee cancel.
			new CustomDialog.Builder(this).setTitle("직원취소").setMessage("주문을 취소하시겠습니까?")
					.setIcon(R.drawable.sky2)
					.setPositiveButton("취소하기", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							MainActivity.send(Assign_Detail.this, "ZS0018", orderKeys());
							dialog.dismiss();
							finish();
						}
					}).setNegativeButton("닫기", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
		} else if (v == bt_complete) {
			// The dialog returns its choice under key, plus price2 and installment, which
			// onActivityResult passes on to accept.
			Intent intent = new Intent(this, Assign_Accept_Dialog.class);
			intent.putExtra("comid", mComId);
			intent.putExtra("saleno", mSaleNo);
			startActivityForResult(intent, REQUEST_ACCEPT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled activity, or one returning no data, changes nothing.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		try {
			if (requestCode == REQUEST_ACCEPT) {
				accept(data.getStringExtra("key"), data.getStringExtra("price2"),
						data.getStringExtra("installment"));
			} else if (requestCode == REQUEST_FREEPAY) {
				// Only resultval "0" completes the order as a card payment with the returned
				// approval fields; the freepay rows are deleted after either outcome.
				if ("0".equals(StringUtils.nvl(data.getStringExtra("resultval")).trim())) {
					completeOrder("C", "카드결제", data.getStringExtra("approvalno").trim(),
							data.getStringExtra("approvaldate").trim(), data.getStringExtra("merchantno").trim(),
							data.getStringExtra("acquiername").trim(), data.getStringExtra("installment").trim());
				}
				MainActivity.db.delete("freepay", null, null);
			} else if (requestCode == REQUEST_CARD) {
				// KiccCardMain and CardMain record the approval themselves; the collect row is left
				if ("C".equals(data.getStringExtra("approval_chk"))) {
					insertCollect();
					finish();
				}
			}
		} catch (Exception e) {
			// An exception from any branch is logged through MainActivity.ExceptionFile and the
			// screen stays open.
			MainActivity.ExceptionFile("Assign_Detail onActivityResult", e);
		}
	}

	private void accept(String key, String price2, String installment) {
		// A result without key does nothing.
		if (key == null) {
			return;
		}
		mPrice = price2;
		// Printing neither completes nor finishes, so the employee can still pick a payment
		// afterwards on this same screen.
		if ("print".equals(key)) {
			Intent intent = new Intent(this, ReceiptPrint.class);
			intent.putExtra("bt_id", settingManager.getBtId());
			intent.putExtra("company_code", mComId);
			intent.putExtra("sale_no", mSaleNo);
			intent.putExtra("total_price", price2);
			intent.putExtra("company", mCompany);
			intent.putExtra("com_phone", mCompanyTel);
			intent.putExtra("com_addr", mCompanyAddr);
			intent.putExtra("com_ext1", settingManager.getSAUPJA());
			startActivity(intent);
		} else if ("cash".equals(key)) {
			completeOrder("K", "현금결제", "0", "0", "", "", "0");
		} else if ("alreadypay".equals(key)) {
			completeOrder("A", "선결제", "0", "0", "", "", "0");
		} else if ("card".equals(key)) {
			// Card payment is not completed here; a missing installment is sent as "0".
			Fragment_Complete.startCard(this, mComId, mSaleNo, price2, StringUtils.nvl(installment, "0"));
		}
	}

	/**
	 * Tells the centre (ZS0021) and completes the order here: out of order_pre, order_done flag 3
	 * with its payment, a partition row for 완료 and a collect row for 수거.
	 */
	private void completeOrder(String type, String label, String approvalNo, String approvalDate,
			String companyNo, String cardName, String plan) {
		MainActivity.card_Comid = mComId;
		MainActivity.card_SaleNo = mSaleNo;
		// A cash completion sends C9001|GZ01|S1001|K|0|0 after whatever MainActivity.send puts in
		// front; cash and prepaid always pass "0" for approval number and date.
		MainActivity.send(this, "ZS0021", orderKeys() + "|" + type + "|" + approvalNo + "|" + approvalDate);

		Cursor c = MainActivity.db.query("order_done", null, "com_id=? and sale_no=?",
				new String[] { mComId, mSaleNo }, null);
		// The address on an existing order_done row wins over the one from the intent.
		String memberAddr = mCustomerAddr;
		if (c.getCount() > 0) {
			c.moveToFirst();
			memberAddr = c.getString(c.getColumnIndex("member_addr"));
		}
		c.close();
		// The row leaves order_pre only after order_done has been read, and flag 3 marks it
		// complete there.
		MainActivity.db.delete("order_pre", "com_id=? and sale_no=?", new String[] { mComId, mSaleNo });
		MainActivity.db.updateOrderDone(
				new String[] { "flag", "approval_num", "approval_date", "cardcash_type", "approval_ext3" },
				new String[] { "3", approvalNo, approvalDate, type, label },
				"com_id=? and sale_no=?", new String[] { mComId, mSaleNo });
		// The partition row carries company data, the settings business number, the approval
		// fields, the plan and mPrice; the two trailing fields stay empty.
		MainActivity.db.insertPartition(mCompany, mComId, mCompanyTel, mCompanyAddr, companyNo,
				settingManager.getSAUPJA(), approvalNo, approvalDate, cardName, plan, mPrice, memberAddr,
				mSaleNo, type, label, "", "");
		insertCollect();
		Toast.makeText(this, label + " 완료되었습니다.", Toast.LENGTH_SHORT).show();
		finish();
	}

	private void insertCollect() {
		// The collect row is stamped to the minute in Asia/Seoul time, whatever the device's zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		sdf.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
		MainActivity.db.insertCollect(sdf.format(Calendar.getInstance().getTime()), mCustomerAddr,
				mCustomerX, mCustomerY, mCallId, mSaleNo);
	}
}
