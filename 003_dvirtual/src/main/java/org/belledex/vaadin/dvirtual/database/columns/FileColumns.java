/*
 * Names the file listing columns with their translation keys; unlike the other column enums here,
 * it offers only the key and the constant name, with no sort tokens.
 */
package org.belledex.vaadin.dvirtual.database.columns;

public enum FileColumns {
	DAY ("field.day"),
	MONTH ("field.month"),
	NAME ("field.name"),
	SIZE ("field.size"),
	TIME ("field.time");
	
	
	private String valueForTranslation = null;
	
	private FileColumns(final String valueForTranslation) {
		this.valueForTranslation = valueForTranslation;
	}
	
	public String getValueForTranslation() {
		return valueForTranslation;
	}
	
	public String getName() {
		return name();
	}
}
