package org.belledex.vaadin.dvirtual.xpra.packets.client;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;
import org.belledex.vaadin.dvirtual.xpra.packets.ClientPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.PacketType;

/**
 * Class to send disconnect packet to the server, carrying the disconnect cause.
 */
public class ClientDisconnectPacket extends ClientPacket
{

	private static final long serialVersionUID = 4068980895433010206L;

	private String cause = null;

	/**
	 * Disconnect packet.
	 */
	public ClientDisconnectPacket()
	{
		super(PacketType.Client.DISCONNECT.toString());
	}

	/**
	 * The disconnect cause.
	 *
	 * @return the disconnect cause.
	 */
	public String getCause()
	{
		// Null or blank becomes "", so the packet always carries two entries: type and a non-null
		// cause.
		return(StringUtils.defaultIfBlank(cause, ""));
	}

	/** {@inheritDoc} */
	@Override
	public void packPacket(Collection<Object> packetData)
	{
		packetData.add(getPacketType());
		packetData.add(getCause());
	}
}
