/*
 * Abstract base that fixes the processor's packet type to ClientPingEchoPacket, so subclasses
 * supply a process that accepts only that class.
 */
package org.belledex.vaadin.dvirtual.xpra.processors.client;

import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientPingEchoPacket;
import org.belledex.vaadin.dvirtual.xpra.processors.base.ClientPacketProcessor;

public abstract class ClientPingEchoPacketProcessor implements ClientPacketProcessor<ClientPingEchoPacket> {
	private static final long serialVersionUID = -4412602691715954770L;
}
