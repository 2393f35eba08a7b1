package org.belledex.vaadin.dquery.sql.functions;

import org.belledex.vaadin.dquery.base.sql.functions.SqlFunctions;
import org.belledex.vaadin.dquery.enums.SqlFunctionType;

/**
 * Totals of a field; any total groups the query, and GROUP BY leaves the field as it is.
 */
public class TotalFunctions extends SqlFunctions {

	private static final long serialVersionUID = -6021787806913806317L;

	public TotalFunctions() {
		super();

		addFunction("GROUP BY", "Group by this field");
		setType("GROUP BY", SqlFunctionType.NULL);
		addFunction("SUM", "Sum");
		addFunction("AVG", "Average");
		addFunction("COUNT", "Number of values");
		addFunction("MIN", "Smallest value");
		addFunction("MAX", "Largest value");
	}
}
