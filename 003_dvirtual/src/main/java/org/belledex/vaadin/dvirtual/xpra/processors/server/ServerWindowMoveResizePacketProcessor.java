package org.belledex.vaadin.dvirtual.xpra.processors.server;

import org.belledex.vaadin.dvirtual.xpra.packets.server.ServerWindowMoveResizePacket;
import org.belledex.vaadin.dvirtual.xpra.processors.base.ServerPacketProcessor;

/**
 * Binds the window move resize packet type; concrete subclasses supply only process.
 */
public abstract class ServerWindowMoveResizePacketProcessor implements ServerPacketProcessor<ServerWindowMoveResizePacket> {
	private static final long serialVersionUID = -4126447449018509903L;
}
