/*
 * Runs under JUnit but asserts nothing: it fails only if a step throws, and otherwise leaves the
 * main screen's texts on standard output and its picture on disk. The location is simulated before
 * the start, and the server address is left empty for the config service to fill in. Each later
 * step waits on the one before: first the config answer, then the connection, then the pushed
 * order stored as one order_pre row.
 */
package kr.co.galvazo.zcallcompanyorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import kr.co.galvazo.companyorder.R;
import standin.CentreServer;
import standin.ConfigService;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start as its host runs it (README, "Run"; not part of the test run): the centre's
 * server and the config service up, the phone in use (mobile data, GPS and a location), MainActivity
 * launched, connected, an order received; prints the main screen's texts and writes its picture to
 * target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartProgram {

	@Test
	public void run() throws Exception {
		// Both services are closed when the block ends, even on failure, which frees their fixed
		// ports.
		try (ConfigService config = new ConfigService("stubs/data/config.txt", ConfigService.PORT);
				CentreServer centre = new CentreServer("stubs/data/centre.txt", CentreServer.PORT)) {
			Phone.prepare("01012345678", "");
			LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.LOCATION_SERVICE);
			Location here = new Location(LocationManager.GPS_PROVIDER);
			here.setLatitude(37.4979);
			here.setLongitude(127.0276);
			here.setTime(System.currentTimeMillis());
			shadowOf(locations).simulateLocation(here);

			MainActivity main = Phone.start().get();
			// The connect click is made only once the config service's address has been stored.
			Phone.await(() -> "127.0.0.1".equals(SettingManager.getInstance(main).getServerIp()));
			main.findViewById(R.id.iv_connect).performClick();
			Phone.await(() -> centre.isConnected("01012345678"));
			centre.pushOrder("S1001");
			Phone.await(() -> Phone.count("order_pre") == 1);

			View screen = main.getWindow().getDecorView();
			StringBuilder texts = new StringBuilder();
			collect(screen, texts);
			System.out.println("Main screen:\n" + texts);
			// At the configured w360dp-h640dp and xhdpi's 2 px per dp, this is about 720x1280
			// pixels. The native graphics mode makes draw paint real pixels into the bitmap.
			Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(picture));
			// The path is relative to the working directory, and its target folder must already
			// exist. PNG ignores the quality of 100.
			try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Picture: target/main-screen.png (" + screen.getWidth() + "x" + screen.getHeight() + ")");
		}
	}

	/**
	 * Walks the view tree depth first. A view that is not VISIBLE is skipped with all its
	 * children, and every TextView subclass with non-empty text, buttons included, adds one
	 * indented line.
	 */
	private static void collect(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("  ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
