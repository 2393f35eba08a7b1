package org.belledex.vaadin.dvirtual.xpra.packets.server;

import java.util.Iterator;

import org.belledex.vaadin.dvirtual.xpra.packets.PacketType;
import org.belledex.vaadin.dvirtual.xpra.packets.ServerPacket;

/**
 * <body>
 * <p>
 * The LOST_WINDOW packet is used when a window that used to exist no longer
 * does.
 * </p>
 * </body>
 * 
 */
public class ServerLostWindowPacket extends ServerPacket {
	private static final long serialVersionUID = -8213344901614387452L;
	/**
	 * Zero until the int constructor or unpackPacket sets it.
	 */
	private int windowId = 0;

	/**
	 * Instantiates a new server lost window packet.
	 */
	public ServerLostWindowPacket() {
		super(PacketType.Server.LOST_WINDOW.toString());
	}

	/**
	 * Instantiates a new server lost window packet.
	 *
	 * @param windowId the window to be destroyed
	 */
	public ServerLostWindowPacket(int windowId) {
		super(PacketType.Server.LOST_WINDOW.toString());
		this.windowId = windowId;
	}

	/**
	 * Gets the window.
	 * 
	 * @return the window
	 */
	public int getWindowId() {
		return windowId;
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
		// The base class reads first; the window id is the next element, and if it is missing
		// next() throws NoSuchElementException.
		super.unpackPacket(packetData);
		// Replaces any id that was given to the constructor.
		windowId = getInt(packetData.next());
	}
}
