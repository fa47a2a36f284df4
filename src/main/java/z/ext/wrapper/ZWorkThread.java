/*
 * Runs posted work, optionally delayed, on one background HandlerThread that all callers share;
 * the synchronized getter starts that thread on first use only.
 */
package z.ext.wrapper;

import android.os.Handler;
import android.os.HandlerThread;

/** Runs work on one background thread. */
public class ZWorkThread {
	private static Handler handler;

	private static synchronized Handler handler() {
		if (handler == null) {
			HandlerThread thread = new HandlerThread("ZWorkThread");
			thread.start();
			handler = new Handler(thread.getLooper());
		}
		return handler;
	}

	public static void postDelayed(Runnable r, long delayMs) {
		handler().postDelayed(r, delayMs);
	}
}
