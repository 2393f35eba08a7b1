package org.belledex.vaadin.dvirtual.xpra.packets.client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.belledex.vaadin.dvirtual.xpra.packets.ClientPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.PacketType;

/**
 * Class to send key action packet to the server. Example:
 * 
 * <pre>
 * <code class="language-tt">DEBUG: [1, 'w', True, ['control'], 119, 'w', 24]
 * DEBUG: b'key-action'
 * </code></pre>
 */
public class ClientKeyActionPacket extends ClientPacket
{
	private static final long serialVersionUID = 4453314058167930717L;

	private boolean keyPressed = false;
	/**
	 * No constructor or setter assigns group, so it is sent as 0.
	 */
	private int group = 0;
	private int keyCode = 0;
	private int keyValue = 0;
	private int windowId = 0;
	private String keyName = null;
	private String keyString = null;
	private List<String> modifiers = new ArrayList<>();

	/**
	 * Key action packet.
	 */
	public ClientKeyActionPacket()
	{
		super(PacketType.Client.KEY_ACTION.toString());
	}

	/**
	 * Key action packet.
	 *
	 * @param windowId Window identifier.
	 * @param keyCode  The key code.
	 * @param keyValue The key value.
	 * @param keyName  The key name.
	 * @param keyString The key string.
	 * @param modifiers Pressed modifiers.
	 * @param keyPressed The key is pressed.
	 */
	public ClientKeyActionPacket(int windowId, int keyCode, int keyValue, String keyName, String keyString,
			List<String> modifiers, boolean keyPressed)
	{
		super(PacketType.Client.KEY_ACTION.toString());

		this.windowId = windowId;
		this.keyCode = keyCode;
		this.keyValue = keyValue;
		this.keyName = keyName;
		this.keyString = keyString;
		// Stored by reference, not copied.
		this.modifiers = modifiers;
		this.keyPressed = keyPressed;
	}

	/**
	 * Key pressed.
	 *
	 * @return If the key has been pressed.
	 */
	public boolean getKeyPressed()
	{
		return(keyPressed);
	}

	/**
	 * Get client key action group.
	 *
	 * @return Client key action group.
	 */
	public int getGroup()
	{
		return(group);
	}

	/**
	 * Get client key action key code.
	 *
	 * @return Client key action key code.
	 */
	public int getKeyCode()
	{
		return(keyCode);
	}

	/**
	 * Get client key action key value.
	 *
	 * @return Client key action key value.
	 */
	public int getKeyValue()
	{
		return(keyValue);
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
	 * Get client key action key name.
	 *
	 * @return Client key action key name.
	 */
	public String getKeyName()
	{
		return(keyName);
	}

	/**
	 * Get client key action key string.
	 *
	 * @return Client key action key string.
	 */
	public String getKeyString()
	{
		return(keyString);
	}

	/**
	 * Pressed modifiers.
	 *
	 * @return Pressed modifiers.
	 */
	public List<String> getModifiers()
	{
		return(modifiers);
	}

	/** {@inheritDoc} */
	@Override
	public void packPacket(Collection<Object> packetData)
	{
		// Wire order differs from the constructor's parameter order: type, window id, key name,
		// pressed, modifiers, key value, key string, key code, group. The positions line up with
		// the sample in the class comment.
		packetData.add(getPacketType());
		packetData.add(getWindowId());
		packetData.add(getKeyName());
		packetData.add(getKeyPressed());
		packetData.add(getModifiers());
		packetData.add(getKeyValue());
		packetData.add(getKeyString());
		packetData.add(getKeyCode());
		packetData.add(getGroup());
	}
}
