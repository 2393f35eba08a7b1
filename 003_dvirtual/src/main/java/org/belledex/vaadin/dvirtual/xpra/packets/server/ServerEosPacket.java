package org.belledex.vaadin.dvirtual.xpra.packets.server;

import java.util.Iterator;

import org.belledex.vaadin.dvirtual.xpra.packets.PacketType;
import org.belledex.vaadin.dvirtual.xpra.packets.ServerPacket;

/**
 * <p>
 * Handles a end of stream packet.
 * </p>
 *
 */
public class ServerEosPacket extends ServerPacket {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = -6416884527276032109L;

	/** The window id. */
	private int windowId = 0;

	/**
	 * Creates a Eos packet.
	 */
	public ServerEosPacket() {
		super(PacketType.Server.EOS.toString());
	}

	/**
	 * This builds the packet for a known window without unpacking.
	 */
	public ServerEosPacket(int windowId) {
		super(PacketType.Server.EOS.toString());
		this.windowId = windowId;
	}

	/**
	 * Retrieves the window id for this eos packet.
	 *
	 * @return the window id
	 */
	public int getWindowId() {
		return windowId;
	}

	/**
	 * Unpacks the packet content.
	 *
	 * @param packetData
	 */
	@Override
	public void unpackPacket(Iterator<Object> packetData) {
		super.unpackPacket(packetData);
		// The window ID is the only element read after the superclass. If it is missing, next()
		// throws.
		windowId = getInt(packetData.next());
	}
}
