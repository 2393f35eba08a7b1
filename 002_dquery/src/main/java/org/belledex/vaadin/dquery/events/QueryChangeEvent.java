/*
 * Carries a saved query's group, name and new content to every registered QueryChangeHandler
 * through the GWT event bus.
 */
package org.belledex.vaadin.dquery.events;

import com.google.gwt.event.shared.GwtEvent;

import org.belledex.vaadin.dquery.json.JsonQuery;

/**
 * A saved query was saved or removed; the query is null when it was removed.
 */
public class QueryChangeEvent extends GwtEvent<QueryChangeHandler> {

	/**
	 * A single static type, shared by the instance and static getters, is used to register
	 * handlers and to dispatch events to them.
	 */
	public static final Type<QueryChangeHandler> TYPE = new Type<QueryChangeHandler>();

	private final String group;
	private final String name;
	private final JsonQuery query;

	public QueryChangeEvent(String group, String name, JsonQuery query) {
		this.group = group;
		this.name = name;
		this.query = query;
	}

	public String getGroup() {
		return group;
	}

	public String getName() {
		return name;
	}

	public JsonQuery getQuery() {
		return query;
	}

	@Override
	public Type<QueryChangeHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(QueryChangeHandler handler) {
		// The bus calls this once for each handler registered under TYPE.
		handler.onQueryChange(this);
	}

	public static Type<QueryChangeHandler> getType() {
		return TYPE;
	}
}
