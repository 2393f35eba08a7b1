/*
 * Receiver interface that FloatingMenuChangeEvent.dispatch calls with the fired event.
 */
package org.belledex.vaadin.dmenu.events;

import com.google.gwt.event.shared.EventHandler;

public interface FloatingMenuChangeHandler extends EventHandler {

    void onFloatingMenuChange(FloatingMenuChangeEvent event);
}
