/*
 * Drives one start of the app from the cover screen to the filled list and prints each step
 * instead of asserting anything. start builds the cover activity, waits for the intent it launches
 * and builds Act_Lanrinix from that intent. It then gives the fix and waits for the list to fill.
 * say prints one labelled line, and texts flattens the visible text under a view.
 */
package com.lanrinix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrinix.activity.Act_CoverImage;
import com.lanrinix.activity.Act_Lanrinix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The program's start (README): opens the launcher under Robolectric against the server replacement, gives the
 * device a GPS fix (start.lat / start.lng, by default the seed's first city) and prints what each screen shows.
 * Not a test: surefire's default pattern leaves it out; run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() {
		Device.gps(RuntimeEnvironment.getApplication(), true);

		Act_CoverImage cover = Robolectric.buildActivity(Act_CoverImage.class).setup().get();
		// Polls until the cover has launched its next screen; the map activity is built from that
		// exact intent, so it gets whatever the cover put in it.
		Intent next = Wait.until(() -> shadowOf(cover).getNextStartedActivity());
		Activity map = Robolectric.buildActivity(Act_Lanrinix.class, next).setup().get();
		// The suffix is added when the cover frame is no longer visible right after setup.
		say("cover", ((TextView) map.findViewById(R.id.statusText)).getText()
				+ (map.findViewById(R.id.frame_cover).getVisibility() == View.VISIBLE ? "" : " (then hidden)"));
		Device.giveFix(map, Double.parseDouble(System.getProperty("start.lat", "28.19600")),
				Double.parseDouble(System.getProperty("start.lng", "112.97600")));
		ListView list = (ListView) map.findViewById(R.id.parkingList);
		// Waits for at least two rows, so a single row does not end the wait.
		Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		View routeMap = map.findViewById(R.id.frame_routemap);
		say("map title", texts(routeMap.findViewById(R.id.titleBar)));
		say("location bar", texts(routeMap.findViewById(R.id.locationBar)));
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			say("list row " + (i + 1), texts(list.getAdapter().getView(i, null, list)));
	}

	static void say(String what, String text) {
		System.out.println("[" + what + "] " + text);
	}

	static String texts(View v) {
		// A hidden or gone view adds nothing, and neither does anything under it.
		if (v == null || v.getVisibility() != View.VISIBLE) return "";
		if (v instanceof TextView) return ((TextView) v).getText().toString().trim();
		StringBuilder s = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				String t = texts(((ViewGroup) v).getChildAt(i));
				// Visible texts are gathered depth first in child order and joined with " | ", and
				// empty ones are skipped: a bar holding "附近500米" and an empty label gives just
				// "附近500米".
				if (t.length() > 0) s.append(s.length() > 0 ? " | " : "").append(t);
			}
		return s.toString();
	}
}
