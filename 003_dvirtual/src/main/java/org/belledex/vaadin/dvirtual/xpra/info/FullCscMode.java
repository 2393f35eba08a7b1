/*
 * Maps each server encoding name to the colourspace mode strings it accepts, such as "jpeg" to
 * seven modes ending in "YUV420P". getCscMode turns a received name into a constant,
 * getAllCscModes lists every real constant, and toStringMap turns an array of constants into a
 * name-to-modes map. UNDEFINED is the fallback for unknown names, and the two list-building
 * methods leave it out.
 */
package org.belledex.vaadin.dvirtual.xpra.info;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public enum FullCscMode {
	H264("h264", FullCscMode.YUV420P),
	H264_MP4("h264+mp4", FullCscMode.YUV420P),
	WEBP("webp", "BGRX", "BGRA"),
	JPEG("jpeg", "BGRX", "BGRA", "BGR", "RGBX", "RGBA", "RGB", FullCscMode.YUV420P),
	UNDEFINED("undefined", "undefined");

	/** The Constant YUV420P. */
	private static final String YUV420P = "YUV420P";

	private String[] modes;
	private String name;

	FullCscMode() {
		this.name = getName();
		this.modes = getModes();
	}

	/**
	 * Constructor.
	 * 
	 * @param name, {@link String}
	 * @param modes, {@link String}
	 */
	FullCscMode(final String name, final String... modes) {
		this.name = name;
		this.modes = modes;
	}

	/**
	 * Compares the name field, not the constant name, ignoring case, so "H264+MP4" returns
	 * H264_MP4; no match or a null name returns UNDEFINED.
	 */
	public static FullCscMode getCscMode(final String name) {
		for (final FullCscMode mode : values()) {
			if (StringUtils.equalsIgnoreCase(mode.getName(), name)) {
				return mode;
			}
		}

		return UNDEFINED;
	}

	/**
	 * Keeps declaration order, so the result is H264, H264_MP4, WEBP, JPEG.
	 */
	public static FullCscMode[] getAllCscModes() {
		final List<FullCscMode> modes = new ArrayList<>();

		for (final FullCscMode mode : values()) {
			if (!mode.equals(UNDEFINED)) {
				modes.add(mode);
			}
		}

		return modes.toArray(FullCscMode[]::new);
	}

	/**
	 * A null or empty array gives an empty map, and a null element throws NullPointerException at
	 * the equals call.
	 */
	public static Map<String, List<String>> toStringMap(final FullCscMode[] modes) {
		final Map<String, List<String>> modeMap = new HashMap<>();

		if (Objects.nonNull(modes) && modes.length > 0) {
			for (final FullCscMode mode : modes) {
				if (!mode.equals(UNDEFINED)) {
					// Arrays.asList gives a fixed-size list backed by this constant's own modes
					// array, so the caller must not replace entries in it.
					modeMap.put(mode.getName(), Arrays.asList(mode.getModes()));
				}
			}
		}

		return modeMap;
	}

	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Returns the internal array itself, shared by every caller.
	 */
	public String[] getModes() {
		return this.modes;
	}

	@Override
	public String toString() {
		return this.name;
	}
}
