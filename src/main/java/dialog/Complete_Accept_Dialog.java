/*
 * Shows a dimmed card-payment dialog for an order whose remaining amount and company name come in
 * as extras. Only the cancel and card buttons are wired. On card, the typed amount is checked
 * against the passed amount. If it is not above it, the typed amount is returned with the ids and
 * the installment text as RESULT_OK, and the dialog closes.
 */
package dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import kr.co.galvazo.companyorder.R;
import kr.co.galvazo.zcallcompanyorder.StringUtils;

public class Complete_Accept_Dialog extends Activity implements OnClickListener
{
	Button bt_alreadypay;
	Button bt_cancel;
	Button bt_cash;
	Button bt_card;
	Button bt_print;
	
	TextView tv_title;
	TextView tv_member_money;
	
	EditText et_money;
	EditText et_installment;
	
	String mComId;
	String mSaleNo;
	
	String mCompany;
	String mVanId;
	String mMobileType;
	String mCardCheck;
	String mAmount;
	String mOverPrice;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.7f;
		getWindow().setAttributes(lpWindow);

		setContentView(R.layout.complete_accept_dialog);

		Intent intent = getIntent();
		
		mComId = intent.getExtras().getString("comid");
		mSaleNo = intent.getExtras().getString("saleno");
		// The amount arrives as text and is both shown to the user and used as the upper limit.
		mAmount = intent.getExtras().getString("amount");
		mCompany = intent.getExtras().getString("company");

		// The other button fields are never looked up and stay null, so onClick only ever matches
		// these two.
		bt_cancel = (Button)findViewById(R.id.bt_cancel);
		bt_card = (Button)findViewById(R.id.bt_card);

		bt_cancel.setOnClickListener(this);
		bt_card.setOnClickListener(this);
		
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_member_money = (TextView)findViewById(R.id.tv_member_money);
		et_money = (EditText)findViewById(R.id.et_money);
		et_installment = (EditText)findViewById(R.id.et_installment);
		
		startDialog();
	}

	@Override
	public void onClick(View v)
	{
		try
		{
			Intent intent = new Intent();
			
			if(v == bt_cancel)
			{
				finish();
			}
			else if(v == bt_card)
			{
				//금액체크
				int amount1 = Integer.parseInt(StringUtils.getOnlyDigit(mAmount));
				// Here a parse failure jumps to the outer catch before setResult, so the dialog
				// stays open with no result set.
				int amount2 = Integer.parseInt(StringUtils.getOnlyDigit(et_money.getText().toString()));

				if(amount1 < amount2)
				{
					Toast.makeText(this, "입력금액이 초과했습니다.", Toast.LENGTH_SHORT).show();
				}
				else
				{
					// No key extra is added, and the installment text is sent back unparsed.
					intent.putExtra("comid", mComId);
					intent.putExtra("saleno", mSaleNo);
					intent.putExtra("price1", mAmount);
					intent.putExtra("price2", et_money.getText().toString());
					intent.putExtra("installment", et_installment.getText().toString());
				}
			}

			setResult(RESULT_OK, intent);
			finish();
		}
		catch(Exception ex)
		{
		}		
	}
	
	/**
	 * Runs after all views are found; the message joins the company name and the remaining amount,
	 * and the amount box is prefilled with it and the installment box with 0.
	 */
	private void startDialog()
	{
			tv_title.setText("ic카드 결제");
			tv_member_money.setText(mCompany + "\n남은 결제금액은 " + mAmount + "원 입니다.\n결제 하시겠습니까?");
			et_money.setText(mAmount);
			et_installment.setText("0");
	}
}
