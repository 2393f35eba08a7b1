/*
 * Join kinds INNER, LEFT and RIGHT plus REMOVE, each tied to an int code from 0 to 3. Lookups go
 * by constant name or by code and return null when nothing matches.
 */
package org.belledex.vaadin.dquery.enums;

public enum TablesJoin {
	INNER(0),
	LEFT(1),
	RIGHT(2),
	REMOVE(3);

	private int join;

	private TablesJoin(int join) {
		this.join = join;
	}

	public int getValue() {
		return join;
	}
	public static TablesJoin getJoinFromString(String value) {
		for (TablesJoin tableJoin : TablesJoin.values()) {
			if (tableJoin.toString().equals(value)) {
				return tableJoin;
			}
		}
		return null;
	}
	public static TablesJoin getJoin(String value) {
		// Throws NumberFormatException for non-numeric text before any lookup.
		int val = Integer.parseInt(value);
		for (TablesJoin tableJoin : TablesJoin.values()) {
			if (tableJoin.join == val) {
				return tableJoin;
			}
		}
		return null;
	}
	public static TablesJoin getJoin(int value) {
		for (TablesJoin tableJoin : TablesJoin.values()) {
			if (tableJoin.join == value) {
				return tableJoin;
			}
		}
		return null;
	}
}
