/*
 * Downloads a URL's body as text over HTTP GET, returning either the text or the RESULT_ERROR
 * marker instead of throwing.
 */
package com.dallevio.utils;

import android.app.Activity;
import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class BT_HttpDownloader {
	/**
	 * Returned by downloadUrl on any failure; callers must compare against it, and a body equal to
	 * this string looks the same.
	 */
	public static final String RESULT_ERROR = "NETWORK_ERROR";// 网络错误

	private static final String objectName = "BT_HttpDownloader";
	boolean useToast = true;

	Activity act;
	Context cxt;

	public BT_HttpDownloader(Activity activity) {
		act = activity;
	}

	public BT_HttpDownloader(Context context) {
		cxt = context;
	}

	/**
	 * Lines are decoded with the given charset and joined without separators, so a body "a\nb"
	 * comes back as "ab"; a non-200 status is thrown so it takes the same catch path.
	 */
	public String downloadUrl(String urlStr, String encode) {

		DefaultHttpClient httpClient = new DefaultHttpClient();

		try {

			HttpGet httpGet = new HttpGet(urlStr);

			HttpResponse response = httpClient.execute(httpGet);
			int status = response.getStatusLine().getStatusCode();
			if (status != HttpStatus.SC_OK) {
				throw new RuntimeException("网络错误");
			} else {
				InputStream is = response.getEntity().getContent();
				InputStreamReader inreader = new InputStreamReader(is, encode);
				BufferedReader reader = new BufferedReader(inreader);
				StringBuilder sb = new StringBuilder();
				String data = null;
				while ((data = reader.readLine()) != null) {
					sb.append(data);
				}
				return sb.toString();
			}
		} catch (Exception e1) {
			// With the Activity constructor cxt starts null and is filled from the activity here.
			if (cxt == null) {
				cxt = act.getApplicationContext();
			}
			return RESULT_ERROR;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	public String downloadUrl(String url) {
		return downloadUrl(url, "UTF-8");
	}

	public void setToastError(boolean toastError) {
		this.useToast = toastError;
	}

}
