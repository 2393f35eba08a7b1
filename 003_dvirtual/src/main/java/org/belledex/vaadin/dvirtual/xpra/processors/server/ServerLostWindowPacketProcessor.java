package org.belledex.vaadin.dvirtual.xpra.processors.server;

import org.belledex.vaadin.dvirtual.xpra.packets.server.ServerLostWindowPacket;
import org.belledex.vaadin.dvirtual.xpra.processors.base.ServerPacketProcessor;

/**
 * Binds the lost window packet type; concrete subclasses supply only process.
 */
public abstract class ServerLostWindowPacketProcessor implements ServerPacketProcessor<ServerLostWindowPacket> {
	private static final long serialVersionUID = -5943722213852697300L;
}
