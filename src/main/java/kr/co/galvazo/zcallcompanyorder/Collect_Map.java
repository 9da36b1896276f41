package kr.co.galvazo.zcallcompanyorder;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

/**
 * A collect (or delivery) address on the map: hands the point and the address to the phone's map
 * app and finishes. With the setting 내 위치로 이동 ("0") the map is centred on the phone's last
 * location, otherwise on the address.
 */
public class Collect_Map extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String addr = StringUtils.nvl(intent.getStringExtra("member_addr"));
		// member_x is the longitude, member_y the latitude
		String point = intent.getStringExtra("member_y") + "," + intent.getStringExtra("member_x");
		String centre = point;
		if ("0".equals(SettingManager.getInstance(this).getMyLocation().trim())) {
			centre = MainActivity.latLocation_lat + "," + MainActivity.latLocation_lng;
		}
		Uri uri = Uri.parse("geo:" + centre + "?q=" + point + "(" + Uri.encode(addr) + ")");
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "지도 앱이 없습니다.", Toast.LENGTH_SHORT).show();
		}
		finish();
	}
}
