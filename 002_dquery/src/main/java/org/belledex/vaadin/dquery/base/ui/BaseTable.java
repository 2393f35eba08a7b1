/*
 * Lays out a Vaadin Table sideways, so that attributes are rows and fields are columns, with a
 * component in every cell. Rows are registered first with addRow, which records each row's
 * CellType. addColumn then fills that column with a fresh component for each registered row. The
 * getters and setters find a cell's component and read or write it according to its type. The cell
 * button listener and the rows must exist before a column is added, because cells are built only
 * when a column is added or reset.
 */
package org.belledex.vaadin.dquery.base.ui;

import com.vaadin.data.Property;
import com.vaadin.server.FontAwesome;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.AbstractField;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Table;
import com.vaadin.ui.TextField;
import com.vaadin.ui.themes.ValoTheme;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.belledex.vaadin.dquery.enums.CellType;
import org.belledex.vaadin.dquery.utils.SharedUtil;

/**
 * A transposed grid: each row is an attribute with its own {@link CellType} and its caption as row header,
 * each column one field. Column ids are the fields' ids; a last empty column takes the remaining width.
 */
public class BaseTable extends Table {

	private static final long serialVersionUID = 3580217264093402231L;

	public static final String ID_COMMON = "COMMON";
	public static final String ID_NAME = "NAME";
	public static final String ID_SORTING = "SORTING";
	public static final String ID_TOTAL = "TOTAL";

	private static final String LAST_COLUMN = "__LAST_FINAL_COLUMN__";

	/**
	 * Row id to cell type, in the order the rows were added. Only rows found here get a component
	 * in resetCell.
	 */
	private final Map<String, CellType> cellTypes = new LinkedHashMap<>();
	private Button.ClickListener cellButtonListener = null;

	public BaseTable() {
		// The filler column is created first with expand ratio 1, so it takes up the spare width.
		// addColumn keeps it at the end.
		addContainerProperty(LAST_COLUMN, Component.class, null);
		setRowHeaderMode(RowHeaderMode.EXPLICIT);
		setColumnExpandRatio(LAST_COLUMN, 1f);
		setColumnHeaderMode(ColumnHeaderMode.HIDDEN);
		// A page length of 0 makes the table show all its rows instead of paging them.
		setPageLength(0);
		setWidth(100f, Unit.PERCENTAGE);
		addStyleName(ValoTheme.TABLE_COMPACT);
		addStyleName(ValoTheme.TABLE_SMALL);
	}

	/**
	 * The listener of the buttons in {@link CellType#LABEL_WITH_BUTTONS} cells; a button's data is its column id.
	 */
	public void setCellButtonListener(Button.ClickListener cellButtonListener) {
		// Only buttons created after this call get the listener. Buttons already in cells keep
		// whatever listener they had.
		this.cellButtonListener = cellButtonListener;
	}

	public void addRow(String rowId, String caption, CellType cellType) {
		cellTypes.put(rowId, cellType);
		addItem(rowId);
		setItemCaption(rowId, caption);
	}

	public void addColumn(String columnId) {
		addContainerProperty(columnId, Component.class, null);
		// Adding the property appends it to the visible columns, after the filler. For example,
		// [A, LAST] becomes [A, LAST, B] and is reordered here to [A, B, LAST].
		List<Object> columns = new ArrayList<>(Arrays.asList(getVisibleColumns()));
		columns.remove(LAST_COLUMN);
		columns.add(LAST_COLUMN);
		setVisibleColumns(columns.toArray());
		// Each registered row gets a new component in the new column. Rows added later stay empty
		// until resetCell is called for them.
		for (String rowId : cellTypes.keySet()) {
			resetCell(columnId, rowId);
		}
	}

	public void removeColumn(String columnId) {
		removeContainerProperty(columnId);
	}

	/**
	 * @return the ids of the field columns, in their order
	 */
	public List<String> getColumnIds() {
		List<String> columnIds = new ArrayList<>();
		for (Object columnId : getVisibleColumns()) {
			if (!LAST_COLUMN.equals(columnId)) {
				columnIds.add(columnId.toString());
			}
		}
		return columnIds;
	}

	/**
	 * @return the field of a cell, or its label; null where there is no such cell
	 */
	private Component getCell(String columnId, String rowId) {
		Property<?> property = getContainerProperty(rowId, columnId);
		Object cell = SharedUtil.isNotNull(property) ? property.getValue() : null;
		// A LABEL_WITH_BUTTONS cell is a CssLayout holding a Label and then a Button. Index 0
		// returns the Label, so that cell is read and written like a plain label.
		return cell instanceof CssLayout ? ((CssLayout) cell).getComponent(0) : (Component) cell;
	}

	/**
	 * @return the cell's value as text, "" where there is none
	 */
	public String getCellValue(String columnId, String rowId) {
		Component cell = getCell(columnId, rowId);
		// A CheckBox gives "true" or "false", a ComboBox its selected item, and a null value or a
		// missing cell gives "".
		Object value = cell instanceof Label ? ((Label) cell).getValue()
				: cell instanceof AbstractField ? ((AbstractField<?>) cell).getValue() : null;
		return SharedUtil.isNotNull(value) ? value.toString() : "";
	}

	public void resetCell(String columnId, String rowId) {
		Property<Component> property = getContainerProperty(rowId, columnId);
		// Nothing happens when the row or column does not exist, or when the row was never
		// registered through addRow.
		if (SharedUtil.isNotNull(property) && cellTypes.containsKey(rowId)) {
			// The new component replaces the old one, so the cell's previous value is lost.
			property.setValue(newCell(columnId, cellTypes.get(rowId)));
		}
	}

	public void setCellValues(String columnId, String rowId, String[] options) {
		Component cell = getCell(columnId, rowId);
		// The options replace all existing items. Cells that are not combo boxes ignore this call.
		if (cell instanceof ComboBox) {
			((ComboBox) cell).removeAllItems();
			((ComboBox) cell).addItems((Object[]) options);
		}
	}

	@SuppressWarnings("unchecked")
	public void setCellValue(String columnId, String rowId, String value) {
		Component cell = getCell(columnId, rowId);
		// CheckBox and ComboBox are checked before the generic AbstractField branch because both
		// are fields too. A checkbox is ticked only for "true" in any case. A combo adds the value
		// as an item first so that it can select it, since new items are not allowed.
		if (cell instanceof Label) {
			((Label) cell).setValue(value);
		} else if (cell instanceof CheckBox) {
			((CheckBox) cell).setValue(Boolean.valueOf(value));
		} else if (cell instanceof ComboBox) {
			((ComboBox) cell).addItem(value);
			((ComboBox) cell).setValue(value);
		} else if (cell instanceof AbstractField) {
			((AbstractField<String>) cell).setValue(value);
		}
	}

	public void setCellDescription(String columnId, String rowId, String description) {
		Component cell = getCell(columnId, rowId);
		// On a label-with-buttons cell, the description goes on the label, not the button.
		if (cell instanceof AbstractComponent) {
			((AbstractComponent) cell).setDescription(description);
		}
	}

	private Component newCell(String columnId, CellType cellType) {
		switch (cellType) {
		case CHECK_BOX:
			return new CheckBox();
		case COMBO_BOX:
			ComboBox comboBox = new ComboBox();
			// Typed text cannot become an item, so values come only from setCellValues or
			// setCellValue.
			comboBox.setNewItemsAllowed(false);
			comboBox.setWidth(140f, Unit.PIXELS);
			comboBox.addStyleName(ValoTheme.COMBOBOX_TINY);
			return comboBox;
		case LABEL_WITH_BUTTONS:
			Button button = new Button(FontAwesome.REMOVE);
			// The button carries its column id, so one shared listener can tell which field column
			// was clicked.
			button.setData(columnId);
			button.addStyleName(ValoTheme.BUTTON_BORDERLESS);
			button.addStyleName(ValoTheme.BUTTON_TINY);
			if (SharedUtil.isNotNull(cellButtonListener)) {
				button.addClickListener(cellButtonListener);
			}
			// The label must come first, because getCell reads index 0.
			return new CssLayout(new Label(), button);
		case TEXT_FIELD:
			TextField textField = new TextField();
			// A null value is shown as an empty box rather than the text "null".
			textField.setNullRepresentation("");
			textField.setWidth(140f, Unit.PIXELS);
			textField.addStyleName(ValoTheme.TEXTFIELD_TINY);
			return textField;
		default:
			// Any other cell type becomes a plain Label.
			return new Label();
		}
	}
}
