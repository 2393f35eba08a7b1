/*
 * Fixes the type parameter of ServerPacketProcessor to ServerPingPacket, leaving the handling of
 * that packet to concrete subclasses of this abstract class.
 */
package org.belledex.vaadin.dvirtual.xpra.processors.server;

import org.belledex.vaadin.dvirtual.xpra.packets.server.ServerPingPacket;
import org.belledex.vaadin.dvirtual.xpra.processors.base.ServerPacketProcessor;

public abstract class ServerPingPacketProcessor implements ServerPacketProcessor<ServerPingPacket> {
	private static final long serialVersionUID = -1587415303263635165L;
}
