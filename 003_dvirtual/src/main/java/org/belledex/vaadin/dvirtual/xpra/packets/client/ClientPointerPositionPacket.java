package org.belledex.vaadin.dvirtual.xpra.packets.client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.belledex.vaadin.dvirtual.xpra.packets.ClientPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.PacketType;

/**
 * <p>
 * Handles a pointer position change packet.
 * </p>
 *
 */
public class ClientPointerPositionPacket extends ClientPacket {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = -9155440005344265502L;

	/** The window id. */
	private int windowId = 0;

	/** The pressed buttons. */
	private List<Integer> buttons = new ArrayList<>();

	/** The pointer position. */
	private List<Integer> pointerPosition = new ArrayList<>(2);

	/** The modifiers. */
	private List<String> modifiers = new ArrayList<>();

	/**
	 * Creates a Pointer position packet.
	 */
	public ClientPointerPositionPacket() {
		super(PacketType.Client.POINTER_POSITION.toString());
	}

	/**
	 * Creates a Pointer position packet with the needed pointer data.
	 *
	 * @param windowId
	 * @param x
	 * @param y
	 * @param modifiers
	 */
	public ClientPointerPositionPacket(int windowId, int x, int y, List<String> modifiers) {
		super(PacketType.Client.POINTER_POSITION.toString());
		this.windowId = windowId;
		// The caller's list is stored as is, not copied, so later changes to it show up when the
		// packet is packed. A null list stays null.
		this.modifiers = modifiers;

		// The position is always a two-element [x, y] list. The no-argument constructor leaves it
		// empty.
		pointerPosition.add(x);
		pointerPosition.add(y);
	}

	/**
	 * Retrieves the window ID for this Pointer position packet.
	 *
	 * @return the window ID
	 */
	public int getWindowId() {
		return windowId;
	}

	/**
	 * Retrieves the pressed/active buttons when packet was generated. Always empty.
	 *
	 * @return the buttons
	 */
	public List<Integer> getButtons() {
		// Always empty?
		return buttons;
	}

	/**
	 * Retrieves the pointer position for this packet.
	 *
	 * @return the pointer position
	 */
	public List<Integer> getPointerPosition() {
		return pointerPosition;
	}

	/**
	 * Retrieves the modifiers for this packet.
	 *
	 * @return the modifiers
	 */
	public List<String> getModifiers() {
		return modifiers;
	}

	/**
	 * Packs the Pointer Position packet from its parameters.
	 *
	 * @param packetData
	 */
	@Override
	public void packPacket(Collection<Object> packetData) {
		// The order is fixed: type, window ID, [x, y], modifiers, buttons. Nothing in this class
		// adds to buttons, so it is packed as an empty list unless a caller fills it through
		// getButtons.
		packetData.add(getPacketType());
		packetData.add(getWindowId());
		packetData.add(getPointerPosition());
		packetData.add(getModifiers());
		packetData.add(getButtons());
	}
}
