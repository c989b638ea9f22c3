/*
 * Loads remote images into ImageViews off the UI thread, with a shared in-memory bitmap cache. The
 * public loadImage tags the view with its URL and shows a cached bitmap, or else a placeholder. In
 * that second case it queues a task and signals a background ImageDownloader thread. The worker
 * takes tasks first in, first out, waits up to one second on the condition when the queue is
 * empty, and downloads over HTTP. It downsamples unless told not to, caches the result, and posts
 * it to the UI thread. Shared state is guarded separately: cache by its own monitor, taskArr by
 * its own monitor, and the condition by synchLock.
 */
package com.dallevio.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.lanrinix.R;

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

public class ImageLoader {
	// global cache; bitmaps are held through soft references so they can
	// be reclaimed when memory runs low
	private HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>(); 
	/**
	 * Pending requests, filled by loadImage and drained from the front by the worker.
	 */
	private ArrayList<ImageTask> taskArr = new ArrayList<ImageTask>();
	private Bitmap defaultImage = null;
	/**
	 * Created from synchLock, so both signal and await must run while holding that lock.
	 */
	private Condition condition = null;
	private Lock synchLock = new ReentrantLock();
	private Thread downloader = null;

	/**
	 * Decodes the placeholder once and starts the worker as a daemon, so it does not keep the
	 * process alive.
	 */
	public ImageLoader(Activity activity) {
		defaultImage = BitmapFactory.decodeStream(activity.getResources()
				.openRawResource(R.drawable.hpc_default));
		condition = synchLock.newCondition();
		downloader = new ImageDownloader();
		downloader.setDaemon(true);
		downloader.start();
	}

	/**
	 * Draws the original through a zero-saturation colour matrix onto a new bitmap of the same
	 * size and leaves the original unchanged; RGB_565 has no alpha channel, so transparency is
	 * lost.
	 */
	public static Bitmap toGrayscale(Bitmap bmpOriginal)
	{        
	    int height = bmpOriginal.getHeight();
	    int width = bmpOriginal.getWidth();    

	    Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
	    Canvas c = new Canvas(bmpGrayscale);
	    Paint p = new Paint();
	    
	    
	    ColorMatrix cm = new ColorMatrix();
	    cm.setSaturation(0);
	    
	    
	    ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
	    p.setColorFilter(f);
	    c.drawBitmap(bmpOriginal, 0, 0, p);
	    return bmpGrayscale;
	}
	
	public void loadImage(Activity activity, ImageView imageView, String url) 
	{
		// The tag records the latest URL asked of this view; the worker compares it before
		// drawing, so a reused view is not overwritten with an older image.
		imageView.setTag(url);
	    
		synchronized (cache) 
		{
			if (cache.containsKey(url)) {
	    	   
		        BT_debugger.showIt("ImageLoader" + url + " in cache");
		        
		        imageView.setVisibility(ImageView.VISIBLE);
	    	    SoftReference<Bitmap> ref = cache.get(url);
	    	    // The key exists but the bitmap was reclaimed, so the entry is dropped, the
	    	    // placeholder is shown, and control falls through to queue a fresh download.
	    	    if (ref == null || ref.get() == null) {
	    	        cache.remove(url);
	    	        Drawable d = new BitmapDrawable(defaultImage);
	    	        imageView.setImageDrawable(d);
	    	    }
	    	    else {
	    	       // show the cached image
	    	       Drawable d = new BitmapDrawable(ref.get());
	    	       imageView.setImageDrawable(d);
	    	       return;
	    	    }
			} else {
				imageView.setImageBitmap(defaultImage);
			}
		}

		BT_debugger.showIt("ImageLoader create " + url + " ok");

		ImageTask t = new ImageTask();
		t.act = activity;
		t.imageView = imageView;
		t.url = url;

		synchronized (taskArr) {
			taskArr.add(t);
		}

		try {
			synchLock.lock();
			// A worker that is no longer running is replaced before signalling.
			if (!downloader.isAlive()) {
				downloader = null;
				downloader = new ImageDownloader();
				downloader.start();
			}
			// Wakes an idle worker early; if none is waiting, the worker still finds the task
			// within its one-second timeout.
			this.condition.signal();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			synchLock.unlock();
		}
	}

	/**
	 * Copies the stream in 1 KB chunks until read returns -1 and closes it; I/O errors propagate
	 * to the caller.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}

		inStream.close();

		byte[] data = outStream.toByteArray();
		outStream.close();

		return data;
	}

	private static Bitmap decodeStream(byte[] data) 
	{
		// resize the bitmap, otherwise we may get out of memory
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions into options and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		
		int MAX_THUMB_WIDTH = 100;
		int MAX_THUMB_HEIGHT = 100;
		
		int scale = 1;

		// Find the correct scale value. It should be the power of 2.
		
		int width_tmp = options.outWidth, height_tmp = options.outHeight;
		// The scale doubles while either halved side is still at least 100; for 1000x800 it goes
		// 2, 4, 8 and stops at 125x100, so the image decodes at about 125x100.
		while (true) {
			if (width_tmp / 2 < MAX_THUMB_WIDTH && height_tmp / 2 < MAX_THUMB_HEIGHT) {
				break;
			}
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}

		// Now we are ready to load.
		BitmapFactory.Options options2 = new BitmapFactory.Options();
		options2.inSampleSize = scale;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options2);
	}

	/**
	 * Returns null on an exception or on any status except 200 and 404. A 404, or a 200 body that
	 * fails to decode, yields defaultImage instead.
	 */
	private Bitmap loadImage(String url, boolean resize) {
		HttpResponse resp;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		Bitmap bitmap;
		try {
			resp = httpClient.execute(new HttpGet(url));
			int status = resp.getStatusLine().getStatusCode();
			if (status == HttpStatus.SC_OK) {
				InputStream is = resp.getEntity().getContent();
				if (resize) {
					// The body is buffered whole because decodeStream must read the data twice.
					byte[] data = readStream(is);
					is.close();
					bitmap = decodeStream(data);
				} else {
					bitmap = BitmapFactory.decodeStream(is);
					is.close();
				}
			} else if (status == HttpStatus.SC_NOT_FOUND) {
				bitmap = null;
			} else {
				bitmap = null;
				return null;
			}

			if (bitmap == null) {
				BT_debugger.showIt(" downloaded image is null?"
						+ resp.getStatusLine().getStatusCode());
				bitmap = defaultImage;
			} else {
				BT_debugger.showIt(" downloaded " + url + " ok");
			}
		} catch (Exception e) {
			bitmap = null;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return bitmap;
	}

	public static class ImageTask {
		Activity act;
		ImageView imageView;
		String url;
	}

	class ImageDownloader extends Thread {
		boolean shouldContinue = true;

		ImageDownloader() {
			setName("ImageDownloader");
		}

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

				if (t == null) {
					try {
						synchLock.lock();
						// The timeout bounds the wait, so the loop polls the queue again within a
						// second even if no signal arrives.
						condition.await(1000, TimeUnit.MILLISECONDS);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						synchLock.unlock();
					}
				} else {
					try {
						final Activity act = t.act;
						final ImageView v = t.imageView;
						final String url = t.url;
						Bitmap bitmap = null;
						// Checked again because an earlier task for the same URL may already have
						// filled the cache.
						synchronized (cache) {
							SoftReference<Bitmap> bmp = cache.get(url);
							if (bmp != null) {
								bitmap = bmp.get();
							}
						}

						BT_debugger.showIt("ImageLoader downloading " + url
								+ " ok");

						if (bitmap == null) {
						    // A URL containing "&resizetoround=false" is decoded at full size;
						    // every other URL is downsampled.
						    if (url.contains("&resizetoround=false")) {
						        bitmap = loadImage(url, false);
						    }
						    else {
						        bitmap = loadImage(url, true);
						    }
						}

						if (bitmap != null) {
							synchronized (cache) {
								// A placeholder returned for a 404 or an undecodable body is
								// cached under the URL too, so later requests show it without
								// refetching.
								cache.put(url,new SoftReference<Bitmap>(bitmap));
							}

							final Bitmap bitmap1 = bitmap;
							// Views may only be changed on the UI thread, so the update is posted
							// there.
							act.runOnUiThread(new Runnable() {
								public void run() {
									if (v != null) {
										Object o = v.getTag();
										// Skips the update when the view now asks for a different
										// URL, compared case-insensitively.
										if (o != null
												&& url.equalsIgnoreCase(o.toString())) {
										    v.setVisibility(ImageView.VISIBLE);
											v.setImageBitmap(bitmap1);
										}
									}
								}
							});
						} else {
							// a failed download leaves its view on the default image; the worker
							// goes on with the queue
							continue;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
