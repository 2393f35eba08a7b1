/*
 * Abstract base that binds the client processor contract to ClientResumePacket, leaving process
 * for a concrete subclass to implement.
 */
package org.belledex.vaadin.dvirtual.xpra.processors.client;

import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientResumePacket;
import org.belledex.vaadin.dvirtual.xpra.processors.base.ClientPacketProcessor;

public abstract class ClientResumePacketProcessor implements ClientPacketProcessor<ClientResumePacket> {
	private static final long serialVersionUID = 8779091641025784040L;
}
