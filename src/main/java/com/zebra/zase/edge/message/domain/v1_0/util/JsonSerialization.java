/*
 * Static helpers that turn objects into JSON strings and back through one shared Jackson
 * ObjectMapper. Every call therefore uses the same default mapper settings, and failures surface
 * as IOException.
 */
package com.zebra.zase.edge.message.domain.v1_0.util;

import java.io.IOException;

import org.codehaus.jackson.map.ObjectMapper;

public class JsonSerialization {

	private static final ObjectMapper objectMapper = new ObjectMapper();
	
	public static <T>String serialize(T input) throws IOException {
		return objectMapper.writeValueAsString(input);
	}
	
	public static <T>T deserialize(String input, Class<T> clazz) throws IOException {
		return objectMapper.readValue(input, clazz);
	}
	
}
