package org.belledex.vaadin.dquery.base.ui;

import com.vaadin.event.ItemClickEvent;
import com.vaadin.event.dd.DropHandler;
import com.vaadin.server.FontAwesome;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;
import com.vaadin.ui.Table;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.themes.ValoTheme;

import java.text.MessageFormat;

import org.belledex.vaadin.dquery.enums.TableType;
import org.belledex.vaadin.dquery.utils.JdbcUtil;
import org.belledex.vaadin.dquery.utils.SharedUtil;
import org.belledex.vaadin.dquery.utils.StringUtil;

/**
 * {@code Panel} for represent a dropped table<br>
 *
 */
public class DroppedTable extends Panel {

	private static final long serialVersionUID = 7910897057453111578L;

	private static final String TABLE_POSITION = "{0}:{1}";
	public static final String BUTTON_DATA = "View table data";
	public static final String BUTTON_QUERY = "View/change query definition";
	public static final String BUTTON_REMOVE = "Remove table";

	private boolean showTableData = true;
	private boolean showQueryDefinition = true;

	private String caption = null;
	private Table table = null;
	private Button dataButton = null;
	private Button queryButton = null;
	private Button removeButton = null;

	public DroppedTable() {

		table = new Table();
		// A single unnamed column holds the column names; the header is hidden by the theme style
		// below.
		table.addContainerProperty("", String.class, null);
		table.setWidth(100f, Unit.PERCENTAGE);
		table.setDragMode(Table.TableDragMode.MULTIROW);
		table.setMultiSelect(true);
		table.setSelectable(true);
		table.addStyleName(ValoTheme.TABLE_NO_HEADER);
		table.addStyleName(ValoTheme.TABLE_COMPACT);
		table.addStyleName(ValoTheme.TABLE_SMALL);
	}

	/**
	 * Show table data button must be visible?<br>
	 *
	 * @return {@code boolean} true if must be visible, false otherwise
	 */
	public boolean isShowTableDataEnabled() {

		return showTableData;
	}

	/**
	 * Set if show table data button must be visible or not
	 * @param showTableData {@code boolean} true must be visible, false otherwise
	 */
	public void setShowTableDataEnabled(boolean showTableData) {

		this.showTableData = showTableData;

		// The buttons exist only after prepare, so the flag is also kept for prepare to apply.
		if (SharedUtil.isNotNull(dataButton)) {

			dataButton.setVisible(showTableData);
		}
	}

	/**
	 * Show table query definition button must be visible?<br>
	 *
	 * @return {@code boolean} true if must be visible, false otherwise
	 */
	public boolean isShowQueryDefinitionEnabled() {

		return showQueryDefinition;
	}

	/**
	 * Set if show table query definition button must be visible or not
	 * @param showQueryDefinition {@code boolean} true must be visible, false otherwise
	 */
	public void setShowQueryDefinitionEnabled(boolean showQueryDefinition) {

		this.showQueryDefinition = showQueryDefinition;

		if (SharedUtil.isNotNull(queryButton)) {

			queryButton.setVisible(showQueryDefinition);
		}
	}

	/**
	 * Prepare and set all column items to this {@link #table} and build the caption with its buttons
	 *
	 * @param dataSource {@code JdbcUtil} {@link JdbcUtil}
	 * @param dataSourceId {@code String} {@link JdbcUtil} id
	 * @param databaseName {@code String} for table select
	 * @param tableName {@code String} table name
	 * @param tableAlias {@code String} table alias, used as caption
	 * @param tableColumns {@code String} joined columns
	 * @param tableType {@code String} {@link TableType}
	 */
	public void prepare(JdbcUtil dataSource, String dataSourceId, String databaseName, String tableName,
			String tableAlias, String tableColumns, String tableType) {

		String[] columns = StringUtil.asStringArray(tableColumns);
		String itemId;

		for (String column : columns) {

			// With more than one column, a "*" row is added first, once, while the table is still
			// empty. Ids follow dataSourceId.databaseName.tableName.column.tableAlias. Columns
			// {"id", "name"} of table users in db, source ds, alias u give "ds.db.users.*.u",
			// "ds.db.users.id.u" and "ds.db.users.name.u".
			if (1 < columns.length && table.getItemIds().size() == 0) {

				itemId = MessageFormat.format("{0}.{1}.{2}.{3}.{4}", dataSourceId, databaseName, tableName, "*",
						tableAlias);

				table.addItem(new Object[] { "*" }, itemId);
			}

			itemId = MessageFormat.format("{0}.{1}.{2}.{3}.{4}", dataSourceId, databaseName, tableName, column,
					tableAlias);
			table.addItem(new Object[] { column }, itemId);
		}

		// A page length of 0 shows every row at once, so the panel grows with the column count
		// instead of scrolling.
		table.setPageLength(0);

		// With no columns nothing below runs, and caption and all buttons stay null.
		// addClickListener must therefore follow a prepare that added rows.
		if (0 < table.getItemIds().size()) {

			// The getters below split this string on "." and read fixed positions, so none of the
			// five parts may contain a dot.
			String data = MessageFormat.format("{0}.{1}.{2}.{3}.{4}", dataSourceId, databaseName, tableName,
					tableAlias, tableType);

			caption = tableAlias;

			//Set data: dataSourceId.databaseName.tableName.tableAlias.tableType
			table.setData(data);

			dataButton = new Button();
			dataButton.setCaption(BUTTON_DATA);
			dataButton.setData(data);
			dataButton.setDescription(BUTTON_DATA);
			dataButton.setIcon(FontAwesome.TABLE);
			dataButton.setVisible(showTableData);
			dataButton.addStyleName("table-drop-button");
			dataButton.addStyleName(ValoTheme.BUTTON_BORDERLESS_COLORED);
			dataButton.addStyleName(ValoTheme.BUTTON_ICON_ONLY);

			queryButton = new Button();
			queryButton.setCaption(BUTTON_QUERY);
			queryButton.setData(data);
			queryButton.setDescription(BUTTON_QUERY);
			queryButton.setIcon(FontAwesome.PENCIL_SQUARE_O);
			queryButton.setVisible(showQueryDefinition);
			queryButton.addStyleName("table-drop-button");
			queryButton.addStyleName(ValoTheme.BUTTON_BORDERLESS_COLORED);
			queryButton.addStyleName(ValoTheme.BUTTON_ICON_ONLY);

			removeButton = new Button();
			removeButton.setCaption(BUTTON_REMOVE);
			// Unlike the other two buttons, remove carries only the alias. All three share one
			// listener through addClickListener and can be told apart by caption or description,
			// both set to the public constants.
			removeButton.setData(tableAlias);
			removeButton.setDescription(BUTTON_REMOVE);
			removeButton.setIcon(FontAwesome.REMOVE);
			removeButton.addStyleName("table-drop-button-last");
			removeButton.addStyleName(ValoTheme.BUTTON_BORDERLESS_COLORED);
			removeButton.addStyleName(ValoTheme.BUTTON_ICON_ONLY);

			Label captionLabel = new Label(caption);
			captionLabel.addStyleName("table-drop-label");
			HorizontalLayout captionLayout = new HorizontalLayout(captionLabel, queryButton, dataButton, removeButton);
			captionLayout.addStyleName("v-panel-caption");
			captionLayout.addStyleName(ValoTheme.BUTTON_BORDERLESS);

			VerticalLayout layout = new VerticalLayout(captionLayout, table);
			layout.setSizeUndefined();

			setContent(layout);
			setSizeUndefined();
			addStyleName("table-drop");
			// The alias is also added as a style name of the panel.
			addStyleName(caption);
		}
	}

	/**
	 * Get table alias or just caption of the table<br>
	 *
	 * @return {@code String} caption
	 */
	public String getCaption() {

		return caption;
	}

	/**
	 * Add click listener for the three buttons: query, data, remove<br>
	 *
	 * @param clickListener {@code ClickListener}
	 */
	public void addClickListener(Button.ClickListener clickListener) {

		queryButton.addClickListener(clickListener);
		dataButton.addClickListener(clickListener);
		removeButton.addClickListener(clickListener);
	}

	/**
	 * Add an item listener to {@link #table}<br>
	 *
	 * @param itemClickListener {@code ItemClickListener}
	 */
	public void addItemClickListener(ItemClickEvent.ItemClickListener itemClickListener) {

		table.addItemClickListener(itemClickListener);
	}

	/**
	 * Add a drop handler to {@link #table}<br>
	 *
	 * @param dropHandler {@code DropHandler}
	 */
	public void addDropHandler(DropHandler dropHandler) {

		table.setDropHandler(dropHandler);
	}

	/**
	 * Return the data source id of this table<br>
	 *
	 * @return {@code String} data source id
	 */
	public String getDataSourceId() {

		Object data = table.getData();

		if (SharedUtil.isNotNullAndNotEmpty(data)) {

			String[] tableData = data.toString().split("\\.");

			if (1 <= tableData.length) {

				return tableData[0];
			}
		}

		return null;
	}

	/**
	 * Return the database name where exists this droppedTable base on their tableData property<br>
	 *
	 * @return {@code String} database name
	 */
	public String getDatabaseName() {

		Object data = table.getData();

		if (SharedUtil.isNotNullAndNotEmpty(data)) {

			String[] tableData = data.toString().split("\\.");

			if (2 <= tableData.length) {

				return tableData[1];
			}
		}

		return null;
	}

	/**
	 * Set left and top values to this panel data<br>
	 *
	 * @param left {@code Integer}
	 * @param top {@code Integer}
	 */
	public void setTablePosition(Integer left, Integer top) {

		// The position goes in the panel's own data, separate from the table data that holds
		// identity. Left and top must not be null: 120 and 40 give "120:40".
		setData(MessageFormat.format(TABLE_POSITION, left.toString(), top.toString()));
	}

	/**
	 * Get x position of this table<br>
	 *
	 * @return {@code Integer}
	 */
	public Integer getLeft() {

		Object data = getData();

		if (SharedUtil.isNotNullAndNotEmpty(data)) {

			String[] tableData = data.toString().split(":");

			if (2 <= tableData.length) {

				// Commas and dots are removed before parsing, so "1,234:56" gives 1234. Text
				// without ":" gives null, and other non-digit text throws NumberFormatException.
				return Integer.parseInt(tableData[0].replace(",", "").replace(".", ""));
			}
		}

		return null;
	}

	/**
	 * Get y position of this table<br>
	 *
	 * @return {@code Integer}
	 */
	public Integer getTop() {

		Object data = getData();

		if (SharedUtil.isNotNullAndNotEmpty(data)) {

			String[] tableData = data.toString().split(":");

			if (2 <= tableData.length) {

				return Integer.parseInt(tableData[1].replace(",", "").replace(".", ""));
			}
		}

		return null;
	}

	/**
	 * Get complete table name as databaseName.tableName<br>
	 *
	 * @return {@code String} table name
	 */
	public String getTableName() {

		Object data = table.getData();

		if (SharedUtil.isNotNullAndNotEmpty(data)) {

			String[] tableData = data.toString().split("\\.");

			if (3 <= tableData.length) {

				// This joins positions 1 and 2 of the data, so "ds.db.users.u.<type>" gives
				// "db.users".
				return MessageFormat.format("{0}.{1}", tableData[1], tableData[2]);
			}
		}

		return null;
	}

	/**
	 * Get table alias or just caption of this table<br>
	 *
	 * @return {@code String} table alias or caption
	 */
	public String getTableAlias() {

		Object data = table.getData();

		if (SharedUtil.isNotNullAndNotEmpty(data)) {

			String[] tableData = data.toString().split("\\.");

			if (4 <= tableData.length) {

				return tableData[3];
			}
		}

		return null;
	}

	/**
	 * Return {@link TableType} of this table or query<br>
	 *
	 * @return {@code TableType}
	 * @see TableType
	 */
	public TableType getTableType() {

		Object data = table.getData();

		if (SharedUtil.isNotNullAndNotEmpty(data)) {

			String[] tableData = data.toString().split("\\.");

			if (5 <= tableData.length) {

				return TableType.getType(tableData[4]);
			}
		}

		return null;
	}
}
