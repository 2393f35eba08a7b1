/*
 * Fixes the type parameter of ServerPacketProcessor to ServerClipboardTokenPacket, so concrete
 * subclasses need only add the handling of that packet.
 */
package org.belledex.vaadin.dvirtual.xpra.processors.server;

import org.belledex.vaadin.dvirtual.xpra.packets.server.ServerClipboardTokenPacket;
import org.belledex.vaadin.dvirtual.xpra.processors.base.ServerPacketProcessor;

public abstract class ServerClipboardTokenPacketProcessor implements ServerPacketProcessor<ServerClipboardTokenPacket> {
	private static final long serialVersionUID = -1917387021196612659L;
}
