/*
 * Exercises the login screen in its sign-in and register modes against the service's seed account
 * "driver". toastAfterSignIn clears earlier toasts, clicks the button and waits for the toast of
 * that attempt. Input refused before any send shows an alert instead, which is read through
 * Device.alertText.
 */
package com.lanrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dallevio.data.IUserInfo;
import com.lanrinix.data.DT_AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OldLoginTest {
	private static Act_Login open() {
		return Robolectric.buildActivity(Act_Login.class).setup().get();
	}

	private static void fill(Activity a, String name, String password) {
		((EditText) a.findViewById(R.id.txt_username)).setText(name);
		((EditText) a.findViewById(R.id.txt_password)).setText(password);
	}

	private static String toastAfterSignIn(Activity a) {
		ShadowToast.reset();
		a.findViewById(R.id.btn_sign_in).performClick();
		return Wait.until(() -> ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void knownAccountSignsInAndReturnsOk() {
		Act_Login a = open();
		// Sign-in mode hides the second password field.
		assertEquals(View.GONE, a.findViewById(R.id.txt_password_again).getVisibility());
		assertEquals("登录", ((Button) a.findViewById(R.id.btn_sign_in)).getText().toString());
		fill(a, "driver", "driver123");
		assertEquals("登录成功：driver", toastAfterSignIn(a));
		IUserInfo u = new DT_AppData(a).getLoginUser();
		assertEquals(1, u.getId());
		assertEquals("driver", u.getName());
		// The stored login_user property is expected to hold a "ticket" value starting with T.
		assertTrue(new DT_AppData(a).getPropertyValue("login_user").matches(".*\"ticket\":\"T\\w+\".*"));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void wrongPasswordOrShortNameIsRefused() {
		Act_Login a = open();
		fill(a, "driver", "wrong");
		assertEquals("登录失败，请检查用户名密码", toastAfterSignIn(a));
		// A failed login leaves the stored user with id 0 and keeps the screen open.
		assertEquals(0, new DT_AppData(a).getLoginUser().getId());
		assertTrue(!a.isFinishing());
		// A one-letter name is refused with an alert, so no toast is waited for.
		fill(a, "d", "driver123");
		a.findViewById(R.id.btn_sign_in).performClick();
		assertEquals("用户名不正确", Device.alertText());
	}

	@Test
	public void registerModeAddsNewNamesOnly() {
		Act_Login a = open();
		// btn_current_action switches to register mode, which shows the second password field and
		// relabels the button.
		a.findViewById(R.id.btn_current_action).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.txt_password_again).getVisibility());
		assertEquals("请输入信息注册账户", ((TextView) a.findViewById(R.id.txt_message)).getText().toString());
		assertEquals("注册", ((Button) a.findViewById(R.id.btn_sign_in)).getText().toString());
		fill(a, "driver", "pw1");
		((EditText) a.findViewById(R.id.txt_password_again)).setText("pw1");
		// Matching passwords with an existing name reach the server, which refuses the name.
		assertEquals("错误:用户名已存在", toastAfterSignIn(a));
		((EditText) a.findViewById(R.id.txt_password_again)).setText("pw2");
		a.findViewById(R.id.btn_sign_in).performClick();
		// Mismatched passwords are caught with an alert instead of a toast.
		assertEquals("用户密码两次输入不一样", Device.alertText());
		String name = "oldlogin" + System.nanoTime();
		fill(a, name, "pw2");
		assertTrue(toastAfterSignIn(a).startsWith("成功注册用户" + name + "，ID:"));
		assertTrue(a.isFinishing());
		// The new account can log in at the server directly, giving a nonempty result.
		assertTrue(ServiceManager.getRawDallevioService().loginUser(name, "pw2").length() > 0);
	}
}
