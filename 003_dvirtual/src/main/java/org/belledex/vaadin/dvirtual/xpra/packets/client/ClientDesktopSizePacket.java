package org.belledex.vaadin.dvirtual.xpra.packets.client;

import java.util.Collection;

import org.belledex.vaadin.dvirtual.info.ClientProperties;
import org.belledex.vaadin.dvirtual.xpra.packets.ClientPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.PacketType;

/**
 * Sent with the server session is already loaded and ready to start receiving UI details.
 *
 * <pre><code class="language-tt">i-desktopu[824, 624, [[824,624]]]
 * DEBUG: [824, 624, [[824,624]]]
 * DEBUG: b'i-desktopu' 
 * </code></pre> 
 */
public class ClientDesktopSizePacket extends ClientPacket
{
	private static final long serialVersionUID = -4858474187170070510L;

	/**
	 * Only used when packing, as input to the screen sizes. It is not sent as a field of its own.
	 */
	private int dpi = 0;
	private int height = 0;
	private int width = 0;

	/**
	 * Desktop size packet.
	 */
	public ClientDesktopSizePacket()
	{
		super(PacketType.Client.DESKTOP_SIZE.toString());
	}

	/**
	 * Desktop size packet.
	 *
	 * @param width  Screen width.
	 * @param height Screen height.
	 * @param dpi    Screen DPI.
	 */
	public ClientDesktopSizePacket(int width, int height, int dpi)
	{
		super(PacketType.Client.DESKTOP_SIZE.toString());

		this.width = width;
		this.height = height;
		this.dpi = dpi;
	}

	/**
	 * Screen height.
	 *
	 * @return Screen height.
	 */
	public int getHeight()
	{
		return(height);
	}

	/**
	 * Screen width.
	 *
	 * @return Screen width.
	 */
	public int getWidth()
	{
		return(width);
	}

	/** {@inheritDoc} */
	@Override
	public void packPacket(Collection<Object> packetData)
	{
		packetData.add(getPacketType());
		packetData.add(width);
		packetData.add(height);
		// Width and height are sent twice: as the plain pair, then inside the value getScreenSizes
		// builds from them and dpi, as in the [824, 624, [[824,624]]] sample.
		packetData.add(ClientProperties.getScreenSizes(width, height, dpi));
	}
}
