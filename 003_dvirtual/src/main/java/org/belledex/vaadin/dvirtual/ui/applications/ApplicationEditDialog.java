/*
 * Builds a Vaadin dialog for creating or editing one application record, with its name, command,
 * options, note, flags, icon and a filterable, sortable grid of server groups to select. The
 * constructor creates every component and wires listeners that share mutable state: the list of
 * selected server groups, the grid filter map, the one-instance level and the custom icon bytes.
 * Each field listener re-enables Save only when name, command and at least one server group are
 * present. Save and Test gather the form into an ApplicationData and hand it to the abstract
 * savingData or applicationTest hooks, which a subclass supplies.
 */
package org.belledex.vaadin.dvirtual.ui.applications;

import com.vaadin.flow.component.AbstractField;
import com.vaadin.flow.component.ClickEvent;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEventListener;
import com.vaadin.flow.component.DetachEvent;
import com.vaadin.flow.component.HasValue;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.checkbox.Checkbox;
import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.component.formlayout.FormLayout;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.grid.HeaderRow;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Image;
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
import com.vaadin.flow.server.Command;
import com.vaadin.flow.server.InputStreamFactory;
import com.vaadin.flow.server.StreamResource;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.LongStream;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.belledex.vaadin.dvirtual.database.Database;
import org.belledex.vaadin.dvirtual.database.columns.ServersGroupColumns;
import org.belledex.vaadin.dvirtual.database.data.ApplicationData;
import org.belledex.vaadin.dvirtual.database.data.IconData;
import org.belledex.vaadin.dvirtual.database.data.ServersGroupData;
import org.belledex.vaadin.dvirtual.utils.VirtualUtil;
import org.belledex.vaadin.dvirtual.utils.dialog.DialogEditUtil;
import org.belledex.vaadin.dvirtual.utils.dialog.DialogInfoUtil;

/**
 * Abstract base for the edit dialog: a concrete subclass decides what saving and testing an
 * application actually do, while this class owns the form, the server group selection and the icon
 * choice.
 */
public abstract class ApplicationEditDialog extends DialogEditUtil {

	private static final long serialVersionUID = -8620623373355072512L;

	private static final int FORM_COLUMNS = 1;
	private static final int NO_ELEMENTS = 0;
	/**
	 * Integer.MAX_VALUE; the code passes Integer.MAX_VALUE directly when it needs every filtered
	 * row.
	 */
	private static final int NO_LIMITS = Integer.MAX_VALUE;
	/**
	 * Length of the random alphanumeric id given to an imported icon image; that id becomes the
	 * button id and so the icon name stored on save.
	 */
	private static final int RANDOM_STRING_LENGTH = 30;
	/**
	 * Delay in milliseconds used with ValueChangeMode.LAZY, so listeners fire only after typing
	 * pauses for half a second.
	 */
	private static final int VALUE_CHANGE_TIMEOUT = 500;
	/**
	 * Page size of the server group grid, i.e. how many rows each fetch callback call asks for at
	 * most.
	 */
	private static final int VISIBLE_ROWS = 50;
	private static final String ATTRIBUTE_CLASS_BUTTON_VALUE = "primary";
	private static final String ATTRIBUTE_ICON = "icon";
	private static final String ATTRIBUTE_THEME = "theme";
	private static final String ATTRIBUTE_THEME_VALUE = "dark";
	private static final String CLASS_DIALOG = "edit-dialog";
	private static final String CLASS_DIALOG_BUTTONS = "edit-dialog-buttons";
	private static final String CLASS_GRID_CELL_ACTIVE = "active";
	/**
	 * Empty class name given to unselected rows, so they get no extra styling.
	 */
	private static final String CLASS_GRID_CELL_NOT_ACTIVE = "";
	private static final String CLASS_GRID_CELL_THEME = "grid-cell-theme";
	private static final String CLASS_GRID_LABEL = "grid-label";
	private static final String FORM_MINIMAL_WIDTH = "0";
	/**
	 * Separator between icon collection and icon name in a full icon name, as in "set:name".
	 */
	private static final String ICON_NAME_SEPARATOR = ":";
	private static final String STYLE_BUTTON_BACKGROUND_COLOR = "background-color";
	private static final String STYLE_BUTTON_BACKGROUND_COLOR_VALUE = "var(--lumo-contrast-10pct)";
	private static final String STYLE_DISPLAY = "display";
	private static final String STYLE_DISPLAY_GRID_VALUE = "grid";
	private static final String STYLE_GRID_COMBOBOX = "grid-combobox";
	private static final String STYLE_HEIGHT = "height";
	private static final String STYLE_HEIGHT_16PX_VALUE = "16px";
	private static final String STYLE_HEIGHT_35VH_VALUE = "35vh";
	private static final String STYLE_HEIGHT_ICON_VALUE = "var(--lumo-icon-size-m)";
	private static final String STYLE_MARGIN_LEFT = "margin-left";
	private static final String STYLE_MARGIN_TOP = "margin-top";
	private static final String STYLE_MARGIN_VALUE = "0px";
	private static final String STYLE_MIN_WIDTH = "min-width";
	private static final String STYLE_PADDING_14PX_VALUE = "14px";
	private static final String STYLE_PADDING_BOTTOM = "padding-bottom";
	private static final String STYLE_PADDING_LEFT = "padding-left";
	private static final String STYLE_PADDING_RIGHT = "padding-right";
	private static final String STYLE_PADDING_TOP = "padding-top";
	private static final String STYLE_PADDING_VALUE = "0px";
	private static final String STYLE_TEXT_ALIGN = "text-align";
	private static final String STYLE_TEXT_ALIGN_VALUE = "center";
	private static final String STYLE_VERTICAL_ALIGN = "vertical-align";
	private static final String STYLE_VERTICAL_ALIGN_VALUE = "middle";
	private static final String STYLE_WIDTH = "width";
	private static final String STYLE_WIDTH_100PERCENT_VALUE = "100%";
	private static final String STYLE_WIDTH_130PX_VALUE = "130px";
	private static final String STYLE_WIDTH_150PX_VALUE = "150px";
	private static final String STYLE_WIDTH_16PX_VALUE = "16px";
	private static final String STYLE_WIDTH_50PX_VALUE = "50px";
	private static final String STYLE_WIDTH_ICON_VALUE = "var(--lumo-icon-size-m)";

	/**
	 * Icon shown when the application has no usable stored icon name.
	 */
	private static final VaadinIcon DEFAULT_ICON = VaadinIcon.AREA_SELECT;

	/**
	 * One-instance level as an int compared against the ApplicationData ONE_INSTANCE constants;
	 * save may rewrite it before building the saved record.
	 */
	private int oneInstance = ApplicationData.DEFAULT_ONE_INSTANCE;

	/**
	 * Selected server groups shared by the row checkboxes, the select-all header, the count
	 * callback, the row class names, Save and Test; it is mutated in place and never replaced
	 * after construction.
	 */
	private transient List<ServersGroupData> selectedServersGroupDatas = null;
	/**
	 * Active grid filters by column; a column with no key is not filtered. The fetch callback,
	 * count callback and select-all all read this same map, so they always see the same filtered
	 * set.
	 */
	private transient Map<ServersGroupColumns, String> filterMap = null;

	/**
	 * Bytes of a custom image icon; null whenever a built-in icon is in use, so save stores only
	 * the icon name then.
	 */
	private byte[] buttonByteIcon = null;

	private Button iconButton = null;
	private Checkbox enabledCheckbox = null;
	private Checkbox oneInstanceCheckbox = null;
	private Checkbox selectAllCheckbox = null;
	private Checkbox serverAutoSelectCheckbox = null;
	private DataProvider<ServersGroupData, Void> dataProvider = null;
	private Grid<ServersGroupData> serversGroupGrid = null;
	private Icon buttonIcon = null;
	private Image buttonImage = null;
	private TextField commandTextField = null;
	private TextField commandOptionsTextField = null;
	private TextField nameTextField = null;
	private TextField noteTextField = null;

	/**
	 * Info dialog reused for icon import errors; kept as a field so onDetach can close it.
	 */
	private DialogInfoUtil dialogInfoUtil = null;

	/**
	 * All state is set up here; the listeners defined below capture both the parameters and the
	 * fields, so the fields they read are assigned before any user event can fire.
	 */
	protected ApplicationEditDialog(UI ui, long userId, ApplicationData applicationData, Database database, boolean testingApplicationEnabled, VirtualUtil virtualUtil) {
		// Created first because the data provider callbacks and the filter listeners below use it.
		filterMap = new EnumMap<>(ServersGroupColumns.class);

		// Objects.requireNonNullElse returns the record's own list when it is non-null, so
		// selection changes edit that list in place; a fresh empty list is used only when the
		// record has none.
		selectedServersGroupDatas = Objects.requireNonNullElse(applicationData.getServersGroupDatas(), new ArrayList<>());

		// A null stored value falls back to the field's initializer,
		// ApplicationData.DEFAULT_ONE_INSTANCE.
		oneInstance = Objects.requireNonNullElse(applicationData.getOneInstance(), oneInstance).intValue();

		// Created once up front so the import callbacks can reuse it.
		dialogInfoUtil = new DialogInfoUtil(virtualUtil.getTranslation("data.import.wait"), virtualUtil.getTranslation("button.close"));

		Button closeButton = new Button(virtualUtil.getTranslation("button.close"));
		closeButton.getElement().setAttribute(ATTRIBUTE_THEME, ATTRIBUTE_THEME_VALUE);

		Button saveButton = new Button(virtualUtil.getTranslation("button.save"));
		// Save starts enabled only while application testing is active and has reported no error;
		// after that each field listener recomputes it.
		saveButton.setEnabled(virtualUtil.isApplicationTesting() && virtualUtil.isNotApplicationTestingError());
		saveButton.addClassName(ATTRIBUTE_CLASS_BUTTON_VALUE);
		saveButton.getElement().setAttribute(ATTRIBUTE_THEME, ATTRIBUTE_THEME_VALUE);
		saveButton.getStyle().set(STYLE_MARGIN_LEFT, STYLE_MARGIN_VALUE);

		Button testApplicationButton = new Button(virtualUtil.getTranslation("button.application.test"));
		// Testing needs a stored application (id not 0) and a non-blank command. The command
		// listener rechecks these and the testing conditions later.
		testApplicationButton.setEnabled(virtualUtil.isNotApplicationTestingError() &&
										 testingApplicationEnabled &&
										 StringUtils.isNotBlank(applicationData.getCommand()) &&
										 applicationData.getId().longValue() != 0L);
		testApplicationButton.getElement().setAttribute(ATTRIBUTE_THEME, ATTRIBUTE_THEME_VALUE);
		// Runs checks in order: every required table has data, no setup user is active, and the
		// user has no open sessions. Only then are the form values copied into the passed
		// applicationData and handed to applicationTest.
		testApplicationButton.addClickListener((ComponentEventListener<ClickEvent<Button>> & Serializable) componentEvent -> {
			// Any one empty table among applications, server groups, servers and users blocks
			// testing with a setup message.
			if (database.isApplicationsDatabaseEmpty() ||
				database.isServerGroupsDatabaseEmpty() ||
				database.isServersDatabaseEmpty() ||
				database.isUsersDatabaseEmpty()) {
				new DialogInfoUtil(virtualUtil.getTranslation("setup.testing"), virtualUtil.getTranslation("button.close")).open();
			} else {
				if (virtualUtil.isSetupUserActive()) {
					new DialogInfoUtil(virtualUtil.getTranslation("setup.user"), virtualUtil.getTranslation("button.close")).open();
				} else {
					// Testing is allowed only while the user has no sessions; otherwise an info
					// message explains it is disabled.
					if (CollectionUtils.isEmpty(database.getAllUserSessions(userId))) {
						// The one-instance value is changed only when above the default: up to the
						// locked level it is pinned to ONE_INSTANCE_ENABLED_LOCKED, and above that
						// it follows the checkbox as enabled or disabled.
						if (Objects.requireNonNullElse(applicationData.getOneInstance(), ApplicationData.DEFAULT_ONE_INSTANCE).intValue() > ApplicationData.DEFAULT_ONE_INSTANCE) {
							if (applicationData.getOneInstance().intValue() <= ApplicationData.ONE_INSTANCE_ENABLED_LOCKED) {
								applicationData.setOneInstance(ApplicationData.ONE_INSTANCE_ENABLED_LOCKED);
							} else {
								applicationData.setOneInstance(oneInstanceCheckbox.getValue().booleanValue() ? ApplicationData.ONE_INSTANCE_ENABLED : ApplicationData.ONE_INSTANCE_DISABLED);
							}
						}

						// Unlike Save, Test writes the raw field values straight into the original
						// record without running the binder validators.
						applicationData.setCommand(commandTextField.getValue());
						applicationData.setCommandOptions(commandOptionsTextField.getValue());
						applicationData.setName(nameTextField.getValue());
						applicationData.setNote(noteTextField.getValue());
						applicationData.setServerAutoSelect(serverAutoSelectCheckbox.getValue());
						applicationData.setEnabled(enabledCheckbox.getValue());
						// The same list object is passed on, so the record and this dialog keep
						// sharing the selection.
						applicationData.setServersGroupDatas(selectedServersGroupDatas);

						applicationTest(applicationData);
					} else {
						new DialogInfoUtil(virtualUtil.getTranslation("application.test.disabled"), virtualUtil.getTranslation("button.close")).open();
					}
				}
			}
		});

		HorizontalLayout buttonsLayout = new HorizontalLayout(saveButton, testApplicationButton, closeButton);
		buttonsLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.CENTER);
		buttonsLayout.setMargin(true);
		buttonsLayout.setPadding(true);
		buttonsLayout.setSpacing(true);
		buttonsLayout.addClassName(CLASS_DIALOG_BUTTONS);

		// Reads the full name of the default icon from its "icon" attribute, which is the
		// fallback.
		String iconName = DEFAULT_ICON.create().getElement().getAttribute(ATTRIBUTE_ICON);
		IconData iconData = applicationData.getIconData();

		// The stored icon name replaces the fallback only if iconData exists with a non-empty name
		// and the fallback name contains the separator.
		iconName = (Objects.isNull(iconData) || StringUtils.isEmpty(iconData.getName()) || !StringUtils.contains(iconName, ICON_NAME_SEPARATOR)) ? iconName : iconData.getName();
		// A name such as "set:name" splits into collection "set" and icon "name"; a name without a
		// separator is passed as both arguments.
		buttonIcon = new Icon(iconName.contains(ICON_NAME_SEPARATOR) ? iconName.split(ICON_NAME_SEPARATOR)[0] : iconName, iconName.contains(ICON_NAME_SEPARATOR) ? iconName.split(ICON_NAME_SEPARATOR)[1] : iconName);

		// The id keeps the full icon name; the icons dialog receives it as the current selection,
		// and it identifies the icon.
		buttonIcon.setId(iconName);

		// Stored image bytes take precedence: when present, an Image built from them is shown
		// instead of the named icon, and the bytes are kept for the next save.
		if (Objects.nonNull(iconData) && Objects.nonNull(iconData.getIcon())) {
			StreamResource streamResource = new StreamResource(iconData.getName(), (InputStreamFactory & Serializable) () -> new ByteArrayInputStream(iconData.getIcon()));
			buttonImage = new Image(streamResource, iconData.getName());
			buttonImage.setId(iconData.getName());
			buttonImage.getStyle().set(STYLE_HEIGHT, STYLE_HEIGHT_ICON_VALUE).set(STYLE_WIDTH, STYLE_WIDTH_ICON_VALUE).set(STYLE_VERTICAL_ALIGN, STYLE_VERTICAL_ALIGN_VALUE);

			buttonByteIcon = iconData.getIcon();
		}

		// requireNonNullElse shows the image if one was built, otherwise the named icon.
		iconButton = new Button(Objects.requireNonNullElse(buttonImage, buttonIcon), (ComponentEventListener<ClickEvent<Button>> & Serializable) componentEvent -> {
			// Opens the icon picker preset to the current icon id; the anonymous subclass handles
			// a custom file import, while the select button listener below handles choosing a
			// built-in icon.
			ApplicationIconsDialog applicationIconsDialog = new ApplicationIconsDialog(buttonIcon.getId().get(), virtualUtil) {

				private static final long serialVersionUID = -6084317688810452554L;

				@Override
				public void importingData(String folder, String fileName) {
					try {
						// A random id names both the stream resource and the image, and becomes
						// the button id that Save stores as the icon name.
						String id = RandomStringUtils.randomAlphanumeric(RANDOM_STRING_LENGTH);
						// The whole file is read into memory so the image and the saved record no
						// longer depend on the file.
						byte[] fileContent = Files.readAllBytes(Paths.get(folder, fileName));

						StreamResource streamResource = new StreamResource(id, (InputStreamFactory & Serializable) () -> new ByteArrayInputStream(fileContent));
						buttonImage = new Image(streamResource, id);
						buttonImage.setId(id);
						buttonImage.getStyle().set(STYLE_HEIGHT, STYLE_HEIGHT_ICON_VALUE).set(STYLE_WIDTH, STYLE_WIDTH_ICON_VALUE).set(STYLE_VERTICAL_ALIGN, STYLE_VERTICAL_ALIGN_VALUE);

						// Both icon and id of the button change, since Save reads the icon name
						// from the button id.
						iconButton.setIcon(buttonImage);
						iconButton.setId(id);

						buttonByteIcon = fileContent;

						// An icon change alone does not guarantee Save: the required fields must
						// still be filled.
						saveButton.setEnabled(isAllRequiredValuesNonEmpty());

						// The imported file is deleted only after its bytes are in memory.
						Files.deleteIfExists(Paths.get(folder, fileName));

						close();
					} catch (IOException exception) {
						// Errors are shown inside ui.access, which runs the command while holding
						// the session lock, and ui.push sends the update to the browser at once.
						getUI().ifPresent(ui -> ui.access((Command & Serializable) () -> {
							dialogInfoUtil.setButtonsVisible(true);
							dialogInfoUtil.setMessage(virtualUtil.getTranslation("data.error.icon", exception.getMessage()));
							dialogInfoUtil.open();

							ui.push();
						}));
					}
				}

				@Override
				public void importingDataError(String errorMessage) {
					// Same error display path as a failed file read, with the message supplied by
					// the icons dialog.
					getUI().ifPresent(ui -> ui.access((Command & Serializable) () -> {
						dialogInfoUtil.setButtonsVisible(true);
						dialogInfoUtil.setMessage(virtualUtil.getTranslation("data.error.icon", errorMessage));
						dialogInfoUtil.open();

						ui.push();
					}));
				}
			};

			// Choosing a built-in icon drops any custom image bytes, so a later save stores the
			// icon name with null bytes.
			applicationIconsDialog.getSelectButton().addClickListener((ComponentEventListener<ClickEvent<Button>> & Serializable) selectEvent -> {
				buttonImage = null;
				buttonByteIcon = null;

				buttonIcon = applicationIconsDialog.getSelectedIcon();

				iconButton.setIcon(buttonIcon);
				// The button id becomes the selected icon name, which Save later reads.
				iconButton.setId(applicationIconsDialog.getSelectedIconName());

				saveButton.setEnabled(isAllRequiredValuesNonEmpty());
			});

			applicationIconsDialog.open();
		});
		iconButton.setId(iconName);
		iconButton.getStyle().set(STYLE_BUTTON_BACKGROUND_COLOR, STYLE_BUTTON_BACKGROUND_COLOR_VALUE)
							 .set(STYLE_MARGIN_TOP, STYLE_MARGIN_VALUE)
							 .set(STYLE_MIN_WIDTH, STYLE_WIDTH_50PX_VALUE)
							 .set(STYLE_PADDING_LEFT, STYLE_PADDING_VALUE)
							 .set(STYLE_PADDING_RIGHT, STYLE_PADDING_VALUE);

		Label iconButtonLabel = new Label(virtualUtil.getTranslation("field.icon"));
		iconButtonLabel.setFor(virtualUtil.getTranslation("field.servers_group"));
		iconButtonLabel.addClassName(CLASS_GRID_LABEL);

		VerticalLayout iconLayout = new VerticalLayout(iconButtonLabel, iconButton);
		iconLayout.setDefaultHorizontalComponentAlignment(FlexComponent.Alignment.BASELINE);
		iconLayout.setMargin(false);
		iconLayout.setPadding(false);
		iconLayout.setSpacing(false);
		iconLayout.setSizeUndefined();
		iconLayout.setWidth(STYLE_WIDTH_50PX_VALUE);

		// Like the other field listeners, this enables Save only if all required values are
		// present and the value actually changed; reverting to the previous value disables it.
		nameTextField = new TextField(virtualUtil.getTranslation("field.name"), StringUtils.stripToEmpty(applicationData.getName()), (HasValue.ValueChangeListener<AbstractField.ComponentValueChangeEvent<TextField, String>> & Serializable) valueChange -> {
			saveButton.setEnabled(isAllRequiredValuesNonEmpty() &&
								  !StringUtils.equals(valueChange.getValue(), valueChange.getOldValue()));
		});
		nameTextField.setAutofocus(true);
		nameTextField.setRequiredIndicatorVisible(true);
		// LAZY mode with the timeout means the listener runs after typing pauses, not on every
		// keystroke.
		nameTextField.setValueChangeMode(ValueChangeMode.LAZY);
		nameTextField.setValueChangeTimeout(VALUE_CHANGE_TIMEOUT);
		nameTextField.getStyle().set(STYLE_PADDING_TOP, STYLE_PADDING_VALUE);

		// A new application, with id 0, starts with the default auto-select flag; an existing one
		// shows its stored flag.
		serverAutoSelectCheckbox = new Checkbox(virtualUtil.getTranslation("field.server.select"), (applicationData.getId().longValue() == 0L ? ApplicationData.DEFAULT_SERVER_AUTO_SELECT : applicationData.isServerAutoSelect()).booleanValue());
		serverAutoSelectCheckbox.addValueChangeListener((HasValue.ValueChangeListener<AbstractField.ComponentValueChangeEvent<Checkbox, Boolean>> & Serializable) valueChange -> {
			saveButton.setEnabled(isAllRequiredValuesNonEmpty() &&
								  !Objects.equals(valueChange.getValue(), valueChange.getOldValue()));
		});

		oneInstance = Objects.isNull(applicationData.getOneInstance()) ? ApplicationData.DEFAULT_ONE_INSTANCE : oneInstance;

		// The checkbox is checked for any level below ONE_INSTANCE_DISABLED.
		oneInstanceCheckbox = new Checkbox(virtualUtil.getTranslation("field.application.instance"), oneInstance < ApplicationData.ONE_INSTANCE_DISABLED);
		oneInstanceCheckbox.addValueChangeListener((HasValue.ValueChangeListener<AbstractField.ComponentValueChangeEvent<Checkbox, Boolean>> & Serializable) valueChange -> {
			// At or below the locked level the box cannot be cleared: an uncheck shows a message
			// and setValue(TRUE) reverts it. That setValue fires this listener again with true,
			// which shows nothing and leaves the value as it is.
			if (oneInstance <= ApplicationData.ONE_INSTANCE_ENABLED_LOCKED) {
				if (!valueChange.getValue().booleanValue()) {
					// The message depends on whether the level is still the default or has been
					// locked.
					new DialogInfoUtil(virtualUtil.getTranslation(oneInstance == ApplicationData.DEFAULT_ONE_INSTANCE ? "application.instance.test" : "application.instance.unlock"), virtualUtil.getTranslation("button.close")).open();
				}

				oneInstanceCheckbox.setValue(Boolean.TRUE);
			} else {
				saveButton.setEnabled(isAllRequiredValuesNonEmpty() &&
									  !Objects.equals(valueChange.getValue(), valueChange.getOldValue()));
			}
		});

		enabledCheckbox = new Checkbox(virtualUtil.getTranslation("field.enabled"), (applicationData.getId().longValue() == 0L ? ApplicationData.DEFAULT_ENABLED : applicationData.isEnabled()).booleanValue());
		enabledCheckbox.addValueChangeListener((HasValue.ValueChangeListener<AbstractField.ComponentValueChangeEvent<Checkbox, Boolean>> & Serializable) valueChange -> {
			saveButton.setEnabled(isAllRequiredValuesNonEmpty() &&
								  !Objects.equals(valueChange.getValue(), valueChange.getOldValue()));
		});

		HorizontalLayout nameLayout = new HorizontalLayout(iconLayout, nameTextField, serverAutoSelectCheckbox, oneInstanceCheckbox, enabledCheckbox);
		nameLayout.expand(nameTextField);
		nameLayout.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.BASELINE);
		nameLayout.setPadding(false);
		nameLayout.setAlignSelf(FlexComponent.Alignment.START, iconLayout);
		nameLayout.setSpacing(true);
		nameLayout.setWidth(STYLE_WIDTH_50PX_VALUE);

		// Besides Save, this listener recomputes the Test button from the live command value,
		// since a blank command must disable testing.
		commandTextField = new TextField(virtualUtil.getTranslation("field.command"), StringUtils.stripToEmpty(applicationData.getCommand()), (HasValue.ValueChangeListener<AbstractField.ComponentValueChangeEvent<TextField, String>> & Serializable) valueChange -> {
			// The testing, command and id conditions are rechecked here.
			testApplicationButton.setEnabled(virtualUtil.isNotApplicationTestingError() &&
											 testingApplicationEnabled &&
											 StringUtils.isNotBlank(commandTextField.getValue()) &&
											 applicationData.getId().longValue() != 0L);

			saveButton.setEnabled(isAllRequiredValuesNonEmpty() &&
								  !valueChange.getValue().equals(valueChange.getOldValue()));
		});
		commandTextField.setRequiredIndicatorVisible(true);
		commandTextField.setValueChangeMode(ValueChangeMode.LAZY);
		commandTextField.setValueChangeTimeout(VALUE_CHANGE_TIMEOUT);
		commandTextField.setWidth(STYLE_WIDTH_100PERCENT_VALUE);

		commandOptionsTextField = new TextField(virtualUtil.getTranslation("field.command.options"), StringUtils.stripToEmpty(applicationData.getCommandOptions()), (HasValue.ValueChangeListener<AbstractField.ComponentValueChangeEvent<TextField, String>> & Serializable) valueChange -> {
			saveButton.setEnabled(isAllRequiredValuesNonEmpty() &&
								  !StringUtils.equals(valueChange.getValue(), valueChange.getOldValue()));
		});
		commandOptionsTextField.setValueChangeMode(ValueChangeMode.LAZY);
		commandOptionsTextField.setValueChangeTimeout(VALUE_CHANGE_TIMEOUT);
		commandOptionsTextField.setWidth(STYLE_WIDTH_100PERCENT_VALUE);

		HorizontalLayout commandLayout = new HorizontalLayout(commandTextField, commandOptionsTextField);
		commandLayout.expand(commandTextField, commandOptionsTextField);
		commandLayout.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.BASELINE);
		commandLayout.setPadding(false);
		commandLayout.setSpacing(true);
		commandLayout.setWidth(STYLE_WIDTH_100PERCENT_VALUE);

		noteTextField = new TextField(virtualUtil.getTranslation("field.note"), StringUtils.stripToEmpty(applicationData.getNote()), (HasValue.ValueChangeListener<AbstractField.ComponentValueChangeEvent<TextField, String>> & Serializable) valueChange -> {
			saveButton.setEnabled(isAllRequiredValuesNonEmpty() &&
								  !StringUtils.equals(valueChange.getValue(), valueChange.getOldValue()));
		});
		noteTextField.setValueChangeMode(ValueChangeMode.LAZY);
		noteTextField.setValueChangeTimeout(VALUE_CHANGE_TIMEOUT);
		noteTextField.setWidth(STYLE_WIDTH_100PERCENT_VALUE);
		noteTextField.getStyle().set(STYLE_PADDING_BOTTOM, STYLE_PADDING_14PX_VALUE);

		// The fetch callback turns each grid sort order into a string, prefixing "-" for
		// descending: a descending sort on property p becomes "-p". It then loads one page with
		// the current filters.
		dataProvider = (DataProvider<ServersGroupData, Void>) DataProvider.fromCallbacks((CallbackDataProvider.FetchCallback<ServersGroupData, Void> & Serializable) query -> {
			int offset = query.getOffset();
			int limit = query.getLimit();

			List<String> orders = new ArrayList<>();

			for (SortOrder<String> order : query.getSortOrders()) {
				orders.add(order.getDirection().equals(SortDirection.DESCENDING) ? "-" + order.getSorted() : order.getSorted());
			}

			List<ServersGroupData> datas = new ArrayList<>(database.getServerGroups(offset, limit, filterMap, orders));

			return datas.stream();
		}, (CallbackDataProvider.CountCallback<ServersGroupData, Void> & Serializable) query -> {
			// keep the select-all checkbox in sync with the selection among the filtered rows
			long[] selectedServersGroupIds = selectedServersGroupDatas.stream().mapToLong(ServersGroupData::getId).toArray();
			// Counts how many of all filtered rows are selected. For example, 4 filtered rows with
			// all 4 selected sets the header checkbox, 3 of 4 clears it, and 0 rows always clears
			// it.
			long filteredSelectedServersGroupSize = database.getServerGroups(0, Integer.MAX_VALUE, filterMap, null).stream()
																							.filter(serversGroupData -> LongStream.of(selectedServersGroupIds).anyMatch(selectedServersGroupId -> selectedServersGroupId == serversGroupData.getId().longValue()))
																							.count();
			Long serversGroupRows = database.getServerGroupsRows(filterMap);

			// The count callback runs on every refreshAll, which keeps the header checkbox in step
			// with each selection or filter change.
			selectAllCheckbox.setValue((filteredSelectedServersGroupSize == serversGroupRows.longValue() && serversGroupRows.longValue() > 0));

			return serversGroupRows.intValue();
		});

		serversGroupGrid = new Grid<>();
		serversGroupGrid.setDataProvider(dataProvider);
		serversGroupGrid.setId(CLASS_GRID_CELL_THEME);
		serversGroupGrid.setPageSize(VISIBLE_ROWS);
		// Grid selection is off because selection is tracked through the checkbox column and
		// selectedServersGroupDatas.
		serversGroupGrid.setSelectionMode(Grid.SelectionMode.NONE);
		serversGroupGrid.getStyle().set(STYLE_DISPLAY, STYLE_DISPLAY_GRID_VALUE).set(STYLE_WIDTH, STYLE_WIDTH_100PERCENT_VALUE);

		selectAllCheckbox = new Checkbox();
		// Select-all first clears the whole selection, including rows hidden by the filter, then
		// adds every filtered row if checked. For example, selected {1,2} with filter showing
		// {2,3}: checking gives {2,3}, unchecking gives {}.
		selectAllCheckbox.addClickListener((ComponentEventListener<ClickEvent<Checkbox>> & Serializable) componentEvent -> {
			selectedServersGroupDatas.clear();

			if (Boolean.TRUE.equals(componentEvent.getSource().getValue())) {
				selectedServersGroupDatas.addAll(database.getServerGroups(0, Integer.MAX_VALUE, filterMap, null));
			}

			saveButton.setEnabled(isAllRequiredValuesNonEmpty());

			// Refreshing re-renders the row checkboxes and row classes and reruns the count
			// callback.
			dataProvider.refreshAll();
		});

		// Each row's checkbox is built from the shared selection, matched by id, because each
		// fetch may return new row objects.
		serversGroupGrid.addColumn(new ComponentRenderer<>((SerializableFunction<ServersGroupData, Component> & Serializable) serversGroupData -> {
			Checkbox checkbox = new Checkbox();
			checkbox.setValue(selectedServersGroupDatas.stream().anyMatch(selectedServersGroupData -> Objects.equals(selectedServersGroupData.getId(), serversGroupData.getId())));
			checkbox.addClickListener((ComponentEventListener<ClickEvent<Checkbox>> & Serializable) componentEvent -> {
				if (Boolean.TRUE.equals(componentEvent.getSource().getValue())) {
					selectedServersGroupDatas.add(serversGroupData);
				} else {
					// Removal matches by id for the same reason, since the stored object may
					// differ from the rendered one.
					selectedServersGroupDatas.removeIf(selectedServersGroupData -> Objects.equals(selectedServersGroupData.getId(), serversGroupData.getId()));
				}

				saveButton.setEnabled(isAllRequiredValuesNonEmpty());

				// Refresh updates the row highlight and re-syncs the select-all header through the
				// count callback.
				dataProvider.refreshAll();
			});

			return checkbox;
		})).setFlexGrow(0)
		   .setFrozen(true)
		   .setKey(ServersGroupColumns.SELECTED.getName())
		   .setResizable(false)
		   .setSortable(false)
		   .setWidth(STYLE_WIDTH_50PX_VALUE)
		   .setHeader(selectAllCheckbox);

		Grid.Column<ServersGroupData> nameColumn = serversGroupGrid.addColumn(ServersGroupData::getName)
			   .setFlexGrow(1)
			   .setFrozen(true)
			   .setKey(ServersGroupColumns.NAME.getName())
			   .setResizable(true)
			   .setSortable(true)
			   .setSortProperty(ServersGroupColumns.NAME.getName())
			   .setWidth(STYLE_WIDTH_150PX_VALUE)
			   .setHeader(virtualUtil.getTranslation(ServersGroupColumns.NAME.getValueForTranslation()));

		Grid.Column<ServersGroupData> noteColumn = serversGroupGrid.addColumn(ServersGroupData::getNote)
			   .setFlexGrow(3)
			   .setKey(ServersGroupColumns.NOTE.getName())
			   .setResizable(true)
			   .setSortable(true)
			   .setSortProperty(ServersGroupColumns.NOTE.getName())
			   .setHeader(virtualUtil.getTranslation(ServersGroupColumns.NOTE.getValueForTranslation()));

		// Shows a check or a cross for the group's enabled flag, centred in the cell.
		Grid.Column<ServersGroupData> enabledColumn = serversGroupGrid.addColumn(new ComponentRenderer<Div, ServersGroupData>((SerializableSupplier<Div> & Serializable) Div::new, (SerializableBiConsumer<Div, ServersGroupData> & Serializable) (target, item) -> {
			Icon icon = item.isEnabled().booleanValue() ? new Icon(VaadinIcon.CHECK) : new Icon(VaadinIcon.CLOSE);
			icon.getStyle().set(STYLE_HEIGHT, STYLE_HEIGHT_16PX_VALUE).set(STYLE_WIDTH, STYLE_WIDTH_16PX_VALUE);

			target.add(icon);

			target.getStyle().set(STYLE_TEXT_ALIGN, STYLE_TEXT_ALIGN_VALUE);
		})).setFlexGrow(0)
		   .setKey(ServersGroupColumns.ENABLED.getName())
		   .setResizable(true)
		   .setSortable(true)
		   .setSortProperty(ServersGroupColumns.ENABLED.getName())
		   .setWidth(STYLE_WIDTH_130PX_VALUE)
		   .setHeader(virtualUtil.getTranslation(ServersGroupColumns.ENABLED.getValueForTranslation()));

		Label serversGroupGridLabel = new Label(virtualUtil.getTranslation("field.servers_group"));
		serversGroupGridLabel.setFor(virtualUtil.getTranslation("field.servers_group"));
		serversGroupGridLabel.addClassName(CLASS_GRID_LABEL);

		VerticalLayout serversGroupGridLayout = new VerticalLayout(serversGroupGridLabel, serversGroupGrid);
		serversGroupGridLayout.setMargin(false);
		serversGroupGridLayout.setPadding(false);
		serversGroupGridLayout.setSpacing(false);
		serversGroupGridLayout.setSizeUndefined();
		serversGroupGridLayout.setWidth(STYLE_WIDTH_100PERCENT_VALUE);
		serversGroupGridLayout.setHeight(STYLE_HEIGHT_35VH_VALUE);

		Label legendCommand = new Label(virtualUtil.getTranslation("application.command"));
		Label legendCommandOptions = new Label(virtualUtil.getTranslation("application.command.options"));
		Label legendOneInstance = new Label(virtualUtil.getTranslation("application.instance"));

		VerticalLayout legendLayout = new VerticalLayout(legendCommand, legendCommandOptions, legendOneInstance);
		legendLayout.setSpacing(false);
		legendLayout.setWidth(STYLE_WIDTH_100PERCENT_VALUE);
		legendLayout.getStyle().set(STYLE_PADDING_BOTTOM, STYLE_PADDING_VALUE)
							   .set(STYLE_PADDING_LEFT, STYLE_PADDING_VALUE)
							   .set(STYLE_PADDING_RIGHT, STYLE_PADDING_VALUE);

		// The binder is never given the record to read from; it is used only by writeBeanIfValid
		// on Save, where name and command must have at least one character.
		Binder<ApplicationData> applicationDataBinder = new Binder<>();
		applicationDataBinder.forField(nameTextField).withValidator(new StringLengthValidator(virtualUtil.getTranslation("data.value"), Integer.valueOf(1), null))
													.bind((ValueProvider<ApplicationData, String> & Serializable) bean -> bean.getName(), (Setter<ApplicationData, String> & Serializable) (bean, value) -> bean.setName(value));
		applicationDataBinder.forField(commandTextField).withValidator(new StringLengthValidator(virtualUtil.getTranslation("data.value"), Integer.valueOf(1), null))
													   .bind((ValueProvider<ApplicationData, String> & Serializable) bean -> bean.getCommand(), (Setter<ApplicationData, String> & Serializable) (bean, value) -> bean.setCommand(value));
		applicationDataBinder.bind(commandOptionsTextField, ApplicationData::getCommandOptions, ApplicationData::setCommandOptions);
		applicationDataBinder.bind(serverAutoSelectCheckbox, ApplicationData::isServerAutoSelect, ApplicationData::setServerAutoSelect);
		applicationDataBinder.bind(noteTextField, ApplicationData::getNote, ApplicationData::setNote);
		applicationDataBinder.bind(enabledCheckbox, ApplicationData::isEnabled, ApplicationData::setEnabled);

		// Closing discards unsaved edits; nothing is written back.
		closeButton.addClickListener((ComponentEventListener<ClickEvent<Button>> & Serializable) componentEvent -> {
			close();
		});

		// Save builds a new record instead of changing the passed one: it copies the stored
		// values, sets the icon and selection, then lets the binder overwrite the bound fields
		// from the form.
		saveButton.addClickListener((ComponentEventListener<ClickEvent<Button>> & Serializable) componentEvent -> {
			ApplicationData data = new ApplicationData();

			// The icon name comes from the button id and the bytes are null unless a custom image
			// is in use; the icon data id is passed as 0.
			IconData d = new IconData(0L, iconButton.getId().orElse(""), buttonByteIcon);
			data.setIconData(d);

			// Same one-instance rule as Test, but the result is kept in the field: a level up to
			// the locked one becomes locked, above it follows the checkbox, and the default is
			// left as is.
			if (oneInstance > ApplicationData.DEFAULT_ONE_INSTANCE) {
				if (oneInstance <= ApplicationData.ONE_INSTANCE_ENABLED_LOCKED) {
					oneInstance = ApplicationData.ONE_INSTANCE_ENABLED_LOCKED;
				} else {
					oneInstance = oneInstanceCheckbox.getValue().booleanValue() ? ApplicationData.ONE_INSTANCE_ENABLED : ApplicationData.ONE_INSTANCE_DISABLED;
				}
			}

			data.setId(applicationData.getId());
			data.setCommand(applicationData.getCommand());
			data.setName(applicationData.getName());
			data.setNote(applicationData.getNote());
			data.setOneInstance(oneInstance);
			// Same-instance has no control in this form, so its stored value is carried over
			// unchanged.
			data.setSameInstance(applicationData.isSameInstance());
			data.setServerAutoSelect(applicationData.isServerAutoSelect());
			data.setEnabled(applicationData.isEnabled());
			data.setServersGroupDatas(selectedServersGroupDatas);

			// writeBeanIfValid writes all bound fields only if every validator passes; otherwise
			// the record is not handed on and an error message is shown.
			if (applicationDataBinder.writeBeanIfValid(data)) {
				savingData(data);
			} else {
				new DialogInfoUtil(virtualUtil.getTranslation("data.error.save"), virtualUtil.getTranslation("button.close")).open();
			}
		});

		// Extra header row holding one filter control per filterable column.
		HeaderRow filterRow = serversGroupGrid.appendHeaderRow();

		TextField nameFilter = new TextField();
		nameFilter.setPlaceholder(virtualUtil.getTranslation("field.filter"));
		nameFilter.setSizeFull();
		nameFilter.setValueChangeMode(ValueChangeMode.LAZY);
		nameFilter.setValueChangeTimeout(VALUE_CHANGE_TIMEOUT);
		nameFilter.addValueChangeListener((HasValue.ValueChangeListener<AbstractField.ComponentValueChangeEvent<TextField, String>> & Serializable) valueChange -> {
			// An empty filter removes the column key, so the data source gets no filter for it.
			if (nameFilter.isEmpty()) {
				filterMap.remove(ServersGroupColumns.NAME);
			} else {
				filterMap.put(ServersGroupColumns.NAME, nameFilter.getValue());
			}

			dataProvider.refreshAll();
		});
		filterRow.getCell(nameColumn).setComponent(nameFilter);

		TextField noteFilter = new TextField();
		noteFilter.setPlaceholder(virtualUtil.getTranslation("field.filter"));
		noteFilter.setSizeFull();
		noteFilter.setValueChangeMode(ValueChangeMode.LAZY);
		noteFilter.setValueChangeTimeout(VALUE_CHANGE_TIMEOUT);
		noteFilter.addValueChangeListener((HasValue.ValueChangeListener<AbstractField.ComponentValueChangeEvent<TextField, String>> & Serializable) valueChange -> {
			if (noteFilter.isEmpty()) {
				filterMap.remove(ServersGroupColumns.NOTE);
			} else {
				filterMap.put(ServersGroupColumns.NOTE, noteFilter.getValue());
			}

			dataProvider.refreshAll();
		});
		filterRow.getCell(noteColumn).setComponent(noteFilter);

		// Translated labels double as combo box items and are compared as strings to pick the
		// filter.
		String filterAll = virtualUtil.getTranslation("data.filter.all");
		String filterNo = virtualUtil.getTranslation("data.filter.no");
		String filterYes = virtualUtil.getTranslation("data.filter.yes");

		ComboBox<String> enabledFilter = new ComboBox<>();
		enabledFilter.setAllowCustomValue(false);
		enabledFilter.setClassName(STYLE_GRID_COMBOBOX);
		enabledFilter.setItems(filterAll, filterYes, filterNo);
		enabledFilter.setValue(filterAll);
		enabledFilter.setSizeFull();
		enabledFilter.addValueChangeListener((HasValue.ValueChangeListener<AbstractField.ComponentValueChangeEvent<ComboBox<String>, String>> & Serializable) valueChange -> {
			// "Yes" filters on "true", "No" on "false", and "All" or any other value removes the
			// enabled filter.
			if (StringUtils.equals(enabledFilter.getValue(), filterYes)) {
				filterMap.put(ServersGroupColumns.ENABLED, Boolean.TRUE.toString());
			} else {
				if (StringUtils.equals(enabledFilter.getValue(), filterNo)) {
					filterMap.put(ServersGroupColumns.ENABLED, Boolean.FALSE.toString());
				} else {
					filterMap.remove(ServersGroupColumns.ENABLED);
				}
			}

			dataProvider.refreshAll();
		});
		filterRow.getCell(enabledColumn).setComponent(enabledFilter);

		setFormLayout(new FormLayout(nameLayout, commandLayout, noteTextField, serversGroupGridLayout, legendLayout, buttonsLayout));
		getFormLayout().setClassName(CLASS_DIALOG);
		// One column at every width from 0 up, with labels placed above their fields.
		getFormLayout().setResponsiveSteps(new FormLayout.ResponsiveStep(FORM_MINIMAL_WIDTH, FORM_COLUMNS, FormLayout.ResponsiveStep.LabelsPosition.TOP));
		getFormLayout().setWidth(STYLE_WIDTH_100PERCENT_VALUE);

		add(getFormLayout());

		// Selected groups get the "active" class on every cell; the class is recomputed whenever
		// the grid refreshes.
		serversGroupGrid.getColumnByKey(ServersGroupColumns.ENABLED.getName()).setClassNameGenerator((SerializableFunction<ServersGroupData, String> & Serializable) item -> getCellClassName(item.getId()));
		serversGroupGrid.getColumnByKey(ServersGroupColumns.NAME.getName()).setClassNameGenerator((SerializableFunction<ServersGroupData, String> & Serializable) item -> getCellClassName(item.getId()));
		serversGroupGrid.getColumnByKey(ServersGroupColumns.NOTE.getName()).setClassNameGenerator((SerializableFunction<ServersGroupData, String> & Serializable) item -> getCellClassName(item.getId()));
		serversGroupGrid.getColumnByKey(ServersGroupColumns.SELECTED.getName()).setClassNameGenerator((SerializableFunction<ServersGroupData, String> & Serializable) item -> getCellClassName(item.getId()));
	}

	/**
	 * Subclass hook for testing; it receives the original record after the form values were copied
	 * into it.
	 */
	public abstract void applicationTest(ApplicationData applicationData);
	/**
	 * Subclass hook for saving; it receives a new record that passed the binder validators.
	 */
	public abstract void savingData(ApplicationData applicationData);

	/**
	 * Save may be enabled only when name and command are not blank and at least one server group
	 * is selected.
	 */
	private boolean isAllRequiredValuesNonEmpty() {
		return StringUtils.isNotBlank(nameTextField.getValue()) &&
			   StringUtils.isNotBlank(commandTextField.getValue()) &&
			   CollectionUtils.isNotEmpty(selectedServersGroupDatas);
	}

	/**
	 * Returns the active class when a group with this id is in the current selection, else the
	 * empty class.
	 */
	private String getCellClassName(Long serversGroupDataId) {
		if (selectedServersGroupDatas.stream().anyMatch(selectedServersGroupData -> Objects.equals(selectedServersGroupData.getId(), serversGroupDataId))) {
			return CLASS_GRID_CELL_ACTIVE;
		}

		return CLASS_GRID_CELL_NOT_ACTIVE;
	}

	/**
	 * Closes the shared info dialog when this dialog leaves the UI, so an import error message
	 * does not stay open.
	 */
	@Override
	protected void onDetach(DetachEvent detachEvent) {
		if (Objects.nonNull(dialogInfoUtil)) {
			dialogInfoUtil.close();
		}
	}
}
