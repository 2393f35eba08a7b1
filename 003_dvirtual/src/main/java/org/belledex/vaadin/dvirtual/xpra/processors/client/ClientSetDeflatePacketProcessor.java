/*
 * Abstract base that fixes the processor's packet type to ClientSetDeflatePacket, so subclasses
 * supply a process that accepts only that class.
 */
package org.belledex.vaadin.dvirtual.xpra.processors.client;

import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientSetDeflatePacket;
import org.belledex.vaadin.dvirtual.xpra.processors.base.ClientPacketProcessor;

public abstract class ClientSetDeflatePacketProcessor implements ClientPacketProcessor<ClientSetDeflatePacket> {
	private static final long serialVersionUID = -8949556761457330223L;
}
