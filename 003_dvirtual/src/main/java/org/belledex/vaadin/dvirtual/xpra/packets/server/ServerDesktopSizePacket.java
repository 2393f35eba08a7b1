package org.belledex.vaadin.dvirtual.xpra.packets.server;

import java.util.Iterator;

import org.belledex.vaadin.dvirtual.xpra.packets.PacketType;
import org.belledex.vaadin.dvirtual.xpra.packets.ServerPacket;

/**
 * <p>
 * This packet is sent when the desktop size is successfully changed.
 * </p>
 *
 */
public class ServerDesktopSizePacket extends ServerPacket {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = -910236760089966827L;

	/** The height. */
	private int height = 0;

	/** The max height. */
	private int maxHeight = 0;

	/** The max width. */
	private int maxWidth = 0;

	/** The width. */
	private int width = 0;

	/** The window id. */
	private int windowId = 0;

	/**
	 * Creates a Desktop size packet.
	 */
	public ServerDesktopSizePacket() {
		super(PacketType.Server.DESKTOP_SIZE.toString());
	}

	/**
	 * <p>
	 * Creates a Desktop size packet.
	 * </p>
	 *
	 * @param windowId The window identifier
	 * @param width The width
	 * @param height The height
	 * @param maxWidth The max width
	 * @param maxHeight The max height
	 */
	public ServerDesktopSizePacket(int windowId, int width, int height, int maxWidth, int maxHeight) {
		// This sets the fields directly, so a packet can exist without unpacking. unpackPacket
		// overwrites all five.
		super(PacketType.Server.DESKTOP_SIZE.toString());
		this.windowId = windowId;
		this.width = width;
		this.height = height;
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
	}

	/**
	 * Retrieves the window id.
	 *
	 * @return the window id
	 */
	public int getWindowId() {
		return windowId;
	}

	/**
	 * Retrieves the x, which is the max width.
	 *
	 * @return the max width
	 */
	public int getX() {
		// This returns maxWidth, not a position. The same applies to getY and maxHeight.
		return maxWidth;
	}

	/**
	 * Retrieves the y, which is the max height.
	 *
	 * @return the max height
	 */
	public int getY() {
		return maxHeight;
	}

	/**
	 * Retrieves the width.
	 *
	 * @return the width
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * Retrieves the height.
	 *
	 * @return the height
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * Unpacks the packet content.
	 *
	 * @param packetData
	 */
	@Override
	public void unpackPacket(Iterator<Object> packetData) {
		super.unpackPacket(packetData);

		// Five ints are read in fixed order: window ID, width, height, max width, max height. A
		// shorter packet makes next() throw.
		windowId = getInt(packetData.next());
		width = getInt(packetData.next());
		height = getInt(packetData.next());
		maxWidth = getInt(packetData.next());
		maxHeight = getInt(packetData.next());
	}
}
