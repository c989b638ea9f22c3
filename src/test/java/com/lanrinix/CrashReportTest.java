/*
 * Checks that an uncaught exception in any thread leaves a crash- report file in the app's files
 * directory. The file must survive a send attempt while the server is offline. At the next
 * application start it must be uploaded and deleted. The test drives the crash, the failed send
 * and the restart in that order, then polls the server's report listing.
 */
package com.lanrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J16: an uncaught exception is kept as a report file and sent to the server at the next start. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
	@Test
	public void aCrashIsKeptThenSentAtTheNextStart() throws Exception {
		LanrinixApp app = (LanrinixApp) RuntimeEnvironment.getApplication();
		String mark = "crash test " + System.nanoTime();
		// The nanosecond mark makes this run's report distinguishable from any earlier ones on the
		// server.
		crash(new IllegalStateException(mark));
		assertEquals(1, reports(app).length);

		// a report the server doesn't take (it is down) stays for the next start
		UpdateCheckTest.server("/offline");
		try {
			// join blocks until the send attempt has finished, so the file check below sees the
			// result of the failed send.
			CrashHandler.getInstance().sendPreviousReportsToServer().join();
		} finally {
			// The server is switched back online in finally, so a failing send can't leave later
			// tests offline.
			UpdateCheckTest.server("/online");
		}
		assertTrue(new String(Files.readAllBytes(reports(app)[0].toPath()), StandardCharsets.UTF_8).contains(mark));

		// Calling onCreate again stands in for the next start; that start is what sends the stored
		// reports.
		app.onCreate();
		Wait.until(() -> reports(app).length == 0 && serverReports().contains("IllegalStateException: " + mark));
	}

	static void crash(RuntimeException e) throws Exception {
		// The throw happens on a separate thread, so it reaches the app's uncaught exception
		// handler and not the test thread. join waits until the handler has written the file.
		Thread t = new Thread(() -> {
			throw e;
		});
		t.start();
		t.join();
	}

	static File[] reports(LanrinixApp app) {
		return app.getFilesDir().listFiles((dir, name) -> name.startsWith("crash-"));
	}

	static String serverReports() {
		try (InputStream in = new URL("http://service.example/crashReports").openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			// Any failure reads as an empty listing, so the wait keeps polling and the request
			// never throws.
			return "";
		}
	}
}
