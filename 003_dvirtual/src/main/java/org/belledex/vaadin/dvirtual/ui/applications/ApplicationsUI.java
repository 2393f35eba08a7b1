/*
 * Shows the stored applications in a lazily loaded, sortable and filterable grid, and lets the
 * user add, edit, test and delete them through dialogs. The grid's data provider pulls each page
 * and the row count from the database, both reading the shared filterMap, which the header-row
 * filter fields rewrite before calling refreshAll. The add, update and remove methods write to the
 * database first and then mirror the change in the in-memory applicationDatas list, whose
 * emptiness decides whether the edit/delete column is shown. Subclasses supply testApplication,
 * which the edit dialogs call when the user asks for a test.
 */
package org.belledex.vaadin.dvirtual.ui.applications;

import com.vaadin.flow.component.ComponentEventListener;
import com.vaadin.flow.component.HasValue;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.grid.Grid.Column;
import com.vaadin.flow.component.grid.HeaderRow;
import com.vaadin.flow.component.grid.ItemDoubleClickEvent;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Image;
import com.vaadin.flow.component.html.Label;
import com.vaadin.flow.component.icon.Icon;
import com.vaadin.flow.component.icon.IronIcon;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.data.provider.CallbackDataProvider;
import com.vaadin.flow.data.provider.DataProvider;
import com.vaadin.flow.data.provider.SortDirection;
import com.vaadin.flow.data.provider.SortOrder;
import com.vaadin.flow.data.renderer.ComponentRenderer;
import com.vaadin.flow.data.value.ValueChangeMode;
import com.vaadin.flow.function.SerializableBiConsumer;
import com.vaadin.flow.function.SerializableFunction;
import com.vaadin.flow.server.InputStreamFactory;
import com.vaadin.flow.server.StreamResource;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.belledex.vaadin.dvirtual.database.Database;
import org.belledex.vaadin.dvirtual.database.columns.ApplicationColumns;
import org.belledex.vaadin.dvirtual.database.data.ApplicationData;
import org.belledex.vaadin.dvirtual.database.data.IconData;
import org.belledex.vaadin.dvirtual.database.data.ServersGroupData;
import org.belledex.vaadin.dvirtual.runners.TooltipRunner;
import org.belledex.vaadin.dvirtual.utils.VirtualUtil;
import org.belledex.vaadin.dvirtual.utils.dialog.DialogInfoUtil;

/**
 * Abstract because testing an application is left to the subclass; every other action here works
 * through the database and the dialogs.
 */
public abstract class ApplicationsUI extends VerticalLayout {
    private static final long serialVersionUID = 8127922694035530089L;

    /**
     * Delay in milliseconds that a lazy text filter waits after the last keystroke before firing
     * its listener.
     */
    private static final int FILTER_VALUE_CHANGE_TIMEOUT = 500;
    /**
     * Page size of the grid, so each fetch callback asks for at most 50 rows at a time.
     */
    private static final int VISIBLE_ROWS = 50;

    /**
     * Reference count below which an application is linked to no group and no user, used to pick
     * the delete confirmation text.
     */
    private static final long NO_ELEMENTS = 0;

    private static final String CLASS_GRID_GROUPS = "grid-groups";
    private static final String CLASS_GRID_GROUPS_ICON = "grid-groups-icon";
    private static final String CLASS_GRID_GROUPS_LABEL = "grid-groups-label";
    private static final String CLASS_ICON = "icon";
    private static final String CLASS_SETTINGS = "settings";

    /**
     * Splits an icon name into the icon collection and the icon name, e.g. "vaadin:edit" gives
     * collection "vaadin" and name "edit".
     */
    private static final String ICON_NAME_SEPARATOR = ":";

    /**
     * Label format for a server group that has a note, e.g. name "web" with note "prod" gives "web
     * (prod)".
     */
    private static final String NAME_WITH_NOTES = "%s (%s)";

    private static final String STYLE_COLOR = "color";
    private static final String STYLE_COLOR_RED_VALUE = "red";
    private static final String STYLE_DISPLAY = "display";
    private static final String STYLE_DISPLAY_VALUE = "grid";
    private static final String STYLE_GRID_COMBOBOX = "grid-combobox";
    private static final String STYLE_HEIGHT = "height";
    private static final String STYLE_HEIGHT_0PX_VALUE = "0px";
    private static final String STYLE_HEIGHT_16PX_VALUE = "16px";
    private static final String STYLE_MARGIN_LEFT = "margin-left";
    private static final String STYLE_MARGIN_RIGHT = "margin-right";
    private static final String STYLE_MARGIN_VALUE = "1px";
    private static final String STYLE_TEXT_ALIGN = "text-align";
    private static final String STYLE_TEXT_ALIGN_VALUE = "center";
    private static final String STYLE_WIDTH = "width";
    private static final String STYLE_WIDTH_0PX_VALUE = "0px";
    private static final String STYLE_WIDTH_100PX_VALUE = "100px";
    private static final String STYLE_WIDTH_130PX_VALUE = "130px";
    private static final String STYLE_WIDTH_150PX_VALUE = "150px";
    private static final String STYLE_WIDTH_16PX_VALUE = "16px";
    private static final String STYLE_WIDTH_70PX_VALUE = "70px";

    /**
     * Passed to every edit dialog so it works for this user.
     */
    private long userId = 0;
    /**
     * Loaded once in the constructor and then kept in step by add, update and remove; it is read
     * only to decide whether the edit/delete column is visible.
     */
    private transient List<ApplicationData> applicationDatas = null;

    /**
     * Active filters per column; a missing key means no filter on that column. Both the fetch and
     * the count callbacks read this same map, so the page contents and the row count always use
     * the same filters.
     */
    private transient Map<ApplicationColumns, String> filterMap = null;

    private Database database = null;
    private DataProvider<ApplicationData, Void> dataProvider = null;

    private Grid<ApplicationData> applicationGrid = null;
    /**
     * Held as a field so add and remove can show or hide it when the list of applications becomes
     * empty or non-empty.
     */
    private Column<ApplicationData> editDeleteColumn = null;

    private VirtualUtil virtualUtil = null;

    /**
     * The dialog opened most recently by editApplicationData or addNewApplication, handed out by
     * the getter.
     */
    private ApplicationEditDialog applicationEditDialog = null;

    /**
     * Chained from the public constructor so the layout is set up and filterMap exists before the
     * data provider callbacks capture it.
     */
    private ApplicationsUI() {
	setMargin(false);
	setSpacing(false);
	setSizeFull();

	addClassName(CLASS_SETTINGS);

	filterMap = new EnumMap<>(ApplicationColumns.class);
    }

    public ApplicationsUI(long userId, Database database, VirtualUtil virtualUtil) {
	this();

	this.userId = userId;
	this.database = database;
	this.virtualUtil = virtualUtil;

	// Fetch callback: turns the grid's sort orders into strings, prefixing a descending property
	// with "-", e.g. a descending sort on the property "x" becomes "-x". Each lambda is cast with
	// Serializable so it can be stored with the session.
	dataProvider = DataProvider.fromCallbacks((CallbackDataProvider.FetchCallback<ApplicationData, Void> & Serializable) (query -> {
	    int offset = query.getOffset();
	    int limit = query.getLimit();

	    List<String> orders = new ArrayList<>();

	    for (SortOrder<String> order : query.getSortOrders()) {
		orders.add(SortDirection.DESCENDING.equals(order.getDirection()) ? "-".concat(order.getSorted()) : order.getSorted());
	    }

	    // The database result is copied into a new list before being streamed to the grid.
	    return new ArrayList<>(this.database.getApplications(offset, limit, filterMap, orders)).stream();
	}), (CallbackDataProvider.CountCallback<ApplicationData, Void> & Serializable) (query -> database.getApplicationRows(filterMap).intValue()));

	// Captured once here and handed to the edit dialogs opened later from the row listeners.
	UI ui = UI.getCurrent();

	// Full, unfiltered list; only its emptiness is used, to decide whether the edit/delete column
	// is visible.
	applicationDatas = new ArrayList<>(database.getAllApplications());

	applicationGrid = new Grid<>();
	applicationGrid.setDataProvider(dataProvider);
	applicationGrid.setPageSize(VISIBLE_ROWS);
	applicationGrid.getStyle()
		.set(STYLE_DISPLAY, STYLE_DISPLAY_VALUE)
		.set(STYLE_MARGIN_LEFT, STYLE_MARGIN_VALUE)
		.set(STYLE_MARGIN_RIGHT, STYLE_MARGIN_VALUE);
	// The flag is set before editApplicationData so that its guard always lets a double-click open
	// the dialog; the row is then selected to mark which item is being edited.
	applicationGrid.addItemDoubleClickListener((ComponentEventListener & Serializable) (event -> {
	    virtualUtil.setApplicationTestingEditDialogOpened(true);

	    editApplicationData(ui, ((ItemDoubleClickEvent<ApplicationData>) event).getItem(), true);
	    applicationGrid.select(((ItemDoubleClickEvent<ApplicationData>) event).getItem());
	}));
	add(applicationGrid);

	// Icon column: an icon without stored bytes is drawn from an icon set by name, one with bytes
	// is served as an image; no icon data leaves the cell empty.
	applicationGrid.addColumn(new ComponentRenderer<>(Div::new,
		(SerializableBiConsumer<Div, ApplicationData> & Serializable) (serverGroupsDiv, applicationData) -> {
		    IconData iconData = applicationData.getIconData();

		    if (Objects.nonNull(iconData)) {
			if (Objects.isNull(iconData.getIcon())) {
			    String iconName = iconData.getName();

			    // A name without the separator is used as both collection and icon name; with it,
			    // the text before the first separator is the collection and the text after it is
			    // the icon.
			    serverGroupsDiv.add(new IronIcon(iconName.contains(ICON_NAME_SEPARATOR) ? iconName.split(ICON_NAME_SEPARATOR)[0] : iconName,
				    iconName.contains(ICON_NAME_SEPARATOR) ? iconName.split(ICON_NAME_SEPARATOR)[1] : iconName));
			} else {
			    // The factory builds a fresh stream over the stored bytes each time the browser
			    // asks for the image.
			    StreamResource streamResource = new StreamResource(iconData.getName(),
				    (InputStreamFactory & Serializable) (() -> new ByteArrayInputStream(iconData.getIcon())));
			    Image image = new Image(streamResource, iconData.getName());
			    image.addClassName(CLASS_ICON);

			    serverGroupsDiv.add(image);
			}
		    }
		})).setFlexGrow(0).setWidth(STYLE_WIDTH_70PX_VALUE).setResizable(false)
	    .setHeader(virtualUtil.getTranslation(ApplicationColumns.ICON.getValueForTranslation()));

	// The sort property set on each sortable column is what reaches the fetch callback through
	// getSorted.
	Column<ApplicationData> nameColumn = applicationGrid.addColumn(ApplicationData::getName)
		.setFlexGrow(1).setResizable(true)
		.setSortable(true).setSortProperty(ApplicationColumns.NAME.getName()).setWidth(STYLE_WIDTH_150PX_VALUE)
		.setHeader(virtualUtil.getTranslation(ApplicationColumns.NAME.getValueForTranslation()));
	Column<ApplicationData> commandColumn = applicationGrid.addColumn(ApplicationData::getCommand)
		.setFlexGrow(2).setResizable(true)
		.setSortable(true).setSortProperty(ApplicationColumns.COMMAND.getName())
		.setHeader(virtualUtil.getTranslation(ApplicationColumns.COMMAND.getValueForTranslation()));
	Column<ApplicationData> commandOptionsColumn = applicationGrid.addColumn(ApplicationData::getCommandOptions)
		.setFlexGrow(2).setResizable(true)
		.setSortable(true).setSortProperty(ApplicationColumns.COMMAND_OPTIONS.getName())
		.setHeader(virtualUtil.getTranslation(ApplicationColumns.COMMAND_OPTIONS.getValueForTranslation()));
	Column<ApplicationData> noteColumn = applicationGrid.addColumn(ApplicationData::getNote)
		.setFlexGrow(3).setResizable(true)
		.setSortable(true).setSortProperty(ApplicationColumns.NOTE.getName())
		.setHeader(virtualUtil.getTranslation(ApplicationColumns.NOTE.getValueForTranslation()));
	// Server-group column, not sortable: each group gets a check or close icon for its enabled
	// state and a label with its name and, when the note is not blank, the note.
	Column<ApplicationData> serversGroupColumn = applicationGrid.addColumn(new ComponentRenderer<>(Div::new,
		(SerializableBiConsumer<Div, ApplicationData> & Serializable) ((serverGroupsDiv, applicationData) -> {
		    List<ServersGroupData> serversGroupDatas = applicationData.getServersGroupDatas();

		    serversGroupDatas.forEach(serversGroupData -> {
			Label label = new Label(StringUtils.isBlank(serversGroupData.getNote()) ? serversGroupData.getName()
				: String.format(NAME_WITH_NOTES, serversGroupData.getName(), serversGroupData.getNote()));
			label.addClassName(CLASS_GRID_GROUPS_LABEL);

			Icon icon = serversGroupData.isEnabled() ? new Icon(VaadinIcon.CHECK)
				: new Icon(VaadinIcon.CLOSE);
			icon.addClassName(CLASS_GRID_GROUPS_ICON);

			Div serversGroupDiv = new Div();
			serversGroupDiv.addClassName(CLASS_GRID_GROUPS);
			serversGroupDiv.add(icon);
			serversGroupDiv.add(label);

			serverGroupsDiv.add(serversGroupDiv);
		    });
		})))
	    .setFlexGrow(3).setResizable(true)
	    .setSortable(false).setHeader(virtualUtil.getTranslation(ApplicationColumns.SERVERS_GROUP.getValueForTranslation()));
	// The three flag columns use the same pattern: a centred 16px check icon for true, close icon
	// for false, sortable by the column's property.
	Column<ApplicationData> serverAutoSelectColumn = applicationGrid.addColumn(new ComponentRenderer<>(Div::new,
		(SerializableBiConsumer<Div, ApplicationData> & Serializable) (serverAutoSelectDiv, applicationData) -> {
		    Icon icon = applicationData.isServerAutoSelect() ? new Icon(VaadinIcon.CHECK) : new Icon(VaadinIcon.CLOSE);
		    icon.getStyle()
			.set(STYLE_HEIGHT, STYLE_HEIGHT_16PX_VALUE)
			.set(STYLE_WIDTH, STYLE_WIDTH_16PX_VALUE);

		    serverAutoSelectDiv.add(icon);
		    serverAutoSelectDiv.getStyle().set(STYLE_TEXT_ALIGN, STYLE_TEXT_ALIGN_VALUE);
		})).setFlexGrow(0).setResizable(true)
	    .setSortable(true).setSortProperty(ApplicationColumns.SERVER_AUTO_SELECT.getName()).setWidth(STYLE_WIDTH_130PX_VALUE)
	    .setHeader(virtualUtil.getTranslation(ApplicationColumns.SERVER_AUTO_SELECT.getValueForTranslation()));
	Column<ApplicationData> oneInstanceColumn = applicationGrid.addColumn(new ComponentRenderer<>(Div::new,
		(SerializableBiConsumer<Div, ApplicationData> & Serializable) (oneInstanceDiv, applicationData) -> {
		    Icon icon = applicationData.isOneInstance() ? new Icon(VaadinIcon.CHECK) : new Icon(VaadinIcon.CLOSE);
		    icon.getStyle()
			.set(STYLE_HEIGHT, STYLE_HEIGHT_16PX_VALUE)
			.set(STYLE_WIDTH, STYLE_WIDTH_16PX_VALUE);

		    oneInstanceDiv.add(icon);
		    oneInstanceDiv.getStyle().set(STYLE_TEXT_ALIGN, STYLE_TEXT_ALIGN_VALUE);
		})).setFlexGrow(0).setResizable(true)
	    .setSortable(true).setSortProperty(ApplicationColumns.ONE_INSTANCE.getName()).setWidth(STYLE_WIDTH_130PX_VALUE)
	    .setHeader(virtualUtil.getTranslation(ApplicationColumns.ONE_INSTANCE.getValueForTranslation()));
	Column<ApplicationData> enabledColumn = applicationGrid.addColumn(new ComponentRenderer<>(Div::new,
		(SerializableBiConsumer<Div, ApplicationData> & Serializable) (enabledDiv, applicationData) -> {
		    Icon icon = applicationData.isEnabled() ? new Icon(VaadinIcon.CHECK) : new Icon(VaadinIcon.CLOSE);
		    icon.getStyle()
			.set(STYLE_HEIGHT, STYLE_HEIGHT_16PX_VALUE)
			.set(STYLE_WIDTH, STYLE_WIDTH_16PX_VALUE);

		    enabledDiv.add(icon);
		    enabledDiv.getStyle().set(STYLE_TEXT_ALIGN, STYLE_TEXT_ALIGN_VALUE);
		})).setFlexGrow(0).setResizable(true)
	    .setSortable(true).setSortProperty(ApplicationColumns.ENABLED.getName()).setWidth(STYLE_WIDTH_130PX_VALUE)
	    .setHeader(virtualUtil.getTranslation(ApplicationColumns.ENABLED.getValueForTranslation()));
	// Builds one edit button and one delete button per rendered row.
	editDeleteColumn = applicationGrid.addColumn(new ComponentRenderer<>((SerializableFunction<ApplicationData, HorizontalLayout> & Serializable) (applicationData -> {
	    Button deleteButton = new Button(new Icon(VaadinIcon.TRASH),
		    (ComponentEventListener & Serializable) (clickEvent -> {
			// Counts the links from application groups and from users; a sum of 0 picks the plain
			// removal text, e.g. 0 + 0 gives "application.remove" while 1 + 0 gives the
			// applications-group text. Either way, confirming the dialog calls removeApplication.
			boolean noElements = database.getApplicationsGroupApplicationRows(applicationData) + database.getUserApplicationRows(applicationData)
			== NO_ELEMENTS;
			String message = noElements ? virtualUtil.getTranslation("application.remove", applicationData.getName())
					: virtualUtil.getTranslation("application.remove.applications_group", applicationData.getName());

			ApplicationRemoveDialog dialog = new ApplicationRemoveDialog(message, virtualUtil) {
			    private static final long serialVersionUID = 4567922694035530089L;

			    @Override
			    public void savingData() {
				ApplicationsUI.this.removeApplication(applicationData);
			    }
			};

			dialog.open();

			// Selects the row so the item named in the dialog is highlighted in the grid.
			applicationGrid.select(applicationData);
		    }));
	    deleteButton.getStyle().set(STYLE_COLOR, STYLE_COLOR_RED_VALUE);
	    Button editButton = new Button(new Icon(VaadinIcon.EDIT),
		    (ComponentEventListener & Serializable) (editEvent -> {
			// Sets the flag before calling editApplicationData so its guard lets the dialog open.
			virtualUtil.setApplicationTestingEditDialogOpened(true);

			editApplicationData(ui, applicationData, true);
			applicationGrid.select(applicationData);
		    }));

	    // Tooltips are started per rendered row, and only when the user has them switched on.
	    if (virtualUtil.isTooltipsVisible()) {
		TooltipRunner tooltipRunner1 = new TooltipRunner(deleteButton, virtualUtil.getTranslation("button.delete"), UI.getCurrent());
		virtualUtil.startRunnerService(tooltipRunner1);

		TooltipRunner tooltipRunner2 = new TooltipRunner(editButton, virtualUtil.getTranslation("button.edit"), UI.getCurrent());
		virtualUtil.startRunnerService(tooltipRunner2);
	    }

	    HorizontalLayout layout = new HorizontalLayout(editButton, deleteButton);
	    layout.setMargin(false);
	    layout.setPadding(false);
	    layout.setSpacing(false);
	    layout.setSizeUndefined();

	    return layout;
	}))).setFlexGrow(0).setResizable(false).setWidth(STYLE_WIDTH_100PX_VALUE);
	// Hidden at start when there are no applications at all.
	editDeleteColumn.setVisible(CollectionUtils.isNotEmpty(applicationDatas));

	// A second header row under the column titles holds one filter component per filterable
	// column.
	HeaderRow filterRow = applicationGrid.appendHeaderRow();

	TextField nameFilter = new TextField();
	nameFilter.setPlaceholder(virtualUtil.getTranslation("field.filter"));
	nameFilter.setSizeFull();
	// LAZY mode with the timeout fires the listener once typing pauses for 500 ms instead of on
	// every key.
	nameFilter.setValueChangeMode(ValueChangeMode.LAZY);
	nameFilter.setValueChangeTimeout(FILTER_VALUE_CHANGE_TIMEOUT);
	// An empty field removes the column's key so no filter applies; any other text is stored as
	// the filter value. refreshAll then makes the grid run the count and fetch callbacks again
	// with the new map.
	nameFilter.addValueChangeListener((HasValue.ValueChangeListener & Serializable) (event -> {
	    if (nameFilter.isEmpty()) {
		filterMap.remove(ApplicationColumns.NAME);
	    } else {
		filterMap.put(ApplicationColumns.NAME, nameFilter.getValue());
	    }

	    dataProvider.refreshAll();
	}));
	filterRow.getCell(nameColumn).setComponent(nameFilter);

	// Same pattern as the name filter, for the command column.
	TextField commandFilter = new TextField();
	commandFilter.setPlaceholder(virtualUtil.getTranslation("field.filter"));
	commandFilter.setSizeFull();
	commandFilter.setValueChangeMode(ValueChangeMode.LAZY);
	commandFilter.setValueChangeTimeout(FILTER_VALUE_CHANGE_TIMEOUT);
	commandFilter.addValueChangeListener((HasValue.ValueChangeListener & Serializable) (event -> {
	    if (commandFilter.isEmpty()) {
		filterMap.remove(ApplicationColumns.COMMAND);
	    } else {
		filterMap.put(ApplicationColumns.COMMAND, commandFilter.getValue());
	    }

	    dataProvider.refreshAll();
	}));
	filterRow.getCell(commandColumn).setComponent(commandFilter);

	// Same pattern, for the command options column.
	TextField commandOptionsFilter = new TextField();
	commandOptionsFilter.setPlaceholder(virtualUtil.getTranslation("field.filter"));
	commandOptionsFilter.setSizeFull();
	commandOptionsFilter.setValueChangeMode(ValueChangeMode.LAZY);
	commandOptionsFilter.setValueChangeTimeout(FILTER_VALUE_CHANGE_TIMEOUT);
	commandOptionsFilter.addValueChangeListener((HasValue.ValueChangeListener & Serializable) (event -> {
	    if (commandOptionsFilter.isEmpty()) {
		filterMap.remove(ApplicationColumns.COMMAND_OPTIONS);
	    } else {
		filterMap.put(ApplicationColumns.COMMAND_OPTIONS, commandOptionsFilter.getValue());
	    }

	    dataProvider.refreshAll();
	}));
	filterRow.getCell(commandOptionsColumn).setComponent(commandOptionsFilter);

	// Same pattern, for the note column.
	TextField noteFilter = new TextField();
	noteFilter.setPlaceholder(virtualUtil.getTranslation("field.filter"));
	noteFilter.setSizeFull();
	noteFilter.setValueChangeMode(ValueChangeMode.LAZY);
	noteFilter.setValueChangeTimeout(FILTER_VALUE_CHANGE_TIMEOUT);
	noteFilter.addValueChangeListener((HasValue.ValueChangeListener & Serializable) (event -> {
	    if (noteFilter.isEmpty()) {
		filterMap.remove(ApplicationColumns.NOTE);
	    } else {
		filterMap.put(ApplicationColumns.NOTE, noteFilter.getValue());
	    }

	    dataProvider.refreshAll();
	}));
	filterRow.getCell(noteColumn).setComponent(noteFilter);

	// Same pattern; the server-group column has a filter although it cannot be sorted.
	TextField serversGroupFilter = new TextField();
	serversGroupFilter.setPlaceholder(virtualUtil.getTranslation("field.filter"));
	serversGroupFilter.setSizeFull();
	serversGroupFilter.setValueChangeMode(ValueChangeMode.LAZY);
	serversGroupFilter.setValueChangeTimeout(FILTER_VALUE_CHANGE_TIMEOUT);
	serversGroupFilter.addValueChangeListener((HasValue.ValueChangeListener & Serializable) (event -> {
	    if (serversGroupFilter.isEmpty()) {
		filterMap.remove(ApplicationColumns.SERVERS_GROUP);
	    } else {
		filterMap.put(ApplicationColumns.SERVERS_GROUP, serversGroupFilter.getValue());
	    }

	    dataProvider.refreshAll();
	}));
	filterRow.getCell(serversGroupColumn).setComponent(serversGroupFilter);

	// The three translated labels are the only choices in each yes/no filter combo box below.
	String filterAll = virtualUtil.getTranslation("data.filter.all");
	String filterNo = virtualUtil.getTranslation("data.filter.no");
	String filterYes = virtualUtil.getTranslation("data.filter.yes");
	ComboBox<String> serverAutoSelectFilter = new ComboBox<>();
	// With custom values disallowed the value is one of the three labels, or null when cleared.
	serverAutoSelectFilter.setAllowCustomValue(false);
	serverAutoSelectFilter.setClassName(STYLE_GRID_COMBOBOX);
	serverAutoSelectFilter.setItems(filterAll, filterYes, filterNo);
	serverAutoSelectFilter.setValue(filterAll);
	serverAutoSelectFilter.setSizeFull();
	// "Yes" stores "true", "no" stores "false"; "all" or a cleared null value falls to the last
	// branch and removes the filter.
	serverAutoSelectFilter.addValueChangeListener((HasValue.ValueChangeListener & Serializable) (event -> {
	    if (StringUtils.equals(serverAutoSelectFilter.getValue(), filterYes)) {
		filterMap.put(ApplicationColumns.SERVER_AUTO_SELECT, Boolean.TRUE.toString());
	    } else if (StringUtils.equals(serverAutoSelectFilter.getValue(), filterNo)) {
		filterMap.put(ApplicationColumns.SERVER_AUTO_SELECT, Boolean.FALSE.toString());
	    } else {
		filterMap.remove(ApplicationColumns.SERVER_AUTO_SELECT);
	    }

	    dataProvider.refreshAll();
	}));
	filterRow.getCell(serverAutoSelectColumn).setComponent(serverAutoSelectFilter);

	// Same mapping as the server auto-select filter, for the one-instance column.
	ComboBox<String> oneInstanceFilter = new ComboBox<>();
	oneInstanceFilter.setAllowCustomValue(false);
	oneInstanceFilter.setClassName(STYLE_GRID_COMBOBOX);
	oneInstanceFilter.setItems(filterAll, filterYes, filterNo);
	oneInstanceFilter.setValue(filterAll);
	oneInstanceFilter.setSizeFull();
	oneInstanceFilter.addValueChangeListener((HasValue.ValueChangeListener & Serializable) (event -> {
	    if (StringUtils.equals(oneInstanceFilter.getValue(), filterYes)) {
		filterMap.put(ApplicationColumns.ONE_INSTANCE, Boolean.TRUE.toString());
	    } else if (StringUtils.equals(oneInstanceFilter.getValue(), filterNo)) {
		filterMap.put(ApplicationColumns.ONE_INSTANCE, Boolean.FALSE.toString());
	    } else {
		filterMap.remove(ApplicationColumns.ONE_INSTANCE);
	    }

	    dataProvider.refreshAll();
	}));
	filterRow.getCell(oneInstanceColumn).setComponent(oneInstanceFilter);

	// Same mapping, for the enabled column.
	ComboBox<String> enabledFilter = new ComboBox<>();
	enabledFilter.setAllowCustomValue(false);
	enabledFilter.setClassName(STYLE_GRID_COMBOBOX);
	enabledFilter.setItems(filterAll, filterYes, filterNo);
	enabledFilter.setValue(filterAll);
	enabledFilter.setSizeFull();
	enabledFilter.addValueChangeListener((HasValue.ValueChangeListener & Serializable) (event -> {
	    if (StringUtils.equals(enabledFilter.getValue(), filterYes)) {
		filterMap.put(ApplicationColumns.ENABLED, Boolean.TRUE.toString());
	    } else if (StringUtils.equals(enabledFilter.getValue(), filterNo)) {
		filterMap.put(ApplicationColumns.ENABLED, Boolean.FALSE.toString());
	    } else {
		filterMap.remove(ApplicationColumns.ENABLED);
	    }

	    dataProvider.refreshAll();
	}));
	filterRow.getCell(enabledColumn).setComponent(enabledFilter);
    }

    /**
     * Called by the edit dialogs with the data to test, before the dialog closes.
     */
    public abstract void testApplication(ApplicationData applicationData);

    /**
     * Opens the edit dialog only when the testing-edit flag is set or there is no testing error.
     * On save, the dialog asks the database whether the id already exists to choose between update
     * and add, and it closes only when that call returns true.
     */
    public void editApplicationData(UI ui, ApplicationData applicationData, boolean testingApplicationEnabled) {
	if (virtualUtil.isApplicationTestingEditDialogOpened() || virtualUtil.isNotApplicationTestingError()) {
	    applicationEditDialog = new ApplicationEditDialog(ui, userId, applicationData, database, testingApplicationEnabled, virtualUtil) {
		private static final long serialVersionUID = -2127922694035530089L;

		@Override
		public void applicationTest(ApplicationData applicationData) {
		    // The error flag is cleared before the test runs, so a test that fails can set it
		    // again.
		    virtualUtil.setApplicationTestingError(false);

		    ApplicationsUI.this.testApplication(applicationData);

		    close();
		}

		@Override
		public void savingData(ApplicationData data) {
		    if (Objects.nonNull(data)) {
			boolean closeDialog = true;

			if (Objects.nonNull(database.getApplication(data.getId()))) {
			    closeDialog = updateApplication(data);
			} else {
			    closeDialog = addApplication(data);
			}

			if (closeDialog) {
			    // The dialog is shrunk to zero size before closing.
			    setWidth(STYLE_WIDTH_0PX_VALUE);
			    setHeight(STYLE_HEIGHT_0PX_VALUE);

			    close();
			}
		    } else {
			// A null result from the dialog only shows the save error and leaves the dialog open.
			new DialogInfoUtil(virtualUtil.getTranslation("data.error.save"), virtualUtil.getTranslation("button.close")).open();
		    }
		}
	    };

	    applicationEditDialog.open();
	}
    }

    /**
     * May return null before any dialog has been opened.
     */
    public ApplicationEditDialog getApplicationEditDialog() {
	return applicationEditDialog;
    }

    /**
     * Returns true only when the database gives back an id other than -1; on success the new item
     * is added to the list, shown and selected. A null argument or a -1 id opens an error dialog
     * and returns false.
     */
    public boolean addApplication(ApplicationData applicationData) {
	if (Objects.nonNull(applicationData)) {
	    applicationData.setId(database.addApplication(applicationData));

	    if (!Objects.equals(applicationData.getId(), -1L)) {
		applicationDatas.add(applicationData);

		dataProvider.refreshAll();

		applicationGrid.select(applicationData);
		editDeleteColumn.setVisible(CollectionUtils.isNotEmpty(applicationDatas));

		return true;
	    }

	    new DialogInfoUtil(virtualUtil.getTranslation("application.error.add"), virtualUtil.getTranslation("button.close")).open();
	} else {
	    new DialogInfoUtil(virtualUtil.getTranslation("data.error.save"), virtualUtil.getTranslation("button.close")).open();
	}

	return false;
    }

    /**
     * Deselects first so the grid holds no selection of the removed item, then drops it from the
     * list, refreshes, and hides the edit/delete column if the list became empty. A database
     * failure or null input opens an error dialog and returns false.
     */
    public boolean removeApplication(ApplicationData applicationData) {
	if (Objects.nonNull(applicationData)) {
	    if (database.removeApplication(applicationData)) {
		applicationGrid.deselectAll();

		// List removal uses the item's equals, so the removed object must match an entry in
		// applicationDatas.
		applicationDatas.remove(applicationData);

		dataProvider.refreshAll();

		editDeleteColumn.setVisible(CollectionUtils.isNotEmpty(applicationDatas));

		return true;
	    }

	    new DialogInfoUtil(virtualUtil.getTranslation("application.error.remove"), virtualUtil.getTranslation("button.close")).open();
	} else {
	    new DialogInfoUtil(virtualUtil.getTranslation("data.error.save"), virtualUtil.getTranslation("button.close")).open();
	}

	return false;
    }

    /**
     * Returns true only when the database update succeeds. A null argument returns false with no
     * dialog; a failed update shows the save error with the application name.
     */
    public boolean updateApplication(ApplicationData applicationData) {
	if (Objects.nonNull(applicationData)) {
	    if (database.updateApplication(applicationData)) {
		// Removing and re-adding replaces the matching entry (by equals) with the edited object.
		applicationDatas.remove(applicationData);
		applicationDatas.add(applicationData);

		dataProvider.refreshAll();

		applicationGrid.select(applicationData);
		editDeleteColumn.setVisible(CollectionUtils.isNotEmpty(applicationDatas));

		return true;
	    }

	    new DialogInfoUtil(virtualUtil.getTranslation("data.error.save", applicationData.getName()), virtualUtil.getTranslation("button.close")).open();
	}

	return false;
    }

    /**
     * Opens an edit dialog for a blank application with id 0, so the dialog starts with no stored
     * data behind it.
     */
    public void addNewApplication() {
	ApplicationData applicationData = new ApplicationData();
	applicationData.setId(0L);
	applicationEditDialog = new ApplicationEditDialog(
		UI.getCurrent(), userId, applicationData, database, true, virtualUtil) {
	    private static final long serialVersionUID = -9172182851699419980L;

	    @Override
	    public void applicationTest(ApplicationData applicationData) {
		// Testing runs only when a command is set and at least one server group is chosen;
		// otherwise nothing happens and the dialog stays open.
		if (StringUtils.isNotBlank(applicationData.getCommand()) && CollectionUtils.isNotEmpty(applicationData.getServersGroupDatas())) {
		    virtualUtil.setApplicationTestingError(false);
		    // Both flags are set so that the edit dialog can open again after the test.
		    virtualUtil.setApplicationTestingEditDialogOpened(true);

		    ApplicationsUI.this.testApplication(applicationData);

		    close();
		}
	    }

	    @Override
	    public void savingData(ApplicationData applicationData) {
		if (Objects.nonNull(applicationData)) {
		    // Saving always inserts, since the item is new; an id of -1 from the database is
		    // treated as a failure.
		    applicationData.setId(database.addApplication(applicationData));

		    if (!Objects.equals(applicationData.getId(), -1L)) {
			applicationDatas.add(applicationData);

			dataProvider.refreshAll();

			applicationGrid.select(applicationData);
			editDeleteColumn.setVisible(CollectionUtils.isNotEmpty(applicationDatas));

			close();
		    } else {
			// Unlike addApplication, this failure is reported with the "already exists" text and
			// the application name, and the dialog stays open.
			new DialogInfoUtil(
				virtualUtil.getTranslation("application.error.exists", applicationData.getName()),
				virtualUtil.getTranslation("button.close")).open();
		    }
		} else {
		    new DialogInfoUtil(virtualUtil.getTranslation("data.error.save"), virtualUtil.getTranslation("button.close")).open();
		}
	    }
	};

	applicationEditDialog.open();
    }

    /**
     * A null argument is ignored, so the current selection is left unchanged.
     */
    public void selectApplication(ApplicationData applicationData) {
	if (Objects.nonNull(applicationData)) {
	    applicationGrid.select(applicationData);
	}
    }
}
