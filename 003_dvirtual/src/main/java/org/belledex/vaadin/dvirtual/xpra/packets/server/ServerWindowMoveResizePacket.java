package org.belledex.vaadin.dvirtual.xpra.packets.server;

import java.util.Iterator;

import org.belledex.vaadin.dvirtual.xpra.packets.PacketType;
import org.belledex.vaadin.dvirtual.xpra.packets.ServerPacket;

/**
 * <body>
 * <p>
 * Resize the window.
 * </p>
 * <p>
 * TODO: send window to server.
 * </p>
 * </body>
 * 
 */
public class ServerWindowMoveResizePacket extends ServerPacket {
	private static final long serialVersionUID = 610443527090841921L;
	private int height = 0;
	private int x = 0;
	private int y = 0;
	private int width = 0;
	/**
	 * All five stay 0 unless a constructor or unpackPacket sets them; the constructors set only
	 * the id.
	 */
	private int windowId = 0;

	/**
	 * Instantiates a new server windows packet.
	 */
	public ServerWindowMoveResizePacket() {
		super(PacketType.Server.WINDOW_MOVE_RESIZE.toString());
	}

	/**
	 * Instantiates a new server windows packet.
	 *
	 * @param windowId the window id
	 */
	public ServerWindowMoveResizePacket(int windowId) {
		super(PacketType.Server.WINDOW_MOVE_RESIZE.toString());
		this.windowId = windowId;
	}

	/**
	 * Instantiates a new server windows packet (used for subclasses)
	 * 
	 * @param type identifier of Server Packet
	 */
	public ServerWindowMoveResizePacket(String type) {
		// The String constructors let a subclass reuse this layout under another packet type.
		super(type);
	}

	/**
	 * Instantiates a new server windows packet (used for subclasses)
	 * 
	 * @param type     identifier of Server Packet
	 * @param windowId the window id
	 */
	public ServerWindowMoveResizePacket(String type, int windowId) {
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
		// Payload order is window id, x, y, width, height. This matches the first five elements of
		// NEW_WINDOW, without the metadata map. Each read needs one more element, or next() throws
		// NoSuchElementException.
		windowId = getInt(packetData.next());
		x = getInt(packetData.next());
		y = getInt(packetData.next());
		width = getInt(packetData.next());
		height = getInt(packetData.next());
	}
}
