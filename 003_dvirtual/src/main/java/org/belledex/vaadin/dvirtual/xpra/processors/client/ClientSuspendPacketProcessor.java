/*
 * Abstract base that binds the client processor contract to ClientSuspendPacket, leaving process
 * for a concrete subclass to implement.
 */
package org.belledex.vaadin.dvirtual.xpra.processors.client;

import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientSuspendPacket;
import org.belledex.vaadin.dvirtual.xpra.processors.base.ClientPacketProcessor;

public abstract class ClientSuspendPacketProcessor implements ClientPacketProcessor<ClientSuspendPacket> {
	private static final long serialVersionUID = 6950154223241143660L;
}
