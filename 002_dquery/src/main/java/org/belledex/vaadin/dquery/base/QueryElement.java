/*
 * Wraps the org.json objects of a query and of its tables, positions, fields and joins, each with
 * getters keyed by QueryElements enums. value returns nested objects and arrays as they are and
 * any other value as text; array turns a missing or non-array value into a new empty array.
 * Positions read integers, 0 when absent, and Field reads text only.
 */
package org.belledex.vaadin.dquery.base;

import java.util.ArrayList;
import java.util.List;

import org.belledex.vaadin.dquery.enums.QueryElements;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Read access to a JSON query and its parts. A missing text value reads as "", a missing array as a new
 * empty array.
 */
@SuppressWarnings("unchecked")
public class QueryElement {

	public static final JSONArray EMPTY_JSON_ARRAY = new JSONArray();

	private final JSONObject json;

	/**
	 * @throws org.json.JSONException when the text is no JSON object
	 */
	public QueryElement(String json) {
		this(new JSONObject(json));
	}

	public QueryElement(JSONObject json) {
		this.json = json;
	}

	/**
	 * A number is returned as text, e.g. 5 as "5", and a missing key as ""; the unchecked cast
	 * leaves it to the caller to ask for the matching type.
	 */
	private static <T> T value(JSONObject json, Object key) {
		Object value = json.opt(key.toString());
		return (T) (value instanceof JSONObject || value instanceof JSONArray ? value : json.optString(key.toString()));
	}

	private static <T> T array(JSONObject json, Object key) {
		JSONArray array = json.optJSONArray(key.toString());
		return (T) (array != null ? array : new JSONArray());
	}

	public <T> T get(QueryElements element) {
		return value(json, element);
	}

	public <T> T gets(QueryElements element) {
		return array(json, element);
	}

	public static class Table {

		private final JSONObject json;

		public Table(Object jsonObject) {
			json = (JSONObject) jsonObject;
		}

		public <T> T get(QueryElements.Table element) {
			return value(json, element);
		}

		public static class Position {

			private final JSONObject json;

			public Position(Object jsonObject) {
				json = (JSONObject) jsonObject;
			}

			public <T> T get(QueryElements.Table.Position element) {
				// optInt gives 0 for a missing or non-numeric value, so a table without a position
				// is placed at (0, 0).
				return (T) Integer.valueOf(json.optInt(element.toString()));
			}
		}
	}

	public static class Field {

		private final JSONObject json;

		public Field(Object jsonObject) {
			json = (JSONObject) jsonObject;
		}

		/**
		 * The field's keys in the order of {@link QueryElements.Field}.
		 */
		public Iterable<QueryElements.Field> getElements() {
			// Follows the enum's declaration order and lists only keys present in the JSON, so
			// loadQuery copies just the cells a field actually stored.
			List<QueryElements.Field> elements = new ArrayList<>();
			for (QueryElements.Field element : QueryElements.Field.values()) {
				if (json.has(element.toString())) {
					elements.add(element);
				}
			}
			return elements;
		}

		public <T> T get(QueryElements.Field element) {
			return (T) json.optString(element.toString());
		}
	}

	public static class Join {

		private final JSONObject json;

		public Join(Object jsonObject) {
			json = (JSONObject) jsonObject;
		}

		public <T> T get(QueryElements.Join element) {
			return value(json, element);
		}

		public <T> T gets(QueryElements.Join element) {
			return array(json, element);
		}
	}
}
