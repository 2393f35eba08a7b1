package org.belledex.vaadin.dvirtual.xpra.packets.client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.belledex.vaadin.dvirtual.xpra.packets.ClientPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.PacketType;

/**
 * <p>
 * Handles a suspend packet for different {@code Window} objects of a suspended
 * connection.
 * </p>
 *
 */
public class ClientSuspendPacket extends ClientPacket {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = -713672668823630488L;

	/**
	 * Nothing changes this flag after construction, so every packed suspend packet carries true.
	 */
	private boolean suspend = true;

	/** The window ids. */
	private List<Integer> windowIds = new ArrayList<>();

	/**
	 * Creates a Suspend packet.
	 */
	public ClientSuspendPacket() {
		super(PacketType.Client.SUSPEND.toString());
	}

	/**
	 * Creates a Suspend packet with the needed window Identifiers.
	 *
	 * @param windowIds
	 */
	public ClientSuspendPacket(Integer... windowIds) {
		super(PacketType.Client.SUSPEND.toString());
		// Arrays.asList returns a fixed-size list backed by the varargs array. Adding or removing
		// IDs through getWindowIds throws UnsupportedOperationException. With no arguments the
		// list is empty.
		this.windowIds = Arrays.asList(windowIds);
	}

	public boolean isSuspend() {
		return suspend;
	}

	/**
	 * Retrieves the window IDs.
	 *
	 * @return the window IDs
	 */
	public List<Integer> getWindowIds() {
		return windowIds;
	}

	/**
	 * Sets the window IDs to suspend.
	 *
	 * @param windowIds the window IDs to set
	 */
	public void setWindowIds(List<Integer> windowIds) {
		this.windowIds = windowIds;
	}

	/**
	 * Packs the suspend packet from its parameters.
	 *
	 * @param packetData
	 */
	@Override
	public void packPacket(Collection<Object> packetData) {
		// The layout is the type, then the suspend flag, then the window ID list. The list is
		// empty when no IDs were given.
		packetData.add(getPacketType());

		packetData.add(isSuspend());
		packetData.add(getWindowIds());
	}
}
