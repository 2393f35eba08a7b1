package org.belledex.vaadin.dquery.events;

import com.google.gwt.event.shared.EventHandler;

/**
 * Interface for Drop handler implementations
 */
public interface TableContainerDropHandler extends EventHandler {
	/**
	 * Invoked when a drop event occurs
	 * 
	 * @param event TableContainerDropEvent
	 */
	public void onDrop(TableContainerDropEvent event);
}
