package org.belledex.vaadin.dvirtual.xpra.packets.client;

import java.util.Collection;

import org.belledex.vaadin.dvirtual.xpra.packets.ClientPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.PacketType;

/**
 * <p>
 * Handles a unmap window packet.
 * </p>
 *
 */
public class ClientUnmapWindowPacket extends ClientPacket {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 285758111065166696L;

	/** The window id. */
	private int windowId = 0;

	/**
	 * Creates a Unmap window packet.
	 */
	public ClientUnmapWindowPacket() {
		// The window ID stays 0, and that 0 is what gets packed.
		super(PacketType.Client.UNMAP_WINDOW.toString());
	}

	/**
	 * Creates a Unmap window packet for the given window Id.
	 *
	 * @param windowId the window ID
	 */
	public ClientUnmapWindowPacket(int windowId) {
		super(PacketType.Client.UNMAP_WINDOW.toString());
		this.windowId = windowId;
	}

	/**
	 * Retrieves the window ID for this unmap window packet.
	 *
	 * @return the window ID
	 */
	public int getWindowId() {
		return windowId;
	}

	/**
	 * Packs the unmap window packet from its parameter representation.
	 *
	 * @param packetData
	 */
	@Override
	public void packPacket(Collection<Object> packetData) {
		// The layout is the packet type followed by the single window ID.
		packetData.add(getPacketType());
		packetData.add(windowId);
	}
}
