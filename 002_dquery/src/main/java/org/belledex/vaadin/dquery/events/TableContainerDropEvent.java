/*
 * Wraps the dropped table in a GWT event and delivers it to each TableContainerDropHandler
 * registered under TYPE.
 */
package org.belledex.vaadin.dquery.events;

import com.google.gwt.event.shared.GwtEvent;

import org.belledex.vaadin.dquery.base.ui.DroppedTable;

/**
 * A table or saved query was dropped onto the canvas.
 */
public class TableContainerDropEvent extends GwtEvent<TableContainerDropHandler> {

	/**
	 * The handler registration key; getType and getAssociatedType return this same instance.
	 */
	public static final Type<TableContainerDropHandler> TYPE = new Type<TableContainerDropHandler>();

	private final DroppedTable droppedTable;

	public TableContainerDropEvent(DroppedTable droppedTable) {
		this.droppedTable = droppedTable;
	}

	public DroppedTable getDroppedTable() {
		return droppedTable;
	}

	@Override
	public Type<TableContainerDropHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(TableContainerDropHandler handler) {
		handler.onDrop(this);
	}

	public static Type<TableContainerDropHandler> getType() {
		return TYPE;
	}
}
