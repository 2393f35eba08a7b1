/*
 * Fixes the type parameter of ServerPacketProcessor to ServerSetDeflatePacket, leaving the
 * handling of that packet to concrete subclasses of this abstract class.
 */
package org.belledex.vaadin.dvirtual.xpra.processors.server;

import org.belledex.vaadin.dvirtual.xpra.packets.server.ServerSetDeflatePacket;
import org.belledex.vaadin.dvirtual.xpra.processors.base.ServerPacketProcessor;

public abstract class ServerSetDeflatePacketProcessor implements ServerPacketProcessor<ServerSetDeflatePacket> {
	private static final long serialVersionUID = -8425763037098422648L;
}
