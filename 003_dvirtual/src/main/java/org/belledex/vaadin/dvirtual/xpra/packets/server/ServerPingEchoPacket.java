package org.belledex.vaadin.dvirtual.xpra.packets.server;

import java.util.Iterator;

import org.belledex.vaadin.dvirtual.xpra.packets.PacketType;
import org.belledex.vaadin.dvirtual.xpra.packets.ServerPacket;

/**
 * <body>
 * <p>
 * The PING_ECHO packet response to a PING packet.
 * </p>
 * <p>
 * l1, l2 and l3 are load averages and clientLatency is the latest
 * round-trip time from the server to the client.
 * </p>
 * </body>
 * 
 */
public class ServerPingEchoPacket extends ServerPacket {
	private static final long serialVersionUID = 8727983319793767228L;
	/**
	 * All fields stay 0 until unpackPacket runs, since the only constructor takes no values.
	 */
	private long timestamp = 0;
	private long l1 = 0;
	private long l2 = 0;
	private long l3 = 0;
	private int clientLatency = 0;

	/**
	 * Instantiates a new server ping echo packet.
	 */
	public ServerPingEchoPacket() {
		super(PacketType.Server.PING_ECHO.toString());
	}

	/**
	 * Gets the client latency.
	 * 
	 * @return the client latency
	 */
	public int getClientLatency() {
		return clientLatency;
	}

	/**
	 * Gets the 1 minute load average.
	 * 
	 * @return the l 1
	 */
	public long getL1() {
		return l1;
	}

	/**
	 * Gets the 5 minutes load average.
	 * 
	 * @return the l 2
	 */
	public long getL2() {
		return l2;
	}

	/**
	 * Gets the 15 minutes load average.
	 * 
	 * @return the l 3
	 */
	public long getL3() {
		return l3;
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
		// Payload order is timestamp, l1, l2, l3, then clientLatency. The first four are read as
		// long and only the last as int, so the reads must stay in this order.
		timestamp = getLong(packetData.next());
		l1 = getLong(packetData.next());
		l2 = getLong(packetData.next());
		l3 = getLong(packetData.next());
		clientLatency = getInt(packetData.next());
	}
}
