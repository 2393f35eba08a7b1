/*
 * Fixes the type parameter of ServerPacketProcessor to ServerPingEchoPacket, leaving the handling
 * of that packet to concrete subclasses of this abstract class.
 */
package org.belledex.vaadin.dvirtual.xpra.processors.server;

import org.belledex.vaadin.dvirtual.xpra.packets.server.ServerPingEchoPacket;
import org.belledex.vaadin.dvirtual.xpra.processors.base.ServerPacketProcessor;

public abstract class ServerPingEchoPacketProcessor implements ServerPacketProcessor<ServerPingEchoPacket> {
	private static final long serialVersionUID = 7052508346564528104L;
}
