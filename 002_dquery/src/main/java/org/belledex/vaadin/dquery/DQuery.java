/*
 * Builds a visual SQL query designer as a Vaadin component: tables dragged from the data sources
 * menu land on a canvas, a column dropped on a column of another table becomes a join, and
 * double-clicked columns become fields in the grid of the SQL tabs. Joins live in the shared state
 * as dot-separated strings that the client draws and the server edits through the RPC.
 * getJsonQuery turns the canvas, the joins and the fields grid into a JsonQuery, from which the
 * SQL, the JSON export and saved queries come. Loading a query clears the designer and rebuilds
 * tables, then joins, then fields, since joins are resolved to the aliases of tables already
 * placed. Saving, removing and dropping fire events through one HandlerManager to handlers the
 * host registers.
 */
package org.belledex.vaadin.dquery;

import com.google.gwt.event.shared.HandlerManager;
import com.google.gwt.event.shared.HandlerRegistration;
import com.vaadin.event.DataBoundTransferable;
import com.vaadin.event.ItemClickEvent;
import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.event.dd.DropHandler;
import com.vaadin.event.dd.acceptcriteria.AcceptAll;
import com.vaadin.event.dd.acceptcriteria.AcceptCriterion;
import com.vaadin.event.dd.acceptcriteria.ContainsDataFlavor;
import com.vaadin.event.dd.acceptcriteria.Not;
import com.vaadin.shared.MouseEventDetails;
import com.vaadin.ui.AbstractSelect;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.DragAndDropWrapper;
import com.vaadin.ui.Label;
import com.vaadin.ui.Table;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.TextArea;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.belledex.vaadin.dquery.base.QueryElement;
import org.belledex.vaadin.dquery.base.ui.BaseTable;
import org.belledex.vaadin.dquery.base.ui.BaseWindow;
import org.belledex.vaadin.dquery.base.ui.DroppedTable;
import org.belledex.vaadin.dquery.client.rpc.QueryServerRpc;
import org.belledex.vaadin.dquery.component.DQueryComponent;
import org.belledex.vaadin.dquery.enums.QueryElements;
import org.belledex.vaadin.dquery.enums.TableType;
import org.belledex.vaadin.dquery.enums.TablesJoin;
import org.belledex.vaadin.dquery.events.GroupQueryChangeEvent;
import org.belledex.vaadin.dquery.events.GroupQueryChangeHandler;
import org.belledex.vaadin.dquery.events.QueryChangeEvent;
import org.belledex.vaadin.dquery.events.QueryChangeHandler;
import org.belledex.vaadin.dquery.events.TableContainerDropEvent;
import org.belledex.vaadin.dquery.events.TableContainerDropHandler;
import org.belledex.vaadin.dquery.json.JsonQuery;
import org.belledex.vaadin.dquery.ui.DataSourcesMenu;
import org.belledex.vaadin.dquery.ui.SqlMenu;
import org.belledex.vaadin.dquery.ui.windows.SqlFunctionsWindow;
import org.belledex.vaadin.dquery.utils.ErrorUtil;
import org.belledex.vaadin.dquery.utils.JdbcUtil;
import org.belledex.vaadin.dquery.utils.SharedUtil;
import org.belledex.vaadin.dquery.utils.StringUtil;
import org.json.JSONArray;

/**
 * The query designer: the data sources menu, the SQL menu, the canvas of dropped tables and the SQL tabs.
 * A host registers its data sources and listens to the designer's events.
 */
public class DQuery extends DQueryComponent {

	private static final long serialVersionUID = -3493453640305322106L;

	/**
	 * Caption of the first tab of the data sources menu; it holds the version text and is made the
	 * active tab when the designer is built.
	 */
	public static final String DATA_SOURCES = "DATA SOURCES";

	private static final String EXPORT_CAPTION = "Query as JSON";
	private static final String IMPORT_CAPTION = "Paste a query exported as JSON";
	private static final String NO_COLUMNS = "No columns found for {0}.";
	private static final String NO_FIELDS = "The query has no shown fields.";
	private static final String TABLE_DATA_CAPTION = "{0}: first {1} rows";
	/**
	 * {0} takes getVersion() and {1} getGitVersion() in the constructor.
	 */
	private static final String VERSION = "Version {0}, git {1}. Open a data source and drag its tables onto the canvas; "
			+ "double-click a column, or a saved query, to add it to the fields.";
	/**
	 * Passed to getTableData as the row limit and also shown in the data window's caption, e.g.
	 * "orders: first 100 rows".
	 */
	private static final int TABLE_DATA_ROWS = 100;

	/**
	 * Dispatches the designer's own query, group and drop events to the host's handlers; marked
	 * transient so it is left out when the component is serialized.
	 */
	private final transient HandlerManager handlerManager = new HandlerManager(this);

	public DQuery() {
		super();

		getDataSourcesMenu().addStyleName(DATA_SOURCE_MENU);
		getDataSourcesMenu().addTab(DATA_SOURCES, new Label(MessageFormat.format(VERSION, getVersion(), getGitVersion())));
		getDataSourcesMenu().setActiveTab(DATA_SOURCES);
		getDataSourcesMenu().setItemClickListener(new ItemClickEvent.ItemClickListener() {

			private static final long serialVersionUID = 4009526417069454513L;

			@Override
			public void itemClick(ItemClickEvent event) {
				// Menu item ids are dot-separated, dataSourceId.database.table.type. Only a
				// double-click on a four-part id whose type part is the text of TableType.QUERY
				// acts: here database is the query's group and table its name, and the saved query
				// is added as a subquery field with an empty table, named after the query.
				String[] item = event.getItemId().toString().split("\\.");
				if (event.isDoubleClick() && 4 == item.length && TableType.QUERY.toString().equals(item[3])) {
					addField(getJsonBuilder().getSqlQueryAsColumn(item[1], item[2]), "", item[2]);
				}
			}
		});
		getSqlMenu().addStyleName(SQL_MENU);
		getSqlMenu().addClickListener(new Button.ClickListener() {

			private static final long serialVersionUID = -6866226102264380254L;

			@Override
			public void buttonClick(Button.ClickEvent event) {
				// The clicked button's caption selects the action in onSqlMenu, so the captions
				// must stay equal to the SqlMenu button constants compared there.
				onSqlMenu(event.getButton().getCaption());
			}
		});
		getSqlTabs().addStyleName(FIELDS);
		getSqlTabs().addSelectedTabChangeListener(new TabSheet.SelectedTabChangeListener() {

			private static final long serialVersionUID = -1781006322542393624L;

			@Override
			public void selectedTabChange(TabSheet.SelectedTabChangeEvent event) {
				// Switching tabs regenerates the SQL; showSql does nothing while the fields grid
				// is the selected tab.
				showSql();
			}
		});
		getDroppedTableContainer().addStyleName(TABLES);
		getDroppedTableContainer().setDropHandler(new DropHandler() {

			private static final long serialVersionUID = 7335961536734707306L;

			@Override
			public void drop(DragAndDropEvent event) {
				// The table is placed at the mouse's client position minus the canvas's absolute
				// offset: a drop at client (300, 220) on a canvas at (200, 100) puts the table at
				// (100, 120).
				DragAndDropWrapper.WrapperTargetDetails details = (DragAndDropWrapper.WrapperTargetDetails) event
						.getTargetDetails();
				MouseEventDetails mouse = details.getMouseEvent();
				// Only drags from data-bound components carry an item id to drop; other
				// transferables are ignored.
				if (event.getTransferable() instanceof DataBoundTransferable) {
					dropTable(String.valueOf(((DataBoundTransferable) event.getTransferable()).getItemId()),
							mouse.getClientX() - details.getAbsoluteLeft(), mouse.getClientY() - details.getAbsoluteTop());
				}
			}

			@Override
			public AcceptCriterion getAcceptCriterion() {
				// not the rows of a dropped table (they carry a propertyId): those are dropped on another table to
				// join them, which the canvas, highlighted as a drop target, would cover
				return new Not(new ContainsDataFlavor("propertyId"));
			}
		});

		VerticalLayout content = new VerticalLayout(getDroppedTableContainer(), getSqlTabs());
		content.addStyleName(CONTENT);
		addComponents(getDataSourcesMenu(), getSqlMenu(), content);

		// Calls from the client: load progress, changes to a drawn join, and tables moved by
		// dragging.
		registerRpc(new QueryServerRpc() {

			private static final long serialVersionUID = 5128263472745095418L;

			@Override
			public void initProgress(Integer initProgress) {
				getState().setInitProgress(initProgress);
			}

			/**
			 * @param joinedFieldsIndex the {@link TablesJoin} value: the join's new type, or REMOVE
			 */
			@Override
			public void changeJoinedTables(String joinedTablesId, Integer joinedFieldsIndex) {
				// Edits a copy of the joins and writes the whole list back, so the change reaches
				// the client and the SQL tab is refreshed.
				List<String> joins = getJoinedTables();
				int index = indexOfJoin(joins, joinedTablesId);
				TablesJoin tablesJoin = TablesJoin.getJoin(joinedFieldsIndex);
				// An unknown join id (index -1) or an unknown join type leaves the list as it was,
				// though it is still written back. A new type keeps everything up to the last dot
				// and replaces only the final part, so with a type T, a.b.id.id.INNER becomes
				// a.b.id.id.T.
				if (0 <= index && TablesJoin.REMOVE == tablesJoin) {
					joins.remove(index);
				} else if (0 <= index && SharedUtil.isNotNull(tablesJoin)) {
					joins.set(index, joins.get(index).substring(0, joins.get(index).lastIndexOf('.') + 1) + tablesJoin);
				}
				setJoinedTables(joins);
			}

			@Override
			public void tableMoved(String movedTableId, Integer left, Integer top) {
				// A table whose alias is not on the canvas is ignored; otherwise its stored
				// position is updated before it is handed to the container again.
				DroppedTable droppedTable = findTable(movedTableId);
				if (SharedUtil.isNotNull(droppedTable)) {
					droppedTable.setTablePosition(left, top);
					getDroppedTableContainer().addTable(droppedTable);
				}
			}
		});
	}

	/**
	 * Registers a data source and adds its tab to the data sources menu.
	 *
	 * @return false when the id is empty or already registered, or the tables cannot be read
	 */
	public boolean addDataSource(String dataSourceId, JdbcUtil jdbcUtil) {
		// The checks run in order: empty id, already registered id, then reading the tables.
		// getTables is evaluated before the menu is touched and the source is registered only
		// after its tab exists, so a failing read leaves neither behind.
		String error = null;
		if (SharedUtil.isNullOrEmpty(dataSourceId)) {
			error = IDENTIFIER_IS_EMPTY;
		} else if (getDataSources().containsKey(dataSourceId)) {
			error = MessageFormat.format(DATA_SOURCES_ALREADY_HAVE_THIS_IDENTIFIER, dataSourceId);
		} else {
			try {
				getDataSourcesMenu().addDataSource(dataSourceId, jdbcUtil.getTables());
				getDataSources().put(dataSourceId, jdbcUtil);
			} catch (SQLException e) {
				error = e.getLocalizedMessage();
			}
		}
		// Any error is shown to the user and makes the result false.
		if (SharedUtil.isNotNull(error)) {
			new ErrorUtil(error).show();
		}
		return SharedUtil.isNull(error);
	}

	@Override
	public DataSourcesMenu getDataSourcesMenu() {
		return super.getDataSourcesMenu();
	}

	/**
	 * The setting is read back by addTable through isShowDroppedTableDataEnabled when a table of
	 * this source is dropped.
	 */
	@Override
	public void setShowDroppedTableDataEnabled(String dataSourceId, boolean showTableData) {
		super.setShowDroppedTableDataEnabled(dataSourceId, showTableData);
	}

	/**
	 * Read back by addTable through isShowQueryDataEnabled(group, name) when that saved query is
	 * dropped.
	 */
	@Override
	public void setShowQueryDataEnabled(String group, String name, boolean showQueryData) {
		super.setShowQueryDataEnabled(group, name, showQueryData);
	}

	/**
	 * Drops a menu item (dataSourceId.database.table.type) onto the canvas and tells the drop handlers.
	 */
	private void dropTable(String itemId, int left, int top) {
		// Ids of any other shape are ignored. The floating menu is hidden and the drop event fired
		// only when addTable found columns and placed the table.
		String[] item = itemId.split("\\.");
		if (4 == item.length) {
			DroppedTable droppedTable = addTable(item[0], item[1], item[2], null, item[3], left, top);
			if (SharedUtil.isNotNull(droppedTable)) {
				getDataSourcesMenu().setFloatingMenuVisible(false);
				handlerManager.fireEvent(new TableContainerDropEvent(droppedTable));
			}
		}
	}

	/**
	 * Puts a table, or a saved query (database = group, table = name), onto the canvas.
	 *
	 * @param tableAlias the alias, or null for a new one
	 * @return the dropped table, or null when it has no columns
	 */
	private DroppedTable addTable(String dataSourceId, String database, String table, String tableAlias,
			String type, int left, int top) {
		// For a saved query the columns are the names of its fields whose SHOW value parses as
		// true, and a missing query gives none. For a table of a registered source they come from
		// JDBC; an SQL error is shown and leaves the list empty.
		List<String> columns = new ArrayList<>();
		if (TableType.QUERY == TableType.getType(type)) {
			JsonQuery query = getJsonBuilder().getQuery(database, table);
			JSONArray fields = SharedUtil.isNotNull(query) ? (JSONArray) query.get(QueryElements.FIELDS) : new JSONArray();
			for (int index = 0; index < fields.length(); index++) {
				QueryElement.Field field = new QueryElement.Field(fields.get(index));
				if (Boolean.parseBoolean(field.<String> get(QueryElements.Field.SHOW))) {
					columns.add(field.<String> get(QueryElements.Field.NAME));
				}
			}
		} else if (getDataSources().containsKey(dataSourceId)) {
			try {
				columns = getDataSources().get(dataSourceId).getColumns(database, table);
			} catch (SQLException e) {
				new ErrorUtil(e.getLocalizedMessage()).show();
			}
		}
		// Whatever the cause, no columns means an error and nothing placed on the canvas.
		if (columns.isEmpty()) {
			new ErrorUtil(MessageFormat.format(NO_COLUMNS, table)).show();
			return null;
		}

		// Finds a free alias: a given alias not in use is kept, otherwise table, table2, table3
		// and so on are tried. For table orders with orders and orders2 already on the canvas,
		// index 1 gives orders (taken), index 2 orders2 (taken), index 3 orders3 (free).
		String alias = tableAlias;
		for (int index = 1; SharedUtil.isNull(alias) || SharedUtil.isNotNull(findTable(alias)); index++) {
			alias = table + (1 < index ? index : "");
		}
		final DroppedTable droppedTable = new DroppedTable();
		// The columns are handed over as one string joined with StringUtil.SEPARATOR.
		droppedTable.prepare(getDataSources().get(dataSourceId), dataSourceId, database, table, alias,
				String.join(StringUtil.SEPARATOR, columns), type);
		// Negative coordinates are clamped to 0, so a table is never placed left of or above the
		// canvas's origin.
		droppedTable.setTablePosition(Math.max(0, left), Math.max(0, top));
		// The data button applies only to plain tables and the query definition button only to
		// saved queries, each also gated by the host's setting.
		droppedTable.setShowTableDataEnabled(
				TableType.TABLE == droppedTable.getTableType() && isShowDroppedTableDataEnabled(dataSourceId));
		droppedTable.setShowQueryDefinitionEnabled(
				TableType.QUERY == droppedTable.getTableType() && isShowQueryDataEnabled(database, table));
		droppedTable.addItemClickListener(new ItemClickEvent.ItemClickListener() {

			private static final long serialVersionUID = -2300845453018432011L;

			@Override
			public void itemClick(ItemClickEvent event) {
				if (event.isDoubleClick()) {
					// Row item ids are dot-separated with the column as fourth part, as joinTables
					// also reads them; a double-click adds that column as a field selected from
					// the table's source and named after the column.
					String column = event.getItemId().toString().split("\\.")[3];
					addField(column, getTableSource(droppedTable), column);
				}
			}
		});
		droppedTable.addClickListener(new Button.ClickListener() {

			private static final long serialVersionUID = -5017364530405066101L;

			@Override
			public void buttonClick(Button.ClickEvent event) {
				onTableButton(droppedTable, event.getButton().getCaption());
			}
		});
		droppedTable.addDropHandler(new DropHandler() {

			private static final long serialVersionUID = -4411830906651402315L;

			@Override
			public void drop(DragAndDropEvent event) {
				// A column dragged onto a row of this table starts or extends a join; the target
				// is the row under the mouse, and joinTables rejects the cases that make no join.
				if (event.getTransferable() instanceof DataBoundTransferable) {
					joinTables(String.valueOf(((DataBoundTransferable) event.getTransferable()).getItemId()),
							String.valueOf(((AbstractSelect.AbstractSelectTargetDetails) event.getTargetDetails())
									.getItemIdOver()));
				}
			}

			@Override
			public AcceptCriterion getAcceptCriterion() {
				return AcceptAll.get();
			}
		});
		getDroppedTableContainer().addTable(droppedTable);
		return droppedTable;
	}

	/**
	 * Linear search of the canvas by alias, null when absent; used to keep aliases unique and to
	 * resolve the ends of joins and moved tables.
	 */
	private DroppedTable findTable(String tableAlias) {
		for (Component component : getDroppedTableContainer().getContainer()) {
			if (component instanceof DroppedTable && tableAlias.equals(((DroppedTable) component).getTableAlias())) {
				return (DroppedTable) component;
			}
		}
		return null;
	}

	/**
	 * @return the alias of the first table of that source other than otherAlias: a join never joins a table to
	 *     itself, so a join between two copies of one table ends at the other copy
	 */
	private String findAlias(String tableSource, String otherAlias) {
		// loadQuery calls this with no other alias for a join's first end and with that end's
		// alias for the second, so for a self join of orders with copies orders and orders2 the
		// ends become orders and orders2.
		for (Component component : getDroppedTableContainer().getContainer()) {
			if (tableSource.equals(getTableSource((DroppedTable) component))
					&& !((DroppedTable) component).getTableAlias().equals(otherAlias)) {
				return ((DroppedTable) component).getTableAlias();
			}
		}
		return null;
	}

	/**
	 * @return a copy of the joins, each fromAlias.toAlias.fromFields.toFields.TYPE with the fields separated by
	 *     {@link StringUtil#SEPARATOR}
	 */
	private List<String> getJoinedTables() {
		// The state holds null after clear; the copy lets callers edit freely until
		// setJoinedTables writes the list back.
		List<String> joins = getState(false).getJoinedTables();
		return SharedUtil.isNull(joins) ? new ArrayList<String>() : new ArrayList<>(joins);
	}

	/**
	 * The client draws the joins; the SQL tab shows them.
	 */
	private void setJoinedTables(List<String> joins) {
		getState().setJoinedTables(joins);
		showSql();
	}

	/**
	 * @return the index of the join of fromAlias.toAlias, or -1
	 */
	private static int indexOfJoin(List<String> joins, String joinedTablesId) {
		// The trailing dot keeps a join id from matching a longer alias: a.b matches a.b.x.y.T but
		// not a.bc.x.y.T.
		for (int index = 0; index < joins.size(); index++) {
			if (joins.get(index).startsWith(joinedTablesId + ".")) {
				return index;
			}
		}
		return -1;
	}

	/**
	 * Joins a column dropped on a column of another table (item ids dataSourceId.database.table.column.alias):
	 * adds the pair of columns to the join of the two tables, or starts an INNER join.
	 */
	private void joinTables(String fromItemId, String toItemId) {
		// Acts only on two five-part ids with different aliases in the fifth part and a real
		// column rather than * in the fourth; anything else is ignored.
		String[] from = fromItemId.split("\\.");
		String[] to = toItemId.split("\\.");
		if (5 == from.length && 5 == to.length && !from[4].equals(to[4]) && !"*".equals(from[3]) && !"*".equals(to[3])) {
			List<String> joins = getJoinedTables();
			// A pair of tables has at most one join entry: if it already exists as to.from, the
			// ends are swapped so the new columns are added on the matching sides.
			if (0 <= indexOfJoin(joins, to[4] + "." + from[4])) {
				String[] swap = from;
				from = to;
				to = swap;
			}
			int index = indexOfJoin(joins, from[4] + "." + to[4]);
			if (0 > index) {
				// A new join starts as INNER; dropping customer_id of orders onto id of customers
				// gives orders.customers.customer_id.id followed by the INNER type's text.
				joins.add(MessageFormat.format("{0}.{1}.{2}.{3}.{4}", from[4], to[4], from[3], to[3], TablesJoin.INNER));
			} else {
				String[] join = joins.get(index).split("\\.");
				// Appends the new pair to both column lists with the separator, keeping the lists
				// aligned pair by pair and the type unchanged: join a.b.x.y.T plus pair u, v
				// becomes a.b.x{S}u.y{S}v.T, where {S} is StringUtil.SEPARATOR.
				joins.set(index, MessageFormat.format("{0}.{1}.{2}{3}{4}.{5}{3}{6}.{7}", join[0], join[1], join[2],
						StringUtil.SEPARATOR, from[3], join[3], to[3], join[4]));
			}
			setJoinedTables(joins);
		}
	}

	/**
	 * @return what the fields of a dropped table are selected from: database.table, or a saved query with
	 *     the table's alias
	 */
	private String getTableSource(DroppedTable droppedTable) {
		if (TableType.QUERY == droppedTable.getTableType()) {
			// A dropped table's name holds two dot-separated parts; for a saved query they are its
			// group and name, and the source is the query's SQL as a subquery followed by the
			// table's alias.
			String[] query = droppedTable.getTableName().split("\\.");
			return getJsonBuilder().getSqlQueryAsColumn(query[0], query[1]) + " " + droppedTable.getTableAlias();
		}
		return droppedTable.getTableName();
	}

	/**
	 * Adds a shown field to the fields grid.
	 */
	private void addField(String column, String table, String name) {
		BaseTable fields = getSqlTabs().getHeaderFieldsTable();
		// A new grid column is created first, and its id is used to fill the field, table, name
		// and SHOW cells, SHOW set to true.
		String columnId = getSqlTabs().addField(null);
		fields.setCellValue(columnId, QueryElements.Field.FIELD.toString(), column);
		fields.setCellValue(columnId, QueryElements.Field.TABLE.toString(), table);
		fields.setCellValue(columnId, BaseTable.ID_NAME, name);
		fields.setCellValue(columnId, QueryElements.Field.SHOW.toString(), Boolean.TRUE.toString());
	}

	private void onTableButton(DroppedTable droppedTable, String button) {
		if (DroppedTable.BUTTON_REMOVE.equals(button)) {
			// Removing a table also drops every join whose first two parts, the two aliases,
			// include its alias, so no join refers to a table no longer on the canvas.
			getDroppedTableContainer().getContainer().removeComponent(droppedTable);
			List<String> joins = getJoinedTables();
			joins.removeIf(
					join -> Arrays.asList(join.split("\\.")).subList(0, 2).contains(droppedTable.getTableAlias()));
			setJoinedTables(joins);
		} else if (DroppedTable.BUTTON_QUERY.equals(button)) {
			String[] query = droppedTable.getTableName().split("\\.");
			// Loading the saved query replaces the whole design, including the table whose button
			// was pressed.
			JsonQuery jsonQuery = getJsonBuilder().getQuery(query[0], query[1]);
			if (SharedUtil.isNotNull(jsonQuery)) {
				loadQuery(jsonQuery);
			}
		} else if (DroppedTable.BUTTON_DATA.equals(button)) {
			try {
				// Row 0 holds the column labels and the following rows the data. Each value is
				// turned into text with String.valueOf, so null shows as "null", because every
				// property is declared as String; a row's position in the list is its item id.
				List<Object[]> rows = getDataSources().get(droppedTable.getDataSourceId())
						.getTableData(droppedTable.getDatabaseName(), droppedTable.getTableName().split("\\.")[1],
								TABLE_DATA_ROWS);
				Table table = new Table();
				for (Object label : rows.get(0)) {
					table.addContainerProperty(label, String.class, null);
				}
				for (int index = 1; index < rows.size(); index++) {
					Object[] row = rows.get(index);
					for (int column = 0; column < row.length; column++) {
						row[column] = String.valueOf(row[column]);
					}
					table.addItem(row, index);
				}
				table.setWidth(100f, Unit.PERCENTAGE);
				showWindow(MessageFormat.format(TABLE_DATA_CAPTION, droppedTable.getTableName(), TABLE_DATA_ROWS), table,
						null);
			} catch (SQLException e) {
				new ErrorUtil(e.getLocalizedMessage()).show();
			}
		}
	}

	private void onSqlMenu(String button) {
		// Group and name are read from the menu before dispatch; only save and remove use them.
		String group = getSqlMenu().getQueryGroup();
		String name = getSqlMenu().getQueryName();
		if (SqlMenu.BUTTON_FUNCTIONS.equals(button)) {
			UI.getCurrent().addWindow(new SqlFunctionsWindow(getSqlTabs()));
		} else if (SqlMenu.BUTTON_SAVE.equals(button)) {
			saveQuery(group, name);
		} else if (SqlMenu.BUTTON_REMOVE.equals(button)) {
			removeQuery(group, name);
		} else if (SqlMenu.BUTTON_CLEAR.equals(button)) {
			clear();
		} else if (SqlMenu.BUTTON_EXPORT.equals(button)) {
			TextArea json = new TextArea();
			json.setValue(exportQuery());
			showWindow(EXPORT_CAPTION, json, null);
		} else if (SqlMenu.BUTTON_IMPORT.equals(button)) {
			final TextArea json = new TextArea();
			// The import reads the text area only when OK is pressed, after the user has pasted
			// into it.
			showWindow(IMPORT_CAPTION, json, new Button.ClickListener() {

				private static final long serialVersionUID = 3893437911396478165L;

				@Override
				public void buttonClick(Button.ClickEvent event) {
					importQuery(json.getValue());
				}
			});
		}
	}

	/**
	 * Opens a window with the component; OK runs the listener, if any, and closes it.
	 */
	private void showWindow(String caption, Component component, final Button.ClickListener okListener) {
		final BaseWindow window = new BaseWindow() {

			private static final long serialVersionUID = -3037046155405347683L;
		};
		window.setCaption(caption);
		component.setWidth(100f, Unit.PERCENTAGE);
		window.addContextComponent(component);
		// OK runs the caller's listener before closing, so an import takes effect before the
		// window goes away; with no listener OK only closes it.
		window.getOkButton().setEnabled(true);
		window.getOkButton().addClickListener(new Button.ClickListener() {

			private static final long serialVersionUID = -6549396474018406442L;

			@Override
			public void buttonClick(Button.ClickEvent event) {
				if (SharedUtil.isNotNull(okListener)) {
					okListener.buttonClick(event);
				}
				window.close();
			}
		});
		UI.getCurrent().addWindow(window);
	}

	/**
	 * @return the designed query: the tables on the canvas and the fields of the grid
	 */
	private JsonQuery getJsonQuery(String group, String name) {
		// Collects the tables on the canvas, then the joins with their aliases resolved to table
		// sources and their column lists split back into arrays, then one field per grid column
		// with its values, then the common, sorting and total functions.
		JsonQuery jsonQuery = new JsonQuery(group, name);
		for (Component component : getDroppedTableContainer().getContainer()) {
			DroppedTable table = (DroppedTable) component;
			jsonQuery.addTable(table.getLeft(), table.getTop(), table.getDataSourceId(), table.getDatabaseName(),
					table.getTableName(), table.getTableAlias(), String.valueOf(table.getTableType()));
		}
		for (String join : getJoinedTables()) {
			String[] joined = join.split("\\.");
			jsonQuery.addTableJoins(getTableSource(findTable(joined[0])), StringUtil.asStringArray(joined[2]),
					getTableSource(findTable(joined[1])), StringUtil.asStringArray(joined[3]),
					TablesJoin.getJoinFromString(joined[4]));
		}
		for (String columnId : getSqlTabs().getHeaderFieldsTable().getColumnIds()) {
			Object[][] values = getSqlTabs().getFieldValues(columnId);
			jsonQuery.addTableField(columnId, values[0], values[1]);
		}
		jsonQuery.setCommonFunctions(getSqlTabs().getCommonFunctions());
		jsonQuery.setSortingFunctions(getSqlTabs().getSortingFunctions());
		jsonQuery.setTotalFunctions(getSqlTabs().getTotalFunctions());
		return jsonQuery;
	}

	/**
	 * Shows the generated SQL in its tab, unless the fields grid is shown.
	 */
	private void showSql() {
		// Compares with the grid component by identity; while the grid is selected no SQL is
		// generated.
		if (getSqlTabs().getSelectedTab() != getSqlTabs().getHeaderFieldsTable()) {
			getSqlTabs().setSql(getSql());
		}
	}

	public String getSql() {
		return getJsonQuery(getSqlMenu().getQueryGroup(), getSqlMenu().getQueryName()).getSqlString();
	}

	public String exportQuery() {
		return getJsonQuery(getSqlMenu().getQueryGroup(), getSqlMenu().getQueryName()).toString();
	}

	/**
	 * Replaces the designed query with one exported as JSON; errors are shown to the user.
	 */
	public void importQuery(String json) {
		// Only a parsed query with query data is loaded; otherwise the current design stays as it
		// is.
		JsonQuery jsonQuery = new JsonQuery(json);
		if (SharedUtil.isNotNull(jsonQuery.getQueryData())) {
			loadQuery(jsonQuery);
		}
	}

	private void loadQuery(JsonQuery jsonQuery) {
		// Clears first, then sets the menu's group and name, then places the tables at their saved
		// positions with their saved aliases.
		clear();
		getSqlMenu().setQuery(jsonQuery.get(QueryElements.GROUP).toString(), jsonQuery.get(QueryElements.NAME).toString());
		JSONArray tables = (JSONArray) jsonQuery.get(QueryElements.TABLES);
		for (int index = 0; index < tables.length(); index++) {
			QueryElement.Table table = new QueryElement.Table(tables.get(index));
			QueryElement.Table.Position position = new QueryElement.Table.Position(
					table.get(QueryElements.Table.POSITION));
			addTable(table.<String> get(QueryElements.Table.DATA_SOURCE_ID), table.<String> get(QueryElements.Table.DATABASE),
					table.<String> get(QueryElements.Table.NAME), table.<String> get(QueryElements.Table.ALIAS),
					table.<String> get(QueryElements.Table.TYPE), position.<Integer> get(QueryElements.Table.Position.LEFT),
					position.<Integer> get(QueryElements.Table.Position.TOP));
		}
		List<String> joins = new ArrayList<>();
		JSONArray tableJoins = (JSONArray) jsonQuery.get(QueryElements.JOINS);
		for (int index = 0; index < tableJoins.length(); index++) {
			QueryElement.Join join = new QueryElement.Join(tableJoins.get(index));
			// Joins in JSON name their ends by table source; findAlias maps them back to aliases
			// on the canvas. A join whose end has no matching table, for instance one that had no
			// columns, is left out.
			String from = findAlias(join.<String> get(QueryElements.Join.FROM), null);
			String to = findAlias(join.<String> get(QueryElements.Join.TO), from);
			if (SharedUtil.isNotNull(from) && SharedUtil.isNotNull(to)) {
				String[] fromFields = StringUtil.asStringArray(join.<JSONArray> gets(QueryElements.Join.FROM_FIELDS));
				String[] toFields = StringUtil.asStringArray(join.<JSONArray> gets(QueryElements.Join.TO_FIELDS));
				joins.add(MessageFormat.format("{0}.{1}.{2}.{3}.{4}", from, to, String.join(StringUtil.SEPARATOR, fromFields),
						String.join(StringUtil.SEPARATOR, toFields), join.<String> get(QueryElements.Join.TYPE)));
			}
		}
		// Written straight to the state, without refreshing the SQL tab.
		getState().setJoinedTables(joins);
		JSONArray fields = (JSONArray) jsonQuery.get(QueryElements.FIELDS);
		for (int index = 0; index < fields.length(); index++) {
			QueryElement.Field field = new QueryElement.Field(fields.get(index));
			// Each field becomes a grid column keyed by its COLUMN value, and every key present in
			// its JSON is copied into that column's cells.
			String columnId = getSqlTabs().addField(field.<String> get(QueryElements.Field.COLUMN));
			for (QueryElements.Field element : field.getElements()) {
				getSqlTabs().getHeaderFieldsTable().setCellValue(columnId, element.toString(), field.<String> get(element));
			}
		}
	}

	/**
	 * Empties the canvas and the fields grid.
	 */
	public void clear() {
		// Joins are set to null, which getJoinedTables reads as an empty list.
		getDroppedTableContainer().getContainer().removeAllComponents();
		getState().setJoinedTables(null);
		getSqlTabs().removeFields();
	}

	/**
	 * Saves the designed query with its SQL under group and name, lists it in its data source's menu and
	 * tells the query handlers, and the group handlers when the query is new.
	 */
	public void saveQuery(String group, String name) {
		// The query and its SQL are built before the checks; an empty SQL string is taken as a
		// query with no shown fields.
		JsonQuery jsonQuery = getJsonQuery(group, name);
		String sql = jsonQuery.getSqlString();
		if (SharedUtil.isNullOrEmpty(group) || SharedUtil.isNullOrEmpty(name)) {
			new ErrorUtil(IDENTIFIER_IS_EMPTY).show();
		} else if (sql.isEmpty()) {
			new ErrorUtil(NO_FIELDS).show();
		} else {
			// Must be read before addQuery stores the query, so that the group event is fired only
			// for a query not saved before.
			boolean isNew = SharedUtil.isNull(getJsonBuilder().getQuery(group, name));
			getJsonBuilder().addQuery(jsonQuery.addQuery(sql));
			// The menu entry goes under the data source id recorded in the query's JSON.
			getDataSourcesMenu().addQuery(jsonQuery.get(QueryElements.DATA_SOURCE_ID).toString(), group, name);
			handlerManager.fireEvent(new QueryChangeEvent(group, name, jsonQuery));
			if (isNew) {
				// The group event carries the names of all queries now saved in the group.
				handlerManager.fireEvent(new GroupQueryChangeEvent(group, getJsonBuilder().getGroupQueries(group).keySet()));
			}
		}
	}

	/**
	 * Removes a saved query and tells the query and group handlers.
	 */
	public void removeQuery(String group, String name) {
		// An unknown group or name does nothing. A removal fires a query event with a null query
		// and then the group's remaining names.
		JsonQuery jsonQuery = getJsonBuilder().getQuery(group, name);
		if (SharedUtil.isNotNull(jsonQuery)) {
			getJsonBuilder().removeQuery(group, name);
			getDataSourcesMenu().removeQuery(jsonQuery.get(QueryElements.DATA_SOURCE_ID).toString(), group, name);
			handlerManager.fireEvent(new QueryChangeEvent(group, name, null));
			handlerManager.fireEvent(new GroupQueryChangeEvent(group, getJsonBuilder().getGroupQueries(group).keySet()));
		}
	}

	/**
	 * The returned registration removes the handler again when the host no longer wants the
	 * events.
	 */
	public HandlerRegistration addQueryChangeHandler(QueryChangeHandler handler) {
		return handlerManager.addHandler(QueryChangeEvent.getType(), handler);
	}

	public HandlerRegistration addGroupQueryChangeHandler(GroupQueryChangeHandler handler) {
		return handlerManager.addHandler(GroupQueryChangeEvent.getType(), handler);
	}

	public HandlerRegistration addTableContainerDropHandler(TableContainerDropHandler handler) {
		return handlerManager.addHandler(TableContainerDropEvent.getType(), handler);
	}
}
