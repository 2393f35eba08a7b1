/*
 * Fixes the type parameter of ServerPacketProcessor to ServerHelloPacket, leaving the handling of
 * that packet to concrete subclasses of this abstract class.
 */
package org.belledex.vaadin.dvirtual.xpra.processors.server;

import org.belledex.vaadin.dvirtual.xpra.packets.server.ServerHelloPacket;
import org.belledex.vaadin.dvirtual.xpra.processors.base.ServerPacketProcessor;

public abstract class ServerHelloPacketProcessor implements ServerPacketProcessor<ServerHelloPacket> {
	private static final long serialVersionUID = 1952622651856132950L;
}
