/*
 * Abstract base that binds the client processor contract to ClientCloseWindowPacket, leaving
 * process for a concrete subclass to implement.
 */
package org.belledex.vaadin.dvirtual.xpra.processors.client;

import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientCloseWindowPacket;
import org.belledex.vaadin.dvirtual.xpra.processors.base.ClientPacketProcessor;

public abstract class ClientCloseWindowPacketProcessor implements ClientPacketProcessor<ClientCloseWindowPacket> {
	private static final long serialVersionUID = 6875142169668182291L;
}
