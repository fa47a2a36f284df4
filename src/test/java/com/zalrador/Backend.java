package com.zalrador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalrador.comm.Constant;
import com.zalrador.utils.SharedPreferencesUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import backend.StubServer;

/** The tests' backend: the stand-in server, with the app pointed at it. */
public final class Backend {
	private static StubServer server;

	private Backend() {
	}

	public static synchronized StubServer start() {
		if (server == null) {
			server = StubServer.start();
		}
		Constant.URL_PRE_PRODUCTION = server.baseUrl();
		return server;
	}

	/** Runs the main looper until done holds, as replies come in on their own threads. */
	public static void idleUntil(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!done.call()) {
			assertTrue("no reply in time", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Points the app at a local port nobody answers on; start() points it back. */
	public static void cutOff() throws IOException {
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		Constant.URL_PRE_PRODUCTION = "http://127.0.0.1:" + closed.getLocalPort();
	}

	/** Lapses the kept session, so the stand-in refuses the app's next requests (-404); returns the session it replaced. */
	public static String lapseSession() {
		String session = SharedPreferencesUtil.readSessionid(RuntimeEnvironment.getApplication());
		SharedPreferencesUtil.putString(RuntimeEnvironment.getApplication(), "sessionid", "lapsed");
		return session;
	}

	/** Registers a company through the server's own requests; its admin logs in with mobile and password. */
	public static void registerCompany(String mobile, String password) throws Exception {
		call("GET", "/company/vericode/" + mobile + "/", null, null);
		call("POST", "/company/", "{\"name\":\"公司" + mobile + "\",\"linkman\":\"管理员\",\"mobileno\":\"" + mobile
				+ "\",\"vericode\":\"" + start().lastCode(mobile) + "\",\"password\":\"" + password + "\"}", null);
	}

	/** A request as a device of the company sends it (sessionid may be null), answered with resid 0. */
	public static JsonObject call(String method, String path, String body, String sessionid) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(start().baseUrl() + path).openConnection();
		c.setRequestMethod(method);
		if (sessionid != null) {
			c.setRequestProperty("sessionid", sessionid);
		}
		if (body != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			JsonObject reply = JsonParser.parseString(s.useDelimiter("\\A").next()).getAsJsonObject();
			assertEquals(reply.toString(), 0, reply.get("resid").getAsInt());
			return reply;
		}
	}

}
