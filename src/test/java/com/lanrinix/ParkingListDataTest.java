/*
 * Tests the local parking list store. Pages of companies are appended, with a placeholder row of
 * id 0 kept last while more may follow, and a row's inner id maps to its position. Count and
 * last-row queries close what they open, and the property table inserts and then updates. ids
 * reads the list through a cursor over rows 0 to 100, and companies builds rows with fixed
 * coordinates.
 */
package com.lanrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.dorrafen.dallevio.ICompanyInfo;
import com.dorrafen.dallevio.IParkingInfo;
import com.lanrinix.data.DT_ParkingListDataUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** J6: the stored parking list (pages and their placeholder row) and the app_data properties. */
@RunWith(RobolectricTestRunner.class)
public class ParkingListDataTest {

	@Test
	public void thePlaceholderRowStaysLastOverPagesUntilTheListEnds() {
		DT_ParkingListDataUtil u = new DT_ParkingListDataUtil(RuntimeEnvironment.getApplication());
		u.clearCompanyList();
		ICompanyInfo ic = new ICompanyInfo();
		// An emptied list still answers the last-row query, with id 0.
		assertTrue(u.getLastCompanyInfo(ic, new IParkingInfo()));
		assertEquals(0, ic.getId());

		List<IParkingInfo> parking = new ArrayList<IParkingInfo>();
		IParkingInfo p = new IParkingInfo();
		p.setCompanyId(12);
		p.setPrice1(500);
		p.setSlots(2);
		p.setRecommend(1);
		parking.add(p);
		// The parking entry attaches to company 12 only; the false flag means more pages may
		// follow.
		u.saveCompanyList(companies(11, 12), parking, false);
		u.saveCompanyList(companies(13), new ArrayList<IParkingInfo>(), false);
		// The placeholder follows the newest page and is not counted: three companies make four
		// rows.
		assertEquals(Arrays.asList(11L, 12L, 13L, 0L), ids(u));
		assertEquals(3, u.getLoadedCompanyCount());
		// The placeholder is the last row, so its id 0 is read.
		u.getLastCompanyInfo(ic, null);
		assertEquals(0, ic.getId());

		// a row's inner id gives its position in the list
		ICompanyInfo second = new ICompanyInfo();
		IParkingInfo pi = new IParkingInfo();
		// loadCompanyData returns the row's inner id; company 12 is second, so its position is 1,
		// counted from zero.
		int inner = u.loadCompanyData(12, second, pi);
		assertEquals(1, u.getCountByInnerId(inner));
		assertEquals("公司12", second.getName());
		assertEquals(500, pi.getPrice1());
		assertEquals(2, pi.getSlots());
		assertEquals(1, pi.getRecommend());

		// true marks the end of the list: 14 replaces the placeholder and becomes the last row, at
		// position 3.
		u.saveCompanyList(companies(14), new ArrayList<IParkingInfo>(), true);
		assertEquals(Arrays.asList(11L, 12L, 13L, 14L), ids(u));
		assertTrue(u.getLastCompanyInfo(ic, null));
		assertEquals(14, ic.getId());
		assertEquals(3, u.getCountByInnerId(u.loadCompanyData(14, new ICompanyInfo(), null)));
	}

	@Test
	public void theCountsAndTheLastRowLeaveNoCursorOrDatabaseOpen() {
		DT_ParkingListDataUtil u = new DT_ParkingListDataUtil(RuntimeEnvironment.getApplication());
		u.clearCompanyList();
		// Reset so that only CloseGuard reports from the calls below are checked.
		ShadowCloseGuard.reset();
		u.getLastCompanyInfo(new ICompanyInfo(), new IParkingInfo());
		u.getCompanyListCount();
		u.getLoadedCompanyCount();
		u.getCountByInnerId(1);
		assertEquals(Collections.emptyList(), ShadowCloseGuard.getErrors());
	}

	@Test
	public void propertiesAreInsertedThenUpdated() {
		DT_ParkingListDataUtil u = new DT_ParkingListDataUtil(RuntimeEnvironment.getApplication());
		assertNull(u.getPropertyValue("list_test_prop"));
		assertTrue(u.setPropertyValue("list_test_prop", "a"));
		assertTrue(u.setPropertyValue("list_test_prop", "b"));
		assertEquals("b", u.getPropertyValue("list_test_prop"));
		// A null value reads back as the empty string, and an empty key is refused.
		u.setPropertyValue("list_test_prop", null);
		assertEquals("", u.getPropertyValue("list_test_prop"));
		assertFalse(u.setPropertyValue("", "c"));
	}

	private static List<ICompanyInfo> companies(long... ids) {
		List<ICompanyInfo> l = new ArrayList<ICompanyInfo>();
		for (long id : ids) {
			ICompanyInfo c = new ICompanyInfo();
			c.setId(id);
			c.setName("公司" + id);
			c.setLatitude(28196200L);
			c.setLongitude(112976500L);
			c.setCoordinateInfo("28.2,112.98");
			l.add(c);
		}
		return l;
	}

	private static List<Long> ids(DT_ParkingListDataUtil u) {
		List<Long> l = new ArrayList<Long>();
		// The caller closes the cursor after reading it.
		Cursor c = u.getCompanyListCursor(0, 100);
		while (c.moveToNext()) {
			ICompanyInfo ic = new ICompanyInfo();
			DT_ParkingListDataUtil.loadCursorData(c, ic, null);
			l.add(ic.getId());
		}
		c.close();
		return l;
	}
}
