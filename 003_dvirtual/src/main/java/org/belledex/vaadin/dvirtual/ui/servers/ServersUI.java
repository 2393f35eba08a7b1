/*
 * Shows servers from the database in a lazily loaded, sortable grid with a filter field under each
 * data column, and lets the user add, edit and delete servers through dialogs. Each filter field
 * writes into the shared filterMap and calls refreshAll, which makes the data provider call the
 * database again with the grid's offset, limit, sort orders and that map. Add, update and remove
 * go to the database first and change the grid only on success; otherwise they show an error
 * dialog. The serverDatas list is kept in step with these changes, and only its emptiness is read,
 * to show or hide the edit/delete column.
 */
package org.belledex.vaadin.dvirtual.ui.servers;

import com.vaadin.flow.component.AbstractField.ComponentValueChangeEvent;
import com.vaadin.flow.component.ClickEvent;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEventListener;
import com.vaadin.flow.component.HasValue.ValueChangeListener;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.grid.Grid.Column;
import com.vaadin.flow.component.grid.HeaderRow;
import com.vaadin.flow.component.grid.ItemDoubleClickEvent;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.icon.Icon;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.data.provider.CallbackDataProvider.CountCallback;
import com.vaadin.flow.data.provider.DataProvider;
import com.vaadin.flow.data.provider.SortDirection;
import com.vaadin.flow.data.provider.SortOrder;
import com.vaadin.flow.data.renderer.ComponentRenderer;
import com.vaadin.flow.data.value.ValueChangeMode;
import com.vaadin.flow.function.SerializableBiConsumer;
import com.vaadin.flow.function.SerializableFunction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.belledex.vaadin.dvirtual.database.Database;
import org.belledex.vaadin.dvirtual.database.columns.ServerColumns;
import org.belledex.vaadin.dvirtual.database.data.ServerData;
import org.belledex.vaadin.dvirtual.runners.TooltipRunner;
import org.belledex.vaadin.dvirtual.utils.VirtualUtil;
import org.belledex.vaadin.dvirtual.utils.dialog.DialogInfoUtil;

/**
 * Servers panel.
 */
public class ServersUI extends VerticalLayout {

	private static final long serialVersionUID = 8660665089111540952L;
	
	/**
	 * Milliseconds of typing pause before a lazy filter field fires its value change, so the
	 * database is queried once per pause rather than once per keystroke.
	 */
	private static final int FILTER_VALUE_CHANGE_TIMEOUT = 500;
	/**
	 * Used as the grid page size, so the fetch callback normally gets limits of 50 at offsets 0,
	 * 50, 100 and so on.
	 */
	private static final int VISIBLE_ROWS = 50;
	/**
	 * Compared with the servers-group row count of a server to choose which delete confirmation
	 * message is shown.
	 */
	private static final long NO_ELEMENTS = 0L;
	
	private static final String CLASS_SETTINGS = "settings";
	
	/**
	 * Inline CSS property names and values applied to the grid, icons and buttons below.
	 */
	private static final String STYLE_COLOR = "color";
	private static final String STYLE_COLOR_RED_VALUE = "red";
	private static final String STYLE_DISPLAY = "display";
	private static final String STYLE_DISPLAY_VALUE = "grid";
	private static final String STYLE_GRID_COMBOBOX = "grid-combobox";
	private static final String STYLE_HEIGHT = "height";
	private static final String STYLE_HEIGHT_16PX_VALUE = "16px";
	private static final String STYLE_TEXT_ALIGN = "text-align";
	private static final String STYLE_TEXT_ALIGN_VALUE = "center";
	private static final String STYLE_MARGIN_LEFT = "margin-left";
	private static final String STYLE_MARGIN_RIGHT = "margin-right";
	private static final String STYLE_MARGIN_VALUE = "1px";
	private static final String STYLE_WIDTH = "width";
	private static final String STYLE_WIDTH_100PX_VALUE = "100px";
	private static final String STYLE_WIDTH_130PX_VALUE = "130px";
	private static final String STYLE_WIDTH_150PX_VALUE = "150px";
	private static final String STYLE_WIDTH_16PX_VALUE = "16px";
	
	/**
	 * Filled once from database.getAllServers, then changed by the add, update and remove paths;
	 * only whether it is empty is read, to set the edit/delete column's visibility.
	 */
	private transient List<ServerData> serverDatas = null;
	/**
	 * Active filters keyed by column; a missing key means no filter on that column. Both provider
	 * callbacks read it on every fetch and count, so a change takes effect at the next refreshAll.
	 */
	private transient Map<ServerColumns, String> filterMap = null;
	private Database database = null;
	/**
	 * The Void filter type means the grid passes no query filter; all filtering goes through
	 * filterMap.
	 */
	private DataProvider<ServerData, Void> dataProvider = null;
	private Grid<ServerData> serverGrid = null;
	/**
	 * Kept as a field so the add, update and remove methods can toggle its visibility after the
	 * grid is built.
	 */
	private Column<ServerData> editDeleteColumn = null;
	private VirtualUtil virtualUtil = null;

	/**
	 * Create new UI for servers.
	 */
	private ServersUI() {
		super();

		setMargin(false);
		setSpacing(false);
		setSizeFull();
		addClassName(CLASS_SETTINGS);

		// Created here because the public constructor runs this() first, so the map exists before
		// any filter listener or provider callback can use it.
		filterMap = new EnumMap<>(ServerColumns.class);
	}

	/**
	 * Create new UI for servers.
	 * 
	 * @param database
	 *            database
	 */
	public ServersUI(Database database, VirtualUtil virtualUtil) {
		// Runs the layout setup and the filterMap creation before the grid and provider are built.
		this();

		this.database = database;
		this.virtualUtil = virtualUtil;

		// The fetch callback turns each grid sort order into its sort property string, prefixed
		// with "-" when descending. Sorting by name descending then by SSH port ascending sends
		// the NAME sort property prefixed with "-", followed by the plain SSH_PORT property. The
		// count callback asks the database for the row count under the same filterMap, so the
		// fetched pages and the total agree. The intersection casts make the lambdas Serializable.
		dataProvider = DataProvider.fromCallbacks(query -> {
			int offset = query.getOffset();
			int limit = query.getLimit();

			List<String> orders = new ArrayList<>();
			for (SortOrder<String> order : query.getSortOrders()) {
				orders.add(SortDirection.DESCENDING.equals(order.getDirection()) ? "-" + order.getSorted() : order.getSorted()); //$NON-NLS-1$
			}

			// The returned collection is copied into a new list before streaming it to the grid.
			return new ArrayList<>(this.database.getServers(offset, limit, filterMap, orders)).stream();
		}, (Serializable & CountCallback<ServerData, Void>) query -> database.getServerRows(filterMap).intValue());

		// Used only for its emptiness; rows shown in the grid always come from the provider's
		// paged queries.
		serverDatas = new ArrayList<>(database.getAllServers());

		// Create the server grid
		serverGrid = new Grid<>();
		serverGrid.setDataProvider(dataProvider);
		serverGrid.setPageSize(VISIBLE_ROWS);
		serverGrid.getStyle().set(STYLE_DISPLAY, STYLE_DISPLAY_VALUE).set(STYLE_MARGIN_LEFT, STYLE_MARGIN_VALUE).set(STYLE_MARGIN_RIGHT, STYLE_MARGIN_VALUE);
			
		// Double click event
		serverGrid.addItemDoubleClickListener((Serializable & ComponentEventListener<ItemDoubleClickEvent<ServerData>>) doubleClickEvent -> {
			// Selecting first highlights the row that the opened edit dialog works on.
			serverGrid.select(doubleClickEvent.getItem());
            editServerData(doubleClickEvent.getItem()).open();
        });

		add(serverGrid);

		// Create name column
		Column<ServerData> nameColumn = serverGrid.addColumn(ServerData::getName).setFlexGrow(1).setFrozen(true).setResizable(true).setSortable(true).setSortProperty(ServerColumns.NAME.getName()).setWidth(STYLE_WIDTH_150PX_VALUE).setHeader(virtualUtil.getTranslation(ServerColumns.NAME.getValueForTranslation()));

		// Create note column
		Column<ServerData> noteColumn = serverGrid.addColumn(ServerData::getNote).setFlexGrow(3).setResizable(true).setSortable(true).setSortProperty(ServerColumns.NOTE.getName()).setHeader(virtualUtil.getTranslation(ServerColumns.NOTE.getValueForTranslation()));

		// Create address column
		Column<ServerData> addressColumn = serverGrid.addColumn(ServerData::getAddress).setFlexGrow(1).setResizable(true).setSortable(true).setWidth(STYLE_WIDTH_150PX_VALUE).setSortProperty(ServerColumns.ADDRESS.getName()).setHeader(virtualUtil.getTranslation(ServerColumns.ADDRESS.getValueForTranslation()));

		// Create SSH port column
		Column<ServerData> sshPortColumn = serverGrid.addColumn(ServerData::getSshPort).setFlexGrow(0).setResizable(true).setSortable(true).setSortProperty(ServerColumns.SSH_PORT.getName()).setWidth(STYLE_WIDTH_130PX_VALUE).setHeader(virtualUtil.getTranslation(ServerColumns.SSH_PORT.getValueForTranslation()));

		// Create X-Pra minimum port column
		Column<ServerData> xpraMinPortColumn = serverGrid.addColumn(ServerData::getXpraMinPort).setFlexGrow(0).setResizable(true).setSortable(true).setSortProperty(ServerColumns.XPRA_MIN_PORT.getName()).setWidth(STYLE_WIDTH_130PX_VALUE).setHeader(virtualUtil.getTranslation(ServerColumns.XPRA_MIN_PORT.getValueForTranslation()));

		// Create X-Pra maximum port column
		Column<ServerData> xpraMaxPortColumn = serverGrid.addColumn(ServerData::getXpraMaxPort).setFlexGrow(0).setResizable(true).setSortable(true).setSortProperty(ServerColumns.XPRA_MAX_PORT.getName()).setWidth(STYLE_WIDTH_130PX_VALUE).setHeader(virtualUtil.getTranslation(ServerColumns.XPRA_MAX_PORT.getValueForTranslation()));

		// Create X-Pra version column
		Column<ServerData> xpraVersionColumn = serverGrid.addColumn(ServerData::getXpraVersion).setFlexGrow(0).setResizable(true).setSortable(true).setSortProperty(ServerColumns.XPRA_VERSION.getName()).setWidth(STYLE_WIDTH_130PX_VALUE).setHeader(virtualUtil.getTranslation(ServerColumns.XPRA_VERSION.getValueForTranslation()));

		// Create maximum users column
		Column<ServerData> maxUsersColumn = serverGrid.addColumn(ServerData::getMaxUsers).setFlexGrow(0).setResizable(true).setSortable(true).setSortProperty(ServerColumns.MAX_USERS.getName()).setWidth(STYLE_WIDTH_130PX_VALUE).setHeader(virtualUtil.getTranslation(ServerColumns.MAX_USERS.getValueForTranslation()));
		
		// Create enabled column
		Column<ServerData> enabledColumn = serverGrid.addColumn(new ComponentRenderer<>(Div::new, (Serializable & SerializableBiConsumer<Div, ServerData>) (component, item) -> {
			// item.isEnabled() is a Boolean unboxed here, so each server must have a non-null
			// enabled value or rendering throws. True shows a check icon and false a cross.
			Icon icon = item.isEnabled().booleanValue() ? new Icon(VaadinIcon.CHECK) : new Icon(VaadinIcon.CLOSE);
			icon.getStyle().set(STYLE_HEIGHT, STYLE_HEIGHT_16PX_VALUE).set(STYLE_WIDTH, STYLE_WIDTH_16PX_VALUE);
			component.add(icon);
			// Centres the icon inside its Div cell.
			component.getStyle().set(STYLE_TEXT_ALIGN, STYLE_TEXT_ALIGN_VALUE);
		})).setFlexGrow(0).setResizable(true).setSortable(true).setSortProperty(ServerColumns.ENABLED.getName()).setWidth(STYLE_WIDTH_130PX_VALUE).setHeader(virtualUtil.getTranslation(ServerColumns.ENABLED.getValueForTranslation()));
		
		// Create the edit and delete buttons
		editDeleteColumn = serverGrid.addColumn(new ComponentRenderer<>((Serializable & SerializableFunction<ServerData, Component>) row -> {
			Button deleteButton = new Button(new Icon(VaadinIcon.TRASH), (Serializable & ComponentEventListener<ClickEvent<Button>>) click -> {
				// Zero servers-group rows referencing this server picks the plain removal message;
				// any other count picks the message warning about server groups. Both are filled
				// with the server name.
				boolean noElements = database.getServersGroupServerRows(row).longValue() == NO_ELEMENTS;
				String message = noElements ? virtualUtil.getTranslation("server.remove", row.getName()) : virtualUtil.getTranslation("server.remove.servers_group", row.getName());
				// The confirm action of the removal dialog is overridden to call removeServer for
				// this row, so nothing is deleted until the user confirms.
				ServerRemoveDialog dialog = new ServerRemoveDialog(message, virtualUtil) {
					private static final long serialVersionUID = -3863278710881267810L;

					@Override
					public void savingData() {
						removeServer(row);
					}
				};
				dialog.open();
				// The row is selected after the dialog opens so it stays highlighted while the
				// user decides.
				serverGrid.select(row);
			});
			// Red marks the delete button as destructive.
			deleteButton.getStyle().set(STYLE_COLOR, STYLE_COLOR_RED_VALUE);

			// Same path as the grid's double click: select the row, then open an edit dialog for
			// it.
			Button editButton = new Button(new Icon(VaadinIcon.EDIT), (Serializable & ComponentEventListener<ClickEvent<Button>>) click -> {
				serverGrid.select(row);
				editServerData(row).open();
			});
			
			// Check if tooltips are visible
			if (virtualUtil.isTooltipsVisible()) {
				// Tooltip runners are started for each rendered row with the current UI, so every
				// re-render starts two more runners.
				TooltipRunner tooltipRunner1 = new TooltipRunner(deleteButton, virtualUtil.getTranslation("button.delete"), UI.getCurrent());
				virtualUtil.startRunnerService(tooltipRunner1);
				
				TooltipRunner tooltipRunner2 = new TooltipRunner(editButton, virtualUtil.getTranslation("button.edit"), UI.getCurrent());
				virtualUtil.startRunnerService(tooltipRunner2);
			}

			// Edit comes before delete; margins, padding and spacing are removed to fit the 100px
			// column.
			HorizontalLayout layout = new HorizontalLayout(editButton, deleteButton);
			layout.setMargin(false);
			layout.setPadding(false);
			layout.setSpacing(false);
			layout.setSizeUndefined();
			return layout;
		})).setFlexGrow(0).setWidth(STYLE_WIDTH_100PX_VALUE).setResizable(true);
		// The column is hidden when the database had no servers at construction, and the add and
		// remove paths update it later.
		editDeleteColumn.setVisible(CollectionUtils.isNotEmpty(serverDatas));

		// Create filter bar for the grid
		HeaderRow filterRow = serverGrid.appendHeaderRow();
		
		// Name filter
		TextField nameFilter = new TextField();
		nameFilter.setPlaceholder(virtualUtil.getTranslation("field.filter"));
		nameFilter.setSizeFull();
		// LAZY mode together with the timeout sends the value only after typing pauses.
		nameFilter.setValueChangeMode(ValueChangeMode.LAZY);
		nameFilter.setValueChangeTimeout(FILTER_VALUE_CHANGE_TIMEOUT);
		// An empty field removes the NAME key, so the database gets no name condition; otherwise
		// the current text is stored. Typing "web" and pausing 500 ms leaves NAME mapped to "web",
		// and refreshAll then reruns both count and fetch.
		nameFilter.addValueChangeListener((Serializable & ValueChangeListener<ComponentValueChangeEvent<TextField, String>>) valueEvent -> {
			if (nameFilter.isEmpty()) {
				filterMap.remove(ServerColumns.NAME);
			} else {
				filterMap.put(ServerColumns.NAME, nameFilter.getValue());
			}

			dataProvider.refreshAll();
		});
		// Each filter is placed by column reference, so the order in which the filters are built
		// does not matter.
		filterRow.getCell(nameColumn).setComponent(nameFilter);
		
		// Note filter
		TextField noteFilter = new TextField();
		noteFilter.setPlaceholder(virtualUtil.getTranslation("field.filter"));
		noteFilter.setSizeFull();
		noteFilter.setValueChangeMode(ValueChangeMode.LAZY);
		noteFilter.setValueChangeTimeout(FILTER_VALUE_CHANGE_TIMEOUT);
		// Same remove-or-put pattern as the name filter, keyed by NOTE.
		noteFilter.addValueChangeListener((Serializable & ValueChangeListener<ComponentValueChangeEvent<TextField, String>>) valueEvent -> {
			if (noteFilter.isEmpty()) {
				filterMap.remove(ServerColumns.NOTE);
			} else {
				filterMap.put(ServerColumns.NOTE, noteFilter.getValue());
			}

			dataProvider.refreshAll();
		});
		filterRow.getCell(noteColumn).setComponent(noteFilter);
		
		// Address filter
		TextField addressFilter = new TextField();
		addressFilter.setPlaceholder(virtualUtil.getTranslation("field.filter"));
		addressFilter.setSizeFull();
		addressFilter.setValueChangeMode(ValueChangeMode.LAZY);
		addressFilter.setValueChangeTimeout(FILTER_VALUE_CHANGE_TIMEOUT);
		// Same pattern, keyed by ADDRESS; the raw text is passed on, and matching is decided by
		// the database.
		addressFilter.addValueChangeListener((Serializable & ValueChangeListener<ComponentValueChangeEvent<TextField, String>>) valueEvent -> {
			if (addressFilter.isEmpty()) {
				filterMap.remove(ServerColumns.ADDRESS);
			} else {
				filterMap.put(ServerColumns.ADDRESS, addressFilter.getValue());
			}

			dataProvider.refreshAll();
		});
		filterRow.getCell(addressColumn).setComponent(addressFilter);

		// SSH port filter
		TextField sshPortFilter = new TextField();
		sshPortFilter.setPlaceholder(virtualUtil.getTranslation("field.filter"));
		sshPortFilter.setSizeFull();
		sshPortFilter.setValueChangeMode(ValueChangeMode.LAZY);
		sshPortFilter.setValueChangeTimeout(FILTER_VALUE_CHANGE_TIMEOUT);
		// Port filters are text fields, so a value such as "22" reaches filterMap as a string, not
		// a number.
		sshPortFilter.addValueChangeListener((Serializable & ValueChangeListener<ComponentValueChangeEvent<TextField, String>>) valueEvent -> {
			if (sshPortFilter.isEmpty()) {
				filterMap.remove(ServerColumns.SSH_PORT);
			} else {
				filterMap.put(ServerColumns.SSH_PORT, sshPortFilter.getValue());
			}

			dataProvider.refreshAll();
		});
		filterRow.getCell(sshPortColumn).setComponent(sshPortFilter);
		
		// X-Pra minimum port filter
		TextField xpraMinPortFilter = new TextField();
		xpraMinPortFilter.setPlaceholder(virtualUtil.getTranslation("field.filter"));
		xpraMinPortFilter.setSizeFull();
		xpraMinPortFilter.setValueChangeMode(ValueChangeMode.LAZY);
		xpraMinPortFilter.setValueChangeTimeout(FILTER_VALUE_CHANGE_TIMEOUT);
		// Same pattern, keyed by XPRA_MIN_PORT.
		xpraMinPortFilter.addValueChangeListener((Serializable & ValueChangeListener<ComponentValueChangeEvent<TextField, String>>) valueEvent -> {
			if (xpraMinPortFilter.isEmpty()) {
				filterMap.remove(ServerColumns.XPRA_MIN_PORT);
			} else {
				filterMap.put(ServerColumns.XPRA_MIN_PORT, xpraMinPortFilter.getValue());
			}

			dataProvider.refreshAll();
		});
		filterRow.getCell(xpraMinPortColumn).setComponent(xpraMinPortFilter);
		
		// X-Pra version filter
		TextField xpraVersionFilter = new TextField();
		xpraVersionFilter.setPlaceholder(virtualUtil.getTranslation("field.filter"));
		xpraVersionFilter.setSizeFull();
		xpraVersionFilter.setValueChangeMode(ValueChangeMode.LAZY);
		xpraVersionFilter.setValueChangeTimeout(FILTER_VALUE_CHANGE_TIMEOUT);
		// Same pattern, keyed by XPRA_VERSION; it is built before the maximum port filter, but it
		// is attached to its own column cell.
		xpraVersionFilter.addValueChangeListener((Serializable & ValueChangeListener<ComponentValueChangeEvent<TextField, String>>) valueEvent -> {
			if (xpraVersionFilter.isEmpty()) {
				filterMap.remove(ServerColumns.XPRA_VERSION);
			} else {
				filterMap.put(ServerColumns.XPRA_VERSION, xpraVersionFilter.getValue());
			}

			dataProvider.refreshAll();
		});
		filterRow.getCell(xpraVersionColumn).setComponent(xpraVersionFilter);
		
		// X-Pra maximum port filter
		TextField xpraMaxPortFilter = new TextField();
		xpraMaxPortFilter.setPlaceholder(virtualUtil.getTranslation("field.filter"));
		xpraMaxPortFilter.setSizeFull();
		xpraMaxPortFilter.setValueChangeMode(ValueChangeMode.LAZY);
		xpraMaxPortFilter.setValueChangeTimeout(FILTER_VALUE_CHANGE_TIMEOUT);
		// Same pattern, keyed by XPRA_MAX_PORT.
		xpraMaxPortFilter.addValueChangeListener((Serializable & ValueChangeListener<ComponentValueChangeEvent<TextField, String>>) valueEvent -> {
			if (xpraMaxPortFilter.isEmpty()) {
				filterMap.remove(ServerColumns.XPRA_MAX_PORT);
			} else {
				filterMap.put(ServerColumns.XPRA_MAX_PORT, xpraMaxPortFilter.getValue());
			}

			dataProvider.refreshAll();
		});
		filterRow.getCell(xpraMaxPortColumn).setComponent(xpraMaxPortFilter);
		
		// Maximum users filter
		TextField maxUsersFilter = new TextField();
		maxUsersFilter.setPlaceholder(virtualUtil.getTranslation("field.filter"));
		maxUsersFilter.setSizeFull();
		maxUsersFilter.setValueChangeMode(ValueChangeMode.LAZY);
		maxUsersFilter.setValueChangeTimeout(FILTER_VALUE_CHANGE_TIMEOUT);
		// Same pattern, keyed by MAX_USERS.
		maxUsersFilter.addValueChangeListener((Serializable & ValueChangeListener<ComponentValueChangeEvent<TextField, String>>) valueEvent -> {
			if (maxUsersFilter.isEmpty()) {
				filterMap.remove(ServerColumns.MAX_USERS);
			} else {
				filterMap.put(ServerColumns.MAX_USERS, maxUsersFilter.getValue());
			}

			dataProvider.refreshAll();
		});
		filterRow.getCell(maxUsersColumn).setComponent(maxUsersFilter);
		
		// Enabled filter
		String filterAll = virtualUtil.getTranslation("data.filter.all"); //$NON-NLS-1$
		String filterNo = virtualUtil.getTranslation("data.filter.no"); //$NON-NLS-1$
		String filterYes = virtualUtil.getTranslation("data.filter.yes"); //$NON-NLS-1$

		ComboBox<String> enabledFilter = new ComboBox<>();
		// Only the three listed labels can be chosen.
		enabledFilter.setAllowCustomValue(false);	 
		enabledFilter.setClassName(STYLE_GRID_COMBOBOX);
		enabledFilter.setItems(filterAll, filterYes, filterNo);
		// The value is set before the listener is added, so no refresh runs during construction
		// and no ENABLED key is present at first.
		enabledFilter.setValue(filterAll);
		enabledFilter.setSizeFull();
		enabledFilter.addValueChangeListener((Serializable & ValueChangeListener<ComponentValueChangeEvent<ComboBox<String>, String>>) valueEvent -> {
			// "Yes" stores "true" and "no" stores "false". The "all" label, or a cleared null
			// value, removes the key so both enabled and disabled servers are listed.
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
	}

	/**
	 * Edit server data dialog.
	 * 
	 * @param serverData
	 *            server data
	 * @return server data edit dialog
	 */
	private ServerEditDialog editServerData(ServerData serverData) {
		// The dialog receives the row's id and data. On save, the dialog's id is looked up in the
		// database: if it exists the data is updated, otherwise it is added. The dialog closes
		// only when that call reports success.
		return new ServerEditDialog(serverData.getId(), serverData, virtualUtil) {

			private static final long serialVersionUID = -7843033096057035322L;

			/**
			 * Save editing data.
			 */
			@Override
			public void savingData(ServerData data) {
				if (Objects.nonNull(data)) {
					boolean closeDialog = true;

					// Check if server data exists in the database
					if (Objects.nonNull(database.getServer(data.getId()))) {
						// A failed update or add returns false, so the dialog stays open with the
						// user's input after the error dialog is shown.
						closeDialog = updateServer(data);
					} else {
						closeDialog = addServer(data);
					}

					if (closeDialog) {
						close();
					}
				} else {
					// A null result from the dialog shows a generic save error and leaves the edit
					// dialog open.
					new DialogInfoUtil(virtualUtil.getTranslation("data.error.save"),
							virtualUtil.getTranslation("button.close")).open();
				}
			}
		};
	}

	/**
	 * Add a new server to the database.
	 * 
	 * @param serverData
	 *            server data
	 * @return <code>true</code> if the server has been added to the
	 *         database, <code>false</code> otherwise
	 */
	public boolean addServer(ServerData serverData) {
		// database.addServer returns the new id, and -1 signals failure. That return value is
		// written into serverData before the check, so on failure the object carries -1 as its id.
		if (Objects.nonNull(serverData)) {
			serverData.setId(database.addServer(serverData));
			if (!Objects.equals(serverData.getId(), Long.valueOf(-1L))) {
				// On success the local list, the grid rows, the selection and the column
				// visibility are updated. The first add into an empty panel makes the edit/delete
				// column visible.
				serverDatas.add(serverData);
				dataProvider.refreshAll();
				serverGrid.select(serverData);
				editDeleteColumn.setVisible(CollectionUtils.isNotEmpty(serverDatas));
				
				return true;
			} else {
				// Insert failure: the server is neither added to serverDatas nor shown, and false
				// is returned.
				new DialogInfoUtil(virtualUtil.getTranslation("server.error.add"),
						virtualUtil.getTranslation("button.close")).open();	
			}
		} else {
			// Null input shows the generic save error and returns false.
			new DialogInfoUtil(virtualUtil.getTranslation("data.error.save"),
					virtualUtil.getTranslation("button.close")).open();
		}

		return false;
	}
	
	/**
	 * Add a new server to the database.
	 * 
	 * @param id server ID
	 * @param name server name
	 * @param note server note
	 * @param address server address
	 * @param sshPort server SSH port
	 * @param xpraMin minimum X-Pra port (screen)
	 * @param xpraMax maximum X-Pra port (screen)
	 * @param xpraVersion X-Pra version
	 * @param maxUSers maximum users
	 * @param enabled whether the server is enabled or not
	 * @return <code>true</code> if the server has been added to the
	 *         database, <code>false</code> otherwise
	 */
	public boolean addServer(int id, String name, String note, String address, int sshPort, int xpraMin, int xpraMax, String xpraVersion, int maxUSers, boolean enabled) {
		// The given id is replaced by the one the database returns in the other overload.
		return addServer(new ServerData(id, name, note, address, sshPort, xpraMin, xpraMax, xpraVersion, maxUSers, enabled));
	}
	
	/**
	 * Remove a server from the database.
	 * 
	 * @param serverData
	 *            server data
	 * @return <code>true</code> if the server has been removed from the
	 *         database, <code>false</code> otherwise
	 */
	public boolean removeServer(ServerData serverData) {
		if (Objects.nonNull(serverData)) {
			// Local state is changed only when the database reports that the delete succeeded.
			if(database.removeServer(serverData)) {
				// Selection is cleared before the refresh because the selected row is going away.
				serverGrid.deselectAll();
				serverDatas.remove(serverData);
				dataProvider.refreshAll();
				// Removing the last server hides the edit/delete column again.
				editDeleteColumn.setVisible(CollectionUtils.isNotEmpty(serverDatas));
				
				return true;
			} else {
				// On a failed delete the grid and the list stay as they were.
				new DialogInfoUtil(virtualUtil.getTranslation("server.error.remove"),
						virtualUtil.getTranslation("button.close")).open();		
			}
		} else {
			new DialogInfoUtil(virtualUtil.getTranslation("data.error.save"),
					virtualUtil.getTranslation("button.close")).open();
		}

		return false;
	}
	
	/**
	 * Remove a server from the database.
	 * 
	 * @param serverId
	 *            server ID
	 * @return <code>true</code> if the server has been removed from the
	 *         database, <code>false</code> otherwise
	 */
	public boolean removeServer(int serverId) {
		// A failed id lookup passes null, which leads to the generic save error dialog in the
		// other overload.
		return removeServer(database.getServer(serverId));
	}
	
	/**
	 * Update the server in the database.
	 * 
	 * @param serverData
	 *            server data
	 * @return <code>true</code> if the server has been updated in the
	 *         database, <code>false</code> otherwise
	 */
	public boolean updateServer(ServerData serverData) {
		if (Objects.nonNull(serverData)) {
			if (database.updateServer(serverData)) {
				// Entries with the same id are replaced by the updated object, so the list holds
				// one entry per id; the list order changes, but only its emptiness is read.
				serverDatas.removeIf(data -> Objects.equals(data.getId(), serverData.getId()));
				serverDatas.add(serverData);

				dataProvider.refreshAll();
				// Re-selects the edited server after the refresh.
				serverGrid.select(serverData);
				editDeleteColumn.setVisible(CollectionUtils.isNotEmpty(serverDatas));
				
				return true;
			} else {
				// This error message names the server that could not be updated.
				new DialogInfoUtil(virtualUtil.getTranslation("data.error.save", serverData.getName()),
						virtualUtil.getTranslation("button.close")).open();
			}
		} else {
			new DialogInfoUtil(virtualUtil.getTranslation("data.error.save"),
					virtualUtil.getTranslation("button.close")).open();
		}

		return false;
	}
	
	/**
	 * Update the server in the database.
	 * 
	 * @param id server ID
	 * @param name server name
	 * @param note server note
	 * @param address server address
	 * @param sshPort server SSH port
	 * @param xpraMin minimum X-Pra port (screen)
	 * @param xpraMax maximum X-Pra port (screen)
	 * @param xpraVersion X-Pra version
	 * @param maxUSers maximum users
	 * @param enabled whether the server is enabled or not
	 * @return <code>true</code> if the server has been updated in the
	 *         database, <code>false</code> otherwise
	 */
	public boolean updateServer(int id, String name, String note, String address, int sshPort, int xpraMin, int xpraMax, String xpraVersion, int maxUSers, boolean enabled) {
		// The given id must match a stored server, or the database update cannot succeed.
		return updateServer(new ServerData(id, name, note, address, sshPort, xpraMin, xpraMax, xpraVersion, maxUSers, enabled));
	}
	
	/**
	 * Open a dialog for adding a new server to the database.
	 */
	public void addNewServer() {
		// Starts from id 0 and an empty ServerData. Saving repeats the logic of addServer, but a
		// -1 id shows the "server.error.exists" message with the server name, and the dialog
		// closes only after a successful insert.
		ServerEditDialog dialog = new ServerEditDialog(0L, new ServerData(), virtualUtil) {
			private static final long serialVersionUID = 9195546423011060539L;
			
			/**
			 * Save editing data.
			 */
			@Override
			public void savingData(ServerData serverData) {
				if (Objects.nonNull(serverData)) {
					// The id returned by the database is written into the dialog's data before the
					// -1 check.
					serverData.setId(database.addServer(serverData));
					if (!Objects.equals(serverData.getId(), Long.valueOf(-1L))) {
						serverDatas.add(serverData);
						dataProvider.refreshAll();
						serverGrid.select(serverData);
						editDeleteColumn.setVisible(CollectionUtils.isNotEmpty(serverDatas));
						
						// Closing happens only on this success branch, so after either error
						// dialog the user can correct the input and save again.
						close();
					} else {
						new DialogInfoUtil(virtualUtil.getTranslation("server.error.exists", serverData.getName()),
								virtualUtil.getTranslation("button.close")).open();
					}
				} else {
					new DialogInfoUtil(virtualUtil.getTranslation("data.error.save"),
							virtualUtil.getTranslation("button.close")).open();
				}
			}
		};
		// The dialog handles its own saving, so no result is returned to the caller.
		dialog.open();
	}
}
