/*
 * Abstract base that binds the client processor contract to ClientPingPacket, leaving process for
 * a concrete subclass to implement.
 */
package org.belledex.vaadin.dvirtual.xpra.processors.client;

import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientPingPacket;
import org.belledex.vaadin.dvirtual.xpra.processors.base.ClientPacketProcessor;

public abstract class ClientPingPacketProcessor implements ClientPacketProcessor<ClientPingPacket> {
	private static final long serialVersionUID = -8289495326963055561L;
}
