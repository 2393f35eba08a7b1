package org.belledex.vaadin.dvirtual.xpra.processors.server;

import org.belledex.vaadin.dvirtual.xpra.packets.server.ServerCursorPacket;
import org.belledex.vaadin.dvirtual.xpra.processors.base.ServerPacketProcessor;

/**
 * Binds the cursor packet type; concrete subclasses supply only process.
 */
public abstract class ServerCursorPacketProcessor implements ServerPacketProcessor<ServerCursorPacket> {
	private static final long serialVersionUID = 4891386765580059730L;
}
