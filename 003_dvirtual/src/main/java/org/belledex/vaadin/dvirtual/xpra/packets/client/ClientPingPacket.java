package org.belledex.vaadin.dvirtual.xpra.packets.client;

import java.util.Collection;
import java.util.Date;

import org.belledex.vaadin.dvirtual.xpra.packets.ClientPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.PacketType;

/**
 * <p>
 * Handles a ping packet.
 * </p>
 *
 */
public class ClientPingPacket extends ClientPacket {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = -8203172905139388358L;

	/** The timestamp. */
	private long timestamp = 0L;

	/**
	 * Creates a Ping packet.
	 */
	public ClientPingPacket() {
		// The type name comes from PacketType.Client.PING, so the receiver identifies this packet
		// by that string.
		super(PacketType.Client.PING.toString());
		// The time is captured once, in epoch milliseconds, so a packet packed later still carries
		// the moment it was created.
		timestamp = new Date().getTime();
	}

	/**
	 * Retrieves the timestamp of ping packet.
	 *
	 * @return the timestamp
	 */
	public long getTimestamp() {
		// The constructor always sets the field, so this fallback to the current time applies only
		// if the field is 0.
		return timestamp == 0L ? (new Date()).getTime() : timestamp;
	}

	/**
	 * Packs the ping packet from its parameters representation.
	 *
	 * @param packetData the packet data
	 */
	@Override
	public void packPacket(Collection<Object> packetData) {
		// This is the layout, read by position: the packet type first, then the timestamp.
		packetData.add(getPacketType());
		packetData.add(getTimestamp());
	}
}
