package org.belledex.vaadin.dvirtual.xpra.packets.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.belledex.vaadin.dvirtual.xpra.packets.PacketType;
import org.belledex.vaadin.dvirtual.xpra.packets.ServerPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.base.Packet;

/**
 * <p>
 * Handles a hello packet that sends the server environment details.
 * </p>
 *
 */
public class ServerHelloPacket extends ServerPacket {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = -5078950481269523034L;

	/** The Constant ALT_MODIFIER. */
	private static final String ALT_MODIFIER = "Alt";

	/** The Constant ALTGR_MODIFIER. */
	private static final String ALTGR_MODIFIER = "AltGr";

	/** The Constant CONTROL_MODIFIER. */
	private static final String CONTROL_MODIFIER = "Control";

	/** The Constant META_MODIFIER. */
	private static final String META_MODIFIER = "Meta";

	/** The Constant NUM_LOCK_MODIFIER. */
	private static final String NUM_LOCK_MODIFIER = "NumLock";

	/** The Constant MODIFIER_KEYCODES. */
	private static final String MODIFIER_KEYCODES = "modifier_keycodes";

	/** The Constant MODIFIER_ALT_L. */
	private static final String MODIFIER_ALT_L = "Alt_L";

	/** The Constant MODIFIER_ISO_LEVEL3_SHIFT. */
	private static final String MODIFIER_ISO_LEVEL3_SHIFT = "ISO_Level3_Shift";

	/** The Constant MODIFIER_MODE_SWITCH. */
	private static final String MODIFIER_MODE_SWITCH = "Mode_switch";

	/** The Constant MODIFIER_CONTROL_L. */
	private static final String MODIFIER_CONTROL_L = "Control_L";

	/** The Constant MODIFIER_META_L. */
	private static final String MODIFIER_META_L = "Meta_L";

	/** The Constant MODIFIER_NUM_LOCK. */
	private static final String MODIFIER_NUM_LOCK = "Num_Lock";

	/** The Constant MOUSE_PRECISE_WHEEL. */
	private static final String MOUSE_PRECISE_WHEEL = "wheel.precise";

	/** The capabilities well detailed stands for Server Hello details. */
	private transient Map<String, Object> capabilities = null;

	/** The modifiers. */
	private transient Map<String, String> modifiers = null;

	/**
	 * Creates a Hello packet.
	 */
	public ServerHelloPacket() {
		super(PacketType.Server.HELLO.toString());
	}

	/**
	 * Retrieves the capabilities extracted from the Hello packet.
	 *
	 * @return the capabilities
	 */
	public Map<String, Object> getCapabilities() {
		return capabilities;
	}

	/**
	 * Retrieves the printing state (enabled/disabled).
	 *
	 * @return value of printing feature is enabled
	 */
	public boolean isPrintingEnabled() {
		// capabilities is null until unpackPacket runs, so calling this earlier throws
		// NullPointerException. A missing key passes null to getBoolean.
		return getBoolean(capabilities.get("printing"));
	}

	/**
	 * The same precondition as isPrintingEnabled: unpackPacket must have run first.
	 */
	public boolean isRencodeEnabled() {
		return getBoolean(capabilities.get("rencode"));
	}

	/**
	 * This returns an empty list when the key is missing or its value is not a Collection. Each
	 * element is converted with getString, in iteration order.
	 */
	public List<String> getCapability(String key) {
		List<String> list = new ArrayList<>();
		Object capability = capabilities.get(key);

		if (capability instanceof Collection<?>) {
			Collection<?> collection = (Collection<?>) capability;
			Iterator<?> iterator = collection.iterator();
			while (iterator.hasNext()) {
				Object value = iterator.next();
				list.add(getString(value));
			}
		}

		return list;
	}

	/**
	 * Retrieves the modifiers.
	 *
	 * @return the modifiers
	 */
	public List<String> getModifiers() {
		// The map is flattened into alternating entries, modifier name then key name, e.g.
		// [Control, control, Alt, <key>]. The pairs follow HashMap order, which is undefined, but
		// each pair stays adjacent.
		List<String> mods = new ArrayList<>();
		modifiers.forEach((key, value) -> {
			mods.add(key);
			mods.add(value);
		});

		return mods;
	}

	/**
	 * Retrieves the mouse precise wheel
	 * 
	 * @return the mouse precise wheel capability
	 */
	public boolean getMousePreciseWheel() {
		// An absent capability reports false, and a non-Boolean value throws ClassCastException.
		Object value = getCapabilities().get(MOUSE_PRECISE_WHEEL);
		return value != null && (Boolean) value;
	}

	/**
	 * This reads one capabilities map. Both maps are transient, so a deserialized instance has
	 * them null until it is unpacked again.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void unpackPacket(Iterator<Object> packetData) {
		super.unpackPacket(packetData);

		// The map is rebuilt on every unpack. Control defaults to "control" unless a Control_L
		// entry below replaces it.
		modifiers = new HashMap<>();
		// The first element after the superclass must be a Map, otherwise this cast throws
		// ClassCastException.
		capabilities = (Map<String, Object>) packetData.next();
		modifiers.put(CONTROL_MODIFIER, CONTROL_MODIFIER.toLowerCase());

		// modifier_keycodes maps each key name to a list of lists of names. Each inner name that
		// matches a known modifier maps that modifier to the outer key. When several keys match
		// the same modifier, the last one iterated wins.
		if (capabilities.containsKey(MODIFIER_KEYCODES)) {
			Map<String, Object> modifierKeycodes = (Map<String, Object>) capabilities.get(MODIFIER_KEYCODES);

			// A copy of the key set is taken before iterating.
			List<String> keys = new ArrayList<>(modifierKeycodes.keySet());
			for (String key : keys) {
				Object modifierKeycode = modifierKeycodes.get(key);
				if (modifierKeycode instanceof List<?>) {
					Iterator<Object> iterator = ((ArrayList<Object>) modifierKeycode).iterator();

					while (iterator.hasNext()) {
						Object modifier = iterator.next();
						if (modifier instanceof List<?>) {

							List<Object> mods = ((ArrayList<Object>) modifier);
							for (Object mod : mods) {
								// Names are trimmed, and a null becomes "", so the string switch,
								// which throws on null, never receives one.
								String modValue = StringUtils.stripToEmpty(Packet.getString(mod));
								switch (modValue) {
								case MODIFIER_ALT_L:
									modifiers.put(ALT_MODIFIER, key);
									break;
								case MODIFIER_CONTROL_L:
									modifiers.put(CONTROL_MODIFIER, key);
									break;
								case MODIFIER_META_L:
									modifiers.put(META_MODIFIER, key);
									break;
								case MODIFIER_ISO_LEVEL3_SHIFT:
								case MODIFIER_MODE_SWITCH:
									modifiers.put(ALTGR_MODIFIER, key);
									break;
								case MODIFIER_NUM_LOCK:
									modifiers.put(NUM_LOCK_MODIFIER, key);
									break;
								// Names not listed above are ignored.
								default:
								}
							}
						}
					}
				}
			}
		}
	}
}
