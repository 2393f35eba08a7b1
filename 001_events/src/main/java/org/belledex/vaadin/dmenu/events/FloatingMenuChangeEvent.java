/*
 * GWT event carrying one visibility flag, set only in the constructor. Handlers are registered and
 * found under the shared static TYPE, and dispatch then hands the event to each handler's
 * onFloatingMenuChange.
 */
package org.belledex.vaadin.dmenu.events;

import com.google.gwt.event.shared.GwtEvent;

public class FloatingMenuChangeEvent extends GwtEvent<FloatingMenuChangeHandler> {

    private boolean visible = false;
    /**
     * A single static key returned by all instances, so handlers must register with this same
     * object to be reached.
     */
    public static final Type<FloatingMenuChangeHandler> TYPE = new Type<FloatingMenuChangeHandler>();

    public FloatingMenuChangeEvent(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public Type<FloatingMenuChangeHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(FloatingMenuChangeHandler handler) {
        handler.onFloatingMenuChange(this);
    }

    public static Type<FloatingMenuChangeHandler> getType() {
        return TYPE;
    }
}
