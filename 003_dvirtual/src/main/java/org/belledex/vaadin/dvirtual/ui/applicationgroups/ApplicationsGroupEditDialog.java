/*
 * Builds an abstract edit dialog for an applications group: a form with a name, a note and two
 * flags, plus a lazily loaded grid of applications in which the user ticks the group's members.
 * The ticked applications live in one list shared by the row checkboxes, the header select-all
 * checkbox, the cell class generators and the save handler. A map of column filters is shared by
 * the header filter fields and both data provider callbacks. Each selection or filter change calls
 * refreshAll, which reruns the count callback and so resyncs the header checkbox and the row
 * highlighting. On save, the bound fields are written into a fresh group object, which gets the id
 * and the selection and is handed to the subclass through savingData.
 */
package org.belledex.vaadin.dvirtual.ui.applicationgroups;

import com.vaadin.flow.component.AbstractField;
import com.vaadin.flow.component.ClickEvent;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEventListener;
import com.vaadin.flow.component.HasValue;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.checkbox.Checkbox;
import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.component.formlayout.FormLayout;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.grid.HeaderRow;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Label;
import com.vaadin.flow.component.icon.Icon;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.data.binder.Binder;
import com.vaadin.flow.data.binder.Setter;
import com.vaadin.flow.data.provider.CallbackDataProvider;
import com.vaadin.flow.data.provider.DataProvider;
import com.vaadin.flow.data.provider.SortDirection;
import com.vaadin.flow.data.provider.SortOrder;
import com.vaadin.flow.data.renderer.ComponentRenderer;
import com.vaadin.flow.data.validator.StringLengthValidator;
import com.vaadin.flow.data.value.ValueChangeMode;
import com.vaadin.flow.function.SerializableBiConsumer;
import com.vaadin.flow.function.SerializableFunction;
import com.vaadin.flow.function.SerializableSupplier;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.belledex.vaadin.dvirtual.database.Database;
import org.belledex.vaadin.dvirtual.database.columns.ApplicationColumns;
import org.belledex.vaadin.dvirtual.database.data.ApplicationData;
import org.belledex.vaadin.dvirtual.database.data.ApplicationsGroupData;
import org.belledex.vaadin.dvirtual.database.data.ServersGroupData;
import org.belledex.vaadin.dvirtual.utils.VirtualUtil;
import org.belledex.vaadin.dvirtual.utils.dialog.DialogEditUtil;
import org.belledex.vaadin.dvirtual.utils.dialog.DialogInfoUtil;

@SuppressWarnings("squid:S2160")
public abstract class ApplicationsGroupEditDialog extends DialogEditUtil {

    private static final long serialVersionUID = 4242484379277525032L;

    private static final int FORM_COLUMNS = 1;
    /**
     * Passed as the fetch limit wherever every application matching the current filter is wanted,
     * as in the select-all handler and the count callback.
     */
    private static final int NO_LIMITS = Integer.MAX_VALUE;
    /**
     * Milliseconds the lazy text fields wait after typing pauses before firing a value change, so
     * filters and the save button react once per pause rather than per keystroke.
     */
    private static final int VALUE_CHANGE_TIMEOUT = 500;
    /**
     * Used as the grid page size, so the fetch callback is asked for rows in blocks of this many.
     */
    private static final int VISIBLE_ROWS = 50;

    private static final String ATTRIBUTE_CLASS_BUTTON_VALUE = "primary";
    private static final String ATTRIBUTE_THEME = "theme";
    private static final String ATTRIBUTE_THEME_VALUE = "dark";
    private static final String CLASS_DIALOG = "edit-dialog";
    private static final String CLASS_GRID_CELL_ACTIVE = "active";
    /**
     * Empty class name given to cells of unselected rows, so they get no extra styling.
     */
    private static final String CLASS_GRID_CELL_NOT_ACTIVE = "";
    private static final String CLASS_GRID_CELL_THEME = "grid-cell-theme";
    private static final String CLASS_GRID_GROUPS = "grid-groups";
    private static final String CLASS_GRID_GROUPS_ICON = "grid-groups-icon";
    private static final String CLASS_GRID_GROUPS_LABEL = "grid-groups-label";
    private static final String CLASS_GRID_LABEL = "grid-label";
    private static final String FORM_MINIMAL_WIDTH = "0";
    private static final String STYLE_DISPLAY = "display";
    private static final String STYLE_DISPLAY_GRID_VALUE = "grid";
    private static final String STYLE_GRID_COMBOBOX = "grid-combobox";
    private static final String STYLE_HEIGHT = "height";
    private static final String STYLE_HEIGHT_16PX_VALUE = "16px";
    private static final String STYLE_MARGIN_BOTTOM = "margin-bottom";
    private static final String STYLE_MARGIN_LEFT = "margin-left";
    private static final String STYLE_MARGIN_RIGHT = "margin-right";
    private static final String STYLE_MARGIN_VALUE = "0px";
    private static final String STYLE_PADDING_14PX_VALUE = "14px";
    private static final String STYLE_PADDING_BOTTOM = "padding-bottom";
    private static final String STYLE_PADDING_LEFT = "padding-left";
    private static final String STYLE_PADDING_RIGHT = "padding-right";
    private static final String STYLE_PADDING_TOP = "padding-top";
    private static final String STYLE_PADDING_VALUE = "0px";
    private static final String STYLE_TEXT_ALIGN = "text-align";
    private static final String STYLE_TEXT_ALIGN_VALUE = "center";
    private static final String STYLE_WIDTH = "width";
    private static final String STYLE_WIDTH_100PERCENT_VALUE = "100%";
    private static final String STYLE_WIDTH_130PX_VALUE = "130px";
    private static final String STYLE_WIDTH_150PX_VALUE = "150px";
    private static final String STYLE_WIDTH_16PX_VALUE = "16px";
    private static final String STYLE_WIDTH_50PX_VALUE = "50px";

    /**
     * Applications currently ticked in the grid; it is compared to other applications by id only,
     * and its emptiness is one of the save button's conditions.
     */
    private transient List<ApplicationData> selectedApplicationDatas = null;
    /**
     * Active grid filters keyed by column, holding the raw filter text or "true"/"false"; a key is
     * absent when its filter is empty or set to "all", and the same map is passed to every
     * database query.
     */
    private transient Map<ApplicationColumns, String> filterMap = null;

    /**
     * Flag field bound to the group's enabled property; its change listener also recomputes
     * whether saving is allowed.
     */
    private Checkbox enabledCheckbox = null;
    private Checkbox sameInstanceCheckbox = null;
    /**
     * Header checkbox of the selection column; it is created after the data provider but is only
     * read and set once the count callback runs.
     */
    private Checkbox selectAllCheckbox = null;
    /**
     * Lazy provider for the grid; refreshAll on it is the single way the dialog re-queries rows,
     * the row count and the header checkbox state.
     */
    private DataProvider<ApplicationData, Void> dataProvider = null;
    private Grid<ApplicationData> applicationGrid = null;
    private TextField nameTextField = null;
    private TextField noteTextField = null;

    /**
     * An id of 0 marks a new group: selection and flags then start from empty or default values.
     * The name and note are still read from applicationsGroupData, so that object must be non-null
     * in both cases.
     */
    public ApplicationsGroupEditDialog(final long applicationsGroupId, final ApplicationsGroupData applicationsGroupData, final Database database, final VirtualUtil virtualUtil) {
        this.filterMap = new EnumMap<>(ApplicationColumns.class);
        // For an existing group the selection starts as the list returned by the group data, and
        // later ticks and unticks act on that list.
        this.selectedApplicationDatas = applicationsGroupId == 0 ? new ArrayList<>() : applicationsGroupData.getApplicationDatas();

        final Button closeButton = new Button(virtualUtil.getTranslation("button.close"));
        closeButton.getElement().setAttribute("theme", ApplicationsGroupEditDialog.ATTRIBUTE_THEME_VALUE);

        final Button saveButton = new Button(virtualUtil.getTranslation("button.save"));
        // Starts disabled and is only enabled by a listener once a required value is present and
        // something has been changed.
        saveButton.setEnabled(false);
        saveButton.addClassName(ApplicationsGroupEditDialog.ATTRIBUTE_CLASS_BUTTON_VALUE);
        saveButton.getElement().setAttribute("theme", ApplicationsGroupEditDialog.ATTRIBUTE_THEME_VALUE);
        saveButton.getStyle().set(ApplicationsGroupEditDialog.STYLE_MARGIN_LEFT, ApplicationsGroupEditDialog.STYLE_MARGIN_VALUE);

        final HorizontalLayout buttonsLayout = new HorizontalLayout(saveButton, closeButton);
        buttonsLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.CENTER);
        buttonsLayout.setMargin(true);
        buttonsLayout.setPadding(true);
        buttonsLayout.setSpacing(true);
        buttonsLayout.setWidth(ApplicationsGroupEditDialog.STYLE_WIDTH_100PERCENT_VALUE);
        buttonsLayout.getStyle()
                .set(ApplicationsGroupEditDialog.STYLE_MARGIN_BOTTOM, ApplicationsGroupEditDialog.STYLE_MARGIN_VALUE)
                .set(ApplicationsGroupEditDialog.STYLE_MARGIN_LEFT, ApplicationsGroupEditDialog.STYLE_MARGIN_VALUE)
                .set(ApplicationsGroupEditDialog.STYLE_MARGIN_RIGHT, ApplicationsGroupEditDialog.STYLE_MARGIN_VALUE)
                .set(ApplicationsGroupEditDialog.STYLE_PADDING_BOTTOM, ApplicationsGroupEditDialog.STYLE_PADDING_VALUE)
                .set(ApplicationsGroupEditDialog.STYLE_PADDING_LEFT, ApplicationsGroupEditDialog.STYLE_PADDING_VALUE)
                .set(ApplicationsGroupEditDialog.STYLE_PADDING_RIGHT, ApplicationsGroupEditDialog.STYLE_PADDING_VALUE);

        // Each field listener sets the save button from its own event alone: enabled only when a
        // name is present, at least one application is ticked and this event's value differs from
        // its old value. A later change can therefore disable saving even after an earlier field
        // was edited.
        this.nameTextField = new TextField(virtualUtil.getTranslation("field.name"), StringUtils.stripToEmpty(applicationsGroupData.getName()), (HasValue.ValueChangeListener<AbstractField.ComponentValueChangeEvent<TextField, String>> & Serializable) event -> saveButton.setEnabled(isAllRequiredValuesNonEmpty() && !StringUtils.equals(event.getValue(), event.getOldValue())));
        this.nameTextField.setAutofocus(true);
        this.nameTextField.setRequiredIndicatorVisible(true);
        // LAZY mode plus the timeout means the listener above fires only after typing pauses for
        // VALUE_CHANGE_TIMEOUT milliseconds.
        this.nameTextField.setValueChangeMode(ValueChangeMode.LAZY);
        this.nameTextField.setValueChangeTimeout(ApplicationsGroupEditDialog.VALUE_CHANGE_TIMEOUT);
        this.nameTextField.getStyle().set(ApplicationsGroupEditDialog.STYLE_PADDING_TOP, ApplicationsGroupEditDialog.STYLE_PADDING_VALUE);

        // New groups take the default from ApplicationsGroupData; existing groups show their
        // stored flag.
        this.sameInstanceCheckbox = new Checkbox(virtualUtil.getTranslation("field.applications_group.instance"), applicationsGroupId == 0 ? ApplicationsGroupData.DEFAULT_SAME_INSTANCE.booleanValue() : applicationsGroupData.isSameInstance().booleanValue());
        this.sameInstanceCheckbox.addValueChangeListener((HasValue.ValueChangeListener<AbstractField.ComponentValueChangeEvent<Checkbox, Boolean>> & Serializable) event -> saveButton.setEnabled(isAllRequiredValuesNonEmpty() && !Objects.equals(event.getValue(), event.getOldValue())));

        this.enabledCheckbox = new Checkbox(virtualUtil.getTranslation("field.enabled"), applicationsGroupId == 0 ? ApplicationsGroupData.DEFAULT_ENABLED.booleanValue() : applicationsGroupData.isEnabled().booleanValue());
        this.enabledCheckbox.addValueChangeListener((HasValue.ValueChangeListener<AbstractField.ComponentValueChangeEvent<Checkbox, Boolean>> & Serializable) event -> saveButton.setEnabled(isAllRequiredValuesNonEmpty() && !Objects.equals(event.getValue(), event.getOldValue())));

        final HorizontalLayout nameLayout = new HorizontalLayout(this.nameTextField, this.sameInstanceCheckbox, this.enabledCheckbox);
        nameLayout.expand(this.nameTextField);
        nameLayout.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.BASELINE);
        nameLayout.setPadding(false);
        nameLayout.setSpacing(true);
        nameLayout.setWidth(ApplicationsGroupEditDialog.STYLE_WIDTH_100PERCENT_VALUE);

        // Same rule as the name field, but the note itself is not required, so clearing it still
        // allows saving while a name and a selection exist.
        this.noteTextField = new TextField(virtualUtil.getTranslation("field.note"), StringUtils.stripToEmpty(applicationsGroupData.getNote()), (HasValue.ValueChangeListener<AbstractField.ComponentValueChangeEvent<TextField, String>> & Serializable) event -> saveButton.setEnabled(isAllRequiredValuesNonEmpty() && !StringUtils.equals(event.getValue(), event.getOldValue())));
        this.noteTextField.setValueChangeMode(ValueChangeMode.LAZY);
        this.noteTextField.setValueChangeTimeout(ApplicationsGroupEditDialog.VALUE_CHANGE_TIMEOUT);
        this.noteTextField.setWidth(ApplicationsGroupEditDialog.STYLE_WIDTH_100PERCENT_VALUE);
        this.noteTextField.getStyle().set(ApplicationsGroupEditDialog.STYLE_PADDING_BOTTOM, ApplicationsGroupEditDialog.STYLE_PADDING_14PX_VALUE);

        // The fetch callback turns the grid's sort orders into strings, prefixing descending ones
        // with "-"; for example a descending sort on the name column sends "-" followed by the
        // NAME column name. It then asks the database for that page under the current filter map.
        this.dataProvider = DataProvider.fromCallbacks((CallbackDataProvider.FetchCallback<ApplicationData, Void> & Serializable) query -> {
            final int offset = query.getOffset();
            final int limit = query.getLimit();
            final List<String> orders = new ArrayList<>();
            for (final SortOrder<String> order : query.getSortOrders()) {
                // The sorted value here is the sort property set on each sortable column, that is,
                // the column name from ApplicationColumns.
                orders.add(order.getDirection().equals(SortDirection.DESCENDING) ? "-" + order.getSorted() : order.getSorted());
            }
            return new ArrayList<>(database.getApplications(offset, limit, this.filterMap, orders)).stream();
        }, (CallbackDataProvider.CountCallback<ApplicationData, Void> & Serializable) query -> {
            // keeps the header checkbox in sync with the selection inside the current filter
            final long[] selectedApplicationIds = this.selectedApplicationDatas.stream().mapToLong(ApplicationData::getId).toArray();
            // Counts how many applications matching the current filter are ticked: all filtered
            // rows are fetched without ordering and kept when their id occurs among the selected
            // ids.
            final int filteredSelectedAplicationsSize = database.getApplications(0, NO_LIMITS, this.filterMap, null).stream().filter(applicationData -> LongStream.of(selectedApplicationIds).anyMatch(selectedApplicationId -> selectedApplicationId == applicationData.getId().longValue())).collect(Collectors.toList()).size();
            final Long applicationRows = database.getApplicationRows(this.filterMap);
            // Ticks the header only when every filtered row is ticked and at least one row exists.
            // For example, a filter matching 4 applications with all 4 ticked checks it, 3 of 4
            // leaves it unchecked, and a filter matching nothing always leaves it unchecked.
            // setValue here does not fire the header's click listener, so the selection is not
            // touched.
            this.selectAllCheckbox.setValue(filteredSelectedAplicationsSize == applicationRows.longValue() && applicationRows > 0);
            // The database count is narrowed to int, as the count callback must return one.
            return applicationRows.intValue();
        });

        this.applicationGrid = new Grid<>();
        this.applicationGrid.setDataProvider(this.dataProvider);
        this.applicationGrid.setId(ApplicationsGroupEditDialog.CLASS_GRID_CELL_THEME);
        this.applicationGrid.setPageSize(ApplicationsGroupEditDialog.VISIBLE_ROWS);
        // Grid selection is turned off because membership is tracked in selectedApplicationDatas
        // through the checkbox column instead.
        this.applicationGrid.setSelectionMode(Grid.SelectionMode.NONE);
        this.applicationGrid.getStyle().set(ApplicationsGroupEditDialog.STYLE_DISPLAY, ApplicationsGroupEditDialog.STYLE_DISPLAY_GRID_VALUE).set(ApplicationsGroupEditDialog.STYLE_WIDTH, ApplicationsGroupEditDialog.STYLE_WIDTH_100PERCENT_VALUE);

        this.selectAllCheckbox = new Checkbox();
        // Reacts to user clicks only, not to the value the count callback sets.
        this.selectAllCheckbox.addClickListener((ComponentEventListener<ClickEvent<Checkbox>> & Serializable) event -> {
            // Empties the whole selection, including applications hidden by the current filter.
            // Ticking then leaves exactly the filtered applications selected; unticking leaves
            // nothing selected, which also disables saving.
            this.selectedApplicationDatas.clear();
            if (Boolean.TRUE.equals(event.getSource().getValue())) {
                this.selectedApplicationDatas.addAll(database.getApplications(0, NO_LIMITS, this.filterMap, null));
            }
            saveButton.setEnabled(isAllRequiredValuesNonEmpty());
            // Re-renders the row checkboxes and reruns the count callback, so the header state and
            // row highlighting follow the new selection.
            this.dataProvider.refreshAll();
        });

        // Renders a checkbox per row, ticked when an application with the same id is in the
        // selection. Ids are compared rather than instances because each fetch builds new
        // ApplicationData objects.
        this.applicationGrid.addColumn(new ComponentRenderer<>((SerializableFunction<ApplicationData, Component> & Serializable) item -> {
            final Checkbox checkbox = new Checkbox();
            checkbox.setValue(this.selectedApplicationDatas.stream().anyMatch(selectedApplicationData -> Objects.equals(selectedApplicationData.getId(), item.getId())));
            // Ticking appends the row's item; unticking removes every selected entry with that id.
            // Saving is then re-evaluated from the required values only, without a change check.
            checkbox.addClickListener((ComponentEventListener<ClickEvent<Checkbox>> & Serializable) event -> {
                if (Boolean.TRUE.equals(event.getSource().getValue())) {
                    this.selectedApplicationDatas.add(item);
                } else {
                    this.selectedApplicationDatas.removeIf(selectedApplicationData -> Objects.equals(selectedApplicationData.getId(), item.getId()));
                }
                saveButton.setEnabled(isAllRequiredValuesNonEmpty());
                // Refreshing reruns the count callback, which may tick or untick the header
                // checkbox when this row completes or breaks the filtered selection.
                this.dataProvider.refreshAll();
            });
            return checkbox;
        })).setFlexGrow(0).setFrozen(true).setKey(ApplicationColumns.SELECTED.getName()).setResizable(false).setSortable(false).setWidth(ApplicationsGroupEditDialog.STYLE_WIDTH_50PX_VALUE).setHeader(this.selectAllCheckbox);

        // Frozen, sortable name column; its sort property must match a column name the database
        // accepts, as it is passed through the fetch callback unchanged.
        final Grid.Column<ApplicationData> nameColumn = this.applicationGrid.addColumn(ApplicationData::getName).setFlexGrow(1).setFrozen(true).setKey(ApplicationColumns.NAME.getName()).setResizable(true).setSortable(true).setSortProperty(ApplicationColumns.NAME.getName()).setWidth(ApplicationsGroupEditDialog.STYLE_WIDTH_150PX_VALUE).setHeader(virtualUtil.getTranslation(ApplicationColumns.NAME.getValueForTranslation()));

        final Grid.Column<ApplicationData> noteColumn = this.applicationGrid.addColumn(ApplicationData::getNote).setFlexGrow(2).setKey(ApplicationColumns.NOTE.getName()).setResizable(true).setSortable(true).setSortProperty(ApplicationColumns.NOTE.getName()).setHeader(virtualUtil.getTranslation(ApplicationColumns.NOTE.getValueForTranslation()));

        // Lists each servers group of the application as a check or close icon, depending on
        // whether that group is enabled, followed by its name; null entries in the list are
        // skipped. The column is not sortable.
        final Grid.Column<ApplicationData> serversGroupColumn = this.applicationGrid.addColumn(new ComponentRenderer<>((SerializableSupplier<Div> & Serializable) Div::new, (SerializableBiConsumer<Div, ApplicationData> & Serializable) (serverGroupsDiv, item) -> {
            final List<ServersGroupData> serversGroupDatas = item.getServersGroupDatas();
            serversGroupDatas.stream().filter(Objects::nonNull).forEach(serversGroupData -> {
                final Label label = new Label(serversGroupData.getName());
                label.addClassName(ApplicationsGroupEditDialog.CLASS_GRID_GROUPS_LABEL);

                final Icon icon = serversGroupData.isEnabled().booleanValue() ? new Icon(VaadinIcon.CHECK) : new Icon(VaadinIcon.CLOSE);
                icon.addClassName(ApplicationsGroupEditDialog.CLASS_GRID_GROUPS_ICON);

                final Div serversGroupDiv = new Div();
                serversGroupDiv.addClassName(ApplicationsGroupEditDialog.CLASS_GRID_GROUPS);
                serversGroupDiv.add(icon);
                serversGroupDiv.add(label);

                serverGroupsDiv.add(serversGroupDiv);
            });
        })).setFlexGrow(1).setKey(ApplicationColumns.SERVERS_GROUP.getName()).setResizable(true).setSortable(false).setHeader(virtualUtil.getTranslation(ApplicationColumns.SERVERS_GROUP.getValueForTranslation()));

        // Shows a centred 16px check icon when the application is one-instance and a close icon
        // otherwise; sorting uses the ONE_INSTANCE column name.
        final Grid.Column<ApplicationData> oneInstanceColumn = this.applicationGrid.addColumn(new ComponentRenderer<>((SerializableSupplier<Div> & Serializable) Div::new, (SerializableBiConsumer<Div, ApplicationData> & Serializable) (div, item) -> {
            final Icon icon = item.isOneInstance().booleanValue() ? new Icon(VaadinIcon.CHECK) : new Icon(VaadinIcon.CLOSE);
            icon.getStyle().set(ApplicationsGroupEditDialog.STYLE_HEIGHT, ApplicationsGroupEditDialog.STYLE_HEIGHT_16PX_VALUE).set(ApplicationsGroupEditDialog.STYLE_WIDTH, ApplicationsGroupEditDialog.STYLE_WIDTH_16PX_VALUE);
            div.add(icon);
            div.getStyle().set(ApplicationsGroupEditDialog.STYLE_TEXT_ALIGN, ApplicationsGroupEditDialog.STYLE_TEXT_ALIGN_VALUE);
        })).setFlexGrow(0).setKey(ApplicationColumns.ONE_INSTANCE.getName()).setResizable(true).setSortable(true).setSortProperty(ApplicationColumns.ONE_INSTANCE.getName()).setWidth(ApplicationsGroupEditDialog.STYLE_WIDTH_130PX_VALUE).setHeader(virtualUtil.getTranslation(ApplicationColumns.ONE_INSTANCE.getValueForTranslation()));

        // Same icon rendering as the one-instance column, driven by the application's enabled
        // flag.
        final Grid.Column<ApplicationData> enabledColumn = this.applicationGrid.addColumn(new ComponentRenderer<>((SerializableSupplier<Div> & Serializable) Div::new, (SerializableBiConsumer<Div, ApplicationData> & Serializable) (div, item) -> {
            final Icon icon = item.isEnabled().booleanValue() ? new Icon(VaadinIcon.CHECK) : new Icon(VaadinIcon.CLOSE);
            icon.getStyle().set(ApplicationsGroupEditDialog.STYLE_HEIGHT, ApplicationsGroupEditDialog.STYLE_HEIGHT_16PX_VALUE).set(ApplicationsGroupEditDialog.STYLE_WIDTH, ApplicationsGroupEditDialog.STYLE_WIDTH_16PX_VALUE);
            div.add(icon);
            div.getStyle().set(ApplicationsGroupEditDialog.STYLE_TEXT_ALIGN, ApplicationsGroupEditDialog.STYLE_TEXT_ALIGN_VALUE);
        })).setFlexGrow(0).setKey(ApplicationColumns.ENABLED.getName()).setResizable(true).setSortable(true).setSortProperty(ApplicationColumns.ENABLED.getName()).setWidth(ApplicationsGroupEditDialog.STYLE_WIDTH_130PX_VALUE).setHeader(virtualUtil.getTranslation(ApplicationColumns.ENABLED.getValueForTranslation()));

        final Label applicationGridLabel = new Label(virtualUtil.getTranslation("applications"));
        applicationGridLabel.setFor(virtualUtil.getTranslation("applications"));
        applicationGridLabel.addClassName(ApplicationsGroupEditDialog.CLASS_GRID_LABEL);

        final VerticalLayout applicationGridLayout = new VerticalLayout(applicationGridLabel, this.applicationGrid);
        applicationGridLayout.setMargin(false);
        applicationGridLayout.setPadding(false);
        applicationGridLayout.setSpacing(false);
        applicationGridLayout.setSizeUndefined();
        applicationGridLayout.setWidth(ApplicationsGroupEditDialog.STYLE_WIDTH_100PERCENT_VALUE);

        final Label legendSameInstance = new Label(virtualUtil.getTranslation("applications_group.instance"));

        final VerticalLayout legendLayout = new VerticalLayout(legendSameInstance);
        legendLayout.setSpacing(false);
        legendLayout.setWidth(ApplicationsGroupEditDialog.STYLE_WIDTH_100PERCENT_VALUE);
        legendLayout.getStyle()
                .set(ApplicationsGroupEditDialog.STYLE_PADDING_BOTTOM, ApplicationsGroupEditDialog.STYLE_PADDING_VALUE)
                .set(ApplicationsGroupEditDialog.STYLE_PADDING_LEFT, ApplicationsGroupEditDialog.STYLE_PADDING_VALUE)
                .set(ApplicationsGroupEditDialog.STYLE_PADDING_RIGHT, ApplicationsGroupEditDialog.STYLE_PADDING_VALUE);

        // Only the name carries a validator: StringLengthValidator with a minimum of 1 and no
        // maximum rejects an empty name, so writeBeanIfValid fails for it.
        final Binder<ApplicationsGroupData> applicationsGroupBinder = new Binder<>();
        applicationsGroupBinder.forField(this.nameTextField).withValidator(new StringLengthValidator(virtualUtil.getTranslation("data.value"), Integer.valueOf(1), null)).bind(ApplicationsGroupData::getName, (Setter<ApplicationsGroupData, String> & Serializable) (bean, value) -> bean.setName(value));

        // Note and both flags are bound without validation and are always written on save.
        applicationsGroupBinder.bind(this.noteTextField, ApplicationsGroupData::getNote, ApplicationsGroupData::setNote);
        applicationsGroupBinder.bind(this.sameInstanceCheckbox, ApplicationsGroupData::isSameInstance, ApplicationsGroupData::setSameInstance);
        applicationsGroupBinder.bind(this.enabledCheckbox, ApplicationsGroupData::isEnabled, ApplicationsGroupData::setEnabled);

        closeButton.addClickListener((ComponentEventListener<ClickEvent<Button>> & Serializable) event -> close());

        // Writes the bound fields into a fresh ApplicationsGroupData rather than the one passed
        // in, so the caller's object is never changed by this handler.
        saveButton.addClickListener((ComponentEventListener<ClickEvent<Button>> & Serializable) event -> {
            final ApplicationsGroupData data = new ApplicationsGroupData();
            if (applicationsGroupBinder.writeBeanIfValid(data)) {
                // The id is set after binding; for a new group it stays 0, leaving savingData to
                // tell creation from update.
                data.setId(applicationsGroupId);
                // Applications come from the grid selection, not the binder, since the grid has no
                // binding.
                data.setApplicationDatas(this.selectedApplicationDatas);
                savingData(data);
            } else {
                // Shown when validation fails, such as when the name is empty.
                new DialogInfoUtil(virtualUtil.getTranslation("data.error.save"), virtualUtil.getTranslation("button.close")).open();
            }
        });

        // Adds a second header row under the column titles to hold one filter component per
        // filterable column; the selection column gets none.
        final HeaderRow filterRow = this.applicationGrid.appendHeaderRow();

        final TextField nameFilter = new TextField();
        nameFilter.setPlaceholder(virtualUtil.getTranslation("field.filter"));
        nameFilter.setSizeFull();
        nameFilter.setValueChangeMode(ValueChangeMode.LAZY);
        nameFilter.setValueChangeTimeout(ApplicationsGroupEditDialog.VALUE_CHANGE_TIMEOUT);
        // An empty field removes the NAME filter instead of storing an empty string, so the query
        // is not filtered on that column; refreshAll then reloads rows and the count.
        nameFilter.addValueChangeListener((HasValue.ValueChangeListener<AbstractField.ComponentValueChangeEvent<TextField, String>> & Serializable) event -> {
            if (nameFilter.isEmpty()) {
                this.filterMap.remove(ApplicationColumns.NAME);
            } else {
                this.filterMap.put(ApplicationColumns.NAME, nameFilter.getValue());
            }
            this.dataProvider.refreshAll();
        });
        filterRow.getCell(nameColumn).setComponent(nameFilter);

        final TextField noteFilter = new TextField();
        noteFilter.setPlaceholder(virtualUtil.getTranslation("field.filter"));
        noteFilter.setSizeFull();
        noteFilter.setValueChangeMode(ValueChangeMode.LAZY);
        noteFilter.setValueChangeTimeout(ApplicationsGroupEditDialog.VALUE_CHANGE_TIMEOUT);
        // Same pattern as the name filter, applied to the NOTE column.
        noteFilter.addValueChangeListener((HasValue.ValueChangeListener<AbstractField.ComponentValueChangeEvent<TextField, String>> & Serializable) event -> {
            if (noteFilter.isEmpty()) {
                this.filterMap.remove(ApplicationColumns.NOTE);
            } else {
                this.filterMap.put(ApplicationColumns.NOTE, noteFilter.getValue());
            }
            this.dataProvider.refreshAll();
        });
        filterRow.getCell(noteColumn).setComponent(noteFilter);

        final TextField serversGroupFilter = new TextField();
        serversGroupFilter.setPlaceholder(virtualUtil.getTranslation("field.filter"));
        serversGroupFilter.setSizeFull();
        serversGroupFilter.setValueChangeMode(ValueChangeMode.LAZY);
        serversGroupFilter.setValueChangeTimeout(ApplicationsGroupEditDialog.VALUE_CHANGE_TIMEOUT);
        // Same pattern for the servers group column, filtered as text although the column itself
        // shows icons and labels.
        serversGroupFilter.addValueChangeListener((HasValue.ValueChangeListener<AbstractField.ComponentValueChangeEvent<TextField, String>> & Serializable) event -> {
            if (serversGroupFilter.isEmpty()) {
                this.filterMap.remove(ApplicationColumns.SERVERS_GROUP);
            } else {
                this.filterMap.put(ApplicationColumns.SERVERS_GROUP, serversGroupFilter.getValue());
            }
            this.dataProvider.refreshAll();
        });
        filterRow.getCell(serversGroupColumn).setComponent(serversGroupFilter);

        // The filter choices are the translated strings themselves, so the combo box listeners
        // match on these exact values.
        final String filterAll = virtualUtil.getTranslation("data.filter.all");
        final String filterNo = virtualUtil.getTranslation("data.filter.no");
        final String filterYes = virtualUtil.getTranslation("data.filter.yes");

        // A fixed three-way choice with no free text: "yes" stores "true", "no" stores "false",
        // and "all" removes the ONE_INSTANCE filter.
        final ComboBox<String> oneInstanceFilter = new ComboBox<>();
        oneInstanceFilter.setAllowCustomValue(false);
        oneInstanceFilter.setClassName(STYLE_GRID_COMBOBOX);
        oneInstanceFilter.setItems(filterAll, filterYes, filterNo);
        // Starting at "all" leaves the filter map without this key, matching an unfiltered grid.
        oneInstanceFilter.setValue(filterAll);
        oneInstanceFilter.setSizeFull();
        oneInstanceFilter.addValueChangeListener((HasValue.ValueChangeListener<AbstractField.ComponentValueChangeEvent<ComboBox<String>, String>> & Serializable) event -> {
            if (StringUtils.equals(oneInstanceFilter.getValue(), filterYes)) {
                this.filterMap.put(ApplicationColumns.ONE_INSTANCE, Boolean.TRUE.toString());
            } else if (StringUtils.equals(oneInstanceFilter.getValue(), filterNo)) {
                this.filterMap.put(ApplicationColumns.ONE_INSTANCE, Boolean.FALSE.toString());
            } else {
                this.filterMap.remove(ApplicationColumns.ONE_INSTANCE);
            }
            this.dataProvider.refreshAll();
        });
        filterRow.getCell(oneInstanceColumn).setComponent(oneInstanceFilter);

        // Same three-way filter as the one-instance combo box, applied to the ENABLED column.
        final ComboBox<String> enabledFilter = new ComboBox<>();
        enabledFilter.setAllowCustomValue(false);
        enabledFilter.setClassName(STYLE_GRID_COMBOBOX);
        enabledFilter.setItems(filterAll, filterYes, filterNo);
        enabledFilter.setValue(filterAll);
        enabledFilter.setSizeFull();
        enabledFilter.addValueChangeListener((HasValue.ValueChangeListener<AbstractField.ComponentValueChangeEvent<ComboBox<String>, String>> & Serializable) event -> {
            if (StringUtils.equals(enabledFilter.getValue(), filterYes)) {
                this.filterMap.put(ApplicationColumns.ENABLED, Boolean.TRUE.toString());
            } else if (StringUtils.equals(enabledFilter.getValue(), filterNo)) {
                this.filterMap.put(ApplicationColumns.ENABLED, Boolean.FALSE.toString());
            } else {
                this.filterMap.remove(ApplicationColumns.ENABLED);
            }
            this.dataProvider.refreshAll();
        });
        filterRow.getCell(enabledColumn).setComponent(enabledFilter);

        // The form holds, in order, the name row, note, application grid, legend and buttons, and
        // the dialog shows it through the parent's form layout.
        setFormLayout(new FormLayout(nameLayout, this.noteTextField, applicationGridLayout, legendLayout, buttonsLayout));
        getFormLayout().setClassName(ApplicationsGroupEditDialog.CLASS_DIALOG);
        // A single step from zero width with one column keeps every part stacked vertically at any
        // width, with labels above their fields.
        getFormLayout().setResponsiveSteps(new FormLayout.ResponsiveStep(FORM_MINIMAL_WIDTH, FORM_COLUMNS, FormLayout.ResponsiveStep.LabelsPosition.TOP));
        getFormLayout().setWidth(ApplicationsGroupEditDialog.STYLE_WIDTH_100PERCENT_VALUE);
        add(getFormLayout());

        // Every column of a selected row gets the active class so the whole row is highlighted;
        // the refreshAll calls after each selection change re-run these generators.
        this.applicationGrid.getColumnByKey(ApplicationColumns.ENABLED.getName()).setClassNameGenerator((SerializableFunction<ApplicationData, String> & Serializable) item -> getCellClassName(item.getId()));
        this.applicationGrid.getColumnByKey(ApplicationColumns.NAME.getName()).setClassNameGenerator((SerializableFunction<ApplicationData, String> & Serializable) item -> getCellClassName(item.getId()));
        this.applicationGrid.getColumnByKey(ApplicationColumns.NOTE.getName()).setClassNameGenerator((SerializableFunction<ApplicationData, String> & Serializable) item -> getCellClassName(item.getId()));
        this.applicationGrid.getColumnByKey(ApplicationColumns.ONE_INSTANCE.getName()).setClassNameGenerator((SerializableFunction<ApplicationData, String> & Serializable) item -> getCellClassName(item.getId()));
        this.applicationGrid.getColumnByKey(ApplicationColumns.SELECTED.getName()).setClassNameGenerator((SerializableFunction<ApplicationData, String> & Serializable) item -> getCellClassName(item.getId()));
        this.applicationGrid.getColumnByKey(ApplicationColumns.SERVERS_GROUP.getName()).setClassNameGenerator((SerializableFunction<ApplicationData, String> & Serializable) item -> getCellClassName(item.getId()));
    }

    /**
     * Called only from the save button after validation succeeds, with a new object carrying the
     * form values, the id passed to the constructor and the selected applications; subclasses do
     * the saving.
     */
    public abstract void savingData(ApplicationsGroupData applicationsGroupData);

    /**
     * Required values for saving are a name that is not blank and at least one selected
     * application; the note and flags are not checked.
     */
    private boolean isAllRequiredValuesNonEmpty() {
        return StringUtils.isNotBlank(this.nameTextField.getValue()) && CollectionUtils.isNotEmpty(this.selectedApplicationDatas);
    }

    /**
     * Returns the active class when an application with the given id is selected, else the empty
     * class; ids are compared with Objects.equals, so two null ids count as a match.
     */
    private String getCellClassName(final Long applicationDataId) {
        if (this.selectedApplicationDatas.stream().anyMatch(selectedApplicationData -> Objects.equals(selectedApplicationData.getId(), applicationDataId))) {
            return CLASS_GRID_CELL_ACTIVE;
        } else {
            return CLASS_GRID_CELL_NOT_ACTIVE;
        }
    }
}
