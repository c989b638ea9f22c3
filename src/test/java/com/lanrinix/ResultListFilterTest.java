/*
 * Checks how the two list-filter views turn their spinner choices into the server's filter text.
 * That text is a pipe-joined string of dist and sort, plus area when an area past the first is
 * chosen. Each test fills the area spinner through initialize and picks items through
 * ButtonSpinner.setSelectedItem. saveState and restoreState pass state between instances through
 * DT_AppData's filter_state property.
 */
package com.lanrinix;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.lanrinix.data.DT_AppData;
import com.lanrinix.view.Layout_ResultListFilter;
import com.lanrinix.view.ResultListFilter;
import com.lanrinix.view.spinner.ButtonSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J6: the list filter's text for the server and its saved state. */
@RunWith(RobolectricTestRunner.class)
public class ResultListFilterTest {
	/**
	 * A fresh Activity is built for each test, since JUnit makes a new instance for every test
	 * method.
	 */
	Activity act = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void theFilterNamesTheChosenDistanceAndSort() {
		ResultListFilter f = new ResultListFilter(act, null);
		f.initialize(new String[] { "全部", "芙蓉区" });
		// These are the defaults before any selection: 500 m and sort 1.
		assertEquals("dist:500|sort:1", f.getFilter());
		f.getDistanceSpinner().setSelectedItem(2);
		spinner(f, R.id.sort_method).setSelectedItem(1);
		// Positions are not the values sent: distance item 2 gives 3000, and sort item 1 gives
		// sort value 0.
		assertEquals("dist:3000|sort:0", f.getFilter());
		assertEquals(0, f.getSortMethod());
	}

	@Test
	public void restoreTakesTheSavedPositionsAndDropsAnAreaNoLongerListed() {
		ResultListFilter f = new ResultListFilter(act, null);
		f.initialize(new String[] { "全部", "芙蓉区", "天心区" });
		f.getDistanceSpinner().setSelectedItem(1);
		spinner(f, R.id.sort_method).setSelectedItem(2);
		spinner(f, R.id.search_by_area).setSelectedItem(2);
		f.saveState();

		ResultListFilter g = new ResultListFilter(act, null);
		// g's area list lacks the saved third area, so its area spinner falls back to position 0
		// while distance and sort keep their saved positions.
		g.initialize(new String[] { "全部" });
		g.restoreState();
		assertEquals("附近1000米", g.getDistanceSpinner().getText().toString());
		assertEquals(2, spinner(g, R.id.sort_method).getSelectedPosition());
		assertEquals(0, spinner(g, R.id.search_by_area).getSelectedPosition());
		assertEquals("dist:1000|sort:2", g.getFilter());

		// A two-part saved value is not restored, so h keeps the defaults.
		new DT_AppData(act).setPropertyValue("filter_state", "2,1");
		ResultListFilter h = new ResultListFilter(act, null);
		h.initialize(new String[] { "全部" });
		h.restoreState();
		assertEquals("dist:500|sort:1", h.getFilter());
	}

	@Test
	public void aChosenAreaJoinsTheFilter() {
		ResultListFilter f = new ResultListFilter(act, null);
		f.initialize(new String[] { "全部", "芙蓉区" });
		spinner(f, R.id.search_by_area).setSelectedItem(1);
		// The chosen area joins the text under its shown name.
		assertEquals("dist:500|sort:1|area:芙蓉区", f.getFilter());
	}

	@Test
	public void theOlderFilterTakesTheChosenDistanceSortAndArea() {
		Layout_ResultListFilter f = new Layout_ResultListFilter(act, null);
		f.initialize(new String[] { "所有商圈", "芙蓉区" });
		// The older layout has its own defaults, 100 m and sort 0, and its own nearby_distance
		// spinner.
		assertEquals("dist:100|sort:0", f.getFilter());
		spinner(f, R.id.nearby_distance).setSelectedItem(3);
		spinner(f, R.id.sort_method).setSelectedItem(2);
		spinner(f, R.id.search_by_area).setSelectedItem(1);
		assertEquals("dist:1000|sort:2|area:芙蓉区", f.getFilter());
	}

	private static ButtonSpinner spinner(View f, int id) {
		return (ButtonSpinner) f.findViewById(id);
	}
}
