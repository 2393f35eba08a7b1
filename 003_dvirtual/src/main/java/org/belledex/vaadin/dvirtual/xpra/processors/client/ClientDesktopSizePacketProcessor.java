/*
 * Abstract base that fixes the processor's packet type to ClientDesktopSizePacket, so subclasses
 * supply a process that accepts only that class.
 */
package org.belledex.vaadin.dvirtual.xpra.processors.client;

import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientDesktopSizePacket;
import org.belledex.vaadin.dvirtual.xpra.processors.base.ClientPacketProcessor;

public abstract class ClientDesktopSizePacketProcessor implements ClientPacketProcessor<ClientDesktopSizePacket> {
	private static final long serialVersionUID = -6715113437343046476L;
}
