/*
 * Drives a whole designer from a registered sample JDBC source, acting as the browser would. Drops
 * are fed straight to the canvas drop handler. Double-clicks and column drags call the listeners
 * and drop handlers directly. RPC calls go through ServerRpcManager. Each test then checks what
 * the designer produced: the SQL, the join list in the state, positions or events. Before each
 * test a fresh DQuery registers "sample" and opens its menu, so the tree field points at that
 * source's tree.
 */
package org.belledex.vaadin.dquery.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vaadin.event.DataBoundTransferable;
import com.vaadin.event.ItemClickEvent;
import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.server.ServerRpcManager;
import com.vaadin.server.ServerRpcMethodInvocation;
import com.vaadin.shared.MouseEventDetails;
import com.vaadin.ui.AbstractSelect;
import com.vaadin.ui.Component;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.DragAndDropWrapper;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Panel;
import com.vaadin.ui.Table;
import com.vaadin.ui.Tree;
import com.vaadin.ui.TwinColSelect;
import com.vaadin.ui.VerticalLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.belledex.vaadin.dquery.DQuery;
import org.belledex.vaadin.dquery.base.ui.BaseTable;
import org.belledex.vaadin.dquery.base.ui.DroppedTable;
import org.belledex.vaadin.dquery.client.rpc.QueryServerRpc;
import org.belledex.vaadin.dquery.enums.TablesJoin;
import org.belledex.vaadin.dquery.example.ExampleUI;
import org.belledex.vaadin.dquery.ui.windows.SqlFunctionsWindow;
import org.belledex.vaadin.dquery.utils.JdbcUtil;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The designer's jobs through its own parts, as the example start joins them.
 */
class DQueryTest {

	private DQuery dQuery;
	private Tree tree;
	/**
	 * Collects, in order, the events the handlers receive in theHandlersAreTold.
	 */
	private final List<Object> told = new ArrayList<>();

	@BeforeEach
	void registerSampleDataSourceAndOpenItsMenu() {
		dQuery = new DQuery();
		assertTrue(dQuery.addDataSource("sample", new JdbcUtil(ExampleUI.SAMPLE_URL, "sa", "")));
		dQuery.getDataSourcesMenu().setActiveTab("sample");
		// The menu's second component is the floating panel, and opening the tab has put the data
		// source's tree into it.
		tree = (Tree) ((Panel) dQuery.getDataSourcesMenu().getComponent(1)).getContent();
	}

	/** Drags a menu item onto the canvas, as the browser reports it. */
	private DroppedTable drop(final String itemId) {
		// The drop lands at client point (150, 300) on a canvas reported at (10, 200). The
		// expected position, left 140 and top 100, is that point less the canvas corner.
		MouseEventDetails mouse = new MouseEventDetails();
		mouse.setButton(MouseEventDetails.MouseButton.LEFT);
		mouse.setClientX(150);
		mouse.setClientY(300);
		DragAndDropWrapper canvas = dQuery.getDroppedTableContainer();
		DragAndDropWrapper.WrapperTargetDetails details = canvas.new WrapperTargetDetails(
				Map.of("mouseEvent", mouse.serialize(), "absoluteLeft", 10, "absoluteTop", 200));
		canvas.getDropHandler().drop(new DragAndDropEvent(new DataBoundTransferable(tree, Map.of()) {

			@Override
			public Object getItemId() {
				return itemId;
			}

			@Override
			public Object getPropertyId() {
				return null;
			}
		}, details));
		// The third part of the item id is the table or query name, which is taken as the alias.
		// For a second drop of the same table this still finds the first copy, so callers look up
		// the copy with tableOf, as with ORDERS2.
		return tableOf(itemId.split("\\.")[2]);
	}

	private DroppedTable tableOf(String alias) {
		for (Component component : dQuery.getDroppedTableContainer().getContainer()) {
			if (alias.equals(((DroppedTable) component).getTableAlias())) {
				return (DroppedTable) component;
			}
		}
		// Null when no dropped table has the alias.
		return null;
	}

	private static Table columnsOf(DroppedTable droppedTable) {
		// The dropped table's second component lists its columns, each with its name in the
		// property whose id is empty, beginning with "*".
		return (Table) ((VerticalLayout) droppedTable.getContent()).getComponent(1);
	}

	private static void doubleClick(AbstractSelect select, Object itemId) {
		MouseEventDetails doubleClick = new MouseEventDetails();
		doubleClick.setType(2);
		// Calls every item-click listener on the select with a made-up event, as the client sends
		// it for a double-click; the property id stays null.
		for (Object listener : select.getListeners(ItemClickEvent.class)) {
			((ItemClickEvent.ItemClickListener) listener).itemClick(
					new ItemClickEvent(select, select.getItem(itemId), itemId, null, doubleClick));
		}
	}

	private static Object itemIdOf(DroppedTable droppedTable, String column) {
		Table table = columnsOf(droppedTable);
		for (Object itemId : table.getItemIds()) {
			if (column.equals(table.getItem(itemId).getItemProperty("").getValue())) {
				return itemId;
			}
		}
		return null;
	}

	/** Double-clicks a column of a dropped table. */
	private static void pick(DroppedTable droppedTable, String column) {
		doubleClick(columnsOf(droppedTable), itemIdOf(droppedTable, column));
	}

	/** Drags a column of one dropped table onto a column of another, as the browser reports it. */
	private static void join(DroppedTable from, final String fromColumn, final DroppedTable to, final String toColumn) {
		final Object fromItemId = itemIdOf(from, fromColumn);
		Table target = columnsOf(to);
		target.getDropHandler().drop(new DragAndDropEvent(new DataBoundTransferable(columnsOf(from), Map.of()) {

			@Override
			public Object getItemId() {
				return fromItemId;
			}

			@Override
			public Object getPropertyId() {
				return null;
			}
		}, target.new AbstractSelectTargetDetails(Map.of()) {
			{
				// idOver is the target table's column under the pointer; the instance initializer
				// sets it because the details map is empty.
				idOver = itemIdOf(to, toColumn);
			}
		}));
	}

	/** Calls the server side as the client connector does. */
	private void call(String method, Object... parameters) throws Exception {
		// The invocation carries no connector id; applyInvocation runs the named QueryServerRpc
		// method on dQuery, so the method name and argument types must match that interface.
		ServerRpcMethodInvocation invocation = new ServerRpcMethodInvocation(null, QueryServerRpc.class, method,
				parameters.length);
		invocation.setParameters(parameters);
		ServerRpcManager.applyInvocation(dQuery, invocation);
	}

	@Test
	void aRegisteredDataSourceListsItsTablesAndAnEmptyOrRepeatedIdIsRefused() {
		assertTrue(tree.containsId("sample.PUBLIC.CUSTOMERS.TABLE"));
		assertTrue(tree.containsId("sample.PUBLIC.ORDERS.TABLE"));
		assertEquals("sample.PUBLIC", tree.getParent("sample.PUBLIC.PRODUCTS.TABLE"));

		// An empty id and a second "sample" are refused, and the tab bar keeps its two tabs,
		// DATA_SOURCES first.
		assertFalse(dQuery.addDataSource("", new JdbcUtil(ExampleUI.SAMPLE_URL, "sa", "")));
		assertFalse(dQuery.addDataSource("sample", new JdbcUtil(ExampleUI.SAMPLE_URL, "sa", "")));
		HorizontalLayout tabs = (HorizontalLayout) ((HorizontalLayout) dQuery.getDataSourcesMenu().getComponent(0))
				.getComponent(0);
		assertEquals(List.of(DQuery.DATA_SOURCES, "sample"),
				List.of(tabs.getComponent(0).getCaption(), tabs.getComponent(1).getCaption()));
		assertEquals(2, tabs.getComponentCount());
	}

	@Test
	void aDroppedTableListsItsColumnsAndItsFieldsArePicked() {
		DroppedTable customers = drop("sample.PUBLIC.CUSTOMERS.TABLE");

		// The "*" entry comes before the table's own columns.
		assertEquals(List.of("*", "ID", "NAME", "CITY"), new ArrayList<>(columnsOf(customers).getItemIds()).stream()
				.map(id -> columnsOf(customers).getItem(id).getItemProperty("").getValue()).toList());
		assertEquals(140, customers.getLeft());
		assertEquals(100, customers.getTop());

		// Each double-click adds a field in click order, so NAME comes before CITY in the SELECT.
		pick(customers, "NAME");
		pick(customers, "CITY");
		assertEquals("SELECT PUBLIC.CUSTOMERS.NAME, PUBLIC.CUSTOMERS.CITY\nFROM PUBLIC.CUSTOMERS", dQuery.getSql());
	}

	@Test
	void theDataOfADroppedTableIsShownPerDataSource() throws Exception {
		DroppedTable customers = drop("sample.PUBLIC.CUSTOMERS.TABLE");
		assertFalse(customers.isShowTableDataEnabled());
		dQuery.setShowDroppedTableDataEnabled("sample", true);
		assertTrue(customers.isShowTableDataEnabled());

		// With maxRows 2 the list holds the label row and two data rows, three entries in all.
		List<Object[]> rows = new JdbcUtil(ExampleUI.SAMPLE_URL, "sa", "").getTableData("PUBLIC", "CUSTOMERS", 2);
		assertEquals(List.of("ID", "NAME", "CITY"), List.of(rows.get(0)));
		assertEquals(List.of(1, "Ana Novak", "Ljubljana"), List.of(rows.get(1)));
		assertEquals(3, rows.size());
	}

	@Test
	void aFunctionAppliedToAFieldShowsInTheSql() {
		DroppedTable products = drop("sample.PUBLIC.PRODUCTS.TABLE");
		pick(products, "TITLE");
		pick(products, "PRICE");

		// Reaches the window's group and function combo boxes and its field selector by their
		// places in its layout.
		SqlFunctionsWindow window = new SqlFunctionsWindow(dQuery.getSqlTabs());
		HorizontalLayout functions = (HorizontalLayout) ((CssLayout) window.getContext().getComponent(0)).getComponent(0);
		ComboBox group = (ComboBox) functions.getComponent(0);
		ComboBox function = (ComboBox) ((CssLayout) functions.getComponent(1)).getComponent(0);
		TwinColSelect fields = (TwinColSelect) window.getContext().getComponent(1);
		group.setValue("Total functions");
		function.setValue("SUM()");
		fields.setValue(Set.of("PRICE"));
		window.getOkButton().click();

		// PRICE was the second field picked, so SqlTabs.addField gave it column id "1"; TITLE has
		// "0".
		assertEquals("SUM()", dQuery.getSqlTabs().getHeaderFieldsTable().getCellValue("1", BaseTable.ID_TOTAL));
		// Giving one field a total turns the other plain field into a GROUP BY term, and the
		// totalled column keeps its field name as its alias.
		assertEquals("SELECT PUBLIC.PRODUCTS.TITLE, SUM(PUBLIC.PRODUCTS.PRICE) AS PRICE\nFROM PUBLIC.PRODUCTS"
				+ "\nGROUP BY PUBLIC.PRODUCTS.TITLE", dQuery.getSql());

		// OK right after another group is chosen applies that group's first (empty) function
		window = new SqlFunctionsWindow(dQuery.getSqlTabs());
		functions = (HorizontalLayout) ((CssLayout) window.getContext().getComponent(0)).getComponent(0);
		((ComboBox) functions.getComponent(0)).setValue("Total functions");
		((TwinColSelect) window.getContext().getComponent(1)).setValue(Set.of("PRICE"));
		window.getOkButton().click();
		assertEquals("SELECT PUBLIC.PRODUCTS.TITLE, PUBLIC.PRODUCTS.PRICE\nFROM PUBLIC.PRODUCTS", dQuery.getSql());
	}

	@Test
	void aSavedQueryIsUsedAsAColumnAndAsATable() {
		pick(drop("sample.PUBLIC.CUSTOMERS.TABLE"), "CITY");
		dQuery.saveQuery("sales", "cities");
		dQuery.clear();

		pick(drop("sample.PUBLIC.ORDERS.TABLE"), "ID");
		// Double-clicking a saved query in the tree adds it as a subquery column named after the
		// query.
		doubleClick(tree, "sample.sales.cities.QUERY");
		assertEquals("SELECT PUBLIC.ORDERS.ID, (SELECT PUBLIC.CUSTOMERS.CITY FROM PUBLIC.CUSTOMERS) AS cities"
				+ "\nFROM PUBLIC.ORDERS", dQuery.getSql());

		dQuery.clear();
		// Dropped on the canvas, the saved query becomes a derived table under its name, which is
		// also the alias the helper looks for.
		pick(drop("sample.sales.cities.QUERY"), "CITY");
		assertEquals("SELECT cities.CITY\nFROM (SELECT PUBLIC.CUSTOMERS.CITY FROM PUBLIC.CUSTOMERS) cities", dQuery.getSql());
	}

	@Test
	void aQueryExportedAsJsonAndImportedBackGivesTheSameSql() {
		DroppedTable customers = drop("sample.PUBLIC.CUSTOMERS.TABLE");
		pick(customers, "CITY");
		pick(customers, "NAME");
		BaseTable fields = dQuery.getSqlTabs().getHeaderFieldsTable();
		// Columns "0" and "1" are CITY and NAME in pick order; CITY is sorted descending, and NAME
		// is wrapped in SUBSTRING with its parameters.
		fields.setCellValue("0", BaseTable.ID_SORTING, "DESC");
		fields.setCellValue("1", BaseTable.ID_COMMON, "SUBSTRING( 1, 3 )");
		// The value in row "1" of NAME's column comes out as the WHERE condition on the wrapped
		// field.
		fields.setCellValue("1", "1", "LIKE 'A%'");
		String sql = dQuery.getSql();
		String json = dQuery.exportQuery();

		dQuery.clear();
		assertEquals("", dQuery.getSql());
		// JSON that is cut off must leave the canvas empty rather than half-built.
		dQuery.importQuery("{\"GROUP\": ");
		assertEquals(0, dQuery.getDroppedTableContainer().getContainer().getComponentCount());
		dQuery.importQuery(json);

		assertEquals(sql, dQuery.getSql());
		assertEquals("SELECT PUBLIC.CUSTOMERS.CITY, SUBSTRING(PUBLIC.CUSTOMERS.NAME, 1, 3) AS NAME\nFROM PUBLIC.CUSTOMERS"
				+ "\nWHERE SUBSTRING(PUBLIC.CUSTOMERS.NAME, 1, 3) LIKE 'A%'\nORDER BY PUBLIC.CUSTOMERS.CITY DESC", sql);
		// The import rebuilds the one dropped table, not a second copy.
		assertEquals(1, dQuery.getDroppedTableContainer().getContainer().getComponentCount());
	}

	@Test
	void theHandlersAreTold() {
		dQuery.getDataSourcesMenu().addActiveTabChangeHandler(event -> told.add("tab " + event.getTab()));
		dQuery.getDataSourcesMenu().addFloatingMenuChangeHandler(event -> told.add("menu " + event.isVisible()));
		dQuery.getDataSourcesMenu().addFloatingMenuItemChangeHandler(event -> told.add("item " + event.isVisible()));
		dQuery.addTableContainerDropHandler(event -> told.add("drop " + event.getDroppedTable().getTableAlias()));
		dQuery.addQueryChangeHandler(event -> told.add("query " + event.getName() + " " + (null != event.getQuery())));
		dQuery.addGroupQueryChangeHandler(event -> told.add("group " + event.getGroup() + " " + event.getNames()));

		// The menu is open from setup, so two clicks on "sample" close it and reopen it; switching
		// to another tab while the menu is open fires only the tab event.
		dQuery.getDataSourcesMenu().setActiveTab("sample");
		dQuery.getDataSourcesMenu().setActiveTab("sample");
		dQuery.getDataSourcesMenu().setActiveTab(DQuery.DATA_SOURCES);
		tree.collapseItem("sample.PUBLIC");
		tree.expandItem("sample.PUBLIC");
		// The expected list has "menu false" before "drop ORDERS", so the drop closes the menu.
		pick(drop("sample.PUBLIC.ORDERS.TABLE"), "QUANTITY");
		// The first save creates the group node sample.sales.QUERY, and addLeaf expands a new
		// group, which fires "item true". A repeated save fires the query event again but no group
		// event. The removal fires the query event without a query and then the group's shortened
		// name list.
		dQuery.saveQuery("sales", "quantities");
		dQuery.saveQuery("sales", "quantities");
		dQuery.removeQuery("sales", "quantities");

		assertEquals(List.of("menu false", "menu true", "tab DATA SOURCES", "item false", "item true", "menu false",
				"drop ORDERS", "item true", "query quantities true", "group sales [quantities]", "query quantities true",
				"query quantities false", "group sales []"), told);
	}

	@Test
	void aTableMovedInTheBrowserStaysAtItsNewPlace() throws Exception {
		DroppedTable customers = drop("sample.PUBLIC.CUSTOMERS.TABLE");
		// The client reports the alias with the new left and top; both the table's own values and
		// its CSS position in the canvas must follow.
		call("tableMoved", "CUSTOMERS", 320, 45);

		assertEquals(320, customers.getLeft());
		assertEquals(45, customers.getTop());
		assertEquals(320f, dQuery.getDroppedTableContainer().getContainer().getPosition(customers).getLeftValue());
		assertEquals(45f, dQuery.getDroppedTableContainer().getContainer().getPosition(customers).getTopValue());
	}

	@Test
	void tablesJoinedByAColumnGiveTheSqlItsJoinsWhoseTypeIsChangedOrRemoved() throws Exception {
		DroppedTable customers = drop("sample.PUBLIC.CUSTOMERS.TABLE");
		DroppedTable orders = drop("sample.PUBLIC.ORDERS.TABLE");
		pick(customers, "NAME");
		pick(orders, "QUANTITY");
		join(customers, "ID", orders, "CUSTOMER_ID");
		// Neither a join from "*" nor a join of a table to itself is recorded, so only
		// CUSTOMERS.ORDERS remains. Each entry reads: left alias, right alias, left column, right
		// column, join type.
		join(customers, "*", orders, "ID");
		join(orders, "ID", orders, "PRODUCT_ID");
		assertEquals(List.of("CUSTOMERS.ORDERS.ID.CUSTOMER_ID.INNER"), dQuery.getState(false).getJoinedTables());
		assertEquals("SELECT PUBLIC.CUSTOMERS.NAME, PUBLIC.ORDERS.QUANTITY\nFROM PUBLIC.CUSTOMERS"
				+ "\nINNER JOIN PUBLIC.ORDERS ON PUBLIC.CUSTOMERS.ID = PUBLIC.ORDERS.CUSTOMER_ID", dQuery.getSql());

		// a table joined to one that is joined already: written from that one, LEFT becomes RIGHT
		call("changeJoinedTables", "CUSTOMERS.ORDERS", TablesJoin.LEFT.getValue());
		// PRODUCTS is dropped only to be joined; no field is picked from it, so it shows up only
		// in the join.
		join(drop("sample.PUBLIC.PRODUCTS.TABLE"), "ID", orders, "PRODUCT_ID");
		call("changeJoinedTables", "PRODUCTS.ORDERS", TablesJoin.LEFT.getValue());
		List<String> joins = List.of("CUSTOMERS.ORDERS.ID.CUSTOMER_ID.LEFT", "PRODUCTS.ORDERS.ID.PRODUCT_ID.LEFT");
		String sql = "SELECT PUBLIC.CUSTOMERS.NAME, PUBLIC.ORDERS.QUANTITY\nFROM PUBLIC.CUSTOMERS"
				+ "\nLEFT JOIN PUBLIC.ORDERS ON PUBLIC.CUSTOMERS.ID = PUBLIC.ORDERS.CUSTOMER_ID"
				+ "\nRIGHT JOIN PUBLIC.PRODUCTS ON PUBLIC.PRODUCTS.ID = PUBLIC.ORDERS.PRODUCT_ID";
		assertEquals(joins, dQuery.getState(false).getJoinedTables());
		assertEquals(sql, dQuery.getSql());

		String json = dQuery.exportQuery();
		dQuery.clear();
		// Export and import keep the join types as well as the SQL.
		dQuery.importQuery(json);
		assertEquals(joins, dQuery.getState(false).getJoinedTables());
		assertEquals(sql, dQuery.getSql());

		call("changeJoinedTables", "CUSTOMERS.ORDERS", TablesJoin.REMOVE.getValue());
		// Clicking the fourth component of PRODUCTS' header bar takes PRODUCTS and its join away,
		// as the empty join list and the two tables after FROM show.
		DroppedTable products = tableOf("PRODUCTS");
		((Button) ((HorizontalLayout) ((VerticalLayout) products.getContent()).getComponent(0)).getComponent(3)).click();
		assertEquals(List.of(), dQuery.getState(false).getJoinedTables());
		assertEquals("SELECT PUBLIC.CUSTOMERS.NAME, PUBLIC.ORDERS.QUANTITY\nFROM PUBLIC.CUSTOMERS, PUBLIC.ORDERS",
				dQuery.getSql());

		// a table dropped twice comes back joined to its copy
		drop("sample.PUBLIC.ORDERS.TABLE");
		// The second ORDERS gets the alias ORDERS2, and the join between the two copies survives
		// export and import.
		join(orders, "CUSTOMER_ID", tableOf("ORDERS2"), "CUSTOMER_ID");
		joins = List.of("ORDERS.ORDERS2.CUSTOMER_ID.CUSTOMER_ID.INNER");
		assertEquals(joins, dQuery.getState(false).getJoinedTables());
		dQuery.importQuery(dQuery.exportQuery());
		assertEquals(joins, dQuery.getState(false).getJoinedTables());
	}
}
