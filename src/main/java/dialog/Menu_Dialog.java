/*
 * Lists the items of one order from the data string array extra. Entries from index 7 onward are
 * shown one per block, followed by a blank block and the total taken from index 6. The markup is
 * rendered through Html.fromHtml into the list view, and the cancel button only closes the dialog.
 */
package dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import kr.co.galvazo.companyorder.R;
import kr.co.galvazo.zcallcompanyorder.SettingManager;
import kr.co.galvazo.zcallcompanyorder.SoundManager;
import kr.co.galvazo.zcallcompanyorder.StringUtils;

public class Menu_Dialog extends Activity implements OnClickListener
{
	Button bt_cancel;
	
	TextView tv_menu;
	TextView tv_menu_list;
	
	Vibrator mVibrator;

	SettingManager settingManager;
	SoundManager soundManager;

	String[] mData;
	int count = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.7f;
		getWindow().setAttributes(lpWindow);

		setContentView(R.layout.menu_dialog);
		
		Intent intent = getIntent();
		
		// The data extra must be present, since its length is read straight away.
		mData = intent.getStringArrayExtra("data");
		count = mData.length;
		
		// An empty array returns before any view or listener is set up, so only the bare layout
		// shows.
		if(count == 0)
			return;
		
		mVibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		settingManager = SettingManager.getInstance(this);
		
		tv_menu = (TextView)findViewById(R.id.tv_menu);
		tv_menu_list = (TextView)findViewById(R.id.tv_menu_list);
		bt_cancel =	(Button)findViewById(R.id.bt_menu_cancel);
		
		bt_cancel.setOnClickListener(this);

      // The font size is applied only when the setting holds text.
      if(StringUtils.isEmpty(settingManager.getFontSize()) == false && settingManager.getFontSize().equals("") == false)
      {
      	float fontsize = Float.parseFloat(settingManager.getFontSize());
      
        tv_menu.setTextSize(fontsize);
        tv_menu_list.setTextSize(fontsize);
     }

		StringBuilder sb = new StringBuilder();
		
		// Indexes 0 to 5 are not listed; for example, with 10 entries the items at 7, 8 and 9 are
		// shown.
		for(int i = 7; i < count; i++)
		{
			// Item text is escaped, so a '<' or '&' in it shows as written.
			sb.append("<div><pre>" + TextUtils.htmlEncode(mData[i]) + "</pre></div>");
		}
		
		// An empty pre block puts a blank line between the items and the total.
		sb.append("<div><pre>" + "</pre></div>");
		// Index 6 holds the total, shown after the items.
		sb.append("<div><pre>" + "총액 " + mData[6] + "</pre></div>");
	
		tv_menu.setText("주문 품목입니다.");
		// Html.fromHtml turns the markup into styled text, so the div and pre tags do not appear
		// literally.
		tv_menu_list.setText(Html.fromHtml(sb.toString()));
	}

	@Override
	public void onClick(View v)
	{
		try
		{
			if(v == bt_cancel)
			{
				finish();
			}
		}
		catch(Exception ex)
		{
		}		
	}
}
