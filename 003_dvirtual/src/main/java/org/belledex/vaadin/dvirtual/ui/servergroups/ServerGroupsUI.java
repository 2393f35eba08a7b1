/*
 * Shows server groups in a lazily loaded Vaadin grid with sortable columns, a filter in each
 * column header, and edit and delete buttons on every row. Each fetch passes the offset, limit,
 * sort orders and the shared filterMap to the database, and each filter listener edits filterMap
 * and then calls refreshAll. The edit and add dialogs send saved data back through savingData to
 * the add and update methods. Those methods write to the database, keep the local
 * serversGroupDatas list in step, refresh the grid and show or hide the action column. The
 * two-argument constructor needs the no-argument one to run first, because that is where filterMap
 * is created.
 */
package org.belledex.vaadin.dvirtual.ui.servergroups;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.button.ButtonVariant;
import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.component.grid.Grid;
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
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.belledex.vaadin.dvirtual.database.Database;
import org.belledex.vaadin.dvirtual.database.columns.ServersGroupColumns;
import org.belledex.vaadin.dvirtual.database.data.ServerData;
import org.belledex.vaadin.dvirtual.database.data.ServersGroupData;
import org.belledex.vaadin.dvirtual.runners.TooltipRunner;
import org.belledex.vaadin.dvirtual.utils.VirtualUtil;
import org.belledex.vaadin.dvirtual.utils.dialog.DialogInfoUtil;

public class ServerGroupsUI extends VerticalLayout {

	private static final long serialVersionUID = -5388407159083971045L;

	/**
	 * Delay in milliseconds that LAZY value change mode waits after the last keystroke before a
	 * text filter fires.
	 */
	private static final int FILTER_VALUE_CHANGE_TIMEOUT = 500;

	/**
	 * Largest number of server entries drawn in one cell; when a group has more servers than this,
	 * the last slot holds a "show" button instead, so only three names appear.
	 */
	private static final int MAX_ELEMENTS_IN_ROW = 4;

	/**
	 * Number of rows the grid asks the data provider for in each fetch.
	 */
	private static final int VISIBLE_ROWS = 50;

	/**
	 * Compared with the number of applications that use a group, to choose which delete message to
	 * show.
	 */
	private static final long NO_ELEMENTS = 0;

	private static final String CLASS_SETTINGS = "settings";

	private static final String CLASS_GRID_GROUPS = "grid-groups";

	private static final String CLASS_GRID_GROUPS_BUTTON = "grid-groups-button";

	private static final String CLASS_GRID_GROUPS_ICON = "grid-groups-icon";

	private static final String CLASS_GRID_GROUPS_LABEL = "grid-groups-label";

	/**
	 * Label format used when a server has a non-blank note, for example "web (primary)".
	 */
	private static final String NAME_WITH_NOTE = "%s (%s)";

	private static final String STYLE_COLOR = "color";

	private static final String STYLE_COLOR_RED_VALUE = "red";

	private static final String STYLE_DISPLAY = "display";

	private static final String STYLE_DISPLAY_VALUE = "grid";

	private static final String STYLE_GRID_COMBOBOX = "grid-combobox";

	private static final String STYLE_HEIGHT = "height";

	private static final String STYLE_HEIGHT_16PX_VALUE = "16px";

	private static final String STYLE_MARGIN_BOTTOM = "margin-bottom";

	private static final String STYLE_MARGIN_LEFT = "margin-left";

	private static final String STYLE_MARGIN_RIGHT = "margin-right";

	private static final String STYLE_MARGIN_TOP = "margin-top";

	private static final String STYLE_MARGIN_0PX_VALUE = "0px";

	private static final String STYLE_MARGIN_1PX_VALUE = "1px";

	private static final String STYLE_TEXT_ALIGN = "text-align";

	private static final String STYLE_TEXT_ALIGN_VALUE = "center";

	private static final String STYLE_WIDTH = "width";

	private static final String STYLE_WIDTH_100PX_VALUE = "100px";

	private static final String STYLE_WIDTH_130PX_VALUE = "130px";

	private static final String STYLE_WIDTH_150PX_VALUE = "150px";

	private static final String STYLE_WIDTH_16PX_VALUE = "16px";

	/**
	 * All groups, loaded once in the constructor and then kept in step by the add, update and
	 * remove methods; here it is read only to decide whether the edit/delete column is visible.
	 */
	private transient List<ServersGroupData> serversGroupDatas = null;
	/**
	 * Active filter text for each column; a missing key means no filter on that column. Both data
	 * provider callbacks read it on every query, and the header filter listeners write to it.
	 */
	private transient Map<ServersGroupColumns, String> filterMap = null;

	private Database database = null;
	private DataProvider<ServersGroupData, Void> dataProvider = null;
	private Grid<ServersGroupData> serversGroupGrid = null;
	private Grid.Column<ServersGroupData> editDeleteColumn = null;
	private VirtualUtil virtualUtil = null;

	/**
	 * Sets the layout and creates filterMap; the other constructor calls this first so the
	 * provider callbacks and filter listeners never find filterMap null.
	 */
	public ServerGroupsUI() {
		setMargin(false);
		setSpacing(true);
		setSizeFull();
		addClassName(CLASS_SETTINGS);

		filterMap = new EnumMap<>(ServersGroupColumns.class);
	}

	public ServerGroupsUI(Database database, VirtualUtil virtualUtil) {
		this();
		this.database = database;
		this.virtualUtil = virtualUtil;

		// The fetch callback turns each grid sort order into a string: ascending uses the column's
		// sort property as it is, and descending adds a "-" in front, so a descending name sort
		// becomes "-" followed by the NAME property.
		dataProvider = DataProvider.fromCallbacks(query -> {
			int offset = query.getOffset();
			int limit = query.getLimit();
			List<String> orders = new ArrayList<>();
			query.getSortOrders().forEach(order -> orders
					.add(SortDirection.DESCENDING.equals(order.getDirection()) ? "-" + order.getSorted() : order.getSorted()));
			// The count callback below uses the same filterMap, so the row count and the fetched
			// pages always match the same filter.
			return new ArrayList<>(database.getServerGroups(offset, limit, filterMap, orders)).stream();
		}, query -> database.getServerGroupsRows(filterMap).intValue());

		// Used only for the action column's visibility rule; the grid rows themselves come from
		// the data provider.
		serversGroupDatas = new ArrayList<>(database.getAllServerGroups());

		serversGroupGrid = new Grid<>();
		serversGroupGrid.setDataProvider(dataProvider);
		serversGroupGrid.setPageSize(VISIBLE_ROWS);
		serversGroupGrid.getStyle().set(STYLE_DISPLAY, STYLE_DISPLAY_VALUE).set(STYLE_MARGIN_LEFT, STYLE_MARGIN_1PX_VALUE)
				.set(STYLE_MARGIN_RIGHT, STYLE_MARGIN_1PX_VALUE);
		// Double-clicking a row selects it and opens the edit dialog for that group, the same as
		// the edit button does.
		serversGroupGrid.addItemDoubleClickListener(event -> {
			serversGroupGrid.select(event.getItem());
			serversGroupEditDialog(event.getItem()).open();
		});

		add(serversGroupGrid);

		// The sort property given here is the string the fetch callback receives in its orders
		// list.
		Grid.Column<ServersGroupData> nameColumn = serversGroupGrid.addColumn(ServersGroupData::getName).setFlexGrow(1).setResizable(true)
				.setSortable(true).setSortProperty(ServersGroupColumns.NAME.getName()).setWidth(STYLE_WIDTH_150PX_VALUE)
				.setHeader(virtualUtil.getTranslation(ServersGroupColumns.NAME.getValueForTranslation()));

		Grid.Column<ServersGroupData> noteColumn = serversGroupGrid.addColumn(ServersGroupData::getNote).setFlexGrow(3).setResizable(true)
				.setSortable(true).setSortProperty(ServersGroupColumns.NOTE.getName())
				.setHeader(virtualUtil.getTranslation(ServersGroupColumns.NOTE.getValueForTranslation()));

		// This column has no sort property and is not sortable; its cell shows up to
		// MAX_ELEMENTS_IN_ROW servers for the group.
		Grid.Column<ServersGroupData> serverColumn = serversGroupGrid
				.addColumn(new ComponentRenderer<>(Div::new, (serversDiv, serversGroupData) -> {
					// Sorts a copy of the group's servers by name, so the order in the group
					// itself does not change.
					List<ServerData> serverDatas = new ArrayList<>(serversGroupData.getServerDatas()).stream()
							.sorted(Comparator.comparing(ServerData::getName)).collect(Collectors.toList());

					// Walks only the first min(4, size) indices and skips null entries. With six
					// servers, indices 0 to 3 run, and index 3 meets both index >= 3 and 6 > 4, so
					// it becomes the show button. With exactly four servers the size test fails,
					// and all four appear as labels.
					IntStream.range(0, Math.min(MAX_ELEMENTS_IN_ROW, serverDatas.size())).filter(index -> Objects.nonNull(serverDatas.get(index)))
							.forEach(index -> {
								Div serverDiv = new Div();
								ServerData serverData = serverDatas.get(index);

								// "Show" button in the last slot when there are more servers than fit in the row
								if (index >= MAX_ELEMENTS_IN_ROW - 1 && serverDatas.size() > MAX_ELEMENTS_IN_ROW) {
									Button serversButton = new Button(virtualUtil.getTranslation("button.show"), clickEvent -> {
										serversGroupGrid.select(serversGroupData);
										serversGroupEditDialog(serversGroupData).open();
									});
									serversButton.setWidthFull();
									serversButton.addClassName(CLASS_GRID_GROUPS_BUTTON);
									serversButton.addThemeVariants(ButtonVariant.LUMO_CONTRAST);
									serverDiv.addClassName(CLASS_GRID_GROUPS);
									serverDiv.add(serversButton);
									serverDiv.getStyle().set(STYLE_MARGIN_BOTTOM, STYLE_MARGIN_0PX_VALUE).set(STYLE_MARGIN_TOP,
											STYLE_MARGIN_0PX_VALUE);
								} else {
									// Shows just the name when the note is blank, otherwise "name
									// (note)".
									Label label = new Label((StringUtils.isBlank(serverData.getNote())) ? serverData.getName()
											: String.format(NAME_WITH_NOTE, serverData.getName(), serverData.getNote()));
									label.addClassName(CLASS_GRID_GROUPS_LABEL);
									// A check icon marks an enabled server and a close icon a
									// disabled one.
									Icon icon = (serverData.isEnabled()) ? new Icon(VaadinIcon.CHECK) : new Icon(VaadinIcon.CLOSE);
									icon.addClassName(CLASS_GRID_GROUPS_ICON);
									serverDiv.addClassName(CLASS_GRID_GROUPS);
									serverDiv.add(icon);
									serverDiv.add(label);
								}

								serversDiv.add(serverDiv);
							});
				})).setFlexGrow(2).setResizable(true).setHeader(virtualUtil.getTranslation(ServersGroupColumns.SERVER.getValueForTranslation()));

		// Centred 16px status icon; it sorts by the ENABLED property even though the cell shows
		// only an icon.
		Grid.Column<ServersGroupData> enabledColumn = serversGroupGrid.addColumn(new ComponentRenderer<>(Div::new, (div, serversGroupData) -> {
			Icon icon = (serversGroupData.isEnabled()) ? new Icon(VaadinIcon.CHECK) : new Icon(VaadinIcon.CLOSE);
			icon.getStyle().set(STYLE_HEIGHT, STYLE_HEIGHT_16PX_VALUE).set(STYLE_WIDTH, STYLE_WIDTH_16PX_VALUE);
			div.add(icon);
			div.getStyle().set(STYLE_TEXT_ALIGN, STYLE_TEXT_ALIGN_VALUE);
		})).setFlexGrow(0).setResizable(true).setSortable(true).setSortProperty(ServersGroupColumns.ENABLED.getName()).setWidth(STYLE_WIDTH_130PX_VALUE)
				.setHeader(virtualUtil.getTranslation(ServersGroupColumns.ENABLED.getValueForTranslation()));

		// Builds a new edit/delete pair for each rendered row, and each button's listener holds
		// that row's group.
		editDeleteColumn = serversGroupGrid.addColumn(new ComponentRenderer<Component, ServersGroupData>(serversGroupData -> {
			Button deleteButton = new Button(new Icon(VaadinIcon.TRASH), clickEvent -> {
				// Counts the applications that still use this group, so the confirmation can warn
				// about them before removal.
				boolean noElements = database.getApplicationServersGroupRows(serversGroupData) == NO_ELEMENTS;
				String message = (noElements) ? virtualUtil.getTranslation("servers_group.remove", serversGroupData.getName())
						: virtualUtil.getTranslation("servers_group.remove.application", serversGroupData.getName());
				// Confirming in the dialog calls savingData, which passes this row's group to
				// removeServersGroup.
				ServersGroupRemoveDialog dialog = new ServersGroupRemoveDialog(message, virtualUtil) {

					private static final long serialVersionUID = -1288407159083971045L;

					@Override
					public void savingData() {
						removeServersGroup(serversGroupData);
					}
				};
				dialog.open();
				// Selects the row so the user can see which group the open dialog is about.
				serversGroupGrid.select(serversGroupData);
			});
			deleteButton.getStyle().set(STYLE_COLOR, STYLE_COLOR_RED_VALUE);

			Button editButton = new Button(new Icon(VaadinIcon.EDIT), clickEvent -> {
				serversGroupGrid.select(serversGroupData);
				serversGroupEditDialog(serversGroupData).open();
			});

			// Start tooltip service
			if (virtualUtil.isTooltipsVisible()) {
				// Delete
				TooltipRunner tooltipRunner1 = new TooltipRunner(deleteButton, virtualUtil.getTranslation("button.delete"), UI.getCurrent());
				virtualUtil.startRunnerService(tooltipRunner1);

				// Edit
				TooltipRunner tooltipRunner2 = new TooltipRunner(editButton, virtualUtil.getTranslation("button.edit"), UI.getCurrent());
				virtualUtil.startRunnerService(tooltipRunner2);
			}

			HorizontalLayout layout = new HorizontalLayout(editButton, deleteButton);
			layout.setMargin(false);
			layout.setPadding(false);
			layout.setSpacing(false);
			layout.setSizeUndefined();
			return layout;
		})).setFlexGrow(0).setResizable(false).setWidth(STYLE_WIDTH_100PX_VALUE);
		// The action column starts hidden when the database returned no groups.
		editDeleteColumn.setVisible(CollectionUtils.isNotEmpty(serversGroupDatas));

		// A second header row that holds one filter component under each column.
		HeaderRow filterRow = serversGroupGrid.appendHeaderRow();

		// Name filter
		TextField nameFilter = new TextField();
		nameFilter.setPlaceholder(virtualUtil.getTranslation("field.filter"));
		nameFilter.setSizeFull();
		nameFilter.setValueChangeMode(ValueChangeMode.LAZY);
		nameFilter.setValueChangeTimeout(FILTER_VALUE_CHANGE_TIMEOUT);
		// Clearing the field removes the NAME key rather than storing an empty string; refreshAll
		// then runs the count and fetch callbacks again with the new filterMap.
		nameFilter.addValueChangeListener(event -> {
			if (nameFilter.isEmpty()) {
				filterMap.remove(ServersGroupColumns.NAME);
			} else {
				filterMap.put(ServersGroupColumns.NAME, nameFilter.getValue());
			}
			dataProvider.refreshAll();
		});
		filterRow.getCell(nameColumn).setComponent(nameFilter);

		// Note filter
		TextField noteFilter = new TextField();
		noteFilter.setPlaceholder(virtualUtil.getTranslation("field.filter"));
		noteFilter.setSizeFull();
		noteFilter.setValueChangeMode(ValueChangeMode.LAZY);
		noteFilter.setValueChangeTimeout(FILTER_VALUE_CHANGE_TIMEOUT);
		// Same rule as the name filter, applied to the NOTE key.
		noteFilter.addValueChangeListener(event -> {
			if (noteFilter.isEmpty()) {
				filterMap.remove(ServersGroupColumns.NOTE);
			} else {
				filterMap.put(ServersGroupColumns.NOTE, noteFilter.getValue());
			}
			dataProvider.refreshAll();
		});
		filterRow.getCell(noteColumn).setComponent(noteFilter);

		// Servers filter
		TextField serverFilter = new TextField();
		serverFilter.setPlaceholder(virtualUtil.getTranslation("field.filter"));
		serverFilter.setSizeFull();
		serverFilter.setValueChangeMode(ValueChangeMode.LAZY);
		serverFilter.setValueChangeTimeout(FILTER_VALUE_CHANGE_TIMEOUT);
		// Filters on the SERVER key, even though the server column itself cannot be sorted.
		serverFilter.addValueChangeListener(event -> {
			if (serverFilter.isEmpty()) {
				filterMap.remove(ServersGroupColumns.SERVER);
			} else {
				filterMap.put(ServersGroupColumns.SERVER, serverFilter.getValue());
			}
			dataProvider.refreshAll();
		});
		filterRow.getCell(serverColumn).setComponent(serverFilter);

		// Enabled filter
		String filterAll = virtualUtil.getTranslation("data.filter.all");
		String filterNo = virtualUtil.getTranslation("data.filter.no");
		String filterYes = virtualUtil.getTranslation("data.filter.yes");

		// Three choices: all, yes and no; custom values are blocked, so only these or an empty
		// value can arrive.
		ComboBox<String> enabledFilter = new ComboBox<>();
		enabledFilter.setAllowCustomValue(false);
		enabledFilter.setClassName(STYLE_GRID_COMBOBOX);
		enabledFilter.setItems(filterAll, filterYes, filterNo);
		enabledFilter.setValue(filterAll);
		enabledFilter.setSizeFull();
		// Compares against the translated labels. Yes stores "true" and no stores "false", and all
		// or an empty box removes the key; StringUtils.equals treats a null value as no match, so
		// it falls to the remove branch.
		enabledFilter.addValueChangeListener(event -> {
			if (StringUtils.equals(enabledFilter.getValue(), filterYes)) {
				filterMap.put(ServersGroupColumns.ENABLED, Boolean.TRUE.toString());
			} else if (StringUtils.equals(enabledFilter.getValue(), filterNo)) {
				filterMap.put(ServersGroupColumns.ENABLED, Boolean.FALSE.toString());
			} else {
				filterMap.remove(ServersGroupColumns.ENABLED);
			}
			dataProvider.refreshAll();
		});
		filterRow.getCell(enabledColumn).setComponent(enabledFilter);
	}

	/**
	 * Dialog for an existing group; on save it checks the database for the group's id and calls
	 * update when it finds one, otherwise add.
	 */
	private ServersGroupEditDialog serversGroupEditDialog(ServersGroupData serversGroupData) {
		return new ServersGroupEditDialog(serversGroupData.getId(), serversGroupData, database, virtualUtil) {

			private static final long serialVersionUID = 5388407159083971045L;

			@Override
			public void savingData(ServersGroupData data) {
				if (Objects.nonNull(data)) {
					// The dialog closes only when the add or update returns true; on failure the
					// error dialog opens and the edit dialog stays open.
					boolean closeDialog = true;
					if (Objects.nonNull(database.getServersGroup(data.getId()))) {
						closeDialog = updateServersGroup(data);
					} else {
						closeDialog = addServersGroup(data);
					}

					if (closeDialog) {
						close();
					}
				} else {
					// A null result from the dialog shows the generic save error and leaves the
					// dialog open.
					new DialogInfoUtil(virtualUtil.getTranslation("data.error.save"), virtualUtil.getTranslation("button.close")).open();
				}
			}
		};
	}

	/**
	 * The database returns the new id, and -1 means the insert failed; on success the group joins
	 * the local list, the grid refreshes and the new row is selected.
	 */
	public boolean addServersGroup(ServersGroupData serversGroupData) {
		if (Objects.nonNull(serversGroupData)) {
			serversGroupData.setId(database.addServersGroup(serversGroupData));
			if (!Objects.equals(serversGroupData.getId(), Long.valueOf(-1))) {
				serversGroupDatas.add(serversGroupData);
				dataProvider.refreshAll();
				serversGroupGrid.select(serversGroupData);
				editDeleteColumn.setVisible(CollectionUtils.isNotEmpty(serversGroupDatas));

				return true;
			} else {
				new DialogInfoUtil(virtualUtil.getTranslation("servers_group.error.add"), virtualUtil.getTranslation("button.close")).open();
			}
		} else {
			new DialogInfoUtil(virtualUtil.getTranslation("data.error.save"), virtualUtil.getTranslation("button.close")).open();
		}

		return false;
	}

	/**
	 * Builds the data object from its fields and goes through the same checks and side effects as
	 * the method above.
	 */
	public boolean addServersGroup(long id, String name, String note, boolean enabled, List<ServerData> serverDatas) {
		return addServersGroup(new ServersGroupData(id, name, note, enabled, serverDatas));
	}

	/**
	 * On success it clears the selection before the row leaves the grid, drops the group from the
	 * local list and hides the action column if the list is now empty.
	 */
	public boolean removeServersGroup(ServersGroupData serversGroupData) {
		if (Objects.nonNull(serversGroupData)) {
			if (database.removeServersGroup(serversGroupData)) {
				serversGroupGrid.deselectAll();
				serversGroupDatas.remove(serversGroupData);
				dataProvider.refreshAll();
				editDeleteColumn.setVisible(CollectionUtils.isNotEmpty(serversGroupDatas));

				return true;
			} else {
				new DialogInfoUtil(virtualUtil.getTranslation("servers_group.error.remove"), virtualUtil.getTranslation("button.close")).open();
			}
		} else {
			new DialogInfoUtil(virtualUtil.getTranslation("data.error.save"), virtualUtil.getTranslation("button.close")).open();
		}

		return false;
	}

	/**
	 * Looks the group up by id first; a null lookup reaches the null branch and shows the save
	 * error dialog.
	 */
	public boolean removeServersGroup(int id) {
		return removeServersGroup(database.getServersGroup(id));
	}

	/**
	 * On success it replaces every local entry with the same id by the new object, then refreshes
	 * and selects it.
	 */
	public boolean updateServersGroup(ServersGroupData serversGroupData) {
		if (Objects.nonNull(serversGroupData)) {
			if (database.updateServersGroup(serversGroupData)) {
				serversGroupDatas.removeIf(data -> Objects.equals(data.getId(), serversGroupData.getId()));
				serversGroupDatas.add(serversGroupData);
				dataProvider.refreshAll();
				serversGroupGrid.select(serversGroupData);
				editDeleteColumn.setVisible(CollectionUtils.isNotEmpty(serversGroupDatas));

				return true;
			} else {
				new DialogInfoUtil(virtualUtil.getTranslation("data.error.save", serversGroupData.getName()), virtualUtil.getTranslation("button.close"))
						.open();
			}
		} else {
			new DialogInfoUtil(virtualUtil.getTranslation("data.error.save"), virtualUtil.getTranslation("button.close")).open();
		}

		return false;
	}

	/**
	 * Builds the data object from its fields and goes through the same update path.
	 */
	public boolean updateServersGroup(int id, String name, String note, boolean enabled, List<ServerData> serverDatas) {
		return updateServersGroup(new ServersGroupData(id, name, note, enabled, serverDatas));
	}

	/**
	 * Opens a dialog for a new group with id 0. Its save logic matches addServersGroup, but a -1
	 * id shows the "already exists" message with the group's name, and the dialog closes only on
	 * success.
	 */
	public void addNewServersGroup() {
		ServersGroupEditDialog dialog = new ServersGroupEditDialog(0L, new ServersGroupData(), database, virtualUtil) {

			private static final long serialVersionUID = -1460198394796534539L;

			@Override
			public void savingData(ServersGroupData serversGroupData) {
				if (Objects.nonNull(serversGroupData)) {
					serversGroupData.setId(database.addServersGroup(serversGroupData));
					if (!Objects.equals(serversGroupData.getId(), Long.valueOf(-1))) {
						serversGroupDatas.add(serversGroupData);
						dataProvider.refreshAll();
						serversGroupGrid.select(serversGroupData);
						editDeleteColumn.setVisible(CollectionUtils.isNotEmpty(serversGroupDatas));

						close();
					} else {
						new DialogInfoUtil(virtualUtil.getTranslation("servers_group.error.exists", serversGroupData.getName()),
								virtualUtil.getTranslation("button.close")).open();
					}
				} else {
					new DialogInfoUtil(virtualUtil.getTranslation("data.error.save"), virtualUtil.getTranslation("button.close")).open();
				}
			}
		};
		dialog.open();
	}
}
