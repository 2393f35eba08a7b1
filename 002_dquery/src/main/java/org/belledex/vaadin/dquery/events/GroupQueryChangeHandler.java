package org.belledex.vaadin.dquery.events;

import com.google.gwt.event.shared.EventHandler;

/**
 * Interface for group query change handler implementations
 */
public interface GroupQueryChangeHandler extends EventHandler {
	/**
	 * Invoked when a group query change event occurs
	 * 
	 * @param event GroupQueryChangeEvent object
	 */
	public void onGroupQueryChange(GroupQueryChangeEvent event);
}
