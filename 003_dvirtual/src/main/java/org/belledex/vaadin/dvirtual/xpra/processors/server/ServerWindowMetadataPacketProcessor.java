package org.belledex.vaadin.dvirtual.xpra.processors.server;

import org.belledex.vaadin.dvirtual.xpra.packets.server.ServerWindowMetadataPacket;
import org.belledex.vaadin.dvirtual.xpra.processors.base.ServerPacketProcessor;

/**
 * Binds the window metadata packet type; concrete subclasses supply only process.
 */
public abstract class ServerWindowMetadataPacketProcessor implements ServerPacketProcessor<ServerWindowMetadataPacket> {
	private static final long serialVersionUID = 3205653247717911312L;
}
