/*
 * Lists the RGB pixel formats a client can offer. getFormat parses a string into a constant,
 * falling back to UNDEFINED, getAllFormats returns the real formats, and toStringList turns
 * constants into their format strings.
 */
package org.belledex.vaadin.dvirtual.xpra.info;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * The Enum RgbFormat.
 */
public enum RgbFormat {

	/** The rgbx. */
	RGBX("RGBX"),
	/** The rgba. */
	RGBA("RGBA"),
	/** The undefined. */
	UNDEFINED("undefined");

	/** The format. */
	private String format;

	/**
	 * Constructor.
	 */
	RgbFormat() {
		this.format = name();
	}

	/**
	 * Constructor.
	 * 
	 * @param format, {@link String}
	 */
	RgbFormat(final String format) {
		this.format = format;
	}

	/**
	 * Matches the constant name, ignoring case, so "rgba" returns RGBA; null or unknown input
	 * returns UNDEFINED.
	 */
	public static RgbFormat getFormat(final String format) {
		for (final RgbFormat t : values()) {
			if (StringUtils.equalsIgnoreCase(t.name(), format)) {
				return t;
			}
		}

		return UNDEFINED;
	}

	/**
	 * Returns RGBX then RGBA, in declaration order.
	 */
	public static RgbFormat[] getAllFormats() {
		final List<RgbFormat> formats = new ArrayList<>();

		for (final RgbFormat format : values()) {
			if (!format.equals(UNDEFINED)) {
				formats.add(format);
			}
		}

		return formats.toArray(RgbFormat[]::new);
	}

	/**
	 * A null or empty array gives an empty list, and a null element throws NullPointerException.
	 * UNDEFINED is dropped, so {RGBA, UNDEFINED} gives ["RGBA"].
	 */
	public static List<String> toStringList(final RgbFormat[] formats) {
		final List<String> formatList = new ArrayList<>();

		if (Objects.nonNull(formats) && formats.length > 0) {
			for (final RgbFormat format : formats) {
				if (!format.equals(UNDEFINED)) {
					formatList.add(format.toString());
				}
			}
		}

		return formatList;
	}

	/**
	 * To string.
	 * 
	 * @return key, {@link String}
	 */
	@Override
	public String toString() {
		return this.format;
	}
}
