/*
 * Parses reply text with org.json and rebuilds it as plain Java collections: convertStringToMap
 * parses the top object, toMap copies each key, and toValue recurses through nested objects and
 * arrays.
 */
package com.zalrador.converter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * JSON objects become java.util.HashMap, arrays java.util.ArrayList, whole numbers Integer or Long, JSON null
 * null. Text that is not a JSON object gives null.
 */
public class JsonMessageConverter implements MessageConverter {

	@Override
	public Map<String, Object> convertStringToMap(String json) {
		if (json == null) {
			return null;
		}
		try {
			return toMap(new JSONObject(json));
		} catch (JSONException e) {
			return null;
		}
	}

	private static HashMap<String, Object> toMap(JSONObject obj) throws JSONException {
		// A HashMap keeps no order, so keys come back in no fixed order whatever their order in
		// the reply.
		HashMap<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = obj.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, toValue(obj.get(key)));
		}
		return map;
	}

	private static Object toValue(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			return toMap((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			ArrayList<Object> list = new ArrayList<Object>(array.length());
			for (int i = 0; i < array.length(); i++) {
				list.add(toValue(array.get(i)));
			}
			return list;
		}
		// Compared by identity with org.json's NULL sentinel; the key is still put, so {"a":null}
		// gives a map holding key a with value null.
		if (value == JSONObject.NULL) {
			return null;
		}
		return value;
	}
}
