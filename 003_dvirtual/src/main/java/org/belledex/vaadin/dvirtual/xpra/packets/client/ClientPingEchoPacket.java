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

	private long load1 = 0;
	private long load5 = 0;
	private long load15 = 0;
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

	public long getLoad1()
	{
		return(load1);
	}

	public long getLoad5()
	{
		return(load5);
	}

	public long getLoad15()
	{
		return(load15);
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
		// Sends type, timestamp, getLoad1–getLoad15 and the latency. Nothing here sets the last four, so
		// they are 0.
		packetData.add(getPacketType());
		packetData.add(getTimestamp());
		packetData.add(getLoad1());
		packetData.add(getLoad5());
		packetData.add(getLoad15());
		packetData.add(getServerLatency());
	}
}
