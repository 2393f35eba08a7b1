package org.belledex.vaadin.dvirtual.xpra.processors.server;

import org.belledex.vaadin.dvirtual.xpra.packets.server.ServerConfigureOverrideRedirectPacket;
import org.belledex.vaadin.dvirtual.xpra.processors.base.ServerPacketProcessor;

/**
 * Binds the configure override redirect packet type; concrete subclasses supply only process.
 */
public abstract class ServerConfigureOverrideRedirectPacketProcessor implements ServerPacketProcessor<ServerConfigureOverrideRedirectPacket> {
	private static final long serialVersionUID = -7561315818300226726L;
}
