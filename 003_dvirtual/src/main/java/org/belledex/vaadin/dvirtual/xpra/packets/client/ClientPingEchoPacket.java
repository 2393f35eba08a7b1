package org.belledex.vaadin.dvirtual.xpra.packets.client;

import java.util.Collection;
import java.util.Date;

import org.belledex.vaadin.dvirtual.xpra.packets.ClientPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.PacketType;
import org.belledex.vaadin.dvirtual.xpra.packets.server.ServerPingPacket;

/**
 * Class to send ping echo packet to the server.
 */
public class ClientPingEchoPacket extends ClientPacket
{
	private static final long serialVersionUID = 8727983319793767228L;

	/** Timestamp in milliseconds. */
	private long timestamp = 0;

	// TODO: identify these echo values.
	private long l1 = 0;
	private long l2 = 0;
	private long l3 = 0;
	private int serverLatency = 0;

	/**
	 * see {@link #packPacket(Collection)}
	 */
	public ClientPingEchoPacket()
	{
		super(PacketType.Client.PING_ECHO.toString());
	}
	
	/**
	 * see {@link #packPacket(Collection)}
	 * @param packet The server ping packet to answer.
	 */
	public ClientPingEchoPacket(ServerPingPacket packet)
	{
		super(PacketType.Client.PING_ECHO.toString());
		// Only the server's timestamp is copied. The other echo values stay 0.
		this.timestamp = packet.getTimestamp();
	}

	public long getL1()
	{
		return(l1);
	}

	public long getL2()
	{
		return(l2);
	}

	public long getL3()
	{
		return(l3);
	}

	/**
	 * Get the server latency.
	 *
	 * @return The server latency.
	 */
	public int getServerLatency()
	{
		return(serverLatency);
	}

	/**
	 * Get timestamp custom or a new one if timestamp is equal to 0.
	 *
	 * @return The timestamp, or the current time if it is 0.
	 */
	public long getTimestamp()
	{
		// A zero timestamp is replaced by the current time on each call, so two calls can return
		// different values.
		return((timestamp == 0)? new Date().getTime(): timestamp);
	}

	/** {@inheritDoc} */
	@Override
	public void packPacket(Collection<Object> packetData)
	{
		// Sends type, timestamp, getL1–getL3 and the latency. Nothing here sets the last four, so
		// they are 0.
		packetData.add(getPacketType());
		packetData.add(getTimestamp());
		packetData.add(getL1());
		packetData.add(getL2());
		packetData.add(getL3());
		packetData.add(getServerLatency());
	}
}
