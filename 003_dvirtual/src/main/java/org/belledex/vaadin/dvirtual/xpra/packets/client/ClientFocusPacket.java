package org.belledex.vaadin.dvirtual.xpra.packets.client;

import java.util.Collection;

import org.belledex.vaadin.dvirtual.xpra.packets.ClientPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.PacketType;

/**
 * Class to send focus packet to the server.
 */
public class ClientFocusPacket extends ClientPacket
{
	private static final long serialVersionUID = -7367315734260622308L;

	private int windowId = 0;

	/**
	 * Focus window packet.
	 */
	public ClientFocusPacket()
	{
		super(PacketType.Client.FOCUS.toString());
	}

	/**
	 * Focus on a window packet.
	 *
	 * @param windowId Window to focus.
	 */
	public ClientFocusPacket(int windowId)
	{
		super(PacketType.Client.FOCUS.toString());

		this.windowId = windowId;
	}

	/**
	 * Get the window ID.
	 *
	 * @return Window ID.
	 */
	public int getWindowId()
	{
		return(windowId);
	}

	/** {@inheritDoc} */
	@Override
	public void packPacket(Collection<Object> packetData)
	{
		packetData.add(getPacketType());
		// Sends [type, window id]. The no-argument constructor leaves the id at 0.
		packetData.add(windowId);
	}
}
