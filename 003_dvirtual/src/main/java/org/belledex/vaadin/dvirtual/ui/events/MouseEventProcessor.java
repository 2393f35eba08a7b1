package org.belledex.vaadin.dvirtual.ui.events;

import elemental.json.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.belledex.vaadin.dvirtual.client.VirtualClient;
import org.belledex.vaadin.dvirtual.ui.events.data.MouseClickData;
import org.belledex.vaadin.dvirtual.ui.events.data.MouseMoveData;
import org.belledex.vaadin.dvirtual.ui.events.data.MouseWheelData;
import org.belledex.vaadin.dvirtual.xpra.window.Window;

/**
 * Mouse events
 */
public class MouseEventProcessor implements Serializable
{
	/**
	 * Serial version id
	 */
	private static final long serialVersionUID = -8283909745649001342L;

	/**
	 * Element id
	 */
	public static final String ELEMENT_ID = "element.id";
	/**
	 * Event alt key
	 */
	public static final String KEYBOARD_ALT_KEY = "event.altKey";
	/**
	 * Event ctrl key
	 */
	public static final String KEYBOARD_CTRL_KEY = "event.ctrlKey";
	/**
	 * Event meta key
	 */
	public static final String KEYBOARD_META_KEY = "event.metaKey";
	/**
	 * Event shift key
	 */
	public static final String KEYBOARD_SHIFT_KEY = "event.shiftKey";
	/**
	 * Keyboard key code
	 */
	public static final String KEYBOARD_WHICH = "event.which";
	/**
	 * Mouse axis (vertical 0 or horizonal 1)
	 */
	public static final String MOUSE_AXIS = "event.axis";
	/**
	 * Mouse button (left 0, middle 1, right 2)
	 */
	public static final String MOUSE_BUTTON = "event.button";
	/**
	 * Mouse context menu event
	 */
	public static final String MOUSE_CONTEXTMENU = "contextmenu";
	/**
	 * Mouse wheel delta mode
	 */
	public static final String MOUSE_DELTA_MODE = "event.deltaMode";
	/**
	 * Mouse wheel delta x
	 */
	public static final String MOUSE_DELTA_X = "event.deltaX";
	/**
	 * Mouse wheel delta y
	 */
	public static final String MOUSE_DELTA_Y = "event.deltaY";
	/**
	 * Mouse wheel detail (scroll step number value)
	 */
	public static final String MOUSE_DETAIL = "event.detail";
	/**
	 * Mouse down event
	 */
	public static final String MOUSE_DOWN = "mousedown";
	/**
	 * Mouse move event
	 */
	public static final String MOUSE_MOVE = "mousemove";
	/**
	 * Mouse position x relative to the whole document
	 */
	public static final String MOUSE_PAGE_X = "event.pageX";
	/**
	 * Mouse position y relative to the whole document
	 */
	public static final String MOUSE_PAGE_Y = "event.pageY";
	/**
	 * Mouse up event
	 */
	public static final String MOUSE_UP = "mouseup";
	/**
	 * Mouse wheel delta
	 */
	public static final String MOUSE_WHEEL_DELTA = "event.wheelDelta";
	/**
	 * Mouse wheel delta x
	 */
	public static final String MOUSE_WHEEL_DELTA_X = "event.wheelDeltaX";
	/**
	 * Mouse wheel delta y
	 */
	public static final String MOUSE_WHEEL_DELTA_Y = "event.wheelDeltaY";

	/**
	 * Horizontal axis (for deltaX)
	 */
	private static final int HORIZONTAL_AXIS = 1;
	/**
	 * Mouse wheel delta value
	 */
	private static final int MOUSE_WHEEL_DELTA_VALUE = 120;

	/**
	 * Alt modifier
	 */
	private static final String MODIFIER_ALT = "Alt";
	/**
	 * Control modifier
	 */
	private static final String MODIFIER_CONTROL = "Control";
	/**
	 * Lock modifier
	 */
	private static final String MODIFIER_LOCK = "Lock";
	/**
	 * Meta modifier
	 */
	private static final String MODIFIER_META = "Meta";
	/**
	 * Num lock modifier
	 */
	private static final String MODIFIER_NUM_LOCK = "NumLock";
	/**
	 * Shift modifier
	 */
	private static final String MODIFIER_SHIFT = "Shift";

	/**
	 * Caps lock enabled
	 */
	private Boolean capsLock = null;

	/**
	 * Num lock enabled
	 */
	private Boolean numLock = null;

	/**
	 * Mouse wheel event id
	 */
	private String mouseWheelEventId = null;

	/**
	 * Mouse wheel class for normalized data
	 */
	public class NormalizedMouseWheelData
	{

		/**
		 * Delta mode
		 */
		private double deltaMode = 0;

		/**
		 * Pixel x
		 */
		private double pixelX = 0;

		/**
		 * Pixel y
		 */
		private double pixelY = 0;

		/**
		 * Spin x
		 */
		private double spinX = 0;

		/**
		 * Spin y
		 */
		private double spinY = 0;

		/**
		 * Get the spin x
		 * 
		 * @return spin x
		 */
		public double getSpinX()
		{
			return spinX;
		}

		/**
		 * Set the spin x
		 * 
		 * @param spinX the spin x to set
		 */
		public void setSpinX(double spinX)
		{
			this.spinX = spinX;
		}

		/**
		 * Get the spin y
		 * 
		 * @return spin y
		 */
		public double getSpinY()
		{
			return spinY;
		}

		/**
		 * Set the spin y
		 * 
		 * @param spinY the spin y to set
		 */
		public void setSpinY(double spinY)
		{
			this.spinY = spinY;
		}

		/**
		 * Get the pixel x
		 * 
		 * @return pixel x
		 */
		public double getPixelX()
		{
			return pixelX;
		}

		/**
		 * Set the pixel x
		 * 
		 * @param pixelX the pixel x to set
		 */
		public void setPixelX(double pixelX)
		{
			this.pixelX = pixelX;
		}

		/**
		 * Get the pixel y
		 * 
		 * @return pixel y
		 */
		public double getPixelY()
		{
			return pixelY;
		}

		/**
		 * Set the pixel y
		 * 
		 * @param pixelY the pixel y to set
		 */
		public void setPixelY(double pixelY)
		{
			this.pixelY = pixelY;
		}

		/**
		 * Get the delta mode
		 * 
		 * @return delta mode
		 */
		public double getDeltaMode()
		{
			return deltaMode;
		}

		/**
		 * Set the delta mode
		 * 
		 * @param deltaMode the delta mode to set
		 */
		public void setDeltaMode(double deltaMode)
		{
			this.deltaMode = deltaMode;
		}
	}

	/**
	 * Get the event button value
	 * 
	 * @param eventData the event data
	 * @return event button value
	 */
	private int eventButton( JsonObject eventData )
	{
		int button = 0;
		if( eventData.hasKey( KEYBOARD_WHICH ) )
		{
			// When "which" is present it wins and is used as is. Negative values are clamped to 0.
			button = Math.max( 0, (int) eventData.getNumber( KEYBOARD_WHICH ) );
		}
		else if( eventData.hasKey( MOUSE_BUTTON ) )
		{
			// DOM buttons are zero-based, so 1 is added. For example, left 0 becomes 1 and right 2
			// becomes 3.
			button = Math.max( 0, (int) eventData.getNumber( MOUSE_BUTTON ) ) + 1;
		}

		// Results 4 and 5 are moved to 8 and 9. This keeps 4 to 7 free for the wheel buttons used
		// in processMouseWheel. For example, DOM button 3 becomes 4 and then 8.
		if( button == 4 )
		{
			button = 8;
		}
		else if( button == 5 )
		{
			button = 9;
		}

		return button;
	}

	/**
	 * Get the keyboard modifiers
	 * 
	 * @param eventData  the event data
	 * @param modifiersMap the modifiers map from the keyboard layout group
	 * @param swapKeys   if true, swap ctrl and meta keys
	 * @return the keys array
	 */
	private List<String> keyboardModifiers( JsonObject eventData,
		Map<String, String> modifiersMap, boolean swapKeys )
	{
		// Modifiers are listed in a fixed order: alt, ctrl, meta, shift, num lock, lock.
		List<String> modifiers = new ArrayList<>();
		String alt = MapUtils.getString( modifiersMap, MODIFIER_ALT );
		// Ctrl falls back to "control" when the map has no Control entry. Alt and meta have no
		// fallback and are skipped when blank.
		String ctrl = MapUtils.getString( modifiersMap, MODIFIER_CONTROL,
			StringUtils.lowerCase( MODIFIER_CONTROL ) );
		String meta = MapUtils.getString( modifiersMap, MODIFIER_META );

		boolean altKey = eventData.getBoolean( KEYBOARD_ALT_KEY );
		boolean ctrlKey = eventData.getBoolean( KEYBOARD_CTRL_KEY );
		boolean metaKey = eventData.getBoolean( KEYBOARD_META_KEY );
		boolean shiftKey = eventData.getBoolean( KEYBOARD_SHIFT_KEY );

		// When swapKeys is set, ctrl and meta take each other's map entries. Unlike the unswapped
		// case, the swapped ctrl has no "control" default, so it is left out when the map has no
		// Meta entry.
		if( swapKeys )
		{
			ctrl = MapUtils.getString( modifiersMap, MODIFIER_META );
			meta = MapUtils.getString( modifiersMap, MODIFIER_CONTROL );
		}

		if( altKey && StringUtils.isNotBlank( alt ) )
		{
			modifiers.add( alt );
		}

		if( ctrlKey && StringUtils.isNotBlank( ctrl ) )
		{
			modifiers.add( ctrl );
		}

		if( metaKey && StringUtils.isNotBlank( meta ) )
		{
			modifiers.add( meta );
		}

		// Shift is always sent as "shift", whatever the map holds.
		if( shiftKey )
		{
			modifiers.add( StringUtils.lowerCase( MODIFIER_SHIFT ) );
		}

		// A null lock state means unknown and is treated as off. Num lock is added only when the
		// map names it.
		if( Objects.nonNull( numLock ) && numLock
			&& StringUtils.isNotBlank( MapUtils.getString( modifiersMap, MODIFIER_NUM_LOCK ) ) )
		{
			modifiers.add( MapUtils.getString( modifiersMap, MODIFIER_NUM_LOCK ) );
		}

		// Caps lock is always sent as "lock", without a map lookup.
		if( Objects.nonNull( capsLock ) && capsLock )
		{
			modifiers.add( MODIFIER_LOCK.toLowerCase() );
		}

		return modifiers;
	}

	/**
	 * Normalize the mouse wheel event data to standard values
	 * 
	 * @param eventData the event data
	 * @return the normalized data
	 */
	private NormalizedMouseWheelData normalizeMouseWheel( JsonObject eventData )
	{
		int lineHeight = 40;
		int pageHeight = 800;
		int pixelStep = 10;

		double sX = 0;
		double sY = 0;
		double pX = 0;
		double pY = 0;

		// Legacy
		if( eventData.hasKey( MOUSE_DETAIL ) )
		{
			sY = eventData.getNumber( MOUSE_DETAIL );
		}
		// Later sources override earlier ones: detail, then wheelDelta, then wheelDeltaY. Dividing
		// by 120 and negating gives a spin, so a wheelDelta of 120 becomes a spin of -1.
		if( eventData.hasKey( MOUSE_WHEEL_DELTA ) )
		{
			sY = -eventData.getNumber( MOUSE_WHEEL_DELTA ) / MOUSE_WHEEL_DELTA_VALUE;
		}
		if( eventData.hasKey( MOUSE_WHEEL_DELTA_Y ) )
		{
			sY = -eventData.getNumber( MOUSE_WHEEL_DELTA_Y ) / MOUSE_WHEEL_DELTA_VALUE;
		}
		if( eventData.hasKey( MOUSE_WHEEL_DELTA_X ) )
		{
			sX = -eventData.getNumber( MOUSE_WHEEL_DELTA_X ) / MOUSE_WHEEL_DELTA_VALUE;
		}
		// Side scrolling on FF with DOMMouseScroll
		if( eventData.hasKey( MOUSE_AXIS )
			&& (int) eventData.getNumber( MOUSE_AXIS ) == HORIZONTAL_AXIS )
		{
			// For a horizontal axis the vertical spin moves to X and Y is cleared.
			sX = sY;
			sY = 0;
		}

		// PixelX, PixelY (spin scaled by the pixel step)
		pX = sX * pixelStep;
		pY = sY * pixelStep;

		// When present, deltaX and deltaY replace the spin-based pixels, which are spin times 10.
		if( eventData.hasKey( MOUSE_DELTA_X ) )
		{
			pX = eventData.getNumber( MOUSE_DELTA_X );
		}
		if( eventData.hasKey( MOUSE_DELTA_Y ) )
		{
			pY = eventData.getNumber( MOUSE_DELTA_Y );
		}

		if( (Math.abs( pX ) != 0 || Math.abs( pY ) != 0) && eventData.hasKey( MOUSE_DELTA_MODE )
			&& eventData.getNumber( MOUSE_DELTA_MODE ) != 0 )
		{
			// Delta mode 1 counts lines at 40 px each. Any other nonzero mode counts pages at 800
			// px each. For example, deltaY 3 in line mode becomes 120 px.
			if( eventData.getNumber( MOUSE_DELTA_MODE ) == 1 )
			{
				pX *= lineHeight;
				pY *= lineHeight;
			}
			else
			{
				// Page
				pX *= pageHeight;
				pY *= pageHeight;
			}
		}

		// Derive a spin direction from pixel deltas when no spin is known
		if( Math.abs( pX ) != 0 && Math.abs( sX ) == 0 )
		{
			// When a pixel delta exists but no spin was found, the spin becomes minus or plus 1.
			sX = pX < 1 ? -1 : 1;
		}
		if( Math.abs( pY ) != 0 && Math.abs( sY ) == 0 )
		{
			sY = pY < 1 ? -1 : 1;
		}

		NormalizedMouseWheelData normalizedMouseWheel = new NormalizedMouseWheelData();
		// A missing delta mode is reported as 0.
		normalizedMouseWheel
			.setDeltaMode( eventData.hasKey( MOUSE_DELTA_MODE )
				? eventData.getNumber( MOUSE_DELTA_MODE )
				: 0 );
		normalizedMouseWheel.setPixelX( pX );
		normalizedMouseWheel.setPixelY( pY );
		normalizedMouseWheel.setSpinX( sX );
		normalizedMouseWheel.setSpinY( sY );
		return normalizedMouseWheel;
	}

	/**
	 * Get the mouse wheel event id
	 * 
	 * @return the mouse wheel event id
	 */
	public String getMouseWheelEventId()
	{
		return mouseWheelEventId;
	}

	/**
	 * Set the mouse wheel event id
	 * 
	 * @param mouseWheelEventId the mouse wheel event id
	 */
	public void setMouseWheelEventId( String mouseWheelEventId )
	{
		this.mouseWheelEventId = mouseWheelEventId;
	}

	/**
	 * Process the mouse move event
	 * 
	 * @param virtualClient the virtual client
	 * @param eventData     the event data
	 * @param macOS         the client os is macOS
	 * @return the mouse move data
	 */
	public MouseMoveData processMouseMove( VirtualClient virtualClient, JsonObject eventData,
		boolean macOS )
	{
		MouseMoveData mouseMoveData = null;
		String id = StringUtils.defaultIfBlank( eventData.getString( ELEMENT_ID ), "" );

		// Only a non-blank, all-digit element id is looked up as a window. Otherwise, or when no
		// window matches, null is returned.
		if( StringUtils.isNotBlank( id ) && StringUtils.isNumeric( id ) )
		{
			Window window = virtualClient.getWindow( Integer.parseInt( id ) );
			if( Objects.nonNull( window ) )
			{
				int pageX = Objects.nonNull( eventData.getNumber( MOUSE_PAGE_X ) )
					? (int) eventData.getNumber( MOUSE_PAGE_X )
					: 0;
				int pageY = Objects.nonNull( eventData.getNumber( MOUSE_PAGE_Y ) )
					? (int) eventData.getNumber( MOUSE_PAGE_Y )
					: 0;

				// Page coordinates become window-local ones. For example, pageX 500 with
				// offsetLeft 100, border 5 and dx 0 gives 395. Top also subtracts the title
				// height.
				int left = (int) (pageX - window.getOffsetLeft() - window.getBorderWidth()
					- window.getDx());
				int top = (int) (pageY - window.getOffsetTop() - window.getBorderWidth()
					- window.getDy() - window.getTitleHeight());

				Map<String, String> modifiersMap = window.getModifiersMap();
				// On macOS, ctrl and meta are swapped.
				List<String> modifiers = keyboardModifiers( eventData, modifiersMap, macOS );

				mouseMoveData = new MouseMoveData( Integer.parseInt( id ), left, top, modifiers );
			}
		}
		return mouseMoveData;
	}

	/**
	 * Process the mouse click event
	 * 
	 * @param virtualClient the virtual client
	 * @param eventData     the event data
	 * @param butonPressed  if true the button is pressed
	 * @param macOS         the client os is macOS
	 * @return the mouse click data
	 */
	public MouseClickData processMouseClick( VirtualClient virtualClient, JsonObject eventData,
		boolean butonPressed, boolean macOS )
	{
		MouseClickData mouseClickData = null;
		String id = StringUtils.defaultIfBlank( eventData.getString( ELEMENT_ID ), "" );

		// An invalid id or unknown window returns null.
		if( StringUtils.isNotBlank( id ) && StringUtils.isNumeric( id ) )
		{
			Window window = virtualClient.getWindow( Integer.parseInt( id ) );
			if( Objects.nonNull( window ) )
			{
				int button = eventButton( eventData );
				int pageX = Objects.nonNull( eventData.getNumber( MOUSE_PAGE_X ) )
					? (int) eventData.getNumber( MOUSE_PAGE_X )
					: 0;
				int pageY = Objects.nonNull( eventData.getNumber( MOUSE_PAGE_Y ) )
					? (int) eventData.getNumber( MOUSE_PAGE_Y )
					: 0;

				int left = (int) (pageX - window.getOffsetLeft() - window.getBorderWidth()
					- window.getDx());
				int top = (int) (pageY - window.getOffsetTop() - window.getBorderWidth()
					- window.getDy() - window.getTitleHeight());

				Map<String, String> modifiersMap = window.getModifiersMap();
				List<String> modifiers = keyboardModifiers( eventData, modifiersMap, macOS );

				mouseClickData = new MouseClickData( Integer.parseInt( id ), left, top, button,
					modifiers, butonPressed );
			}
		}
		return mouseClickData;
	}

	/**
	 * Process the mouse wheel event
	 * 
	 * @param virtualClient the virtual client
	 * @param eventData     the event data
	 * @param macOS         the client os is macOS
	 * @return a list of mouse datas
	 */
	public List<Object> processMouseWheel( VirtualClient virtualClient, JsonObject eventData,
		boolean macOS )
	{
		List<Object> mouseDatas = new ArrayList<>();
		String id = StringUtils.defaultIfBlank( eventData.getString( ELEMENT_ID ), "" );

		// An invalid id or unknown window returns an empty list. The list may hold MouseWheelData
		// or MouseClickData.
		if( StringUtils.isNotBlank( id ) && StringUtils.isNumeric( id ) )
		{
			Window window = virtualClient.getWindow( Integer.parseInt( id ) );
			if( Objects.nonNull( window ) )
			{
				int pageX = Objects.nonNull( eventData.getNumber( MOUSE_PAGE_X ) )
					? (int) eventData.getNumber( MOUSE_PAGE_X )
					: 0;
				int pageY = Objects.nonNull( eventData.getNumber( MOUSE_PAGE_Y ) )
					? (int) eventData.getNumber( MOUSE_PAGE_Y )
					: 0;

				int left = (int) (pageX - window.getOffsetLeft() - window.getBorderWidth()
					- window.getDx());
				int top = (int) (pageY - window.getOffsetTop() - window.getBorderWidth()
					- window.getDy() - window.getTitleHeight());

				Map<String, String> modifiersMap = window.getModifiersMap();
				List<String> modifiers = keyboardModifiers( eventData, modifiersMap, macOS );

				NormalizedMouseWheelData normalizedMouseWheelData =
					normalizeMouseWheel( eventData );

				// Pixel deltas are clamped to plus or minus 1200 before any button or distance is
				// derived.
				double px = Math.max( -1200, Math.min( 1200, normalizedMouseWheelData.getPixelX() ) );
				double pxAbsolute = Math.abs( px );
				double py = Math.max( -1200, Math.min( 1200, normalizedMouseWheelData.getPixelY() ) );
				double pyAbsolute = Math.abs( py );

				int xButton = 0;
				int xDistance = 0;
				int yButton = 0;
				int yDistance = 0;

				// The precise-wheel setting decides between scaled distance events and accumulated
				// click steps. Only the click-step path changes the window's stored wheel deltas.
				if( window.isMousePreciseWheel() )
				{
					if( pxAbsolute > 0 )
					{
						xButton = px >= 0 ? 6 : 7;
						// Precise mode sends one event per axis with a scaled distance instead of
						// discrete clicks. For example, 120 px becomes 1000, and 53 px becomes 442
						// after rounding.
						xDistance = (int) Math.round( px * 1000 / MOUSE_WHEEL_DELTA_VALUE );

						mouseDatas.add( new MouseWheelData( Integer.parseInt( id ), left, top,
							xButton, xDistance, modifiers ) );
					}

					if( pyAbsolute > 0 )
					{
						yButton = py >= 0 ? 5 : 4;
						yDistance = (int) Math.round( py * 1000 / MOUSE_WHEEL_DELTA_VALUE );

						mouseDatas.add( new MouseWheelData( Integer.parseInt( id ), left, top,
							yButton, yDistance, modifiers ) );
					}
				}
				else
				{
					// In non-precise mode, a delta of 40 to 160 pixels is taken as one notch. It
					// replaces any stored residue with exactly plus or minus 120, so a single
					// notch always yields one click. Other sizes add to the residue.
					if( pxAbsolute >= 40 && pxAbsolute <= 160 )
					{
						window.setMouseWheelDeltaX(
							px > 0 ? MOUSE_WHEEL_DELTA_VALUE : -MOUSE_WHEEL_DELTA_VALUE );
					}
					else
					{
						window.setMouseWheelDeltaX( window.getMouseWheelDeltaX() + px );
					}

					if( pyAbsolute >= 40 && pyAbsolute <= 160 )
					{
						window.setMouseWheelDeltaY(
							py > 0 ? MOUSE_WHEEL_DELTA_VALUE : -MOUSE_WHEEL_DELTA_VALUE );
					}
					else
					{
						window.setMouseWheelDeltaY( window.getMouseWheelDeltaY() + py );
					}

					// The button is chosen from the sign of the accumulated delta before the loop.
					// Negative X gives 7 and negative Y gives 4.
					xButton = window.getMouseWheelDeltaX() >= 0 ? 6 : 7;
					yButton = window.getMouseWheelDeltaY() >= 0 ? 5 : 4;

					double xMouseWheel = Math.abs( window.getMouseWheelDeltaX() );
					double yMouseWheel = Math.abs( window.getMouseWheelDeltaY() );

					if( xMouseWheel >= MOUSE_WHEEL_DELTA_VALUE )
					{
						// This emits one pressed click per full 120 of accumulated delta and keeps
						// the remainder with its original sign. For example, a stored Y delta of
						// 300 gives two button 5 clicks and leaves 60.
						while( xMouseWheel >= MOUSE_WHEEL_DELTA_VALUE )
						{
							mouseDatas.add( new MouseClickData( Integer.parseInt( id ), left, top,
								xButton, modifiers, true ) );
							xMouseWheel -= MOUSE_WHEEL_DELTA_VALUE;
							window.setMouseWheelDeltaX( window.getMouseWheelDeltaX() >= 0
								? xMouseWheel
								: -xMouseWheel );
						}
					}

					if( yMouseWheel >= MOUSE_WHEEL_DELTA_VALUE )
					{
						while( yMouseWheel >= MOUSE_WHEEL_DELTA_VALUE )
						{
							mouseDatas.add( new MouseClickData( Integer.parseInt( id ), left, top,
								yButton, modifiers, true ) );
							yMouseWheel -= MOUSE_WHEEL_DELTA_VALUE;
							window.setMouseWheelDeltaY( window.getMouseWheelDeltaY() >= 0
								? yMouseWheel
								: -yMouseWheel );
						}
					}

					// This writes back the residue below 120, or the unchanged value when no step
					// was reached. The next event keeps accumulating from here.
					window.setMouseWheelDeltaX(
						window.getMouseWheelDeltaX() >= 0 ? xMouseWheel : -xMouseWheel );
					window.setMouseWheelDeltaY(
						window.getMouseWheelDeltaY() >= 0 ? yMouseWheel : -yMouseWheel );
				}
			}
		}
		return mouseDatas;
	}

	/**
	 * Caps lock on or off
	 * 
	 * @param capsLock the caps lock to set
	 */
	public void setCapsLock( Boolean capsLock )
	{
		this.capsLock = capsLock;
	}

	/**
	 * Num lock on or off
	 * 
	 * @param numLock the num lock to set
	 */
	public void setNumLock( Boolean numLock )
	{
		this.numLock = numLock;
	}

}
