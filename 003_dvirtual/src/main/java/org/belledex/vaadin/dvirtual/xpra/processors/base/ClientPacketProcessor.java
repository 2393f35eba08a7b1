/*
 * Contract for handling one kind of client packet, where T names the packet class accepted.
 */
package org.belledex.vaadin.dvirtual.xpra.processors.base;

import java.io.Serializable;

import org.belledex.vaadin.dvirtual.xpra.packets.ClientPacket;

public interface ClientPacketProcessor<T extends ClientPacket> extends Serializable {
	void process(T packet);
}
