/*
 * Polls for up to 30 seconds: each try idles the main looper, and any value other than null or
 * FALSE ends the wait; otherwise it sleeps 20 ms, and a timeout or interrupt fails with an
 * AssertionError.
 */
package com.lanrinix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.Supplier;

/** Runs the main looper until a background task's result shows. */
public final class Wait {
	public static <T> T until(Supplier<T> result) {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			T t = result.get();
			if (t != null && !Boolean.FALSE.equals(t)) return t;
			try { Thread.sleep(20); } catch (InterruptedException e) { break; }
		}
		throw new AssertionError("timed out");
	}
}
