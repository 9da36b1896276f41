package kr.co.galvazo.zcallcompanyorder;

import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.galvazo.companyorder.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		Phone.prepare("01012345678", "127.0.0.1");
	}

	@Test
	public void mainScreenShowsTheTabsAndTheConnectButton() {
		MainActivity activity = Phone.start().get();
		assertEquals("배정", ((Button) activity.findViewById(R.id.bt_Page1)).getText().toString());
		assertEquals("연결", ((TextView) activity.findViewById(R.id.iv_connect)).getText().toString());
	}
}
