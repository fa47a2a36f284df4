/*
 * Tests HttpUtilQdbEx, which builds URLs from the static Constant.URL_PRE_PRODUCTION and posts
 * each reply as an HttpRspObject on the EventBus under the caller's tag. getUrl joins the params
 * to the path with ? or &. A request to loopback port 9, where no server is started, must post
 * status -1. A request still waiting in the client's thread pool must send the same saved
 * sessionid as the request sent after it. Each test sets the base URL itself, and the last test
 * swaps the shared client's thread pool and restores a cached pool in finally.
 */
package com.zalrador.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.sun.net.httpserver.HttpServer;
import com.zalrador.TestMyApplication;
import com.zalrador.comm.Constant;
import com.zalrador.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilQdbExTest {
	/**
	 * Written by onReply and polled by the failing-request test.
	 */
	private HttpRspObject reply;

	/**
	 * Subscribed only to the tag that the failing test uses, so replies under other tags leave
	 * reply alone.
	 */
	@Subscriber(tag = "failing")
	private void onReply(HttpRspObject obj) {
		reply = obj;
	}

	@Test
	public void queryIsJoinedToAPathThatHoldsOneAlready() {
		Constant.URL_PRE_PRODUCTION = "http://127.0.0.1:9";
		RequestParams params = new RequestParams();
		params.put("page", "2");
		assertEquals("http://127.0.0.1:9/sign/?page=2", HttpUtilQdbEx.getUrl("/sign/", params));
		assertEquals("http://127.0.0.1:9/company/vericode/1/?voice=1&page=2",
				HttpUtilQdbEx.getUrl("/company/vericode/1/?voice=1", params));
		// With no params, nothing is appended, not even a bare ?.
		assertEquals("http://127.0.0.1:9/advertising/", HttpUtilQdbEx.getUrl("/advertising/", new RequestParams()));
	}

	@Test
	public void aRequestNobodyAnswersPostsStatusMinusOne() throws Exception {
		Constant.URL_PRE_PRODUCTION = "http://127.0.0.1:9";
		EventBus.getDefault().register(this);
		try {
			HttpUtilQdbEx.getInstance().newGetHttpReq(RuntimeEnvironment.getApplication(), "/advertising/",
					new RequestParams(), "failing");
			// Polls for up to 20 s and idles the main looper on each round, so callbacks queued to
			// it can run.
			long end = System.currentTimeMillis() + 20000;
			while (reply == null && System.currentTimeMillis() < end) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertNotNull(reply);
			assertEquals("-1", reply.getStatus());
			assertEquals("连接服务器失败", reply.getErrMsg());
		} finally {
			// Unregistering in finally keeps this instance from receiving events from later tests.
			EventBus.getDefault().unregister(this);
		}
	}

	/** A request still queued when the next one is sent goes out with the session all the same. */
	@Test
	public void aQueuedRequestKeepsTheSessionWhileTheNextIsSent() throws Exception {
		// Written on the server's thread, hence the copy-on-write list; the latch counts the two
		// requests.
		final List<String> sessions = new CopyOnWriteArrayList<String>();
		final CountDownLatch received = new CountDownLatch(2);
		// Port 0 lets the system choose a free port, which is read back below for the base URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			sessions.add(exchange.getRequestHeaders().getFirst("sessionid"));
			// A length of -1 sends the 200 with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
			received.countDown();
		});
		server.start();
		// The helper's static client is fetched by reflection, so its pool can be replaced with a
		// single worker whose thread this test controls.
		AsyncHttpClient client = (AsyncHttpClient) TestMyApplication.field(HttpUtilQdbEx.class, "client", null);
		ExecutorService worker = Executors.newSingleThreadExecutor();
		client.setThreadPool(worker);
		try {
			Constant.URL_PRE_PRODUCTION = "http://127.0.0.1:" + server.getAddress().getPort();
			final Context app = RuntimeEnvironment.getApplication();
			SharedPreferencesUtil.putString(app, "sessionid", "s1");
			final CountDownLatch release = new CountDownLatch(1);
			// This task holds the only worker thread until release is counted down, so the first
			// request stays queued behind it.
			worker.execute(() -> {
				try {
					release.await();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			});
			HttpUtilQdbEx.getInstance().newGetHttpReq(app, "/first/", null, "queued");
			// The first request runs while the second is being sent, as it reads the saved session.
			Context sending = new ContextWrapper(app) {
				@Override
				public Context getApplicationContext() {
					release.countDown();
					long end = System.currentTimeMillis() + 20000;
					while (sessions.isEmpty() && System.currentTimeMillis() < end) {
						Thread.yield();
					}
					return app;
				}
			};
			HttpUtilQdbEx.getInstance().newGetHttpReq(sending, "/second/", null, "queued");
			assertTrue(received.await(20, TimeUnit.SECONDS));
			// A missing header on either request would show up as null here, not s1.
			assertEquals("[s1, s1]", sessions.toString());
		} finally {
			// Restores a cached pool on the shared static client, so later tests do not run on the
			// shut-down worker.
			client.setThreadPool(Executors.newCachedThreadPool());
			worker.shutdownNow();
			server.stop(0);
		}
	}
}
