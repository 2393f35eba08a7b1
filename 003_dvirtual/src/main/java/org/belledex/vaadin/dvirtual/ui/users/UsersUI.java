/*
 * Shows a lazily loaded, sortable and filterable grid of users from the Database, with per-row
 * edit and delete buttons and dialogs for adding, editing and removing users together with their
 * application-group and application links. The grid's DataProvider fetches each page and the row
 * count straight from the database, passing the shared filterMap that the header-row filters
 * rewrite before calling refreshAll. Edits go through UserEditDialog, whose savingData hook picks
 * updateUser or addUser depending on whether the database already knows the id; deletes go through
 * UserRemoveDialog and removeUser. Every successful change refreshes the provider and updates
 * userDatas, which only decides whether the edit/delete column is shown.
 */
package org.belledex.vaadin.dvirtual.ui.users;

import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.grid.Grid.Column;
import com.vaadin.flow.component.grid.HeaderRow;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Label;
import com.vaadin.flow.component.icon.Icon;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.data.provider.DataProvider;
import com.vaadin.flow.data.provider.SortDirection;
import com.vaadin.flow.data.renderer.ComponentRenderer;
import com.vaadin.flow.data.value.ValueChangeMode;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.belledex.vaadin.dvirtual.database.Database;
import org.belledex.vaadin.dvirtual.database.columns.UserColumns;
import org.belledex.vaadin.dvirtual.database.data.ApplicationData;
import org.belledex.vaadin.dvirtual.database.data.ApplicationsGroupData;
import org.belledex.vaadin.dvirtual.database.data.UserData;
import org.belledex.vaadin.dvirtual.runners.TooltipRunner;
import org.belledex.vaadin.dvirtual.utils.VirtualUtil;
import org.belledex.vaadin.dvirtual.utils.dialog.DialogInfoUtil;

public class UsersUI extends VerticalLayout {

    private static final long serialVersionUID = -1808090692508134917L;

    /**
     * Milliseconds the user must pause typing before a LAZY text filter fires its value-change
     * event, so the database is queried once per pause rather than once per keystroke.
     */
    private static final int FILTER_VALUE_CHANGE_TIMEOUT = 500;

    /**
     * Page size handed to the grid, so the fetch callback is normally asked for blocks of this
     * many rows.
     */
    private static final int VISIBLE_ROWS = 50;

    private static final String CLASS_SETTINGS = "settings";

    /**
     * CSS class names for each icon-plus-label block inside the group and application cells.
     */
    private static final String GRID_GROUPS = "grid-groups";

    private static final String GRID_GROUPS_ICON = "grid-groups-icon";

    private static final String GRID_GROUPS_LABEL = "grid-groups-label";

    /**
     * Name followed by its note in parentheses, e.g. name Office with note shared renders as
     * Office (shared); used only when the note is not blank.
     */
    private static final String NAME_WITH_NOTES = "%s (%s)";

    private static final String STYLE_COLOR = "color";

    private static final String STYLE_COLOR_RED_VALUE = "red";

    private static final String STYLE_DISPLAY = "display";

    private static final String STYLE_DISPLAY_VALUE = "grid";

    /**
     * CSS class put on each yes/no/all filter box in the header row.
     */
    private static final String STYLE_GRID_COMBOBOX = "grid-combobox";

    private static final String STYLE_HEIGHT = "height";

    private static final String STYLE_HEIGHT_16PX_VALUE = "16px";

    private static final String STYLE_MARGIN_LEFT = "margin-left";

    private static final String STYLE_MARGIN_RIGHT = "margin-right";

    private static final String STYLE_MARGIN_VALUE = "1px";

    private static final String STYLE_TEXT_ALIGN = "text-align";

    private static final String STYLE_TEXT_ALIGN_VALUE = "center";

    private static final String STYLE_WIDTH = "width";

    private static final String STYLE_WIDTH_100PX_VALUE = "100px";

    private static final String STYLE_WIDTH_130PX_VALUE = "130px";

    private static final String STYLE_WIDTH_150PX_VALUE = "150px";

    private static final String STYLE_WIDTH_200PX_VALUE = "200px";

    private static final String STYLE_WIDTH_250PX_VALUE = "250px";

    /**
     * Icons are drawn square by reusing the 16px height value as their width.
     */
    private static final String STYLE_WIDTH_16PX_VALUE = STYLE_HEIGHT_16PX_VALUE;

    /**
     * Local copy of all users loaded at construction; add, update and remove keep it in step, and
     * within this class it is read only to decide whether the edit/delete column is visible.
     */
    private transient List<UserData> userDatas = null;

    /**
     * Active filters keyed by column, where an absent key means no filter for that column. Both
     * data-provider callbacks read it on every fetch, so a change takes effect only after
     * refreshAll. Boolean columns hold the strings true or false.
     */
    private transient Map<UserColumns, String> filterMap = null;

    private Database database = null;

    /**
     * Keeps no rows itself; refreshAll makes the grid re-run both callbacks against the database.
     */
    private DataProvider<UserData, Void> dataProvider = null;

    private Grid<UserData> userGrid = null;

    /**
     * Kept as a field so that add, update and remove can toggle its visibility after the user list
     * changes.
     */
    private Column<UserData> editDeleteColumn = null;

    private VirtualUtil virtualUtil = null;

    /**
     * Sets up only the layout and an empty filter map; the database, grid and provider stay null
     * until the two-argument constructor runs.
     */
    public UsersUI() {
	super();
	setMargin(false);
	setSpacing(false);
	setSizeFull();

	addClassName(CLASS_SETTINGS);

	filterMap = new EnumMap<>(UserColumns.class);
    }

    public UsersUI(Database database, VirtualUtil virtualUtil) {
	// Runs the no-arg constructor first so filterMap exists before any callback or listener below
	// can read it.
	this();

	this.database = database;
	this.virtualUtil = virtualUtil;

	// The first callback returns one page and the second the total count; both pass the same
	// filterMap, so the count the grid scrolls over matches what the pages can return.
	dataProvider = DataProvider.fromCallbacks(query -> {
	    // The index of the first item to load
	    int offset = query.getOffset();

	    // The number of items to load
	    final int limit = query.getLimit();

	    // Each sort order becomes its sort property, prefixed with a minus sign when descending,
	    // in the order the query lists them; sorting the user-name column descending yields "-"
	    // followed by UserColumns.USERNAME.getName().
	    final List<String> orders = new ArrayList<>();
	    query.getSortOrders().stream().forEach(order -> {
		orders.add(SortDirection.DESCENDING.equals(order.getDirection()) ? "-" + order.getSorted() : order.getSorted());
	    });

	    // The database result is copied into a new list before streaming it back; for instance
	    // offset 50 with limit 50 asks for rows 51 to 100 under the current filters and sorts.
	    return new ArrayList<>(database.getUsers(offset, limit, filterMap, orders)).stream();
	}, query -> {
	    // Narrowed with intValue because this callback must return an int row count.
	    return database.getUsersRows(filterMap).intValue();
	});

	// Used here only to set the initial visibility of the edit/delete column further down.
	userDatas = new ArrayList<>(database.getAllUsers());

	userGrid = new Grid<>();
	userGrid.setDataProvider(dataProvider);
	userGrid.setPageSize(VISIBLE_ROWS);

	// Grid display with 1px side margins.
	userGrid.getStyle()
		.set(STYLE_DISPLAY, STYLE_DISPLAY_VALUE)
		.set(STYLE_MARGIN_LEFT, STYLE_MARGIN_VALUE)
		.set(STYLE_MARGIN_RIGHT, STYLE_MARGIN_VALUE);

	// Double-clicking a row selects it and opens the same edit dialog as the row's edit button.
	userGrid.addItemDoubleClickListener((evt) -> {
	    userGrid.select(evt.getItem());

	    editUserData(evt.getItem()).open();
	});

	add(userGrid);

	// Sortable columns carry a sort property, which is the string the fetch callback forwards to
	// the database; the header text is the translation of the column's key.
	final Column<UserData> userNameColumn = userGrid.addColumn(UserData::getUserName)
		.setFlexGrow(1)
		.setResizable(true)
		.setSortable(true)
		.setSortProperty(UserColumns.USERNAME.getName())
		.setWidth(STYLE_WIDTH_150PX_VALUE)
		.setHeader(virtualUtil.getTranslation(UserColumns.USERNAME.getValueForTranslation()));

	final Column<UserData> firstNameColumn = userGrid.addColumn(UserData::getFullName)
		.setFlexGrow(1)
		.setResizable(true)
		.setSortable(true)
		.setSortProperty(UserColumns.FULLNAME.getName())
		.setWidth(STYLE_WIDTH_200PX_VALUE)
		.setHeader(virtualUtil.getTranslation(UserColumns.FULLNAME.getValueForTranslation()));

	// Renders one line per application group linked to the user, skipping null entries and sorting
	// by group name with String.compareTo, so uppercase names come before lowercase ones (Zeta
	// before alpha). The database is queried each time a row is rendered, and this column has no
	// sort property.
	final Column<UserData> applicationsGroupColumn = userGrid.addColumn(new ComponentRenderer<>(Div::new, (div, item) -> {
	    database.getUserApplicationGroups(item).stream()
		    .filter(Objects::nonNull)
		    .sorted((o1, o2) -> {
			return o1.getApplicationsGroupData().getName().compareTo(o2.getApplicationsGroupData().getName());
		    })
		    .forEach(e -> {
			final ApplicationsGroupData group = e.getApplicationsGroupData();

			final Label groupLabel = new Label(StringUtils.isBlank(group.getNote()) ? group.getName() : String.format(NAME_WITH_NOTES, group.getName(), group.getNote()));
			groupLabel.addClassName(GRID_GROUPS_LABEL);

			// Check icon for an enabled group, cross otherwise.
			final Icon groupIcon = group.isEnabled() ? new Icon(VaadinIcon.CHECK) : new Icon(VaadinIcon.CLOSE);
			groupIcon.addClassName(GRID_GROUPS_ICON);

			final Div groupDiv = new Div();
			groupDiv.addClassName(GRID_GROUPS);
			groupDiv.add(groupIcon);
			groupDiv.add(groupLabel);

			div.add(groupDiv);
		    });

	})).setFlexGrow(1)
		.setResizable(true)
		.setWidth(STYLE_WIDTH_250PX_VALUE)
		.setHeader(virtualUtil.getTranslation(UserColumns.APPLICATIONS_GROUP.getValueForTranslation()));

	// Same layout as the group column but for directly linked applications; its header uses a
	// literal translation key rather than a UserColumns entry.
	final Column<UserData> applicationColumn = userGrid.addColumn(new ComponentRenderer<>(Div::new, (div, item) -> {
	    database.getUserApplications(item).stream()
		    .filter(Objects::nonNull)
		    .sorted((o1, o2) -> {
			return o1.getApplicationData().getName().compareTo(o2.getApplicationData().getName());
		    })
		    .forEach(e -> {
			final ApplicationData application = e.getApplicationData();

			final Label applicationLabel = new Label(StringUtils.isBlank(application.getNote()) ? application.getName() : String.format(NAME_WITH_NOTES, application.getName(), application.getNote()));
			applicationLabel.addClassName(GRID_GROUPS_LABEL);

			final Icon applicationIcon = application.isEnabled() ? new Icon(VaadinIcon.CHECK) : new Icon(VaadinIcon.CLOSE);
			applicationIcon.addClassName(GRID_GROUPS_ICON);

			final Div applicationDiv = new Div();
			applicationDiv.addClassName(GRID_GROUPS);
			applicationDiv.add(applicationIcon);
			applicationDiv.add(applicationLabel);

			div.add(applicationDiv);
		    });

	})).setFlexGrow(1)
		.setResizable(true)
		.setWidth(STYLE_WIDTH_250PX_VALUE)
		.setHeader(virtualUtil.getTranslation("field.application"));

	// Numeric columns show the raw value and sort in the database through their property names.
	final Column<UserData> maxApplicationsColumn = userGrid.addColumn(UserData::getMaxApplications)
		.setFlexGrow(0)
		.setResizable(true)
		.setSortable(true)
		.setSortProperty(UserColumns.APPLICATION_MAX.getName())
		.setWidth(STYLE_WIDTH_150PX_VALUE)
		.setHeader(virtualUtil.getTranslation(UserColumns.APPLICATION_MAX.getValueForTranslation()));

	final Column<UserData> maxFileSizeColumn = userGrid.addColumn(UserData::getMaxFileSize)
		.setFlexGrow(0)
		.setResizable(true)
		.setSortable(true)
		.setSortProperty(UserColumns.FILE_SIZE.getName())
		.setWidth(STYLE_WIDTH_250PX_VALUE)
		.setHeader(virtualUtil.getTranslation(UserColumns.FILE_SIZE.getValueForTranslation()));

	// Boolean columns render a centred 16px check or cross icon; the rendered component itself
	// cannot be sorted, so the sort property is what lets the database order by this flag.
	final Column<UserData> administratorColumn = userGrid.addColumn(new ComponentRenderer<>(Div::new, (div, item) -> {
	    final Icon icon = item.isAdministrator() ? new Icon(VaadinIcon.CHECK) : new Icon(VaadinIcon.CLOSE);
	    icon.getStyle()
		    .set(STYLE_HEIGHT, STYLE_HEIGHT_16PX_VALUE)
		    .set(STYLE_WIDTH, STYLE_WIDTH_16PX_VALUE);

	    div.add(icon);
	    div.getStyle().set(STYLE_TEXT_ALIGN, STYLE_TEXT_ALIGN_VALUE);
	})).setFlexGrow(0)
		.setResizable(true)
		.setSortable(true)
		.setSortProperty(UserColumns.ADMINISTRATOR.getName())
		.setWidth(STYLE_WIDTH_150PX_VALUE)
		.setHeader(virtualUtil.getTranslation(UserColumns.ADMINISTRATOR.getValueForTranslation()));

	final Column<UserData> screenshotColumn = userGrid.addColumn(new ComponentRenderer<>(Div::new, (div, item) -> {
	    final Icon icon = item.isScreenshot() ? new Icon(VaadinIcon.CHECK) : new Icon(VaadinIcon.CLOSE);
	    icon.getStyle()
		    .set(STYLE_HEIGHT, STYLE_HEIGHT_16PX_VALUE)
		    .set(STYLE_WIDTH, STYLE_WIDTH_16PX_VALUE);

	    div.add(icon);
	    div.getStyle().set(STYLE_TEXT_ALIGN, STYLE_TEXT_ALIGN_VALUE);
	})).setFlexGrow(0)
		.setResizable(true)
		.setSortable(true)
		.setSortProperty(UserColumns.SCREENSHOT.getName())
		.setWidth(STYLE_WIDTH_150PX_VALUE)
		.setHeader(virtualUtil.getTranslation(UserColumns.SCREENSHOT.getValueForTranslation()));

	final Column<UserData> uploadColumn = userGrid.addColumn(new ComponentRenderer<>(Div::new, (div, item) -> {
	    final Icon icon = item.isUpload() ? new Icon(VaadinIcon.CHECK) : new Icon(VaadinIcon.CLOSE);
	    icon.getStyle()
		    .set(STYLE_HEIGHT, STYLE_HEIGHT_16PX_VALUE)
		    .set(STYLE_WIDTH, STYLE_WIDTH_16PX_VALUE);

	    div.add(icon);

	    div.getStyle().set(STYLE_TEXT_ALIGN, STYLE_TEXT_ALIGN_VALUE);
	})).setFlexGrow(0)
		.setResizable(true)
		.setSortable(true)
		.setSortProperty(UserColumns.UPLOAD.getName())
		.setWidth(STYLE_WIDTH_200PX_VALUE)
		.setHeader(virtualUtil.getTranslation(UserColumns.UPLOAD.getValueForTranslation()));

	final Column<UserData> downloadColumn = userGrid.addColumn(new ComponentRenderer<>(Div::new, (div, item) -> {
	    final Icon icon = item.isDownload() ? new Icon(VaadinIcon.CHECK) : new Icon(VaadinIcon.CLOSE);
	    icon.getStyle().set(STYLE_HEIGHT, STYLE_HEIGHT_16PX_VALUE).set(STYLE_WIDTH, STYLE_WIDTH_16PX_VALUE);

	    div.add(icon);
	    div.getStyle().set(STYLE_TEXT_ALIGN, STYLE_TEXT_ALIGN_VALUE);
	})).setFlexGrow(0)
		.setResizable(true)
		.setSortable(true)
		.setSortProperty(UserColumns.DOWNLOAD.getName())
		.setWidth(STYLE_WIDTH_200PX_VALUE)
		.setHeader(virtualUtil.getTranslation(UserColumns.DOWNLOAD.getValueForTranslation()));

	final Column<UserData> fullScreenColumn = userGrid.addColumn(new ComponentRenderer<>(Div::new, (div, item) -> {
	    final Icon icon = item.isFullScreen() ? new Icon(VaadinIcon.CHECK) : new Icon(VaadinIcon.CLOSE);
	    icon.getStyle().set(STYLE_HEIGHT, STYLE_HEIGHT_16PX_VALUE).set(STYLE_WIDTH, STYLE_WIDTH_16PX_VALUE);

	    div.add(icon);
	    div.getStyle().set(STYLE_TEXT_ALIGN, STYLE_TEXT_ALIGN_VALUE);
	})).setFlexGrow(0)
		.setResizable(true)
		.setSortable(true)
		.setSortProperty(UserColumns.FULL_SCREEN.getName())
		.setWidth(STYLE_WIDTH_200PX_VALUE)
		.setHeader(virtualUtil.getTranslation(UserColumns.FULL_SCREEN.getValueForTranslation()));

	final Column<UserData> enabledColumn = userGrid.addColumn(new ComponentRenderer<>(Div::new, (div, item) -> {
	    final Icon icon = item.isEnabled() ? new Icon(VaadinIcon.CHECK) : new Icon(VaadinIcon.CLOSE);
	    icon.getStyle()
		    .set(STYLE_HEIGHT, STYLE_HEIGHT_16PX_VALUE)
		    .set(STYLE_WIDTH, STYLE_WIDTH_16PX_VALUE);

	    div.add(icon);
	    div.getStyle().set(STYLE_TEXT_ALIGN, STYLE_TEXT_ALIGN_VALUE);
	})).setFlexGrow(0)
		.setResizable(true)
		.setSortable(true)
		.setSortProperty(UserColumns.ENABLED.getName())
		.setWidth(STYLE_WIDTH_130PX_VALUE)
		.setHeader(virtualUtil.getTranslation(UserColumns.ENABLED.getValueForTranslation()));

	// Built once per rendered row: the edit and delete buttons capture that row's item, and each
	// row may start two tooltip runners.
	editDeleteColumn = userGrid.addColumn(new ComponentRenderer<>(item -> {
	    final Button deleteButton = new Button(new Icon(VaadinIcon.TRASH), evt -> {
		// On confirm the remove dialog calls savingData; a non-null result removes the item this
		// button was rendered for, while null shows the generic save-error message.
		final UserRemoveDialog dialog = new UserRemoveDialog(item, virtualUtil) {
		    private static final long serialVersionUID = 2628864348848236761L;

		    @Override
		    public void savingData(UserData data) {
			if (Objects.nonNull(data)) {
			    removeUser(item);
			} else {
			    new DialogInfoUtil(virtualUtil.getTranslation("data.error.save"), virtualUtil.getTranslation("button.close")).open();
			}
		    }
		};
		dialog.open();
		// Selection follows open, so the row is highlighted while the dialog is showing.
		userGrid.select(item);
	    });

	    // Red trash icon sets the delete button apart from edit.
	    deleteButton.getStyle().set(STYLE_COLOR, STYLE_COLOR_RED_VALUE);

	    final Button editButton = new Button(new Icon(VaadinIcon.EDIT), evt -> {
		userGrid.select(item);

		editUserData(item).open();
	    });

	    // Tooltips are attached only when the tooltip setting is on; each runner gets its button,
	    // the translated text and the current UI, and is started through the runner service.
	    if (virtualUtil.isTooltipsVisible()) {
		final TooltipRunner deleteTooltipRunnable = new TooltipRunner(deleteButton, virtualUtil.getTranslation("button.delete"), UI.getCurrent());
		virtualUtil.startRunnerService(deleteTooltipRunnable);

		final TooltipRunner editTooltipRunnable = new TooltipRunner(editButton, virtualUtil.getTranslation("button.edit"), UI.getCurrent());
		virtualUtil.startRunnerService(editTooltipRunnable);
	    }

	    // Compact layout with no margin, padding or spacing so both buttons fit the fixed 100px
	    // column.
	    final HorizontalLayout layout = new HorizontalLayout(editButton, deleteButton);
	    layout.setMargin(false);
	    layout.setPadding(false);
	    layout.setSpacing(false);
	    layout.setSizeUndefined();

	    return layout;
	})).setFlexGrow(0).setWidth(STYLE_WIDTH_100PX_VALUE).setResizable(false);
	// Hidden when no users existed at construction; add, update and remove change it later.
	editDeleteColumn.setVisible(CollectionUtils.isNotEmpty(userDatas));

	// A second header row under the titles holds one filter component per data column, except the
	// actions column.
	final HeaderRow filterRow = userGrid.appendHeaderRow();

	// Text filters: an empty field removes the column's key so the database sees no filter for it,
	// while any other text, spaces included, is stored exactly as typed before the refresh.
	final TextField userNameFilter = new TextField();
	userNameFilter.setPlaceholder(virtualUtil.getTranslation("field.filter"));
	userNameFilter.setSizeFull();
	userNameFilter.setValueChangeMode(ValueChangeMode.LAZY);
	userNameFilter.setValueChangeTimeout(FILTER_VALUE_CHANGE_TIMEOUT);
	userNameFilter.addValueChangeListener(evt -> {
	    if (userNameFilter.isEmpty()) {
		filterMap.remove(UserColumns.USERNAME);
	    } else {
		filterMap.put(UserColumns.USERNAME, userNameFilter.getValue());
	    }
	    dataProvider.refreshAll();
	});
	filterRow.getCell(userNameColumn).setComponent(userNameFilter);

	final TextField firstNameFilter = new TextField();
	firstNameFilter.setPlaceholder(virtualUtil.getTranslation("field.filter"));
	firstNameFilter.setSizeFull();
	firstNameFilter.setValueChangeMode(ValueChangeMode.LAZY);
	firstNameFilter.setValueChangeTimeout(FILTER_VALUE_CHANGE_TIMEOUT);
	firstNameFilter.addValueChangeListener(evt -> {
	    if (firstNameFilter.isEmpty()) {
		filterMap.remove(UserColumns.FULLNAME);
	    } else {
		filterMap.put(UserColumns.FULLNAME, firstNameFilter.getValue());
	    }
	    dataProvider.refreshAll();
	});
	filterRow.getCell(firstNameColumn).setComponent(firstNameFilter);

	final TextField applicationsGroupFilter = new TextField();
	applicationsGroupFilter.setPlaceholder(virtualUtil.getTranslation("field.filter"));
	applicationsGroupFilter.setSizeFull();
	applicationsGroupFilter.setValueChangeMode(ValueChangeMode.LAZY);
	applicationsGroupFilter.setValueChangeTimeout(FILTER_VALUE_CHANGE_TIMEOUT);
	applicationsGroupFilter.addValueChangeListener(evt -> {
	    if (applicationsGroupFilter.isEmpty()) {
		filterMap.remove(UserColumns.APPLICATIONS_GROUP);
	    } else {
		filterMap.put(UserColumns.APPLICATIONS_GROUP, applicationsGroupFilter.getValue());
	    }
	    dataProvider.refreshAll();
	});
	filterRow.getCell(applicationsGroupColumn).setComponent(applicationsGroupFilter);

	final TextField applicationFilter = new TextField();
	applicationFilter.setPlaceholder(virtualUtil.getTranslation("field.filter"));
	applicationFilter.setSizeFull();
	applicationFilter.setValueChangeMode(ValueChangeMode.LAZY);
	applicationFilter.setValueChangeTimeout(FILTER_VALUE_CHANGE_TIMEOUT);
	applicationFilter.addValueChangeListener(evt -> {
	    if (applicationFilter.isEmpty()) {
		filterMap.remove(UserColumns.APPLICATION);
	    } else {
		filterMap.put(UserColumns.APPLICATION, applicationFilter.getValue());
	    }
	    dataProvider.refreshAll();
	});
	filterRow.getCell(applicationColumn).setComponent(applicationFilter);

	final TextField maxApplicationsFilter = new TextField();
	maxApplicationsFilter.setPlaceholder(virtualUtil.getTranslation("field.filter"));
	maxApplicationsFilter.setSizeFull();
	maxApplicationsFilter.setValueChangeMode(ValueChangeMode.LAZY);
	maxApplicationsFilter.setValueChangeTimeout(FILTER_VALUE_CHANGE_TIMEOUT);
	maxApplicationsFilter.addValueChangeListener(evt -> {
	    if (maxApplicationsFilter.isEmpty()) {
		filterMap.remove(UserColumns.APPLICATION_MAX);
	    } else {
		filterMap.put(UserColumns.APPLICATION_MAX, maxApplicationsFilter.getValue());
	    }
	    dataProvider.refreshAll();
	});
	filterRow.getCell(maxApplicationsColumn).setComponent(maxApplicationsFilter);

	final TextField maxFileSizeFilter = new TextField();
	maxFileSizeFilter.setPlaceholder(virtualUtil.getTranslation("field.filter"));
	maxFileSizeFilter.setSizeFull();
	maxFileSizeFilter.setValueChangeMode(ValueChangeMode.LAZY);
	maxFileSizeFilter.setValueChangeTimeout(FILTER_VALUE_CHANGE_TIMEOUT);
	maxFileSizeFilter.addValueChangeListener(evt -> {
	    if (maxFileSizeFilter.isEmpty()) {
		filterMap.remove(UserColumns.FILE_SIZE);
	    } else {
		filterMap.put(UserColumns.FILE_SIZE, maxFileSizeFilter.getValue());
	    }
	    dataProvider.refreshAll();
	});
	filterRow.getCell(maxFileSizeColumn).setComponent(maxFileSizeFilter);

	// Labels for the three-way choice; listeners compare the selected text against these, so the
	// translations must differ, otherwise e.g. a yes label equal to the all label would set the
	// true filter instead of clearing it.
	final String filterAll = virtualUtil.getTranslation("data.filter.all");
	final String filterNo = virtualUtil.getTranslation("data.filter.no");
	final String filterYes = virtualUtil.getTranslation("data.filter.yes");

	// Custom values are off, so the box holds one of the three labels or null when cleared; null
	// and the all label both remove the key, yes stores the string true, no stores false.
	final ComboBox<String> administratorFilter = new ComboBox<>();
	administratorFilter.setAllowCustomValue(false);
	administratorFilter.setClassName(STYLE_GRID_COMBOBOX);
	administratorFilter.setItems(filterAll, filterYes, filterNo);
	administratorFilter.setValue(filterAll);
	administratorFilter.setSizeFull();
	administratorFilter.addValueChangeListener(evt -> {
	    if (StringUtils.equals(administratorFilter.getValue(), filterYes)) {
		filterMap.put(UserColumns.ADMINISTRATOR, Boolean.TRUE.toString());
	    } else if (StringUtils.equals(administratorFilter.getValue(), filterNo)) {
		filterMap.put(UserColumns.ADMINISTRATOR, Boolean.FALSE.toString());
	    } else {
		filterMap.remove(UserColumns.ADMINISTRATOR);
	    }

	    dataProvider.refreshAll();
	});
	filterRow.getCell(administratorColumn).setComponent(administratorFilter);

	final ComboBox<String> screenshotFilter = new ComboBox<>();
	screenshotFilter.setAllowCustomValue(false);
	screenshotFilter.setClassName(STYLE_GRID_COMBOBOX);
	screenshotFilter.setItems(filterAll, filterYes, filterNo);
	screenshotFilter.setValue(filterAll);
	screenshotFilter.setSizeFull();
	screenshotFilter.addValueChangeListener(evt -> {
	    if (StringUtils.equals(screenshotFilter.getValue(), filterYes)) {
		filterMap.put(UserColumns.SCREENSHOT, Boolean.TRUE.toString());
	    } else if (StringUtils.equals(screenshotFilter.getValue(), filterNo)) {
		filterMap.put(UserColumns.SCREENSHOT, Boolean.FALSE.toString());
	    } else {
		filterMap.remove(UserColumns.SCREENSHOT);
	    }

	    dataProvider.refreshAll();
	});
	filterRow.getCell(screenshotColumn).setComponent(screenshotFilter);

	final ComboBox<String> uploadFilter = new ComboBox<>();
	uploadFilter.setAllowCustomValue(false);
	uploadFilter.setClassName(STYLE_GRID_COMBOBOX);
	uploadFilter.setItems(filterAll, filterYes, filterNo);
	uploadFilter.setValue(filterAll);
	uploadFilter.setSizeFull();
	uploadFilter.addValueChangeListener(evt -> {
	    if (StringUtils.equals(uploadFilter.getValue(), filterYes)) {
		filterMap.put(UserColumns.UPLOAD, Boolean.TRUE.toString());
	    } else if (StringUtils.equals(uploadFilter.getValue(), filterNo)) {
		filterMap.put(UserColumns.UPLOAD, Boolean.FALSE.toString());
	    } else {
		filterMap.remove(UserColumns.UPLOAD);
	    }

	    dataProvider.refreshAll();
	});
	filterRow.getCell(uploadColumn).setComponent(uploadFilter);

	final ComboBox<String> downloadFilter = new ComboBox<>();
	downloadFilter.setAllowCustomValue(false);
	downloadFilter.setClassName(STYLE_GRID_COMBOBOX);
	downloadFilter.setItems(filterAll, filterYes, filterNo);
	downloadFilter.setValue(filterAll);
	downloadFilter.setSizeFull();
	downloadFilter.addValueChangeListener(evt -> {
	    if (StringUtils.equals(downloadFilter.getValue(), filterYes)) {
		filterMap.put(UserColumns.DOWNLOAD, Boolean.TRUE.toString());
	    } else if (StringUtils.equals(downloadFilter.getValue(), filterNo)) {
		filterMap.put(UserColumns.DOWNLOAD, Boolean.FALSE.toString());
	    } else {
		filterMap.remove(UserColumns.DOWNLOAD);
	    }

	    dataProvider.refreshAll();
	});
	filterRow.getCell(downloadColumn).setComponent(downloadFilter);

	final ComboBox<String> fullScreenFilter = new ComboBox<>();
	fullScreenFilter.setAllowCustomValue(false);
	fullScreenFilter.setClassName(STYLE_GRID_COMBOBOX);
	fullScreenFilter.setItems(filterAll, filterYes, filterNo);
	fullScreenFilter.setValue(filterAll);
	fullScreenFilter.setSizeFull();
	fullScreenFilter.addValueChangeListener(evt -> {
	    if (StringUtils.equals(fullScreenFilter.getValue(), filterYes)) {
		filterMap.put(UserColumns.FULL_SCREEN, Boolean.TRUE.toString());
	    } else if (StringUtils.equals(fullScreenFilter.getValue(), filterNo)) {
		filterMap.put(UserColumns.FULL_SCREEN, Boolean.FALSE.toString());
	    } else {
		filterMap.remove(UserColumns.FULL_SCREEN);
	    }

	    dataProvider.refreshAll();
	});
	filterRow.getCell(fullScreenColumn).setComponent(fullScreenFilter);

	final ComboBox<String> enabledFilter = new ComboBox<>();
	enabledFilter.setAllowCustomValue(false);
	enabledFilter.setClassName(STYLE_GRID_COMBOBOX);
	enabledFilter.setItems(filterAll, filterYes, filterNo);
	enabledFilter.setValue(filterAll);
	enabledFilter.setSizeFull();
	enabledFilter.addValueChangeListener(evt -> {
	    if (StringUtils.equals(enabledFilter.getValue(), filterYes)) {
		filterMap.put(UserColumns.ENABLED, Boolean.TRUE.toString());
	    } else if (StringUtils.equals(enabledFilter.getValue(), filterNo)) {
		filterMap.put(UserColumns.ENABLED, Boolean.FALSE.toString());
	    } else {
		filterMap.remove(UserColumns.ENABLED);
	    }

	    dataProvider.refreshAll();
	});
	filterRow.getCell(enabledColumn).setComponent(enabledFilter);
    }

    /**
     * Builds but does not open an edit dialog for an existing row; callers open it. savingData
     * closes the dialog only when the chosen add or update returns true, so a failed save leaves
     * the form open with its entries.
     */
    private UserEditDialog editUserData(UserData item) {
	return new UserEditDialog(item.getId(), item, database, virtualUtil) {
	    private static final long serialVersionUID = 601871212063757874L;

	    @Override
	    public void savingData(final UserData data, final List<ApplicationsGroupData> applicationsGroupDatas, final List<ApplicationData> applicationDatas) {
		if (Objects.nonNull(data)) {
		    boolean closeDialog = true;

		    // A user the database can find by id goes down the update path; any other id is
		    // inserted as a new user.
		    if (Objects.nonNull(database.getUser(data.getId().longValue()))) {
			closeDialog = updateUser(data, applicationsGroupDatas, applicationDatas);
		    } else {
			closeDialog = addUser(data, applicationsGroupDatas, applicationDatas);
		    }

		    if (closeDialog) {
			close();
		    }
		} else {
		    new DialogInfoUtil(virtualUtil.getTranslation("data.error.save"), virtualUtil.getTranslation("button.close")).open();
		}
	    }
	};
    }

    /**
     * Inserts the user and stores the id the database returns, where -1 signals failure and shows
     * the add-error message. On success it deletes any links the database reports for that id and
     * writes the given groups and applications, so stored links match the lists, then updates the
     * list, refreshes, and selects the row. Returns true only on success; null userData shows the
     * generic save error. Both lists must be non-null, since forEach is called on them.
     */
    public boolean addUser(UserData userData, List<ApplicationsGroupData> applicationsGroupDatas, List<ApplicationData> applicationDatas) {
	if (Objects.nonNull(userData)) {
	    userData.setId(database.addUser(userData));

	    if (!Objects.equals(userData.getId(), Long.valueOf(-1))) {
		database.getUserApplicationGroups(userData).forEach(e -> {
		    database.removeUserApplicationsGroup(e);
		});

		applicationsGroupDatas.forEach(application -> {
		    database.addUserApplicationsGroup(userData, application);
		});

		database.getUserApplications(userData).forEach(e -> {
		    database.removeUserApplication(e);
		});

		applicationDatas.forEach(application -> {
		    database.addUserApplication(userData, application);
		});

		userDatas.add(userData);
		dataProvider.refreshAll();
		userGrid.select(userData);
		editDeleteColumn.setVisible(CollectionUtils.isNotEmpty(userDatas));

		return true;
	    } else {
		new DialogInfoUtil(virtualUtil.getTranslation("user.error.add"), virtualUtil.getTranslation("button.close")).open();
	    }
	} else {
	    new DialogInfoUtil(virtualUtil.getTranslation("data.error.save"), virtualUtil.getTranslation("button.close")).open();
	}

	return false;
    }

    /**
     * Builds a UserData from the separate values and delegates, so it returns true under exactly
     * the same conditions.
     */
    public boolean addUser(long userId, String userName, String fullName, int maxApplications, int maxFileSize, boolean administrator,
	    boolean screenshot, boolean upload, boolean download, boolean fullScreen, boolean enabled, List<ApplicationsGroupData> applicationsGroupDatas,
	    List<ApplicationData> applicationDatas) {
	return addUser(new UserData(userId, userName, fullName, maxApplications, maxFileSize, administrator, screenshot, upload, download, fullScreen, enabled),
		applicationsGroupDatas, applicationDatas);
    }

    /**
     * Returns true only when the database removes the user row. On failure the collected links are
     * written back, groups before applications, and the remove-error message is shown; null input
     * shows the generic save error.
     */
    public boolean removeUser(UserData userData) {
	if (Objects.nonNull(userData)) {
	    // Application and group links are deleted before the user row itself, and written back if
	    // the user row cannot be removed.
	    final List<ApplicationData> removedApplications = new ArrayList<>();
	    database.getUserApplications(userData).forEach(e -> {
		// Null entries add nothing to the restore list but are still passed on for removal.
		if (Objects.nonNull(e)) {
		    removedApplications.add(e.getApplicationData());
		}
		database.removeUserApplication(e);
	    });

	    final List<ApplicationsGroupData> removedGroups = new ArrayList<>();
	    database.getUserApplicationGroups(userData).forEach(e -> {
		if (Objects.nonNull(e)) {
		    removedGroups.add(e.getApplicationsGroupData());
		}
		database.removeUserApplicationsGroup(e);
	    });

	    // Selection is cleared before the row leaves the list, and the action column is hidden
	    // once the last user is gone.
	    if (database.removeUser(userData)) {
		userGrid.deselectAll();
		userDatas.remove(userData);

		dataProvider.refreshAll();
		editDeleteColumn.setVisible(CollectionUtils.isNotEmpty(userDatas));

		return true;
	    }

	    removedGroups.forEach(group -> {
		database.addUserApplicationsGroup(userData, group);
	    });

	    removedApplications.forEach(application -> {
		database.addUserApplication(userData, application);
	    });

	    new DialogInfoUtil(virtualUtil.getTranslation("user.error.remove"), virtualUtil.getTranslation("button.close")).open();
	} else {
	    new DialogInfoUtil(virtualUtil.getTranslation("data.error.save"), virtualUtil.getTranslation("button.close")).open();
	}

	return false;
    }

    /**
     * Looks the user up by id and delegates; if the lookup yields null, the null branch shows the
     * generic save-error message and false is returned.
     */
    public boolean removeUser(int userId) {
	return removeUser(database.getUser(userId));
    }

    /**
     * Writes the user row first and, only if that succeeds, replaces every group and application
     * link by deleting the stored ones and adding each given one. The local entry with the same id
     * is then swapped for the new object, the grid refreshed and the row selected. A failed update
     * passes the user name to the save-error translation; null input shows the plain message.
     * Returns true only on success.
     */
    public boolean updateUser(UserData userData, List<ApplicationsGroupData> applicationsGroupDatas, List<ApplicationData> applicationDatas) {
	if (Objects.nonNull(userData)) {
	    if (database.updateUser(userData)) {
		database.getUserApplicationGroups(userData).forEach(applicationsGroupData -> {
		    database.removeUserApplicationsGroup(applicationsGroupData);
		});

		applicationsGroupDatas.forEach(applicationsGroup -> {
		    database.addUserApplicationsGroup(userData, applicationsGroup);
		});

		database.getUserApplications(userData).forEach(application -> {
		    database.removeUserApplication(application);
		});

		applicationDatas.forEach(application -> {
		    database.addUserApplication(userData, application);
		});

		// Matches by id rather than equals, so the old entry is replaced even when the dialog
		// hands back a different object, and the list size stays the same.
		userDatas.removeIf(data -> {
		    return Objects.equals(data.getId(), userData.getId());
		});
		userDatas.add(userData);

		dataProvider.refreshAll();
		userGrid.select(userData);
		editDeleteColumn.setVisible(CollectionUtils.isNotEmpty(userDatas));

		return true;
	    }

	    new DialogInfoUtil(virtualUtil.getTranslation("data.error.save", userData.getUserName()), virtualUtil.getTranslation("button.close")).open();
	} else {
	    new DialogInfoUtil(virtualUtil.getTranslation("data.error.save"), virtualUtil.getTranslation("button.close")).open();
	}

	return false;
    }

    /**
     * Builds a UserData from the separate values and delegates to updateUser, with the same return
     * rule.
     */
    public boolean updateUser(long userId, String userName, String fullName, int maxApplications, int maxFileSize, boolean administrator,
	    boolean screenshot, boolean upload, boolean download, boolean fullScreen, boolean enabled, List<ApplicationsGroupData> applicationsGroupDatas,
	    List<ApplicationData> applicationDatas) {
	return updateUser(new UserData(userId, userName, fullName, maxApplications, maxFileSize, administrator, screenshot, upload, download, fullScreen, enabled),
		applicationsGroupDatas, applicationDatas);
    }

    /**
     * Opens an edit dialog seeded with id 0 and an empty UserData. Its savingData inserts the user
     * and, when the returned id is not -1, adds each chosen group and application link without
     * first clearing stored ones, updates the list and grid, and closes. An id of -1 shows the
     * user.error.exists message with the user name and keeps the dialog open; null data shows the
     * generic save error.
     */
    public void addNewUser() {
	final UserEditDialog dialog = new UserEditDialog(Long.valueOf(0), new UserData(), database, virtualUtil) {
	    private static final long serialVersionUID = 4381057068266036061L;

	    @Override
	    public void savingData(final UserData userData, final List<ApplicationsGroupData> applicationsGroupDatas, final List<ApplicationData> applicationDatas) {
		if (Objects.nonNull(userData)) {
		    userData.setId(database.addUser(userData));

		    if (!Objects.equals(userData.getId(), Long.valueOf(-1))) {
			applicationsGroupDatas.forEach(application -> {
			    database.addUserApplicationsGroup(userData, application);
			});

			applicationDatas.forEach(application -> {
			    database.addUserApplication(userData, application);
			});

			userDatas.add(userData);
			dataProvider.refreshAll();
			userGrid.select(userData);
			editDeleteColumn.setVisible(CollectionUtils.isNotEmpty(userDatas));

			close();
		    } else {
			new DialogInfoUtil(virtualUtil.getTranslation("user.error.exists", userData.getUserName()), virtualUtil.getTranslation("button.close")).open();
		    }
		} else {
		    new DialogInfoUtil(virtualUtil.getTranslation("data.error.save"), virtualUtil.getTranslation("button.close")).open();
		}
	    }
	};

	dialog.open();
    }
}
