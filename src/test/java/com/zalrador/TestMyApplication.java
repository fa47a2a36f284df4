package com.zalrador;

import com.loopj.android.http.AsyncHttpClient;
import com.zalrador.http.HttpUtilQdbEx;

import org.robolectric.TestLifecycleApplication;
import org.simple.eventbus.EventBus;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The app as the tests run it (robolectric.properties): Robolectric keeps one JVM for all tests, so the
 * screens an earlier test left open would still answer the event bus, and its requests still in flight
 * would answer into this test; each test starts with neither.
 */
public class TestMyApplication extends MyApplication implements TestLifecycleApplication {
	@Override
	public void beforeTest(Method method) {
		try {
			Field order = EventBus.class.getDeclaredField("order");
			order.setAccessible(true);
			for (Object o : new ArrayList<Object>((List<?>) order.get(EventBus.getDefault()))) {
				EventBus.getDefault().unregister(o);
			}
			Field client = HttpUtilQdbEx.class.getDeclaredField("client");
			client.setAccessible(true);
			((AsyncHttpClient) client.get(null)).cancelAllRequests(true);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void prepareTest(Object test) {
	}

	@Override
	public void afterTest(Method method) {
	}
}
