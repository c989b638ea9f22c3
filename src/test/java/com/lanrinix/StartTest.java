package com.lanrinix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lanrinix.activity.Act_CoverImage;
import com.lanrinix.activity.Act_Lanrinix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void coverChecksForUpdateThenOpensTheMap() {
		ActivityController<Act_CoverImage> c = Robolectric.buildActivity(Act_CoverImage.class).setup();
		Intent next = Wait.until(() -> shadowOf(c.get()).getNextStartedActivity());
		assertEquals(Act_Lanrinix.class.getName(), next.getComponent().getClassName());
		assertEquals("initialize_location", next.getStringExtra("command"));
	}
}
