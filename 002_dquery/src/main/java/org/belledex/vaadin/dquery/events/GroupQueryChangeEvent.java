package org.belledex.vaadin.dquery.events;

import com.google.gwt.event.shared.GwtEvent;

import java.util.Set;

/**
 * The saved queries of a group changed: one was added or removed.
 */
public class GroupQueryChangeEvent extends GwtEvent<GroupQueryChangeHandler> {

	public static final Type<GroupQueryChangeHandler> TYPE = new Type<GroupQueryChangeHandler>();

	private final String group;
	private final Set<String> names;

	public GroupQueryChangeEvent(String group, Set<String> names) {
		this.group = group;
		this.names = names;
	}

	public String getGroup() {
		return group;
	}

	/**
	 * @return the names of the group's queries after the change
	 */
	public Set<String> getNames() {
		return names;
	}

	@Override
	public Type<GroupQueryChangeHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(GroupQueryChangeHandler handler) {
		handler.onGroupQueryChange(this);
	}

	public static Type<GroupQueryChangeHandler> getType() {
		return TYPE;
	}
}
