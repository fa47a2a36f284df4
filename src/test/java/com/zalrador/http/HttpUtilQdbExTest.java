package com.zalrador.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.loopj.android.http.RequestParams;
import com.zalrador.comm.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilQdbExTest {
	private HttpRspObject reply;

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
		assertEquals("http://127.0.0.1:9/advertising/", HttpUtilQdbEx.getUrl("/advertising/", new RequestParams()));
	}

	@Test
	public void aRequestNobodyAnswersPostsStatusMinusOne() throws Exception {
		Constant.URL_PRE_PRODUCTION = "http://127.0.0.1:9";
		EventBus.getDefault().register(this);
		try {
			HttpUtilQdbEx.getInstance().newGetHttpReq(RuntimeEnvironment.getApplication(), "/advertising/",
					new RequestParams(), "failing");
			long end = System.currentTimeMillis() + 20000;
			while (reply == null && System.currentTimeMillis() < end) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertNotNull(reply);
			assertEquals("-1", reply.getStatus());
			assertEquals("连接服务器失败", reply.getErrMsg());
		} finally {
			EventBus.getDefault().unregister(this);
		}
	}
}
