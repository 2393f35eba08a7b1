package org.belledex.vaadin.dvirtual.xpra.processors.server;

import org.belledex.vaadin.dvirtual.xpra.packets.server.ServerNewWindowPacket;
import org.belledex.vaadin.dvirtual.xpra.processors.base.ServerPacketProcessor;

/**
 * Binds the new window packet type; concrete subclasses supply only process.
 */
public abstract class ServerNewWindowPacketProcessor implements ServerPacketProcessor<ServerNewWindowPacket> {
	private static final long serialVersionUID = -3684815691335561226L;
}
