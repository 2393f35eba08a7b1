package org.belledex.vaadin.dquery.events;

import com.google.gwt.event.shared.EventHandler;

/**
 * Interface for query change handler implementations
 */
public interface QueryChangeHandler extends EventHandler {
	/**
	 * Invoked when a query change event occurs
	 * 
	 * @param event QueryChangeEvent object
	 */
	public void onQueryChange(QueryChangeEvent event);
}
