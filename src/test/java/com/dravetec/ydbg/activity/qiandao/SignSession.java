package com.dravetec.ydbg.activity.qiandao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalrador.Backend;
import com.zalrador.DeviceCamera;
import com.zalrador.MyApplication;
import com.zalrador.receiver.ScreenLockLocation;
import com.zalrador.utils.SharedPreferencesUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the sign tests share: a logged-in session, a location fix, a camera, a few looks at the screen. */
final class SignSession {
	static final String LAT = "31.2304";
	static final String LNG = "121.4737";
	static final String ADDRESS = "上海市黄浦区人民大道200号";

	private SignSession() {
	}

	/** Registers the company once, logs its admin in and keeps the session as LoginActivity does. */
	static void login(String mobile) throws Exception {
		if (Backend.start().lastCode(mobile) == null) {
			Backend.registerCompany(mobile, "secret1");
		}
		JsonObject reply = Backend.call("POST", "/login/", "{\"code\":\"\",\"mobileno\":\"" + mobile + "\",\"password\":\"secret1\"}", null);
		SharedPreferencesUtil.saveQdbPhoneNum(RuntimeEnvironment.getApplication(), mobile,
				reply.get("sessionid").getAsString(), reply.get("userid").getAsString(),
				reply.get("register_hx_pwd").getAsString(), "secret1", "", false, reply.get("myrole").getAsString());
	}

	/** Sets the location the stand-in SDK reports and lets the app take a fix. */
	static void locate() {
		System.setProperty("location.lat", LAT);
		System.setProperty("location.lng", LNG);
		System.setProperty("location.address", ADDRESS);
		ScreenLockLocation.getInstance().initLocationListener();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ADDRESS, ScreenLockLocation.getInstance().getAddress());
	}

	static JsonObject call(String method, String path, String body) throws Exception {
		return Backend.call(method, path, body, SharedPreferencesUtil.readSessionid(RuntimeEnvironment.getApplication()));
	}

	/** Taps the grid's add cell, and the camera answers with a picture at the asked place; its bytes. */
	static byte[] takePhoto(Activity screen, GridView grid) throws Exception {
		DeviceCamera.install();
		int add = grid.getAdapter().getCount() - 1;
		grid.performItemClick(grid.getAdapter().getView(add, null, grid), add, add);
		DeviceCamera.takePicture(screen, Color.RED);
		ArrayList<String> photos = MyApplication.getInstance().getPhotoDataList();
		return Files.readAllBytes(new File(photos.get(photos.size() - 1)).toPath());
	}

	/**
	 * Taps send with the session lapsed (the upload is refused and no spinner stays), then again with
	 * the form's own request cut off from the server after its photo went up.
	 */
	static void refusedThenCutOff(View send) throws Exception {
		String session = Backend.lapseSession();
		send.performClick();
		Backend.idleUntil(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		SharedPreferencesUtil.putString(RuntimeEnvironment.getApplication(), "sessionid", session);
		send.performClick();
		Backend.cutOff();
		try {
			Backend.idleUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("连接服务器失败"));
		} finally {
			Backend.start();
		}
	}

	/** The shown view with exactly this text, or null. */
	static View withText(View root, String text) {
		if (root.isShown() && root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static View withText(Activity screen, String text) {
		View found = withText(screen.getWindow().getDecorView(), text);
		assertTrue("no view shows " + text, found != null);
		return found;
	}
}
