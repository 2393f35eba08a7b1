package org.belledex.vaadin.dvirtual.xpra.packets.server;

import java.util.Iterator;
import java.util.Map;

import org.belledex.vaadin.dvirtual.xpra.packets.PacketType;
import org.belledex.vaadin.dvirtual.xpra.packets.ServerPacket;

/**
 * <body>
 * <p>
 * The NEW_WINDOW packet is sent by xpra when it detects that a new window is
 * managed.
 * </p>
 * <p>
 * It is similar to the 'map-window' packet.
 * </p>
 * </body>
 */
public class ServerNewWindowPacket extends ServerPacket {
	private static final long serialVersionUID = -5161249108374318010L;
	private boolean maximized = false;
	private boolean overrideRedirect = false;
	private int height = 0;
	private int minHeight = 0;
	private int minWidth = 0;
	private int x = 0;
	private int y = 0;
	private int width = 0;
	private int windowId = 0;
	/**
	 * Null until unpackPacket runs, so getMetadata() returns null for packets built only by a
	 * constructor.
	 */
	private ServerWindowMetadataPacket metadata = null;

	/**
	 * Instantiates a new server new windows packet.
	 */
	public ServerNewWindowPacket() {
		super(PacketType.Server.NEW_WINDOW.toString());
	}

	/**
	 * Instantiates a new server new windows packet.
	 *
	 * @param windowId the window id
	 */
	public ServerNewWindowPacket(int windowId) {
		super(PacketType.Server.NEW_WINDOW.toString());
		this.windowId = windowId;
	}

	/**
	 * Instantiates a new server new windows packet (used for subclasses)
	 * 
	 * @param type identifier of Server Packet
	 */
	public ServerNewWindowPacket(String type) {
		// The String constructors let subclasses such as ServerNewOverrideRedirectPacket reuse
		// this layout under their own packet type.
		super(type);
	}

	/**
	 * Instantiates a new server new windows packet (used for subclasses)
	 * 
	 * @param type     identifier of Server Packet
	 * @param windowId the window id
	 */
	public ServerNewWindowPacket(String type, int windowId) {
		super(type);
		this.windowId = windowId;
	}

	/**
	 * Gets the window's ID
	 * 
	 * @return the window
	 */
	public int getWindowId() {
		return windowId;
	}

	/**
	 * Gets the window's x position.
	 * 
	 * @return the x position
	 */
	public int getX() {
		return x;
	}

	/**
	 * Gets the windows y position.
	 * 
	 * @return the y position
	 */
	public int getY() {
		return y;
	}

	/**
	 * Gets the windows width.
	 * 
	 * @return the width
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * Gets the height.
	 * 
	 * @return the height
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * Gets the min width.
	 * 
	 * @return the min width
	 */
	public int getMinWidth() {
		return minWidth;
	}

	/**
	 * Sets the minimal width for the window.
	 * 
	 * @param minWidth the minWidth to set
	 */
	public void setMinWidth(int minWidth) {
		// Overrides the value copied from metadata during unpacking; the metadata map itself is
		// left unchanged.
		this.minWidth = minWidth;
	}

	/**
	 * Gets the min height.
	 * 
	 * @return the min height
	 */
	public int getMinHeight() {
		return minHeight;
	}

	/**
	 * Sets the min height for the window.
	 * 
	 * @param minHeight the minHeight to set
	 */
	public void setMinHeight(int minHeight) {
		this.minHeight = minHeight;
	}

	public ServerWindowMetadataPacket getMetadata() {
		return metadata;
	}

	public boolean isMaximized() {
		return maximized;
	}

	public void setMaximized(boolean maximized) {
		this.maximized = maximized;
	}

	public boolean isOverrideRedirect() {
		return overrideRedirect;
	}

	public void setOverrideRedirect(boolean overrideRedirect) {
		this.overrideRedirect = overrideRedirect;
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
		// Payload order is window id, x, y, width, height, then the metadata map. Reordering these
		// reads would shift every field, and a short payload makes next() throw
		// NoSuchElementException.
		windowId = getInt(packetData.next());
		x = getInt(packetData.next());
		y = getInt(packetData.next());
		width = getInt(packetData.next());
		height = getInt(packetData.next());
		// Unchecked cast: the sixth element must be a Map with String keys, or a
		// ClassCastException is raised. The map is kept by reference, not copied.
		metadata = new ServerWindowMetadataPacket(windowId, (Map<String, Object>) packetData.next());
		// These four values are copied once, here; later put calls on metadata do not update them.
		// Example: size-constraints {minimum-size: [200, 100]} gives minWidth 200 and minHeight
		// 100.
		this.minWidth = metadata.getMinWidth();
		this.minHeight = metadata.getMinHeight();
		this.overrideRedirect = metadata.isOverrideRedirect();
		this.maximized = metadata.isMaximized();
	}
}
