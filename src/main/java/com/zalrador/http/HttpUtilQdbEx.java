package com.zalrador.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zalrador.R;
import com.zalrador.comm.Constant;
import com.zalrador.converter.JsonMessageConverter;
import com.zalrador.converter.MessageConverter;
import com.zalrador.utils.Logger;
import com.zalrador.utils.SharedPreferencesUtil;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * Sends every request to Constant.getUrl() + path with the saved session in the header "sessionid". The tagged
 * requests post their reply as an HttpRspObject on the EventBus under the tag; the others hand the caller's own
 * handler on.
 */
public class HttpUtilQdbEx {
	private static final String TAG = "HttpUtilQdbEx";
	private static final String JSON = "application/json";
	private static final HttpUtilQdbEx instance = new HttpUtilQdbEx();
	private static final AsyncHttpClient client = new AsyncHttpClient();
	private final MessageConverter converter = new JsonMessageConverter();

	public static HttpUtilQdbEx getInstance() {
		return instance;
	}

	/** The client, carrying the session saved now. */
	private static AsyncHttpClient client(Context ctx) {
		String sessionid = SharedPreferencesUtil.readSessionid(ctx);
		if (sessionid != null) {
			client.addHeader("sessionid", sessionid);
		} else {
			client.removeHeader("sessionid");
		}
		return client;
	}

	/** The address of path, with params as its query, joined with '&' when path holds a query already. */
	static String getUrl(String path, RequestParams params) {
		String url = Constant.getUrl() + path;
		String query = params == null ? "" : params.toString();
		if (query.length() == 0) {
			return url;
		}
		return url + (url.contains("?") ? "&" : "?") + query;
	}

	private static ByteArrayEntity jsonEntity(JSONObject body) {
		String text = body == null ? "{}" : body.toString();
		return new ByteArrayEntity(text.getBytes(Charset.forName("UTF-8")));
	}

	public void newGetHttpReq(Context ctx, String path, RequestParams params, String tag) {
		client(ctx).get(ctx, getUrl(path, params), new TagHandler(ctx, tag));
	}

	public void newPostHttpReq(Context ctx, String path, JSONObject body, String tag) {
		client(ctx).post(ctx, getUrl(path, null), jsonEntity(body), JSON, new TagHandler(ctx, tag));
	}

	/** A form POST of params, its reply posted under tag. */
	public void newPostHttpReq(Context ctx, String path, RequestParams params, String tag) {
		client(ctx).post(ctx, getUrl(path, null), params, new TagHandler(ctx, tag));
	}

	public void newPutHttpReq(Context ctx, String path, JSONObject body, String tag) {
		client(ctx).put(ctx, getUrl(path, null), jsonEntity(body), JSON, new TagHandler(ctx, tag));
	}

	public void newDelHttpReq(Context ctx, String path, JSONObject body, String tag) {
		client(ctx).delete(ctx, getUrl(path, null), jsonEntity(body), JSON, new TagHandler(ctx, tag));
	}

	public void newGet(Context ctx, String path, RequestParams params,
			BaseJsonHttpResponseHandler<Map<String, Object>> handler) {
		client(ctx).get(ctx, getUrl(path, params), handler);
	}

	/** A GET of an address outside the backend: fullUrl followed by the body's text. */
	public void newGetPosition(Context ctx, String fullUrl, JSONObject body, RequestParams params,
			BaseJsonHttpResponseHandler<Map<String, Object>> handler) {
		client.get(ctx, fullUrl + (body == null ? "" : body.toString()), params, handler);
	}

	/** A multipart POST of params (the uploads). */
	public static void newPostParams(Context ctx, String path, RequestParams params,
			BaseJsonHttpResponseHandler<Map<String, Object>> handler) {
		client(ctx).post(ctx, getUrl(path, null), params, handler);
	}

	/** A POST of the JSON body whose reply goes to the caller's handler. */
	public static void newPost(Context ctx, String path, JSONObject body,
			BaseJsonHttpResponseHandler<Map<String, Object>> handler) {
		client(ctx).post(ctx, getUrl(path, null), jsonEntity(body), JSON, handler);
	}

	/** A DELETE with the JSON body whose reply goes to the caller's handler. */
	public static void newDel(Context ctx, String path, JSONObject body,
			BaseJsonHttpResponseHandler<Map<String, Object>> handler) {
		client(ctx).delete(ctx, getUrl(path, null), jsonEntity(body), JSON, handler);
	}

	private class TagHandler extends TextHttpResponseHandler {
		private final Context ctx;
		private final String tag;

		TagHandler(Context ctx, String tag) {
			this.ctx = ctx.getApplicationContext();
			this.tag = tag;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			Map<String, Object> map = converter.convertStringToMap(responseString);
			if (map == null || map.get("resid") == null) {
				onFailure(statusCode, headers, responseString, null);
				return;
			}
			EventBus.getDefault().post(new HttpRspObject(String.valueOf(map.get("resid")),
					String.valueOf(map.get("resmsg")), map, responseString), tag);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			Logger.e(TAG, tag + " failed: " + statusCode + " " + throwable);
			EventBus.getDefault().post(new HttpRspObject("-1", ctx.getString(R.string.connect_failure), null,
					responseString), tag);
		}
	}
}
