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
 * load1, load5 and load15 are load averages and clientLatency is the latest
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
	private long load1 = 0;
	private long load5 = 0;
	private long load15 = 0;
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
	 * @return the 1 minute load average
	 */
	public long getLoad1() {
		return load1;
	}

	/**
	 * Gets the 5 minutes load average.
	 * 
	 * @return the 5 minutes load average
	 */
	public long getLoad5() {
		return load5;
	}

	/**
	 * Gets the 15 minutes load average.
	 * 
	 * @return the 15 minutes load average
	 */
	public long getLoad15() {
		return load15;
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
		// Payload order is timestamp, load1, load5, load15, then clientLatency. The first four are read as
		// long and only the last as int, so the reads must stay in this order.
		timestamp = getLong(packetData.next());
		load1 = getLong(packetData.next());
		load5 = getLong(packetData.next());
		load15 = getLong(packetData.next());
		clientLatency = getInt(packetData.next());
	}
}
