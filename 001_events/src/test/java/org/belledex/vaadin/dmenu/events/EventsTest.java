/*
 * Checks that one HandlerManager routes each of three event kinds only to the handler registered
 * under that event's type, and that each handler sees the value given to the event's constructor.
 */
package org.belledex.vaadin.dmenu.events;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.google.gwt.event.shared.HandlerManager;

class EventsTest {

    @Test
    void eachEventReachesItsHandlerWithItsValue() {
        HandlerManager handlerManager = new HandlerManager(this);
        List<Object> received = new ArrayList<>();
        handlerManager.addHandler(ActiveTabChangeEvent.getType(), event -> received.add(event.getTab()));
        handlerManager.addHandler(FloatingMenuChangeEvent.getType(), event -> received.add(event.isVisible()));
        handlerManager.addHandler(FloatingMenuItemChangeEvent.getType(), event -> received.add(event.isVisible()));

        // The events are fired in this order, so the received list must match position by
        // position; a handler reached through the wrong type would add a value of the wrong kind.
        handlerManager.fireEvent(new ActiveTabChangeEvent("DATA SOURCES"));
        handlerManager.fireEvent(new FloatingMenuChangeEvent(true));
        handlerManager.fireEvent(new FloatingMenuItemChangeEvent(false));

        assertEquals(List.of("DATA SOURCES", true, false), received);
    }
}
