/*
 * Shows a dimmed payment dialog for one order, identified by the comid and saleno extras. onCreate
 * finds the views, applies the saved font size and then calls startDialog. startDialog reads that
 * order's order_pre row, keeps its amount and payment type, and fills the title and amount box. A
 * click on print, already-paid, cash or card builds a result intent with a key naming the button,
 * the two ids, the stored amount and the typed amount. That intent is returned as RESULT_OK and
 * the dialog closes.
 */
package dialog;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import kr.co.galvazo.companyorder.R;
import kr.co.galvazo.zcallcompanyorder.MainActivity;
import kr.co.galvazo.zcallcompanyorder.SettingManager;
import kr.co.galvazo.zcallcompanyorder.StringUtils;

public class Assign_Accept_Dialog extends Activity implements OnClickListener
{
	Button bt_print;
	Button bt_alreadypay;
	Button bt_cancel;
	Button bt_cash;
	Button bt_card;
	
	TextView tv_title;
	
	EditText et_money;
	EditText et_installment;
	
	String mComId;
	String mSaleNo;
	
	/**
	 * These five fields are filled only by startDialog from the order_pre row, and they stay null
	 * when no row matches.
	 */
	String mVanId;
	String mMobileType;
	String mCardCheck;
	/**
	 * Holds the stored order amount: it is the upper limit for the typed amount and is sent back
	 * as price1.
	 */
	String mOverPrice;
	String mMemberAddr;

	SettingManager settingManager;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Dims whatever is behind this window (dim amount 0.7) so the activity shows as a dialog
		// over the previous screen.
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.7f;
		getWindow().setAttributes(lpWindow);

		setContentView(R.layout.acceptsub);
		
		settingManager = SettingManager.getInstance(this);

		Intent intent = getIntent();
		
		// The launching intent must carry extras, or getExtras() is null and this throws; both ids
		// are copied into every result below.
		mComId = intent.getExtras().getString("comid");
		mSaleNo = intent.getExtras().getString("saleno");

		bt_print = (Button)findViewById(R.id.bt_print);
		bt_alreadypay = (Button)findViewById(R.id.bt_alreadypay);
		bt_cancel = (Button)findViewById(R.id.bt_cancel);
		bt_cash = (Button)findViewById(R.id.bt_cash);
		bt_card = (Button)findViewById(R.id.bt_card);
		
		bt_print.setOnClickListener(this);
		bt_alreadypay.setOnClickListener(this);
		bt_cancel.setOnClickListener(this);
		bt_cash.setOnClickListener(this);
		bt_card.setOnClickListener(this);
		
		tv_title = (TextView)findViewById(R.id.tv_title);
		
		TextView tv_money = (TextView)findViewById(R.id.tv_money);
		TextView tv_installment = (TextView)findViewById(R.id.tv_installment);
		
		et_money = (EditText)findViewById(R.id.et_money);
		et_installment = (EditText)findViewById(R.id.et_installment);
		
		try
		{
			// The font size is applied only when the setting has text; a value Float.parseFloat
			// cannot read throws, is swallowed, and leaves the layout sizes.
			if(StringUtils.isEmpty(settingManager.getFontSize()) == false && settingManager.getFontSize().equals("") == false)
      {
      	float fontsize = Float.parseFloat(settingManager.getFontSize());
      
	      tv_title.setTextSize(fontsize);
				tv_money.setTextSize(fontsize);
				tv_installment.setTextSize(fontsize);      	
      }
		}
    catch(Exception ex)
    {
    }
		
		// Must run after the views are found, since it writes into tv_title, et_money and
		// et_installment.
		startDialog(mComId, mSaleNo);
	}

	@Override
	public void onResume()
	{
		super.onResume();		
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onClick(View v)
	{
		try
		{
			// Starts empty; the matching branch adds extras, and whatever the intent holds is
			// returned after the chain.
			Intent intent = new Intent();
			
			if(v == bt_print)
			{
				try
				{
					intent.putExtra("key", "print");
					intent.putExtra("comid", mComId);
					intent.putExtra("saleno", mSaleNo);
					// price1 is the stored amount and price2 is the text as typed, not the
					// digits-only form used in the checks.
					intent.putExtra("price1", mOverPrice);
					intent.putExtra("price2", et_money.getText().toString());
				}
				catch(Exception ex)
				{
				}
			}
			else if(v == bt_alreadypay)
			{
				try
				{
					//금액체크
					int amount1 = Integer.parseInt(StringUtils.getOnlyDigit(mOverPrice));
					// If either value yields no digits, parseInt throws and the catch below
					// swallows it, so no extras are added.
					int amount2 = Integer.parseInt(StringUtils.getOnlyDigit(et_money.getText().toString()));

					// Rejects a typed amount above the stored one: with 15000 stored, typing 20000
					// gives 15000 < 20000 and a toast with no extras, while typing 15000 passes
					// because an equal amount is allowed.
					if(amount1 < amount2)
					{
						Toast.makeText(this, "입력금액이 초과했습니다.", Toast.LENGTH_SHORT).show();
					}
					else
					{
						intent.putExtra("key", "alreadypay");
						intent.putExtra("comid", mComId);
						intent.putExtra("saleno", mSaleNo);
						intent.putExtra("price1", mOverPrice);
						intent.putExtra("price2", et_money.getText().toString());
					}
				}
				catch(Exception ex)
				{
				}
			}
			else if(v == bt_cancel)
			{
				try
				{
					finish();
				}
				catch(Exception ex)
				{
				}
			}
			else if(v == bt_cash)
			{
				try
				{
					//금액체크
					int amount1 = Integer.parseInt(StringUtils.getOnlyDigit(mOverPrice));
					int amount2 = Integer.parseInt(StringUtils.getOnlyDigit(et_money.getText().toString()));

					// Same limit check as the already-paid branch, against the stored amount.
					if(amount1 < amount2)
					{
						Toast.makeText(this, "입력금액이 초과했습니다.", Toast.LENGTH_SHORT).show();
					}
					else
					{
						intent.putExtra("key", "cash");
						intent.putExtra("comid", mComId);
						intent.putExtra("saleno", mSaleNo);
						intent.putExtra("price1", mOverPrice);
						intent.putExtra("price2", et_money.getText().toString());
					}
				}
				catch(Exception ex)
				{
				}
			}
			else if(v == bt_card)
			{
				try
				{
					//금액체크
					int amount1 = Integer.parseInt(StringUtils.getOnlyDigit(mOverPrice));
					int amount2 = Integer.parseInt(StringUtils.getOnlyDigit(et_money.getText().toString()));

					// Same limit check again before the card result is filled.
					if(amount1 < amount2)
					{
						Toast.makeText(this, "입력금액이 초과했습니다.", Toast.LENGTH_SHORT).show();
					}
					else
					{
						intent.putExtra("key", "card");
						intent.putExtra("comid", mComId);
						intent.putExtra("saleno", mSaleNo);
						intent.putExtra("price1", mOverPrice);
						intent.putExtra("price2", et_money.getText().toString());
					}
				}
				catch(Exception ex)
				{
				}
			}

			// Reached after any branch, and the caller tells the actions apart by the key extra.
			setResult(RESULT_OK, intent);
			finish();
		}
		catch(Exception ex)
		{
		}			
	}
	
	/**
	 * Loads the order row and fills the dialog; the query uses the mComId and mSaleNo fields set
	 * in onCreate.
	 */
	private void startDialog(String pComId, String pSaleNo)
	{
		String cashType = "";
		
		Cursor c = MainActivity.db.query("order_pre", null, "com_id=? and sale_no=?", new String[]{ mComId, mSaleNo }, null);
		
		// Only the first matching row is read.
		if(c.getCount() > 0)
		{
			c.moveToFirst();
			
			mVanId = c.getString(c.getColumnIndex("vanid"));
			mMobileType = c.getString(c.getColumnIndex("approval_ext2"));
			mCardCheck = c.getString(c.getColumnIndex("cardcash_type"));
			mOverPrice = c.getString(c.getColumnIndex("amount"));
			mMemberAddr = c.getString(c.getColumnIndex("member_addr"));
		}
		// The cursor is closed once its values are copied into fields, before any view is updated.
		c.close();
		
		// Calling equals on the literal keeps a null payment type from throwing; K, C and A pick
		// the cash, card and prepaid labels, and any other value leaves the label empty.
		if("K".equals(mCardCheck))
		{
			cashType = "[현금결제]";
		}
		else
		if("C".equals(mCardCheck))
		{
			cashType = "[카드결제]";
		}
		else
		if("A".equals(mCardCheck))
		{
			cashType = "[선결제]";
		}
		
		tv_title.setText(cashType + " 건입니다." + "\n" + mMemberAddr + "\n" + mOverPrice + "원");
		et_money.setText(mOverPrice);
		et_installment.setText("0");
	}
}
