/*
 * Loads images from URLs into ImageViews through a shared queue that one background thread drains,
 * backed by a soft-reference cache of decoded bitmaps. setDefaultImage has to run first, because
 * it creates the lock condition and starts the worker that loadImage signals. loadImage tags the
 * view with its URL and shows a live cached bitmap at once; otherwise it shows the default image
 * and queues an ImageTask. The worker takes tasks first-in first-out, downloads and decodes each
 * one, caches the bitmap and posts it to the UI thread, where it is applied only if the view's tag
 * still matches.
 */
package com.dallevio.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class BT_imageLoader {
	/**
	 * One queued request: the activity used to reach the UI thread, the target view and the URL.
	 */
	public static class ImageTask {
		Activity act;
		ImageView imageView;
		String url;
	}

	private static final String objectName = "BT_imageLoader";
	/**
	 * Guarded by synchronizing on the map; the collector may clear a SoftReference, so a present
	 * key can still yield null.
	 */
	private static HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Guarded by synchronizing on the list; loadImage appends and the worker removes index 0.
	 */
	private static ArrayList<ImageTask> taskArr = new ArrayList<ImageTask>();
	private static Bitmap defaultImage = null;
	private static Condition condition = null;
	private final static Lock synchLock = new ReentrantLock();

	private static Thread downloader = null;

	/**
	 * Before this runs, downloader is null, the isAlive check below throws inside its try, and a
	 * queued task waits with no worker to run it.
	 */
	public static void setDefaultImage(Bitmap b) {
		defaultImage = b;
		condition = synchLock.newCondition();
		downloader = new ImageDownloader();
		downloader.setDaemon(true);
		downloader.start();
	}

	public static void loadImage(Activity activity, ImageView imageView,
			String url) {

		// The worker compares this tag before applying a result, so a reused view ignores
		// downloads for its older URLs.
		imageView.setTag(url);
		synchronized (cache) {
			if (cache.containsKey(url)) {
				BT_debugger.showIt("BT_imageLoader" + url + " in cache");
				imageView.setVisibility(View.VISIBLE);
				SoftReference<Bitmap> b = cache.get(url);
				if (b != null && b.get() != null) {
					Drawable d = new BitmapDrawable(b.get());
					imageView.setImageDrawable(d);
					return;
				} else {

					// A cleared reference is dropped and the request falls through to the queue,
					// so the image is fetched again.
					cache.remove(url);
					Drawable d = new BitmapDrawable(defaultImage);
					imageView.setImageDrawable(d);
					// delete from cache and download from the remote server
				}
			} else {
				imageView.setImageBitmap(defaultImage);
			}
		}

		BT_debugger.showIt("BT_imageLoader create " + url + " ok");
		ImageTask t = new ImageTask();
		t.act = activity;
		t.imageView = imageView;
		t.url = url;
		synchronized (taskArr) {
			taskArr.add(t);
		}
		try {
			synchLock.lock();
			// A worker that is no longer running is replaced here when needed.
			if (!downloader.isAlive()) {
				downloader = null;
				downloader = new ImageDownloader();
				downloader.start();
			}
			// A signal wakes a waiting worker; if the worker is busy it finds the task on its next
			// pass, and the 1-second timed wait covers a missed signal.
			condition.signal();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			synchLock.unlock();
		}

	}

	public static byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		inStream.close();
		byte[] b = outStream.toByteArray();
		outStream.close();
		return b;
	}

	private static Bitmap decodeStream(byte[] f) {
		Bitmap bmp = null;
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(f, 0, f.length, o);
		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		int scale = 1;
		// halve until both sides are below 200 pixels
		while (true) {
			if (width_tmp / 2 < 100 && height_tmp / 2 < 100)
				break;
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}
		// Example: 800x600 halves to 400x300, 200x150 and 100x75 before 50x37 stops the loop, so
		// it decodes with inSampleSize 8.
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		bmp = BitmapFactory.decodeByteArray(f, 0, f.length, o2);
		return bmp;
	}

	private static Bitmap loadImage(String url, boolean resize) {

		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpGet httpGet = new HttpGet(url);
			HttpResponse response = httpClient.execute(httpGet);
			Bitmap bm = null;

			int status = response.getStatusLine().getStatusCode();

			// A 200 reply is decoded, and sampled when resize is set; a 404 falls back to
			// defaultImage if one is set; any other status or an exception returns null.
			if (status == HttpStatus.SC_OK) {
				InputStream in = response.getEntity().getContent();

				if (resize) {

					byte[] data = readStream(in);
					in.close();
					bm = decodeStream(data);

				} else {
					bm = BitmapFactory.decodeStream(in);
					in.close();
				}
			} else if (status == HttpStatus.SC_NOT_FOUND) {
				bm = null;
			} else {

				return null;
			}

			if (bm == null) {
				BT_debugger.showIt("BT_imageLoader downloaded image is null?"
						+ response.getStatusLine().getStatusCode());
				if (defaultImage != null) {
					bm = defaultImage;
				}
			} else {
				BT_debugger.showIt("BT_imageLoader downloaded " + url + " ok");
				if (resize) {
					// Only resized images are passed to BT_viewUtilities.getRoundedImage, with 10
					// as the second argument.
					bm = BT_viewUtilities.getRoundedImage(bm, 10);
				}
			}

			return bm;

		} catch (Exception e) {
			return null;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	static class ImageDownloader extends Thread {

		boolean shouldContinue = true;

		ImageDownloader() {
			this.setName("ImageDownloader");

		}

		@Override
		public void run() {

			while (shouldContinue) {
				ImageTask t = null;
				try {
					synchronized (taskArr) {
						if (!taskArr.isEmpty()) {
							t = taskArr.get(0);
							taskArr.remove(0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// An empty queue waits up to 1 second on the condition and then checks again.
				if (t == null) {
					try {

						synchLock.lock();

						condition.await(1000, TimeUnit.MILLISECONDS);

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						synchLock.unlock();
					}
					continue;
				}
				try {
					final String url = t.url;
					final Bitmap b;
					synchronized (cache) {
						SoftReference<Bitmap> bmp = cache.get(url);
						b = bmp != null ? bmp.get() : null;
					}

					BT_debugger.showIt("BT_imageLoader downloading " + url
							+ " ok");

					final Bitmap bitmap;
					if (b != null) {
						bitmap = b;
					} else {
						// A URL containing &resizetoround=false is decoded at full size without
						// rounding, and every other URL is sampled and rounded.
						if (url.contains("&resizetoround=false")) {
							bitmap = loadImage(url, false);
						} else {
							bitmap = loadImage(url, true);
						}
					}

					if (bitmap != null) {
						synchronized (cache) {

							cache.put(url, new SoftReference<Bitmap>(
									bitmap));
						}
						final ImageView v = t.imageView;

						t.act.runOnUiThread(new Runnable() {
							public void run() {

								if (v != null) {
									Object o = v.getTag();
									if (o != null) {
										// Tags are compared ignoring case, and a view whose tag
										// names another URL keeps its current image.
										if (url.equalsIgnoreCase(o
												.toString())) {
											v.setVisibility(View.VISIBLE);
											v.setImageBitmap(bitmap);
										}
									}
								}
							}
						});
						continue;
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					continue;
				}
				// an image that could not be loaded keeps the default; go on with the queue
				continue;
			}
		}

	}
}
