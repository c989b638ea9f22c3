/*
 * Shows the cover layout briefly, then opens the route map screen. A background task waits about
 * one second off the main thread, and its completion callback on the UI thread performs the
 * navigation.
 */
package com.lanrinix;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

public class Act_Cover extends BaseActivity {
	public Act_Cover() {
		viewResourceId = R.layout.act_cover;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ShowCoverImage e = new ShowCoverImage();
		e.execute(0, 0, 0);
	}

	class ShowCoverImage extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			Intent itent = new Intent();
			itent.setClass(Act_Cover.this, Act_RouteMap.class);
			Act_Cover.this.startActivity(itent);
			// Finishing removes the cover from the back stack, so Back from the route map does not
			// return here.
			Act_Cover.this.finish();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
