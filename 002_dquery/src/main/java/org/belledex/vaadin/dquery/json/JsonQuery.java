/*
 * Holds a query as one JSON object (queryData) with group, name, data source id, and arrays of
 * tables, fields and joins, plus an optional SQL string. The object is built either step by step
 * through addTable, addTableJoins, addTableField and addQuery, or by the string constructor, which
 * parses a full JSON query and feeds each element back through those same add methods. Every add
 * method does nothing unless group and name are set, and each one that succeeds writes group, name
 * and data source id again. getSqlString turns the stored fields and joins into SQL through
 * SqlBuilder, using the optional function groups set beforehand. Because queryData is transient,
 * writeObject and readObject carry it as JSON text.
 */
package org.belledex.vaadin.dquery.json;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.belledex.vaadin.dquery.DQuery;
import org.belledex.vaadin.dquery.base.QueryElement;
import org.belledex.vaadin.dquery.base.sql.builder.SqlColumn;
import org.belledex.vaadin.dquery.enums.QueryElements;
import org.belledex.vaadin.dquery.enums.TablesJoin;
import org.belledex.vaadin.dquery.sql.builder.SqlBuilder;
import org.belledex.vaadin.dquery.sql.functions.CommonFunctions;
import org.belledex.vaadin.dquery.sql.functions.SortingFunctions;
import org.belledex.vaadin.dquery.sql.functions.TotalFunctions;
import org.belledex.vaadin.dquery.utils.ErrorUtil;
import org.belledex.vaadin.dquery.utils.SharedUtil;
import org.belledex.vaadin.dquery.utils.StringUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for constructing JSON queries
 */
public class JsonQuery implements Serializable {

	private static final long serialVersionUID = 23010531792953775L;

	/**
	 * MessageFormat pattern that wraps a query in parentheses; JsonBuilder.getSqlQueryAsColumn
	 * strips semicolons first, so "SELECT 1;" becomes "(SELECT 1)".
	 */
	public static final String QUERY_AS_COLUMN = "({0})";

	/**
	 * Set only by a successful addTable, so the last table added decides the query's data source
	 * id; joins, fields or SQL added before any table store it while it is still null.
	 */
	private String dataSourceId = null;
	/**
	 * Group and name are only ever assigned together and only when both are non-empty; while they
	 * are null every add method returns without changing queryData.
	 */
	private String queryGroup = null;
	private String queryName = null;

	/**
	 * The three function groups are optional; when one is null, getSqlString ignores the matching
	 * attribute of each field.
	 */
	private CommonFunctions commonFunctions = null;
	private SortingFunctions sortingFunctions = null;
	private TotalFunctions totalFunctions = null;

	/**
	 * Excluded from default serialization and carried as text by writeObject/readObject; set to
	 * null when the parsing constructor rejects its input.
	 */
	private transient JSONObject queryData = null;

	/**
	 * Gives every instance an empty queryData before the public constructors assign group and
	 * name.
	 */
	private JsonQuery() {
		queryData = new JSONObject();
	}

	/**
	 * Constructor
	 * 
	 * @param queryGroup Name of query group
	 * @param queryName Name of query
	 */
	public JsonQuery(String queryGroup, String queryName) {
		this();
		// If either name is empty, both stay null and the instance ignores all later add calls.
		if (SharedUtil.isNotNullAndNotEmpty(queryGroup) &&
				SharedUtil.isNotNullAndNotEmpty(queryName)) {
			this.queryGroup = queryGroup;
			this.queryName = queryName;
		}
	}

	/**
	 * Constructor
	 * 
	 * @param query Full JSON query as string
	 */
	public JsonQuery(String query) {
		this();
		try {
			// Parsing the text can raise JSONException, which the catch block below handles.
			QueryElement queryElement = new QueryElement(query);

			// Group and name must both be present before any section is read, because the add
			// methods called below check them.
			if (SharedUtil.isNotNullAndNotEmpty(queryElement) &&
					SharedUtil.isNotNullAndNotEmpty(queryElement.get(QueryElements.GROUP)) &&
					SharedUtil.isNotNullAndNotEmpty(queryElement.get(QueryElements.NAME))) {
				this.queryGroup = queryElement.get(QueryElements.GROUP);
				this.queryName = queryElement.get(QueryElements.NAME);

				// ***** TABLES *****

				if (SharedUtil.isNotNull(queryElement.<JSONArray> gets(QueryElements.TABLES))) {
					JSONArray tables = queryElement.gets(QueryElements.TABLES);
					for (int index = 0; index < tables.length(); index++) {
						QueryElement.Table table = new QueryElement.Table(tables.get(index));
						String sourceId = table.<String> get(QueryElements.Table.DATA_SOURCE_ID);
						String database = table.<String> get(QueryElements.Table.DATABASE);
						String name = table.<String> get(QueryElements.Table.NAME);
						String alias = table.<String> get(QueryElements.Table.ALIAS);
						String type = table.<String> get(QueryElements.Table.TYPE);

						QueryElement.Table.Position tablePosition =
								new QueryElement.Table.Position(table.get(QueryElements.Table.POSITION));
						int left = tablePosition.get(QueryElements.Table.Position.LEFT);
						int top = tablePosition.get(QueryElements.Table.Position.TOP);

						// addTable also overwrites this.dataSourceId, so after parsing it holds
						// the source id of the last table in the array.
						this.addTable(left, top, sourceId, database, name, alias, type);
					}
				}

				// ***** FIELDS *****

				if (SharedUtil.isNotNull(queryElement.<JSONArray> gets(QueryElements.FIELDS))) {
					JSONArray fields = queryElement.gets(QueryElements.FIELDS);
					for (int index = 0; index < fields.length(); index++) {
						String columnId = null;
						// Collects every attribute except COLUMN and UNDEFINED, keyed by the
						// element's string form, so they can be passed on as parallel key and
						// value arrays.
						Map<String, String> column = new HashMap<String, String>();

						// Field attributes

						QueryElement.Field field = new QueryElement.Field(fields.get(index));
						for (QueryElements.Field element : field.getElements()) {

							switch (element) {
							case COLUMN:
								columnId = field.<String> get(element);
								break;

							case UNDEFINED:
								break;

							default:
								column.put(element.toString(), field.<String> get(element));
								break;
							}

						}

						// A field is kept only with an integer column id and at least one other
						// attribute; column id "2" with a field name is kept, while column id "a"
						// or a lone column id is dropped.
						if (SharedUtil.isInteger(columnId) && !column.isEmpty()) {
							// keySet and values of the same unmodified HashMap iterate in the same
							// order, so keys and values stay paired by index.
							this.addTableField(
									columnId,
									column.keySet().toArray(),
									column.values().toArray());
						}

					}
				}

				// ***** JOINS *****

				if (SharedUtil.isNotNull(queryElement.<JSONArray> gets(QueryElements.JOINS))) {
					JSONArray joins = queryElement.gets(QueryElements.JOINS);
					for (int index = 0; index < joins.length(); index++) {
						QueryElement.Join join = new QueryElement.Join(joins.get(index));
						// The join type text is turned back into a TablesJoin, and the JSON field
						// arrays into String arrays, matching what addTableJoins stored.
						TablesJoin tablesJoin = TablesJoin.getJoinFromString(join.<String> get(QueryElements.Join.TYPE));
						String fromTable = join.<String> get(QueryElements.Join.FROM);
						String[] fromFields = StringUtil.asStringArray(join.<JSONArray> gets(QueryElements.Join.FROM_FIELDS));
						String toTable = join.<String> get(QueryElements.Join.TO);
						String[] toFields = StringUtil.asStringArray(join.<JSONArray> gets(QueryElements.Join.TO_FIELDS));

						this.addTableJoins(fromTable, fromFields, toTable, toFields, tablesJoin);
					}
				}

				// The SQL text is applied last; if it is missing or empty, addQuery leaves QUERY
				// unset.
				this.addQuery(queryElement.<String> get(QueryElements.QUERY));

			} else {
				// Clearing the names and data leaves an instance whose add methods all do nothing.
				this.queryGroup = null;
				this.queryName = null;
				this.queryData = null;

				new ErrorUtil("Cannot add query because group and/or name are not defined.").show();
			}

		} catch (final JSONException e) {
			// On malformed JSON, the exception is logged at INFO with its stack trace and also
			// shown to the user.
			this.queryGroup = null;
			this.queryName = null;
			this.queryData = null;

			Logger.getLogger(DQuery.class.getName()).log(Level.INFO, e.getLocalizedMessage(), e);
			new ErrorUtil(MessageFormat.format("Error in imported json query: {0}", e.getLocalizedMessage())).show();
		}
	}

	/**
	 * Set common functions from common functions group. For total function support
	 * see {@link #setTotalFunctions} and for sorting functions support see
	 * {@link #setSortingFunctions}.
	 * 
	 * @param commonFunctions Common functions group
	 */
	public void setCommonFunctions(CommonFunctions commonFunctions) {
		// getSqlString uses this group to look up the type of each field's common function by
		// name.
		this.commonFunctions = commonFunctions;
	}

	/**
	 * Set sorting functions from sorting functions group. For total function
	 * support see {@link #setTotalFunctions} and for common functions support see
	 * {@link #setCommonFunctions}.
	 * 
	 * @param sortingFunctions Sorting functions group
	 */
	public void setSortingFunctions(SortingFunctions sortingFunctions) {
		this.sortingFunctions = sortingFunctions;
	}

	/**
	 * Set total functions from total functions group. For common function support
	 * see {@link #setCommonFunctions} and for sorting functions support see
	 * {@link #setSortingFunctions}.
	 * 
	 * @param totalFunctions Total functions group
	 */
	public void setTotalFunctions(TotalFunctions totalFunctions) {
		this.totalFunctions = totalFunctions;
	}

	/**
	 * Construct SQL string from JSON query string
	 * 
	 * @return SQL query
	 */
	public String getSqlString() {
		// Only fields and joins feed the builder; the tables section is not read here.
		QueryElement queryElement = new QueryElement(queryData);

		SqlBuilder sqlBuilder = new SqlBuilder();
		// Grouping starts off and is switched on as soon as any field carries a TOTAL attribute,
		// even when no total function group is set.
		sqlBuilder.setTableGrouping(false);

		JSONArray fields = queryElement.gets(QueryElements.FIELDS);
		// The identity check skips the loop when gets returned the shared empty array.
		if (fields != QueryElement.EMPTY_JSON_ARRAY) {
			for (int index = 0; index < fields.length(); index++) {
				// A column is selected only if its SHOW value parses as true, case-insensitively
				// ("TRUE" yes, "yes" no); its where conditions are still added when it is not
				// shown.
				boolean saveColumn = false;
				SqlColumn sqlColumn = new SqlColumn();

				// Field attributes
				QueryElement.Field field = new QueryElement.Field(fields.get(index));
				// Attributes are applied in getElements order, which matters for where conditions
				// below.
				for (QueryElements.Field element : field.getElements()) {
					switch (element) {
					case COLUMN:
					case UNDEFINED:
						break;

					case COMMON: {
						if (SharedUtil.isNotNull(commonFunctions)) {
							String function = field.<String> get(element);
							sqlColumn.setCommonFunction(
									function,
									commonFunctions.getType(function));
						}
						break;
					}

					case FIELD:
						sqlColumn.setColumn(field.<String> get(element));
						break;

					case NAME:
						sqlColumn.as(field.<String> get(element));
						break;

					case SHOW:
						saveColumn = Boolean.parseBoolean(field.<String> get(element));
						break;

					case SORTING: {
						if (SharedUtil.isNotNull(sortingFunctions)) {
							sqlColumn.setOrderBy(field.<String> get(element));
						}
						break;
					}

					case TABLE:
						sqlColumn.from(field.<String> get(element));
						break;

					case TOTAL: {
						sqlBuilder.setTableGrouping(true);
						if (SharedUtil.isNotNull(totalFunctions)) {
							String function = field.<String> get(element);
							sqlColumn.setTotalFunction(
									function,
									totalFunctions.getType(function));
						}
						break;
					}

					default: {
						// Attributes whose name is an integer are where-condition rows; row "1"
						// with a non-empty condition is added under the field's column id and row
						// "1".
						if (SharedUtil.isInteger(element.toString())) {
							String whereCondition = field.<String> get(element);
							if (SharedUtil.isNotNullAndNotEmpty(whereCondition)) {
								// toShortString reflects only the attributes applied to sqlColumn
								// before this row in getElements order.
								sqlBuilder.addColumnWhereCondition(
										field.<String> get(QueryElements.Field.COLUMN),
										element.toString(),
										sqlColumn.toShortString(),
										whereCondition);
							}
						}
					}
					}
				}

				if (saveColumn) {
					sqlBuilder.addColumn(sqlColumn);
				}
			}
		}

		// Each stored join is passed on unchanged, with its type text turned back into a
		// TablesJoin.
		JSONArray joins = queryElement.gets(QueryElements.JOINS);
		for (int index = 0; index < joins.length(); index++) {
			QueryElement.Join join = new QueryElement.Join(joins.get(index));
			sqlBuilder.addJoin(
					join.<String> get(QueryElements.Join.FROM),
					StringUtil.asStringArray(join.<JSONArray> gets(QueryElements.Join.FROM_FIELDS)),
					join.<String> get(QueryElements.Join.TO),
					StringUtil.asStringArray(join.<JSONArray> gets(QueryElements.Join.TO_FIELDS)),
					TablesJoin.getJoinFromString(join.<String> get(QueryElements.Join.TYPE)));
		}

		return sqlBuilder.toString();
	}

	/**
	 * Get specific JSON query element or attribute
	 * 
	 * @param element JSON query element or attribute
	 * @return String or JSONArray object
	 */
	public Object get(QueryElements element) {
		// The three array sections are read with gets and every other element with get; a null
		// element yields an empty string.
		if (SharedUtil.isNotNullAndNotEmpty(element)) {
			switch (element) {
			case FIELDS:
			case JOINS:
			case TABLES:
				return new QueryElement(queryData).gets(element);

			default:
				return new QueryElement(queryData).get(element);
			}
		}
		return "";
	}

	/**
	 * Get specific table attribute
	 * 
	 * @param element Table attribute
	 * @return Table attribute
	 */
	public Object get(QueryElements.Table element) {
		// Reads the table attribute from the top level of queryData, not from an entry in the
		// tables array.
		return new QueryElement.Table(queryData).get(element);
	}

	/**
	 * Get complete JSON query object
	 * 
	 * @return JSON query object
	 */
	public JSONObject getQueryData() {
		// Returns the object this query holds, so changes made through it change this query.
		return queryData;
	}

	/**
	 * Add new table
	 * 
	 * @param left X axis location
	 * @param top Y axis location
	 * @param dataSourceId Data source id from source database
	 * @param database Source database
	 * @param tableName Source table name
	 * @param tableAlias Alias for source table name
	 * @param tableType Type or schema for table
	 * @return this
	 */
	public JsonQuery addTable(
			int left,
			int top,
			String dataSourceId,
			String database,
			String tableName,
			String tableAlias,
			String tableType) {
		// Table type is the only optional value; if any other required value is empty the call
		// changes nothing and still returns this.
		if (SharedUtil.isNotNullAndNotEmpty(queryGroup) &&
				SharedUtil.isNotNullAndNotEmpty(queryName) &&
				SharedUtil.isNotNullAndNotEmpty(dataSourceId) &&
				SharedUtil.isNotNullAndNotEmpty(database) &&
				SharedUtil.isNotNullAndNotEmpty(tableName) &&
				SharedUtil.isNotNullAndNotEmpty(tableAlias)) {

			JSONObject table = new JSONObject();
			table.put(QueryElements.Table.DATA_SOURCE_ID.toString(), dataSourceId);
			table.put(QueryElements.Table.DATABASE.toString(), database);
			// A qualified name keeps only its second segment: "dbo.Orders" becomes "Orders" and
			// "a.b.c" becomes "b".
			if (tableName.contains(".")) {
				table.put(QueryElements.Table.NAME.toString(), tableName.split("\\.")[1]);
			} else {
				table.put(QueryElements.Table.NAME.toString(), tableName);
			}
			table.put(QueryElements.Table.ALIAS.toString(), tableAlias);
			table.put(QueryElements.Table.TYPE.toString(), tableType);

			this.dataSourceId = dataSourceId;

			JSONObject tablePosition = new JSONObject();
			tablePosition.put(QueryElements.Table.Position.LEFT.toString(), left);
			tablePosition.put(QueryElements.Table.Position.TOP.toString(), top);
			table.put(QueryElements.Table.POSITION.toString(), tablePosition);

			// The existing tables array is appended to and then stored back under the same key.
			JSONArray tables = new QueryElement(queryData).gets(QueryElements.TABLES);
			if (SharedUtil.isNull(tables)) {
				tables = new JSONArray();
			}
			tables.put(table);

			queryData.put(QueryElements.GROUP.toString(), queryGroup);
			queryData.put(QueryElements.NAME.toString(), queryName);
			queryData.put(QueryElements.DATA_SOURCE_ID.toString(), dataSourceId);
			queryData.put(QueryElements.TABLES.toString(), tables);
		}
		return this;
	}

	/**
	 * Add new join between two tables
	 * 
	 * @param fromTable Table name from
	 * @param fromFields Table join fields from
	 * @param toTable Table name to
	 * @param toFields Table join fields to
	 * @param tablesJoin Joining state between two tables
	 * @return this
	 */
	public JsonQuery addTableJoins(
			String fromTable,
			String[] fromFields,
			String toTable,
			String[] toFields,
			TablesJoin tablesJoin) {
		// Both field lists must be non-empty; they are not checked for equal length.
		if (SharedUtil.isNotNullAndNotEmpty(queryGroup) &&
				SharedUtil.isNotNullAndNotEmpty(queryName) &&
				SharedUtil.isNotNullAndNotEmpty(fromTable) &&
				SharedUtil.isNotNullAndNotEmpty(toTable) &&
				SharedUtil.isNotNull(fromFields) &&
				SharedUtil.isNotNull(toFields) &&
				fromFields.length != 0 &&
				toFields.length != 0) {

			JSONObject join = new JSONObject();
			join.put(QueryElements.Join.FROM.toString(), fromTable);
			join.put(QueryElements.Join.FROM_FIELDS.toString(), new JSONArray(fromFields));
			join.put(QueryElements.Join.TO.toString(), toTable);
			join.put(QueryElements.Join.TO_FIELDS.toString(), new JSONArray(toFields));
			join.put(QueryElements.Join.TYPE.toString(), tablesJoin.toString());

			JSONArray joins = new QueryElement(queryData).gets(QueryElements.JOINS);
			if (SharedUtil.isNull(joins)) {
				joins = new JSONArray();
			}
			joins.put(join);

			queryData.put(QueryElements.GROUP.toString(), queryGroup);
			queryData.put(QueryElements.NAME.toString(), queryName);
			queryData.put(QueryElements.DATA_SOURCE_ID.toString(), dataSourceId);
			queryData.put(QueryElements.JOINS.toString(), joins);
		}
		return this;
	}

	/**
	 * Add new field in a table
	 * 
	 * @param columnId Table column field id
	 * @param rowIds Column row and property ids
	 * @param rowValues Column row values
	 * @return this
	 */
	public JsonQuery addTableField(
			String columnId,
			Object[] rowIds,
			Object[] rowValues) {
		// Row ids and values are paired by index up to the shorter array.
		if (SharedUtil.isNotNullAndNotEmpty(queryGroup) &&
				SharedUtil.isNotNullAndNotEmpty(queryName) &&
				SharedUtil.isNotNullAndNotEmpty(columnId) &&
				SharedUtil.isNotNull(rowIds) &&
				SharedUtil.isNotNull(rowValues) &&
				rowIds.length != 0 &&
				rowValues.length != 0) {

			JSONObject field = new JSONObject();
			for (int index = 0; index < Math.min(rowIds.length, rowValues.length); index++) {
				// Pairs with an empty id or value are skipped: ids [a, b, c] with values [1, ""]
				// store only a.
				if (SharedUtil.isNotNullAndNotEmpty(rowIds[index]) &&
						SharedUtil.isNotNullAndNotEmpty(rowValues[index])) {
					field.put(rowIds[index].toString(), rowValues[index]);
				}
			}
			// The column id is written after the rows, so it replaces any row that used the column
			// key.
			field.put(QueryElements.Field.COLUMN.toString(), columnId);

			JSONArray fields = new QueryElement(queryData).gets(QueryElements.FIELDS);
			if (SharedUtil.isNull(fields)) {
				fields = new JSONArray();
			}
			fields.put(field);

			queryData.put(QueryElements.GROUP.toString(), queryGroup);
			queryData.put(QueryElements.NAME.toString(), queryName);
			queryData.put(QueryElements.DATA_SOURCE_ID.toString(), dataSourceId);
			queryData.put(QueryElements.FIELDS.toString(), fields);
		}
		return this;
	}

	/**
	 * Add SQL query
	 * 
	 * @param query String value of SQL query
	 * @return this
	 */
	public JsonQuery addQuery(String query) {
		// A new non-empty SQL string replaces the previous one; an empty one is ignored and the
		// old string stays.
		if (SharedUtil.isNotNullAndNotEmpty(queryGroup) &&
				SharedUtil.isNotNullAndNotEmpty(queryName) &&
				SharedUtil.isNotNullAndNotEmpty(query)) {
			queryData.put(QueryElements.GROUP.toString(), queryGroup);
			queryData.put(QueryElements.NAME.toString(), queryName);
			queryData.put(QueryElements.DATA_SOURCE_ID.toString(), dataSourceId);
			queryData.put(QueryElements.QUERY.toString(), query);
		}
		return this;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		// queryData is written as JSON text after the default fields, and a null queryData is
		// written as null.
		out.writeObject(SharedUtil.isNull(queryData) ? null : queryData.toString());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// Reads the text in the same order writeObject wrote it and rebuilds the JSON object,
		// keeping null as null.
		String data = (String) in.readObject();
		queryData = SharedUtil.isNull(data) ? null : new JSONObject(data);
	}

	@Override
	public String toString() {
		// Returns the query as JSON text, the same form the string constructor accepts.
		return queryData.toString();
	}
}
