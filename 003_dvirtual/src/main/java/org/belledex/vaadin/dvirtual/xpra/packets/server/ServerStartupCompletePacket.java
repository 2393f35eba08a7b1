package org.belledex.vaadin.dvirtual.xpra.packets.server;

import java.util.Iterator;

import org.belledex.vaadin.dvirtual.xpra.packets.PacketType;
import org.belledex.vaadin.dvirtual.xpra.packets.ServerPacket;

/**
 * <body>
 * <p>
 * Indication that the session setup has completed and the application can
 * commence normal operation.
 * </p>
 * </body>
 * 
 */
public class ServerStartupCompletePacket extends ServerPacket {
	private static final long serialVersionUID = 4664961237328690261L;

	/**
	 * Instantiates a new server startup complete packet.
	 */
	public ServerStartupCompletePacket() {
		super(PacketType.Server.STARTUP_COMPLETE.toString());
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
		// This packet carries nothing beyond what the base class reads, so the override only
		// delegates.
		super.unpackPacket(packetData);
	}
}
