/*
 * Builds a page that lists application groups in a lazily loaded grid and lets the user filter,
 * sort, add, edit and delete them. The grid pulls each page from the database through a callback
 * data provider. The filter widgets in the second header row write into the shared filterMap and
 * call refreshAll, so the next fetch and count both read the same filters. Editing and adding go
 * through ApplicationsGroupEditDialog subclasses whose savingData hooks call into the add, update
 * and remove methods. Those methods write to the database first and only on success update the
 * local group list, refresh the grid, select the row and reset the visibility of the action
 * column.
 */
package org.belledex.vaadin.dvirtual.ui.applicationgroups;

import com.vaadin.flow.component.AbstractField;
import com.vaadin.flow.component.ClickEvent;
import com.vaadin.flow.component.ComponentEventListener;
import com.vaadin.flow.component.HasValue;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.button.ButtonVariant;
import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.grid.Grid.Column;
import com.vaadin.flow.component.grid.HeaderRow;
import com.vaadin.flow.component.grid.ItemDoubleClickEvent;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Label;
import com.vaadin.flow.component.icon.Icon;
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
import com.vaadin.flow.function.SerializableSupplier;

import java.io.Serializable;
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
import org.belledex.vaadin.dvirtual.database.columns.ApplicationsGroupColumns;
import org.belledex.vaadin.dvirtual.database.data.ApplicationData;
import org.belledex.vaadin.dvirtual.database.data.ApplicationsGroupData;
import org.belledex.vaadin.dvirtual.runners.TooltipRunner;
import org.belledex.vaadin.dvirtual.utils.VirtualUtil;
import org.belledex.vaadin.dvirtual.utils.dialog.DialogInfoUtil;

/**
 * Vertical layout hosting the group grid; it holds the database handle, the shared filter state
 * and the local group list for its whole lifetime.
 */
public class ApplicationGroupsUI extends VerticalLayout {

	private static final long serialVersionUID = -5388407159083971045L;

	/**
	 * Delay in milliseconds that the lazy text filters wait after the last keystroke before firing
	 * a value change, so typing "abc" quickly issues one query rather than three.
	 */
	private static final int FILTER_VALUE_CHANGE_TIMEOUT = 500;
	/**
	 * Most slots shown per row in the application column; when a group has more applications than
	 * this, the last slot turns into a button, so a group of 6 shows 3 names plus the button.
	 */
	private static final int MAX_ELEMENTS_IN_ROW = 4;
	/**
	 * Page size handed to the grid, which becomes the limit the fetch callback passes to the
	 * database.
	 */
	private static final int VISIBLE_ROWS = 50;
	/**
	 * Count of assigned user rows meaning no user uses the group; it selects the plainer removal
	 * message.
	 */
	private static final long NO_ELEMENTS = 0L;

	private static final String CLASS_GRID_GROUPS = "grid-groups";
	private static final String CLASS_GRID_GROUPS_BUTTON = "grid-groups-button";
	private static final String CLASS_GRID_GROUPS_ICON = "grid-groups-icon";
	private static final String CLASS_GRID_GROUPS_LABEL = "grid-groups-label";
	private static final String CLASS_SETTINGS = "settings";

	/**
	 * Format for an application label with a note, e.g. name "Editor" and note "beta" give "Editor
	 * (beta)".
	 */
	private static final String NAME_WITH_NOTE = "%s (%s)";

	private static final String STYLE_COLOR = "color";
	private static final String STYLE_COLOR_RED_VALUE = "red";
	private static final String STYLE_DISPLAY = "display";
	private static final String STYLE_DISPLAY_VALUE = "grid";
	private static final String STYLE_GRID_COMBOBOX = "grid-combobox";
	private static final String STYLE_HEIGHT = "height";
	private static final String STYLE_HEIGHT_16PX_VALUE = "16px";
	private static final String STYLE_MARGIN_VALUE = "1px";
	private static final String STYLE_MARGIN_BOTTOM = "margin-bottom";
	private static final String STYLE_MARGIN_LEFT = "margin-left";
	private static final String STYLE_MARGIN_RIGHT = "margin-right";
	private static final String STYLE_MARGIN_TOP = "margin-top";
	private static final String STYLE_MARGIN_0PX_VALUE = "0px";
	private static final String STYLE_TEXT_ALIGN = "text-align";
	private static final String STYLE_TEXT_ALIGN_VALUE = "center";
	private static final String STYLE_WIDTH = "width";
	private static final String STYLE_WIDTH_100PX_VALUE = "100px";
	private static final String STYLE_WIDTH_130PX_VALUE = "130px";
	private static final String STYLE_WIDTH_150PX_VALUE = "150px";
	private static final String STYLE_WIDTH_16PX_VALUE = "16px";

	/**
	 * Group list loaded at construction; the shown code reads it only to decide whether the
	 * edit/delete column is visible, and the add, update and remove methods keep it in step with
	 * the database.
	 */
	private transient List<ApplicationsGroupData> applicationsGroupDatas = null;
	/**
	 * Active filters keyed by column, written by the header filter listeners and read by both data
	 * provider callbacks on every fetch and count; a missing key means that column is not
	 * filtered.
	 */
	private transient Map<ApplicationsGroupColumns, String> filterMap = null;

	private Database database = null;
	private DataProvider<ApplicationsGroupData, Void> dataProvider = null;
	private Grid<ApplicationsGroupData> applicationsGroupGrid = null;
	private Column<ApplicationsGroupData> editDeleteColumn = null;
	private VirtualUtil virtualUtil = null;

	/**
	 * Shared layout setup, run first by the public constructor so filterMap exists before the data
	 * provider and filter listeners are created.
	 */
	private ApplicationGroupsUI() {
		setMargin(false);
		setSpacing(true);
		setSizeFull();

		addClassName(CLASS_SETTINGS);

		filterMap = new EnumMap<>(ApplicationsGroupColumns.class);
	}

	public ApplicationGroupsUI(Database database, VirtualUtil virtualUtil) {
		this();
		this.database = database;
		this.virtualUtil = virtualUtil;

		// The intersection casts with Serializable make each lambda serializable, as Vaadin may
		// serialize the component tree with the session; the same pattern recurs for every
		// listener and renderer below.
		dataProvider = DataProvider
				.fromCallbacks((CallbackDataProvider.FetchCallback<ApplicationsGroupData, Void> & Serializable) query -> {
					// Offset and limit come from the grid's lazy paging, e.g. offset 50 and limit
					// 50 when the grid needs the second page.
					int offset = query.getOffset();
					int limit = query.getLimit();
					List<String> orders = new ArrayList<>();
					// Each sort order becomes its column's sort property string, e.g. name
					// descending yields "-" followed by the name property, while ascending passes
					// the property unchanged.
					for (SortOrder<String> order : query.getSortOrders()) {
						// descending order is marked with a leading minus
						orders.add(SortDirection.DESCENDING.equals(order.getDirection())
								? "-" + order.getSorted()
								: order.getSorted());
					}

					// The count callback that follows applies the same filterMap without paging,
					// so the grid's total row count matches what the fetch returns across pages.
					return new ArrayList<>(database.getApplicationGroups(offset, limit, filterMap, orders)).stream();
				}, (CallbackDataProvider.CountCallback<ApplicationsGroupData, Void> & Serializable) query -> database
						.getApplicationsGroupRows(filterMap).intValue());

		// Loaded once up front so the action column can be hidden when no group exists at all,
		// independent of the active filters.
		applicationsGroupDatas = new ArrayList<>(database.getAllApplicationGroups());

		applicationsGroupGrid = new Grid<>();
		applicationsGroupGrid.setDataProvider(dataProvider);
		// The grid requests rows in blocks of this size, so one fetch call never asks for more
		// than 50 groups.
		applicationsGroupGrid.setPageSize(VISIBLE_ROWS);
		applicationsGroupGrid.getStyle().set(STYLE_DISPLAY, STYLE_DISPLAY_VALUE)
				.set(STYLE_MARGIN_LEFT, STYLE_MARGIN_VALUE).set(STYLE_MARGIN_RIGHT, STYLE_MARGIN_VALUE);
		// Double-clicking a row selects it and opens the edit dialog, the same path as the row's
		// edit button and the overflow show button.
		applicationsGroupGrid.addItemDoubleClickListener((ComponentEventListener<ItemDoubleClickEvent<ApplicationsGroupData>> & Serializable) event -> {
			applicationsGroupGrid.select(event.getItem());
			editApplicationsGroupData(event.getItem()).open();
		});
		add(applicationsGroupGrid);

		// The sort property string is what reaches the fetch callback's sort order list, so it
		// must match a name the database query understands.
		Column<ApplicationsGroupData> nameColumn = applicationsGroupGrid.addColumn(ApplicationsGroupData::getName)
				.setFlexGrow(1).setResizable(true).setSortable(true)
				.setSortProperty(ApplicationsGroupColumns.NAME.getName()).setWidth(STYLE_WIDTH_150PX_VALUE)
				.setHeader(virtualUtil.getTranslation(ApplicationsGroupColumns.NAME.getValueForTranslation()));

		Column<ApplicationsGroupData> noteColumn = applicationsGroupGrid.addColumn(ApplicationsGroupData::getNote)
				.setFlexGrow(3).setResizable(true).setSortable(true)
				.setSortProperty(ApplicationsGroupColumns.NOTE.getName())
				.setHeader(virtualUtil.getTranslation(ApplicationsGroupColumns.NOTE.getValueForTranslation()));

		// Renders each group's applications as icon-and-label boxes capped at MAX_ELEMENTS_IN_ROW;
		// this column has no sort property and is not sortable, though it has a filter.
		Column<ApplicationsGroupData> applicationColumn = applicationsGroupGrid.addColumn(new ComponentRenderer<>(
				(SerializableSupplier<Div> & Serializable) Div::new, (SerializableBiConsumer<Div, ApplicationsGroupData> & Serializable) (applicationsDiv, applicationsGroupData) -> {
					// Applications are shown in name order, e.g. a group holding Zed and Alpha
					// displays Alpha first.
					List<ApplicationData> applicationDatas = new ArrayList<>(applicationsGroupData.getApplicationDatas()).stream().sorted(Comparator.comparing(ApplicationData::getName)).collect(Collectors.toList());
					// the last visible slot becomes a "show" button when there are more applications
					IntStream.range(0, Math.min(MAX_ELEMENTS_IN_ROW, applicationDatas.size()))
							.filter(index -> Objects.nonNull(applicationDatas.get(index))).forEach(index -> {
								Div applicationDiv = new Div();
								ApplicationData applicationData = applicationDatas.get(index);
								// For 6 applications the range is 0..3; indices 0 to 2 get labels
								// and index 3 gets the button. With exactly 4, the size check
								// fails at index 3, so all four are labels.
								if (index >= MAX_ELEMENTS_IN_ROW - 1 && applicationDatas.size() > MAX_ELEMENTS_IN_ROW) {
									Button applicationsButton = new Button(virtualUtil.getTranslation("button.show"), (ComponentEventListener<ClickEvent<Button>> & Serializable) event -> {
										applicationsGroupGrid.select(applicationsGroupData);
										editApplicationsGroupData(applicationsGroupData).open();
									});
									applicationsButton.setWidthFull();
									applicationsButton.addClassName(CLASS_GRID_GROUPS_BUTTON);
									applicationsButton.addThemeVariants(ButtonVariant.LUMO_CONTRAST);

									applicationDiv.addClassName(CLASS_GRID_GROUPS);
									applicationDiv.add(applicationsButton);
									applicationDiv.getStyle().set(STYLE_MARGIN_BOTTOM, STYLE_MARGIN_0PX_VALUE)
											.set(STYLE_MARGIN_TOP, STYLE_MARGIN_0PX_VALUE);
								} else {
									// A blank note (null, empty or whitespace) shows the bare
									// name; otherwise NAME_WITH_NOTE appends the note in
									// parentheses.
									Label label = new Label(StringUtils.isBlank(applicationData.getNote())
											? applicationData.getName()
											: String.format(NAME_WITH_NOTE, applicationData.getName(),
													applicationData.getNote()));
									label.addClassName(CLASS_GRID_GROUPS_LABEL);

									// Check icon for an enabled application, cross for a disabled
									// one; the Boolean flag is unboxed here.
									Icon icon = applicationData.isEnabled().booleanValue()
											? new Icon(VaadinIcon.CHECK)
											: new Icon(VaadinIcon.CLOSE);
									icon.addClassName(CLASS_GRID_GROUPS_ICON);

									applicationDiv.addClassName(CLASS_GRID_GROUPS);
									applicationDiv.add(icon);
									applicationDiv.add(label);
								}

								applicationsDiv.add(applicationDiv);
							});
				})).setFlexGrow(3).setResizable(true).setSortable(false)
				.setHeader(virtualUtil.getTranslation(ApplicationsGroupColumns.APPLICATION.getValueForTranslation()));

		Column<ApplicationsGroupData> sameInstanceColumn = applicationsGroupGrid
				.addColumn(new ComponentRenderer<>((SerializableSupplier<Div> & Serializable) Div::new,
						(SerializableBiConsumer<Div, ApplicationsGroupData> & Serializable) (div, applicationsGroupData) -> {
							// Same-instance flag shown as a centered 16px check or cross; sorting
							// uses the SAME_INSTANCE property in the database query.
							Icon icon = applicationsGroupData.isSameInstance().booleanValue()
									? new Icon(VaadinIcon.CHECK)
									: new Icon(VaadinIcon.CLOSE);
							icon.getStyle().set(STYLE_HEIGHT, STYLE_HEIGHT_16PX_VALUE).set(STYLE_WIDTH,
									STYLE_WIDTH_16PX_VALUE);

							div.add(icon);
							div.getStyle().set(STYLE_TEXT_ALIGN, STYLE_TEXT_ALIGN_VALUE);
						})).setFlexGrow(0).setResizable(true).setSortable(true)
				.setSortProperty(ApplicationsGroupColumns.SAME_INSTANCE.getName()).setWidth(STYLE_WIDTH_150PX_VALUE)
				.setHeader(virtualUtil.getTranslation(ApplicationsGroupColumns.SAME_INSTANCE.getValueForTranslation()));

		Column<ApplicationsGroupData> enabledColumn = applicationsGroupGrid
				.addColumn(new ComponentRenderer<>((SerializableSupplier<Div> & Serializable) Div::new,
						(SerializableBiConsumer<Div, ApplicationsGroupData> & Serializable) (div, applicationsGroupData) -> {
							// Same icon rendering as the same-instance column, driven by the
							// group's enabled flag.
							Icon icon = applicationsGroupData.isEnabled().booleanValue()
									? new Icon(VaadinIcon.CHECK)
									: new Icon(VaadinIcon.CLOSE);
							icon.getStyle().set(STYLE_HEIGHT, STYLE_HEIGHT_16PX_VALUE).set(STYLE_WIDTH,
									STYLE_WIDTH_16PX_VALUE);

							div.add(icon);
							div.getStyle().set(STYLE_TEXT_ALIGN, STYLE_TEXT_ALIGN_VALUE);
						})).setFlexGrow(0).setResizable(true).setSortable(true)
				.setSortProperty(ApplicationsGroupColumns.ENABLED.getName()).setWidth(STYLE_WIDTH_130PX_VALUE)
				.setHeader(virtualUtil.getTranslation(ApplicationsGroupColumns.ENABLED.getValueForTranslation()));

		// A fresh edit/delete button pair is built for every rendered row, so each click handler
		// holds its own row's group.
		editDeleteColumn = applicationsGroupGrid.addColumn(new ComponentRenderer<>((SerializableFunction<ApplicationsGroupData, HorizontalLayout> & Serializable) applicationsGroupData -> {
			Button deleteButton = new Button(new Icon(VaadinIcon.TRASH), (ComponentEventListener<ClickEvent<Button>> & Serializable) event -> {
				// Counts the users tied to this group at click time, so the confirmation text can
				// warn when the removal affects users.
				boolean noElements = database.getUserApplicationsGroupRows(applicationsGroupData)
						.longValue() == NO_ELEMENTS;
				String message = noElements
						? virtualUtil.getTranslation("applications_group.remove", applicationsGroupData.getName())
						: virtualUtil.getTranslation("applications_group.remove.user", applicationsGroupData.getName());
				// The dialog's savingData hook runs the removal only once the user confirms; the
				// row is selected after the dialog opens.
				ApplicationsGroupRemoveDialog dialog = new ApplicationsGroupRemoveDialog(message, virtualUtil) {
					private static final long serialVersionUID = -1288407159083971045L;

					@Override
					public void savingData() {
						ApplicationGroupsUI.this.removeApplicationsGroup(applicationsGroupData);
					}
				};
				dialog.open();
				applicationsGroupGrid.select(applicationsGroupData);
			});
			deleteButton.getStyle().set(STYLE_COLOR, STYLE_COLOR_RED_VALUE);
			Button editButton = new Button(new Icon(VaadinIcon.EDIT), (ComponentEventListener<ClickEvent<Button>> & Serializable) event -> {
				applicationsGroupGrid.select(applicationsGroupData);
				editApplicationsGroupData(applicationsGroupData).open();
			});

			// Tooltip runners are started per rendered row and bound to the UI current at render
			// time, and only when tooltips are switched on.
			if (virtualUtil.isTooltipsVisible()) {
				TooltipRunner tooltipRunner1 = new TooltipRunner(deleteButton,
						virtualUtil.getTranslation("button.delete"), UI.getCurrent());
				virtualUtil.startRunnerService(tooltipRunner1);

				TooltipRunner tooltipRunner2 = new TooltipRunner(editButton, virtualUtil.getTranslation("button.edit"),
						UI.getCurrent());
				virtualUtil.startRunnerService(tooltipRunner2);
			}

			HorizontalLayout layout = new HorizontalLayout(editButton, deleteButton);
			layout.setMargin(false);
			layout.setPadding(false);
			layout.setSpacing(false);
			layout.setSizeUndefined();

			return layout;
		})).setFlexGrow(0).setWidth(STYLE_WIDTH_100PX_VALUE).setResizable(false);
		// Hidden when no group exists; add, update and remove recompute this after each change.
		editDeleteColumn.setVisible(CollectionUtils.isNotEmpty(applicationsGroupDatas));

		// Second header row holding one filter widget per column, each placed in its column's
		// cell.
		HeaderRow filterRow = applicationsGroupGrid.appendHeaderRow();

		TextField nameFilter = new TextField();
		nameFilter.setPlaceholder(virtualUtil.getTranslation("field.filter"));
		nameFilter.setSizeFull();
		nameFilter.setValueChangeMode(ValueChangeMode.LAZY);
		nameFilter.setValueChangeTimeout(FILTER_VALUE_CHANGE_TIMEOUT);
		// Empty text removes the NAME key so the column is unfiltered; any other text is stored as
		// is, and refreshAll makes the grid rerun count and fetch with the new map.
		nameFilter.addValueChangeListener((HasValue.ValueChangeListener<AbstractField.ComponentValueChangeEvent<TextField, String>> & Serializable) event -> {
			if (nameFilter.isEmpty()) {
				filterMap.remove(ApplicationsGroupColumns.NAME);
			} else {
				filterMap.put(ApplicationsGroupColumns.NAME, nameFilter.getValue());
			}

			dataProvider.refreshAll();
		});
		filterRow.getCell(nameColumn).setComponent(nameFilter);

		TextField noteFilter = new TextField();
		noteFilter.setPlaceholder(virtualUtil.getTranslation("field.filter"));
		noteFilter.setSizeFull();
		noteFilter.setValueChangeMode(ValueChangeMode.LAZY);
		noteFilter.setValueChangeTimeout(FILTER_VALUE_CHANGE_TIMEOUT);
		// Same add-or-remove pattern, for the NOTE key.
		noteFilter.addValueChangeListener((HasValue.ValueChangeListener<AbstractField.ComponentValueChangeEvent<TextField, String>> & Serializable) event -> {
			if (noteFilter.isEmpty()) {
				filterMap.remove(ApplicationsGroupColumns.NOTE);
			} else {
				filterMap.put(ApplicationsGroupColumns.NOTE, noteFilter.getValue());
			}

			dataProvider.refreshAll();
		});
		filterRow.getCell(noteColumn).setComponent(noteFilter);

		TextField applicationFilter = new TextField();
		applicationFilter.setPlaceholder(virtualUtil.getTranslation("field.filter"));
		applicationFilter.setSizeFull();
		applicationFilter.setValueChangeMode(ValueChangeMode.LAZY);
		applicationFilter.setValueChangeTimeout(FILTER_VALUE_CHANGE_TIMEOUT);
		// Same pattern for the APPLICATION key; this filter works on a column that cannot be
		// sorted.
		applicationFilter.addValueChangeListener((HasValue.ValueChangeListener<AbstractField.ComponentValueChangeEvent<TextField, String>> & Serializable) event -> {
			if (applicationFilter.isEmpty()) {
				filterMap.remove(ApplicationsGroupColumns.APPLICATION);
			} else {
				filterMap.put(ApplicationsGroupColumns.APPLICATION, applicationFilter.getValue());
			}

			dataProvider.refreshAll();
		});
		filterRow.getCell(applicationColumn).setComponent(applicationFilter);

		// These translated strings serve both as the combo items and as the values compared in the
		// listeners, so the three must differ from one another.
		String filterAll = virtualUtil.getTranslation("data.filter.all");
		String filterNo = virtualUtil.getTranslation("data.filter.no");
		String filterYes = virtualUtil.getTranslation("data.filter.yes");

		ComboBox<String> sameInstanceFilter = new ComboBox<>();
		sameInstanceFilter.setAllowCustomValue(false);
		sameInstanceFilter.setClassName(STYLE_GRID_COMBOBOX);
		sameInstanceFilter.setItems(filterAll, filterYes, filterNo);
		sameInstanceFilter.setValue(filterAll);
		sameInstanceFilter.setSizeFull();
		// Yes stores "true", No stores "false"; "All" or a cleared box, whose null value
		// StringUtils.equals handles, removes the key.
		sameInstanceFilter.addValueChangeListener((HasValue.ValueChangeListener<AbstractField.ComponentValueChangeEvent<ComboBox<String>, String>> & Serializable) event -> {
			if (StringUtils.equals(sameInstanceFilter.getValue(), filterYes)) {
				filterMap.put(ApplicationsGroupColumns.SAME_INSTANCE, Boolean.TRUE.toString());
			} else if (StringUtils.equals(sameInstanceFilter.getValue(), filterNo)) {
				filterMap.put(ApplicationsGroupColumns.SAME_INSTANCE, Boolean.FALSE.toString());
			} else {
				filterMap.remove(ApplicationsGroupColumns.SAME_INSTANCE);
			}

			dataProvider.refreshAll();
		});
		filterRow.getCell(sameInstanceColumn).setComponent(sameInstanceFilter);

		ComboBox<String> enabledFilter = new ComboBox<>();
		enabledFilter.setAllowCustomValue(false);
		enabledFilter.setClassName(STYLE_GRID_COMBOBOX);
		enabledFilter.setItems(filterAll, filterYes, filterNo);
		enabledFilter.setValue(filterAll);
		enabledFilter.setSizeFull();
		// Same mapping as the same-instance filter, for the ENABLED key.
		enabledFilter.addValueChangeListener((HasValue.ValueChangeListener<AbstractField.ComponentValueChangeEvent<ComboBox<String>, String>> & Serializable) event -> {
			if (StringUtils.equals(enabledFilter.getValue(), filterYes)) {
				filterMap.put(ApplicationsGroupColumns.ENABLED, Boolean.TRUE.toString());
			} else if (StringUtils.equals(enabledFilter.getValue(), filterNo)) {
				filterMap.put(ApplicationsGroupColumns.ENABLED, Boolean.FALSE.toString());
			} else {
				filterMap.remove(ApplicationsGroupColumns.ENABLED);
			}

			dataProvider.refreshAll();
		});
		filterRow.getCell(enabledColumn).setComponent(enabledFilter);
	}

	/**
	 * Builds, but does not open, an edit dialog for an existing group; callers open it. savingData
	 * picks update when the database already holds the id and add otherwise, and closes only when
	 * that call returns true; on false the add or update method has already shown its error
	 * dialog. Null data shows a save error and leaves the dialog open.
	 */
	private ApplicationsGroupEditDialog editApplicationsGroupData(ApplicationsGroupData applicationsGroupData) {
		return new ApplicationsGroupEditDialog(applicationsGroupData.getId(), applicationsGroupData, database,
				virtualUtil) {
			private static final long serialVersionUID = 5388407159083971045L;

			@Override
			public void savingData(ApplicationsGroupData data) {
				if (Objects.nonNull(data)) {
					boolean closeDialog = true;
                    if (Objects.nonNull(ApplicationGroupsUI.this.database.getApplicationsGroup(data.getId().longValue()))) {
                        closeDialog = ApplicationGroupsUI.this.updateApplicationsGroup(data);
                    } else {
                        closeDialog = ApplicationGroupsUI.this.addApplicationsGroup(data);
                    }
					if (closeDialog) {
						close();
					}
				} else {
					new DialogInfoUtil(ApplicationGroupsUI.this.virtualUtil.getTranslation("data.error.save"),
							ApplicationGroupsUI.this.virtualUtil.getTranslation("button.close")).open();
				}
			}
		};
	}

	/**
	 * Adds only when the data is non-null and its id is absent from the database. The database
	 * returns the new id, with -1 marking failure; e.g. a returned 17 is stored on the data, the
	 * group joins the local list, the grid refreshes and selects it, and true is returned. On -1
	 * or a failed precondition an info dialog opens and false is returned.
	 */
	public boolean addApplicationsGroup(ApplicationsGroupData applicationsGroupData) {
		if (Objects.nonNull(applicationsGroupData)
				&& Objects.isNull(database.getApplicationsGroup(applicationsGroupData.getId().longValue()))) {
			applicationsGroupData.setId(database.addApplicationsGroup(applicationsGroupData));
			// Objects.equals compares the boxed id with Long.valueOf(-1L) by value.
			if (!Objects.equals(applicationsGroupData.getId(), Long.valueOf(-1L))) {
				applicationsGroupDatas.add(applicationsGroupData);
				dataProvider.refreshAll();
				applicationsGroupGrid.select(applicationsGroupData);
				editDeleteColumn.setVisible(CollectionUtils.isNotEmpty(applicationsGroupDatas));
				return true;
			} else {
				new DialogInfoUtil(virtualUtil.getTranslation("applications_group.error.add"),
						virtualUtil.getTranslation("button.close")).open();
			}
		} else {
			new DialogInfoUtil(virtualUtil.getTranslation("data.error.save"),
					virtualUtil.getTranslation("button.close")).open();
		}

		return false;
	}

	/**
	 * Convenience overload that builds the data object and runs the same checks as the method
	 * above.
	 */
	public boolean addApplicationsGroup(long id, String name, String note, boolean sameInstance, boolean enabled,
			List<ApplicationData> applicationDatas) {
		return addApplicationsGroup(
				new ApplicationsGroupData(id, name, note, sameInstance, enabled, applicationDatas));
	}

	/**
	 * Writes to the database first; only a true result clears the selection, drops the group from
	 * the local list by equality, refreshes the grid and recomputes the action column. A false
	 * result or null input opens an info dialog and returns false.
	 */
	public boolean removeApplicationsGroup(ApplicationsGroupData applicationsGroupData) {
		if (Objects.nonNull(applicationsGroupData)) {
			if (database.removeApplicationsGroup(applicationsGroupData)) {
				applicationsGroupGrid.deselectAll();
				applicationsGroupDatas.remove(applicationsGroupData);
				dataProvider.refreshAll();
				editDeleteColumn.setVisible(CollectionUtils.isNotEmpty(applicationsGroupDatas));
				return true;
			} else {
				new DialogInfoUtil(virtualUtil.getTranslation("applications_group.error.remove"),
						virtualUtil.getTranslation("button.close")).open();
			}
		} else {
			new DialogInfoUtil(virtualUtil.getTranslation("data.error.save"),
					virtualUtil.getTranslation("button.close")).open();
		}

		return false;
	}

	/**
	 * Looks the group up by id and delegates; a null lookup result takes the null branch of the
	 * overload above and shows the save error.
	 */
	public boolean removeApplicationsGroup(int id) {
		return removeApplicationsGroup(database.getApplicationsGroup(id));
	}

	/**
	 * On a successful database update, any local entry with the same id is replaced by the given
	 * object, so the list keeps one entry per id; the grid then refreshes and selects it. A failed
	 * update shows an error naming the group.
	 */
	public boolean updateApplicationsGroup(ApplicationsGroupData applicationsGroupData) {
		if (Objects.nonNull(applicationsGroupData)) {
			if (database.updateApplicationsGroup(applicationsGroupData)) {
				applicationsGroupDatas
						.removeIf(data -> Objects.equals(data.getId(), applicationsGroupData.getId()));
				applicationsGroupDatas.add(applicationsGroupData);
				dataProvider.refreshAll();
				applicationsGroupGrid.select(applicationsGroupData);
				editDeleteColumn.setVisible(CollectionUtils.isNotEmpty(applicationsGroupDatas));
				return true;
			} else {
				new DialogInfoUtil(
						virtualUtil.getTranslation("data.error.save", applicationsGroupData.getName()),
						virtualUtil.getTranslation("button.close")).open();
			}
		} else {
			new DialogInfoUtil(virtualUtil.getTranslation("data.error.save"),
					virtualUtil.getTranslation("button.close")).open();
		}

		return false;
	}

	/**
	 * Convenience overload that builds the data object and delegates to the update above.
	 */
	public boolean updateApplicationsGroup(long id, String name, String note, boolean sameInstance, boolean enabled,
			List<ApplicationData> applicationDatas) {
		return updateApplicationsGroup(
				new ApplicationsGroupData(id, name, note, sameInstance, enabled, applicationDatas));
	}

	/**
	 * Opens the dialog for a new group with id 0 and an empty data object. Unlike
	 * addApplicationsGroup, savingData here calls the database add directly without an existence
	 * check and reports a returned -1 as the group already existing. On success it repeats the add
	 * method's list, grid and column updates and closes the dialog; otherwise the dialog stays
	 * open behind the info message.
	 */
	public void addNewApplicationsGroup() {
		ApplicationsGroupEditDialog dialog = new ApplicationsGroupEditDialog(0L, new ApplicationsGroupData(), database,
				virtualUtil) {
			private static final long serialVersionUID = -1460198394796534539L;

			@Override
			public void savingData(ApplicationsGroupData applicationsGroupData) {
				if (Objects.nonNull(applicationsGroupData)) {
					applicationsGroupData.setId(ApplicationGroupsUI.this.database.addApplicationsGroup(applicationsGroupData));
					if (!Objects.equals(applicationsGroupData.getId(), Long.valueOf(-1L))) {
						ApplicationGroupsUI.this.applicationsGroupDatas.add(applicationsGroupData);
						ApplicationGroupsUI.this.dataProvider.refreshAll();
						ApplicationGroupsUI.this.applicationsGroupGrid.select(applicationsGroupData);
						ApplicationGroupsUI.this.editDeleteColumn.setVisible(CollectionUtils.isNotEmpty(ApplicationGroupsUI.this.applicationsGroupDatas));
						close();
					} else {
						new DialogInfoUtil(
								ApplicationGroupsUI.this.virtualUtil.getTranslation("applications_group.error.exists",
										applicationsGroupData.getName()),
								ApplicationGroupsUI.this.virtualUtil.getTranslation("button.close")).open();
					}
				} else {
					new DialogInfoUtil(ApplicationGroupsUI.this.virtualUtil.getTranslation("data.error.save"),
							ApplicationGroupsUI.this.virtualUtil.getTranslation("button.close")).open();
				}
			}
		};
		dialog.open();
	}
}
