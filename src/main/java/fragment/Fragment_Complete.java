/*
 * Lists completed orders from order_done for a picked date range, each followed by its partition
 * rows, and drives card charges, card cancels, receipt reprints and SMS notices for them. onResume
 * writes the range into the two date views, and SearchList reads it back to rebuild ll_dataview
 * with one single-item ListView per order and per partition row. Tapping an order opens
 * Complete_Accept_Dialog for the unpaid remainder; its result goes through processCard to
 * startCard, which launches a card activity or an external payment app. Results for requests 2 and
 * 3 write partition rows and send ZS0022 lines through socketManager, reading ids saved in
 * settingManager before launch and clearing the freepay table afterwards.
 */
package fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import dialog.Complete_Accept_Dialog;
import dialog.Delete_Dialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import kicc.module.KiccModule;

import kr.co.galvazo.companyorder.R;
import kr.co.galvazo.zcallcompanyorder.CardMain;
import kr.co.galvazo.zcallcompanyorder.KiccCardMain;
import kr.co.galvazo.zcallcompanyorder.MCTAppDef;
import kr.co.galvazo.zcallcompanyorder.MainActivity;
import kr.co.galvazo.zcallcompanyorder.SettingManager;
import kr.co.galvazo.zcallcompanyorder.SocketManager;
import kr.co.galvazo.zcallcompanyorder.StringUtils;

/**
 * Acts as its own click and touch listener for the two date views and the search and delete
 * buttons; the buttons inside list rows get anonymous listeners in CustomAdapter_Part instead.
 */
public class Fragment_Complete extends Fragment implements View.OnClickListener, View.OnTouchListener {

	private TextView tv_year1, tv_year2,tv_count;
	private Button bt_search, bt_delete;
	/**
	 * The range ends as picked. Months are zero-based, as Calendar and DatePickerDialog use them,
	 * so UpdateNow adds 1 only for display.
	 */
	private int mYear1, mMonth1, mDay1;
	private int mYear2, mMonth2, mDay2;
	private Vibrator mVibrator;
	/**
	 * SMS title prefix set by Input_number for types C and F. Any other type that passes its check
	 * uses the value left from the previous call, or the initial "0".
	 */
	String 타이틀 = "0";

	ListView lv_list;
	LinearLayout ll_dataview;
	LinearLayout ll_part_card;

	/**
	 * Rebuilt by every SearchList; the adapter fields keep only the last adapter created.
	 */
	CustomAdapter customAdapter;
	ArrayList<Complete_Item> listitem_array[];
	/**
	 * Reassigned once per order inside SearchList, so after a search lv_item_part and
	 * listitem_part_array hold only the last order's partition rows, while every row's view stays
	 * in ll_dataview.
	 */
	ListView lv_item[];
	ListView lv_item_part[];
	ArrayList<Complete_Part_Item> listitem_part_array[];
	CustomAdapter_Part customAdapter_part;
	/**
	 * Filled from settingManager when a charge or cancel result arrives. mPrice is also set by
	 * processCard before a charge and is the amount recorded when request 2 returns.
	 */
	String mComId;
	String mSaleNo;
	String mApprovalNo;
	String mPrice;
	/**
	 * Comma-free sale amount carried from reprint into its dialog buttons. Printing resets it to
	 * "0", and the SMS button reads whatever it holds at that moment.
	 */
	String 원판매금액;
	/**
	 * Terminates each ZS0022 line sent through socketManager.
	 */
	char lineFeed = '\n';
	ArrayList<String> completearray;
	SettingManager settingManager;
	SocketManager socketManager;

	/**
	 * This is an instance method, so a caller needs an existing fragment to obtain a new one.
	 */
	public Fragment_Complete newInstance() {
		return new Fragment_Complete();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_complete, container,
				false);
		// Both singletons are stored here. The adapters and result handlers read these fields, so
		// onCreateView must have run before they do.
		settingManager = SettingManager.getInstance(getActivity());
		socketManager = SocketManager.getInstance(getActivity());

		mVibrator = (Vibrator) getActivity().getSystemService(
				Context.VIBRATOR_SERVICE);
		ll_dataview = (LinearLayout) view.findViewById(R.id.ll_dataview);
		tv_year1 = (TextView) view.findViewById(R.id.tv_year1);
		tv_year2 = (TextView) view.findViewById(R.id.tv_year2);
		tv_count = (TextView) view.findViewById(R.id.tv_count);

		bt_search = (Button) view.findViewById(R.id.bt_search);
		bt_delete = (Button) view.findViewById(R.id.bt_delete);

		tv_year1.setOnClickListener(this);
		tv_year2.setOnClickListener(this);

		bt_search.setOnClickListener(this);
		bt_search.setOnTouchListener(this);
		bt_delete.setOnClickListener(this);
		bt_delete.setOnTouchListener(this);

		// Both ends start at today, so the first search from onResume covers today from 00:00 to
		// 23:59.
		Calendar cal = new GregorianCalendar();
		mYear1 = cal.get(Calendar.YEAR);
		mMonth1 = cal.get(Calendar.MONTH);
		mDay1 = cal.get(Calendar.DAY_OF_MONTH);
		mYear2 = cal.get(Calendar.YEAR);
		mMonth2 = cal.get(Calendar.MONTH);
		mDay2 = cal.get(Calendar.DAY_OF_MONTH);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// UpdateNow must come first because SearchList reads the range back out of tv_year1 and
		// tv_year2, not from the int fields.
		UpdateNow();
		SearchList();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		if (v == tv_year1) {
			// Each picker opens at its stored date. Its listener stores the choice and refreshes
			// the labels but does not search, so the list changes only on bt_search or the next
			// onResume.
			new DatePickerDialog(getActivity(), mDateSetListener1, mYear1,
					mMonth1, mDay1).show();
		} else if (v == tv_year2) {
			new DatePickerDialog(getActivity(), mDateSetListener2, mYear2,
					mMonth2, mDay2).show();
		} else if (v == bt_search) {
			SearchList();
		} else if (v == bt_delete) {
			// Passes the delete dialog the same range strings SearchList builds. substring(2, 10)
			// of a yyyy-MM-dd text drops the first two year digits, leaving yy-MM-dd, and the
			// start and end get 00:00 and 23:59 appended. The text views must hold at least ten
			// characters, or substring throws.
			Intent intent = new Intent(getActivity(), Delete_Dialog.class);
			String date1 = tv_year1.getText().toString().substring(2, 10)
					+ " " + "00:00";
			String date2 = tv_year2.getText().toString().substring(2, 10)
					+ " " + "23:59";
			intent.putExtra("key", "delete_order");
			intent.putExtra("data1", date1);
			intent.putExtra("data2", date2);
			startActivity(intent);
		}
	}

	/**
	 * Stores the start date, then rewrites both labels. The start is not checked against the end,
	 * so a start after the end simply matches no rows.
	 */
	DatePickerDialog.OnDateSetListener mDateSetListener1 = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear1 = year;
			mMonth1 = monthOfYear;
			mDay1 = dayOfMonth;
			UpdateNow();
		}
	};

	DatePickerDialog.OnDateSetListener mDateSetListener2 = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear2 = year;
			mMonth2 = monthOfYear;
			mDay2 = dayOfMonth;
			UpdateNow();
		}
	};

	/**
	 * Formats both ends as yyyy-MM-dd with zero-padded month and day. For example, a month field
	 * of 2 and a day of 5 give -03-05, because 1 is added to the zero-based month.
	 */
	private void UpdateNow() {
		tv_year1.setText(String.format("%d-%02d-%02d", mYear1, mMonth1 + 1,
				mDay1));
		tv_year2.setText(String.format("%d-%02d-%02d", mYear2, mMonth2 + 1,
				mDay2));
	}

	/**
	 * Clears ll_dataview, then queries order_done rows with flag "3" whose datetime lies between
	 * the two range strings, newest _id first. The bounds are compared as text, so only rows
	 * stored in the same yy-MM-dd HH:mm form fall in range. For each order it adds a single-item
	 * ListView, then one ListView per partition row with the same company and sale number, so each
	 * order sits directly above its partitions.
	 */
	public void SearchList() {
		ll_dataview.removeAllViews();
		String date1 = tv_year1.getText().toString().substring(2, 10) + " "
				+ "00:00";
		String date2 = tv_year2.getText().toString().substring(2, 10) + " "
				+ "23:59";
		int 대행총금액 = 0;
		/********** 완료건 테이블 정리 **********/
		Cursor c = MainActivity.db.query("order_done", null,
				"datetime >=? and datetime <=? and flag=?", new String[] {
						date1, date2, "3" }, "_id desc");
		// Only the first (newest) order's approval number is checked for duplicates, and the check
		// runs across the whole table.
		if (c.getCount() > 0) {
			c.moveToFirst();
			Cursor cc = MainActivity.db.query("order_done", null,
					"approval_num=?", new String[] { c.getString(c
							.getColumnIndex("approval_num")) }, "_id desc");
			// cc is sorted newest _id first, so its first row is the one the delete below keeps.
			if (cc.getCount() > 1) {
				cc.moveToFirst();
				// Rows whose approval number is "0" are left alone, so any number of them may
				// share it.
				if (!c.getString(c.getColumnIndex("approval_num"))
						.equals("0")) {
					// the newest row stays; the older ones with its approval number go
					for (int i = 0; i < cc.getCount() - 1; i++) {
						MainActivity.db
								.delete("order_done", "approval_num=? and _id<>?",
										new String[] { c.getString(c
												.getColumnIndex("approval_num")), cc.getString(cc.getColumnIndex("_id")) });
					}
				}
			}
			cc.close();
			// One ListView per order, each holding one Complete_Item, so every order has its own
			// adapter and click listener, and ll_dataview stacks them at wrap-content height.
			lv_item = new ListView[c.getCount()];
			listitem_array = new ArrayList[c.getCount()];
			for (int i = 0; i < c.getCount(); i++) {
				lv_item[i] = new ListView(getActivity());
				lv_item[i].setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				listitem_array[i] = new ArrayList<Complete_Item>();
				listitem_array[i].clear();
				대행총금액 += Integer.parseInt(c.getString(
						c.getColumnIndex("delivery_fee")).replace(".",
						""));
				// The dstn_addr column fills the member_addr slot, so the address shown for an
				// order comes from that column. In the argument order, call_id sits between
				// approval_ext1 and approval_ext3.
				Complete_Item li = new Complete_Item(
						c.getString(c.getColumnIndex("_id")),
						c.getString(c.getColumnIndex("datetime")),
						c.getString(c.getColumnIndex("company")),
						c.getString(c.getColumnIndex("company_tel")),
						c.getString(c.getColumnIndex("company_addr")),
						c.getString(c.getColumnIndex("approval_num")),
						c.getString(c.getColumnIndex("approval_date")),
						c.getString(c.getColumnIndex("amount")),
						c.getString(c.getColumnIndex("delivery_fee")),
						c.getString(c.getColumnIndex("dstn_addr")),
						c.getString(c.getColumnIndex("com_id")),
						c.getString(c.getColumnIndex("sale_no")),
						c.getString(c.getColumnIndex("cardcash_type")),
						c.getString(c
								.getColumnIndex("approval_ext1")),
						c.getString(c.getColumnIndex("call_id")), c
								.getString(c
										.getColumnIndex("approval_ext3")));
				listitem_array[i].add(li);
				ll_dataview.addView(lv_item[i]);
				
				customAdapter = new CustomAdapter(getActivity(),
						R.layout.fragment_complete_item, listitem_array[i]);
				// The shared listener reads the Complete_Item back from whichever adapter was
				// clicked, so one listener serves every order.
				lv_item[i].setOnItemClickListener(mItemClickListener_Master);
				lv_item[i].setAdapter(customAdapter);
				/********** 완료건 테이블 정리 **********/

				Cursor c_part = MainActivity.db.query("partition", null,
						"company_id=? and sale_no=?", new String[] {
								c.getString(c.getColumnIndex("com_id")),
								c.getString(c.getColumnIndex("sale_no")) },
						"datetime" + " desc");
				// Partition rows for this order, newest datetime first. On an empty cursor
				// moveToFirst returns false, the arrays below get length zero, and the else branch
				// only closes the cursor.
				c_part.moveToFirst();
				lv_item_part = new ListView[c_part.getCount()];
				listitem_part_array = new ArrayList[c_part.getCount()];
				if (c_part.getCount() > 0) {
					// Only logs the first payment row's approval_num; nothing read here reaches
					// the list.
					Cursor ccc = MainActivity.db.query("payment", null,
							null, null, null);
					if (ccc.getCount() > 0) {
						ccc.moveToFirst();
						String a = ccc.getString(ccc
								.getColumnIndex("approval_num"));
						Log.i("approval_num", "" + a);
						ccc.moveToNext();
					}
					ccc.close();

					/*--------- 승인번호와 승인일자가 비어 있으면 payment 테이블 내용을 분할로 옮기기 ----------*/
					if ("".equals(c_part.getString(c_part
							.getColumnIndex("approval_num")))
							&& "".equals(c_part.getString(c_part
									.getColumnIndex("approval_date")))) {
						// 분할켐 아이디 받기
						String RowId = c_part.getString(c_part
								.getColumnIndex("_id"));

						// Runs only when the order's newest partition row has both approval_num
						// and approval_date empty. It joins that row with the payment row of the
						// same _id so that the b columns can be copied onto the partition row.
						String[] setColumns = {"a.*","b.*", "a."+"company", "a."+"company_id",
								"a."+"company_tel", "a."+"company_addr",
								"a."+"saupja", "a."+"card_plan",
								"a."+"amount", "a."+"sale_no",
								"a."+"cardcash_type", "a."+"memo",
								"a."+"approval_date_cancel",
								"a."+"server_send", "b."+"company_no",
								"b."+"approval_num", "b."+"approval_date",
								"b."+"fi_code", "b."+"member_addr" };

						Cursor c1 = MainActivity.db.joinQuery("partition"
								+ " a" + " LEFT JOIN " + "payment" + " b"
								+ " ON (a."+"_id"+"=b."+"_id"+") ", setColumns,
								"a."+"_id"+"=?", new String[] { RowId }, null);
						if (c1.getCount() > 0) {
							c1.moveToFirst();
							// Writes the payment side's company_no, approval_num, approval_date,
							// fi_code and member_addr onto the partition row with this _id.
							int a = MainActivity.db.updatePartition(
									new String[] { "company_no",
											"approval_num",
											"approval_date",
											"fi_code",
											"member_addr" },
									new String[] {
											c1.getString(c1
													.getColumnIndex("company_no")),
											c1.getString(c1
													.getColumnIndex("approval_num")),
											c1.getString(c1
													.getColumnIndex("approval_date")),
											c1.getString(c1
													.getColumnIndex("fi_code")),
											c1.getString(c1
													.getColumnIndex("member_addr")) },
									"_id=?", new String[] { RowId });
							if (a <= 0) {
								MainActivity.db
										.updatePartition(
												new String[] { "company_no",
														"approval_num",
														"approval_date",
														"fi_code",
														"member_addr" },
												new String[] {
														c1.getString(c1
																.getColumnIndex("company_no")),
														c1.getString(c1
																.getColumnIndex("approval_num")),
														c1.getString(c1
																.getColumnIndex("approval_date")),
														c1.getString(c1
																.getColumnIndex("fi_code")),
														c1.getString(c1
																.getColumnIndex("member_addr")) },
												"_id=?", new String[] { RowId });
							}
						}
						c1.close();

						// Same row builder as the else branch. Each partition row gets its own
						// ListView and adapter, and call_id, vanid and vanid_name come from the
						// order cursor c rather than from the partition, so every partition of an
						// order shares them.
						for (int j = 0; j < c_part.getCount(); j++) {
							lv_item_part[j] = new ListView(getActivity());
							lv_item_part[j].setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT));
							listitem_part_array[j] = new ArrayList<Complete_Part_Item>();
							listitem_part_array[j].clear();
							// The argument order must match the Complete_Part_Item constructor
							// exactly. Every parameter is a String, so a swap would still compile.
							Complete_Part_Item lid = new Complete_Part_Item(
									c_part.getString(c_part
											.getColumnIndex("datetime")),
									c_part.getString(c_part
											.getColumnIndex("company")),
									c_part.getString(c_part
											.getColumnIndex("company_id")),
									c_part.getString(c_part
											.getColumnIndex("company_tel")),
									c_part.getString(c_part
											.getColumnIndex("company_addr")),
									c_part.getString(c_part
											.getColumnIndex("company_no")),
									c_part.getString(c_part
											.getColumnIndex("saupja")),
									c_part.getString(c_part
											.getColumnIndex("approval_num")),
									c_part.getString(c_part
											.getColumnIndex("approval_date")),
									c_part.getString(c_part
											.getColumnIndex("fi_code")),
									c_part.getString(c_part
											.getColumnIndex("card_plan")),
									c_part.getString(c_part
											.getColumnIndex("amount")),
									c_part.getString(c_part
											.getColumnIndex("member_addr")),
									c_part.getString(c_part
											.getColumnIndex("sale_no")),
									c_part.getString(c_part
											.getColumnIndex("cardcash_type")),
									c_part.getString(c_part
											.getColumnIndex("memo")),
									c_part.getString(c_part
											.getColumnIndex("approval_date_cancel")),
									c_part.getString(c_part
											.getColumnIndex("server_send")), 
									c.getString(c.getColumnIndex("call_id")),
									c.getString(c.getColumnIndex("vanid")),
									c.getString(c.getColumnIndex("vanid_name")));

							listitem_part_array[j].add(lid);
							ll_dataview.addView(lv_item_part[j]);
							// The cursor moves on before the adapter is set. This is harmless
							// because the row's values were already copied into lid.
							c_part.moveToNext();

							customAdapter_part = new CustomAdapter_Part(
									getActivity(),
									R.layout.fragment_complete_item_part,
									listitem_part_array[j]);

							lv_item_part[j].setAdapter(customAdapter_part);
						}
						// Closed here; a fresh partition cursor is opened for the next order.
						c_part.close();
					} else {
						for (int j = 0; j < c_part.getCount(); j++) {
							lv_item_part[j] = new ListView(getActivity());
							lv_item_part[j].setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT));
							listitem_part_array[j] = new ArrayList<Complete_Part_Item>();
							listitem_part_array[j].clear();
							Complete_Part_Item lid = new Complete_Part_Item(
									c_part.getString(c_part
											.getColumnIndex("datetime")),
									c_part.getString(c_part
											.getColumnIndex("company")),
									c_part.getString(c_part
											.getColumnIndex("company_id")),
									c_part.getString(c_part
											.getColumnIndex("company_tel")),
									c_part.getString(c_part
											.getColumnIndex("company_addr")),
									c_part.getString(c_part
											.getColumnIndex("company_no")),
									c_part.getString(c_part
											.getColumnIndex("saupja")),
									c_part.getString(c_part
											.getColumnIndex("approval_num")),
									c_part.getString(c_part
											.getColumnIndex("approval_date")),
									c_part.getString(c_part
											.getColumnIndex("fi_code")),
									c_part.getString(c_part
											.getColumnIndex("card_plan")),
									c_part.getString(c_part
											.getColumnIndex("amount")),
									c_part.getString(c_part
											.getColumnIndex("member_addr")),
									c_part.getString(c_part
											.getColumnIndex("sale_no")),
									c_part.getString(c_part
											.getColumnIndex("cardcash_type")),
									c_part.getString(c_part
											.getColumnIndex("memo")),
									c_part.getString(c_part
											.getColumnIndex("approval_date_cancel")),
									c_part.getString(c_part
											.getColumnIndex("server_send")), 
									c.getString(c.getColumnIndex("call_id")),
									c.getString(c.getColumnIndex("vanid")),
									c.getString(c.getColumnIndex("vanid_name")));
							listitem_part_array[j].add(lid);
							ll_dataview.addView(lv_item_part[j]);
							c_part.moveToNext();
							customAdapter_part = new CustomAdapter_Part(
									getActivity(),
									R.layout.fragment_complete_item_part,
									listitem_part_array[j]);
							lv_item_part[j].setAdapter(customAdapter_part);
						}
						c_part.close();
					}
				} else {
					c_part.close();
				}
				// Advances to the next order only after all of this order's partition views are
				// added, which keeps each order above its own partitions.
				c.moveToNext();
			}
		}
		// Shows the row count of the first order_done query, followed by a unit label.
		tv_count.setText(c.getCount() + " 건");
		c.close();
	}

	private void listViewHeightSet(Adapter listAdapter, ListView listView) {
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * Runs only while MainActivity.Connect_Flag is set. It sums the digit-only amounts of
	 * partition rows with this sale number and type "C", then compares that text with the order's
	 * amount digits. For an order of "30,000" with card partitions of 10,000 and 5,000, the sum is
	 * 15000, so the dialog opens for 15000; equal text means fully paid and only a toast appears.
	 * The query filters by sale number alone, not by company.
	 */
	AdapterView.OnItemClickListener mItemClickListener_Master = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Adapter adapter = parent.getAdapter();
			final Complete_Item p = (Complete_Item) adapter.getItem(position);
			/*--------- 카드결제일 경우 ----------*/
			if (MainActivity.Connect_Flag) {
				Cursor c = MainActivity.db.query("partition", null,
						"sale_no=? and cardcash_type=?", new String[] {
								p.getSaleNo(), "C" }, null);
				int mSumPrice = 0;
				if (c.getCount() > 0) {
					c.moveToFirst();
					for (int i = 0; i < c.getCount(); i++) {
						// Amounts are stored as text, so separators are stripped before parsing.
						int mPrice = Integer.parseInt(StringUtils
								.getOnlyDigit(c.getString(c.getColumnIndex("amount"))));
						mSumPrice = mSumPrice + mPrice;
						c.moveToNext();
					}
				}
				if (Integer.toString(mSumPrice).equals(
						StringUtils.getOnlyDigit(p.getAmount()))) {
					Toast.makeText(getActivity(), "결제 완료된 품목입니다.",
							Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(getActivity(),
							Complete_Accept_Dialog.class);
					intent.putExtra("saleno", p.getSaleNo());
					intent.putExtra("comid", p.getCom_Id());
					intent.putExtra("company", p.getCompany());
					// Remainder is the order amount minus the card partitions already paid, passed
					// as text for the dialog to charge.
					intent.putExtra(
							"amount",
							Integer.toString(Integer.parseInt(StringUtils
									.getOnlyDigit(p.getAmount())) - mSumPrice));
					// Request code 1 returns to onActivityResult, which hands the dialog's values
					// to processCard.
					startActivityForResult(intent, 1);
					c.close();
				}
			} else {
				Toast.makeText(getActivity(), "서버와 연결되어있지 않습니다.",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Holds the values of one order_done row for display. The constructor does not set company_no,
	 * saupja, fi_code, card_plan or approval_ext2, so their getters return null.
	 */
	class Complete_Item {
		String _id, datetime, company, company_tel, company_addr,
				approval_num, approval_date, amount, delivery_fee,
				member_addr, com_id, sale_no, cardcash_type, approval_ext1,
				approval_ext2, call_id, approval_ext3, company_no, saupja,
				fi_code, card_plan;

		Complete_Item(String _id, String datetime, String company,
				String company_tel, String company_addr, String approval_num,
				String approval_date, String amount, String delivery_fee,
				String member_addr, String com_id, String sale_no,
				String cardcash_type, String approval_ext1, String call_id,
				String approval_ext3) {
			this._id = _id;
			this.datetime = datetime;
			this.company = company;
			this.company_tel = company_tel;
			this.company_addr = company_addr;
			this.approval_num = approval_num;
			this.approval_date = approval_date;
			this.amount = amount;
			this.delivery_fee = delivery_fee;
			this.member_addr = member_addr;
			this.com_id = com_id;
			this.sale_no = sale_no;
			this.cardcash_type = cardcash_type;
			this.approval_ext1 = approval_ext1;
			this.call_id = call_id;
			this.approval_ext3 = approval_ext3;
		}

		String getId() {
			return _id;
		}

		String getDatetime() {
			return datetime;
		}

		String getCompany() {
			return company;
		}

		String getSaupja() {
			return saupja;
		}

		String getCompany_Tel() {
			return company_tel;
		}

		String getCompany_Addr() {
			return company_addr;
		}

		String getCompany_No() {
			return company_no;
		}

		String getApproval_Num() {
			return approval_num;
		}

		String getApproval_Date() {
			return approval_date;
		}

		String getFi_Code() {
			return fi_code;
		}

		String getCard_Plan() {
			return card_plan;
		}

		String getAmount() {
			return amount;
		}

		String getDelivery_Fee() {
			return delivery_fee;
		}

		String getMember_Addr() {
			return member_addr;
		}

		String getCom_Id() {
			return com_id;
		}

		String getSaleNo() {
			return sale_no;
		}

		String getCardcash_Type() {
			return cardcash_type;
		}

		String getApproval_Ext1() {
			return approval_ext1;
		}

		String getApproval_Ext2() {
			return approval_ext2;
		}

		String getCall_Id() {
			return call_id;
		}

		String getApproval_Ext3() {
			return approval_ext3;
		}

	}

	/**
	 * Binds a one-element list to the order row layout. getView reuses convertView when it is
	 * given and fills the five text views with prefixed labels.
	 */
	public class CustomAdapter extends ArrayAdapter<Complete_Item> {
		private ArrayList<Complete_Item> items;

		public CustomAdapter(Context context, int textViewResourceId,
				ArrayList<Complete_Item> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public long getItemId(int position) {
			return super.getItemId(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.fragment_complete_item, null);
			}
			Complete_Item p = items.get(position);
			if (p != null) {
				TextView tv_time = (TextView) v.findViewById(R.id.tv_time);
				TextView tv_company = (TextView) v
						.findViewById(R.id.tv_company);
				TextView tv_customer_addr = (TextView) v
						.findViewById(R.id.tv_customer_addr);
				TextView tv_amount = (TextView) v.findViewById(R.id.tv_amount);
				TextView tv_cardcash_type = (TextView) v
						.findViewById(R.id.tv_cardcash_type);
				
				// A stored font size is parsed as a float and applied to all five labels. An empty
				// setting keeps the layout's sizes, while a non-numeric one throws
				// NumberFormatException.
				if(!StringUtils.isEmpty(settingManager.getFontSize()) && !settingManager.getFontSize().equals("")){
					float fontsize = Float.parseFloat(settingManager.getFontSize());
					tv_time.setTextSize(fontsize);
					tv_company.setTextSize(fontsize);
					tv_customer_addr.setTextSize(fontsize);
					tv_amount.setTextSize(fontsize);
					tv_cardcash_type.setTextSize(fontsize);
				}

				tv_time.setText("[완료] " + p.getDatetime());
				tv_company.setText("[업소] " + p.getCompany());
				tv_customer_addr.setText("[주소] " + p.getMember_Addr());
				tv_amount.setText("[금액] " + p.getAmount() + "원");
				// The type label shows the approval_ext3 column, not cardcash_type.
				tv_cardcash_type.setText(p.getApproval_Ext3());

			}
			return v;
		}
	}

	/**
	 * Holds one partition row plus the order's call_id, vanid and vanid_name; these feed the row
	 * display and the cancel, reprint and SMS requests.
	 */
	class Complete_Part_Item {
		String datetime, company, company_id, company_tel, company_addr,
				company_no, saupja, approval_num, approval_date, fi_code,
				card_plan, amount, member_addr, sale_no, cardcash_type, memo,
				approval_date_cancel, server_send, call_id, van_id, vanname;

		public Complete_Part_Item(String datetime, String company,
				String company_id, String company_tel, String company_addr,
				String company_no, String saupja, String approval_num,
				String approval_date, String fi_code, String card_plan,
				String amount, String member_addr, String sale_no,
				String cardcash_type, String memo,
				String approval_date_cancel, String server_send, String call_id, String van_id, String vanname) {
			this.datetime = datetime;
			this.company = company;
			this.company_id = company_id;
			this.company_tel = company_tel;
			this.company_addr = company_addr;
			this.company_no = company_no;
			this.saupja = saupja;
			this.approval_num = approval_num;
			this.approval_date = approval_date;
			this.fi_code = fi_code;
			this.card_plan = card_plan;
			this.amount = amount;
			this.member_addr = member_addr;
			this.sale_no = sale_no;
			this.cardcash_type = cardcash_type;
			this.memo = memo;
			this.approval_date_cancel = approval_date_cancel;
			this.server_send = server_send;
			this.call_id = call_id;
			this.van_id = van_id;
			this.vanname = vanname;
		}

		String getDateTime() {
			return datetime;
		}

		String getCompany() {
			return company;
		}

		String getCompany_Id() {
			return company_id;
		}

		String getCompany_Tel() {
			return company_tel;
		}

		String getCompany_Addr() {
			return company_addr;
		}

		String getCompany_No() {
			return company_no;
		}

		String getSaupja() {
			return saupja;
		}

		String getApproval_Num() {
			return approval_num;
		}

		String getApproval_Date() {
			return approval_date;
		}

		String getFi_Code() {
			return fi_code;
		}

		String getCard_Plan() {
			return card_plan;
		}

		String getAmount() {
			return amount;
		}

		String getMember_Addr() {
			return member_addr;
		}

		String getSale_No() {
			return sale_no;
		}

		String getCardCash_Type() {
			return cardcash_type;
		}

		String getMemo() {
			return memo;
		}

		String getApproval_Date_Cancel() {
			return approval_date_cancel;
		}

		String getServer_Send() {
			return server_send;
		}
		
		String getCall_Id() {
			return call_id;
		}
		
		String getVan_Id() {
			return van_id;
		}

		String getVanName() {
			return vanname;
		}
	}

	/**
	 * Binds a one-element list holding a partition row to a view with approval number, amount,
	 * memo and two buttons. The layout id given to the constructor goes to ArrayAdapter, but
	 * getView inflates list_part_item itself.
	 */
	public class CustomAdapter_Part extends ArrayAdapter<Complete_Part_Item> {
		private ArrayList<Complete_Part_Item> items;

		public CustomAdapter_Part(Context context, int textViewResourceId,
				ArrayList<Complete_Part_Item> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public long getItemId(int position) {
			return super.getItemId(position);
		}
		
		/**
		 * setBackground(Drawable) below needs API level 16; the annotation silences the lint check
		 * for lower minimum SDKs.
		 */
		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_part_item, null);
			}
			final Complete_Part_Item p = items.get(position);
			if (p != null) {
				TextView tv_approval_num = (TextView) v
						.findViewById(R.id.tv_approvalnum);
				TextView tv_amount = (TextView) v.findViewById(R.id.tv_amount);
				TextView tv_approval = (TextView) v
						.findViewById(R.id.tv_approval);

				final Button bt_cardcancel = (Button) v
						.findViewById(R.id.bt_cardcancel);
				final Button bt_print = (Button) v.findViewById(R.id.bt_print);

				LinearLayout layout = (LinearLayout) v
						.findViewById(R.id.ll_complete_item_part);
				
				if(!StringUtils.isEmpty(settingManager.getFontSize()) && !settingManager.getFontSize().equals("")){
					float fontsize = Float.parseFloat(settingManager.getFontSize());
					tv_approval_num.setTextSize(fontsize);
					tv_approval.setTextSize(fontsize);
					tv_amount.setTextSize(fontsize);
				}


				// The amount is shown as an int parsed from its digits, so "12,000" appears as
				// 12000. If any step throws, the empty catch swallows it, and the colors and
				// button backgrounds after that step stay as inflated.
				try {
					tv_approval_num.setText("[승인번호] "
							+ p.getApproval_Num());
					tv_approval_num.setTextColor(Color.parseColor("#ffffff"));
					tv_amount
							.setText("[금액] "
									+ Integer.parseInt(StringUtils
											.getOnlyDigit(p.getAmount())) + "원");
					tv_amount.setTextColor(Color.parseColor("#ffffff"));
					tv_approval.setText(p.getMemo());
					tv_approval.setTextColor(Color.parseColor("#ffffff"));

					bt_cardcancel.setTextColor(Color.parseColor("#000000"));
					bt_cardcancel.setBackground(getResources().getDrawable(R.drawable.drawable_button_background_off1));
					bt_print.setTextColor(Color.parseColor("#000000"));
					bt_print.setBackground(getResources().getDrawable(R.drawable.drawable_button_background_off1));
				} catch (Exception e) {
				}

				// Rows of type "F" hide the cancel button.
				if (p.getCardCash_Type().equals("F")) {
					bt_cardcancel.setVisibility(View.GONE);
				}

				// Requires the server connection flag. The branch follows the VAN name saved in
				// settings, not the row's vanname. The first name cancels through
				// startFreepayCancel with request 3; the second opens CardMain with request 5 and
				// the row's approval data.
				bt_cardcancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (MainActivity.Connect_Flag) {
							if("SMARTRO-IC".equals(settingManager.getVanName())){
								startFreepayCancel(p.getAmount(), p.getCard_Plan(), p.getApproval_Date(), 
													p.getApproval_Num(), p.getCompany_Id(), p.getSale_No());
							}else if("SOLVOTIA".equals(settingManager.getVanName())){
								Intent intent = new Intent(getActivity(),
										CardMain.class);
								intent.putExtra("comid", p.getCompany_Id());
								intent.putExtra("saleno", p.getSale_No());
								intent.putExtra("approval_num",
										p.getApproval_Num());
								intent.putExtra("approval_date",
										p.getApproval_Date());
								intent.putExtra("cardcash_type", "카드취소");
								
								intent.putExtra("company_code", p.getCompany_Id()); // 내 업소코드
								intent.putExtra("sale_no", p.getSale_No());
								intent.putExtra("van_id", p.getVan_Id());
								intent.putExtra("total_price", p.getAmount());
								Log.i("test", ""+p.getAmount() );
								intent.putExtra("approval_no", p.getApproval_Num());
								intent.putExtra("approval_date", p.getApproval_Date());
								intent.putExtra("bt_id", settingManager.getBtId());
								intent.putExtra("company", p.getCompany());
								intent.putExtra("com_phone", p.getCompany_Tel());
								intent.putExtra("com_addr", p.getCompany_Addr());
								intent.putExtra("com_ext1", settingManager.getSAUPJA());
								intent.putExtra("mem_addr", p.getMember_Addr());
								intent.putExtra("vanname", p.getVanName());
								intent.putExtra("call_id", p.getCall_Id());
								// SKL "1" and "2" share one host on different ports; any other
								// value uses another host on the same port as "2".
								if ("1".equals(settingManager.getSKL())){
									intent.putExtra("server_ip","192.168.20.11");
									intent.putExtra("server_port","19994");
								}else if("2".equals(settingManager.getSKL())){
									intent.putExtra("server_ip","192.168.20.11");
									intent.putExtra("server_port","19993");
								}else{
									intent.putExtra("server_ip","192.168.215.180");
									intent.putExtra("server_port","19993");
								}
								startActivityForResult(intent, 5);
							}else if("KICC".equals(settingManager.getVanName())){
								
							}
						} else {
							Toast.makeText(getActivity(), "서버와 연결되어있지 않습니다.",
									Toast.LENGTH_SHORT).show();
						}
					}
				});

				bt_print.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A machine setting of "0" opens the reprint dialog. Any other value skips
						// printing and opens the SMS dialog directly, with the amount as stored,
						// commas included.
						if (settingManager.getMachine().equals("0")) {
							reprint(p, p.getCardCash_Type(),
									p.getDateTime(), p.getCompany(),
									p.getSaupja(), p.getCompany_Tel(),
									p.getCompany_Addr(), p.getCompany_No(),
									p.getApproval_Num(), p.getApproval_Date(),
									p.getFi_Code(), p.getCard_Plan(),
									p.getAmount());
						} else {
							Input_number(p, p.getCardCash_Type(),
									p.getApproval_Date(), p.getApproval_Num(),
									p.getAmount(), p.getCompany());
						}
					}
				});
				
				// Swaps between the pressed and released backgrounds, and returns false so the
				// click listener still fires.
				bt_cardcancel.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction() == MotionEvent.ACTION_UP){
							bt_cardcancel.setBackground(getResources().getDrawable(R.drawable.drawable_button_background_off1));
						}else if(event.getAction() == MotionEvent.ACTION_DOWN){
							bt_cardcancel.setBackground(getResources().getDrawable(R.drawable.drawable_button_background_on1));
						}
						return false;
					}
				});
				
				bt_print.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction() == MotionEvent.ACTION_UP){
							bt_print.setBackground(getResources().getDrawable(R.drawable.drawable_button_background_off1));
						}else if(event.getAction() == MotionEvent.ACTION_DOWN){
							bt_print.setBackground(getResources().getDrawable(R.drawable.drawable_button_background_on1));
						}
						return false;
					}
				});
			}
			return v;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try{
			// Any result other than OK or CANCELED clears freepay and stops here. CANCELED falls
			// through to the branches below; if the data Intent is missing, they throw and the
			// outer catch only logs it.
			if(resultCode != Activity.RESULT_OK && resultCode != Activity.RESULT_CANCELED){
				MainActivity.db.delete("freepay", null, null);
				Toast.makeText(getActivity(), "거래가 중간에 종료되었습니다.", Toast.LENGTH_SHORT).show();
				return;
			}
			// price2 is the amount to charge; processCard stores it in mPrice before starting the
			// card flow.
			if (requestCode == 1) {
				String com_id = data.getStringExtra("comid");
				String sale_no = data.getStringExtra("saleno");
				String price1 = data.getStringExtra("price1");
				String price2 = data.getStringExtra("price2");
				String installment = data.getStringExtra("installment");
				
				processCard(com_id, sale_no, price1, price2, installment);
			} else if (requestCode == 2) {
				// A resultval of "0" marks success; any other value goes straight to clearing
				// freepay.
				String res = data.getStringExtra("resultval").trim();
				if (res.equals("0")) { // 결제 성공
					try {
						String 승인번호 = data.getStringExtra("approvalno").trim();
						String 거래승인일시 = data.getStringExtra("approvaldate").trim();
						String 거래고유번호 = data.getStringExtra("tranuniqe").trim();
						String 가맹점번호 = data.getStringExtra("merchantno").trim();
						String 발급사코드 = data.getStringExtra("issuercode").trim();
						String 발급사명 = data.getStringExtra("issuername").trim();
						String 매입사코드 = data.getStringExtra("acquiercode").trim();
						String 매입사명 = data.getStringExtra("acquiername").trim();
						String 할부개월 = data.getStringExtra("installment").trim();
						// A non-numeric surtax or servicetip throws here, before anything is
						// written, and the inner catch only logs it.
						Integer 부가세 = Integer.parseInt(data.getStringExtra("surtax").trim());
						Integer 봉사료 = Integer.parseInt(data.getStringExtra("servicetip").trim());
						String 카드번호 = data.getStringExtra("cardno").trim();
						String 결제저장시간 = DateFormat.format("yyMMddHHmmss", System.currentTimeMillis()).toString();
						
						// The company, sale and approval numbers come from settingManager, where
						// startCard saved them before launch, not from the returned Intent.
						mComId = settingManager.getComId();
						mSaleNo = settingManager.getSaleNo();
						mApprovalNo = settingManager.getApprovalNo();
						Cursor c = MainActivity.db.query("order_done", null, "com_id=? and sale_no=?", new String[] {
								mComId, mSaleNo }, null);
						if (c.getCount() > 0) {
							c.moveToFirst();
							// Inserts a partition row for the new approval with mPrice as its
							// amount, type "C", the approval memo, an empty cancel date and
							// server_send "0", so the query below finds it as unsent.
							MainActivity.db.insertPartition(
									c.getString(c.getColumnIndex("company")), 
									mComId, 
									c.getString(c.getColumnIndex("company_tel")), 
									c.getString(c.getColumnIndex("company_addr")),
									가맹점번호, 
									settingManager.getSAUPJA(), 
									승인번호,
									거래승인일시,
									매입사명,
									할부개월, 
									mPrice, 
									c.getString(c.getColumnIndex("member_addr")), 
									mSaleNo, 
									"C", 
									"카드 승인",
									"",
									"0");
						}
						/* 분할 결제를 마쳤으니 소켓 서버로 내용 전송 */
						Cursor c1 = MainActivity.db.query("partition", null, "company_id=? and sale_no=? and server_send='0'",
								new String[] { mComId, mSaleNo }, null);
						// Sends one line per unsent partition row of this sale. Each line is built
						// from this approval's values and the order's call_id, for example
						// "ZS0022|phone | call | com | sale | approval | date | price | acquirer |
						// 0" followed by lineFeed. The order cursor c must hold a row at this
						// point.
						if (c1.getCount() > 0) {
							c1.moveToFirst();
							for (int j = 0; j < c1.getCount(); j++) {
								String approvalDateCancel = "";
								if(!StringUtils.isEmpty(c1.getString(c1.getColumnIndex("approval_date_cancel")))){ //취소시간이 비어있지 않으면
									approvalDateCancel = c1.getString(c1.getColumnIndex("approval_date_cancel"));
								}
								
								socketManager.send("ZS0022|" + settingManager.getPhoneNumber() + " | " + c.getString(c.getColumnIndex("call_id")) + " | " 
											+ mComId + " | " 
											+ mSaleNo+ " | " 
											+ 승인번호 + " | " 
											+ 거래승인일시 + " | " 
											+ mPrice + " | "
											+ 매입사명 + " | " 
											+ "0" + lineFeed, false);
								
								c1.moveToNext();
							}
							// Rows are marked sent only after the loop, so an exception while
							// sending leaves them at "0" for the next result to pick up.
							MainActivity.db.updatePartition(new String[] { "server_send" }, new String[] { "1" },
									"company_id=? and sale_no=? and server_send='0'", new String[] { mComId, mSaleNo });
						}
						MainActivity.db.delete("freepay", null, null);
						c.close();
					} catch (Exception e) {
						MainActivity.ExceptionFile("Fragment_Complete.java onActivityResult requestcode 2 ", e);
						e.printStackTrace();
					}
				}
				MainActivity.db.delete("freepay", null, null);
			} else if (requestCode == 3) {
				// For a cancel result, the partition row matching the stored company, sale and
				// approval number gets the new approval values, type "F", the cancel memo and the
				// cancel time. Then one ZS0022 line is sent whose last field is that time instead
				// of "0".
				String res = data.getStringExtra("resultval").trim();
				
				if (res.equals("0")) { // 결제 성공
					try {
						String 승인번호 = data.getStringExtra("approvalno").trim();
						String 거래승인일시 = data.getStringExtra("approvaldate").trim();
						String 거래고유번호 = data.getStringExtra("tranuniqe").trim();
						String 가맹점번호 = data.getStringExtra("merchantno").trim();
						String 발급사코드 = data.getStringExtra("issuercode").trim();
						String 발급사명 = data.getStringExtra("issuername").trim();
						String 매입사코드 = data.getStringExtra("acquiercode").trim();
						String 매입사명 = data.getStringExtra("acquiername").trim();
						String 할부개월 = data.getStringExtra("installment").trim();
						Integer 부가세 = Integer.parseInt(data.getStringExtra("surtax").trim());
						Integer 봉사료 = Integer.parseInt(data.getStringExtra("servicetip").trim());
						String 카드번호 = data.getStringExtra("cardno").trim();
						String 결제저장시간 = DateFormat.format("yyMMddHHmmss", System.currentTimeMillis()).toString();

						mComId = settingManager.getComId();
						mSaleNo = settingManager.getSaleNo();
						mApprovalNo = settingManager.getApprovalNo();
						// This amount was saved by startFreepayCancel and is sent as stored.
						mPrice = settingManager.getAmount();
						/* 테이블에 값 갱신하기 */
						MainActivity.db.updatePartition(
								new String[] { 
										"approval_num",
										"approval_date",
										"cardcash_type", 
										"memo", 
										"approval_date_cancel" }, 
								new String[] { 
										승인번호, 
										거래승인일시,
										"F", 
										"카드 취소", 
										거래승인일시 }, 
								"company_id=? and sale_no=? and approval_num=?",
								new String[] { 
										mComId, 
										mSaleNo, 
										mApprovalNo });

						Cursor c = MainActivity.db.query("order_done", null,
								"com_id=? and sale_no=?", new String[] { mComId, mSaleNo }, null);
						if (c.getCount() > 0) {
							c.moveToFirst();
							// Sent only when the order row exists, because the call id is read
							// from order_done.
							socketManager.send("ZS0022|" + settingManager.getPhoneNumber() + " | " + c.getString(c.getColumnIndex("call_id")) + " | " 
									+ mComId + " | " 
									+ mSaleNo+ " | " 
									+ 승인번호 + " | " 
									+ 거래승인일시 + " | " 
									+ mPrice + " | "
									+ 매입사명 + " | " 
									+ 거래승인일시 + lineFeed, false);
						}
						
						MainActivity.db.delete("freepay", null, null);
						c.close();
					} catch (Exception e) {
						MainActivity.ExceptionFile(
								"Fragment_Complete.java onActivityResult requestcode 3 ",
								e);
						e.printStackTrace();
					}
				}
				MainActivity.db.delete("freepay", null, null);
			} 
			return;
		} catch (Exception e) {
			MainActivity.ExceptionFile("Fragment_Complete.java onActivityResult requestcode 1 ", e);
			e.printStackTrace();
		}
	}

	/**
	 * Offers print, SMS or close for one partition row. Print reconnects Bluetooth through
	 * FirstConnect, prints with print_img and then closes the link; SMS opens Input_number with
	 * the comma-free amount.
	 */
	private void reprint(final Complete_Part_Item p, final String 타입,
			final String 판매일자, final String 상호, final String 사업자번호,
			final String 전화, final String 주소, final String 가맹점번호,
			final String 승인번호, final String 승인일자, final String 매입사,
			final String 할부, final String 판매금액) {
		try {
			// "12,000" becomes "12000". When the amount is exactly "0", the field keeps the value
			// from an earlier call.
			if (!판매금액.equals("0")) {
				원판매금액 = 판매금액.replace(",", "");
			}

			new AlertDialog.Builder(getActivity()).setTitle("재출력")
					.setMessage("선택하세요.") // 내용
					.setPositiveButton("출력하기",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) { // 출력하기 버튼 눌렀을때
									String 승인일자2;
									// Only the first six characters of the approval date are
									// printed; shorter values are printed whole.
									if (승인일자.length() < 6) {
										승인일자2 = 승인일자;
									} else {
										승인일자2 = 승인일자.substring(0, 6);
									}
									mVibrator.vibrate(200);
									FirstConnect();
									print_img(타입, 판매일자, 상호, 사업자번호, 전화, 주소,
											가맹점번호, 승인번호, 승인일자2, 매입사, 할부,
											원판매금액);
									// Reset after printing, so a later reprint of a "0" amount
									// prints "0" rather than this amount.
									원판매금액 = "0";
									// Closes the link that FirstConnect opened. A failed close
									// only shows a toast and leaves mBluetoothStatus unchanged.
									if (MCTAppDef.MCT.MCT_bt_close()) {
										MCTAppDef.mBluetoothStatus = false;
										Toast.makeText(getActivity(),
												"블루투스가 성공적으로 종료되었습니다.",
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(getActivity(),
												"블루투스 종료가 실패하였습니다.",
												Toast.LENGTH_SHORT).show();
									}
								}
							})
					.setNeutralButton("SMS전송",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									mVibrator.vibrate(200);
									Input_number(p, 타입, 승인일자, 승인번호, 원판매금액,
											상호);
								}
							})
					.setNegativeButton("닫기",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									mVibrator.vibrate(200);
									Toast.makeText(getActivity(), "닫기 선택",
											Toast.LENGTH_LONG).show();
								}
							}).show();
		} catch (Exception e) {
			MainActivity.ExceptionFile(
					"Fragment_Complete.java reprint error", e);
		}
	}

	/**
	 * Splits the total into supply and VAT: total1 = round(total / 1.1) and total2 = (int)(total1
	 * * 0.1), and any shortfall against the total is added to total2. For 12000, total1 =
	 * round(10909.09) = 10909 and total2 = 1090; their sum of 11999 falls short by 1, so total2
	 * becomes 1091. The printed business number comes from settings. The method always returns 1.
	 */
	private int print_img(String 타입, String 판매일자, String 상호, String 사업자번호,
			String 전화, String 주소, String 가맹점번호, String 승인번호, String 승인일자,
			String 매입사, String 할부, String 판매금액) {
		int total1 = (int) Math.round(StringUtils.string2int(판매금액) / 1.1);
		int total2 = (int) (total1 * 0.1);
		if (StringUtils.string2int(판매금액) > (total1 + total2)) {
			total2 += StringUtils.string2int(판매금액) - (total1 + total2);
		}

		MCTAppDef.MCT.MCT_send_print_double_font();
		// The title line depends on the type. A type outside C, F, K and A prints no title, and
		// the approval and tax lines still follow.
		if (타입.equals("C")) {
			MCTAppDef.MCT.MCT_send_print_string(" [신용승인정보]");
		} else if (타입.equals("F")) {
			MCTAppDef.MCT.MCT_send_print_string(" [신용취소정보]");
		} else if (타입.equals("K")) {
			MCTAppDef.MCT.MCT_send_print_string("    [영수증]");
		} else if (타입.equals("A")) {
			MCTAppDef.MCT.MCT_send_print_string("    [영수증]");
		}
		MCTAppDef.MCT.MCT_send_print_normal_font();
		MCTAppDef.MCT.MCT_send_print_string("");
		MCTAppDef.MCT.MCT_send_print_string("판매  일자:" + 판매일자);
		MCTAppDef.MCT.MCT_send_print_string("상      호: " + 상호);
		MCTAppDef.MCT.MCT_send_print_string("사업자  No: "
				+ settingManager.getSAUPJA());
		MCTAppDef.MCT.MCT_send_print_string("전      화: " + 전화);
		MCTAppDef.MCT.MCT_send_print_string("주      소: " + 주소);
		// Types "K" and "A" print only the header block and the total, without the approval,
		// supply and VAT lines.
		if(타입.equals("K") || 타입.equals("A")){
		}else{
			MCTAppDef.MCT.MCT_send_print_string("승인  번호: " + 승인번호);
			MCTAppDef.MCT.MCT_send_print_string("승인  일자: " + 승인일자);
			// Amount columns are padded to the total's length plus 3 so the three figures line up;
			// "12000" gives a width of 8.
			MCTAppDef.MCT.MCT_send_print_string("판매  금액: "
					+ StringUtils.lpad_(
							StringUtils.makeStringWithComma(Integer.toString(total1), false),
							" ", (판매금액.length() + 3)) + "원");
			MCTAppDef.MCT.MCT_send_print_string("부  가  세: "
					+ StringUtils.lpad_(
							StringUtils.makeStringWithComma(Integer.toString(total2), false),
							" ", (판매금액.length() + 3)) + "원");
		}
		MCTAppDef.MCT.MCT_send_print_string("합계  금액: "
				+ StringUtils.lpad_(StringUtils.makeStringWithComma(판매금액, false),
						" ", (판매금액.length() + 3)) + "원");
		// Ends the receipt with the printer's black-mark command.
		MCTAppDef.MCT.MCT_send_print_blackMarking();
		return 1;
	}

	/**
	 * Prepares the printer. When already connected, it switches to normal mode, closes the link
	 * and reconnects to the saved address. Otherwise it switches mode, calls MCT_bt_enabled if
	 * MCT_bt_isEnabled reports false, and connects. Failures only show toasts, so printing
	 * proceeds either way.
	 */
	private void FirstConnect() {
		if (MCTAppDef.mBluetoothStatus) {
			if (MCTAppDef.MCT.MCT_set_normalMode() == 1) {
				MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;
			} else {
				Toast.makeText(getActivity(), "일반 모드 진입이 실패하였습니다.",
						Toast.LENGTH_SHORT).show();
			}

			if (MCTAppDef.MCT.MCT_bt_close()) {
				MCTAppDef.mBluetoothStatus = false;
				Toast.makeText(getActivity(), "블루투스가 성공적으로 종료되었습니다.",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), "블루투스 종료가 실패하였습니다.",
						Toast.LENGTH_SHORT).show();
			}
			// the link is opened anew for the print that follows
			MCTAppDef.mBTAddress = settingManager.getBtId();
			MCTAppDef.MCT.MCT_bt_connect(MCTAppDef.mBTAddress);
		} else {
			if (MCTAppDef.MCT.MCT_set_normalMode() == 1) {
				MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;
			} else {
				Toast.makeText(getActivity(), "일반 모드 진입이 실패하였습니다.",
						Toast.LENGTH_SHORT).show();
			}

			// A toast appears only when both the enabled check and the enabling call return false.
			if (!MCTAppDef.MCT.MCT_bt_isEnabled() && !MCTAppDef.MCT.MCT_bt_enabled()) {
				Toast.makeText(getActivity(), "블루투스 연결이 실패하였습니다.",
						Toast.LENGTH_SHORT).show();
			}

			MCTAppDef.mBTAddress = settingManager.getBtId();
			MCTAppDef.MCT.MCT_bt_connect(MCTAppDef.mBTAddress);
		}
	}

	/**
	 * Asks for a phone number and texts the approval summary. Types "C" and "F" set the title, "K"
	 * stops with a toast, and other types keep the previous title.
	 */
	private void Input_number(final Complete_Part_Item p, String 타입,
			final String 승인일자, final String 승인번호, final String 금액,
			final String 상호) {
		try {
			if (타입.equals("C")) {
				타이틀 = "[카드]";
			} else if (타입.equals("F")) {
				타이틀 = "[카드취소]";
			} else if (타입.equals("K")) {
				Toast.makeText(getActivity(),
						"카드결제 건에 대하여 승인내역 전송이 가능합니다.", Toast.LENGTH_SHORT).show();
				return;
			}

			// Inserts slashes after the second and fourth characters of the approval date:
			// "123456789012" becomes "12/34/56789012", and the message uses its first eight
			// characters, "12/34/56". A value shorter than four characters throws here and the
			// catch logs it. One shorter than six makes the later substring(0, 8) throw inside the
			// click handler, which is outside this try.
			final String SMS_승인일자 = 승인일자.substring(0, 2) + "/"
					+ 승인일자.substring(2, 4) + "/"
					+ 승인일자.substring(4, 승인일자.length());
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.pop_sms,
					(ViewGroup) getActivity().findViewById(R.id.layout_root));

			AlertDialog.Builder aDialog = new AlertDialog.Builder(getActivity());
			aDialog.setTitle("승인전송");
			aDialog.setView(layout);
			aDialog.setPositiveButton("SMS 전송",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							EditText et_number = (EditText) ((AlertDialog) dialog)
									.findViewById(R.id.et_number);
							String number = et_number.getText().toString();
							// The title and short date share the first line; the approval number,
							// amount and company name each follow on their own line.
							String message = 타이틀 + SMS_승인일자.substring(0, 8)
									+ "\n승인번호 : " + 승인번호 + "\n금액 : " + 금액 + "\n"
									+ 상호;
							sendSMS(number, message);
							dialog.dismiss();
						}
					});

			aDialog.setNegativeButton("닫기",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mVibrator.vibrate(200);
							Toast.makeText(getActivity(), "닫기 선택",
									Toast.LENGTH_LONG).show();
						}
					});
			AlertDialog ad = aDialog.create();
			ad.show();
		} catch (Exception e) {
			MainActivity.ExceptionFile(
					"Fragment_Complete.java Input_number error  ", e);
		}
	}

	// 문자 보내기
	private void sendSMS(String phonenumber, String message) {
		// Sends a single-part message with no sent or delivery intents, so the toast appears once
		// the call returns, not once the message is delivered.
		SmsManager smsManager = SmsManager.getDefault();
		smsManager.sendTextMessage(phonenumber, null, message, null, null);
		Toast.makeText(getActivity(), "전송되었습니다.", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Pressed and released backgrounds for the search and delete buttons; returns false so onClick
	 * still runs.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (v == bt_search) {
				bt_search.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_button_background_on));
			} else if (v == bt_delete) {
				bt_delete.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_button_background_on));
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (v == bt_search) {
				bt_search.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_button_background_off));
			} else if (v == bt_delete) {
				bt_delete.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_button_background_off));
			}
		}
		return false;
	}
	
	/**
	 * Starts a card cancel in the external payment app with request code 3. Company, sale,
	 * approval number and amount are saved to settingManager first, because the request-3 result
	 * handler reads them from there.
	 */
	public void startFreepayCancel(String Amount, String Installment, String approvaldate, String approvalnum, String comid, String saleno){
		String mDongleType = "";
		
		// Machines "2", "3" and "4" map to dongle types "1", "2" and "3"; any other machine leaves
		// the type empty.
		if("2".equals(settingManager.getMachine())){
			mDongleType = "1";
		}else if("3".equals(settingManager.getMachine())){
			mDongleType = "2";
		}else if("4".equals(settingManager.getMachine())){
			mDongleType = "3";
		}
		
		/******************************* Freepay ****************************************/
		Intent localIntent = new Intent(Intent.ACTION_VIEW);
		
		/***************************** SAVE for Receipt ***************************************/
		settingManager.setComId(comid);
		settingManager.setSaleNo(saleno);
		settingManager.setApprovalNo(approvalnum);
		settingManager.setAmount(Amount);
		
		// Supply = (int)(total / 1.1) and surtax = total minus supply. For 12000, 10909.09
		// truncates to 10909, so the surtax is 1091.
		String mAmount = Integer.toString((int) (Double.parseDouble(StringUtils.getOnlyDigit(Amount)) / 1.1));
		String mSurtax = Integer.toString(Integer.parseInt(StringUtils.getOnlyDigit(Amount)) - Integer.parseInt(mAmount));
		// Four digits of minutes and seconds, so the same value recurs every hour.
		String mTranno = DateFormat.format("mmss", System.currentTimeMillis()).toString();

		
		String strStringParams = "smartroapp://freepaylink?";
		strStringParams += "mode=normal&";
		strStringParams += "trantype=card_cancel&";
		strStringParams += "amount=" + mAmount + "&";
		strStringParams += "surtax=" + mSurtax + "&";
		strStringParams += "totalamount=" + StringUtils.getOnlyDigit(Amount) + "&";
		
		if (StringUtils.string2int("0") > 1){
			strStringParams += "installment=" + Installment +"&";	
		}
		
		// The link carries the original approval number and date, then the business number, the
		// VAN id as catid, the transaction number, and the receipt, dongle, NFC and paper receipt
		// flags.
		strStringParams += "authedno=" + approvalnum + "&";
		strStringParams += "autheddate=" + approvaldate + "&";
		strStringParams += "businessno=" + settingManager.getSAUPJA() + "&";
		strStringParams += "catid=" + settingManager.getVanId() + "&";
		strStringParams += "tranno=" + mTranno + "&";
		strStringParams += "receiptmode=1&";
		strStringParams += "dongletype=" + mDongleType + "&";
		strStringParams += "nfc=1&";
		strStringParams += "paper_receipt=1";
		
		// The request is recorded in freepay before launch; the request-3 result handler deletes
		// that table.
		MainActivity.db.insertFreepayDB("normal", "card_cancel", mAmount, mSurtax, Amount, Installment, 
				settingManager.getSAUPJA(), settingManager.getVanId(), mTranno, "1", "1", "", "");
		
		localIntent.putExtra("approvalnum", approvalnum);
		localIntent.putExtra("price", Amount);
		localIntent.putExtra("comid",comid);
		localIntent.putExtra("saleno",saleno);
		
		localIntent.addCategory(Intent.CATEGORY_BROWSABLE);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		Uri hURI = Uri.parse(strStringParams);
		localIntent.setData(hURI);
		// Started from this fragment, so request code 3 comes back to this fragment's
		// onActivityResult.
		startActivityForResult(localIntent, 3);
		
	}
	
	/**
	 * Keeps price2 in mPrice for the request-2 result, then starts the charge with the current
	 * activity as host.
	 */
	public void processCard(String comid, String saleno, String price1, String price2, String installment){
		mPrice = price2;
		startCard(getActivity(), comid, saleno, price2, installment);
	}

	/**
	 * Starts the card payment of the shop's VAN for an order of order_done: the freepay app for
	 * SMARTRO-IC (result to host with request 2), KiccCardMain for KICC and CardMain for the others
	 * (request 4).
	 */
	public static void startCard(Activity host, String comid, String saleno, String price2, String installment){
		// The method is static, so it gets its own SettingManager from the host.
		// startActivityForResult is called on the Activity, so results arrive at the activity's
		// onActivityResult.
		SettingManager settingManager = SettingManager.getInstance(host);
		Cursor c = MainActivity.db.query("order_done", null, "com_id=? and sale_no=?", new String[] {
				comid, saleno }, null);
		// Nothing is started when the order row is missing, and the cursor is closed at the end.
		if (c.getCount() > 0) {
			c.moveToFirst();
			
			Intent intent = null;
			
			String vanid = c.getString(c.getColumnIndex("vanid"));
			String btid = settingManager.getBtId();
			String company = c.getString(c.getColumnIndex("company"));
			String com_phone = c.getString(c.getColumnIndex("company_tel"));
			String com_addr = c.getString(c.getColumnIndex("company_addr"));
			String com_ext1 = settingManager.getSAUPJA();
			String mem_addr = c.getString(c.getColumnIndex("member_addr"));
			String vanname = c.getString(c.getColumnIndex("vanid_name"));
			String approval_num = c.getString(c.getColumnIndex("approval_num")); //승인번호
			String approval_date = c.getString(c.getColumnIndex("approval_date")); //승인일자
			String callId = c.getString(c.getColumnIndex("call_id"));
					
			// Saved here for the result handlers, which read these values instead of the returned
			// Intent.
			settingManager.setComId(comid);
			settingManager.setSaleNo(saleno);
			settingManager.setApprovalNo(approval_num);
			
			
			if("SMARTRO-IC".equals(settingManager.getVanName())){
				String mDongleType = "";
				// Only machines "2" and "3" get a dongle type here.
				if("2".equals(settingManager.getMachine())){
					mDongleType = "1";
				}else if("3".equals(settingManager.getMachine())){
					mDongleType = "2";
				}
				
				/******************************* Freepay ****************************************/
				Intent localIntent = new Intent(Intent.ACTION_VIEW);
				
				// Same supply and surtax split as startFreepayCancel. The link's amount field
				// carries price2 itself, while freepay records the split supply.
				String mAmount = Integer.toString((int) (Double.parseDouble(StringUtils.getOnlyDigit(price2)) / 1.1));
				String mSurtax = Integer.toString(Integer.parseInt(StringUtils.getOnlyDigit(price2)) - Integer.parseInt(mAmount));
				String 할부개월 = Integer.toString(Integer.parseInt(StringUtils.getOnlyDigit(mAmount)) - Integer.parseInt(StringUtils.getOnlyDigit(price2)));
				String mTranno = DateFormat.format("mmss", System.currentTimeMillis()).toString();

				
				String strStringParams = "smartroapp://freepaylink?";
				strStringParams += "mode=normal&";
				strStringParams += "trantype=card&";
				strStringParams += "amount=" + price2 + "&";
				strStringParams += "surtax=" + mSurtax + "&";
				strStringParams += "totalamount=" + StringUtils.getOnlyDigit(price2) + "&";
				
				if (StringUtils.string2int("0") > 1){
					strStringParams += "installment=" + installment +"&";	
				}
				
				strStringParams += "businessno=" + com_ext1 + "&";
				strStringParams += "catid=" + vanid + "&";
				strStringParams += "tranno=" + mTranno + "&";
				strStringParams += "receiptmode=1&";
				strStringParams += "dongletype=" + mDongleType + "&";
				strStringParams += "nfc=1";
				
				localIntent.addCategory(Intent.CATEGORY_BROWSABLE);
				localIntent.addCategory(Intent.CATEGORY_DEFAULT);
				Uri hURI = Uri.parse(strStringParams);
				localIntent.setData(hURI);
				localIntent.putExtra("comid",comid);
				localIntent.putExtra("saleno",saleno);
				localIntent.putExtra("approvalno",approval_num);
				// Launched before the freepay row is inserted; the return skips the shared extras
				// below.
				host.startActivityForResult(localIntent, 2);
				
				MainActivity.db.insertFreepayDB("normal", "card", mAmount, mSurtax, price2, 
						installment, settingManager.getSAUPJA(), vanid, mTranno, "1", "1", "", "");
				c.close();
				return;
				
			}else if("KICC".equals(settingManager.getVanName())){
				String KiccPath = "/sdcard/kicc/";

				try {
					// Clears the module's stored shop info under that path; the decoded string is
					// discarded.
					new String(KiccModule.KiccClearShopInfo(KiccPath), "EUC-KR");
				} catch (UnsupportedEncodingException e) {
					MainActivity.ExceptionFile("Fragment_Complete.java Fragment_Complete 집입 시 ", e);
					e.printStackTrace();
				}
				// Phone and business number are cleaned first. A phone shorter than three
				// characters, or a business number that is not exactly ten, blocks the charge with
				// a dialog telling the user to contact the center.
				com_phone = StringUtils.getPureString(com_phone);
				com_ext1 = StringUtils.getPureString(com_ext1);
				if (com_phone.length() < 3 || com_ext1.length() != 10) {
					new AlertDialog.Builder(host)
							.setTitle("카드진입오류")
							.setCancelable(false)
							.setMessage("센터로 문의하세요.")
							.setPositiveButton("닫기",
									new AlertDialog.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.dismiss();
										}
									}).show();
					return;
				}
				intent = new Intent(host, KiccCardMain.class);
			}else{
				intent = new Intent(host, CardMain.class);
			}

			// These extras are shared by KiccCardMain and CardMain.
			intent.putExtra("company_code", comid);
			intent.putExtra("sale_no", saleno);
			intent.putExtra("van_id", vanid);

			intent.putExtra("total_price", price2);
			intent.putExtra("approval_no", approval_num);
			intent.putExtra("approval_date", approval_date);
			intent.putExtra("bt_id", settingManager.getBtId());
			intent.putExtra("company", company); // 가맹점 업소정보
			intent.putExtra("com_phone", com_phone);
			intent.putExtra("com_addr", com_addr);
			intent.putExtra("com_ext1", com_ext1); // 사업자번호 정보
			intent.putExtra("mem_addr", mem_addr);
			intent.putExtra("vanname", vanname);
			intent.putExtra("call_id", callId);
			
			
			// Same server choice as the cancel button: SKL "1" and "2" share a host on different
			// ports, and anything else uses another host.
			if ("1".equals(settingManager.getSKL())){
				intent.putExtra("server_ip",
						"192.168.20.11");
				intent.putExtra("server_port", "19994");
			}else if("2".equals(settingManager.getSKL())){
				intent.putExtra("server_ip",
				"192.168.20.11");
				intent.putExtra("server_port", "19993");
			}else{
				intent.putExtra("server_ip",
				"192.168.215.180");
				intent.putExtra("server_port", "19993");
			}
			// Both card activities return under request code 4.
			host.startActivityForResult(intent, 4);
		}
		c.close();
	}
	
}
