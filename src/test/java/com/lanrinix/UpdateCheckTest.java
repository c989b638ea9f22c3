/*
 * Robolectric tests of the update check from the more screen and at start-up, run against a local
 * server whose outage is switched through its /offline and /online paths. A newer apk written into
 * the server's update folder must start UpdateService with its url, and running that service must
 * end in an install intent for the same bytes. With no newer apk the screen reports the latest
 * version, and a failed check shows only a network failure, which at start-up also stays on the
 * cover.
 */
package com.lanrinix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrinix.activity.Act_Lanrinix;
import com.lanrinix.activity.Act_MoreAbout;
import com.lanrinix.view.Frame_Cover;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J2: the update check finds a newer apk in the server's update folder and UpdateService downloads it. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
	@Test
	public void aNewerVersionIsDownloadedAndOfferedForInstall() throws Exception {
		byte[] bytes = new byte[50000];
		// A fixed seed gives the same 50 000 random bytes each run, compared byte for byte with
		// the download.
		new Random(7).nextBytes(bytes);
		File dir = new File(System.getProperty("localserver.apkdir"));
		dir.mkdirs();
		File apk = new File(dir, "lanrinix2.apk");
		Files.write(apk.toPath(), bytes);
		try {
			Act_MoreAbout a = Robolectric.buildActivity(Act_MoreAbout.class).setup().get();
			button(a.getWindow().getDecorView(), "检查更新").performClick();
			Intent start = Wait.until(() -> shadowOf(a).getNextStartedService());
			assertEquals("http://service.example/parkinglifeupdate/lanrinix2.apk", start.getStringExtra("url"));
			assertEquals("发现更新软件，正在下载\n下载完成会提示您安装", Device.alertText());

			// Robolectric only records started services, so the service is built and given one
			// start command here.
			Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
			Intent install = Wait.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The install intent's data path names the downloaded file.
			assertArrayEquals(bytes, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		} finally {
			// Deleting the apk in finally restores the folder whatever the outcome.
			apk.delete();
		}
	}

	@Test
	public void moreAboutSaysTheVersionIsTheLatest() {
		Act_MoreAbout a = Robolectric.buildActivity(Act_MoreAbout.class).setup().get();
		button(a.getWindow().getDecorView(), "检查更新").performClick();
		assertEquals("您的软件是最新版本", Wait.until(Device::alertText));
		assertEquals(null, shadowOf(a).getNextStartedService());
	}

	@Test
	public void moreAboutSaysOnlyThatAFailedCheckFailed() throws Exception {
		Act_MoreAbout a = Robolectric.buildActivity(Act_MoreAbout.class).setup().get();
		server("/offline");
		try {
			button(a.getWindow().getDecorView(), "检查更新").performClick();
			AlertDialog d = Device.shownAlert();
			assertEquals("网络连接失败", Device.alertText());
			// After the negative button and an idle looper the latest alert still shows only the
			// failure, with no second message.
			d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("网络连接失败", Device.alertText());
		} finally {
			server("/online");
		}
	}

	@Test
	public void anUnreachableServerLeavesTheCoverWithTheFailure() throws Exception {
		server("/offline");
		try {
			Act_Lanrinix a = Robolectric.buildActivity(Act_Lanrinix.class).setup().get();
			AlertDialog d = Device.shownAlert();
			assertEquals("网络连接失败", shadowOf(d).getMessage().toString());
			d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Frame_Cover cover = (Frame_Cover) a.findViewById(R.id.frame_cover);
			assertEquals(View.VISIBLE, cover.getVisibility());
			assertEquals("网络连接失败", cover.getStatusView().getText().toString());
		} finally {
			server("/online");
		}
	}

	/**
	 * Depth-first search for the first TextView, in child order, whose text equals the given text;
	 * null when none matches.
	 */
	static View button(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View b = button(((ViewGroup) v).getChildAt(i), text);
				if (b != null)
					return b;
			}
		return null;
	}

	/** Switches the server replacement's outage on (/offline) or off (/online). */
	static void server(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://service.example" + path).openConnection();
		c.setRequestMethod("POST");
		// Any status other than 200 fails the test before the switch is assumed.
		assertEquals(200, c.getResponseCode());
		c.disconnect();
	}
}
