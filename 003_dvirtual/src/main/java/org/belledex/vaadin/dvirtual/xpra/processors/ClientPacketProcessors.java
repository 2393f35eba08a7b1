/*
 * Registry that maps each client packet type to one processor: callers register handlers with
 * addProcessor and look them up by type with getProcessor.
 */
package org.belledex.vaadin.dvirtual.xpra.processors;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

import org.belledex.vaadin.dvirtual.xpra.packets.PacketType;
import org.belledex.vaadin.dvirtual.xpra.processors.base.ClientPacketProcessor;

public class ClientPacketProcessors implements Serializable {
	private static final long serialVersionUID = 8221625169748122501L;

	private final Map<PacketType.Client, ClientPacketProcessor<?>> processors = new EnumMap<>(PacketType.Client.class);

	public void addProcessor(PacketType.Client type, ClientPacketProcessor<?> processor) {
		// Registering the same type again replaces its earlier processor.
		processors.put(type, processor);
	}

	public ClientPacketProcessor<?> getProcessor(PacketType.Client type) {
		// Yields null when no processor was registered for the type.
		return processors.get(type);
	}
}
