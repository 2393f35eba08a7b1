package org.belledex.vaadin.dquery.sql.builder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.belledex.vaadin.dquery.base.sql.builder.SqlColumn;
import org.belledex.vaadin.dquery.utils.SharedUtil;

/**
 * Builds a SELECT from its columns: FROM lists their tables, conditions of one criteria row are joined by
 * AND and the rows by OR, grouping puts every column without an aggregate into GROUP BY.
 */
public class SqlBuilder implements Serializable {

	private static final long serialVersionUID = -3202398128466893451L;

	private boolean tableGrouping = false;
	private final List<SqlColumn> columns = new ArrayList<>();
	private final Map<String, List<String>> conditions = new LinkedHashMap<>();

	public void setTableGrouping(boolean tableGrouping) {
		this.tableGrouping = tableGrouping;
	}

	public void addColumn(SqlColumn sqlColumn) {
		columns.add(sqlColumn);
	}

	/**
	 * @param columnId the field's column in the grid
	 * @param rowId the criteria row
	 * @param column the column expression
	 * @param condition the condition text, such as "&gt; 10"
	 */
	public void addColumnWhereCondition(String columnId, String rowId, String column, String condition) {
		conditions.computeIfAbsent(rowId, row -> new ArrayList<>()).add(column + " " + condition);
	}

	@Override
	public String toString() {
		if (columns.isEmpty()) {
			return "";
		}
		List<String> select = new ArrayList<>();
		Set<String> from = new LinkedHashSet<>();
		List<String> groupBy = new ArrayList<>();
		List<String> orderBy = new ArrayList<>();
		for (SqlColumn column : columns) {
			select.add(column.toString());
			if (SharedUtil.isNotNullAndNotEmpty(column.getTable())) {
				from.add(column.getTable());
			}
			if (!column.isAggregate()) {
				groupBy.add(column.toShortString());
			}
			if (SharedUtil.isNotNullAndNotEmpty(column.getOrderBy())) {
				orderBy.add(column.toExpression() + " " + column.getOrderBy());
			}
		}
		StringBuilder sql = new StringBuilder("SELECT ").append(String.join(", ", select));
		if (!from.isEmpty()) {
			sql.append("\nFROM ").append(String.join(", ", from));
		}
		List<String> where = new ArrayList<>();
		for (List<String> row : conditions.values()) {
			where.add(1 < conditions.size() ? "(" + String.join(" AND ", row) + ")" : String.join(" AND ", row));
		}
		if (!where.isEmpty()) {
			sql.append("\nWHERE ").append(String.join(" OR ", where));
		}
		if (tableGrouping && !groupBy.isEmpty()) {
			sql.append("\nGROUP BY ").append(String.join(", ", groupBy));
		}
		if (!orderBy.isEmpty()) {
			sql.append("\nORDER BY ").append(String.join(", ", orderBy));
		}
		return sql.toString();
	}
}
