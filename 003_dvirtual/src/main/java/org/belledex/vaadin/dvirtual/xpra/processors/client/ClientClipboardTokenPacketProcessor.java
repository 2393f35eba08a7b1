/*
 * Abstract base that fixes the processor's packet type to ClientClipboardTokenPacket, so concrete
 * subclasses supply a process that accepts only that class.
 */
package org.belledex.vaadin.dvirtual.xpra.processors.client;

import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientClipboardTokenPacket;
import org.belledex.vaadin.dvirtual.xpra.processors.base.ClientPacketProcessor;

public abstract class ClientClipboardTokenPacketProcessor implements ClientPacketProcessor<ClientClipboardTokenPacket> {
	private static final long serialVersionUID = -4907188491435193866L;
}
