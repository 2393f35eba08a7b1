package org.belledex.vaadin.dvirtual.xpra.packets.server;

import java.util.Iterator;

import org.belledex.vaadin.dvirtual.xpra.packets.PacketType;
import org.belledex.vaadin.dvirtual.xpra.packets.ServerPacket;

/**
 * <body>
 * <p>
 * The window has been resized by the server.
 * </p>
 * </body>
 */
public class ServerWindowResizedPacket extends ServerPacket {
	private static final long serialVersionUID = -3711700485068596242L;
	private int height = 0;
	private int width = 0;
	/**
	 * 0 until set; the constructors set only the id.
	 */
	private int windowId = 0;

	/**
	 * Instantiates a new server windows packet.
	 */
	public ServerWindowResizedPacket() {
		super(PacketType.Server.WINDOW_RESIZED.toString());
	}

	/**
	 * Instantiates a new server windows packet.
	 *
	 * @param windowId the window id
	 */
	public ServerWindowResizedPacket(int windowId) {
		super(PacketType.Server.WINDOW_RESIZED.toString());
		this.windowId = windowId;
	}

	/**
	 * Instantiates a new server windows packet (used for subclasses)
	 * 
	 * @param type identifier of Server Packet
	 */
	public ServerWindowResizedPacket(String type) {
		// For subclasses that reuse this layout under their own packet type.
		super(type);
	}

	/**
	 * Instantiates a new server windows packet (used for subclasses)
	 * 
	 * @param type     identifier of Server Packet
	 * @param windowId the window id
	 */
	public ServerWindowResizedPacket(String type, int windowId) {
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
		// Unlike WINDOW_MOVE_RESIZE, this payload has no position: it is window id, width, height,
		// in that order. Any id given to the constructor is replaced here.
		windowId = getInt(packetData.next());
		width = getInt(packetData.next());
		height = getInt(packetData.next());
	}
}
