/*
 * Callback contract a GWT event bus invokes when an ActiveTabChangeEvent fires.
 */
package org.belledex.vaadin.dmenu.events;

import com.google.gwt.event.shared.EventHandler;

public interface ActiveTabChangeHandler extends EventHandler {

    void onActiveTabChange(ActiveTabChangeEvent event);
}
