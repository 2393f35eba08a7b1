/*
 * Names the applications group columns, each with a translation key. Each constant's name becomes
 * its sort token: SAME_INSTANCE sorts ascending as "SAME_INSTANCE" and descending as
 * "-SAME_INSTANCE".
 */
package org.belledex.vaadin.dvirtual.database.columns;

public enum ApplicationsGroupColumns {
	APPLICATION ("field.application"),
	ENABLED ("field.enabled"),
	NAME ("field.name"),
	SAME_INSTANCE ("field.applications_group.instance"),
	NOTE ("field.note"),
	SELECTED ("selected");
	
	private String valueForTranslation = null;
	
	private ApplicationsGroupColumns(final String valueForTranslation) {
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
