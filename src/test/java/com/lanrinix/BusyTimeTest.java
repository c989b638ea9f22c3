/*
 * Checks how rows in the busy and invalid time sections turn into the text
 * "week|startMinute|endMinute" joined by commas, and how that text comes back. The first test adds
 * three busy rows and removes the middle one. It then saves the section's state, clears it and
 * restores it, and the rows must come back unchanged. The second test stores the text for a new
 * lot on the server. LoadParkingContentTask then reads it back as weekday names with hours.
 */
package com.lanrinix;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;

import com.lanrinix.activity.Act_DiscoverCompany;
import com.lanrinix.asynctask.LoadParkingContentTask;
import com.lanrinix.view.Layout_BusyTimeItem;
import com.lanrinix.view.discover.Layout_DiscoverBusyTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Rules of the time rows' text "week|startMinute|endMinute,...": written, restored, read back. */
@RunWith(RobolectricTestRunner.class)
public class BusyTimeTest {

	@Test
	public void rowsEncodeInOrderAndRestoreStateRebuildsThem() {
		Act_DiscoverCompany a = Robolectric.buildActivity(Act_DiscoverCompany.class).setup().get();
		LinearLayout busy = (LinearLayout) a.findViewById(R.id.layout_busy_time);
		LinearLayout invalid = (LinearLayout) a.findViewById(R.id.layout_invalid_time);
		for (int i = 0; i < 3; i++)
			a.findViewById(R.id.btnAddBusyItem).performClick();
		// Rows are set as (1, 9, 18), (3, 1, 2) and (6, 0, 24); these are the values that reappear
		// in the text as week plus one and hours times 60.
		SubmitPlaceTest.setRow(a, R.id.layout_busy_time, 0, 1, 9, 18);
		SubmitPlaceTest.setRow(a, R.id.layout_busy_time, 1, 3, 1, 2);
		SubmitPlaceTest.setRow(a, R.id.layout_busy_time, 2, 6, 0, 24);
		// Removing row 1 leaves only the first and third rows, so the text must skip the middle
		// one and keep the order.
		busy.getChildAt(1).findViewById(R.id.btnRemoveItem).performClick();

		// Row (1, 9, 18) encodes as 2|540|1080: week 1+1, and 9·60 and 18·60 minutes; (6, 0, 24)
		// gives 7|0|1440. An empty layout gives the empty string, with no separator.
		assertEquals("2|540|1080,7|0|1440", Layout_BusyTimeItem.getBusyTimeString(busy));
		assertEquals("", Layout_BusyTimeItem.getBusyTimeString(invalid));

		Layout_DiscoverBusyTime section = (Layout_DiscoverBusyTime) a.findViewById(R.id.discover_busytime);
		section.saveState();
		section.clearEdit();
		// After the restore there must be exactly the two saved rows again, and no invalid rows,
		// because none were saved.
		section.restoreState();
		assertEquals(2, busy.getChildCount());
		assertEquals("2|540|1080,7|0|1440", Layout_BusyTimeItem.getBusyTimeString(busy));
		assertEquals(0, invalid.getChildCount());
	}

	@Test
	public void theLoadTaskReadsTheTextBackAsDaysAndHours() {
		Act_DiscoverCompany a = Robolectric.buildActivity(Act_DiscoverCompany.class).setup().get();
		a.findViewById(R.id.btnAddBusyItem).performClick();
		a.findViewById(R.id.btnAddBusyItem).performClick();
		SubmitPlaceTest.setRow(a, R.id.layout_busy_time, 0, 1, 9, 18);
		SubmitPlaceTest.setRow(a, R.id.layout_busy_time, 1, 6, 0, 24);
		// The nanosecond suffix gives each run a new lot name, so earlier runs' lots on the server
		// don't clash.
		long id = EditPlaceTest.addLot("时段测试停车场" + System.nanoTime());
		ServiceManager.getRawDallevioService().setBusyTimeList(id,
				Layout_BusyTimeItem.getBusyTimeString((LinearLayout) a.findViewById(R.id.layout_busy_time)));

		LoadParkingContentTask t = new LoadParkingContentTask(a);
		t.parkingId = id;
		t.execute(0);
		// The wait returns once the task has set pd.
		Wait.until(() -> t.pd);
		// 2|540|1080 reads back as the second weekday at 09:00-18:00 and 7|0|1440 as the seventh
		// at 00:00-24:00. Each entry ends in a newline, and an empty invalid list reads as its
		// placeholder word.
		assertEquals("星期二  09:00-18:00\n星期日  00:00-24:00\n", t.pd.getBusyTime());
		assertEquals("无", t.pd.getInvalidTime());
	}
}
