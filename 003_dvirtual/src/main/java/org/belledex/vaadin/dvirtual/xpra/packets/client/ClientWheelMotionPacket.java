package org.belledex.vaadin.dvirtual.xpra.packets.client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.belledex.vaadin.dvirtual.xpra.packets.ClientPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.PacketType;

/**
 * <p>
 * Handles a wheel motion packet.
 * </p>
 *
 */
public class ClientWheelMotionPacket extends ClientPacket {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = -6856501701234200043L;

	/** The button. */
	private int button = 0;

	/** The distances. */
	private int distance = 0;

	/** The window id. */
	private int windowId = 0;

	/** The buttons. */
	private List<Integer> buttons = new ArrayList<>();

	/** The pointer position. */
	private List<Integer> pointerPosition = new ArrayList<>(2);

	/** The modifiers. */
	private List<String> modifiers = new ArrayList<>();

	/**
	 * Creates a Wheel motion packet.
	 */
	public ClientWheelMotionPacket() {
		// The position list stays empty and modifiers stays an empty list, so packing this
		// instance sends an empty position.
		super(PacketType.Client.WHEEL_MOTION.toString());
	}

	/**
	 * Creates a Wheel motion packet with the needed motion information.
	 *
	 * @param windowId the window id
	 * @param x the x
	 * @param y the y
	 * @param button the button
	 * @param distance the distance
	 * @param modifiers the modifiers
	 */
	public ClientWheelMotionPacket(int windowId, int x, int y, int button, int distance, List<String> modifiers) {
		super(PacketType.Client.WHEEL_MOTION.toString());
		this.windowId = windowId;
		this.button = button;
		this.distance = distance;
		// The caller's list is stored as is, not copied, so later changes to it show up when the
		// packet is packed. A null list stays null.
		this.modifiers = modifiers;

		// The position is always a two-element [x, y] list when built through this constructor.
		pointerPosition.add(x);
		pointerPosition.add(y);
	}

	/**
	 * Retrieves the window id for this wheel motion packet.
	 *
	 * @return the window ID
	 */
	public int getWindowId() {
		return windowId;
	}

	/**
	 * Retrieves the motion button.
	 *
	 * @return the button
	 */
	public int getButton() {
		return button;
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
	 * Retrieves the motion distance.
	 *
	 * @return the distance
	 */
	public int getDistance() {
		return distance;
	}

	/**
	 * Retrieves the pointer position.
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
	 * Packs the Wheel motion packet from its parameter representation.
	 *
	 * @param packetData
	 */
	@Override
	public void packPacket(Collection<Object> packetData) {
		// The order is fixed: type, window ID, button, distance, [x, y], modifiers, buttons.
		// Unlike the pointer position packet, the two scalar wheel fields come before the position
		// list. Buttons is empty unless a caller fills it through getButtons.
		packetData.add(getPacketType());
		packetData.add(getWindowId());
		packetData.add(getButton());
		packetData.add(getDistance());

		packetData.add(getPointerPosition());
		packetData.add(getModifiers());
		packetData.add(getButtons());
	}
}
