/*
 * Lenient converters from any object to typed values. Each one parses the whitespace-stripped
 * toString text from getString. It returns null (false for getBoolean) instead of throwing when
 * the value is null, is blank or does not parse.
 */
package org.belledex.vaadin.dvirtual.utils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class DataUtil implements Serializable {

	private static final long serialVersionUID = -1008789573296273850L;
	
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private DataUtil() {}

	public static final BigDecimal getBigdecimal(Object value) {
		if (Objects.nonNull(getString(value))) {
			try {
				return new BigDecimal(getString(value));
			} catch (Exception exception) {
			}
		}
		return null;
	}

	/**
	 * A Boolean is returned as is, and an Integer is true only when it equals 1. Anything else
	 * goes through parseBoolean, so "TRUE" gives true, while "yes" or a Long of 1 gives false.
	 */
	public static final boolean getBoolean(Object value) {
		if (Objects.nonNull(getString(value))) {
			try {
				if (value instanceof Boolean) {
					return (Boolean) value;
				} else if (value instanceof Integer) {
					return getInteger(value) == 1 ? true : false;
				} else {
					return Boolean.parseBoolean(getString(value));
				}
			} catch (Exception exception) {
			}
		}
		return false;
	}

	public static final Date getDate(Object value) {
		if (Objects.nonNull(getString(value))) {
			// A new formatter is made on each call because SimpleDateFormat holds mutable state
			// and must not be shared between threads. Text without the time part fails to parse
			// and gives null.
			SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
			try {
				return dateFormat.parse(getString(value));
			} catch (ParseException exception) {
			}
		}
		return null;
	}

	public static final Double getDouble(Object value) {
		if (Objects.nonNull(getString(value))) {
			try {
				Double duble = Double.parseDouble(getString(value));
				if (!Objects.nonNull(duble)) {
					return null;
				}
				return duble;
			} catch (NullPointerException | NumberFormatException exception) {
			}
		}
		return null;
	}

	public static final Integer getInteger(Object value) {
		if (Objects.nonNull(getString(value))) {
			try {
				// Going through getDouble lets decimal text through and truncates toward zero.
				// "3.9" gives 3, "-3.9" gives -3, and values beyond the int range are clamped to
				// the int limits.
				Double duble = getDouble(value);
				if (!Objects.nonNull(duble)) {
					return null;
				}
				return duble.intValue();
			} catch (NullPointerException | NumberFormatException exception) {
			}
		}
		return null;
	}

	public static final Long getLong(Object value) {
		if (Objects.nonNull(getString(value))) {
			try {
				// The exact long parse comes first because a long above 2^53 would lose digits
				// through a double. Only text such as "12.7" reaches the double fallback, which
				// gives 12.
				return Long.parseLong(getString(value));
			} catch (NumberFormatException exception) {
			}
			try {
				Double duble = Double.parseDouble(getString(value));
				if (Objects.nonNull(duble)) {
					return duble.longValue();
				}
			} catch (NumberFormatException exception) {
			}
		}
		return null;
	}

	public static final String getString(Object value) {
		if (Objects.nonNull(value)) {
			return StringUtils.strip(value.toString());
		}
		return null;
	}

	public static final Timestamp getTimestamp(Object value) {
		if (Objects.nonNull(getString(value))) {
			Date date = getDate(value);
			if (Objects.nonNull(date)) {
				return new Timestamp(date.getTime());
			}
		}
		return null;
	}

	/**
	 * Takes epoch milliseconds. A Long argument selects this overload over the Object one, so it
	 * is never parsed as date text.
	 */
	public static final Timestamp getTimestamp(Long value) {
		if (Objects.nonNull(value)) {
			return new Timestamp(value);
		}
		return null;
	}

}
