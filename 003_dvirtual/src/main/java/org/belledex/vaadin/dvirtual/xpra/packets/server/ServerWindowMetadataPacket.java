package org.belledex.vaadin.dvirtual.xpra.packets.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.belledex.vaadin.dvirtual.xpra.packets.PacketType;
import org.belledex.vaadin.dvirtual.xpra.packets.ServerPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.base.WindowType;

/**
 * <body>
 * <p>
 * The WINDOW_METADATA packet is used to detect updates such as window title,
 * icon, etc.
 * </p>
 * <p>
 * TODO: check all the fields that may be set here.
 * </p>
 * </body>
 * 
 */
public class ServerWindowMetadataPacket extends ServerPacket {
	private static final long serialVersionUID = 7840403270556752019L;
	/**
	 * Keys as they appear in the metadata map. Only OVERRIDE_REDIRECT is public, because
	 * ServerNewOverrideRedirectPacket writes it.
	 */
	private static final String CLASS_INSTANCE = "class-instance";
	private static final String ICON = "icon";
	private static final String MAXIMIZED = "maximized";
	private static final String MINIMUM_SIZE = "minimum-size";
	private static final String SIZE_CONSTRAINT = "size-constraints";
	private static final String TITLE = "title";
	private static final String TRANSIENT_FOR = "transient-for";
	private static final String WINDOW_TYPE = "window-type";

	public static final String OVERRIDE_REDIRECT = "override-redirect";
	/**
	 * Returned by getParentId when no parent id is present.
	 */
	public static final int NO_PARENT = -1;

	private int windowId = 0;
	/**
	 * Transient, so the map is not written out when the packet is serialized. The no-arg
	 * constructor starts it empty; the two-argument constructor keeps the caller's map by
	 * reference.
	 */
	private transient Map<String, Object> metaData = null;

	/**
	 * Instantiates a new server window metadata packet.
	 */
	public ServerWindowMetadataPacket() {
		super(PacketType.Server.WINDOW_METADATA.toString());
		metaData = new HashMap<>();
	}

	/**
	 * Instantiates a new server window metadata packet.
	 *
	 * @param windowId the window id
	 * @param metaData the meta data
	 */
	public ServerWindowMetadataPacket(int windowId, Map<String, Object> metaData) {
		super(PacketType.Server.WINDOW_METADATA.toString());
		this.windowId = windowId;
		this.metaData = metaData;
	}

	/**
	 * Writes straight into the stored map, so the change is also seen by whoever supplied that
	 * map.
	 */
	public void put(String key, Object value) {
		metaData.put(key, value);
	}

	public String getString(String key) {
		return getString(metaData.get(key));
	}

	public boolean getBoolean(String key) {
		return getBoolean(metaData.get(key));
	}

	public Integer getInt(String key) {
		return getInt(metaData.get(key));
	}

	/**
	 * With no icon entry this returns an icon packet that holds only this window id, with all
	 * other fields at their defaults.
	 */
	public ServerWindowIconPacket getIcon() {
		List<Object> packetData = (List<Object>) metaData.get(ICON);
		ServerWindowIconPacket icon = new ServerWindowIconPacket(windowId);
		if (Objects.nonNull(packetData)) {
			packetData = new ArrayList<>(packetData);
			if (!(packetData.get(0) instanceof String)) {
				packetData.add(0, windowId);
			}
			icon.unpackPacket(packetData.iterator()); //NOSONAR
		}
		return icon;
	}

	/**
	 * Gets the window id.
	 * 
	 * @return the window id
	 */
	public int getWindowId() {
		return windowId;
	}

	/**
	 * Gets the parent window id
	 * 
	 * @return the parent window id or NO_PARENT when it has no parent
	 */
	public int getParentId() {
		// A missing transient-for key, or a value that getInt returns as null, gives NO_PARENT
		// (-1).
		Integer value = null;
		if (metaData.containsKey(TRANSIENT_FOR)) {
			value = getInt(metaData.get(TRANSIENT_FOR));
		}
		return Objects.isNull(value) ? NO_PARENT : value.intValue();
	}

	/**
	 * Gets the title.
	 * 
	 * @return the title
	 */
	public String getTitle() {
		// A missing title key gives an empty string.
		String value = "";
		if (metaData.containsKey(TITLE)) {
			value = getString(metaData.get(TITLE));
		}
		return value;
	}

	/**
	 * Gets the application name.
	 * 
	 * @return the application name
	 */
	public String getApplicationName() {
		String value = "";
		if (metaData.containsKey(CLASS_INSTANCE)) {
			// class-instance is expected to be a non-empty list; only its first element is used.
			List<?> list = (List<?>) metaData.get(CLASS_INSTANCE);
			value = getString(list.get(0));
		}
		return value;
	}

	/**
	 * Gets the window type.
	 * 
	 * @return the window type
	 */
	public WindowType getWindowType() {
		String value = "";
		// A missing key passes an empty string to WindowType.getType.
		if (metaData.containsKey(WINDOW_TYPE)) {
			List<?> list = (List<?>) metaData.get(WINDOW_TYPE);
			value = getString(list.get(0));
		}
		return WindowType.getType(value);
	}

	/**
	 * Gets the min width.
	 * 
	 * @return the min width
	 */
	public int getMinWidth() {
		int value = 0;
		if (metaData.containsKey(SIZE_CONSTRAINT)) {
			// minimum-size is read as [width, height], so [200, 100] gives 200 here and 100 in
			// getMinHeight. Missing keys give 0, and the list must be an ArrayList for the cast to
			// succeed.
			Map<?, ?> map = (Map<?, ?>) metaData.get(SIZE_CONSTRAINT);
			if (map.containsKey(MINIMUM_SIZE)) {
				List<?> minSize = (ArrayList<?>) map.get(MINIMUM_SIZE);
				value = getInt(minSize.get(0));
			}
		}
		return value;
	}

	/**
	 * Gets the min height.
	 * 
	 * @return the min height
	 */
	public int getMinHeight() {
		int value = 0;
		if (metaData.containsKey(SIZE_CONSTRAINT)) {
			Map<?, ?> map = (Map<?, ?>) metaData.get(SIZE_CONSTRAINT);
			if (map.containsKey(MINIMUM_SIZE)) {
				List<?> minSize = (ArrayList<?>) map.get(MINIMUM_SIZE);
				value = getInt(minSize.get(1));
			}
		}
		return value;
	}

	/**
	 * Checks if it is maximized.
	 * 
	 * @return true if maximized
	 */
	public boolean isMaximized() {
		boolean value = false;
		if (metaData.containsKey(MAXIMIZED)) {
			// Calls the String overload, which reads the same key from the map; a missing key
			// gives false.
			value = getBoolean(MAXIMIZED);
		}
		return value;
	}

	/**
	 * Checks if it is override redirect.
	 * 
	 * @return true if it is override redirect
	 */
	public boolean isOverrideRedirect() {
		boolean value = false;
		if (metaData.containsKey(OVERRIDE_REDIRECT)) {
			value = getBoolean(OVERRIDE_REDIRECT);
		}
		return value;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.belledex.vaadin.dvirtual.xpra.packets.ServerPacket#unpackPacket(java.util.
	 * Iterator)
	 */
	@Override
	public void unpackPacket(Iterator<Object> packetData) {
		super.unpackPacket(packetData);
		// The payload map is merged with putAll, so existing keys stay unless the payload replaces
		// them. A null map element throws NullPointerException.
		windowId = getInt(packetData.next());
		metaData.putAll((Map<String, Object>) packetData.next());
	}
}
