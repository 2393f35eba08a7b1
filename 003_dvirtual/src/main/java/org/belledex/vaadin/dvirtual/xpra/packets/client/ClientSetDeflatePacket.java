package org.belledex.vaadin.dvirtual.xpra.packets.client;

import java.util.Collection;

import org.belledex.vaadin.dvirtual.xpra.packets.ClientPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.PacketType;

/**
 * <p>
 * Handles when to change the compression level from server.
 * </p>
 *
 */
public class ClientSetDeflatePacket extends ClientPacket {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 6889467280401824868L;

	/** The compression level. */
	private int compressionLevel = 0;

	/**
	 * Creates a set deflate packet.
	 */
	public ClientSetDeflatePacket() {
		// Without a level, the packet carries 0.
		super(PacketType.Client.SET_DEFLATE.toString());
	}

	/**
	 * Creates a set deflate packet with the compression level.
	 *
	 * @param compressionLevel
	 */
	public ClientSetDeflatePacket(int compressionLevel) {
		super(PacketType.Client.SET_DEFLATE.toString());
		// The level is passed through as given, with no range applied here.
		this.compressionLevel = compressionLevel;
	}

	/**
	 * Retrieves the compression level.
	 *
	 * @return the compression level
	 */
	public int getCompressionLevel() {
		return compressionLevel;
	}

	/**
	 * Packs the set deflate packet from its parameters representation.
	 *
	 * @param packetData the packet data
	 */
	@Override
	public void packPacket(Collection<Object> packetData) {
		// The layout is the packet type followed by the level as a single int.
		packetData.add(getPacketType());
		packetData.add(compressionLevel);
	}
}
