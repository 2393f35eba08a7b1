/*
 * Abstract base that fixes the processor's packet type to ClientPointerPositionPacket, so concrete
 * subclasses supply a process that accepts only that class.
 */
package org.belledex.vaadin.dvirtual.xpra.processors.client;

import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientPointerPositionPacket;
import org.belledex.vaadin.dvirtual.xpra.processors.base.ClientPacketProcessor;

public abstract class ClientPointerPositionPacketProcessor implements ClientPacketProcessor<ClientPointerPositionPacket> {
	private static final long serialVersionUID = -1948467898212666860L;
}
