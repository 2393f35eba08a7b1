package org.belledex.vaadin.dvirtual.xpra.processors.server;

import org.belledex.vaadin.dvirtual.xpra.packets.server.ServerWindowResizedPacket;
import org.belledex.vaadin.dvirtual.xpra.processors.base.ServerPacketProcessor;

/**
 * Binds the window resized packet type; concrete subclasses supply only process.
 */
public abstract class ServerWindowResizedPacketProcessor implements ServerPacketProcessor<ServerWindowResizedPacket> {
	private static final long serialVersionUID = 3839920124048289859L;
}
