package org.belledex.vaadin.dquery.enums;

/**
 * Kind of a dropped item: a table (or view) of a data source, or a saved query used as a table.
 */
public enum TableType {
	TABLE,
	QUERY;

	/**
	 * Returns null for an unknown or null value.
	 */
	public static TableType getType(String value) {
		for (TableType tableType : TableType.values()) {
			if (tableType.toString().equals(value)) {
				return tableType;
			}
		}
		return null;
	}
}
