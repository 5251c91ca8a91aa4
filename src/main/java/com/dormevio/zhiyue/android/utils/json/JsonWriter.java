/*
 * Writes any object as JSON text with the app's shared mapper and turns processing errors into
 * JsonFormaterException with the same message.
 */
package com.dormevio.zhiyue.android.utils.json;

import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;

import com.fasterxml.jackson.core.JsonProcessingException;

public class JsonWriter {

	public static String writeValue(Object value) throws JsonFormaterException {
		try {
			return JsonObjectMapper.getObjectMapper().writeValueAsString(value);
		} catch (JsonProcessingException e) {
			throw new JsonFormaterException(e.getMessage(), e);
		}
	}

}
