/*
 * Abstract base that binds the client processor contract to ClientDisconnectPacket, leaving
 * process for a concrete subclass to implement.
 */
package org.belledex.vaadin.dvirtual.xpra.processors.client;

import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientDisconnectPacket;
import org.belledex.vaadin.dvirtual.xpra.processors.base.ClientPacketProcessor;

public abstract class ClientDisconnectPacketProcessor implements ClientPacketProcessor<ClientDisconnectPacket> {
	private static final long serialVersionUID = 388714815632868904L;
}
