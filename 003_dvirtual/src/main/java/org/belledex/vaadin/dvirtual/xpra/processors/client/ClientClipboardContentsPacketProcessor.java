/*
 * Abstract base that binds the client processor contract to ClientClipboardContentsPacket, leaving
 * process for a concrete subclass to implement.
 */
package org.belledex.vaadin.dvirtual.xpra.processors.client;

import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientClipboardContentsPacket;
import org.belledex.vaadin.dvirtual.xpra.processors.base.ClientPacketProcessor;

public abstract class ClientClipboardContentsPacketProcessor
		implements ClientPacketProcessor<ClientClipboardContentsPacket> {
	private static final long serialVersionUID = 1478867852040533386L;
}
