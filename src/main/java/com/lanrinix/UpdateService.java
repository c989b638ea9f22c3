package com.lanrinix;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Downloads the apk named by the "url" extra into the app's files and offers it for install.
 * Each start downloads on its own task and stops that start when done.
 */
public class UpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String url = (intent == null) ? null : intent.getStringExtra("url");
		if (url == null) {
			stopSelf(startId);
		} else {
			new DownloadTask(startId).execute(url);
		}
		return START_NOT_STICKY;
	}

	/**
	 * The file keeps the url's last path part, e.g. ".../lanrinix2.apk" is saved as
	 * "lanrinix2.apk" in the external files folder, or in the internal one when there is none.
	 */
	File getApkFile(String url) {
		String name = url.substring(url.lastIndexOf('/') + 1);
		File dir = getExternalFilesDir(null);
		if (dir == null)
			dir = getFilesDir();
		return new File(dir, name);
	}

	class DownloadTask extends AsyncTask<String, Integer, File> {
		int startId;

		DownloadTask(int startId) {
			this.startId = startId;
		}

		/**
		 * null on any failure, including a status other than 200; a partly written file is
		 * deleted.
		 */
		@Override
		protected File doInBackground(String... params) {
			File f = getApkFile(params[0]);
			try {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpResponse response = httpClient.execute(new HttpGet(params[0]));
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
					return null;
				InputStream is = response.getEntity().getContent();
				FileOutputStream os = new FileOutputStream(f);
				try {
					byte[] buffer = new byte[8192];
					int count;
					while ((count = is.read(buffer)) > 0)
						os.write(buffer, 0, count);
				} finally {
					os.close();
					is.close();
				}
				return f;
			} catch (Exception e) {
				f.delete();
				return null;
			}
		}

		@Override
		protected void onPostExecute(File f) {
			if (f == null) {
				Toast.makeText(UpdateService.this, "下载更新失败", Toast.LENGTH_LONG).show();
			} else {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
			stopSelf(startId);
		}
	}
}
