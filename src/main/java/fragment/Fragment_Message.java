/*
 * Lists messages stored in the local "message" table for a date range the user picks, and lets the
 * user send a new message to the server while also logging it locally. onCreateView wires the
 * views, sets both range ends to today, renders them and runs the query, and onResume repeats the
 * render and query. SearchMessage takes its bounds from the text of the two date views, not from
 * the int fields, so UpdateNow must run first. Sending requires MainActivity.Connect_Flag, inserts
 * a row, writes one socket line, clears the input and re-queries. messagearray is shared by the
 * query and the adapter, which redraws only after notifyDataSetChanged.
 */
package fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import dialog.Delete_Dialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import kr.co.galvazo.companyorder.R;
import kr.co.galvazo.zcallcompanyorder.MainActivity;
import kr.co.galvazo.zcallcompanyorder.SettingManager;
import kr.co.galvazo.zcallcompanyorder.SocketManager;
import kr.co.galvazo.zcallcompanyorder.StringUtils;

public class Fragment_Message extends Fragment implements
		View.OnClickListener, View.OnTouchListener {
	
	/**
	 * Start of the range; the month is zero-based as Calendar and DatePickerDialog use it, and
	 * only UpdateNow adds 1 for display.
	 */
	private int mYear1;
	private int mMonth1;
	private int mDay1;
	
	/**
	 * End of the range, with the same zero-based month as the start fields.
	 */
	private int mYear2;
	private int mMonth2;
	private int mDay2;

	SettingManager settingManager;
	SocketManager socketManager;
	EditText et_message;
	Button bt_search, bt_send, bt_delete;
	TextView tv_message_year1;
	TextView tv_message_year2;
	
	ListView lv_list;

	char lineFeed = '\n';
	
	private Vibrator mVibrator;

	/**
	 * Backing list handed to customAdapter; SearchMessage clears and refills this same object, so
	 * the adapter's reference stays valid.
	 */
	ArrayList<Message_Item> messagearray;

	/**
	 * Instance method, so an existing fragment is needed to call it; the new fragment carries no
	 * arguments.
	 */
	public Fragment_Message newInstance() {
		return new Fragment_Message();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_message, container, false);

		mVibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

		settingManager = SettingManager.getInstance(getActivity());
		socketManager = SocketManager.getInstance(getActivity());

		tv_message_year1 = (TextView) v.findViewById(R.id.tv_message_year1);
		tv_message_year2 = (TextView) v.findViewById(R.id.tv_message_year2);

		bt_search = (Button) v.findViewById(R.id.bt_search);
		bt_delete = (Button) v.findViewById(R.id.bt_delete);
		bt_send = (Button) v.findViewById(R.id.bt_send);
		et_message = (EditText) v.findViewById(R.id.et_message);

		bt_search.setOnClickListener(this);
		bt_search.setOnTouchListener(this);

		bt_delete.setOnClickListener(this);
		bt_delete.setOnTouchListener(this);
		
		bt_send.setOnClickListener(this);
		bt_send.setOnTouchListener(this);
		
		tv_message_year1.setOnClickListener(this);
		tv_message_year2.setOnClickListener(this);

		lv_list = (ListView) v.findViewById(R.id.lv_message);

		// The list must exist before the adapter is built, since the adapter keeps this reference
		// rather than a copy of its contents.
		messagearray = new ArrayList<Message_Item>();
		customAdapter = new CustomAdapter(getActivity(),
				R.layout.fragment_message_item, messagearray);
		lv_list.setAdapter(customAdapter);

		// Both ends start at today, so the first query covers only today's messages.
		Calendar cal = new GregorianCalendar();
		mYear1 = cal.get(Calendar.YEAR);
		mMonth1 = cal.get(Calendar.MONTH);
		mDay1 = cal.get(Calendar.DAY_OF_MONTH);
		
		mYear2 = cal.get(Calendar.YEAR);
		mMonth2 = cal.get(Calendar.MONTH);
		mDay2 = cal.get(Calendar.DAY_OF_MONTH);
		
		UpdateNow();
		SearchMessage();
		
		return v;
	}

	/**
	 * Rebuilds messagearray from the rows whose datetime lies within the two shown dates, ordered
	 * by "_id desc", then redraws the list.
	 */
	public void SearchMessage() {

		// Stored stamps are twelve digits (yyyyMMddHHmm, see the send branch). The start bound
		// adds "0000" to the date digits, which equals that day's midnight stamp. The end bound
		// adds "23599999", so a same-day stamp ending in "2359" still sorts below it, whether
		// compared as text (a prefix sorts first) or as a number (fewer digits).
		String date1 = StringUtils.getOnlyDigit(tv_message_year1.getText().toString()) + "0000";
		String date2 = StringUtils.getOnlyDigit(tv_message_year2.getText().toString()) + "23599999";

		messagearray.clear();

		Cursor c = MainActivity.db.query("message", null,
				"datetime >=? and datetime <=?", new String[] { date1, date2 },
				"_id desc");

		// Reads each row in cursor order into a Message_Item; the cursor is closed afterwards even
		// when it held no rows.
		if (c.getCount() > 0) {
			c.moveToFirst();

			for (int i = 0; i < c.getCount(); i++) {

				Message_Item mi = new Message_Item(c.getString(c
						.getColumnIndex("datetime")), c.getString(c
						.getColumnIndex("com_id")), c.getString(c
						.getColumnIndex("company")), c.getString(c
						.getColumnIndex("message")), c.getString(c
						.getColumnIndex("flag")));

				messagearray.add(mi);
				c.moveToNext();
			}
		}
		c.close();

		customAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-renders and re-queries on every return, so rows inserted or deleted while another
		// screen was in front show up here.
		UpdateNow();
		SearchMessage();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Swaps a button to the "on" background on press and back to "off" on release; returning
		// false lets onClick still receive the click.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (v == bt_search) {
				bt_search.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_button_background_on));
			} else if (v == bt_delete) {
				bt_delete.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_button_background_on));
			} else if (v == bt_send) {
				bt_send.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_button_background_on));
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (v == bt_search) {
				bt_search.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_button_background_off));
			} else if (v == bt_delete) {
				bt_delete.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_button_background_off));
			} else if (v == bt_send) {
				bt_send.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_button_background_off));
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v == bt_search) {
			
			SearchMessage();
			
		} else if (v == bt_delete) {
			
			// Hands Delete_Dialog the same bounds SearchMessage builds, tagged "delete_message";
			// when control returns, onResume re-queries.
			Intent intent = new Intent(getActivity(), Delete_Dialog.class);
			
			String date1 = StringUtils.getOnlyDigit(tv_message_year1.getText().toString()) + "0000";
			String date2 = StringUtils.getOnlyDigit(tv_message_year2.getText().toString()) + "23599999";
			
			intent.putExtra("key", "delete_message");
			intent.putExtra("data1", date1);
			intent.putExtra("data2", date2);
			startActivity(intent);
			
		} else if (v == bt_send) {

			if (MainActivity.Connect_Flag) {

				if (StringUtils.isEmpty(et_message.getText().toString())) {
					Toast.makeText(getActivity(), "메세지를 입력하세요.", Toast.LENGTH_SHORT).show();

				} else {

					// Twelve-digit stamp, the layout the range bounds and the time slicing in
					// getView depend on.
					String datetime = DateFormat.format("yyyyMMddHHmm", System.currentTimeMillis()).toString();

					// Logged with flag "직원", which getView shows as a staff-to-shop label. The
					// socket line after it puts the phone number, latLocation_lng,
					// latLocation_lat, company id and sale number between "ZS0051" and the text.
					MainActivity.db.insertMessage(datetime,
							settingManager.getComId(),
							settingManager.getCompanyName(),
							et_message.getText().toString(), "직원");

					// The message is pipe-separated, and lineFeed ends it.
					socketManager.send("ZS0051|"
							+ settingManager.getPhoneNumber() + "|"
							+ MainActivity.latLocation_lng + "|"
							+ MainActivity.latLocation_lat + "|"
							+ settingManager.getComId() + "|"
							+ settingManager.getSaleNo() + "|"
							+ et_message.getText().toString() + lineFeed, false);

					
					// Hides the soft keyboard that was open for et_message.
					InputMethodManager mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					mInputMethodManager.hideSoftInputFromWindow( et_message.getWindowToken(), 0 );
					

					// Clears the input, then re-queries so the row just inserted appears if it
					// falls inside the shown range.
					et_message.setText(null);
					SearchMessage();
				}

			} else {
				Toast.makeText(getActivity(), "서버와 연결되어있지 않습니다.", Toast.LENGTH_SHORT).show();
			}

		} else if (v == tv_message_year1) {
			// Opens the picker at the current start values; the chosen date reaches the view only
			// through mDateSetListener1.
			new DatePickerDialog(getActivity(), mDateSetListener1, mYear1, mMonth1, mDay1).show();
			SearchMessage();
		} else if (v == tv_message_year2) {
			new DatePickerDialog(getActivity(), mDateSetListener2, mYear2, mMonth2, mDay2).show();
			SearchMessage();
		}
		
	}

	// 리스트뷰 커스텀 아답타
	CustomAdapter customAdapter;

	/**
	 * Renders each Message_Item into a fragment_message_item row, reusing convertView when the
	 * list recycles one.
	 */
	public class CustomAdapter extends ArrayAdapter<Message_Item> {
		private ArrayList<Message_Item> items;

		public CustomAdapter(Context context, int textViewResourceId,
				ArrayList<Message_Item> items) {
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
				v = vi.inflate(R.layout.fragment_message_item, null);
			}

			final Message_Item p = items.get(position);

			if (p != null) {

				TextView tv_sender = (TextView) v
						.findViewById(R.id.tv_sender);
				TextView tv_company = (TextView) v
						.findViewById(R.id.tv_company);
				TextView tv_message = (TextView) v
						.findViewById(R.id.tv_message);
				TextView tv_time = (TextView) v.findViewById(R.id.tv_time);
				LinearLayout layout = (LinearLayout) v
						.findViewById(R.id.ll_message);

				// The font size setting is parsed as a float, and Float.parseFloat throws on
				// non-numeric text. The message uses it as given, and the other three views use it
				// minus 3, so "16" gives 16 and 13.
				if (!StringUtils.isEmpty(settingManager.getFontSize())
						&& !settingManager.getFontSize().equals("")) {
					float fontsize = Float.parseFloat(settingManager
							.getFontSize());
					tv_message.setTextSize(fontsize);
					tv_sender.setTextSize(fontsize - 3);
					tv_time.setTextSize(fontsize - 3);
					tv_company.setTextSize(fontsize - 3);
				}
				
				// The flag picks the direction label: "업소" for shop to staff, "직원" for staff to
				// shop.
				if (p.getFlag().equals("업소")) {
					tv_sender.setText("[업소]->[직원]");
				} else if (p.getFlag().equals("직원")) {
					tv_sender.setText("[직원]->[업소]");
				}

				tv_company.setText(p.getCompany());
				tv_message.setText(p.getMessage());

				// Slices yyyyMMddHHmm into month, day, hour and minute, dropping the year; a stamp
				// shorter than twelve characters makes substring throw.
				tv_time.setText(p.getDateTime().substring(4, 6) + "월 "
						+ p.getDateTime().substring(6, 8) + "일  "
						+ p.getDateTime().substring(8, 10) + "시 "
						+ p.getDateTime().substring(10, 12) + "분");
			}
			return v;
		}
	}

	/**
	 * One row of the message table; comid is stored but the adapter does not display it.
	 */
	class Message_Item {
		String datetime;
		String comid;
		String company;
		String message;
		String flag;

		Message_Item(String datetime, String comid, String company,
				String message, String flag) {
			this.datetime = datetime;
			this.comid = comid;
			this.company = company;
			this.message = message;
			this.flag = flag;
		}

		String getDateTime() {
			return datetime;
		}

		String getComId() {
			return comid;
		}

		String getCompany() {
			return company;
		}

		String getMessage() {
			return message;
		}

		String getFlag() {
			return flag;
		}
	}
	
	/**
	 * Stores the picked start date and re-renders both views; it does not run the query itself.
	 */
	DatePickerDialog.OnDateSetListener mDateSetListener1 = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
			mYear1 = year;
			mMonth1 = monthOfYear;
			mDay1 = dayOfMonth;
			UpdateNow();
		}
	};
	
	/**
	 * Same as mDateSetListener1, but for the end of the range.
	 */
	DatePickerDialog.OnDateSetListener mDateSetListener2 = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
			mYear2 = year;
			mMonth2 = monthOfYear;
			mDay2 = dayOfMonth;
			UpdateNow();
		}
	};
	
	/**
	 * Writes both range ends as year-month-day with two-digit month and day; month index 2 and day
	 * 5 render as "-03-05" after the year.
	 */
	private void UpdateNow() {

		tv_message_year1.setText(String.format("%d-%02d-%02d", mYear1, mMonth1 + 1, mDay1));
		tv_message_year2.setText(String.format("%d-%02d-%02d", mYear2, mMonth2 + 1, mDay2));
	}

}
