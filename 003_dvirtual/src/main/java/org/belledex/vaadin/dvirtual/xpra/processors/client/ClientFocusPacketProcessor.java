/*
 * Abstract base that fixes the processor's packet type to ClientFocusPacket, so subclasses supply
 * a process that accepts only that class.
 */
package org.belledex.vaadin.dvirtual.xpra.processors.client;

import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientFocusPacket;
import org.belledex.vaadin.dvirtual.xpra.processors.base.ClientPacketProcessor;

public abstract class ClientFocusPacketProcessor implements ClientPacketProcessor<ClientFocusPacket> {
	private static final long serialVersionUID = 3364461752516634129L;
}
