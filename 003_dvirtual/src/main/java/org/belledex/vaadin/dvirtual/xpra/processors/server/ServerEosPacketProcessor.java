package org.belledex.vaadin.dvirtual.xpra.processors.server;

import org.belledex.vaadin.dvirtual.xpra.packets.server.ServerEosPacket;
import org.belledex.vaadin.dvirtual.xpra.processors.base.ServerPacketProcessor;

/**
 * Binds the eos packet type; concrete subclasses supply only process.
 */
public abstract class ServerEosPacketProcessor implements ServerPacketProcessor<ServerEosPacket> {
	private static final long serialVersionUID = -2353931851576704624L;
}
