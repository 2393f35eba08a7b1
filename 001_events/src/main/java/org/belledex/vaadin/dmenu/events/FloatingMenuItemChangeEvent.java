/*
 * GWT event carrying one visibility flag fixed at construction. The bus finds handlers through the
 * shared static TYPE, and dispatch forwards the event to onFloatingMenuItemChange.
 */
package org.belledex.vaadin.dmenu.events;

import com.google.gwt.event.shared.GwtEvent;

public class FloatingMenuItemChangeEvent extends GwtEvent<FloatingMenuItemChangeHandler> {

    private boolean visible = false;
    /**
     * Every instance returns this same key, which is also exposed through getType, so
     * registrations must use it.
     */
    public static final Type<FloatingMenuItemChangeHandler> TYPE = new Type<FloatingMenuItemChangeHandler>();

    public FloatingMenuItemChangeEvent(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public Type<FloatingMenuItemChangeHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(FloatingMenuItemChangeHandler handler) {
        handler.onFloatingMenuItemChange(this);
    }

    public static Type<FloatingMenuItemChangeHandler> getType() {
        return TYPE;
    }
}
