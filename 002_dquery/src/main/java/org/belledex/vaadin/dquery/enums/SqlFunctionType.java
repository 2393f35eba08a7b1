/*
 * Four categories of SQL function, including with and without parameters.
 */
package org.belledex.vaadin.dquery.enums;

public enum SqlFunctionType {
	DEFAULT,
	NULL,
	WITH_PARAMETERS,
	WITHOUT_PARAMETERS;
}
