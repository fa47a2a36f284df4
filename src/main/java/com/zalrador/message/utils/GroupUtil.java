package com.zalrador.message.utils;

import android.content.Context;

import com.zalrador.utils.SharedPreferencesUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A chat group's description packs its owner's name, its members, the introduction and the project
 * task it belongs to, as a JSON object.
 */
public class GroupUtil {
	private static final GroupUtil instance = new GroupUtil();

	private GroupUtil() {
	}

	public static GroupUtil getInstance() {
		return instance;
	}

	/** The description of a group the logged-in user makes. */
	public String creatNewDesc(Context context, String[] memberIds, String intro, String taskId) {
		JSONObject desc = new JSONObject();
		try {
			desc.put("owner", SharedPreferencesUtil.getMyUserName(context));
			JSONArray members = new JSONArray();
			for (String id : memberIds) {
				members.put(id);
			}
			desc.put("members", members);
			desc.put("intro", intro);
			desc.put("taskid", taskId);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return desc.toString();
	}

	/** The owner's name, or "" for a description made elsewhere. */
	public String getOwnerName(String description) {
		JSONObject desc = parse(description);
		return desc == null ? "" : desc.optString("owner");
	}

	/** The introduction; a description made elsewhere is all introduction. */
	public String getGroupDesc(String description) {
		JSONObject desc = parse(description);
		return desc == null ? (description == null ? "" : description) : desc.optString("intro");
	}

	private static JSONObject parse(String description) {
		try {
			return new JSONObject(description);
		} catch (JSONException | NullPointerException e) {
			return null;
		}
	}
}
