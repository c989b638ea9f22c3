// Server replacement: one process answering the app's server and the outside web services it calls.
package localserver;

import com.caucho.hessian.io.HessianInput;
import com.caucho.hessian.io.HessianOutput;
import com.caucho.hessian.io.SerializerFactory;
import com.caucho.hessian.server.HessianSkeleton;
import com.dorrafen.dallevio.IDallevioService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;

/**
 * Listens on port 80 of localserver.bind (default 127.0.0.1) and dispatches on the Host header
 * and the path. Settings (system properties): localserver.seed (default stubs/server/seed.txt),
 * localserver.apkdir (the update folder, default target/apk, read at each request),
 * localserver.log=true (one line per request). "LocalServer wait" instead waits up to 30 s until
 * the port answers, for the build to start tests only then.
 * Besides the app's pages, for tests: GET /crashReports lists the reports received at
 * /crashReport, POST /offline makes it drop every other request unanswered (as a server that is
 * down) until POST /online.
 */
public class LocalServer implements HttpHandler {
	static final int PORT = 80;

	final File seed;
	final File apkDir;
	final boolean log;
	volatile Pages pages;
	volatile DallevioServiceImpl service;
	volatile HessianSkeleton skeleton;
	final List<String> crashReports = new ArrayList<String>();
	volatile boolean offline;

	LocalServer(File seed, File apkDir, boolean log) throws Exception {
		this.seed = seed;
		this.apkDir = apkDir;
		this.log = log;
		load();
	}

	/**
	 * Builds the store from the seed file.
	 */
	synchronized void load() throws Exception {
		Store s = new Store(seed);
		pages = new Pages(s);
		service = new DallevioServiceImpl(s);
		skeleton = new HessianSkeleton(service, IDallevioService.class);
	}

	public static void main(String[] args) throws Exception {
		String bind = System.getProperty("localserver.bind", "127.0.0.1");
		if (args.length > 0 && "wait".equals(args[0])) {
			for (int i = 0; i < 300; i++) {
				try {
					new Socket(bind, PORT).close();
					return;
				} catch (Exception e) {
					Thread.sleep(100);
				}
			}
			System.err.println("localserver: nothing answers on " + bind + ":" + PORT);
			System.exit(1);
		}
		File seed = new File(System.getProperty("localserver.seed", "stubs/server/seed.txt"));
		File apkDir = new File(System.getProperty("localserver.apkdir", "target/apk"));
		LocalServer ls = new LocalServer(seed, apkDir, Boolean.getBoolean("localserver.log"));
		HttpServer server;
		try {
			server = HttpServer.create(new InetSocketAddress(bind, PORT), 50);
		} catch (Exception e) {
			System.err.println("localserver: cannot listen on " + bind + ":" + PORT + ": " + e);
			System.exit(2);
			return;
		}
		server.createContext("/", ls);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("localserver: listening on http://" + bind + ":" + PORT + "/ (seed " + seed
				+ ", apk folder " + apkDir.getAbsolutePath() + ")");
	}

	static Map<String, String> params(String raw) {
		Map<String, String> m = new HashMap<String, String>();
		if (raw != null)
			for (String p : raw.split("&")) {
				int eq = p.indexOf('=');
				String k = eq < 0 ? p : p.substring(0, eq);
				String v = eq < 0 ? "" : p.substring(eq + 1);
				m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		return m;
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			b.write(buf, 0, n);
		return b.toByteArray();
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	static void text(HttpExchange ex, int code, String body) throws Exception {
		send(ex, code, "text/plain; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	static void json(HttpExchange ex, String body) throws Exception {
		send(ex, 200, "application/json; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public void handle(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
		String path = ex.getRequestURI().getPath();
		String method = ex.getRequestMethod();
		try {
			dispatch(ex, host, path, method, params(ex.getRequestURI().getRawQuery()));
		} catch (IllegalArgumentException e) {
			try {
				text(ex, 400, "bad request: " + e.getMessage());
			} catch (Exception e2) {
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				text(ex, 500, "error: " + e);
			} catch (Exception e2) {
			}
		} finally {
			ex.close();
			if (log)
				System.out.println("localserver: " + method + " " + host + ex.getRequestURI() + " -> "
						+ ex.getResponseCode());
		}
	}

	void dispatch(HttpExchange ex, String host, String path, String method, Map<String, String> q) throws Exception {
		Pages p = pages;
		if (("/offline".equals(path) || "/online".equals(path)) && "POST".equals(method)) {
			offline = "/offline".equals(path);
			text(ex, 200, "OK");
		} else if (offline) {
			// closed below with no answer
		} else if (path.endsWith("/dallevioService") && "POST".equals(method)) {
			hessian(ex);
		} else if ("api.map.baidu.com".equals(host)) {
			if ("/ag/coord/convert".equals(path))
				json(ex, p.baiduConvert(q));
			else
				notFound(ex, host, path);
		} else if ("www.anttna.com".equals(host)) {
			if ("/goffset/goffset1.php".equals(path))
				text(ex, 200, p.goffset1(q));
			else if ("/goffset/goffset2.php".equals(path))
				text(ex, 200, p.goffset2(q));
			else
				notFound(ex, host, path);
		} else if ("ditu.google.com".equals(host) || "ditu.google.cn".equals(host)) {
			if ("/maps/geo".equals(path))
				json(ex, p.geoGps(q));
			else
				notFound(ex, host, path);
		} else if ("www.google.com".equals(host)) {
			if ("/loc/json".equals(path) && "POST".equals(method))
				json(ex, p.gears(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
			else
				notFound(ex, host, path);
		} else if ("api.go2map.com".equals(host)) {
			if ("/engine/api/navigation/json".equals(path))
				json(ex, p.navigationJson(q));
			else
				notFound(ex, host, path);
		} else {
			appPage(ex, host, path, method, q);
		}
	}

	/**
	 * The app's own server, under any of its host names.
	 */
	void appPage(HttpExchange ex, String host, String path, String method, Map<String, String> q) throws Exception {
		String name = path.substring(path.lastIndexOf('/') + 1);
		Matcher apk = Pages.APK.matcher(name);
		if ("geo.jsp".equals(name)) {
			json(ex, pages.geoMars(q));
		} else if ("newversion.jsp".equals(name)) {
			text(ex, 200, Pages.newVersion(apkDir));
		} else if (apk.matches()) {
			File f = new File(apkDir, name);
			if (f.isFile())
				send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(f.toPath()));
			else
				notFound(ex, host, path);
		} else if ("downloadFile.jsp".equals(name)) {
			byte[] b = image(q.get("fid"));
			if (b == null)
				notFound(ex, host, path);
			else
				send(ex, 200, b.length > 1 && (b[0] & 0xff) == 0x89 ? "image/png" : "image/jpeg", b);
		} else if ("navigation.jsp".equals(name)) {
			text(ex, 200, pages.navigation(q));
		} else if ("/crashReport".equals(path) && "POST".equals(method)) {
			String report = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
			synchronized (crashReports) {
				crashReports.add(report);
			}
			text(ex, 200, "OK");
		} else if ("/crashReports".equals(path)) {
			StringBuilder sb = new StringBuilder();
			synchronized (crashReports) {
				for (int i = 0; i < crashReports.size(); i++)
					sb.append("=== report ").append(i + 1).append("\n").append(crashReports.get(i)).append("\n");
			}
			text(ex, 200, sb.toString());
		} else {
			notFound(ex, host, path);
		}
	}

	byte[] image(String fid) {
		DallevioServiceImpl srv = service;
		try {
			synchronized (srv) {
				ByteArrayOutputStream b = srv.s.images.get(Long.parseLong(fid.trim()));
				return b == null ? null : b.toByteArray();
			}
		} catch (Exception e) {
			return null;
		}
	}

	void notFound(HttpExchange ex, String host, String path) throws Exception {
		text(ex, 404, "not found: " + host + path);
	}

	/**
	 * One Hessian call; the reply is Hessian 1 (HessianOutput), allowing non-Serializable values
	 * such as IUserInfo.
	 */
	void hessian(HttpExchange ex) throws Exception {
		byte[] body = readAll(ex.getRequestBody());
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		HessianOutput out = new HessianOutput(reply);
		SerializerFactory sf = new SerializerFactory();
		sf.setAllowNonSerializable(true);
		out.setSerializerFactory(sf);
		skeleton.invoke(new HessianInput(new ByteArrayInputStream(body)), out);
		out.flush();
		send(ex, 200, "x-application/hessian", reply.toByteArray());
	}
}
