/*
 * Abstract base that fixes the processor's packet type to ClientKeyActionPacket, so subclasses
 * supply a process that accepts only that class.
 */
package org.belledex.vaadin.dvirtual.xpra.processors.client;

import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientKeyActionPacket;
import org.belledex.vaadin.dvirtual.xpra.processors.base.ClientPacketProcessor;

public abstract class ClientKeyActionPacketProcessor implements ClientPacketProcessor<ClientKeyActionPacket> {
	private static final long serialVersionUID = 6798936301285344213L;
}
