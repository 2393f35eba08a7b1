package org.belledex.vaadin.dvirtual.ui.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import elemental.json.Json;

import java.util.List;
import java.util.Map;

import org.belledex.vaadin.dvirtual.ui.events.data.KeyboardEventData;
import org.junit.jupiter.api.Test;

/**
 * Browser key events (the keys dvirtual.js sends) become the key names, strings and modifiers of
 * xpra's key-action, with the modifier map of a 3.1.3 server.
 */
class KeyboardEventProcessorTest {

	private static final Map<String, String> MODIFIERS = Map.of("Alt", "mod1", "Control", "control", "Meta", "mod4");

	private static KeyboardEventData key(String event, boolean macOS) {
		return new KeyboardEventProcessor().process(Json.parse(event), MODIFIERS, true, false, macOS);
	}

	@Test
	void shiftNumpadAndMacModifiersReachTheKey() {
		assertEquals("A", key("{\"event.key\": \"A\", \"event.code\": \"KeyA\", \"event.which\": 65, \"event.shiftKey\": true}",
				false).getKeyString());
		assertEquals("KP_Divide", key("{\"event.key\": \"/\", \"event.code\": \"NumpadDivide\", \"event.which\": 111}", false)
				.getKeyName());
		// on macOS Cmd (metaKey) is the control key and Ctrl the meta key
		assertEquals(List.of("control"), key("{\"event.key\": \"c\", \"event.code\": \"KeyC\", \"event.which\": 67, "
				+ "\"event.metaKey\": true}", true).getModifiers());
		// Cmd pressed alone stays down, with no release sent right after it
		assertNull(key("{\"event.key\": \"Meta\", \"event.code\": \"MetaLeft\", \"event.which\": 91, \"event.metaKey\": true}",
				true).getKeyPressed2());
	}
}
