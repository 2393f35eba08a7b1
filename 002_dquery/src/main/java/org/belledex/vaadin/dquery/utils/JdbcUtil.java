/*
 * Reads a JDBC data source's catalogue and data: which tables and views each database holds, a
 * table's columns, and the first rows of a table under a header of column labels. Only the
 * connection details are kept. Every method opens its own connection through DriverManager and
 * closes it with try-with-resources, so calls share no state.
 */
package org.belledex.vaadin.dquery.utils;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One JDBC data source: its tables and columns from the driver's metadata, and bounded reads of a table's
 * rows. Each call opens and closes its own connection.
 */
public class JdbcUtil implements Serializable {

	private static final long serialVersionUID = -6470981235622271542L;

	/**
	 * Drivers name an ordinary table either "TABLE" or "BASE TABLE", so both are asked for, along
	 * with views.
	 */
	private static final String[] TABLE_TYPES = { "TABLE", "BASE TABLE", "VIEW" };
	private static final String SYSTEM_SCHEMA = "INFORMATION_SCHEMA";

	private final String url;
	private final String user;
	private final String password;

	public JdbcUtil(String url, String user, String password) {
		this.url = url;
		this.user = user;
		this.password = password;
	}

	private Connection getConnection() throws SQLException {
		return DriverManager.getConnection(url, user, password);
	}

	/**
	 * @return table and view names by database (schema, or catalog where the driver has no schemas), sorted
	 */
	public Map<String, List<String>> getTables() throws SQLException {
		Map<String, List<String>> tables = new TreeMap<>();
		try (Connection connection = getConnection();
				ResultSet resultSet = connection.getMetaData().getTables(null, null, "%", TABLE_TYPES)) {
			while (resultSet.next()) {
				// A driver that has schemas groups by schema; one that leaves TABLE_SCHEM null
				// groups by catalog, and with neither the tables fall under "".
				String database = SharedUtil.isNotNull(resultSet.getString("TABLE_SCHEM"))
						? resultSet.getString("TABLE_SCHEM")
						: resultSet.getString("TABLE_CAT");
				database = SharedUtil.isNull(database) ? "" : database;
				if (!SYSTEM_SCHEMA.equalsIgnoreCase(database)) {
					// The TreeMap keeps databases in name order; tables keep the order in which
					// the driver returns them.
					tables.computeIfAbsent(database, key -> new ArrayList<>()).add(resultSet.getString("TABLE_NAME"));
				}
			}
		}
		return tables;
	}

	/**
	 * @return the table's column names in their order
	 */
	public List<String> getColumns(String database, String table) throws SQLException {
		List<String> columns = new ArrayList<>();
		try (Connection connection = getConnection()) {
			DatabaseMetaData metaData = connection.getMetaData();
			String escape = metaData.getSearchStringEscape();
			// Table names are search patterns in getColumns, so '_' and '%' are escaped to match
			// only themselves; with escape "\", ORDER_ITEMS becomes ORDER\_ITEMS.
			String tablePattern = table.replace("_", escape + "_").replace("%", escape + "%");
			// A non-null current schema is taken to mean the driver uses schemas, so the database
			// name goes in as the schema pattern; otherwise it goes in as the catalog.
			boolean schemas = SharedUtil.isNotNull(connection.getSchema());
			try (ResultSet resultSet = metaData.getColumns(schemas ? null : database, schemas ? database : null,
					tablePattern, "%")) {
				while (resultSet.next()) {
					columns.add(resultSet.getString("COLUMN_NAME"));
				}
			}
		}
		return columns;
	}

	/**
	 * Reads at most maxRows rows of a table.
	 *
	 * @return the column labels, then one array per row
	 */
	public List<Object[]> getTableData(String database, String table, int maxRows) throws SQLException {
		List<Object[]> rows = new ArrayList<>();
		try (Connection connection = getConnection()) {
			// A driver that does not quote identifiers gives a space, which trims to no quote at
			// all. With a double quote, PUBLIC and CUSTOMERS give SELECT * FROM
			// "PUBLIC"."CUSTOMERS".
			String quote = connection.getMetaData().getIdentifierQuoteString().trim();
			String sql = "SELECT * FROM " + quote + database + quote + "." + quote + table + quote;
			try (PreparedStatement statement = connection.prepareStatement(sql)) {
				// The driver caps the rows it returns; under JDBC a zero means no limit.
				statement.setMaxRows(maxRows);
				try (ResultSet resultSet = statement.executeQuery()) {
					ResultSetMetaData metaData = resultSet.getMetaData();
					// JDBC counts columns from 1, hence index + 1 here and when reading each row.
					Object[] labels = new Object[metaData.getColumnCount()];
					for (int index = 0; index < labels.length; index++) {
						labels[index] = metaData.getColumnLabel(index + 1);
					}
					rows.add(labels);
					while (resultSet.next()) {
						Object[] row = new Object[labels.length];
						for (int index = 0; index < row.length; index++) {
							row[index] = resultSet.getObject(index + 1);
						}
						rows.add(row);
					}
				}
			}
		}
		return rows;
	}
}
