/*
 * Lists the application columns, each paired with a translation key. Sort tokens come from the
 * constant name, not from the key: ascending is the bare name and descending adds a leading minus,
 * so NAME gives "NAME" and "-NAME".
 */
package org.belledex.vaadin.dvirtual.database.columns;

public enum ApplicationColumns {
	COMMAND ("field.command"),
	COMMAND_OPTIONS ("field.command.options"),
	ENABLED ("field.enabled"),
	ICON ("field.icon"),
	NAME ("field.name"),
	ONE_INSTANCE ("field.application.instance"),
	NOTE ("field.note"),
	SELECTED ("selected"),
	SERVER_AUTO_SELECT ("field.server.select.short"),
	SERVERS_GROUP ("field.servers_group");
	
	private String valueForTranslation = null;
	
	private ApplicationColumns(final String valueForTranslation) {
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
