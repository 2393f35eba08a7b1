/*
 * Names the user columns, each with its translation key. Sort tokens are built from the constant
 * name alone, with a leading minus for descending: APPLICATION_MAX sorts as "APPLICATION_MAX" or
 * "-APPLICATION_MAX", never by its key "field.application.max".
 */
package org.belledex.vaadin.dvirtual.database.columns;

public enum UserColumns {
	ADMINISTRATOR ("field.administrator"),
	APPLICATION ("field.application"),
	APPLICATION_MAX ("field.application.max"),
	APPLICATIONS_GROUP ("field.applications_group"),
	DOWNLOAD ("field.download"),
	ENABLED ("field.enabled"),
	FILE_SIZE ("field.file_size"),
	FULL_SCREEN ("field.full_screen"),
	FULLNAME ("field.fullname"),
	SCREENSHOT ("field.screenshot"),
	UPLOAD ("field.upload"),
	USERNAME ("field.username");
	
	private String valueForTranslation = null;
	
	private UserColumns(final String valueForTranslation) {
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
