package org.belledex.vaadin.dvirtual.xpra.processors.server;

import org.belledex.vaadin.dvirtual.xpra.packets.server.ServerSetClipboardEnabledPacket;
import org.belledex.vaadin.dvirtual.xpra.processors.base.ServerPacketProcessor;

/**
 * Binds the set clipboard enabled packet type; concrete subclasses supply only process.
 */
public abstract class ServerSetClipboardEnabledPacketProcessor implements ServerPacketProcessor<ServerSetClipboardEnabledPacket> {
	private static final long serialVersionUID = -6247532119144455110L;
}
