package org.belledex.vaadin.dvirtual.xpra.packets.client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.belledex.vaadin.dvirtual.xpra.packets.ClientPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.PacketType;

/**
 * Class to send button action packet to the server.
 */
public class ClientButtonActionPacket extends ClientPacket
{
	private static final long serialVersionUID = -6856501701234200043L;

	private boolean buttonPressed = false;
	private int button = 0;
	private int windowId = 0;

	// TODO: identify the button state parameter.
	private List<Integer> buttons = new ArrayList<>();
	/**
	 * Holds exactly two entries, x then y, when built with coordinates. The no-argument
	 * constructor leaves it empty.
	 */
	private List<Integer> pointerPosition = new ArrayList<>(2);
	private List<String> modifiers = new ArrayList<>();

	/**
	 * @see #packPacket(Collection)
	 */
	public ClientButtonActionPacket()
	{
		super(PacketType.Client.BUTTON_ACTION.toString());
	}

	/**
	 * Button action packet.
	 *
	 * @param windowId         Window identifier.
	 * @param x                The x coordinate in the window that is active.
	 * @param y                The y coordinate in the window that is active.
	 * @param button           The button.
	 * @param modifiers        The modifiers.
	 * @param buttonPressed    If the button is pressed.
	 */
	public ClientButtonActionPacket(int windowId, int x, int y, int button,
			List<String> modifiers, boolean buttonPressed)
	{
		super(PacketType.Client.BUTTON_ACTION.toString());

		this.windowId = windowId;
		this.button = button;
		this.buttonPressed = buttonPressed;
		// The caller's list is stored by reference, not copied, so later changes to it show up
		// when the packet is packed.
		this.modifiers = modifiers;
		this.pointerPosition.add(x);
		this.pointerPosition.add(y);
	}

	/**
	 * Window identifier.
	 *
	 * @return The window id.
	 */
	public int getWindowId()
	{
		return(windowId);
	}

	/**
	 * Get the current button.
	 *
	 * @return Current button.
	 */
	public int getButton()
	{
		return(button);
	}

	/**
	 * Check if the button has been pressed.
	 *
	 * @return True for pressed false otherwise.
	 */
	public boolean getButtonPressed()
	{
		return(buttonPressed);
	}

	/**
	 * Get button states.
	 *
	 * @return Buttons states.
	 */
	public List<Integer> getButtons()
	{
		return(buttons);
	}

	/**
	 * Get the pointer position.
	 *
	 * @return Pointer position.
	 */
	public List<Integer> getPointerPosition()
	{
		return(pointerPosition);
	}

	/**
	 * Get pressed modifiers.
	 *
	 * @return Modifiers list.
	 */
	public List<String> getModifiers()
	{
		return(modifiers);
	}

	/** {@inheritDoc} */
	@Override
	public void packPacket(Collection<Object> packetData)
	{
		// Field order is the wire layout: type, window id, button, pressed, [x, y], modifiers,
		// buttons. Nothing in this class adds to the buttons list, so it is sent empty unless a
		// caller fills it through getButtons().
		packetData.add(getPacketType());
		packetData.add(getWindowId());
		packetData.add(getButton());
		packetData.add(getButtonPressed());
		packetData.add(getPointerPosition());
		packetData.add(getModifiers());
		packetData.add(getButtons());
	}
}
