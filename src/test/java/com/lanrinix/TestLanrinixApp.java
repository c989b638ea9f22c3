package com.lanrinix;

import android.os.AsyncTask;

/**
 * Robolectric's test version of the application (it picks "Test" + the manifest's class): the app targets an SDK
 * of 12 or lower, for which the platform runs AsyncTasks in parallel when it binds the application; Robolectric
 * leaves that step out, so it is done here.
 */
public class TestLanrinixApp extends LanrinixApp {
	@Override
	public void onCreate() {
		AsyncTask.setDefaultExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		super.onCreate();
	}
}
