/*
 * Packs dQuery client events into Object arrays whose first element is an event code, then fires
 * each array as a value-change event on the given source. Each public helper builds one array
 * shape and hands it to the shared fire method. That method logs a warning on
 * IndexOutOfBoundsException and rethrows it.
 */
package org.belledex.vaadin.dquery.client.events;

import com.google.gwt.event.logical.shared.HasValueChangeHandlers;
import com.google.gwt.event.logical.shared.ValueChangeEvent;

import java.util.logging.Level;
import java.util.logging.Logger;

public class QueryEvents {

	private static final String FAILED_TO_FIRE_EVENT = "Failed to fire event for dQuery.";

	/**
	 * Event codes placed at index 0 of each payload array, so handlers can tell the array shapes
	 * apart.
	 */
	public static final int INIT_PROGRESS = 0;
	public static final int CHANGE_JOINED_TABLES = 1;
	public static final int TABLE_MOVED = 2;

	private QueryEvents() {
	}

	private static <T> void fire(HasValueChangeHandlers<T> source, T value) {
		try {
			ValueChangeEvent.fire(source, value);
		} catch (IndexOutOfBoundsException e) {
			Logger.getGlobal().log(Level.WARNING, FAILED_TO_FIRE_EVENT);
			throw e;
		}

	}

	public static <T> void fireChangeJoinedTables(HasValueChangeHandlers<T> source, Object joinedTablesId,
			Integer joinedFieldsIndex) {
		fire(source, (T) new Object[] { CHANGE_JOINED_TABLES, joinedTablesId, joinedFieldsIndex });
	}

	public static <T> void fireInitProgress(HasValueChangeHandlers<T> source, Integer initProgress) {
		fire(source, (T) new Object[] { INIT_PROGRESS, initProgress });
	}

	public static <T> void fireTableMoved(HasValueChangeHandlers<T> source, Object movedTableId, Integer left,
			Integer top) {
		fire(source, (T) new Object[] { TABLE_MOVED, movedTableId, left, top });
	}

}
