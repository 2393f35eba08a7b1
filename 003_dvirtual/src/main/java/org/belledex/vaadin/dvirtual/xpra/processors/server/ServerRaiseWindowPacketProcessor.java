package org.belledex.vaadin.dvirtual.xpra.processors.server;

import org.belledex.vaadin.dvirtual.xpra.packets.server.ServerRaiseWindowPacket;
import org.belledex.vaadin.dvirtual.xpra.processors.base.ServerPacketProcessor;

/**
 * Binds the raise window packet type; concrete subclasses supply only process.
 */
public abstract class ServerRaiseWindowPacketProcessor implements ServerPacketProcessor<ServerRaiseWindowPacket> {
	private static final long serialVersionUID = -3906954471823748099L;
}
