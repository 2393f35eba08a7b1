/*
 * Builds an abstract dialog for creating or editing a servers group. It holds a name field, an
 * enabled checkbox, a note field and a lazily loaded grid of servers in which the user ticks the
 * group's members. Two pieces of state are shared: the list of selected servers and a map of
 * per-column filter values. The grid's data provider reads both, while the checkbox and filter
 * listeners change them and then call refreshAll so the grid fetches and counts again. On save,
 * the binder writes the fields into a new bean, the id and selection are attached, and the bean is
 * passed to the subclass through savingData.
 */
package org.belledex.vaadin.dvirtual.ui.servergroups;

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
import com.vaadin.flow.function.ValueProvider;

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
import org.belledex.vaadin.dvirtual.database.columns.ServerColumns;
import org.belledex.vaadin.dvirtual.database.data.ServerData;
import org.belledex.vaadin.dvirtual.database.data.ServersGroupData;
import org.belledex.vaadin.dvirtual.utils.VirtualUtil;
import org.belledex.vaadin.dvirtual.utils.dialog.DialogEditUtil;
import org.belledex.vaadin.dvirtual.utils.dialog.DialogInfoUtil;

/**
 * Subclasses decide what saving means by implementing savingData; everything else, including
 * layout, validation and selection, is set up in the constructor.
 */
public abstract class ServersGroupEditDialog extends DialogEditUtil {

	private static final long serialVersionUID = -8470555752877541909L;

	private static final String ATTRIBUTE_CLASS_BUTTON_VALUE = "primary";

	private static final String ATTRIBUTE_THEME = "theme";
	private static final String ATTRIBUTE_THEME_VALUE = "dark";

	private static final String CLASS_DIALOG = "edit-dialog";

	/**
	 * Cell class for rows whose server is in the selection; getCellClassName returns it so the
	 * stylesheet can highlight selected rows.
	 */
	private static final String CLASS_GRID_CELL_ACTIVE = "active";

	/**
	 * An empty class name adds no styling, so unselected rows keep the default look.
	 */
	private static final String CLASS_GRID_CELL_NOT_ACTIVE = "";

	private static final String CLASS_GRID_CELL_THEME = "grid-cell-theme";

	private static final String CLASS_GRID_LABEL = "grid-label";

	/**
	 * One responsive step from width zero with a single column keeps the form at one column at
	 * every width.
	 */
	private static final String FORM_MINIMAL_WIDTH = "0";

	private static final int FORM_COLUMNS = 1;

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
	 * Passed as the limit when every server matching the current filters must be loaded in one
	 * call.
	 */
	private static final int NO_LIMITS = Integer.MAX_VALUE;

	/**
	 * Delay in milliseconds for LAZY value change mode, so listeners fire only after the user
	 * pauses typing.
	 */
	private static final int VALUE_CHANGE_TIMEOUT = 500;

	/**
	 * Number of rows the grid asks the data provider for in each fetch.
	 */
	private static final int VISIBLE_ROWS = 50;

	/**
	 * Current group membership, changed in place by the row and header checkboxes; membership is
	 * tested by server id, not by object equality.
	 */
	private transient List<ServerData> selectedServerDatas = null;

	/**
	 * Filter value per column; a missing key means that column is not filtered, and the map is
	 * passed unchanged to every database query.
	 */
	private transient Map<ServerColumns, String> filterMap = null;

	private Checkbox enabledCheckbox = null;

	private Checkbox selectAllCheckbox = null;

	private DataProvider<ServerData, Void> dataProvider = null;

	private Grid<ServerData> serverGrid = null;

	private TextField nameTextField = null;

	private TextField noteTextField = null;

	/**
	 * Called only after the binder has validated and written the fields, with a new bean that also
	 * carries the group id and the selected servers.
	 */
	public abstract void savingData(ServersGroupData data);

	/**
	 * An id of 0 means a new group. serversGroupData supplies the initial name and note, and also
	 * the enabled flag when editing.
	 */
	public ServersGroupEditDialog(final long serversGroupId, final ServersGroupData serversGroupData, final Database database, final VirtualUtil virtualUtil) {
		Button closeButton = null;
		HorizontalLayout serversGroupBinderLayout = null;
		HorizontalLayout buttonsLayout = null;
		HeaderRow filterRow = null;
		Label serverGridLabel = null;
		VerticalLayout serverGridLayout = null;

		filterMap = new EnumMap<>(ServerColumns.class);

		// For an existing group the selection starts with the servers the database already lists
		// for it, so they appear ticked.
		selectedServerDatas = (serversGroupId == 0) ? new ArrayList<>() : database.getServersGroup(serversGroupId).getServerDatas();

		// BUTTON

		closeButton = new Button(virtualUtil.getTranslation("button.close"));
		closeButton.getElement().setAttribute(ATTRIBUTE_THEME, ATTRIBUTE_THEME_VALUE);

		final Button saveButton = new Button(virtualUtil.getTranslation("button.save"));
		// Stays disabled until a listener sees a change while a name and at least one server are
		// present.
		saveButton.setEnabled(false);
		saveButton.addClassName(ATTRIBUTE_CLASS_BUTTON_VALUE);
		saveButton.getElement().setAttribute(ATTRIBUTE_THEME, ATTRIBUTE_THEME_VALUE);
		saveButton.getStyle()
				.set(STYLE_MARGIN_LEFT, STYLE_MARGIN_VALUE);

		buttonsLayout = new HorizontalLayout(saveButton, closeButton);
		buttonsLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.CENTER);
		buttonsLayout.setMargin(true);
		buttonsLayout.setPadding(true);
		buttonsLayout.setSpacing(true);
		buttonsLayout.setWidth(STYLE_WIDTH_100PERCENT_VALUE);
		buttonsLayout.getStyle()
				.set(STYLE_MARGIN_BOTTOM, STYLE_MARGIN_VALUE)
				.set(STYLE_MARGIN_LEFT, STYLE_MARGIN_VALUE)
				.set(STYLE_MARGIN_RIGHT, STYLE_MARGIN_VALUE)
				.set(STYLE_PADDING_BOTTOM, STYLE_PADDING_VALUE)
				.set(STYLE_PADDING_LEFT, STYLE_PADDING_VALUE)
				.set(STYLE_PADDING_RIGHT, STYLE_PADDING_VALUE);

		// NAME

		nameTextField = new TextField(virtualUtil.getTranslation("field.name"), StringUtils.stripToEmpty(serversGroupData.getName()), (HasValue.ValueChangeListener<AbstractField.ComponentValueChangeEvent<TextField, String>> & Serializable) event -> {
			// Enables saving only if the required values are present and this edit changed the
			// name. For example, "Web" to "Web2" with one server ticked enables it; with no server
			// ticked it stays disabled.
			saveButton.setEnabled(isAllRequiredValuesNonEmpty() && !StringUtils.equals(event.getValue(), event.getOldValue()));
		});

		nameTextField.setAutofocus(true);
		nameTextField.setRequiredIndicatorVisible(true);
		// LAZY mode with the timeout below means this listener runs after typing pauses, not on
		// every keystroke.
		nameTextField.setValueChangeMode(ValueChangeMode.LAZY);
		nameTextField.setValueChangeTimeout(VALUE_CHANGE_TIMEOUT);
		nameTextField.getStyle()
				.set(STYLE_PADDING_TOP, STYLE_PADDING_VALUE);

		// A new group starts from ServersGroupData.DEFAULT_ENABLED and ignores the bean's flag;
		// when editing, the bean's flag is used.
		enabledCheckbox = new Checkbox(virtualUtil.getTranslation("field.enabled"), ((serversGroupId == 0) ? ServersGroupData.DEFAULT_ENABLED : serversGroupData.isEnabled()).booleanValue());
		enabledCheckbox.addValueChangeListener((HasValue.ValueChangeListener<AbstractField.ComponentValueChangeEvent<Checkbox, Boolean>> & Serializable) event -> {
			saveButton.setEnabled(isAllRequiredValuesNonEmpty() && !Objects.equals(event.getValue(), event.getOldValue()));
		});

		serversGroupBinderLayout = new HorizontalLayout(nameTextField, enabledCheckbox);
		// The name field takes the remaining row width, and baseline alignment lines the checkbox
		// up with the field's text.
		serversGroupBinderLayout.expand(nameTextField);
		serversGroupBinderLayout.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.BASELINE);
		serversGroupBinderLayout.setPadding(false);
		serversGroupBinderLayout.setSpacing(true);
		serversGroupBinderLayout.setWidth(STYLE_WIDTH_100PERCENT_VALUE);

		// NOTE

		noteTextField = new TextField(virtualUtil.getTranslation("field.note"), StringUtils.defaultIfBlank(serversGroupData.getNote(), StringUtils.EMPTY), (HasValue.ValueChangeListener<AbstractField.ComponentValueChangeEvent<TextField, String>> & Serializable) event -> {
			saveButton.setEnabled(isAllRequiredValuesNonEmpty() && !StringUtils.equals(event.getValue(), event.getOldValue()));
		});
		noteTextField.setValueChangeMode(ValueChangeMode.LAZY);
		noteTextField.setValueChangeTimeout(VALUE_CHANGE_TIMEOUT);
		noteTextField.setWidth(STYLE_WIDTH_100PERCENT_VALUE);
		noteTextField.getStyle()
				.set(STYLE_PADDING_BOTTOM, STYLE_PADDING_14PX_VALUE);

		// SERVER DATA

		dataProvider = DataProvider.fromCallbacks((CallbackDataProvider.FetchCallback<ServerData, Void> & Serializable) query -> {
			final int offset = query.getOffset();
			final int limit = query.getLimit();
			final List<String> orders = new ArrayList<>();
			for (SortOrder<String> order : query.getSortOrders()) {
				orders.add(order.getDirection().equals(SortDirection.DESCENDING) ? "-" + order.getSorted() : order.getSorted());
			}
			// The database result is copied into a new list before it is streamed to the grid.
			return new ArrayList<>(database.getServers(offset, limit, filterMap, orders)).stream();
		}, (CallbackDataProvider.CountCallback<ServerData, Void> & Serializable) query -> {
			// The count callback also keeps the header checkbox in step: it loads every server
			// matching the filters and counts those whose id is among the selected ids.
			final long[] selectedServerIds = selectedServerDatas.stream()
					.mapToLong(ServerData::getId)
					.toArray();
			final int filteredSelectedServersSize = database.getServers(0, NO_LIMITS, filterMap, null)
					.stream()
					.filter(serverData -> LongStream.of(selectedServerIds)
							.anyMatch(selectedServerId -> selectedServerId == serverData.getId()
									.longValue()))
					.collect(Collectors.toList())
					.size();
			// Example: if the filters match 3 servers and all 3 are selected, 3 equals 3 and the
			// header is checked. If only 2 are selected, or if nothing matches (0 rows), it is
			// unchecked.
			final Long serverRows = database.getServerRows(filterMap);
			// the header checkbox is checked only when every filtered server is selected
			selectAllCheckbox.setValue((filteredSelectedServersSize == serverRows) && (serverRows > 0));
			// The grid needs an int row count, so the database's Long total is narrowed here.
			return serverRows.intValue();
		});

		serverGrid = new Grid<>();
		serverGrid.setDataProvider(dataProvider);
		// The element id is the grid cell theme name, so styles can target this grid.
		serverGrid.setId(CLASS_GRID_CELL_THEME);
		serverGrid.setPageSize(VISIBLE_ROWS);
		// Grid selection is turned off; membership is tracked only through the checkbox column and
		// selectedServerDatas.
		serverGrid.setSelectionMode(Grid.SelectionMode.NONE);
		serverGrid.getStyle()
				.set(STYLE_DISPLAY, STYLE_DISPLAY_GRID_VALUE)
				.set(STYLE_WIDTH, STYLE_WIDTH_100PERCENT_VALUE);

		selectAllCheckbox = new Checkbox();
		// Clicking the header replaces the whole selection. Checking it selects exactly the
		// servers matching the current filters, and unchecking it clears everything, including
		// servers hidden by a filter. Example: with 5 selected and a filter showing 2, checking
		// leaves only those 2.
		selectAllCheckbox.addClickListener((ComponentEventListener<ClickEvent<Checkbox>> & Serializable) event -> {
			selectedServerDatas.clear();
			if (Boolean.TRUE.equals(event.getSource()
					.getValue())) {
				selectedServerDatas.addAll(database.getServers(0, NO_LIMITS, filterMap, null));
			}
			// Unlike the field listeners, there is no changed-value test here, only the
			// required-values check.
			saveButton.setEnabled(isAllRequiredValuesNonEmpty());
			// Refreshing re-renders row checkboxes and row classes and re-runs the count callback,
			// which resets the header state.
			dataProvider.refreshAll();
		});

		// A fresh checkbox is built for each rendered row, ticked when the row's id appears in the
		// selection.
		serverGrid.addColumn(new ComponentRenderer<>((SerializableFunction<ServerData, Component> & Serializable) serverData -> {
			final Checkbox checkbox = new Checkbox();
			checkbox.setValue(selectedServerDatas.stream()
					.anyMatch(selectedServerData -> Objects.equals(selectedServerData.getId(), serverData.getId())));
			checkbox.addClickListener((ComponentEventListener<ClickEvent<Checkbox>> & Serializable) event -> {
				if (Boolean.TRUE.equals(event.getSource()
						.getValue())) {
					// Adds the row's server object to the shared list; the header checkbox and
					// saving read this same list.
					selectedServerDatas.add(serverData);
				} else {
					// Removal is by id, so every entry with this id is dropped, even if it is a
					// different instance loaded from the database.
					selectedServerDatas.removeIf(selectedServerData -> Objects.equals(selectedServerData.getId(), serverData.getId()));
				}
				saveButton.setEnabled(isAllRequiredValuesNonEmpty());
				// The refresh is needed so the header checkbox and highlighted rows reflect the
				// change.
				dataProvider.refreshAll();
			});
			return checkbox;
		}))
				.setFlexGrow(0)
				.setFrozen(true)
				.setKey(ServerColumns.SELECTED.getName())
				.setResizable(false)
				.setSortable(false)
				.setWidth(STYLE_WIDTH_50PX_VALUE)
				.setHeader(selectAllCheckbox);

		// The name column is frozen together with the checkbox column, so both stay visible during
		// horizontal scrolling.
		final Grid.Column<ServerData> nameColumn = serverGrid.addColumn(ServerData::getName)
				.setFlexGrow(1).setFrozen(true)
				.setKey(ServerColumns.NAME.getName()).setResizable(true).setSortable(true)
				.setSortProperty(ServerColumns.NAME.getName()).setWidth(STYLE_WIDTH_150PX_VALUE)
				.setHeader(virtualUtil.getTranslation(ServerColumns.NAME.getValueForTranslation()));

		final Grid.Column<ServerData> noteColumn = serverGrid.addColumn(ServerData::getNote)
				.setFlexGrow(2)
				.setKey(ServerColumns.NOTE.getName()).setResizable(true).setSortable(true)
				.setSortProperty(ServerColumns.NOTE.getName())
				.setHeader(virtualUtil.getTranslation(ServerColumns.NOTE.getValueForTranslation()));

		final Grid.Column<ServerData> addressColumn = serverGrid.addColumn(ServerData::getAddress)
				.setFlexGrow(2).setKey(ServerColumns.ADDRESS.getName())
				.setResizable(true).setSortable(true)
				.setSortProperty(ServerColumns.ADDRESS.getName()).setWidth(STYLE_WIDTH_150PX_VALUE)
				.setHeader(virtualUtil.getTranslation(ServerColumns.ADDRESS.getValueForTranslation()));

		final Grid.Column<ServerData> maxUsersColumn = serverGrid.addColumn(ServerData::getMaxUsers)
				.setFlexGrow(0).setKey(ServerColumns.MAX_USERS.getName())
				.setResizable(true).setSortable(true)
				.setSortProperty(ServerColumns.MAX_USERS.getName()).setWidth(STYLE_WIDTH_130PX_VALUE)
				.setHeader(virtualUtil.getTranslation(ServerColumns.MAX_USERS.getValueForTranslation()));

		// Shows the enabled flag as a check or close icon, centred in a Div, instead of text.
		final Grid.Column<ServerData> enabledColumn = serverGrid
				.addColumn(new ComponentRenderer<>((SerializableSupplier<Div> & Serializable) Div::new, (SerializableBiConsumer<Div, ServerData> & Serializable) (div, serverDataObject) -> {
					Icon icon = null;

					final ServerData serverObject = (ServerData) serverDataObject;
					icon = serverObject.isEnabled().booleanValue() ? new Icon(VaadinIcon.CHECK) : new Icon(VaadinIcon.CLOSE);
					icon.getStyle()
							.set(STYLE_HEIGHT, STYLE_HEIGHT_16PX_VALUE)
							.set(STYLE_WIDTH, STYLE_WIDTH_16PX_VALUE);

					div.add(icon);
					div.getStyle()
							.set(STYLE_TEXT_ALIGN, STYLE_TEXT_ALIGN_VALUE);
				}))
				.setFlexGrow(0).setKey(ServerColumns.ENABLED.getName())
				.setResizable(true).setSortable(true)
				.setSortProperty(ServerColumns.ENABLED.getName())
				.setWidth(STYLE_WIDTH_130PX_VALUE)
				.setHeader(virtualUtil.getTranslation(ServerColumns.ENABLED.getValueForTranslation()));

		// SERVER GRID LAYOUT

		serverGridLabel = new Label(virtualUtil.getTranslation("servers"));
		// The label's target is set to the translated "servers" text.
		serverGridLabel.setFor(virtualUtil.getTranslation("servers"));
		serverGridLabel.addClassName(CLASS_GRID_LABEL);

		serverGridLayout = new VerticalLayout(serverGridLabel, serverGrid);
		serverGridLayout.setMargin(false);
		serverGridLayout.setPadding(false);
		serverGridLayout.setSpacing(false);
		serverGridLayout.setSizeUndefined();
		serverGridLayout.setWidth(STYLE_WIDTH_100PERCENT_VALUE);

		// DATA BINDER

		final Binder<ServersGroupData> serversGroupBinder = new Binder<>();

		// The validator requires at least one character with no upper bound, using the translated
		// "data.value" text as its message. Note and enabled are bound without validators.
		serversGroupBinder.forField(nameTextField)
				.withValidator(new StringLengthValidator(virtualUtil.getTranslation("data.value"), 1, null))
				.bind((ValueProvider<ServersGroupData, String> & Serializable) bean -> bean.getName(), (Setter<ServersGroupData, String> & Serializable) (bean, value) -> bean.setName(value));
		serversGroupBinder.bind(noteTextField, ServersGroupData::getNote, ServersGroupData::setNote);
		serversGroupBinder.bind(enabledCheckbox, ServersGroupData::isEnabled, ServersGroupData::setEnabled);

		// LISTENERS

		closeButton.addClickListener((ComponentEventListener<ClickEvent<Button>> & Serializable) event -> close());

		// Each save builds a new bean instead of editing serversGroupData.
		saveButton.addClickListener((ComponentEventListener<ClickEvent<Button>> & Serializable) event -> {
			final ServersGroupData data = new ServersGroupData();
			// writeBeanIfValid runs the binder's validators and writes the fields only if all
			// pass; otherwise an error dialog opens and savingData is not called.
			if ((Objects.nonNull(data)) && serversGroupBinder.writeBeanIfValid(data)) {
				// The constructor's id is kept, so a new group is saved with id 0.
				data.setId(serversGroupId);
				// The dialog's own selection list is attached; no copy is made here.
				data.setServerDatas(selectedServerDatas);

				savingData(data);
			} else {
				final DialogInfoUtil dialog = new DialogInfoUtil(virtualUtil.getTranslation("data.error.save"), virtualUtil.getTranslation("button.close"));
				dialog.open();
			}
		});

		// FILTER

		filterRow = serverGrid.appendHeaderRow();

		// FILTER, NAME

		final TextField nameFilter = new TextField();
		nameFilter.setPlaceholder(virtualUtil.getTranslation("field.filter"));
		nameFilter.setSizeFull();
		nameFilter.setValueChangeMode(ValueChangeMode.LAZY);
		nameFilter.setValueChangeTimeout(VALUE_CHANGE_TIMEOUT);
		nameFilter.addValueChangeListener((HasValue.ValueChangeListener<AbstractField.ComponentValueChangeEvent<TextField, String>> & Serializable) event -> {
			// An empty filter removes its key, so clearing the field lifts that column's filter
			// instead of filtering on an empty string.
			if (nameFilter.isEmpty()) {
				filterMap.remove(ServerColumns.NAME);
			} else {
				filterMap.put(ServerColumns.NAME, nameFilter.getValue());
			}
			// Reloads rows and count with the new filter; the selection itself is left unchanged.
			dataProvider.refreshAll();
		});
		filterRow.getCell(nameColumn).setComponent(nameFilter);

		// FILTER, NOTE

		final TextField noteFilter = new TextField();
		noteFilter.setPlaceholder(virtualUtil.getTranslation("field.filter"));
		noteFilter.setSizeFull();
		noteFilter.setValueChangeMode(ValueChangeMode.LAZY);
		noteFilter.setValueChangeTimeout(VALUE_CHANGE_TIMEOUT);
		noteFilter.addValueChangeListener((HasValue.ValueChangeListener<AbstractField.ComponentValueChangeEvent<TextField, String>> & Serializable) event -> {
			// Same add-or-remove pattern as the name filter, keyed by NOTE.
			if (noteFilter.isEmpty()) {
				filterMap.remove(ServerColumns.NOTE);
			} else {
				filterMap.put(ServerColumns.NOTE, noteFilter.getValue());
			}
			dataProvider.refreshAll();
		});
		filterRow.getCell(noteColumn).setComponent(noteFilter);

		// FILTER, ADDRESS

		final TextField addressFilter = new TextField();
		addressFilter.setPlaceholder(virtualUtil.getTranslation("field.filter"));
		addressFilter.setSizeFull();
		addressFilter.setValueChangeMode(ValueChangeMode.LAZY);
		addressFilter.setValueChangeTimeout(VALUE_CHANGE_TIMEOUT);
		addressFilter.addValueChangeListener((HasValue.ValueChangeListener<AbstractField.ComponentValueChangeEvent<TextField, String>> & Serializable) event -> {
			// Same pattern for the address column.
			if (addressFilter.isEmpty()) {
				filterMap.remove(ServerColumns.ADDRESS);
			} else {
				filterMap.put(ServerColumns.ADDRESS, addressFilter.getValue());
			}
			dataProvider.refreshAll();
		});
		filterRow.getCell(addressColumn).setComponent(addressFilter);

		// FILTER, MAX USERS

		final TextField maxUsersFilter = new TextField();
		maxUsersFilter.setPlaceholder(virtualUtil.getTranslation("field.filter"));
		maxUsersFilter.setSizeFull();
		maxUsersFilter.setValueChangeMode(ValueChangeMode.LAZY);
		maxUsersFilter.setValueChangeTimeout(VALUE_CHANGE_TIMEOUT);
		maxUsersFilter.addValueChangeListener((HasValue.ValueChangeListener<AbstractField.ComponentValueChangeEvent<TextField, String>> & Serializable) event -> {
			// The typed text is stored as a string, like the other text filters.
			if (maxUsersFilter.isEmpty()) {
				filterMap.remove(ServerColumns.MAX_USERS);
			} else {
				filterMap.put(ServerColumns.MAX_USERS, maxUsersFilter.getValue());
			}
			dataProvider.refreshAll();
		});
		filterRow.getCell(maxUsersColumn).setComponent(maxUsersFilter);

		// FILTER, ENABLED

		final String filterAll = virtualUtil.getTranslation("data.filter.all");
		final String filterNo = virtualUtil.getTranslation("data.filter.no");
		final String filterYes = virtualUtil.getTranslation("data.filter.yes");

		final ComboBox<String> enabledFilter = new ComboBox<>();
		// Custom values are off, so only the three translated choices can be picked.
		enabledFilter.setAllowCustomValue(false);
		enabledFilter.setClassName(STYLE_GRID_COMBOBOX);
		enabledFilter.setItems(filterAll, filterYes, filterNo);
		// Starting on the "all" choice means no enabled filter is set at first.
		enabledFilter.setValue(filterAll);
		enabledFilter.setSizeFull();
		enabledFilter.addValueChangeListener((HasValue.ValueChangeListener<AbstractField.ComponentValueChangeEvent<ComboBox<String>, String>> & Serializable) event -> {
			// The translated label is mapped to "true" or "false". Choosing the "yes" label stores
			// "true"; "all", or any other value, removes the filter.
			if (StringUtils.equals(enabledFilter.getValue(), filterYes)) {
				filterMap.put(ServerColumns.ENABLED, Boolean.TRUE.toString());
			} else if (StringUtils.equals(enabledFilter.getValue(), filterNo)) {
				filterMap.put(ServerColumns.ENABLED, Boolean.FALSE.toString());
			} else {
				filterMap.remove(ServerColumns.ENABLED);
			}
			dataProvider.refreshAll();
		});
		filterRow.getCell(enabledColumn).setComponent(enabledFilter);

		// FORM AND CONTENT LAYOUT

		setFormLayout(new FormLayout(serversGroupBinderLayout, noteTextField, serverGridLayout, buttonsLayout));
		getFormLayout().setClassName(CLASS_DIALOG);
		// One column with labels on top, applied from width zero.
		getFormLayout().setResponsiveSteps(new FormLayout.ResponsiveStep(FORM_MINIMAL_WIDTH, FORM_COLUMNS, FormLayout.ResponsiveStep.LabelsPosition.TOP));
		getFormLayout().setWidth(STYLE_WIDTH_100PERCENT_VALUE);

		add(getFormLayout());

		// CELL CLASS NAME

		serverGrid.getColumnByKey(ServerColumns.ADDRESS.getName())
				.setClassNameGenerator((SerializableFunction<ServerData, String> & Serializable) serverDataObject -> {
					return getCellClassName(serverDataObject.getId());
				});
		serverGrid.getColumnByKey(ServerColumns.ENABLED.getName())
				.setClassNameGenerator((SerializableFunction<ServerData, String> & Serializable) serverDataObject -> {
					return getCellClassName(serverDataObject.getId());
				});
		serverGrid.getColumnByKey(ServerColumns.MAX_USERS.getName())
				.setClassNameGenerator((SerializableFunction<ServerData, String> & Serializable) serverDataObject -> {
					return getCellClassName(serverDataObject.getId());
				});
		serverGrid.getColumnByKey(ServerColumns.NAME.getName())
				.setClassNameGenerator((SerializableFunction<ServerData, String> & Serializable) serverDataObject -> {
					return getCellClassName(serverDataObject.getId());
				});
		serverGrid.getColumnByKey(ServerColumns.NOTE.getName())
				.setClassNameGenerator((SerializableFunction<ServerData, String> & Serializable) serverDataObject -> {
					return getCellClassName(serverDataObject.getId());
				});
		serverGrid.getColumnByKey(ServerColumns.SELECTED.getName())
				.setClassNameGenerator((SerializableFunction<ServerData, String> & Serializable) serverDataObject -> {
					return getCellClassName(serverDataObject.getId());
				});
	}

	/**
	 * True only when the name has non-whitespace text and at least one server is selected; the
	 * note and enabled flag are not required.
	 */
	private boolean isAllRequiredValuesNonEmpty() {
		return StringUtils.isNotBlank(nameTextField.getValue()) && CollectionUtils.isNotEmpty(selectedServerDatas);
	}

	/**
	 * Scans the selection by id; Objects.equals compares the Long ids by value, so separately
	 * loaded objects with the same id still match.
	 */
	private String getCellClassName(final Long sevrerDataId) {
		if (selectedServerDatas.stream()
				.anyMatch(selectedServerData -> Objects.equals(selectedServerData.getId(), sevrerDataId))) {
			return CLASS_GRID_CELL_ACTIVE;
		}
		return CLASS_GRID_CELL_NOT_ACTIVE;
	}
}
