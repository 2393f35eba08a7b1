package org.belledex.vaadin.dvirtual.xpra.processors.server;

import org.belledex.vaadin.dvirtual.xpra.packets.server.ServerStartupCompletePacket;
import org.belledex.vaadin.dvirtual.xpra.processors.base.ServerPacketProcessor;

/**
 * Binds the startup complete packet type; concrete subclasses supply only process.
 */
public abstract class ServerStartupCompletePacketProcessor implements ServerPacketProcessor<ServerStartupCompletePacket> {
	private static final long serialVersionUID = 2730082748384213315L;
}
