package org.belledex.vaadin.dvirtual.xpra.processors.server;

import org.belledex.vaadin.dvirtual.xpra.packets.server.ServerClipboardRequestPacket;
import org.belledex.vaadin.dvirtual.xpra.processors.base.ServerPacketProcessor;

/**
 * Binds the clipboard request packet type; concrete subclasses supply only process.
 */
public abstract class ServerClipboardRequestPacketProcessor implements ServerPacketProcessor<ServerClipboardRequestPacket> {
	private static final long serialVersionUID = -3628500538012883497L;
}
