package com.zalrador;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.zalrador.http.HttpUtilQdbEx;

import org.robolectric.TestLifecycleApplication;
import org.simple.eventbus.EventBus;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app as the tests run it (robolectric.properties). Robolectric keeps one JVM for all tests: a test
 * ends once its requests are answered, and the next starts with no screen of an earlier test on the bus.
 */
public class TestMyApplication extends MyApplication implements TestLifecycleApplication {
	@Override
	public void beforeTest(Method method) {
		List<?> order = (List<?>) field(EventBus.class, "order", EventBus.getDefault());
		for (Object o : new ArrayList<Object>(order)) {
			EventBus.getDefault().unregister(o);
		}
	}

	@Override
	public void prepareTest(Object test) {
	}

	@Override
	public void afterTest(Method method) {
		quiet();
	}

	/** Runs the main looper until no request has been in flight or parsing for 150 ms (at most 15 s). */
	public static void quiet() {
		AsyncHttpClient client = (AsyncHttpClient) field(HttpUtilQdbEx.class, "client", null);
		Map<?, ?> requests = (Map<?, ?>) field(AsyncHttpClient.class, "requestMap", client);
		// quiet once nothing was in flight or parsing for 150 ms: a reply's parse thread may not have run yet
		long end = System.currentTimeMillis() + 15000;
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 150) {
			shadowOf(Looper.getMainLooper()).idle();
			if (inFlight(requests) || parsing()) {
				quietSince = System.currentTimeMillis();
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean inFlight(Map<?, ?> requests) {
		for (Object handles : new ArrayList<Object>(requests.values())) {
			for (Object h : new ArrayList<Object>((List<?>) handles)) {
				if (!((RequestHandle) h).isFinished()) {
					return true;
				}
			}
		}
		return false;
	}

	/** Whether a JSON reply is still being parsed on the thread the client starts for it after the request ends. */
	private static boolean parsing() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith(BaseJsonHttpResponseHandler.class.getName())) {
					return true;
				}
			}
		}
		return false;
	}

	/** The value of a declared field, read past its access modifier. */
	public static Object field(Class<?> type, String name, Object owner) {
		try {
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
