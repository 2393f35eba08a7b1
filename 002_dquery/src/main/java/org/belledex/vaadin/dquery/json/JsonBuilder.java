package org.belledex.vaadin.dquery.json;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.belledex.vaadin.dquery.enums.QueryElements;
import org.belledex.vaadin.dquery.utils.SharedUtil;
import org.belledex.vaadin.dquery.utils.StringUtil;

/**
 * Class for constructing SQL queries from JSON queries
 */
public class JsonBuilder implements Serializable {

	private static final long serialVersionUID = 23010531792953775L;

	private Map<String, Map<String, JsonQuery>> jsonQueries = null;
	private Map<String, Map<String, String>> sqlQueries = null;

	/**
	 * Constructor
	 */
	public JsonBuilder() {
		jsonQueries = new HashMap<String, Map<String, JsonQuery>>();
		sqlQueries = new HashMap<String, Map<String, String>>();
	}

	private Map<String, String> getGroupSqlQueries(String queryGroup) {
		return sqlQueries.get(queryGroup);
	}

	/**
	 * Returns SQL string for specific query group and query name
	 * 
	 * @param queryGroup Name of query group
	 * @param queryName Name of query
	 * @return SQL query in form of string
	 */
	public String getSqlQuery(String queryGroup, String queryName) {
		Map<String, String> queries = getGroupSqlQueries(queryGroup);
		if (SharedUtil.isNotNull(queries) && SharedUtil.isNotNull(queries.get(queryName))) {
			String query = queries.get(queryName);
			addSqlQuery(queryGroup, queryName, query);
			return query;
		}
		return "";
	}

	/**
	 * Returns SQL string for specific query group and query name as column
	 * expression in select statement.
	 * 
	 * @param queryGroup Name of query group
	 * @param queryName Name of query
	 * @return SQL query in form of string as column expression in select statement
	 */
	public String getSqlQueryAsColumn(String queryGroup, String queryName) {
		String query = getSqlQuery(queryGroup, queryName);
		if (!query.isEmpty()) {
			query = query.replace(";", "");
			return StringUtil.removeTabsAndNewLines(MessageFormat.format(JsonQuery.QUERY_AS_COLUMN, query));
		}
		return query;
	}

	/**
	 * Add new SQL query
	 * 
	 * @param queryGroup Name of query group
	 * @param queryName Name of query
	 * @param sqlQuery String value of SQL query
	 */
	public void addSqlQuery(String queryGroup, String queryName, String sqlQuery) {
		JsonQuery jsonQuery = getQuery(queryGroup, queryName);
		if (SharedUtil.isNotNull(jsonQuery)) {
			jsonQuery.addQuery(sqlQuery);
			jsonQueries.get(queryGroup).put(queryName, jsonQuery);

			Map<String, String> tempSqlQueries = getGroupSqlQueries(queryGroup);
			if (SharedUtil.isNull(tempSqlQueries)) {
				tempSqlQueries = new HashMap<String, String>();
			}
			tempSqlQueries.put(queryName, sqlQuery);
			sqlQueries.put(queryGroup, tempSqlQueries);
		}
	}

	/**
	 * Returns all JSON queries mapped by query group
	 * 
	 * @return All JSON queries mapped by query group
	 */
	public Map<String, Map<String, JsonQuery>> getQueries() {
		return jsonQueries;
	}

	/**
	 * Returns mapping of query names and JSON queries by supplying query group name
	 * 
	 * @param queryGroup Name of query group
	 * @return Mapping of query names and JSON queries
	 */
	public Map<String, JsonQuery> getGroupQueries(String queryGroup) {
		return jsonQueries.get(queryGroup);
	}

	/**
	 * Returns JSON query object by supplying query group and query name
	 * 
	 * @param queryGroup Name of query group
	 * @param queryName Name of query
	 * @return JSON query object
	 */
	public JsonQuery getQuery(String queryGroup, String queryName) {
		Map<String, JsonQuery> queries = getGroupQueries(queryGroup);
		if (SharedUtil.isNotNull(queries)) {
			return queries.get(queryName);
		}
		return null;
	}

	/**
	 * Add query
	 * 
	 * @param jsonQuery JSON query object
	 */
	public void addQuery(JsonQuery jsonQuery) {
		String queryGroup = jsonQuery.get(QueryElements.GROUP).toString();
		String queryName = jsonQuery.get(QueryElements.NAME).toString();

		Map<String, JsonQuery> tempJsonQueries = getGroupQueries(queryGroup);
		if (SharedUtil.isNull(tempJsonQueries)) {
			tempJsonQueries = new HashMap<String, JsonQuery>();
		}
		tempJsonQueries.put(queryName, jsonQuery);
		jsonQueries.put(queryGroup, tempJsonQueries);

		if (SharedUtil.isNotNullAndNotEmpty(jsonQuery.get(QueryElements.QUERY))) {
			Map<String, String> tempSqlQueries = getGroupSqlQueries(queryGroup);
			if (SharedUtil.isNull(tempSqlQueries)) {
				tempSqlQueries = new HashMap<String, String>();
			}
			tempSqlQueries.put(queryName, jsonQuery.get(QueryElements.QUERY).toString());
			sqlQueries.put(queryGroup, tempSqlQueries);
		}
	}

	/**
	 * Remove query
	 * 
	 * @param queryGroup Name of query group
	 * @param queryName Name of query
	 */
	public void removeQuery(String queryGroup, String queryName) {
		Map<String, JsonQuery> tempJsonQueries = getGroupQueries(queryGroup);
		if (SharedUtil.isNotNull(tempJsonQueries)) {
			tempJsonQueries.remove(queryName);
			jsonQueries.put(queryGroup, tempJsonQueries);
		}

		Map<String, String> tempSqlQueries = getGroupSqlQueries(queryGroup);
		if (SharedUtil.isNotNull(tempSqlQueries)) {
			tempSqlQueries.remove(queryName);
			sqlQueries.put(queryGroup, tempSqlQueries);
		}
	}
}
