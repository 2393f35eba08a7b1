package org.belledex.vaadin.dvirtual.xpra.processors.server;

import org.belledex.vaadin.dvirtual.xpra.packets.server.ServerDrawPacket;
import org.belledex.vaadin.dvirtual.xpra.processors.base.ServerPacketProcessor;

/**
 * Binds the draw packet type; concrete subclasses supply only process.
 */
public abstract class ServerDrawPacketProcessor implements ServerPacketProcessor<ServerDrawPacket> {
	private static final long serialVersionUID = -4210510651926632891L;
}
