package com.lanrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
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
		Intent next = Wait.until(() -> shadowOf(c.get()).getNextStartedActivity());
		assertEquals(Act_Lanrinix.class.getName(), next.getComponent().getClassName());
		assertEquals("initialize_location", next.getStringExtra("command"));

		LocationManager lm = (LocationManager) c.get().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Act_Lanrinix map = Robolectric.buildActivity(Act_Lanrinix.class, next).setup().get();
		Wait.until(() -> map.findViewById(R.id.frame_cover).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, map.findViewById(R.id.frame_routemap).getVisibility());
		// no error dialog: at most the locating's progress box
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shown == null || shown instanceof ProgressDialog);

		// the locating that follows gets its fix, so no task is left waiting for one
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(28.196);
		fix.setLongitude(112.976);
		Wait.until(() -> {
			shadowOf(lm).simulateLocation(fix);
			return new DT_AppData(map).getCurrentLocation().getCityId() != 0;
		});
	}
}
