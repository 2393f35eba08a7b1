/*
 * Abstract base that binds the client processor contract to ClientWheelMotionPacket, leaving
 * process for a concrete subclass to implement.
 */
package org.belledex.vaadin.dvirtual.xpra.processors.client;

import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientWheelMotionPacket;
import org.belledex.vaadin.dvirtual.xpra.processors.base.ClientPacketProcessor;

public abstract class ClientWheelMotionPacketProcessor implements ClientPacketProcessor<ClientWheelMotionPacket> {
	private static final long serialVersionUID = 551511778250035001L;
}
