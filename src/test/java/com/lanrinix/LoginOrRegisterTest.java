/*
 * Tests Act_LoginOrRegister against the server, in both its login and register modes.
 * btn_current_action toggles the mode, and btn_sign_in sends the form. Outcomes are read from the
 * latest toast, from DT_AppData's login user, and from whether the screen finishes. The toast is
 * reset between steps so that each wait sees the new message. A final test checks that a bad
 * mobile code or a mismatched repeat password stops at an alert before any request is sent.
 */
package com.lanrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dallevio.data.IUserInfo;
import com.lanrinix.activity.Act_LoginOrRegister;
import com.lanrinix.data.DT_AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J12: Act_LoginOrRegister registers and signs in through LoginOrRegisterUserTask against the server. */
@RunWith(RobolectricTestRunner.class)
public class LoginOrRegisterTest {
	@Test
	public void registerANewNameThenTheSameNameAgain() {
		Activity a = Robolectric.buildActivity(Act_LoginOrRegister.class).setup().get();
		assertEquals("请输入信息登录", text(a, R.id.txt_message));
		assertEquals(View.GONE, a.findViewById(R.id.txt_password_again).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.txt_email).getVisibility());
		// Switching to register mode shows the repeat-password field and relabels the button 注册.
		a.findViewById(R.id.btn_current_action).performClick();
		assertEquals("请输入信息注册账户", text(a, R.id.txt_message));
		assertEquals(View.VISIBLE, a.findViewById(R.id.txt_password_again).getVisibility());
		assertEquals("注册", text(a, R.id.btn_sign_in));

		// A nanoTime name is new on the shared server, so the first registration succeeds.
		String name = "reg" + System.nanoTime();
		fill(a, R.id.txt_username, name);
		fill(a, R.id.txt_password, "pw1");
		fill(a, R.id.txt_password_again, "pw1");
		a.findViewById(R.id.btn_sign_in).performClick();
		String done = toast();
		assertTrue(done, done.matches("成功注册用户" + name + "，ID:\\d+"));
		// A successful registration closes the screen.
		assertTrue(a.isFinishing());

		ShadowToast.reset();
		Activity b = Robolectric.buildActivity(Act_LoginOrRegister.class).setup().get();
		b.findViewById(R.id.btn_current_action).performClick();
		fill(b, R.id.txt_username, name);
		fill(b, R.id.txt_password, "pw2");
		fill(b, R.id.txt_password_again, "pw2");
		b.findViewById(R.id.btn_sign_in).performClick();
		// Reusing the name fails with 用户名已存在, and the screen stays open.
		assertEquals("错误:用户名已存在", toast());
		assertFalse(b.isFinishing());
	}

	@Test
	public void loginWithTheMobileCodeWrongPasswordThenRightOne() {
		Activity a = Robolectric.buildActivity(Act_LoginOrRegister.class).setup().get();
		fill(a, R.id.txt_mobile, "13800138000");
		a.findViewById(R.id.btn_getmobilecheck).performClick();
		String sent = toast();
		// The code is announced in a toast as four digits, and its last four characters are typed
		// back.
		assertTrue(sent, sent.matches("手机验证码:\\d{4}"));
		fill(a, R.id.txt_mobilecheck, sent.substring(sent.length() - 4));
		fill(a, R.id.txt_username, "driver");
		fill(a, R.id.txt_password, "wrong");

		ShadowToast.reset();
		a.findViewById(R.id.btn_sign_in).performClick();
		// A wrong password gives 未知错误 and leaves login user id 0.
		assertEquals("未知错误", toast());
		assertEquals(0, new DT_AppData(a).getLoginUser().getId());
		assertFalse(a.isFinishing());

		ShadowToast.reset();
		fill(a, R.id.txt_password, "driver123");
		a.findViewById(R.id.btn_sign_in).performClick();
		assertEquals("登录成功：driver", toast());
		IUserInfo u = new DT_AppData(a).getLoginUser();
		// driver123 logs in user id 1, the id EditPlaceTest's lots use.
		assertEquals(1, u.getId());
		assertEquals("driver", u.getName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void checksStopBeforeTheServer() {
		Activity a = Robolectric.buildActivity(Act_LoginOrRegister.class).setup().get();
		// A three-digit code is rejected locally with an alert.
		fill(a, R.id.txt_mobilecheck, "123");
		fill(a, R.id.txt_username, "driver");
		fill(a, R.id.txt_password, "driver123");
		a.findViewById(R.id.btn_sign_in).performClick();
		assertEquals("请正确输入手机验证码", Device.alertText());

		a.findViewById(R.id.btn_current_action).performClick();
		// The repeat password differs from driver123, so registering stops at an alert.
		fill(a, R.id.txt_password_again, "driver124");
		a.findViewById(R.id.btn_sign_in).performClick();
		assertEquals("用户密码两次输入不一样", Device.alertText());
		assertFalse(a.isFinishing());
	}

	private static void fill(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String toast() {
		// Waits until some toast text exists and returns it.
		return Wait.until(ShadowToast::getTextOfLatestToast);
	}
}
