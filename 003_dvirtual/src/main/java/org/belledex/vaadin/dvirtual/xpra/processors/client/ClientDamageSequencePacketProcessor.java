/*
 * Abstract base that binds the client processor contract to ClientDamageSequencePacket, leaving
 * process for a concrete subclass to implement.
 */
package org.belledex.vaadin.dvirtual.xpra.processors.client;

import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientDamageSequencePacket;
import org.belledex.vaadin.dvirtual.xpra.processors.base.ClientPacketProcessor;

public abstract class ClientDamageSequencePacketProcessor implements ClientPacketProcessor<ClientDamageSequencePacket> {
	private static final long serialVersionUID = -719748442121015464L;
}
