/*
 * Names the picture encodings a client can offer and converts between wire strings and constants.
 * getType parses a string, getAllTypes picks the encodings to advertise, and toStringList turns
 * constants back into their lowercase wire strings. A failed parse stores the rejected string in
 * one static field, which getUndefinedType reads back.
 */
package org.belledex.vaadin.dvirtual.xpra.info;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * The Enum PictureEncodingType.
 */
public enum PictureEncodingType {

	/** The jpeg. */
	JPEG("jpeg"),
	/** The png. */
	PNG("png"),
	/** The rgb. */
	RGB("rgb"), RGB24("rgb24"), RGB32("rgb32"),
	/** The h264. */
	H264("h264"),
	/** The scroll. */
	SCROLL("scroll"),
	/** The webp. */
	WEBP("webp"),
	/** The undefined. */
	UNDEFINED("undefined");

	/** The type. */
	private String type;
	/**
	 * Static, so one value is shared by every constant and every caller, and each failed getType
	 * call overwrites it.
	 */
	private static String undefinedType;

	/**
	 * Constructor.
	 */
	PictureEncodingType() {
		this.type = name();
	}

	/**
	 * Constructor.
	 * 
	 * @param type, {@link String}
	 */
	PictureEncodingType(final String type) {
		this.type = type;
	}

	/**
	 * Matches on the constant name, ignoring case, so "rgb24" returns RGB24 and "Png" returns PNG;
	 * a null or unknown string returns UNDEFINED.
	 */
	public static PictureEncodingType getType(final String type) {
		for (final PictureEncodingType t : values()) {
			if (StringUtils.equalsIgnoreCase(t.name(), type)) {
				return t;
			}
		}

		// Saved before returning so that getUndefinedType can report which string failed to parse.
		undefinedType = type;

		return UNDEFINED;
	}

	public static PictureEncodingType getDefault() {
		return PictureEncodingType.PNG;
	}

	/**
	 * With webpEnabled false the result is JPEG, PNG, RGB, RGB24, RGB32; with true, WEBP is added
	 * after RGB32, following declaration order. UNDEFINED, H264 and SCROLL are never included.
	 */
	public static PictureEncodingType[] getAllTypes(final boolean webpEnabled) {
		final List<PictureEncodingType> types = new ArrayList<>();

		for (final PictureEncodingType type : values()) {
			if ((!type.equals(UNDEFINED) && !type.equals(H264) && !type.equals(SCROLL) && !type.equals(WEBP))
					|| (webpEnabled && type.equals(WEBP))) {
				types.add(type);
			}
		}

		return types.toArray(PictureEncodingType[]::new);
	}

	public static List<String> toStringList(final PictureEncodingType[] types) {
		final List<String> typeList = new ArrayList<>();

		if (Objects.nonNull(types) && types.length > 0) {
			for (final PictureEncodingType type : types) {
				if (!type.equals(UNDEFINED)) {
					// toString gives the wire string, so RGB24 becomes "rgb24".
					typeList.add(type.toString());
				}
			}
		}

		return typeList;
	}

	/**
	 * Get undefined type.
	 * 
	 * @return undefined type, {@link String}
	 */
	public String getUndefinedType() {
		// Returns the string from the most recent failed getType call on any thread, or null if no
		// call has failed yet, whichever constant it is called on.
		return undefinedType;
	}

	/**
	 * To string.
	 * 
	 * @return key, {@link String}
	 */
	@Override
	public String toString() {
		return this.type;
	}
}
