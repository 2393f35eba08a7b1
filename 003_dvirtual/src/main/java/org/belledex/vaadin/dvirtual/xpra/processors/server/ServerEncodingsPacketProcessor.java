package org.belledex.vaadin.dvirtual.xpra.processors.server;

import org.belledex.vaadin.dvirtual.xpra.packets.server.ServerEncodingsPacket;
import org.belledex.vaadin.dvirtual.xpra.processors.base.ServerPacketProcessor;

/**
 * Binds the encodings packet type; concrete subclasses supply only process.
 */
public abstract class ServerEncodingsPacketProcessor implements ServerPacketProcessor<ServerEncodingsPacket> {
	private static final long serialVersionUID = -3507649212400433275L;
}
