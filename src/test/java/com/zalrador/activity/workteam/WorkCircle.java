package com.zalrador.activity.workteam;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravetec.my.activity.Accounts;
import com.google.gson.JsonObject;
import com.zalrador.Backend;
import com.zalrador.utils.SharedPreferencesUtil;


import org.robolectric.RuntimeEnvironment;

/** What the work-circle tests share: a company whose admin is logged in here and a colleague on another phone. */
final class WorkCircle {
	/** The colleague's session and user id. */
	static String colleague, colleagueId;

	private WorkCircle() {
	}

	/** Makes admin's company (管理员) with a colleague (同事) once, logs both in; whether it was new. */
	static boolean logIn(String admin, String colleagueMobile) throws Exception {
		boolean fresh = Backend.start().lastCode(admin) == null;
		if (fresh) {
			Backend.registerCompany(admin, "secret1");
		}
		assertNull(Accounts.logIn(admin, "secret1"));
		if (fresh) {
			Backend.call("POST", "/user/", "{\"name\":\"同事\",\"mobileno\":\"" + colleagueMobile + "\",\"password\":\"secret2\"}", me());
		}
		JsonObject in = Backend.call("POST", "/login/", "{\"code\":\"\",\"mobileno\":\"" + colleagueMobile + "\",\"password\":\"secret2\"}", null);
		colleague = in.get("sessionid").getAsString();
		colleagueId = in.get("userid").getAsString();
		return fresh;
	}

	/** The admin's session on this phone. */
	static String me() {
		return SharedPreferencesUtil.readSessionid(RuntimeEnvironment.getApplication());
	}

	/** Publishes a post in the session; its id. */
	static String post(String session, String text, String pics) throws Exception {
		return Backend.call("POST", "/workteam/", "{\"todaycontent\":\"" + text + "\",\"lng\":121.5,\"lat\":31.2,\"position\":\"\",\"picurl\":"
				+ pics + "}", session).getAsJsonObject("data").get("id").getAsString();
	}

	static void praise(String session, String id) throws Exception {
		Backend.call("POST", "/workteam/praise/", "{\"workteamid\":\"" + id + "\"}", session);
	}

	/** Comments on the post, answering replyTo's user id unless null. */
	static void comment(String session, String id, String text, String replyTo) throws Exception {
		Backend.call("POST", "/workteam/comment/", "{\"workteamid\":\"" + id + "\",\"comment\":\"" + text + "\""
				+ (replyTo == null ? "" : ",\"replyid\":\"" + replyTo + "\"") + "}", session);
	}

	/** The post of this id as the server has it now. */
	static JsonObject get(String id) throws Exception {
		return Backend.call("GET", "/workteam/?id=" + id + "&lat=0&lng=0", null, me()).getAsJsonObject("data");
	}

	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** A finger dragged over the view from fromY to toY. */
	static void drag(View pull, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100,
					fromY + (toY - fromY) * i / 10, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
