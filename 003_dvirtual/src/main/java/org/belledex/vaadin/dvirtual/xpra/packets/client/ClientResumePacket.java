package org.belledex.vaadin.dvirtual.xpra.packets.client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.belledex.vaadin.dvirtual.xpra.packets.ClientPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.PacketType;

/**
 * <p>
 * Handles a resume packet for different {@code Window} objects of a suspended
 * connection.
 * </p>
 *
 */
public class ClientResumePacket extends ClientPacket {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 2137899036303886929L;

	/**
	 * Nothing changes this flag after construction, so every packed resume packet carries true.
	 */
	private boolean resume = true;

	/** The window ids. */
	private List<Integer> windowIds = new ArrayList<>();

	/**
	 * Creates a Resume packet.
	 */
	public ClientResumePacket() {
		super(PacketType.Client.RESUME.toString());
	}

	/**
	 * Creates a Resume packet with the needed window Identifiers.
	 *
	 * @param windowIds
	 */
	public ClientResumePacket(Integer... windowIds) {
		super(PacketType.Client.RESUME.toString());
		// Arrays.asList returns a fixed-size list backed by the varargs array. Adding or removing
		// IDs through getWindowIds throws UnsupportedOperationException. With no arguments the
		// list is empty.
		this.windowIds = Arrays.asList(windowIds);
	}

	public boolean isResume() {
		return resume;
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
	 * Sets the window IDs to resume.
	 *
	 * @param windowIds the window IDs to set
	 */
	public void setWindowIds(List<Integer> windowIds) {
		this.windowIds = windowIds;
	}

	/**
	 * Packs the resume packet from its parameters.
	 *
	 * @param packetData
	 */
	@Override
	public void packPacket(Collection<Object> packetData) {
		// The layout is the type, then the resume flag, then the window ID list. The list is empty
		// when no IDs were given.
		packetData.add(getPacketType());

		packetData.add(isResume());
		packetData.add(getWindowIds());
	}
}
