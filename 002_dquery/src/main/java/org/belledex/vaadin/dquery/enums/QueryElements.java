package org.belledex.vaadin.dquery.enums;

/**
 * Keys of a JSON query; toString() is the key written in the JSON.
 */
public enum QueryElements {
	GROUP,
	NAME,
	DATA_SOURCE_ID,
	TABLES,
	FIELDS,
	JOINS,
	QUERY;

	public enum Table {
		DATA_SOURCE_ID,
		DATABASE,
		NAME,
		ALIAS,
		TYPE,
		POSITION;

		public enum Position {
			LEFT,
			TOP;
		}
	}

	/**
	 * Rows of the fields grid; a field's JSON keys are these row ids. The criteria rows have integer ids
	 * and come last, so a field's column is complete before its conditions are read.
	 */
	public enum Field {
		COLUMN,
		FIELD,
		TABLE,
		NAME,
		SHOW,
		SORTING,
		TOTAL,
		COMMON,
		CRITERIA("1"),
		OR("2"),
		UNDEFINED;

		private final String id;

		private Field() {
			this.id = name();
		}

		private Field(String id) {
			this.id = id;
		}

		@Override
		public String toString() {
			return id;
		}

		/**
		 * Returns UNDEFINED for an unknown or null value.
		 */
		public static Field get(String value) {
			for (Field field : Field.values()) {
				if (field.id.equals(value)) {
					return field;
				}
			}
			return UNDEFINED;
		}
	}

	public enum Join {
		FROM,
		FROM_FIELDS,
		TO,
		TO_FIELDS,
		TYPE;
	}
}
