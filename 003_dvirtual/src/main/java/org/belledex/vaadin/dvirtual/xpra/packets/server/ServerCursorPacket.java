package org.belledex.vaadin.dvirtual.xpra.packets.server;

import java.util.Iterator;
import java.util.Objects;

import org.belledex.vaadin.dvirtual.xpra.info.PictureEncodingType;
import org.belledex.vaadin.dvirtual.xpra.packets.PacketType;
import org.belledex.vaadin.dvirtual.xpra.packets.ServerPacket;

/**
 * <p>
 * Handles a cursor packet.
 * </p>
 *
 */
public class ServerCursorPacket extends ServerPacket {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 7850719596217637297L;

	/** The image. */
	private byte[] image = null;

	/** The height. */
	private int height = 0;

	/** The x. */
	private int x = 0;

	/** The y. */
	private int y = 0;

	/** The width. */
	private int width = 0;

	/** The encoding type. */
	private PictureEncodingType encodingType = null;

	/**
	 * Creates a Cursor packet.
	 */
	public ServerCursorPacket() {
		super(PacketType.Server.CURSOR.toString());
	}

	/**
	 * Retrieves the encoding type for the picture data in this packet.
	 *
	 * @return the encoding type
	 */
	public PictureEncodingType getEncodingType() {
		return encodingType;
	}

	/**
	 * Retrieves the x.
	 *
	 * @return the x
	 */
	public int getX() {
		return x;
	}

	/**
	 * Retrieves the y.
	 *
	 * @return the y
	 */
	public int getY() {
		return y;
	}

	/**
	 * Retrieves the width.
	 *
	 * @return the width
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * Retrieves the height.
	 *
	 * @return the height
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * Retrieves the data buffer.
	 *
	 * @return the data buffer
	 */
	public byte[] getImage() {
		return image;
	}

	/**
	 * Unpacks the packet content.
	 *
	 * @param packetData
	 */
	@Override
	public void unpackPacket(Iterator<Object> packetData) {
		super.unpackPacket(packetData);

		// index counts the elements consumed after the superclass. Only positions 0, 3, 4, 5, 6
		// and 8 are kept. Every other element, including anything past 8, is consumed and
		// discarded.
		int index = 0;
		while (packetData.hasNext()) {
			switch (index) {
			case 0:
				encodingType = PictureEncodingType.getType(getString(packetData.next()));
				index++;
				break;
			case 3:
				width = getInt(packetData.next());
				index++;
				break;
			case 4:
				height = getInt(packetData.next());
				index++;
				break;
			case 5:
				x = getInt(packetData.next());
				index++;
				break;
			case 6:
				y = getInt(packetData.next());
				index++;
				break;
			case 8:
				image = getByteArray(packetData.next());
				index++;
				break;
			default:
				packetData.next();
				index++;
			}
		}

		// index ends up equal to the number of elements read. With 3 or fewer there is no width,
		// so the encoding becomes UNDEFINED. Otherwise, a null image (for example fewer than 9
		// elements) sets the position to -1, -1.
		if (index <= 3) {
			encodingType = PictureEncodingType.UNDEFINED;
		} else if (Objects.isNull(getImage())) {
			x = -1;
			y = -1;
		}
	}
}
