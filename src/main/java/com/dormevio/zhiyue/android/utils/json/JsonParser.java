/*
 * Turns JSON text into an object of the given type using a mapper chosen by the caller, and wraps
 * read failures in DataParserException.
 */
package com.dormevio.zhiyue.android.utils.json;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class JsonParser {

	/**
	 * Null text gives null.
	 */
	public static <T> T getValue(ObjectMapper mapper, String text, Class<T> type) throws DataParserException {
		if (text == null)
			return null;
		try {
			return mapper.readValue(text, type);
		} catch (IOException e) {
			// The message names the target type and gives the mapper's error, and the original
			// exception is kept as the cause.
			throw new DataParserException("bad json for " + type.getSimpleName() + ": " + e.getMessage(), e);
		}
	}

}
