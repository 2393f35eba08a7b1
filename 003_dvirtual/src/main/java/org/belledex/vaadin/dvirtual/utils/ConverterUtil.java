/*
 * Converts loosely typed decoded values into booleans, whole numbers, text, byte arrays and string
 * maps. The numeric conversions all pass through toLong, which falls back to parsing the text form
 * and gives 0 when that fails. Text conversion decodes byte arrays and buffers as UTF-8 by way of
 * toByteArray.
 */
package org.belledex.vaadin.dvirtual.utils;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Converts the values decoded from xpra packets (numbers, strings, byte arrays, maps) to Java types.
 */
public class ConverterUtil implements Serializable {

	private static final long serialVersionUID = 6412399384716220452L;

	private ConverterUtil() {}

	public static final boolean toBoolean(Object value) {
		if (value instanceof Boolean) {
			return (Boolean) value;
		} else if (value instanceof Number) {
			// Any nonzero number is true, but a fraction is truncated first: 0.5 gives longValue
			// 0, so it is false.
			return ((Number) value).longValue() != 0;
		}
		String string = toString(value);
		// Only "true" in any case or exactly "1" count as true; null, "yes" and " 1" are false.
		return "true".equalsIgnoreCase(string) || "1".equals(string);
	}

	public static final int toInt(Object value) {
		// Narrowing keeps only the low 32 bits, so 4294967297L becomes 1.
		return (int) toLong(value);
	}

	public static final long toLong(Object value) {
		if (value instanceof Number) {
			return ((Number) value).longValue();
		} else if (value instanceof Boolean) {
			return (Boolean) value ? 1 : 0;
		}
		String string = toString(value);
		if (Objects.isNull(string)) {
			return 0;
		}
		try {
			// Trimming lets " 42 " parse to 42, while "4.2" or out-of-range text gives 0.
			return Long.parseLong(string.trim());
		} catch (NumberFormatException exception) {
			return 0;
		}
	}

	public static final short toShort(Object value) {
		return (short) toLong(value);
	}

	public static final Map<String, String> toMap(Object value) {
		Map<String, String> map = new LinkedHashMap<>();
		if (value instanceof Map) {
			((Map<?, ?>) value).forEach((key, mapValue) -> map.put(toString(key), toString(mapValue)));
		}
		return map;
	}

	public static final String toString(Object value) {
		if (Objects.isNull(value)) {
			return null;
		} else if (value instanceof byte[] || value instanceof ByteBuffer) {
			return new String(toByteArray(value), StandardCharsets.UTF_8);
		}
		return value.toString();
	}

	public static final byte[] toByteArray(Object value) {
		if (Objects.isNull(value)) {
			return null;
		} else if (value instanceof byte[]) {
			return (byte[]) value;
		} else if (value instanceof ByteBuffer) {
			// Duplicating the buffer leaves the caller's position unchanged; only the bytes from
			// position to limit are copied.
			ByteBuffer buffer = ((ByteBuffer) value).duplicate();
			byte[] bytes = new byte[buffer.remaining()];
			buffer.get(bytes);
			return bytes;
		}
		// Characters above 255 cannot be encoded in ISO-8859-1 and become '?'.
		return value.toString().getBytes(StandardCharsets.ISO_8859_1);
	}
}
