/*
 * Receiver interface that FloatingMenuItemChangeEvent.dispatch calls, passing the fired event.
 */
package org.belledex.vaadin.dmenu.events;

import com.google.gwt.event.shared.EventHandler;

public interface FloatingMenuItemChangeHandler extends EventHandler {

    void onFloatingMenuItemChange(FloatingMenuItemChangeEvent event);
}
