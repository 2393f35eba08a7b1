package org.belledex.vaadin.dvirtual.xpra.packets.server;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.MapUtils;
import org.belledex.vaadin.dvirtual.xpra.info.PictureEncodingType;
import org.belledex.vaadin.dvirtual.xpra.packets.PacketType;
import org.belledex.vaadin.dvirtual.xpra.packets.ServerPacket;

/**
 * <p>
 * Handles a draw packet.
 * </p>
 *
 */
public class ServerDrawPacket extends ServerPacket {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 8242081167959741312L;

	/** The Constant FLUSH. */
	private static final String FLUSH = "flush";

	/** The image. */
	private byte[] image = null;

	/** The height. */
	private int height = 0;

	/** The packet sequence. */
	private int packetSequence = 0;

	/** The row stride. */
	private int rowStride = 0;

	/** The x. */
	private int x = 0;

	/** The y. */
	private int y = 0;

	/** The width. */
	private int width = 0;

	/** The window id. */
	private int windowId = 0;

	/** The options. */
	private Map<String, String> options = new HashMap<>();

	/** The picture encoding type. */
	private PictureEncodingType pictureEncodingType = null;

	/**
	 * Creates a Draw packet.
	 */
	public ServerDrawPacket() {
		super(PacketType.Server.DRAW.toString());
	}

	/**
	 * Creates a Draw packet with the window ID of this packet.
	 *
	 * @param windowId
	 */
	public ServerDrawPacket(int windowId) {
		// Only the window ID is set here. Every other field keeps its default until unpackPacket
		// runs.
		super(PacketType.Server.DRAW.toString());
		this.windowId = windowId;
	}

	/**
	 * Retrieves the window id for this draw packet.
	 *
	 * @return the window id
	 */
	public int getWindowId() {
		return windowId;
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
	 * Retrieves the encoding type for the picture data in this packet.
	 *
	 * @return the encoding type
	 */
	public PictureEncodingType getPictureEncodingType() {
		return pictureEncodingType;
	}

	/**
	 * Retrieves the data image.
	 *
	 * @return the data image
	 */
	public byte[] getImage() {
		return image;
	}

	/**
	 * Retrieves the options.
	 *
	 * @return the options
	 */
	public Map<String, String> getOptions() {
		return options;
	}

	/**
	 * Retrieves the packet sequence.
	 *
	 * @return the packetSequence
	 */
	public int getPacketSequence() {
		return packetSequence;
	}

	/**
	 * Retrieves the row stride.
	 *
	 * @return the rowStride
	 */
	public int getRowStride() {
		return rowStride;
	}

	/**
	 * This is true when options holds a non-null "flush" value, whatever that value is.
	 */
	public boolean isFlushPacket() {
		return Objects.nonNull(MapUtils.getObject(options, FLUSH));
	}

	/**
	 * This is always the opposite of isFlushPacket, because an empty or null map also has no
	 * "flush" value.
	 */
	public boolean isLastFlushPacket() {
		return MapUtils.isEmpty(options) || Objects.isNull(MapUtils.getObject(options, FLUSH));
	}

	/**
	 * Unpacks the packet content.
	 *
	 * @param packetData
	 */
	@Override
	public void unpackPacket(Iterator<Object> packetData) {
		super.unpackPacket(packetData);

		// Nine elements are required, in this order: window ID, x, y, width, height, encoding
		// name, image bytes, packet sequence, row stride. A missing one makes next() throw.
		windowId = getInt(packetData.next());
		x = getInt(packetData.next());
		y = getInt(packetData.next());
		width = getInt(packetData.next());
		height = getInt(packetData.next());
		pictureEncodingType = PictureEncodingType.getType(getString(packetData.next()));
		image = getByteArray(packetData.next());
		packetSequence = getInt(packetData.next());
		rowStride = getInt(packetData.next());

		// The options element is optional. Without it, options keeps its current map, which is
		// empty on a fresh instance, so both flush checks treat the packet as not flushing.
		if (packetData.hasNext()) {
			options = getMap(packetData.next());
		}
	}
}
