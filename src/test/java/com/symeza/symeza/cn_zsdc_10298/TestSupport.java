/*
 * Gives the Robolectric tests their shared helpers. resetState puts the static flags, cached user
 * and timestamps that the app keeps across screens and services back to a known baseline, so one
 * test's leftovers cannot steer the next. waitFor and settle drain the main looper again and
 * again, with short sleeps between rounds, so background threads can post results that the main
 * thread then handles. ReplyServer is an in-process HTTP server on a free loopback port: it
 * answers each request from a table keyed by path and logs every path and decoded form body in
 * arrival order. Tests call resetState in setup, point the app's base URL at a ReplyServer, and
 * stop the server afterwards.
 */
package com.symeza.symeza.cn_zsdc_10298;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.symeza.symeza.cn_zsdc_10298.taxtautowork.TaxiAutoWorkStaticValue;
import com.symeza.symeza.cn_zsdc_10298.taxtautowork.TaxiAutoworkService;
import com.symeza.symeza.cn_zsdc_10298.util.StaticUtil;
import com.symeza.symeza.cn_zsdc_10298.websocket.CoreService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Test helpers: resets the app's process-wide state, waits for background work while running the
 * main looper, and serves fixed replies per path on a local port while recording the forms sent.
 */
public final class TestSupport {

	private TestSupport() {
	}

	/**
	 * These fields are static and live as long as the JVM, so this must run before each test.
	 * appUrl is set to port 1 on localhost, so a request that no test redirects to a ReplyServer
	 * never leaves the machine.
	 */
	public static void resetState() {
		SymeZaUtil.isDebug = false;
		SymeZaUtil.userModel = null;
		SymeZaUtil.appUrl = "http://localhost:1/";
		StaticUtil.amForTaxi = null;
		StaticUtil.amForRider = null;
		StaticUtil.amForDriver = null;
		StaticUtil.killProcess = null;
		StaticUtil.lastTimeOfUpdateLocationLoopExecute = 0;
		StaticUtil.lastTimeOfAutoworkUpdateLocationLoopExecute = 0;
		StaticUtil.lastTimeForUpdateLocationError = 0;
		StaticUtil.update_location_error_sound_played_count = 0;
		TaxiAutoworkService.isGetTaxiSetting = false;
		TaxiAutoworkService.isPreAutoLogin = false;
		TaxiAutoworkService.isRealAutoLogin = false;
		TaxiAutoWorkStaticValue.userEmail = "";
		TaxiAutoWorkStaticValue.userPassword = "";
		TaxiAutoWorkStaticValue.startTime = null;
		TaxiAutoWorkStaticValue.endTime = null;
		CoreService.socketStatic = null;
		CoreService.isLogined = false;
		CoreService.isLogining = false;
		CoreService.CoreServiceIsAlive = false;
	}

	/** Runs the main looper until the condition holds; fails after the timeout. */
	public static void waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
		// The deadline is checked only after a poll, so the condition is evaluated at least once
		// even with a timeout of 0. Each idle runs before its check, so results posted to the main
		// thread are delivered before they are tested.
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in " + timeoutMs + " ms");
			}
			// The 20 ms pause lets background threads make progress between idles. With a 5000 ms
			// timeout that gives at most about 250 polls, fewer when the condition itself is slow.
			Thread.sleep(20);
		}
	}

	/** Runs the main looper for a while, for checks that something did not happen. */
	public static void settle(long ms) throws Exception {
		// There is no exit condition, only time passing, so a later negative assertion has given
		// the app a chance to act. A value of ms at or below 0 skips the loop entirely.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** A local HTTP server: each path answers its reply ("" path: any other); forms are kept. */
	public static class ReplyServer {
		/**
		 * Keys are paths after the handler normalizes them; the "" key is the fallback for any
		 * other path. The test thread fills this map before it makes requests.
		 */
		public final Map<String, String> replies = new HashMap<String, String>();
		/**
		 * paths and forms are parallel lists: forms at index i is the body of the request logged
		 * at paths index i. Both are guarded by this server's monitor, so paths.indexOf(p) locates
		 * that request's form.
		 */
		public final List<String> paths = new ArrayList<String>();
		public final List<Map<String, String>> forms = new ArrayList<Map<String, String>>();
		/**
		 * When set, replies are gzip-compressed and labelled with a Content-Encoding header.
		 */
		public boolean gzip;
		private final HttpServer server;

		public ReplyServer() throws Exception {
			// Port 0 lets the OS pick a free port, which url() reads back later; backlog 0 means
			// the system default.
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", exchange -> {
				// Strips the /app/ prefix that url() hands out and collapses repeated slashes. For
				// example, "/app//signIn.do" becomes "//signIn.do" and then "/signIn.do", which
				// matches the key the tests use.
				String path = exchange.getRequestURI().getPath().replaceFirst("^/app/", "/").replaceAll("/+", "/");
				InputStream in = exchange.getRequestBody();
				String body = new String(in.readAllBytes(), "UTF-8");
				Map<String, String> form = new HashMap<String, String>();
				// Parses the body as URL-encoded form data. The split limit of 2 keeps any '='
				// inside a value, pairs without '=' are dropped, and an empty body leaves the map
				// empty. For a repeated key, the last value wins.
				for (String pair : body.split("&")) {
					String[] kv = pair.split("=", 2);
					if (kv.length == 2) {
						form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
					}
				}
				// Inside the lambda, this is the ReplyServer, so this block shares its lock with
				// the synchronized count method.
				synchronized (this) {
					paths.add(path);
					forms.add(form);
				}
				// An exact path match wins, then the "" entry, then an empty body.
				String reply = replies.containsKey(path) ? replies.get(path) : replies.getOrDefault("", "");
				byte[] bytes = reply.getBytes("UTF-8");
				if (gzip) {
					ByteArrayOutputStream zipped = new ByteArrayOutputStream();
					java.util.zip.GZIPOutputStream out = new java.util.zip.GZIPOutputStream(zipped);
					out.write(bytes);
					out.close();
					bytes = zipped.toByteArray();
					exchange.getResponseHeaders().add("Content-Encoding", "gzip");
				}
				// A length of -1 tells HttpExchange to send no body, while 0 would mean chunked
				// encoding, so an empty reply goes out as a bodyless 200.
				exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			});
			server.start();
		}

		public String url() {
			// a path under the root, so that the app's "//" joins stay in the path
			return "http://127.0.0.1:" + server.getAddress().getPort() + "/app/";
		}

		/**
		 * Counts logged requests whose normalized path equals the argument exactly. Tests compare
		 * this count before and after an action to detect new requests.
		 */
		public synchronized int count(String path) {
			int n = 0;
			for (String p : paths) {
				if (p.equals(path)) {
					n++;
				}
			}
			return n;
		}

		/**
		 * A delay of 0 stops the server at once, without waiting for open exchanges.
		 */
		public void stop() {
			server.stop(0);
		}
	}
}
