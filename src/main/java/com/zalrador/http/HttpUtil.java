package com.zalrador.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.ResponseHandlerInterface;
import com.zalrador.utils.SharedPreferencesUtil;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

import java.nio.charset.Charset;

/** Requests whose reply goes to the caller's own handler, sent to Constant.getUrl() + path with the saved session. */
public class HttpUtil {
	private static final AsyncHttpClient client = new AsyncHttpClient();

	/** POSTs the JSON body (the phone book's numbers). */
	public static void postUploadAdress(Context ctx, String path, JSONObject body, ResponseHandlerInterface handler) {
		client.removeHeader("sessionid");
		String sessionid = SharedPreferencesUtil.readSessionid(ctx);
		if (sessionid != null) {
			client.addHeader("sessionid", sessionid);
		}
		ByteArrayEntity entity = new ByteArrayEntity(body.toString().getBytes(Charset.forName("UTF-8")));
		client.post(ctx, HttpUtilQdbEx.getUrl(path, null), entity, "application/json", handler);
	}
}
