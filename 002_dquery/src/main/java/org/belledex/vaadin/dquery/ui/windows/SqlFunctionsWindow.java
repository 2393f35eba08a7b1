/*
 * Builds a Vaadin window that applies one chosen SQL function to many fields at once in the header
 * fields table held by SqlTabs. The constructor creates a group picker, a function picker with a
 * parameter button, and a two-column field picker, then wires listeners to them. The listeners
 * keep the function list matched to the chosen group, enable the parameter button only for
 * functions that take parameters, and enable OK only while fields are selected. On OK, each
 * selected field's column gets the group's function list, the chosen function and its description
 * written into that group's row, and the window closes.
 */
package org.belledex.vaadin.dquery.ui.windows;

import com.vaadin.data.Property;
import com.vaadin.server.FontAwesome;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.TwinColSelect;
import com.vaadin.ui.UI;
import com.vaadin.ui.themes.ValoTheme;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.belledex.vaadin.dquery.base.ui.BaseTable;
import org.belledex.vaadin.dquery.base.ui.BaseWindow;
import org.belledex.vaadin.dquery.enums.QueryElements;
import org.belledex.vaadin.dquery.sql.functions.CommonFunctions;
import org.belledex.vaadin.dquery.ui.SqlTabs;
import org.belledex.vaadin.dquery.utils.SharedUtil;
import org.belledex.vaadin.dquery.utils.StringUtil;

public class SqlFunctionsWindow extends BaseWindow {

    private static final long serialVersionUID = 7502337344476902854L;

    private static final String BUTTON_PARAMETERS = "Change function parameter values";
    private static final String FIELDS_AVALIABLE = "Available fields";
    private static final String FIELDS_SELECTED = "Selected fields";
    private static final String MODAL_CAPTION = "Set function on a group of selected fields";
    /**
     * Filled in through MessageFormat with "{0} functions", giving captions such as "Sql
     * functions"; group labels are built the same way, and the listeners later recover the group
     * key from the word before the first space.
     */
    private static final String SQL_FUNCTION = "Sql";
    private static final String SQL_FUNCTIONS = "{0} functions";

    /**
     * Source of the function groups, the header row visibility and the header fields table; every
     * listener reads it after the constructor returns.
     */
    private SqlTabs sqlTabs;

    /**
     * Only sets the caption; the public constructor chains here first.
     */
    private SqlFunctionsWindow() {
        super();

        setCaption(MODAL_CAPTION);
    }

    public SqlFunctionsWindow(final SqlTabs sqlTabs) {
        this();

        setSizeUndefined();

        // Must be assigned before getFields runs further down, because getFields reads this field
        // rather than the parameter.
        this.sqlTabs = sqlTabs;

        final ComboBox sqlComboBox = new ComboBox();
        sqlComboBox.setNewItemsAllowed(false);
        sqlComboBox.setNullSelectionAllowed(false);
        sqlComboBox.setWidth(170f, Unit.PIXELS);
        sqlComboBox.addStyleName(ValoTheme.COMBOBOX_TINY);

        final ComboBox functionsComboBox = new ComboBox();
        functionsComboBox.setNewItemsAllowed(false);
        functionsComboBox.setNullSelectionAllowed(false);
        // A page length of zero makes the Vaadin combo box list every function without paging.
        functionsComboBox.setPageLength(0);
        functionsComboBox.addStyleName(ValoTheme.COMBOBOX_TINY);

        final Button functionsButton = new Button();
        functionsButton.setDescription(BUTTON_PARAMETERS);
        // Starts disabled; only the function picker's listener turns it on, and only for a
        // function that has parameters.
        functionsButton.setEnabled(false);
        functionsButton.setIcon(FontAwesome.DOT_CIRCLE_O);
        functionsButton.addStyleName(ValoTheme.BUTTON_ICON_ONLY);
        functionsButton.addStyleName(ValoTheme.BUTTON_TINY);

        final CssLayout functionsCssLayout = new CssLayout(functionsComboBox, functionsButton);
        functionsCssLayout.setWidth(100f, Unit.PERCENTAGE);
        functionsCssLayout.addStyleName(ValoTheme.LAYOUT_COMPONENT_GROUP);

        final HorizontalLayout functionsLayout = new HorizontalLayout(sqlComboBox, functionsCssLayout);
        functionsLayout.setExpandRatio(functionsCssLayout, 1f);
        functionsLayout.setMargin(true);
        functionsLayout.setSpacing(true);
        functionsLayout.setWidth(100f, Unit.PERCENTAGE);

        final CssLayout sqlFunctionLayout = new CssLayout(functionsLayout);
        sqlFunctionLayout.setCaption(MessageFormat.format(SQL_FUNCTIONS, SQL_FUNCTION));
        sqlFunctionLayout.setWidth(100f, Unit.PERCENTAGE);
        sqlFunctionLayout.addStyleName(ValoTheme.LAYOUT_CARD);

        addContextComponent(sqlFunctionLayout);

        final TwinColSelect twinColSelect = new TwinColSelect();
        twinColSelect.setMultiSelect(true);
        twinColSelect.setLeftColumnCaption(FIELDS_AVALIABLE);
        twinColSelect.setRightColumnCaption(FIELDS_SELECTED);
        twinColSelect.setRows(10);
        twinColSelect.setWidth(100f, Unit.PERCENTAGE);

        addContextComponent(twinColSelect);

        // Only header rows that are visible are offered as groups, so at least one of the three
        // must be visible or the get(0) calls below fail on an empty list.
        final List<String> sqlValues = new ArrayList<String>();
        final List<String> functionsValues = new ArrayList<String>();
        if (sqlTabs.isHeaderRowVisible(BaseTable.ID_TOTAL)) {
            sqlValues.add(MessageFormat.format(SQL_FUNCTIONS, StringUtil.capitalize(BaseTable.ID_TOTAL)));
            functionsValues.addAll(Arrays.asList(sqlTabs.getTotalFunctions().getFunctions()));
        }

        if (sqlTabs.isHeaderRowVisible(BaseTable.ID_SORTING)) {
            sqlValues.add(MessageFormat.format(SQL_FUNCTIONS, StringUtil.capitalize(BaseTable.ID_SORTING)));
            // Clearing before each refill means the initial function list holds only the last
            // visible group's functions, checked in the order total, sorting, common.
            functionsValues.clear();
            functionsValues.addAll(Arrays.asList(sqlTabs.getSortingFunctions().getFunctions()));
        }

        if (sqlTabs.isHeaderRowVisible(BaseTable.ID_COMMON)) {
            sqlValues.add(MessageFormat.format(SQL_FUNCTIONS, StringUtil.capitalize(BaseTable.ID_COMMON)));
            functionsValues.clear();
            functionsValues.addAll(Arrays.asList(sqlTabs.getCommonFunctions().getFunctions()));
        }

        // Sorting orders the group labels alphabetically, so get(0) picks the alphabetically first
        // visible group.
        Collections.sort(sqlValues);

        sqlComboBox.addItems(sqlValues);
        // Initial values are set before any listener is attached, so building the window fires no
        // listener code.
        sqlComboBox.setValue(sqlValues.get(0));

        functionsComboBox.addItems(functionsValues);
        functionsComboBox.setValue(functionsValues.get(0));

        twinColSelect.addItems(getFields());

        sqlComboBox.addValueChangeListener(new Property.ValueChangeListener() {

            private static final long serialVersionUID = 8783061967743287586L;

            @Override
            public void valueChange(final Property.ValueChangeEvent event) {
                // Takes the first word of the label and upper-cases it, so a label such as "Common
                // functions" becomes "COMMON" and selects the COMMON case.
                final String sqlFunction = StringUtil.trim(sqlComboBox.getValue().toString().split(" ")[0]).toUpperCase();

                // Clearing the items can leave the picker with a null value and fire its listener,
                // which is why that listener checks for null.
                functionsComboBox.removeAllItems();

                switch (QueryElements.Field.get(sqlFunction)) {
                    case COMMON:
                        functionsComboBox.addItems((Object[]) sqlTabs.getCommonFunctions().getFunctions());
                        break;
                    case SORTING:
                        functionsComboBox.addItems((Object[]) sqlTabs.getSortingFunctions().getFunctions());
                        break;
                    case TOTAL:
                        functionsComboBox.addItems((Object[]) sqlTabs.getTotalFunctions().getFunctions());
                        break;
                    default:
                        break;
                }

                // The first function of the new group is picked, as in the constructor, so OK never reads an
                // empty picker. The parameter button stays off until a function with parameters is picked.
                functionsComboBox.setValue(functionsComboBox.getItemIds().iterator().next());
                functionsButton.setEnabled(false);
            }
        });

        functionsComboBox.addValueChangeListener(new Property.ValueChangeListener() {

            private static final long serialVersionUID = -9015389061541799353L;

            @Override
            public void valueChange(final Property.ValueChangeEvent event) {
                // Stays false for a group the switch does not handle, so the button is disabled in
                // that case.
                boolean isEnabled = false;

                final String sqlFunction = StringUtil.trim(sqlComboBox.getValue().toString().split(" ")[0]).toUpperCase();
                final Object function = functionsComboBox.getValue();

                if (SharedUtil.isNotNull(function)) {
                    switch (QueryElements.Field.get(sqlFunction)) {
                        case COMMON:
                            isEnabled = sqlTabs.getCommonFunctions().hasParameters(function.toString());
                            break;
                        case SORTING:
                            isEnabled = sqlTabs.getSortingFunctions().hasParameters(function.toString());
                            break;
                        case TOTAL:
                            isEnabled = sqlTabs.getTotalFunctions().hasParameters(function.toString());
                            break;
                        default:
                            break;
                    }
                }

                // When the value is null, as while the list is being cleared, the button is left
                // as it is; the group listener then disables it itself.
                if (SharedUtil.isNotNull(function)) {
                    functionsButton.setEnabled(isEnabled);
                }
            }
        });

        functionsButton.addClickListener(new Button.ClickListener() {

            private static final long serialVersionUID = 2926250399750599682L;

            @Override
            public void buttonClick(final Button.ClickEvent event) {
                // Assumes the picker holds a value, which the constructor and the group listener
                // both set.
                final String function = functionsComboBox.getValue().toString();

                if (SharedUtil.isNotNullAndNotEmpty(function)) {
                    // Opens a parameter editor for the chosen function; its save callback rebuilds
                    // the picker from the returned functions object and re-selects the entry that
                    // matches the edited function, which fires the function listener again.
                    UI.getCurrent().addWindow(new SqlParametersWindow(sqlTabs, function, null) {

                        private static final long serialVersionUID = 7735994138020106331L;

                        @Override
                        public void saveNewParameters(final CommonFunctions commonFunctions, final String function) {
                            functionsComboBox.removeAllItems();

                            functionsComboBox.addItems((Object[]) commonFunctions.getFunctions());
                            functionsComboBox.setValue(commonFunctions.getFunction(function));
                        }

                    });
                }
            }
        });

        twinColSelect.addValueChangeListener(new Property.ValueChangeListener() {

            private static final long serialVersionUID = 8783061967743287586L;

            @Override
            public void valueChange(final Property.ValueChangeEvent event) {
                // In multi-select mode the value is a collection of field names, and OK is enabled
                // only while it is not empty.
                if (SharedUtil.isNotNull(event.getProperty())
                        && event.getProperty().getValue() instanceof Collection) {
                    getOkButton().setEnabled(!((Collection<?>) event.getProperty().getValue()).isEmpty());
                }
            }
        });

        getOkButton().addClickListener(new Button.ClickListener() {

            private static final long serialVersionUID = 3491165668669637327L;

            @SuppressWarnings("rawtypes")
            @Override
            public void buttonClick(final Button.ClickEvent event) {
                // An empty selection skips all table updates, but the window still closes below.
                final Collection<?> fields = (Collection) twinColSelect.getValue();

                if (!fields.isEmpty()) {
                    final String function = functionsComboBox.getValue().toString();
                    final String sqlFunction = StringUtil.trim(sqlComboBox.getValue().toString().split(" ")[0]).toUpperCase();
                    // The property ids of the name row are the table's column ids, scanned below
                    // to find each field's column.
                    final Collection<?> columnIds = sqlTabs.getHeaderFieldsTable().getItem(BaseTable.ID_NAME).getItemPropertyIds();

                    String description = null;

                    switch (QueryElements.Field.get(sqlFunction)) {
                        case COMMON:
                            description = sqlTabs.getCommonFunctions().getDescription(function);
                            break;
                        case SORTING:
                            description = sqlTabs.getSortingFunctions().getDescription(function);
                            break;
                        case TOTAL:
                            description = sqlTabs.getTotalFunctions().getDescription(function);
                            break;
                        default:
                            break;
                    }

                    // An empty function name gets an empty description, whatever the lookup
                    // returned.
                    if (SharedUtil.isNullOrEmpty(function)) {
                        description = "";
                    }

                    // Every item currently in the function picker is copied into each matching
                    // cell, so each cell offers the same choices as the picker; the cast requires
                    // all items to be strings.
                    final int functionsLength = functionsComboBox.getItemIds().size();
                    final String[] functions = (String[]) functionsComboBox.getItemIds().toArray(new String[functionsLength]);

                    // For each selected name, the first column whose name cell equals it is reset
                    // and filled in the chosen group's row; the break means that when two columns
                    // share a name, only the first is changed.
                    for (final Object field : fields) {
                        for (final Object columnId : columnIds) {
                            if (sqlTabs.getHeaderFieldsTable().getCellValue(columnId.toString(), BaseTable.ID_NAME).equals(field)) {
                                sqlTabs.getHeaderFieldsTable().resetCell(columnId.toString(), sqlFunction);
                                sqlTabs.getHeaderFieldsTable().setCellValues(columnId.toString(), sqlFunction, functions);
                                sqlTabs.getHeaderFieldsTable().setCellValue(columnId.toString(), sqlFunction, function);
                                sqlTabs.getHeaderFieldsTable().setCellDescription(columnId.toString(), sqlFunction, description);

                                break;
                            }
                        }
                    }
                }

                // Closes in every case, including when no field was selected.
                close();
            }
        });
    }

    /**
     * Lists the names in the header table's name row for visible columns, in column order,
     * skipping columns whose field is empty and the "__LAST_FINAL_COLUMN__" column; a repeated
     * name appears more than once.
     */
    private List<String> getFields() {
        final List<String> fields = new ArrayList<String>();

        for (final Object columnId : sqlTabs.getHeaderFieldsTable().getVisibleColumns()) {
            if (!sqlTabs.isFieldColumnEmpty(columnId.toString())
                    && !("__LAST_FINAL_COLUMN__".equals(columnId))) {
                fields.add(sqlTabs.getHeaderFieldsTable().getCellValue(columnId.toString(), BaseTable.ID_NAME));
            }
        }

        return fields;
    }

}
