package org.belledex.vaadin.dvirtual.xpra.packets.server;

import java.util.Iterator;

import org.belledex.vaadin.dvirtual.xpra.packets.PacketType;
import org.belledex.vaadin.dvirtual.xpra.packets.ServerPacket;

/**
 * <p>
 * Handles a encodings packet.
 * </p>
 *
 */
public class ServerEncodingsPacket extends ServerPacket {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = -9085325015532868731L;

	/**
	 * Creates a Encodings packet.
	 */
	public ServerEncodingsPacket() {
		super(PacketType.Server.ENCODINGS.toString());
	}

	/**
	 * Unpacks the packet content.
	 *
	 * @param packetData
	 */
	@Override
	public void unpackPacket(Iterator<Object> packetData) {
		// Nothing beyond the superclass's reading is done. Any remaining elements stay unread in
		// the iterator.
		super.unpackPacket(packetData);
	}
}
