/*
 * Small text helpers that tolerate null: each passes null through, or returns an empty array
 * instead of failing. Column lists travel either as comma-joined text or as JSON arrays.
 */
package org.belledex.vaadin.dquery.utils;

import org.json.JSONArray;

/**
 * Text helpers; a joined column list is separated by {@link #SEPARATOR}.
 */
public class StringUtil {

	public static final String[] EMPTY_ARRAY = new String[0];
	public static final String SEPARATOR = ",";

	private StringUtil() {
	}

	public static String[] asStringArray(String joined) {
		// String.split drops trailing empty parts, so "a,b," gives two values, while null or ""
		// gives the shared empty array.
		return SharedUtil.isNullOrEmpty(joined) ? EMPTY_ARRAY : joined.split(SEPARATOR);
	}

	public static String[] asStringArray(JSONArray array) {
		if (SharedUtil.isNull(array)) {
			return EMPTY_ARRAY;
		}
		String[] values = new String[array.length()];
		for (int index = 0; index < values.length; index++) {
			values[index] = array.optString(index);
		}
		return values;
	}

	/**
	 * "TOTAL" gives "Total".
	 */
	public static String capitalize(String value) {
		return SharedUtil.isNullOrEmpty(value) ? value
				: value.substring(0, 1).toUpperCase() + value.substring(1).toLowerCase();
	}

	public static String trim(String value) {
		return SharedUtil.isNull(value) ? null : value.trim();
	}

	public static String removeTabsAndNewLines(String value) {
		// Each run of tabs and line breaks becomes a single space, so a, CR, LF, tab, b gives "a
		// b".
		return SharedUtil.isNull(value) ? null : value.replaceAll("[\\t\\r\\n]+", " ");
	}
}
