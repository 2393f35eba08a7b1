/*
 * Fixes the type parameter of ServerPacketProcessor to ServerDisconnectPacket, leaving the
 * handling of that packet to concrete subclasses of this abstract class.
 */
package org.belledex.vaadin.dvirtual.xpra.processors.server;

import org.belledex.vaadin.dvirtual.xpra.packets.server.ServerDisconnectPacket;
import org.belledex.vaadin.dvirtual.xpra.processors.base.ServerPacketProcessor;

public abstract class ServerDisconnectPacketProcessor implements ServerPacketProcessor<ServerDisconnectPacket> {
	private static final long serialVersionUID = 5656737394922367923L;
}
