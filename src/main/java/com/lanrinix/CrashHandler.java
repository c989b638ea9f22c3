package com.lanrinix;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Keeps the stack trace of every uncaught exception as a "crash-*.log" file in the app's files
 * folder, then lets the handler that was installed before it run (with none, prints the trace as
 * the JVM would). Kept reports are posted to the server later and deleted once the server accepts
 * them.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	static final String REPORT_URL = LanrinixConstants.SRV_NAME + "crashReport";

	private static CrashHandler instance = new CrashHandler();
	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	/**
	 * Installs this handler as the default one. Calling it again keeps the first handler it
	 * replaced, so the chain never points back at itself.
	 */
	public void init(Context ctx) {
		context = ctx;
		Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();
		if (h != this)
			defaultHandler = h;
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveReport(ex);
		if (defaultHandler != null)
			defaultHandler.uncaughtException(thread, ex);
		else
			ex.printStackTrace();
	}

	/**
	 * Returns the report file, or null when it could not be written.
	 */
	File saveReport(Throwable ex) {
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			pw.close();
			File f = File.createTempFile("crash-", ".log", context.getFilesDir());
			FileOutputStream os = new FileOutputStream(f);
			try {
				os.write(sw.toString().getBytes("UTF-8"));
			} finally {
				os.close();
			}
			return f;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Sends the kept reports on a new thread, which it returns so a caller can join it. Each
	 * report is one POST of its text to REPORT_URL; only those answered with 200 are deleted,
	 * the others stay for the next start.
	 */
	public Thread sendPreviousReportsToServer() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				sendReports();
			}
		});
		t.start();
		return t;
	}

	void sendReports() {
		File[] reports = context.getFilesDir().listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.startsWith("crash-") && name.endsWith(".log");
			}
		});
		if (reports == null)
			return;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		for (File f : reports) {
			try {
				HttpPost post = new HttpPost(REPORT_URL);
				post.setEntity(new StringEntity(readFile(f), "UTF-8"));
				HttpResponse response = httpClient.execute(post);
				int status = response.getStatusLine().getStatusCode();
				EntityUtils.consume(response.getEntity());
				if (status == HttpStatus.SC_OK)
					f.delete();
			} catch (Exception e) {
			}
		}
	}

	static String readFile(File f) throws Exception {
		FileInputStream is = new FileInputStream(f);
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = is.read(buffer)) > 0)
				os.write(buffer, 0, count);
			return os.toString("UTF-8");
		} finally {
			is.close();
		}
	}
}
