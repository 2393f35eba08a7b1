/*
 * Builds a query with one left join and a saved SQL string, reads the join back from the raw JSON,
 * then rebuilds the query from its string form inside a JsonBuilder and checks that both the SQL
 * and the JSON come back out.
 */
package org.belledex.vaadin.dquery.json;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.belledex.vaadin.dquery.base.QueryElement;
import org.belledex.vaadin.dquery.enums.QueryElements;
import org.belledex.vaadin.dquery.enums.TablesJoin;
import org.json.JSONArray;
import org.junit.jupiter.api.Test;

class JsonQueryTest {

	@Test
	void joinsAndSavedSqlReadBackBeforeAndAfterExport() {
		JsonQuery query = new JsonQuery("sales", "orders")
				.addTableJoins("ORDERS", new String[] { "CUSTOMER_ID" }, "CUSTOMERS", new String[] { "ID" }, TablesJoin.LEFT)
				.addQuery("SELECT 1;");
		// The JOINS element is cast to a JSONArray and its first entry is wrapped, so the
		// from-fields are read from the stored JSON rather than from the builder call.
		QueryElement.Join join = new QueryElement.Join(((JSONArray) query.get(QueryElements.JOINS)).get(0));
		assertEquals("CUSTOMER_ID", join.<JSONArray> gets(QueryElements.Join.FROM_FIELDS).get(0));

		JsonBuilder jsonBuilder = new JsonBuilder();
		jsonBuilder.addQuery(new JsonQuery(query.toString()));
		// The assertion expects the trailing semicolon of "SELECT 1;" to be dropped and the
		// statement wrapped in parentheses.
		assertEquals("(SELECT 1)", jsonBuilder.getSqlQueryAsColumn("sales", "orders"));
		// Comparing string forms proves that the JSON survives export and re-parsing unchanged.
		assertEquals(query.toString(), jsonBuilder.getQuery("sales", "orders").toString());
	}
}
