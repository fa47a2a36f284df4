/*
 * Keeps one ProgressDialog in a process-wide singleton, tied to the Activity that showed it.
 * Showing from a different Activity dismisses the old dialog and builds a new one, while repeated
 * shows only update the message and cancel flag.
 */
package com.zalrador.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/** The one loading dialog of the app: shown while a request runs, dismissed by its reply. */
public class DialogLoading {
	private static final DialogLoading instance = new DialogLoading();
	private ProgressDialog dialog;

	public static DialogLoading getInstance() {
		return instance;
	}

	public void showLoading(Context ctx) {
		showLoading(ctx, "加载中...", true);
	}

	public void showLoading(Context ctx, String msg, boolean cancelable) {
		// Non-Activity contexts and finishing Activities are skipped, since a dialog needs a live
		// window.
		if (!(ctx instanceof Activity) || ((Activity) ctx).isFinishing()) {
			return;
		}
		if (dialog == null || dialog.getOwnerActivity() != ctx) {
			dimissLoading();
			dialog = new ProgressDialog(ctx);
			dialog.setOwnerActivity((Activity) ctx);
		}
		dialog.setMessage(msg);
		dialog.setCancelable(cancelable);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public void dimissLoading() {
		if (dialog != null && dialog.isShowing()) {
			Activity owner = dialog.getOwnerActivity();
			// A destroyed owner's window is gone, so dismiss is skipped there.
			if (owner == null || !owner.isDestroyed()) {
				dialog.dismiss();
			}
		}
	}
}
