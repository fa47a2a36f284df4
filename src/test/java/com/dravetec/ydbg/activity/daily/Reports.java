package com.dravetec.ydbg.activity.daily;

import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravetec.my.activity.Accounts;
import com.google.gson.JsonObject;
import com.zalrador.Backend;
import com.zalrador.R;
import com.zalrador.utils.SharedPreferencesUtil;
import com.zalrador.widget.pull.PullToRefreshListView;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the report tests share: admin's company, logged in here, and a colleague (同事) on another phone. */
final class Reports {
	static String colleague, colleagueId;

	/** Makes admin's company with the colleague once and logs both in; whether it was new. */
	static boolean logIn(String admin, String mate) throws Exception {
		boolean fresh = Backend.start().lastCode(admin) == null;
		if (fresh) {
			Backend.registerCompany(admin, "secret1");
		}
		assertNull(Accounts.logIn(admin, "secret1"));
		if (fresh) {
			Backend.call("POST", "/user/", "{\"name\":\"同事\",\"mobileno\":\"" + mate + "\",\"password\":\"secret2\"}", me());
		}
		JsonObject in = Backend.call("POST", "/login/", "{\"code\":\"\",\"mobileno\":\"" + mate + "\",\"password\":\"secret2\"}", null);
		colleague = in.get("sessionid").getAsString();
		colleagueId = in.get("userid").getAsString();
		return fresh;
	}

	/** This phone's session. */
	static String me() {
		return SharedPreferencesUtil.readSessionid(RuntimeEnvironment.getApplication());
	}

	/** Writes a report in the session; its id. */
	static String write(String session, String today, String pics) throws Exception {
		return Backend.call("POST", "/report/", "{\"todaycontent\":\"" + today + "\",\"tomorcontent\":\"明天继续\",\"lng\":121.5,\"lat\":31.2,"
				+ "\"position\":\"\",\"picurl\":" + pics + "}", session).getAsJsonObject("data").get("id").getAsString();
	}

	/** Praises the report (text null) or comments on it. */
	static void answer(String session, String id, String text) throws Exception {
		Backend.call("POST", text == null ? "/report/praise/" : "/report/comment/",
				"{\"reportid\":\"" + id + (text == null ? "" : "\",\"comment\":\"" + text) + "\"}", session);
	}

	/** The list as the home tile opens it, once its newest row shows this text first. */
	static ListView open(String newest) throws Exception {
		DailyListActivity screen = Robolectric.buildActivity(DailyListActivity.class, new Intent()).setup().get();
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.listview_logtrends)).getRefreshableView();
		Backend.idleUntil(() -> list.getAdapter().getCount() > 0 && text(row(list, 0), R.id.tv_content).contains(newest));
		return list;
	}

	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
