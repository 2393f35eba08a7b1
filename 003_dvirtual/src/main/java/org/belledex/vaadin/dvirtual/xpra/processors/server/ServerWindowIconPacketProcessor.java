package org.belledex.vaadin.dvirtual.xpra.processors.server;

import org.belledex.vaadin.dvirtual.xpra.packets.server.ServerWindowIconPacket;
import org.belledex.vaadin.dvirtual.xpra.processors.base.ServerPacketProcessor;

/**
 * Binds the window icon packet type; concrete subclasses supply only process.
 */
public abstract class ServerWindowIconPacketProcessor implements ServerPacketProcessor<ServerWindowIconPacket> {
	private static final long serialVersionUID = -2899030006129964630L;
}
