/*
 * Builds an on-screen sales slip from transaction values passed in the launching Intent and
 * merchant details from SettingManager, then lets the user save the slip as an image and hand it
 * to another app. onCreate reads the extras, derives a transaction-type label, masks the
 * identification number, splits the amount into supply value and VAT, and fills paired label/value
 * TextViews. The send button captures ll_print to a file under /sdcard/galvazo. A background
 * thread then waits one second and opens a share chooser for that file while a non-cancelable
 * progress dialog is shown.
 */
package kr.co.galvazo.zcallcompanyorder;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import kr.co.galvazo.companyorder.R;

public class PrintActivity extends Activity implements View.OnClickListener {

	SettingManager settingManager;

	LinearLayout ll_print;

	Intent intent;

	String s_filename;

	/**
	 * Values copied from the launching Intent; 타이틀 also selects the transaction-type text and the
	 * image shown in iv_비고.
	 */
	String 타이틀, 승인일자, 승인번호, 금액, 업소명, 카드명, 식별번호, 고객번호, 할부, 거래유형, 가맹점명, 대표자명,
			사업자번호, 가맹점전화번호;

	ImageView iv_비고;

	Button btn_cancel, btn_send;

	ProgressDialog dialog;

	TextView tv_타이틀, tv_거래일자1, tv_거래일자2, tv_카드종류1, tv_카드종류2, tv_거래유형1, tv_거래유형2, tv_식별번호1,
			tv_식별번호2, tv_할부1, tv_할부2, tv_승인번호1, tv_승인번호2, tv_금액1, tv_금액2, tv_봉사료1, tv_봉사료2, tv_합계1,
			tv_합계2, tv_부가세1, tv_부가세2, tv_원거래일자1, tv_원거래일자2, tv_전표번호1, tv_전표번호2, tv_가맹점명1, tv_가맹점명2,
			tv_대표자명1, tv_대표자명2, tv_사업자번호1, tv_사업자번호2, tv_가맹점전화번호1, tv_가맹점전화번호2, tv_단말기번호1,
			tv_단말기번호2, tv_주소1, tv_주소2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.print);

		int 금액int, 금액_부가세, 부가세;

		settingManager = SettingManager.getInstance(this);

		intent = getIntent();

		타이틀 = intent.getStringExtra("타이틀");
		승인일자 = intent.getStringExtra("승인일자");
		승인번호 = intent.getStringExtra("승인번호");
		금액 = intent.getStringExtra("금액");
		업소명 = intent.getStringExtra("업소명");
		식별번호 = intent.getStringExtra("식별번호");
		고객번호 = intent.getStringExtra("고객번호");
		할부 = intent.getStringExtra("할부");

		// An absent or empty card name becomes "", so the card-type row is blank rather than
		// showing null.
		if (!StringUtils.isEmpty(intent.getStringExtra("카드명"))) {
			카드명 = intent.getStringExtra("카드명");
		} else {
			카드명 = "";
		}
		// 타이틀 must be present, or equals throws; only these four exact bracketed strings get a
		// type label, and any other title leaves the type row empty.
		if (타이틀.equals("[카드]")) {
			거래유형 = "신용카드";
		} else if (타이틀.equals("[카드취소]")) {
			거래유형 = "신용카드 취소";
		} else if (타이틀.equals("[현금]")) {
			거래유형 = "현금구매";
		} else if (타이틀.equals("[현금취소]")) {
			거래유형 = "현금구매취소";
		} else {
			거래유형 = "";
		}

		// Masking depends only on length. "12345678901" becomes "123-****-8901", "1234567890"
		// becomes "123-***-7890", and 13 characters are replaced by fixed text. Any other
		// non-empty value keeps its first eight characters plus eight asterisks, so
		// "1234567812345678" becomes "12345678********".
		if (식별번호.length() == 11) {
			String str01 = 식별번호.substring(0, 3);
			String str02 = "****";
			String str03 = 식별번호.substring(7, 11);
			식별번호 = str01 + "-" + str02 + "-" + str03;
		} else if (식별번호.length() == 10) {
			String str01 = 식별번호.substring(0, 3);
			String str02 = "***";
			String str03 = 식별번호.substring(6, 10);
			식별번호 = str01 + "-" + str02 + "-" + str03;
		} else if (식별번호.length() == 13) {
			식별번호 = "주민등록번호 생략";
		} else if (식별번호.length() == 0) {
			식별번호 = "";
		} else {
			String str01 = 식별번호.substring(0, 8);
			String str02 = "********";
			식별번호 = str01 + str02;
		}

		금액int = StringUtils.string2int(금액);

		// The amount is treated as VAT-inclusive: 1000 gives 1000 / 1.1 = 909.09, truncated to
		// 909, leaving 91 as VAT. The two always add back to the original total.
		금액_부가세 = (int) (금액int / 1.1);
		부가세 = 금액int - 금액_부가세;

		ll_print = (LinearLayout) findViewById(R.id.ll_print);

		btn_send = (Button) findViewById(R.id.btn_send);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);

		tv_타이틀 = (TextView) findViewById(R.id.tv_title);

		tv_카드종류1 = (TextView) findViewById(R.id.tv_cardvalues1);
		tv_카드종류2 = (TextView) findViewById(R.id.tv_cardvalues2);
		tv_거래유형1 = (TextView) findViewById(R.id.tv_type1);
		tv_거래유형2 = (TextView) findViewById(R.id.tv_type2);
		tv_식별번호1 = (TextView) findViewById(R.id.tv_cardreading1);
		tv_식별번호2 = (TextView) findViewById(R.id.tv_cardreading2);
		tv_전표번호1 = (TextView) findViewById(R.id.tv_proval1);
		tv_전표번호2 = (TextView) findViewById(R.id.tv_proval2);

		tv_승인번호1 = (TextView) findViewById(R.id.tv_acceptno1);
		tv_승인번호2 = (TextView) findViewById(R.id.tv_acceptno2);

		tv_금액1 = (TextView) findViewById(R.id.tv_money1);
		tv_금액2 = (TextView) findViewById(R.id.tv_money2);
		tv_할부1 = (TextView) findViewById(R.id.tv_priceplan1);
		tv_할부2 = (TextView) findViewById(R.id.tv_priceplan2);
		tv_부가세1 = (TextView) findViewById(R.id.tv_vat1);
		tv_부가세2 = (TextView) findViewById(R.id.tv_vat2);
		tv_거래일자1 = (TextView) findViewById(R.id.tv_date1);
		tv_거래일자2 = (TextView) findViewById(R.id.tv_date2);
		tv_봉사료1 = (TextView) findViewById(R.id.tv_helpmoney1);
		tv_봉사료2 = (TextView) findViewById(R.id.tv_helpmoney2);
		tv_원거래일자1 = (TextView) findViewById(R.id.tv_date_back1);
		tv_원거래일자2 = (TextView) findViewById(R.id.tv_date_back2);
		tv_합계1 = (TextView) findViewById(R.id.tv_money_full1);
		tv_합계2 = (TextView) findViewById(R.id.tv_money_full2);
		tv_가맹점명1 = (TextView) findViewById(R.id.tv_shopname1);
		tv_가맹점명2 = (TextView) findViewById(R.id.tv_shopname2);
		tv_대표자명1 = (TextView) findViewById(R.id.tv_shopper1);
		tv_대표자명2 = (TextView) findViewById(R.id.tv_shopper2);
		tv_사업자번호1 = (TextView) findViewById(R.id.tv_shopno1);
		tv_사업자번호2 = (TextView) findViewById(R.id.tv_shopno2);
		tv_가맹점전화번호1 = (TextView) findViewById(R.id.tv_shoptel1);
		tv_가맹점전화번호2 = (TextView) findViewById(R.id.tv_shoptel2);
		tv_단말기번호1 = (TextView) findViewById(R.id.tv_machineno1);
		tv_단말기번호2 = (TextView) findViewById(R.id.tv_machineno2);
		tv_주소1 = (TextView) findViewById(R.id.tv_juso1);
		tv_주소2 = (TextView) findViewById(R.id.tv_juso2);

		iv_비고 = (ImageView) findViewById(R.id.iv_bigo);

		btn_send.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);

		// 기본영수증 텍스트 입력 시작

		tv_타이틀.setText("매출전표");

		/*
		 * 오른쪽란
		 */

		tv_거래일자2.setText(승인일자);
		tv_승인번호2.setText(승인번호);
		// The amount row shows the supply value and the VAT row the remainder, while the total row
		// shows the original string unchanged.
		tv_금액2.setText(금액_부가세 + "원 ");
		tv_부가세2.setText(부가세 + "원 ");
		tv_합계2.setText(금액 + "원 ");
		tv_가맹점명2.setText(업소명);
		tv_식별번호2.setText(식별번호);

		// Runs after 업소명 was set, so the merchant name from settings is what finally shows.
		tv_가맹점명2.setText(settingManager.getCompanyName());
		tv_대표자명2.setText(settingManager.getCompanyOwner());
		tv_사업자번호2.setText(settingManager.getSAUPJA());
		tv_가맹점전화번호2.setText(settingManager.getCenterPhone());
		tv_주소2.setText(settingManager.getCompanyAddr());

		tv_카드종류2.setText(카드명);
		tv_거래유형2.setText(거래유형);
		// Installment "0" is shown as a lump-sum word; any other value, e.g. "3", is shown as "3
		// 개월". 할부 must not be null.
		if (할부.equals("0")) {
			할부 = "일시";
			tv_할부2.setText(할부);
		} else {
			tv_할부2.setText(할부 + " 개월");
		}

		// These placeholders run after the settings values; the owner field shows "-" only when no
		// owner is set.
		if (StringUtils.isEmpty(settingManager.getCompanyOwner()))
			tv_대표자명2.setText("-");
		tv_원거래일자2.setText("-");
		tv_단말기번호2.setText("-");
		tv_봉사료2.setText("-");
		tv_전표번호2.setText("-");

		/*
		 * 왼쪽라벨
		 */

		tv_카드종류1.setText("카드종류");
		tv_거래유형1.setText("거래유형");
		tv_식별번호1.setText("식별번호");
		tv_전표번호1.setText("전표번호");
		tv_승인번호1.setText("승인번호");
		tv_금액1.setText("금액");
		tv_할부1.setText("할부");
		tv_부가세1.setText("부가세");
		tv_거래일자1.setText("거래일자");
		tv_봉사료1.setText("봉사료");
		tv_원거래일자1.setText("원거래일자");
		tv_합계1.setText("합계");
		tv_가맹점명1.setText("가맹점명");
		tv_대표자명1.setText("대표자명");
		tv_사업자번호1.setText("사업자번호");
		tv_가맹점전화번호1.setText("가맹점 번화번호");
		tv_단말기번호1.setText("단말기번호");
		tv_주소1.setText("주소");

		// Card titles load a receipt image file from external storage, and cash titles use a
		// bundled drawable. Any other title leaves the ImageView as the layout defines it.
		switch (타이틀) {
		case "[카드]":
		case "[카드취소]":
			iv_비고.setImageBitmap(BitmapFactory
					.decodeFile("/sdcard/galvazo/receipt.jpg"));
			break;

		case "[현금]":
		case "[현금취소]":
			iv_비고.setImageDrawable(getResources().getDrawable(
					R.drawable.print_cash));
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks are told apart by comparing the view reference with the stored buttons.
		if (v == btn_send) {
			Image_Save_N_Send();
		} else if (v == btn_cancel) {
			finish();
		}
	}

	private void Image_Save_N_Send() {
		String path_trlog = "/sdcard/galvazo/";
		File file_trlog = new File(path_trlog);

		// Creates the output directory only when it is missing, so the file below can be created
		// on first use.
		if (!file_trlog.isDirectory()) {
			file_trlog.mkdirs();
		}

		// Renders the whole slip layout as it is currently drawn into a bitmap. The cache is
		// disabled again on both the failure and success paths.
		ll_print.buildDrawingCache();
		Bitmap captureView = ll_print.getDrawingCache();

		try {
			// Each send writes to the same file name, replacing the previous capture.
			File file = new File("/sdcard/galvazo/", "galvazo.jpg");
			file.createNewFile();

			OutputStream outStream = new FileOutputStream(file);
			// Written as PNG at quality 100; the stream is closed only when compress returns
			// without throwing.
			captureView.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			outStream.close();
		} catch (IOException e) {
			e.printStackTrace();
			ll_print.setDrawingCacheEnabled(false);
			Toast.makeText(this, "저장에 실패하였습니다.", Toast.LENGTH_SHORT).show();
			return;
		}
		ll_print.setDrawingCacheEnabled(false);

		Toast toast = Toast.makeText(this, "저장되었습니다.", Toast.LENGTH_SHORT);
		toast.show();

		// 잠시 대기 시켜주자 1초정도.

		dialog = new ProgressDialog(this);
		dialog.setTitle("요청중");
		dialog.setMessage("잠시만기다려주세요.");
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.show();

		// The worker sleeps one second, then starts the chooser directly from this thread. Any
		// Throwable is only logged, and the dialog is dismissed in either case.
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					Thread.sleep(1000);

					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.putExtra(Intent.EXTRA_SUBJECT, "");
					// Points the share Intent at the file just written, so the receiving app reads
					// it by path.
					Uri uri = Uri.fromFile(new File("/sdcard/galvazo/",
							"galvazo.jpg"));
					intent.putExtra(Intent.EXTRA_STREAM, uri);
					intent.setType("image/*");
					PrintActivity.this.startActivity(Intent.createChooser(
							intent, "전송 방법을 선택 하세요."));
				} catch (Throwable t) {
					t.printStackTrace();
				}
				dialog.dismiss();
			}
		}).start();

	}
}
