package org.belledex.vaadin.dvirtual.xpra.packets.server;

import java.util.Iterator;

import org.belledex.vaadin.dvirtual.xpra.packets.PacketType;
import org.belledex.vaadin.dvirtual.xpra.packets.ServerPacket;

/**
 * <body>
 * <p>
 * Raise the mentioned window.
 * </p>
 * </body>
 * 
 */
public class ServerRaiseWindowPacket extends ServerPacket {
	private static final long serialVersionUID = 1578805049306173160L;
	/**
	 * Zero until the int constructor or unpackPacket sets it.
	 */
	private int windowId = 0;

	/**
	 * Instantiates a new server raise window packet.
	 */
	public ServerRaiseWindowPacket() {
		super(PacketType.Server.RAISE_WINDOW.toString());
	}

	/**
	 * Instantiates a new server raise window packet.
	 *
	 * @param windowId the window to be raised
	 */
	public ServerRaiseWindowPacket(int windowId) {
		super(PacketType.Server.RAISE_WINDOW.toString());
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
		super.unpackPacket(packetData);
		// The only payload element after the base fields; it replaces any id given to the
		// constructor.
		windowId = getInt(packetData.next());
	}
}
