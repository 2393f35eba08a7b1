/*
 * Names the servers group columns with translation keys and derives sort tokens from each
 * constant's name alone: SERVER sorts ascending as "SERVER" and descending as "-SERVER".
 */
package org.belledex.vaadin.dvirtual.database.columns;

public enum ServersGroupColumns {
	ENABLED ("field.enabled"),
	NAME ("field.name"),
	NOTE ("field.note"),
	SELECTED ("selected"),
	SERVER ("field.server");
	
	private String valueForTranslation = null;
	
	private ServersGroupColumns(final String valueForTranslation) {
		this.valueForTranslation = valueForTranslation;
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
}
