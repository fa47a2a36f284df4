package com.zalrador.converter;

import java.util.Map;

/** Turns a reply's text into a map. */
public interface MessageConverter {
	Map<String, Object> convertStringToMap(String json);
}
