/*
 * Abstract base that fixes the processor's packet type to ClientClipboardContentsNonePacket, so
 * concrete subclasses supply a process that receives only that class.
 */
package org.belledex.vaadin.dvirtual.xpra.processors.client;

import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientClipboardContentsNonePacket;
import org.belledex.vaadin.dvirtual.xpra.processors.base.ClientPacketProcessor;

public abstract class ClientClipboardContentsNonePacketProcessor
		implements ClientPacketProcessor<ClientClipboardContentsNonePacket> {
	private static final long serialVersionUID = 1478867852040533386L;
}
