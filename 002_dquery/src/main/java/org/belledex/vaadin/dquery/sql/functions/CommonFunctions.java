/*
 * Fills a catalogue of functions that a field can be wrapped in, each with a caption. ROUND,
 * SUBSTRING and COALESCE also get parameter labels and default values, which the parameters dialog
 * shows and may replace.
 */
package org.belledex.vaadin.dquery.sql.functions;

import org.belledex.vaadin.dquery.base.sql.functions.SqlFunctions;

/**
 * Scalar functions applied to a field; a function with parameters takes the field as its first argument.
 */
public class CommonFunctions extends SqlFunctions {

	private static final long serialVersionUID = -1409137462713958417L;

	public CommonFunctions() {
		super();

		addFunction("UPPER", "Text in upper case");
		addFunction("LOWER", "Text in lower case");
		addFunction("TRIM", "Text without leading and trailing spaces");
		addFunction("LENGTH", "Number of characters");

		addFunction("ROUND", "Number rounded to the given decimals");
		setParameters("ROUND", "Decimals");
		setParameterValues("ROUND", 0);

		addFunction("SUBSTRING", "Part of the text from a start position");
		// Labels and default values pair up by position, so SUBSTRING starts with Start 1 and
		// Length 3.
		setParameters("SUBSTRING", "Start", "Length");
		setParameterValues("SUBSTRING", 1, 3);

		addFunction("COALESCE", "The field, or a default where it is null");
		setParameters("COALESCE", "Default");
		setParameterValues("COALESCE", 0);
	}
}
