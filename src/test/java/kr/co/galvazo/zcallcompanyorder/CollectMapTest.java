/*
 * Covers the collect list. Completing a delivery in cash adds a row to Navi_Collect; that row's
 * map button opens Collect_Map, and its collect button tells the centre and removes the row.
 * Collect_Map itself only builds a geo: view intent and finishes, so mapIntent returns the intent
 * it started.
 */
package kr.co.galvazo.zcallcompanyorder;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import kr.co.galvazo.companyorder.R;
import standin.CentreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12: the collect list fed by completed deliveries, its map and its collected mark. */
@RunWith(RobolectricTestRunner.class)
public class CollectMapTest {

	/**
	 * member_x is used as the longitude and member_y as the latitude, so the geo: URI puts y
	 * first.
	 */
	private static Intent mapIntent() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Collect_Map.class);
		intent.putExtra("member_addr", "서울 강남구 역삼로 12");
		intent.putExtra("member_x", "127.0301");
		intent.putExtra("member_y", "37.4950");
		intent.putExtra("saleno", "S1001");
		Collect_Map map = Robolectric.buildActivity(Collect_Map.class, intent).setup().get();
		// Collect_Map finishes as soon as it has handed the map on to another app.
		assertTrue(map.isFinishing());
		return shadowOf(map).getNextStartedActivity();
	}

	@Test
	public void mapOpensOnTheAddressOrOnThePhonesLocation() throws Exception {
		Phone.prepare("01012345678", "127.0.0.1");
		SettingManager settings = SettingManager.getInstance(RuntimeEnvironment.getApplication());

		// With setting "1", the map centres on the member's own point. With "0", it centres on the
		// phone's last location held in MainActivity's static fields, while the marker stays on
		// the member.
		settings.setMyLocation("1");
		Intent view = mapIntent();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("geo:37.4950,127.0301?q=37.4950,127.0301(" + Uri.encode("서울 강남구 역삼로 12") + ")",
				view.getData().toString());

		settings.setMyLocation("0");
		MainActivity.latLocation_lat = "37.5";
		MainActivity.latLocation_lng = "127.1";
		// Only the prefix is compared, since the marker part is the same as above.
		assertTrue(mapIntent().getData().toString().startsWith("geo:37.5,127.1?q=37.4950,127.0301("));
	}

	@Test
	public void completedDeliveryIsListedOpensOnTheMapAndIsMarkedCollected() throws Exception {
		Phone.prepare("01012345678", "127.0.0.1");
		try (CentreServer centre = new CentreServer("stubs/data/centre.txt", CentreServer.PORT)) {
			MainActivity main = Phone.connected(centre, "01012345678");
			// A cash completion of S1001 is what puts the order into the collect table.
			Phone.complete(Phone.openDetail(main, centre, "S1001"), null, R.id.bt_cash);
			((ListView) main.findViewById(R.id.lv_activity_main)).performItemClick(null, 1, 1);
			Navi_Collect collect = Robolectric.buildActivity(Navi_Collect.class,
					shadowOf(main).getNextStartedActivity()).setup().get();
			ListView list = (ListView) collect.findViewById(R.id.lv_list);
			assertEquals(1, list.getCount());
			View row = list.getAdapter().getView(0, null, list);

			row.findViewById(R.id.bt_map).performClick();
			Intent map = shadowOf(collect).getNextStartedActivity();
			assertEquals(Collect_Map.class.getName(), map.getComponent().getClassName());
			// The address passed on is the order's address with its detail part appended.
			assertEquals("서울 강남구 역삼로 12 101호", map.getStringExtra("member_addr"));

			row.findViewById(R.id.bt_collect).performClick();
			// The ZS0042 line carries the sale number and a fixed suffix, and the local collect
			// row is deleted at the same time.
			assertEquals("ZS0042|S1001 수거 완료", Phone.sent(centre, "ZS0042"));
			assertEquals(0, Phone.count("collect"));
			// The dialog is awaited because it appears after the send; its message counts
			// collected rows against listed ones.
			Phone.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals("1건 중 1건 수거완료",
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		}
	}
}
