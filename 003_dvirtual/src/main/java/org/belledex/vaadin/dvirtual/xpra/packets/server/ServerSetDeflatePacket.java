package org.belledex.vaadin.dvirtual.xpra.packets.server;

import java.util.Iterator;

import org.belledex.vaadin.dvirtual.xpra.packets.PacketType;
import org.belledex.vaadin.dvirtual.xpra.packets.ServerPacket;

/**
 * <body>
 * <p>
 * The SET_DEFLATE packet is used to change the compression used for all packets.
 * </p>
 * <p>
 * We should always use level 1: the performance hit of using a high level is
 * simply not worth the minor reduction in bandwidth usage.
 * </p>
 * <p>
 * In any case the client is expected to decompress any packet using any
 * (valid) compression level.
 * </p>
 * <p>
 * Support for SET_DEFLATE packet is mandatory for the initial handshake but may
 * be disabled at any time.
 * </p>
 * </body>
 * 
 */
public class ServerSetDeflatePacket extends ServerPacket {
	private static final long serialVersionUID = 8740762358143570686L;
	/**
	 * 0 until unpackPacket runs. The level is stored as received, with no range check here.
	 */
	private int compressionLevel = 0;

	/**
	 * Instantiates a new server set deflate packet.
	 */
	public ServerSetDeflatePacket() {
		super(PacketType.Server.SET_DEFLATE.toString());
	}

	/**
	 * Gets the compression level.
	 * 
	 * @return the compression level
	 */
	public int getCompressionLevel() {
		return compressionLevel;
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
		// A single int payload. Per the class description, any valid level must be accepted, so
		// the value is not forced to 1 here.
		compressionLevel = getInt(packetData.next());
	}
}
