/*
 * Pairs each server column with a property name and a translation key. Sort tokens come from the
 * constant name, not from the property name: MAX_USERS sorts as "MAX_USERS" or "-MAX_USERS", while
 * its property is "maxUsers".
 */
package org.belledex.vaadin.dvirtual.database.columns;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public enum ServerColumns {
	ADDRESS ("address", "field.address"),
	ENABLED ("enabled", "field.enabled"),
	MAX_USERS ("maxUsers", "field.users"),
	NAME ("name", "field.name"),
	NOTE ("note", "field.note"),
	SELECTED ("selected", "selected"),
	SSH_PORT ("sshPort", "field.ssh"),
	XPRA_MAX_PORT ("xpraMaxPort", "field.xpra.max"),
	XPRA_MIN_PORT ("xpraMinPort", "field.xpra.min"),
	XPRA_VERSION ("xpraVersion", "field.xpra.version");
	
	/**
	 * Matches an attribute name in ServerData_ for every constant except SELECTED, which has no
	 * attribute there.
	 */
	private String column = null;
	private String valueForTranslation = null;
	
	private ServerColumns(final String column, final String valueForTranslation) {
		this.column = column;
		this.valueForTranslation = valueForTranslation;
	}
	
	public String getColumn() {
		return column;
	}
	
	public String getValueForTranslation() {
		return valueForTranslation;
	}
	
	public String getName() {
		return name();
	}
	
	public String getSortAscending() {
		return name();
	}
	
	public String getSortDescending() {
		return "-" + name();
	}
	
	/**
	 * Builds a new mutable list on each call, holding every constant in declaration order.
	 */
	public static final List<ServerColumns> getAllNames() {
		return new ArrayList<>(EnumSet.allOf(ServerColumns.class));
	}
}
