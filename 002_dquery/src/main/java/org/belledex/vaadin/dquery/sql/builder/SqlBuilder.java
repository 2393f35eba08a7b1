package org.belledex.vaadin.dquery.sql.builder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.belledex.vaadin.dquery.base.sql.builder.SqlColumn;
import org.belledex.vaadin.dquery.enums.TablesJoin;
import org.belledex.vaadin.dquery.utils.SharedUtil;

/**
 * Builds a SELECT from its columns: FROM lists the joined tables, then the other tables of the columns,
 * conditions of one criteria row are joined by AND and the rows by OR, grouping puts every column without an
 * aggregate into GROUP BY.
 */
public class SqlBuilder implements Serializable {

	private static final long serialVersionUID = -3202398128466893451L;

	private boolean tableGrouping = false;
	private final List<SqlColumn> columns = new ArrayList<>();
	private final Map<String, List<String>> conditions = new LinkedHashMap<>();
	private final List<String[]> joins = new ArrayList<>();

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

	/**
	 * Joins toTable to fromTable on each pair of their fields; REMOVE or no join adds nothing.
	 */
	public void addJoin(String fromTable, String[] fromFields, String toTable, String[] toFields, TablesJoin tablesJoin) {
		if (SharedUtil.isNotNull(tablesJoin) && TablesJoin.REMOVE != tablesJoin) {
			List<String> on = new ArrayList<>();
			for (int index = 0; index < Math.min(fromFields.length, toFields.length); index++) {
				on.add(column(fromTable, fromFields[index]) + " = " + column(toTable, toFields[index]));
			}
			joins.add(new String[] { fromTable, toTable, tablesJoin.toString(), String.join(" AND ", on) });
		}
	}

	private static String column(String table, String field) {
		SqlColumn column = new SqlColumn();
		column.from(table);
		column.setColumn(field);
		return column.toShortString();
	}

	/**
	 * @return the joined tables, then the other tables, separated by commas
	 */
	private String from(Set<String> tables) {
		StringBuilder from = new StringBuilder();
		Set<String> joined = new LinkedHashSet<>();
		for (String[] join : joins) {
			// a join whose first table comes later is written from its second table, LEFT and RIGHT swapped
			boolean reverse = joined.contains(join[1]) && !joined.contains(join[0]);
			TablesJoin type = TablesJoin.valueOf(join[2]);
			if (reverse && TablesJoin.INNER != type) {
				type = TablesJoin.LEFT == type ? TablesJoin.RIGHT : TablesJoin.LEFT;
			} else if (!reverse && !joined.contains(join[0])) {
				from.append(joined.isEmpty() ? "" : ", ").append(join[0]);
			}
			from.append("\n").append(type).append(" JOIN ").append(join[reverse ? 0 : 1]).append(" ON ").append(join[3]);
			joined.add(join[0]);
			joined.add(join[1]);
		}
		tables.removeAll(joined);
		if (!tables.isEmpty()) {
			from.append(joined.isEmpty() ? "" : ", ").append(String.join(", ", tables));
		}
		return from.toString();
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
		if (!from.isEmpty() || !joins.isEmpty()) {
			sql.append("\nFROM ").append(from(from));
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
