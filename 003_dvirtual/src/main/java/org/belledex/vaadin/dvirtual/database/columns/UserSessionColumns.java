/*
 * Names the user session columns with translation keys. Sort tokens come from the constant name,
 * so NAME_FULL sorts descending as "-NAME_FULL" even though its key is "field.fullname".
 */
package org.belledex.vaadin.dvirtual.database.columns;

public enum UserSessionColumns {
	ACTIVE ("field.active"),
	APPLICATION ("field.application"),
	NAME_FULL ("field.fullname"),
	SERVER ("field.server"),
	UPDATED ("field.updated");
	
	private String valueForTranslation = null;
	
	private UserSessionColumns(final String valueForTranslation) {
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
