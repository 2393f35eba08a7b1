package org.belledex.vaadin.dvirtual.xpra.packets.client;

import java.util.Collection;

import org.belledex.vaadin.dvirtual.xpra.packets.ClientPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.PacketType;

/**
 * Class to send close window packet to the server.
 */
public class ClientCloseWindowPacket extends ClientPacket
{
	private static final long serialVersionUID = 4409787939837405859L;

	private int windowId = 0;

	/**
	 * Close window packet.
	 */
	public ClientCloseWindowPacket()
	{
		super(PacketType.Client.CLOSE_WINDOW.toString());
	}

	/**
	 * Close client window packet.
	 *
	 * @param windowId The window id.
	 */
	public ClientCloseWindowPacket(int windowId)
	{
		super(PacketType.Client.CLOSE_WINDOW.toString());

		this.windowId = windowId;
	}

	/**
	 * Get the windows id.
	 *
	 * @return The windows id.
	 */
	public int getWindowId()
	{
		return(windowId);
	}

	/** {@inheritDoc} */
	@Override
	public void packPacket(Collection<Object> packetData)
	{
		// Sends [type, window id]. With the no-argument constructor the window id is 0.
		packetData.add(getPacketType());
		packetData.add(getWindowId());
	}
}
