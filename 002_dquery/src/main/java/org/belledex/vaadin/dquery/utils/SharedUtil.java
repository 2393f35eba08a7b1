package org.belledex.vaadin.dquery.utils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * Null and emptiness checks shared by every part of the designer.
 */
public class SharedUtil {

	public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];

	private SharedUtil() {
	}

	public static boolean isNull(Object object) {
		return object == null;
	}

	public static boolean isNotNull(Object object) {
		return object != null;
	}

	/**
	 * Text, collections, maps and arrays must have content; any other object must only be non-null.
	 */
	public static boolean isNotNullAndNotEmpty(Object object) {
		if (object instanceof CharSequence) {
			return 0 < ((CharSequence) object).length();
		} else if (object instanceof Collection) {
			return !((Collection<?>) object).isEmpty();
		} else if (object instanceof Map) {
			return !((Map<?, ?>) object).isEmpty();
		} else if (isNotNull(object) && object.getClass().isArray()) {
			return 0 < Array.getLength(object);
		}
		return isNotNull(object);
	}

	public static boolean isNullOrEmpty(Object object) {
		return !isNotNullAndNotEmpty(object);
	}

	public static boolean isInteger(String value) {
		try {
			Integer.parseInt(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
