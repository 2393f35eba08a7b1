package org.belledex.vaadin.dquery.base.sql.builder;

import java.io.Serializable;

import org.belledex.vaadin.dquery.enums.SqlFunctionType;
import org.belledex.vaadin.dquery.utils.SharedUtil;

/**
 * One column of a SELECT: TOTAL(COMMON(table.column)) AS alias. A table given as "source alias" (a query
 * used as a table) qualifies the column by its alias; a column in parentheses (a query used as a column) is
 * not qualified.
 */
public class SqlColumn implements Serializable {

	private static final long serialVersionUID = 2410338563418232386L;

	private String column = "";
	private String table = "";
	private String alias = "";
	private String orderBy = "";
	private String commonFunction = null;
	private SqlFunctionType commonType = null;
	private String totalFunction = null;
	private SqlFunctionType totalType = null;

	public void setColumn(String column) {
		this.column = column;
	}

	public void from(String table) {
		this.table = table;
	}

	public void as(String alias) {
		this.alias = alias;
	}

	public void setOrderBy(String sorting) {
		this.orderBy = sorting;
	}

	public void setCommonFunction(String function, SqlFunctionType type) {
		commonFunction = function;
		commonType = type;
	}

	public void setTotalFunction(String function, SqlFunctionType type) {
		totalFunction = function;
		totalType = type;
	}

	public String getTable() {
		return table;
	}

	public String getOrderBy() {
		return orderBy;
	}

	/**
	 * @return true when a total other than GROUP BY is applied
	 */
	public boolean isAggregate() {
		return SharedUtil.isNotNullAndNotEmpty(totalFunction) && SharedUtil.isNotNull(totalType)
				&& SqlFunctionType.NULL != totalType;
	}

	/**
	 * @return the column with its common function, without total and alias
	 */
	public String toShortString() {
		return apply(commonFunction, commonType, qualified());
	}

	/**
	 * @return the column with its functions, without alias
	 */
	public String toExpression() {
		return apply(totalFunction, totalType, toShortString());
	}

	/**
	 * The alias is written when it differs from the column or a function changes the column.
	 */
	@Override
	public String toString() {
		String expression = toExpression();
		return SharedUtil.isNotNullAndNotEmpty(alias) && !"*".equals(column)
				&& (!alias.equals(column) || !expression.equals(qualified()))
				? expression + " AS " + alias
				: expression;
	}

	private String qualified() {
		return SharedUtil.isNullOrEmpty(table) || column.startsWith("(") ? column
				: table.substring(table.lastIndexOf(' ') + 1) + "." + column;
	}

	/**
	 * DEFAULT "F()" gives F(column); WITH_PARAMETERS "F( p1, p2 )" gives F(column, p1, p2);
	 * WITHOUT_PARAMETERS replaces the column with the function; NULL leaves the column as it is.
	 */
	private static String apply(String function, SqlFunctionType type, String column) {
		if (SharedUtil.isNullOrEmpty(function) || SharedUtil.isNull(type)) {
			return column;
		}
		String name = function.contains("(") ? function.substring(0, function.indexOf('(')).trim() : function;
		switch (type) {
		case DEFAULT:
			return name + "(" + column + ")";
		case WITH_PARAMETERS:
			String parameters = function.substring(function.indexOf('(') + 1, function.lastIndexOf(')')).trim();
			return name + "(" + column + (parameters.isEmpty() ? "" : ", " + parameters) + ")";
		case WITHOUT_PARAMETERS:
			return function;
		default:
			return column;
		}
	}
}
