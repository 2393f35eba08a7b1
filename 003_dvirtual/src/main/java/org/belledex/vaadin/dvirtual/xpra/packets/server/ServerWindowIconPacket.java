package org.belledex.vaadin.dvirtual.xpra.packets.server;

import java.util.Iterator;

import org.belledex.vaadin.dvirtual.xpra.info.PictureEncodingType;
import org.belledex.vaadin.dvirtual.xpra.packets.PacketType;
import org.belledex.vaadin.dvirtual.xpra.packets.ServerPacket;

/**
 * <body>
 * <p>
 * The WINDOW_ICON packet allows to set in our screen the icon of the window.
 * </p>
 * </body>
 * 
 */
public class ServerWindowIconPacket extends ServerPacket {
	private static final long serialVersionUID = -752015672141869833L;
	private int height = 0;
	private int width = 0;
	private int windowId = 0;
	/**
	 * Both stay null until unpackPacket runs. getIcon in ServerWindowMetadataPacket returns such
	 * an unread instance when there is no icon entry.
	 */
	private PictureEncodingType pictureEncodingType = null;
	private byte[] image = null;

	/**
	 * Instantiates a new server window icon packet.
	 */
	public ServerWindowIconPacket() {
		super(PacketType.Server.WINDOW_ICON.toString());
	}

	/**
	 * Instantiates a new server window icon packet.
	 *
	 * @param windowId the window id
	 */
	public ServerWindowIconPacket(int windowId) {
		super(PacketType.Server.WINDOW_ICON.toString());
		this.windowId = windowId;
	}

	/**
	 * Gets the window id.
	 * 
	 * @return the window id
	 */
	public int getWindowId() {
		return windowId;
	}

	/**
	 * Gets the icon's width.
	 * 
	 * @return the width
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * Gets the icon's height.
	 * 
	 * @return the height
	 */
	public int getHeight() {
		return height;
	}

	public PictureEncodingType getPictureEncodingType() {
		return pictureEncodingType;
	}

	public byte[] getImage() {
		return image;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.belledex.vaadin.dvirtual.xpra.packets.ServerPacket#unpackPacket(java.util.
	 * Iterator)
	 */
	@Override
	public void unpackPacket(Iterator<Object> packetData) {
		super.unpackPacket(packetData);
		// Payload order is window id, width, height, encoding name, then the image bytes.
		windowId = getInt(packetData.next());
		width = getInt(packetData.next());
		height = getInt(packetData.next());
		// The encoding arrives as a string and is mapped by PictureEncodingType.getType.
		pictureEncodingType = PictureEncodingType.getType(getString(packetData.next()));
		// getImage returns this array itself, so every caller shares the same bytes.
		image = getByteArray(packetData.next());
	}
}
