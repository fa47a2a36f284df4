package z.ext.wrapper;

import android.os.Handler;
import android.os.Looper;

/** Runs work on the main thread. */
public class ZUIThread {
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void postDelayed(Runnable r, long delayMs) {
		handler.postDelayed(r, delayMs);
	}
}
