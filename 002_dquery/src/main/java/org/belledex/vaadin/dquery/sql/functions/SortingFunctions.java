package org.belledex.vaadin.dquery.sql.functions;

import org.belledex.vaadin.dquery.base.sql.functions.SqlFunctions;
import org.belledex.vaadin.dquery.enums.SqlFunctionType;

/**
 * Sort orders of a field in ORDER BY; they are written as given.
 */
public class SortingFunctions extends SqlFunctions {

	private static final long serialVersionUID = 4727461306286327763L;

	public SortingFunctions() {
		super();

		addFunction("ASC", "Ascending");
		setType("ASC", SqlFunctionType.NULL);
		addFunction("DESC", "Descending");
		setType("DESC", SqlFunctionType.NULL);
	}
}
