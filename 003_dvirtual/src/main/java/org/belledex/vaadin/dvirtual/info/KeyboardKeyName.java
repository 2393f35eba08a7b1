/*
 * Maps browser key codes for non-character keys, such as modifiers, editing and navigation keys,
 * to keysym names through a fixed table built in the constructor. contains tests whether a code
 * has an entry, and get returns its name or null.
 */
package org.belledex.vaadin.dvirtual.info;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.MapUtils;

public class KeyboardKeyName implements Serializable {

	private static final long serialVersionUID = 874591114926729065L;

	// browser key code -> X11 keysym name
	private Map<String, String> keyNames;

	public KeyboardKeyName() {
		keyNames = new HashMap<>();

		keyNames.put("Escape", "Escape");
		keyNames.put("Tab", "Tab");
		keyNames.put("CapsLock", "Caps_Lock");
		keyNames.put("ShiftLeft", "Shift_L");
		keyNames.put("ControlLeft", "Control_L");
		keyNames.put("MetaLeft", "Meta_L");
		keyNames.put("AltLeft", "Alt_L");
		// Target names differ from the codes in spelling and case, e.g. Space becomes space and
		// Enter becomes Return, so values must be copied exactly.
		keyNames.put("Space", "space");
		keyNames.put("AltRight", "Alt_R");
		keyNames.put("MetaRight", "Meta_R");
		keyNames.put("ContextMenu", "Menu_R");
		keyNames.put("ControlRight", "Control_R");
		keyNames.put("ShiftRight", "Shift_R");
		keyNames.put("Enter", "Return");
		keyNames.put("Backspace", "BackSpace");
		keyNames.put("ScrollLock", "Scroll_Lock");
		keyNames.put("Pause", "Pause");
		keyNames.put("NumLock", "Num_Lock");
		keyNames.put("Insert", "Insert");
		keyNames.put("Home", "Home");
		keyNames.put("PageUp", "Prior");
		keyNames.put("Delete", "Delete");
		keyNames.put("End", "End");
		keyNames.put("PageDown", "Next");
	}

	/**
	 * Returns false for a null or unmapped code, because MapUtils.getString returns null when no
	 * entry is found.
	 */
	public boolean contains(String keyName) {
		return Objects.nonNull(MapUtils.getString(keyNames, keyName));
	}

	public String get(String keyName) {
		return MapUtils.getString(keyNames, keyName);
	}

}
