package org.belledex.vaadin.dvirtual.xpra.packets.server;

import java.util.Iterator;

import org.belledex.vaadin.dvirtual.xpra.packets.PacketType;
import org.belledex.vaadin.dvirtual.xpra.packets.ServerPacket;

/**
 * <body>
 * <p>
 * The PING packet is sent on a regular interval to measure round trip time.
 * </p>
 * <p>
 * This is also useful to monitor the connection and figure out if it is dead or not.
 * </p>
 * <p>
 * The client should reply with a ping_echo packet carrying the same timestamp
 * value after this packet is received.
 * </p>
 * </body>
 * 
 */
public class ServerPingPacket extends ServerPacket {
	private static final long serialVersionUID = -3356099086894128614L;
	/**
	 * Stays 0 until unpackPacket runs; no constructor takes a timestamp.
	 */
	private long timestamp = 0;

	/**
	 * Instantiates a new server ping packet.
	 */
	public ServerPingPacket() {
		super(PacketType.Server.PING.toString());
	}

	/**
	 * Gets the timestamp.
	 * 
	 * @return the timestamp
	 */
	public long getTimestamp() {
		return timestamp;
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
		// Read as long. The echo must carry this exact value back, so it should not be narrowed to
		// int.
		timestamp = getLong(packetData.next());
	}
}
