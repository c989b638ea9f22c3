/*
 * Checks that the about row of the more-about screen starts a web page screen whose "url" extra
 * ends with the installed version name, and that back closes that page. The started intent is fed
 * straight into a second Robolectric activity, so the two screens are linked only by that intent.
 */
package com.lanrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;

import com.lanrinix.activity.Act_MoreAbout;
import com.lanrinix.activity.Act_WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J13: Act_MoreAbout's "关于我们" opens the about page with the app's version name. */
@RunWith(RobolectricTestRunner.class)
public class MoreAboutTest {
	@Test
	public void aboutOpensTheAboutPageWithTheVersionAndBackCloses() throws Exception {
		Act_MoreAbout more = Robolectric.buildActivity(Act_MoreAbout.class).setup().get();
		// The about button is the first child of the my_buttons1 group, and its label is checked
		// before it is clicked.
		Button about = (Button) ((ViewGroup) more.findViewById(R.id.my_buttons1)).getChildAt(0);
		assertEquals("关于我们", about.getText().toString());
		about.performClick();
		Intent open = shadowOf(more).getNextStartedActivity();
		String version = more.getPackageManager().getPackageInfo(more.getPackageName(), 0).versionName;
		assertEquals("1.0", version);
		assertEquals("https://www.app-info.example/phone/about_hpc.jsp?vn=" + version, open.getStringExtra("url"));

		// The page is built from the very intent the click produced, so it sees the same "url"
		// extra that is compared just below.
		Act_WebView page = Robolectric.buildActivity(Act_WebView.class, open).setup().get();
		assertEquals(open.getStringExtra("url"), Device.lastUrl(page));
		assertFalse(page.isFinishing());
		Device.back(page);
		assertTrue(page.isFinishing());
	}
}
