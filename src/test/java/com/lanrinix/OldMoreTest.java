/*
 * Checks the more screen's two button groups by their labels in order, that btnSetting is hidden,
 * and that btnSearch closes the screen.
 */
package com.lanrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OldMoreTest {
	/**
	 * Joins each child button's label with a trailing semicolon, e.g. "登录;检查更新;" for two rows;
	 * every child must be a Button or the cast fails.
	 */
	private static String rows(LinearLayout l) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < l.getChildCount(); i++)
			sb.append(((Button) l.getChildAt(i)).getText()).append(";");
		return sb.toString();
	}

	@Test
	public void showsRowsAndGoesBack() {
		Act_More a = Robolectric.buildActivity(Act_More.class).setup().get();
		assertEquals("意见反馈;给我们评分;关于我们;", rows((LinearLayout) a.findViewById(R.id.my_buttons1)));
		assertEquals("登录;检查更新;", rows((LinearLayout) a.findViewById(R.id.my_buttons2)));
		assertEquals(View.GONE, a.findViewById(R.id.btnSetting).getVisibility());
		a.findViewById(R.id.btnSearch).performClick();
		assertTrue(a.isFinishing());
	}
}
