package org.belledex.vaadin.dvirtual.xpra.processors.server;

import org.belledex.vaadin.dvirtual.xpra.packets.server.ServerNewOverrideRedirectPacket;
import org.belledex.vaadin.dvirtual.xpra.processors.base.ServerPacketProcessor;

/**
 * Binds the new override redirect packet type; concrete subclasses supply only process.
 */
public abstract class ServerNewOverrideRedirectPacketProcessor implements ServerPacketProcessor<ServerNewOverrideRedirectPacket> {
	private static final long serialVersionUID = -4058328039203991995L;
}
