/*
 * Abstract base that fixes the processor's packet type to ClientConfigureWindowPacket, so concrete
 * subclasses supply a process that accepts only that class.
 */
package org.belledex.vaadin.dvirtual.xpra.processors.client;

import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientConfigureWindowPacket;
import org.belledex.vaadin.dvirtual.xpra.processors.base.ClientPacketProcessor;

public abstract class ClientConfigureWindowPacketProcessor implements ClientPacketProcessor<ClientConfigureWindowPacket> {
	private static final long serialVersionUID = -5337891976643912267L;
}
