/*
 * Abstract base that binds the client processor contract to ClientButtonActionPacket, leaving
 * process for a concrete subclass to implement.
 */
package org.belledex.vaadin.dvirtual.xpra.processors.client;

import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientButtonActionPacket;
import org.belledex.vaadin.dvirtual.xpra.processors.base.ClientPacketProcessor;

public abstract class ClientButtonActionPacketProcessor implements ClientPacketProcessor<ClientButtonActionPacket> {
	private static final long serialVersionUID = -2584875977680384680L;
}
