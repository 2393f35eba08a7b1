/*
 * Maps browser key codes of numpad keys to keypad keysym names, with the same contains and get
 * lookups as the main-key table.
 */
package org.belledex.vaadin.dvirtual.info;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.MapUtils;

public class KeyboardNumpadName implements Serializable {

	private static final long serialVersionUID = -1065506852106493001L;

	private Map<String, String> numpadName;

	public KeyboardNumpadName() {
		numpadName = new HashMap<>();

		numpadName.put("NumpadDivide", "KP_Divide");
		numpadName.put("NumpadMultiply", "KP_Multiply");
		numpadName.put("NumpadSubtract", "KP_Subtract");
		numpadName.put("NumpadAdd", "KP_Add");
		numpadName.put("NumpadEnter", "KP_Enter");
		numpadName.put("NumpadDecimal", "KP_Decimal");
		// Insert, End, Home, PageUp and PageDown also appear in KeyboardKeyName with plain names.
		// E.g. Insert gives KP_Insert here but Insert there, so the table a caller checks decides
		// the result.
		numpadName.put("Insert", "KP_Insert");
		numpadName.put("End", "KP_End");
		numpadName.put("ArrowDown", "KP_Down");
		numpadName.put("PageDown", "KP_Next");
		numpadName.put("ArrowLeft", "KP_Left");
		numpadName.put("Clear", "KP_Begin");
		numpadName.put("ArrowRight", "KP_Right");
		numpadName.put("Home", "KP_Home");
		numpadName.put("ArrowUp", "KP_Up");
		numpadName.put("PageUp", "KP_Prior");
	}

	/**
	 * Returns false for a null or unmapped code.
	 */
	public boolean contains(String keyString) {
		return Objects.nonNull(MapUtils.getString(numpadName, keyString));
	}

	public String get(String keyString) {
		return MapUtils.getString(numpadName, keyString);
	}

}
