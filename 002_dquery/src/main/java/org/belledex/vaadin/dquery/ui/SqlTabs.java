/*
 * Shows two tabs. The first is a grid whose rows are the parts of a field (its name, table, show
 * flag, sorting, total, common function and criteria) and whose columns are fields. The second is
 * a read-only text area with the SQL. Each new column gets the three function catalogues as the
 * choices for its sorting, total and common cells. These catalogues belong to this object and are
 * shared by all of its columns. Column ids are decimal numbers handed out by addField.
 */
package org.belledex.vaadin.dquery.ui;

import com.vaadin.ui.Button;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.TextArea;
import com.vaadin.ui.themes.ValoTheme;

import org.belledex.vaadin.dquery.base.ui.BaseTable;
import org.belledex.vaadin.dquery.enums.CellType;
import org.belledex.vaadin.dquery.enums.QueryElements;
import org.belledex.vaadin.dquery.sql.functions.CommonFunctions;
import org.belledex.vaadin.dquery.sql.functions.SortingFunctions;
import org.belledex.vaadin.dquery.sql.functions.TotalFunctions;

/**
 * The tabs under the canvas: the fields grid and the generated SQL. They hold the function catalogues that
 * the grid offers.
 */
public class SqlTabs extends TabSheet {

	private static final long serialVersionUID = -8163436203316787346L;

	public static final String TAB_FIELDS = "Fields";
	public static final String TAB_SQL = "SQL";

	private final BaseTable headerFieldsTable = new BaseTable();
	private final TextArea sqlText = new TextArea();
	private final CommonFunctions commonFunctions = new CommonFunctions();
	private final SortingFunctions sortingFunctions = new SortingFunctions();
	private final TotalFunctions totalFunctions = new TotalFunctions();
	/**
	 * The next free column id; it only grows, so ids are not reused after columns are removed,
	 * even by removeFields.
	 */
	private int nextColumnId = 0;

	public SqlTabs() {
		headerFieldsTable.addRow(QueryElements.Field.FIELD.toString(), "Field", CellType.LABEL_WITH_BUTTONS);
		headerFieldsTable.addRow(QueryElements.Field.TABLE.toString(), "Table", CellType.LABEL);
		headerFieldsTable.addRow(BaseTable.ID_NAME, "Name", CellType.TEXT_FIELD);
		headerFieldsTable.addRow(QueryElements.Field.SHOW.toString(), "Show", CellType.CHECK_BOX);
		headerFieldsTable.addRow(BaseTable.ID_SORTING, "Sorting", CellType.COMBO_BOX);
		headerFieldsTable.addRow(BaseTable.ID_TOTAL, "Total", CellType.COMBO_BOX);
		headerFieldsTable.addRow(BaseTable.ID_COMMON, "Common", CellType.COMBO_BOX);
		headerFieldsTable.addRow(QueryElements.Field.CRITERIA.toString(), "Criteria", CellType.TEXT_FIELD);
		headerFieldsTable.addRow(QueryElements.Field.OR.toString(), "Or", CellType.TEXT_FIELD);
		// The clicked cell button's data is taken as a column id, and that whole column is removed
		// from the grid.
		headerFieldsTable.setCellButtonListener(new Button.ClickListener() {

			private static final long serialVersionUID = 1504426960383425416L;

			@Override
			public void buttonClick(Button.ClickEvent event) {
				headerFieldsTable.removeColumn(event.getButton().getData().toString());
			}
		});

		// The text is shown, not edited; setSql lifts read-only only for the moment of the write.
		sqlText.setReadOnly(true);
		sqlText.setSizeFull();
		sqlText.setRows(8);

		addTab(headerFieldsTable, TAB_FIELDS);
		addTab(sqlText, TAB_SQL);
		addStyleName(ValoTheme.TABSHEET_FRAMED);
	}

	public void setCenteredTabs(boolean centeredTabs) {
		if (centeredTabs) {
			addStyleName(ValoTheme.TABSHEET_CENTERED_TABS);
		} else {
			removeStyleName(ValoTheme.TABSHEET_CENTERED_TABS);
		}
	}

	public BaseTable getHeaderFieldsTable() {
		return headerFieldsTable;
	}

	public CommonFunctions getCommonFunctions() {
		return commonFunctions;
	}

	public SortingFunctions getSortingFunctions() {
		return sortingFunctions;
	}

	public TotalFunctions getTotalFunctions() {
		return totalFunctions;
	}

	/**
	 * A row is visible while the grid has it.
	 */
	public boolean isHeaderRowVisible(String rowId) {
		return headerFieldsTable.containsId(rowId);
	}

	public boolean isFieldColumnEmpty(String columnId) {
		return headerFieldsTable.getCellValue(columnId, QueryElements.Field.FIELD.toString()).isEmpty();
	}

	/**
	 * Adds a field column under the given id, or under the next free id when it is null.
	 *
	 * @return the column id
	 */
	public String addField(String columnId) {
		// Example: fields added with null get "0", then "1"; adding a column "5" and then one with
		// null gives "6". An id that is not a decimal integer makes Integer.parseInt throw before
		// any column is added.
		String id = columnId != null ? columnId : String.valueOf(nextColumnId);
		nextColumnId = Math.max(nextColumnId, Integer.parseInt(id) + 1);
		headerFieldsTable.addColumn(id);
		headerFieldsTable.setCellValues(id, BaseTable.ID_SORTING, sortingFunctions.getFunctions());
		headerFieldsTable.setCellValues(id, BaseTable.ID_TOTAL, totalFunctions.getFunctions());
		headerFieldsTable.setCellValues(id, BaseTable.ID_COMMON, commonFunctions.getFunctions());
		return id;
	}

	/**
	 * @return the row ids, then the values of a field
	 */
	public Object[][] getFieldValues(String columnId) {
		// Row ids are read in grid order, so values[i] belongs to rowIds[i].
		Object[] rowIds = headerFieldsTable.getItemIds().toArray();
		Object[] values = new Object[rowIds.length];
		for (int index = 0; index < rowIds.length; index++) {
			values[index] = headerFieldsTable.getCellValue(columnId, rowIds[index].toString());
		}
		return new Object[][] { rowIds, values };
	}

	public void removeFields() {
		for (String columnId : headerFieldsTable.getColumnIds()) {
			headerFieldsTable.removeColumn(columnId);
		}
	}

	public void setSql(String sql) {
		// Vaadin refuses setValue on a read-only field, so the flag is cleared for the write and
		// set again afterwards.
		sqlText.setReadOnly(false);
		sqlText.setValue(sql);
		sqlText.setReadOnly(true);
	}
}
