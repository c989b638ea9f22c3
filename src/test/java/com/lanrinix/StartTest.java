/*
 * Robolectric test of start-up: the cover screen's update check ends by starting the map activity
 * with the initialize_location command, which hides the cover and shows the route map without an
 * error dialog, then locates the device.
 */
package com.lanrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;

import com.lanrinix.activity.Act_CoverImage;
import com.lanrinix.activity.Act_Lanrinix;
import com.lanrinix.data.DT_AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void coverChecksForUpdateThenTheMapShows() {
		ActivityController<Act_CoverImage> c = Robolectric.buildActivity(Act_CoverImage.class).setup();
		// The cover's check runs in the background, so the next started activity is polled for.
		Intent next = Wait.until(() -> shadowOf(c.get()).getNextStartedActivity());
		assertEquals(Act_Lanrinix.class.getName(), next.getComponent().getClassName());
		assertEquals("initialize_location", next.getStringExtra("command"));

		// Turns GPS on before the map activity is built from the cover's intent.
		Device.gps(c.get(), true);
		Act_Lanrinix map = Robolectric.buildActivity(Act_Lanrinix.class, next).setup().get();
		Wait.until(() -> map.findViewById(R.id.frame_cover).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, map.findViewById(R.id.frame_routemap).getVisibility());
		// no error dialog: at most the locating's progress box
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shown == null || shown instanceof ProgressDialog);

		// the locating that follows gets its fix, so no task is left waiting for one
		Device.giveFix(map, 28.196, 112.976);
		// Feeding a fix and waiting for a non-zero city id lets the locating task finish inside
		// this test.
		Wait.until(() -> new DT_AppData(map).getCurrentLocation().getCityId() != 0);
	}
}
