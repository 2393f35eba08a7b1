/*
 * Fixes the type parameter of ServerPacketProcessor to ServerDesktopSizePacket, leaving the
 * handling of that packet to concrete subclasses of this abstract class.
 */
package org.belledex.vaadin.dvirtual.xpra.processors.server;

import org.belledex.vaadin.dvirtual.xpra.packets.server.ServerDesktopSizePacket;
import org.belledex.vaadin.dvirtual.xpra.processors.base.ServerPacketProcessor;

public abstract class ServerDesktopSizePacketProcessor implements ServerPacketProcessor<ServerDesktopSizePacket> {
	private static final long serialVersionUID = 6029718241297022474L;
}
