/*
 * A GWT event carrying the caption of the tab just made active; dispatch hands it to each
 * handler's onActiveTabChange.
 */
package org.belledex.vaadin.dmenu.events;

import com.google.gwt.event.shared.GwtEvent;

public class ActiveTabChangeEvent extends GwtEvent<ActiveTabChangeHandler> {

    /**
     * Set only in the constructor, so the tab cannot change after the event is fired.
     */
    private String tab = null;
    /**
     * One Type shared by every instance, so handlers registered through getType() match what
     * getAssociatedType() reports.
     */
    public static final Type<ActiveTabChangeHandler> TYPE = new Type<ActiveTabChangeHandler>();

    public ActiveTabChangeEvent(String tab) {
        this.tab = tab;
    }

    public String getTab() {
        return tab;
    }

    @Override
    public Type<ActiveTabChangeHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(ActiveTabChangeHandler handler) {
        handler.onActiveTabChange(this);
    }

    public static Type<ActiveTabChangeHandler> getType() {
        return TYPE;
    }
}
