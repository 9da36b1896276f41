package kr.co.galvazo.zcallcompanyorder;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12: a collect address handed to the map app, centred as the 내 위치 setting says. */
@RunWith(RobolectricTestRunner.class)
public class CollectMapTest {

	private static Intent mapIntent() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Collect_Map.class);
		intent.putExtra("member_addr", "서울 강남구 역삼로 12");
		intent.putExtra("member_x", "127.0301");
		intent.putExtra("member_y", "37.4950");
		intent.putExtra("saleno", "S1001");
		Collect_Map map = Robolectric.buildActivity(Collect_Map.class, intent).setup().get();
		assertTrue(map.isFinishing());
		return shadowOf(map).getNextStartedActivity();
	}

	@Test
	public void mapOpensOnTheAddressOrOnThePhonesLocation() throws Exception {
		Phone.prepare("01012345678", "127.0.0.1");
		SettingManager settings = SettingManager.getInstance(RuntimeEnvironment.getApplication());

		settings.setMyLocation("1");
		Intent view = mapIntent();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("geo:37.4950,127.0301?q=37.4950,127.0301(" + Uri.encode("서울 강남구 역삼로 12") + ")",
				view.getData().toString());

		settings.setMyLocation("0");
		MainActivity.latLocation_lat = "37.5";
		MainActivity.latLocation_lng = "127.1";
		assertTrue(mapIntent().getData().toString().startsWith("geo:37.5,127.1?q=37.4950,127.0301("));
	}
}
