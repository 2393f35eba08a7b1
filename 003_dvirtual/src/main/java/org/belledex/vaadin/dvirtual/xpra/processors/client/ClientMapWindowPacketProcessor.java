/*
 * Abstract base that binds the client processor contract to ClientMapWindowPacket, leaving process
 * for a concrete subclass to implement.
 */
package org.belledex.vaadin.dvirtual.xpra.processors.client;

import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientMapWindowPacket;
import org.belledex.vaadin.dvirtual.xpra.processors.base.ClientPacketProcessor;

public abstract class ClientMapWindowPacketProcessor implements ClientPacketProcessor<ClientMapWindowPacket> {
	private static final long serialVersionUID = 2847627442035792777L;
}
