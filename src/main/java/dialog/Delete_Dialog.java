/*
 * Asks the user to confirm deleting stored orders or messages within a datetime range. The key
 * extra picks the labels and the table, order_done or message, and data1 and data2 give the lower
 * and upper bounds. Confirming deletes the matching rows, vibrates, shows a toast and closes. The
 * negative button only vibrates and closes.
 */
package dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import kr.co.galvazo.companyorder.R;
import kr.co.galvazo.zcallcompanyorder.MainActivity;
import kr.co.galvazo.zcallcompanyorder.SettingManager;
import kr.co.galvazo.zcallcompanyorder.SoundManager;

public class Delete_Dialog extends Activity implements OnClickListener
{
	Button bt_positive;
	Button bt_negative;
	
	TextView tv_title;
	TextView tv_subtitle;
	
	String mKey;
	String mData1;
	String mData2;
	
	Vibrator mVibrator;

	SettingManager settingManager;
	SoundManager soundManager;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.7f;
		getWindow().setAttributes(lpWindow);

		setContentView(R.layout.delete_dialog);

		mVibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		settingManager = SettingManager.getInstance(this);
		
		Intent intent = getIntent();
		
		// key must be present, because equals is called on it here and again in onClick.
		mKey = intent.getExtras().getString("key");
		mData1 = intent.getExtras().getString("data1");
		mData2 = intent.getExtras().getString("data2");

		bt_positive = (Button)findViewById(R.id.bt_positive);
		bt_negative = (Button)findViewById(R.id.bt_negative);

		bt_positive.setOnClickListener(this);
		bt_negative.setOnClickListener(this);

		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_subtitle = (TextView)findViewById(R.id.tv_subtitle);
		
		// Any other key leaves the layout's own texts, and the positive button then does nothing.
		if(mKey.equals("delete_order"))
		{
			tv_title.setText("내역 삭제");
			tv_subtitle.setText("내역을 삭제하시겠습니까?");
			bt_positive.setText("삭제");
			bt_negative.setText("닫기");			
		}
		else
		if(mKey.equals("delete_message"))
		{
			tv_title.setText("메세지 삭제");
			tv_subtitle.setText("메세지를 삭제하시겠습니까?");
			bt_positive.setText("삭제");
			bt_negative.setText("닫기");			
		}
	}

	@Override
	public void onClick(View v)
	{
		try
		{
			if(v == bt_positive)
			{
				if(mKey.equals("delete_order"))
				{
					// Both bounds are inclusive (>= and <=), and the values are passed as bound
					// arguments rather than joined into the SQL text.
					MainActivity.db.delete("order_done", "datetime >=? and datetime <=? ", new String[]{ mData1, mData2 });
					// A 200 ms vibration gives feedback; if it throws, the catch below skips the
					// toast and finish, so the dialog stays open after the delete.
					mVibrator.vibrate(200);
					Toast.makeText(this, "삭제 완료", Toast.LENGTH_SHORT).show();
					finish();
				}
				else
				if(mKey.equals("delete_message"))
				{
					// Same inclusive range delete, applied to the message table.
					MainActivity.db.delete("message", "datetime >=? and datetime <=? ", new String[]{ mData1, mData2 });
					mVibrator.vibrate(200);
					Toast.makeText(this, "삭제 완료", Toast.LENGTH_SHORT).show();
					finish();
				}
			}
			else
			if(v == bt_negative)
			{
				mVibrator.vibrate(200);
				finish();
			}
		}
		catch(Exception ex)
		{
		}		
	}
}
