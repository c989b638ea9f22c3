/*
 * Tests the separate register screen. A fresh name registers once and closes the screen, a second
 * screen then gets the duplicate name error, and different passwords are refused with an alert.
 */
package com.lanrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OldRegisterTest {
	/**
	 * Fills the three fields, clears old toasts and waits for the toast the click produces.
	 */
	private static String register(Act_Register a, String name, String password, String again) {
		((EditText) a.findViewById(R.id.txt_username)).setText(name);
		((EditText) a.findViewById(R.id.txt_password)).setText(password);
		((EditText) a.findViewById(R.id.txt_password_again)).setText(again);
		ShadowToast.reset();
		a.findViewById(R.id.btn_register).performClick();
		return Wait.until(() -> ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registersNewNameOnce() {
		Act_Register a = Robolectric.buildActivity(Act_Register.class).setup().get();
		// System.nanoTime keeps the name new on each run against the shared server.
		String name = "oldreg" + System.nanoTime();
		assertTrue(register(a, name, "pw", "pw").startsWith("成功注册用户" + name + "，ID:"));
		assertTrue(a.isFinishing());
		// A new screen is needed because the first one finished after registering.
		Act_Register b = Robolectric.buildActivity(Act_Register.class).setup().get();
		assertEquals("错误:用户名已存在", register(b, name, "pw", "pw"));
	}

	@Test
	public void differentPasswordsAreRefused() {
		Act_Register a = Robolectric.buildActivity(Act_Register.class).setup().get();
		((EditText) a.findViewById(R.id.txt_username)).setText("oldreg" + System.nanoTime());
		((EditText) a.findViewById(R.id.txt_password)).setText("pw");
		((EditText) a.findViewById(R.id.txt_password_again)).setText("pw2");
		a.findViewById(R.id.btn_register).performClick();
		assertEquals("用户密码两次输入不一样", Device.alertText());
	}
}
