/*
 * Abstract base that fixes the processor's packet type to ClientUnmapWindowPacket, so subclasses
 * supply a process that accepts only that class.
 */
package org.belledex.vaadin.dvirtual.xpra.processors.client;

import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientUnmapWindowPacket;
import org.belledex.vaadin.dvirtual.xpra.processors.base.ClientPacketProcessor;

public abstract class ClientUnmapWindowPacketProcessor implements ClientPacketProcessor<ClientUnmapWindowPacket> {
	private static final long serialVersionUID = -6358185844353550473L;
}
