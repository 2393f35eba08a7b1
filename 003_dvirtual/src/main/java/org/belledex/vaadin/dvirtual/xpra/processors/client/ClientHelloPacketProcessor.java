/*
 * Abstract base that binds the client processor contract to ClientHelloPacket, leaving process for
 * a concrete subclass to implement.
 */
package org.belledex.vaadin.dvirtual.xpra.processors.client;

import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientHelloPacket;
import org.belledex.vaadin.dvirtual.xpra.processors.base.ClientPacketProcessor;

public abstract class ClientHelloPacketProcessor implements ClientPacketProcessor<ClientHelloPacket> {
	private static final long serialVersionUID = 127243387061639214L;
}
