/*
 * Builds an abstract modal editor for one user: text, number and flag fields bound to a UserData
 * bean, plus two grids that let the editor tick the application groups and applications assigned
 * to that user. Each grid pages through the Database with a shared per-column filter map, and its
 * count callback also decides whether the header select-all box shows as ticked. The two selection
 * lists are the shared state: they are seeded from the user's current links, changed by row and
 * header checkboxes, read by the cell class generators, and handed to savingData on save. The save
 * button is re-enabled or disabled on every edit by checking that the required values are present.
 */
package org.belledex.vaadin.dvirtual.ui.users;

import com.vaadin.flow.component.AbstractField;
import com.vaadin.flow.component.ClickEvent;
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
import com.vaadin.flow.component.textfield.IntegerField;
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
import com.vaadin.flow.function.SerializablePredicate;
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
import org.belledex.vaadin.dvirtual.database.columns.ApplicationColumns;
import org.belledex.vaadin.dvirtual.database.columns.ApplicationsGroupColumns;
import org.belledex.vaadin.dvirtual.database.data.ApplicationData;
import org.belledex.vaadin.dvirtual.database.data.ApplicationsGroupData;
import org.belledex.vaadin.dvirtual.database.data.UserData;
import org.belledex.vaadin.dvirtual.utils.VirtualUtil;
import org.belledex.vaadin.dvirtual.utils.dialog.DialogEditUtil;
import org.belledex.vaadin.dvirtual.utils.dialog.DialogInfoUtil;

/**
 * Abstract dialog whose subclass supplies savingData. Clicking save with input that passes
 * validation calls savingData with a freshly written UserData and both selection lists. The dialog
 * never closes itself after a save: only the close button calls close().
 */
public abstract class UserEditDialog extends DialogEditUtil {

  private static final long serialVersionUID = 9206161873749777193L;

  /**
   * Added to the save button as a CSS class name, not as an attribute value.
   */
  private static final String ATTRIBUTE_CLASS_BUTTON_VALUE = "primary";
  /**
   * Attribute name and value pair set on both the save and the close button.
   */
  private static final String ATTRIBUTE_THEME = "theme";
  private static final String ATTRIBUTE_THEME_VALUE = "dark";
  /**
   * Returned by the two cell class generators: a selected row gets this class on every column, and
   * an unselected row gets the empty string.
   */
  private static final String CLASS_GRID_CELL_ACTIVE = "active";
  private static final String CLASS_GRID_CELL_NOT_ACTIVE = "";
  /**
   * Set as the element id of both grids rather than as a class name, so the two grids share one
   * id.
   */
  private static final String CLASS_GRID_CELL_THEME = "grid-cell-theme";
  private static final String CLASS_GRID_LABEL = "grid-label";
  private static final String CLASS_DIALOG = "edit-dialog";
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
  private static final String STYLE_WIDTH_110PX_VALUE = "110px";
  private static final String STYLE_WIDTH_130PX_VALUE = "130px";
  private static final String STYLE_WIDTH_150PX_VALUE = "150px";
  private static final String STYLE_WIDTH_250PX_VALUE = "250px";
  private static final String STYLE_WIDTH_16PX_VALUE = "16px";
  private static final String STYLE_WIDTH_50PX_VALUE = "50px";

  /**
   * Together with FORM_MINIMAL_WIDTH this gives one responsive step that starts at width 0, so the
   * form stacks its row layouts in a single column at any width.
   */
  private static final int FORM_COLUMNS = 1;

  private static final String FORM_MINIMAL_WIDTH = "0";

  /**
   * Milliseconds a LAZY-mode field waits after the last keystroke before firing its value change.
   * The form fields and the grid filter fields all use this value.
   */
  private static final int VALUE_CHANGE_TIMEOUT = 500;

  private static final int NO_LIMITS = Integer.MAX_VALUE;

  /**
   * Page size of both grids, so the fetch callbacks are usually asked for this many rows at a
   * time.
   */
  private static final int VISIBLE_ROWS = 50;

  /**
   * Shared lower bound: the file size field's min, the minimum user name length in its
   * StringLengthValidator, and the threshold both integer predicates test against.
   */
  private static final int DEFAULT_MIN_VALUE = 1;

  /**
   * Maximum length enforced by the user name and full name text fields.
   */
  private static final int TEXT_FIELD_MAX_LENGTH = 100;

  /**
   * Applications ticked for this user. Matching is always done by id, never by object identity.
   * The list is seeded from the database, changed by the row and header checkboxes, and passed to
   * savingData as is.
   */
  private transient List<ApplicationData> selectedApplicationDatas = null;

  /**
   * Application groups ticked for this user. It follows the same id-based rules and lifecycle as
   * selectedApplicationDatas.
   */
  private transient List<ApplicationsGroupData> selectedApplicationsGroupDatas = null;

  /**
   * Current filter values of the application grid, one per column. A missing key means that column
   * is not filtered. Both callbacks of applicationDataProvider read it on every call, and the
   * select-all handler reads it too.
   */
  private transient Map<ApplicationColumns, String> applicationFilterMap = null;

  /**
   * Current filter values of the application group grid. It has the same rules as
   * applicationFilterMap and is read by applicationsGroupDataProvider and the group select-all
   * handler.
   */
  private transient Map<ApplicationsGroupColumns, String> applicationsGroupFilterMap = null;

  /**
   * The flag checkboxes are bound through the binder. For a new user (userId 0) their initial
   * values come from UserData defaults; otherwise they come from the passed bean.
   */
  private Checkbox administratorCheckbox = null;

  private Checkbox downloadCheckbox = null;

  private Checkbox enabledCheckbox = null;

  private Checkbox fullScreenCheckbox = null;

  private Checkbox screenshotCheckbox = null;

  private Checkbox uploadCheckbox = null;

  /**
   * Header checkbox of the application selection column. The count callback sets its value, and
   * clicking it replaces the whole selection.
   */
  private Checkbox selectAllApplicationsCheckbox = null;

  /**
   * Header checkbox of the group selection column. It is driven the same way as
   * selectAllApplicationsCheckbox.
   */
  private Checkbox selectAllUserGroupsCheckbox = null;

  /**
   * Lazy provider for the application grid. refreshAll on it re-runs the count, which resyncs the
   * header checkbox, and re-renders the rows.
   */
  private DataProvider<ApplicationData, Void> applicationDataProvider = null;

  private DataProvider<ApplicationsGroupData, Void> applicationsGroupDataProvider = null;

  private Grid<ApplicationData> applicationGrid = null;

  private Grid<ApplicationsGroupData> applicationsGroupGrid = null;

  private TextField fullNameTextField = null;

  /**
   * Both integer fields are required: isAllRequiredValuesNonEmpty rejects null, and the binder
   * predicates reject values below DEFAULT_MIN_VALUE.
   */
  private IntegerField maxApplicationsIntegerField = null;

  private IntegerField maxFileSizeIntegerField = null;

  private TextField userNameTextField = null;

  /**
   * Builds the whole dialog in the constructor. userId 0 is treated as a new user, which only
   * affects the initial values of the six flag checkboxes. The text and integer fields always
   * start from userData, and so do the seeded selection lists.
   */
  public UserEditDialog(final long userId,
        final UserData userData,
        final Database database,
        final VirtualUtil virtualUtil) {
    super();

    // Both filter maps and both selection lists are created before any callback or listener is
    // registered, so those lambdas never see null.
    applicationFilterMap = new EnumMap<>(ApplicationColumns.class);

    applicationsGroupFilterMap = new EnumMap<>(ApplicationsGroupColumns.class);

    // Seeds the selection with the user's current application links, unwrapping each link to its
    // ApplicationData.
    selectedApplicationDatas = new ArrayList<>();
    database.getUserApplications(userData)
          .forEach(userApplicaton -> selectedApplicationDatas.add(userApplicaton.getApplicationData()));

    // Seeds the group selection the same way, from the user's current application group links.
    selectedApplicationsGroupDatas = new ArrayList<>();
    database.getUserApplicationGroups(userData)
          .forEach(userApplicatonsGroup -> selectedApplicationsGroupDatas
                .add(userApplicatonsGroup.getApplicationsGroupData()));

    final Button saveButton = new Button(virtualUtil.getTranslation("button.save"));
    // Save starts disabled. Only a value change or selection click that leaves all required values
    // present turns it on.
    saveButton.setEnabled(false);
    saveButton.addClassName(ATTRIBUTE_CLASS_BUTTON_VALUE);
    saveButton.getElement().setAttribute(ATTRIBUTE_THEME, ATTRIBUTE_THEME_VALUE);
    saveButton.getStyle().set(STYLE_MARGIN_LEFT, STYLE_MARGIN_VALUE);
    final Button closeButton = new Button(virtualUtil.getTranslation("button.close"));
    closeButton.getElement().setAttribute(ATTRIBUTE_THEME, ATTRIBUTE_THEME_VALUE);

    final HorizontalLayout buttonsLayout = new HorizontalLayout(saveButton, closeButton);
    buttonsLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.CENTER);
    buttonsLayout.setMargin(true);
    buttonsLayout.setPadding(true);
    buttonsLayout.setSpacing(true);
    buttonsLayout.setWidth(STYLE_WIDTH_100PERCENT_VALUE);
    buttonsLayout.getStyle().set(STYLE_MARGIN_BOTTOM, STYLE_MARGIN_VALUE)
          .set(STYLE_MARGIN_LEFT, STYLE_MARGIN_VALUE)
          .set(STYLE_MARGIN_RIGHT, STYLE_MARGIN_VALUE)
          .set(STYLE_PADDING_BOTTOM, STYLE_PADDING_VALUE)
          .set(STYLE_PADDING_LEFT, STYLE_PADDING_VALUE)
          .set(STYLE_PADDING_RIGHT, STYLE_PADDING_VALUE);

    // stripToEmpty turns a null name into "", so the field never starts with null. Each change
    // enables save only if the required values are present and the new value differs from the old
    // one.
    userNameTextField = new TextField(virtualUtil.getTranslation("field.username"), //
          StringUtils.stripToEmpty(userData.getUserName()), //
          (HasValue.ValueChangeListener<AbstractField.ComponentValueChangeEvent<TextField, String>>) event -> saveButton.setEnabled( //
                isAllRequiredValuesNonEmpty() //
                      && !StringUtils.equals(event.getValue(), event.getOldValue())) //
    );
    userNameTextField.setAutofocus(true);
    userNameTextField.setMaxLength(TEXT_FIELD_MAX_LENGTH);
    userNameTextField.setRequiredIndicatorVisible(true);
    // LAZY mode with the shared timeout means the enablement check runs once typing pauses for
    // VALUE_CHANGE_TIMEOUT ms, not on every key.
    userNameTextField.setValueChangeMode(ValueChangeMode.LAZY);
    userNameTextField.setValueChangeTimeout(VALUE_CHANGE_TIMEOUT);
    userNameTextField.getStyle().set(STYLE_PADDING_TOP, STYLE_PADDING_VALUE);

    // For a new user (userId 0) the UserData default is used; otherwise the existing flag from
    // userData is used.
    administratorCheckbox = new Checkbox(virtualUtil.getTranslation("field.administrator"), //
          Boolean.valueOf(userId == 0 ? UserData.DEFAULT_ADMINISTRATOR : userData.isAdministrator()));
    administratorCheckbox.addValueChangeListener((HasValue.ValueChangeListener<AbstractField.ComponentValueChangeEvent<Checkbox, Boolean>>) event -> //
    saveButton.setEnabled(isAllRequiredValuesNonEmpty() //
          && !Objects.equals(event.getValue(), event.getOldValue())) //
    );
    enabledCheckbox = new Checkbox(virtualUtil.getTranslation("field.enabled"), //
          Boolean.valueOf(userId == 0 ? UserData.DEFAULT_ENABLED : userData.isEnabled()));
    enabledCheckbox.addValueChangeListener((HasValue.ValueChangeListener<AbstractField.ComponentValueChangeEvent<Checkbox, Boolean>>) event -> //
    saveButton.setEnabled(isAllRequiredValuesNonEmpty() //
          && !Objects.equals(event.getValue(), event.getOldValue())) //
    );

    // A null maximum from the bean falls back to 2, so the field starts with a number and the
    // required check can pass.
    final int maxApplicationsValue = Objects
          .requireNonNullElse(userData.getMaxApplications(),
                Integer.valueOf(2))
          .intValue();
    maxApplicationsIntegerField = new IntegerField(virtualUtil.getTranslation("field.application.max"), //
          maxApplicationsValue, //
          (HasValue.ValueChangeListener<AbstractField.ComponentValueChangeEvent<IntegerField, Integer>>) event -> //
          saveButton.setEnabled(isAllRequiredValuesNonEmpty() //
                && !Objects.equals(event.getValue(), event.getOldValue())) //
    );
    maxApplicationsIntegerField.setRequiredIndicatorVisible(true);
    maxApplicationsIntegerField.setValueChangeMode(ValueChangeMode.LAZY);
    maxApplicationsIntegerField.setValueChangeTimeout(VALUE_CHANGE_TIMEOUT);
    maxApplicationsIntegerField.setWidth(STYLE_WIDTH_110PX_VALUE);
    maxApplicationsIntegerField.getStyle().set(STYLE_PADDING_TOP, STYLE_PADDING_VALUE);

    // A null file size from the bean falls back to 10.
    final int maxFileSizeValue = Objects
          .requireNonNullElse(userData.getMaxFileSize(),
                Integer.valueOf(10))
          .intValue();
    maxFileSizeIntegerField = new IntegerField(virtualUtil.getTranslation("field.file_size"), //
          maxFileSizeValue, //
          (HasValue.ValueChangeListener<AbstractField.ComponentValueChangeEvent<IntegerField, Integer>>) event -> //
          saveButton.setEnabled(isAllRequiredValuesNonEmpty() //
                && !Objects.equals(event.getValue(), event.getOldValue())) //
    );
    // Only the file size field gets a client-side minimum. The application maximum relies on
    // minApplicationsPredicate in the binder alone.
    maxFileSizeIntegerField.setMin(DEFAULT_MIN_VALUE);
    maxFileSizeIntegerField.setRequiredIndicatorVisible(true);
    maxFileSizeIntegerField.setValueChangeMode(ValueChangeMode.LAZY);
    maxFileSizeIntegerField.setValueChangeTimeout(VALUE_CHANGE_TIMEOUT);
    maxFileSizeIntegerField.setWidth(STYLE_WIDTH_250PX_VALUE);
    maxFileSizeIntegerField.getStyle().set(STYLE_PADDING_TOP, STYLE_PADDING_VALUE);

    final HorizontalLayout userNameLayout = new HorizontalLayout(userNameTextField, //
          maxApplicationsIntegerField, //
          maxFileSizeIntegerField, //
          administratorCheckbox, //
          enabledCheckbox);
    // expand gives the user name field all width left over after the numbers and checkboxes.
    // BASELINE alignment lines the checkbox labels up with the field text.
    userNameLayout.expand(userNameTextField);
    userNameLayout.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.BASELINE);
    userNameLayout.setPadding(false);
    userNameLayout.setSpacing(true);
    userNameLayout.setWidth(STYLE_WIDTH_100PERCENT_VALUE);
    userNameLayout.getStyle().set(STYLE_PADDING_TOP, STYLE_PADDING_VALUE);

    fullNameTextField = new TextField(virtualUtil.getTranslation("field.fullname"), //
          StringUtils.stripToEmpty(userData.getFullName()), //
          (HasValue.ValueChangeListener<AbstractField.ComponentValueChangeEvent<TextField, String>>) event -> //
          saveButton.setEnabled(isAllRequiredValuesNonEmpty() //
                && !StringUtils.equals(event.getValue(), event.getOldValue())) //
    );
    fullNameTextField.setMaxLength(TEXT_FIELD_MAX_LENGTH);
    fullNameTextField.setValueChangeMode(ValueChangeMode.LAZY);
    fullNameTextField.setValueChangeTimeout(VALUE_CHANGE_TIMEOUT);
    fullNameTextField.setWidth(STYLE_WIDTH_100PERCENT_VALUE);

    downloadCheckbox = new Checkbox(virtualUtil.getTranslation("field.download"), //
          Boolean.valueOf(userId == 0 ? UserData.DEFAULT_DOWNLOAD : userData.isDownload()));
    downloadCheckbox.addValueChangeListener((HasValue.ValueChangeListener<AbstractField.ComponentValueChangeEvent<Checkbox, Boolean>>) event -> //
    saveButton.setEnabled(isAllRequiredValuesNonEmpty() //
          && !Objects.equals(event.getValue(), event.getOldValue())) //
    );
    fullScreenCheckbox = new Checkbox(virtualUtil.getTranslation("field.full_screen"), //
          Boolean.valueOf(userId == 0 ? UserData.DEFAULT_FULL_SCREEN : userData.isFullScreen()));
    fullScreenCheckbox.addValueChangeListener((HasValue.ValueChangeListener<AbstractField.ComponentValueChangeEvent<Checkbox, Boolean>>) event -> //
    saveButton.setEnabled(isAllRequiredValuesNonEmpty() //
          && !Objects.equals(event.getValue(), event.getOldValue())) //
    );
    screenshotCheckbox = new Checkbox(virtualUtil.getTranslation("field.screenshot"), //
          Boolean.valueOf(userId == 0 ? UserData.DEFAULT_SCREENSHOT : userData.isScreenshot()));
    screenshotCheckbox.addValueChangeListener((HasValue.ValueChangeListener<AbstractField.ComponentValueChangeEvent<Checkbox, Boolean>>) event -> //
    saveButton.setEnabled(isAllRequiredValuesNonEmpty() //
          && !Objects.equals(event.getValue(), event.getOldValue())) //
    );
    uploadCheckbox = new Checkbox(virtualUtil.getTranslation("field.upload"), //
          Boolean.valueOf(userId == 0 ? UserData.DEFAULT_UPLOAD : userData.isUpload()));
    uploadCheckbox.addValueChangeListener((HasValue.ValueChangeListener<AbstractField.ComponentValueChangeEvent<Checkbox, Boolean>>) event -> //
    saveButton.setEnabled(isAllRequiredValuesNonEmpty() //
          && !Objects.equals(event.getValue(), event.getOldValue())) //
    );

    final HorizontalLayout fullNameLayout = new HorizontalLayout(fullNameTextField, //
          screenshotCheckbox, //
          uploadCheckbox, //
          downloadCheckbox, //
          fullScreenCheckbox);
    fullNameLayout.expand(fullNameTextField);
    fullNameLayout.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.BASELINE);
    fullNameLayout.setSpacing(true);
    fullNameLayout.setWidth(STYLE_WIDTH_100PERCENT_VALUE);
    // The 14px bottom padding separates the second row of fields from the grids below.
    fullNameLayout.getStyle().set(STYLE_PADDING_BOTTOM, STYLE_PADDING_14PX_VALUE);

    // Grids
    applicationDataProvider = DataProvider.fromCallbacks(//
          (CallbackDataProvider.FetchCallback<ApplicationData, Void> & Serializable) query -> {
            // Offset and limit come from the grid's lazy loading, so with VISIBLE_ROWS 50 a first
            // request is typically offset 0 and limit 50.
            final int offset = query.getOffset();
            final int limit = query.getLimit();
            final List<String> orders = new ArrayList<>();
            for (final SortOrder<String> order : query.getSortOrders()) {
              // Each sort order becomes a property name, with "-" in front for descending. For
              // example, sorting the name column descending gives "-" plus
              // ApplicationColumns.NAME.getName(), and ascending gives the bare name.
              orders.add(order.getDirection().equals(SortDirection.DESCENDING) //
                    ? "-" + order.getSorted()
                    : order.getSorted());
            }
            // The rows come from the current applicationFilterMap, so a filter change followed by
            // refreshAll yields a filtered page.
            final List<ApplicationData> datas = new ArrayList<>(
                  database.getApplications(offset, limit, applicationFilterMap, orders));
            return datas.stream();
          }, //
          (CallbackDataProvider.CountCallback<ApplicationData, Void> & Serializable) query -> {
            // Besides returning the row count, this callback updates the header checkbox. It
            // snapshots the selected ids into an array for the matching below.
            final long[] selectedApplicationIds = selectedApplicationDatas.stream()//
                  .mapToLong(ApplicationData::getId)//
                  .toArray();
            // Loads every application matching the current filter (offset 0, limit
            // Integer.MAX_VALUE, no ordering) and counts how many of them are selected.
            final int filteredSelectedAplicationsSize = //
                  database.getApplications(0, Integer.MAX_VALUE, applicationFilterMap, null).stream() //
                        .filter(applicationData -> LongStream.of(selectedApplicationIds)
                              .anyMatch(selectedApplicationId -> selectedApplicationId == applicationData.getId()
                                    .longValue()))
                        .collect(Collectors.toList())
                        .size();
            final Long applicationRows = database.getApplicationRows(applicationFilterMap);
            // The header box is ticked only when every filtered row is selected and there is at
            // least one row. For example, 3 filtered rows with 3 selected gives true, 3 with 2
            // selected gives false, and 0 rows gives false even though 0 equals 0.
            selectAllApplicationsCheckbox.setValue(filteredSelectedAplicationsSize == applicationRows.longValue()
                  && applicationRows.longValue() > 0);
            // The filtered row count sizes the grid's scroll range.
            return applicationRows.intValue();
          } //
    );
    applicationGrid = new Grid<>();
    applicationGrid.setDataProvider(applicationDataProvider);
    applicationGrid.setId(CLASS_GRID_CELL_THEME);
    applicationGrid.setPageSize(VISIBLE_ROWS);
    // Grid selection is switched off because selection lives in the custom checkbox column and
    // selectedApplicationDatas.
    applicationGrid.setSelectionMode(Grid.SelectionMode.NONE);
    applicationGrid.setWidth(STYLE_WIDTH_100PERCENT_VALUE);
    applicationGrid.getStyle().set(STYLE_DISPLAY, STYLE_DISPLAY_GRID_VALUE).set(STYLE_WIDTH, STYLE_WIDTH_100PERCENT_VALUE);

    // The count callback above dereferences this field, so it has to be assigned before the grid
    // first asks for a count.
    selectAllApplicationsCheckbox = new Checkbox();
    selectAllApplicationsCheckbox.addClickListener((ComponentEventListener<ClickEvent<Checkbox>> & Serializable) clickEvent -> {
      // Clearing first means a click, ticked or unticked, also drops selections that the current
      // filter hides. Only rows matching the filter are then re-added.
      selectedApplicationDatas.clear();
      if (Boolean.TRUE.equals(clickEvent.getSource().getValue())) {
        // When the box became ticked, every application matching the current filter is selected,
        // ignoring paging.
        selectedApplicationDatas.addAll(database.getApplications(0, Integer.MAX_VALUE, applicationFilterMap, null));
      }
      // Save enablement here depends only on the required values, not on a changed-value
      // comparison. refreshAll re-renders the row checkboxes and re-runs the count to resync the
      // header box.
      saveButton.setEnabled(isAllRequiredValuesNonEmpty());
      applicationDataProvider.refreshAll();
    });

    // Renders a fresh checkbox for each row. Its initial state is read from
    // selectedApplicationDatas by id, so it reflects selection changes after every refreshAll.
    applicationGrid.addColumn(new ComponentRenderer<>((SerializableFunction<ApplicationData, Checkbox> & Serializable) applicationData -> {
      final Checkbox checkbox = new Checkbox();
      checkbox.setValue(selectedApplicationDatas.stream() //
            .anyMatch(selectedApplicationData -> Objects.equals(selectedApplicationData.getId(), //
                  applicationData.getId())));
      // Each row checkbox captures its row's ApplicationData, so a click adds or removes exactly
      // that application.
      checkbox.addClickListener((ComponentEventListener<ClickEvent<Checkbox>> & Serializable) clickEvent -> {
        if (Boolean.TRUE.equals(clickEvent.getSource().getValue())) {
          selectedApplicationDatas.add(applicationData);
        } else {
          // Removes by id, so every entry with this id goes, including a seeded copy that is a
          // different object.
          selectedApplicationDatas.removeIf(selectedApplicationData -> //
          Objects.equals(selectedApplicationData.getId(), //
                applicationData.getId()));
        }
        saveButton.setEnabled(isAllRequiredValuesNonEmpty());
        // The refresh updates the header box, the row checkboxes and the active cell classes for
        // the changed row.
        applicationDataProvider.refreshAll();
      });
      return checkbox;
    })).setFlexGrow(0)//
          .setFrozen(true)//
          .setKey(ApplicationColumns.SELECTED.getName())//
          .setResizable(false)//
          .setSortable(false)//
          .setWidth(STYLE_WIDTH_50PX_VALUE)//
          .setHeader(selectAllApplicationsCheckbox);

    // The column key is what getColumnByKey uses near the end of the constructor. The sort
    // property is the string that reaches the fetch callback's SortOrder.getSorted.
    @SuppressWarnings("unchecked")
    final Grid.Column<ApplicationData> nameApplicationColumn = applicationGrid.addColumn(//
          (ValueProvider<ApplicationData, String> & Serializable) ApplicationData::getName)//
          .setFlexGrow(1)//
          .setFrozen(true)//
          .setKey(ApplicationColumns.NAME.getName())//
          .setResizable(true)//
          .setSortable(true)//
          .setSortProperty(ApplicationColumns.NAME.getName())//
          .setWidth(STYLE_WIDTH_150PX_VALUE)//
          .setHeader(virtualUtil.getTranslation(ApplicationColumns.NAME.getValueForTranslation()));

    // Flex grow 3 against the name's 1 gives the note column most of the spare width.
    @SuppressWarnings("unchecked")
    final Grid.Column<ApplicationData> noteApplicationColumn = applicationGrid.addColumn(//
          (ValueProvider<ApplicationData, String> & Serializable) ApplicationData::getNote)//
          .setFlexGrow(3)//
          .setKey(ApplicationColumns.NOTE.getName())//
          .setResizable(true)//
          .setSortable(true)//
          .setSortProperty(ApplicationColumns.NOTE.getName())//
          .setHeader(virtualUtil.getTranslation(ApplicationColumns.NOTE.getValueForTranslation()));

    // Renders a centred check or close icon from the row's enabled flag. The column sorts by the
    // ENABLED property even though it shows an icon.
    final Grid.Column<ApplicationData> enabledApplicationColumn = applicationGrid.addColumn(//
          new ComponentRenderer<>((SerializableSupplier<Div> & Serializable) Div::new, //
                (SerializableBiConsumer<Div, ApplicationData> & Serializable) (div, applicationData) -> {
                  final Icon icon = //
                        applicationData.isEnabled().booleanValue() //
                              ? new Icon(VaadinIcon.CHECK) //
                              : new Icon(VaadinIcon.CLOSE);
                  icon.getStyle().set(STYLE_HEIGHT, STYLE_HEIGHT_16PX_VALUE) //
                        .set(STYLE_WIDTH, STYLE_WIDTH_16PX_VALUE);
                  div.add(icon);
                  div.getStyle().set(STYLE_TEXT_ALIGN, STYLE_TEXT_ALIGN_VALUE);
                }//
          )//
    )//
          .setFlexGrow(0)//
          .setKey(ApplicationColumns.ENABLED.getName())//
          .setResizable(true)//
          .setSortable(true)//
          .setSortProperty(ApplicationColumns.ENABLED.getName())//
          .setWidth(STYLE_WIDTH_130PX_VALUE)//
          .setHeader(virtualUtil.getTranslation(ApplicationColumns.ENABLED.getValueForTranslation()));

    // Caption placed above the application grid.
    final Label applicationGridLabel = new Label(virtualUtil.getTranslation("applications"));
    applicationGridLabel.setFor(virtualUtil.getTranslation("applications"));
    applicationGridLabel.addClassName(CLASS_GRID_LABEL);

    // Stacks the caption directly above the grid with no spacing or padding.
    final VerticalLayout applicationGridLayout = new VerticalLayout(applicationGridLabel, applicationGrid);
    applicationGridLayout.setMargin(false);
    applicationGridLayout.setPadding(false);
    applicationGridLayout.setSpacing(false);
    applicationGridLayout.setSizeUndefined();
    applicationGridLayout.setWidth(STYLE_WIDTH_100PERCENT_VALUE);

    // Same fetch scheme as the application provider, but against application groups and
    // applicationsGroupFilterMap: offset and limit from the grid, "-" prefix for descending
    // orders.
    applicationsGroupDataProvider = DataProvider.fromCallbacks(//
          (CallbackDataProvider.FetchCallback<ApplicationsGroupData, Void> & Serializable) query -> {
            final int offset = query.getOffset();
            final int limit = query.getLimit();
            final List<String> orders = new ArrayList<>();
            for (final SortOrder<String> order : query.getSortOrders()) {
              orders.add(order.getDirection().equals(SortDirection.DESCENDING) //
                    ? "-" + order.getSorted()
                    : order.getSorted());
            }
            final List<ApplicationsGroupData> datas = //
                  new ArrayList<>(database.getApplicationGroups(offset, limit, applicationsGroupFilterMap, orders));
            return datas.stream();
          }, //
          (CallbackDataProvider.CountCallback<ApplicationsGroupData, Void> & Serializable) query -> {
            // Count callback for groups. It also ticks the group header box only when all filtered
            // groups are selected and at least one exists.
            final long[] selectedApplicationsGroupIds = selectedApplicationsGroupDatas.stream()//
                  .mapToLong(ApplicationsGroupData::getId)//
                  .toArray();
            // Loads every group matching the current filter, with no paging or order, and counts
            // the selected ones by id.
            final int filteredSelectedUserGroupsSize = //
                  database.getApplicationGroups(0, Integer.MAX_VALUE, applicationsGroupFilterMap, null) //
                        .stream() //
                        .filter(applicationsGroupData -> LongStream.of(selectedApplicationsGroupIds)
                              .anyMatch(selectedApplicationsGroupId -> selectedApplicationsGroupId == applicationsGroupData
                                    .getId()
                                    .longValue()))
                        .collect(Collectors.toList())
                        .size();
            final Long applicationsGroupRows = database.getApplicationsGroupRows(applicationsGroupFilterMap);
            selectAllUserGroupsCheckbox
                  .setValue(filteredSelectedUserGroupsSize == applicationsGroupRows.longValue()
                        && applicationsGroupRows.longValue() > 0);
            return applicationsGroupRows.intValue();
          }//
          );
    // Configured like the application grid, with selection mode NONE because ticking is tracked in
    // selectedApplicationsGroupDatas.
    applicationsGroupGrid = new Grid<>();
    applicationsGroupGrid.setDataProvider(applicationsGroupDataProvider);
    applicationsGroupGrid.setId(CLASS_GRID_CELL_THEME);
    applicationsGroupGrid.setPageSize(VISIBLE_ROWS);
    applicationsGroupGrid.setSelectionMode(Grid.SelectionMode.NONE);
    applicationsGroupGrid.setWidth(STYLE_WIDTH_100PERCENT_VALUE);
    applicationsGroupGrid.getStyle().set(STYLE_DISPLAY, STYLE_DISPLAY_GRID_VALUE).set(STYLE_WIDTH, STYLE_WIDTH_100PERCENT_VALUE);

    selectAllUserGroupsCheckbox = new Checkbox();
    // Like the application header click: it clears all group selections, then re-adds every
    // filtered group only if the box is now ticked.
    selectAllUserGroupsCheckbox.addClickListener((ComponentEventListener<ClickEvent<Checkbox>> & Serializable) clickEvent -> {
      selectedApplicationsGroupDatas.clear();
      if (Boolean.TRUE.equals(clickEvent.getSource().getValue())) {
        selectedApplicationsGroupDatas
              .addAll(database.getApplicationGroups(0, Integer.MAX_VALUE, applicationsGroupFilterMap, null));
      }
      saveButton.setEnabled(isAllRequiredValuesNonEmpty());
      applicationsGroupDataProvider.refreshAll();
    });

    // Per-row group checkbox. Its state is looked up by id, a click adds this group or removes
    // every entry with its id, and then save and the header are re-evaluated.
    applicationsGroupGrid
          .addColumn(new ComponentRenderer<>((SerializableFunction<ApplicationsGroupData, Checkbox> & Serializable) applicationsGroupData -> {
                final Checkbox checkbox = new Checkbox();
                checkbox.setValue(selectedApplicationsGroupDatas.stream() //
                      .anyMatch(selectedApplicationsGroupData -> Objects
                            .equals(selectedApplicationsGroupData.getId(), //
                                  applicationsGroupData.getId())));
                checkbox.addClickListener((ComponentEventListener<ClickEvent<Checkbox>> & Serializable) clickEvent -> {
                  if (Boolean.TRUE.equals(clickEvent.getSource().getValue())) {
                    selectedApplicationsGroupDatas.add(applicationsGroupData);
                  } else {
                    selectedApplicationsGroupDatas
                          .removeIf(selectedApplicationsGroupData -> //
                          Objects.equals(selectedApplicationsGroupData.getId(), //
                                applicationsGroupData.getId()));
                  }
                  saveButton.setEnabled(isAllRequiredValuesNonEmpty());
                  applicationsGroupDataProvider.refreshAll();
                });
                return checkbox;
              }) //
          ).setFlexGrow(0)//
          .setFrozen(true)//
          .setKey(ApplicationsGroupColumns.SELECTED.getName())//
          .setResizable(false)//
          .setSortable(false)//
          .setWidth(STYLE_WIDTH_50PX_VALUE)//
          .setHeader(selectAllUserGroupsCheckbox);

    // The keys of the group columns are used later to attach filter cells and class generators.
    final Grid.Column<ApplicationsGroupData> nameApplicationsGroupColumn = applicationsGroupGrid.addColumn(//
          (ValueProvider<ApplicationsGroupData, String> & Serializable) ApplicationsGroupData::getName)//
          .setFlexGrow(1)//
          .setFrozen(true)//
          .setKey(ApplicationsGroupColumns.NAME.getName())//
          .setResizable(true)//
          .setSortable(true)//
          .setSortProperty(ApplicationsGroupColumns.NAME.getName())//
          .setWidth(STYLE_WIDTH_150PX_VALUE)//
          .setHeader(virtualUtil.getTranslation(ApplicationsGroupColumns.NAME.getValueForTranslation()));

    final Grid.Column<ApplicationsGroupData> noteApplicationsGroupColumn = applicationsGroupGrid.addColumn(//
          (ValueProvider<ApplicationsGroupData, String> & Serializable) ApplicationsGroupData::getNote)//
          .setFlexGrow(3)//
          .setKey(ApplicationsGroupColumns.NOTE.getName())//
          .setResizable(true)//
          .setSortable(true)//
          .setSortProperty(ApplicationsGroupColumns.NOTE.getName())//
          .setHeader(virtualUtil.getTranslation(ApplicationsGroupColumns.NOTE.getValueForTranslation()));

    // Icon column for the group's enabled flag, built the same way as the application one.
    final Grid.Column<ApplicationsGroupData> enabledApplicationsGroupColumn = applicationsGroupGrid.addColumn(//
          new ComponentRenderer<>((SerializableSupplier<Div> & Serializable) Div::new, //
                (SerializableBiConsumer<Div, ApplicationsGroupData> & Serializable) (div, //
                    applicationsGroupData) -> {
                  final Icon icon = //
                        applicationsGroupData.isEnabled().booleanValue() //
                              ? new Icon(VaadinIcon.CHECK) //
                              : new Icon(VaadinIcon.CLOSE);
                  icon.getStyle().set(STYLE_HEIGHT, STYLE_HEIGHT_16PX_VALUE) //
                        .set(STYLE_WIDTH, STYLE_WIDTH_16PX_VALUE);
                  div.add(icon);
                  div.getStyle().set(STYLE_TEXT_ALIGN, STYLE_TEXT_ALIGN_VALUE);
                }//
          )//
    )//
          .setFlexGrow(0)//
          .setKey(ApplicationsGroupColumns.ENABLED.getName())//
          .setResizable(true)//
          .setSortable(true)//
          .setSortProperty(ApplicationsGroupColumns.ENABLED.getName())//
          .setWidth(STYLE_WIDTH_130PX_VALUE)//
          .setHeader(virtualUtil.getTranslation(ApplicationsGroupColumns.ENABLED.getValueForTranslation()));

    final Label applicationsGroupGridLabel = //
          new Label(virtualUtil.getTranslation("application_groups"));
    applicationsGroupGridLabel.setFor(virtualUtil.getTranslation("application_groups"));
    applicationsGroupGridLabel.addClassName(CLASS_GRID_LABEL);

    final VerticalLayout applicationsGroupGridLayout = new VerticalLayout(applicationsGroupGridLabel, //
          applicationsGroupGrid);
    applicationsGroupGridLayout.setMargin(false);
    applicationsGroupGridLayout.setPadding(false);
    applicationsGroupGridLayout.setSpacing(false);
    applicationsGroupGridLayout.setSizeUndefined();
    applicationsGroupGridLayout.setWidth(STYLE_WIDTH_100PERCENT_VALUE);

    // Places the group grid on the left and the application grid on the right.
    final HorizontalLayout serversGroupApplicationsLayout = new HorizontalLayout(//
          applicationsGroupGridLayout, applicationGridLayout);
    serversGroupApplicationsLayout.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.CENTER);
    serversGroupApplicationsLayout.setSpacing(true);
    serversGroupApplicationsLayout.setWidth(STYLE_WIDTH_100PERCENT_VALUE);

    // The predicate ignores its argument and reads the field directly. It passes only for a
    // non-null value of at least DEFAULT_MIN_VALUE, so 0 or an empty field fails.
    final SerializablePredicate<Integer> minApplicationsPredicate = (SerializablePredicate<Integer> & Serializable) value -> //
    Objects.nonNull(maxApplicationsIntegerField.getValue())
          && maxApplicationsIntegerField.getValue().intValue() >= DEFAULT_MIN_VALUE;

    final SerializablePredicate<Integer> minFileSizePredicate = (SerializablePredicate<Integer> & Serializable) value -> //
    Objects.nonNull(maxFileSizeIntegerField.getValue())
          && maxFileSizeIntegerField.getValue().intValue() >= DEFAULT_MIN_VALUE;

    // The binder never reads a bean into the fields. It is used only at save time, to validate and
    // write field values into a new UserData.
    final Binder<UserData> userDataBinder = new Binder<>();
    // Minimum length 1 and no upper bound (null), so an empty user name fails. Length above 100 is
    // capped by the field itself.
    userDataBinder.forField(userNameTextField) //
          .withValidator(new StringLengthValidator( //
                virtualUtil.getTranslation("data.value"), //
                Integer.valueOf(DEFAULT_MIN_VALUE), //
                null//
          )) //
          .bind( //
                (ValueProvider<UserData, String> & Serializable) UserData::getUserName,
                (Setter<UserData, String> & Serializable) (final UserData bean, //
                    final String userName) -> bean.setUserName(userName) //
          );
    // Full name has no validator, so an empty value is written as is.
    userDataBinder.bind(fullNameTextField, UserData::getFullName, UserData::setFullName);
    userDataBinder.forField(maxApplicationsIntegerField) //
          .withValidator(minApplicationsPredicate, virtualUtil.getTranslation("data.value.1")) //
          .bind(UserData::getMaxApplications, UserData::setMaxApplications);
    userDataBinder.forField(maxFileSizeIntegerField) //
          .withValidator(minFileSizePredicate, virtualUtil.getTranslation("data.value.1")) //
          .bind(UserData::getMaxFileSize, UserData::setMaxFileSize);
    userDataBinder.bind(administratorCheckbox, UserData::isAdministrator, UserData::setAdministrator);
    userDataBinder.bind(downloadCheckbox, UserData::isDownload, UserData::setDownload);
    userDataBinder.bind(enabledCheckbox, UserData::isEnabled, UserData::setEnabled);
    userDataBinder.bind(fullScreenCheckbox, UserData::isFullScreen, UserData::setFullScreen);
    userDataBinder.bind(screenshotCheckbox, UserData::isScreenshot, UserData::setScreenshot);
    userDataBinder.bind(uploadCheckbox, UserData::isUpload, UserData::setUpload);

    // Closing discards edits; nothing is written back.
    closeButton.addClickListener((ComponentEventListener<ClickEvent<Button>> & Serializable) buttonClickEvent -> //
    close());
    // Each save writes into a new UserData, so only bound properties are set. The id is then
    // copied from the constructor argument, where 0 marks a new user.
    saveButton.addClickListener((ComponentEventListener<ClickEvent<Button>> & Serializable) event -> {
      final UserData data = new UserData();
      if (userDataBinder.writeBeanIfValid(data)) {
        data.setId(Long.valueOf(userId));
        // The live selection lists themselves are handed over, not copies.
        savingData(data, selectedApplicationsGroupDatas, selectedApplicationDatas);
      } else {
        // If any binding fails validation, nothing is saved and an information dialog reports the
        // error.
        new DialogInfoUtil(virtualUtil.getTranslation("data.error.save"), //
              virtualUtil.getTranslation("button.close")) //
                    .open();
      }
    });

    // Adds a second header row to the group grid, holding one filter component per column.
    final HeaderRow applicationsGroupFilterRow = applicationsGroupGrid.appendHeaderRow();

    final TextField nameApplicationsGroupFilter = new TextField();
    nameApplicationsGroupFilter.setPlaceholder(virtualUtil.getTranslation("field.filter"));
    nameApplicationsGroupFilter.setSizeFull();
    nameApplicationsGroupFilter.setValueChangeMode(ValueChangeMode.LAZY);
    nameApplicationsGroupFilter.setValueChangeTimeout(VALUE_CHANGE_TIMEOUT);
    nameApplicationsGroupFilter.addValueChangeListener((HasValue.ValueChangeListener<AbstractField.ComponentValueChangeEvent<TextField, String>> & Serializable) event -> {
      // Emptying the field removes the NAME key, which removes that filter. Any text replaces the
      // previous value. The refresh makes both callbacks read the new map.
      if (nameApplicationsGroupFilter.isEmpty()) {
        applicationsGroupFilterMap.remove(ApplicationsGroupColumns.NAME);
      } else {
        applicationsGroupFilterMap.put(ApplicationsGroupColumns.NAME, nameApplicationsGroupFilter.getValue());
      }
      applicationsGroupDataProvider.refreshAll();
    });
    applicationsGroupFilterRow.getCell(nameApplicationsGroupColumn) //
          .setComponent(nameApplicationsGroupFilter);

    final TextField noteApplicationsGroupFilter = new TextField();
    noteApplicationsGroupFilter.setPlaceholder(virtualUtil.getTranslation("field.filter"));
    noteApplicationsGroupFilter.setSizeFull();
    noteApplicationsGroupFilter.setValueChangeMode(ValueChangeMode.LAZY);
    noteApplicationsGroupFilter.setValueChangeTimeout(VALUE_CHANGE_TIMEOUT);
    noteApplicationsGroupFilter.addValueChangeListener((HasValue.ValueChangeListener<AbstractField.ComponentValueChangeEvent<TextField, String>> & Serializable) event -> {
      // Same rule for the note filter: empty removes the key, anything else stores the text.
      if (noteApplicationsGroupFilter.isEmpty()) {
        applicationsGroupFilterMap.remove(ApplicationsGroupColumns.NOTE);
      } else {
        applicationsGroupFilterMap.put(ApplicationsGroupColumns.NOTE,
              noteApplicationsGroupFilter.getValue());
      }
      applicationsGroupDataProvider.refreshAll();
    });
    applicationsGroupFilterRow.getCell(noteApplicationsGroupColumn)
          .setComponent(noteApplicationsGroupFilter);

    // The three filter choices are translated labels, and the listeners compare against these same
    // strings to decide the filter.
    final String filterAll = virtualUtil.getTranslation("data.filter.all");
    final String filterNo = virtualUtil.getTranslation("data.filter.no");
    final String filterYes = virtualUtil.getTranslation("data.filter.yes");
    final ComboBox<String> enabledApplicationsGroupFilter = new ComboBox<>();
    enabledApplicationsGroupFilter.setAllowCustomValue(false);
    enabledApplicationsGroupFilter.setClassName(STYLE_GRID_COMBOBOX);
    enabledApplicationsGroupFilter.setItems(filterAll, filterYes, filterNo);
    // Starting on the "all" choice matches the empty filter map at start.
    enabledApplicationsGroupFilter.setValue(filterAll);
    enabledApplicationsGroupFilter.setSizeFull();
    enabledApplicationsGroupFilter.addValueChangeListener((HasValue.ValueChangeListener<AbstractField.ComponentValueChangeEvent<ComboBox<String>, String>> & Serializable) event -> {
      // "yes" stores "true" and "no" stores "false" as the ENABLED filter. Anything else,
      // including the "all" choice or a cleared value, removes the key.
      if (StringUtils.equals(enabledApplicationsGroupFilter.getValue(), filterYes)) {
        applicationsGroupFilterMap.put(ApplicationsGroupColumns.ENABLED, Boolean.TRUE.toString());
      } else if (StringUtils.equals(enabledApplicationsGroupFilter.getValue(), filterNo)) {
        applicationsGroupFilterMap.put(ApplicationsGroupColumns.ENABLED, Boolean.FALSE.toString());
      } else {
        applicationsGroupFilterMap.remove(ApplicationsGroupColumns.ENABLED);
      }
      applicationsGroupDataProvider.refreshAll();
    });
    applicationsGroupFilterRow.getCell(enabledApplicationsGroupColumn)
          .setComponent(enabledApplicationsGroupFilter);

    // Filter row for the application grid. Its three filters mirror the group ones but write
    // applicationFilterMap and refresh applicationDataProvider.
    final HeaderRow applicationFilterRow = applicationGrid.appendHeaderRow();

    final TextField nameApplicationFilter = new TextField();
    nameApplicationFilter.setPlaceholder(virtualUtil.getTranslation("field.filter"));
    nameApplicationFilter.setSizeFull();
    nameApplicationFilter.setValueChangeMode(ValueChangeMode.LAZY);
    nameApplicationFilter.setValueChangeTimeout(VALUE_CHANGE_TIMEOUT);
    nameApplicationFilter.addValueChangeListener((HasValue.ValueChangeListener<AbstractField.ComponentValueChangeEvent<TextField, String>> & Serializable) event -> {
      // An empty name filter removes the NAME key; otherwise the typed text becomes the filter
      // value.
      if (nameApplicationFilter.isEmpty()) {
        applicationFilterMap.remove(ApplicationColumns.NAME);
      } else {
        applicationFilterMap.put(ApplicationColumns.NAME, nameApplicationFilter.getValue());
      }
      applicationDataProvider.refreshAll();
    });
    applicationFilterRow.getCell(nameApplicationColumn).setComponent(nameApplicationFilter);

    final TextField noteApplicationFilter = new TextField();
    noteApplicationFilter.setPlaceholder(virtualUtil.getTranslation("field.filter"));
    noteApplicationFilter.setSizeFull();
    noteApplicationFilter.setValueChangeMode(ValueChangeMode.LAZY);
    noteApplicationFilter.setValueChangeTimeout(VALUE_CHANGE_TIMEOUT);
    noteApplicationFilter.addValueChangeListener((HasValue.ValueChangeListener<AbstractField.ComponentValueChangeEvent<TextField, String>> & Serializable) event -> {
      // An empty note filter removes the NOTE key; otherwise the typed text becomes the filter
      // value.
      if (noteApplicationFilter.isEmpty()) {
        applicationFilterMap.remove(ApplicationColumns.NOTE);
      } else {
        applicationFilterMap.put(ApplicationColumns.NOTE, noteApplicationFilter.getValue());
      }
      applicationDataProvider.refreshAll();
    });
    applicationFilterRow.getCell(noteApplicationColumn).setComponent(noteApplicationFilter);

    final ComboBox<String> enabledApplicationFilter = new ComboBox<>();
    enabledApplicationFilter.setAllowCustomValue(false);
    enabledApplicationFilter.setClassName(STYLE_GRID_COMBOBOX);
    enabledApplicationFilter.setItems(filterAll, filterYes, filterNo);
    enabledApplicationFilter.setValue(filterAll);
    enabledApplicationFilter.setSizeFull();
    enabledApplicationFilter.addValueChangeListener((HasValue.ValueChangeListener<AbstractField.ComponentValueChangeEvent<ComboBox<String>, String>> & Serializable) event -> {
      // "yes" maps to "true", "no" to "false", and anything else drops the ENABLED filter.
      if (StringUtils.equals(enabledApplicationFilter.getValue(), filterYes)) {
        applicationFilterMap.put(ApplicationColumns.ENABLED, Boolean.TRUE.toString());
      } else if (StringUtils.equals(enabledApplicationFilter.getValue(), filterNo)) {
        applicationFilterMap.put(ApplicationColumns.ENABLED, Boolean.FALSE.toString());
      } else {
        applicationFilterMap.remove(ApplicationColumns.ENABLED);
      }
      applicationDataProvider.refreshAll();
    });
    applicationFilterRow.getCell(enabledApplicationColumn).setComponent(enabledApplicationFilter);

    // The form holds four full-width rows in this order: identity row, flags row, both grids,
    // buttons.
    setFormLayout(new FormLayout(userNameLayout, //
          fullNameLayout, //
          serversGroupApplicationsLayout, //
          buttonsLayout));
    getFormLayout().setClassName(CLASS_DIALOG);
    // A single step from width 0 with labels on top keeps every row in one column.
    getFormLayout()
          .setResponsiveSteps(new FormLayout.ResponsiveStep(FORM_MINIMAL_WIDTH, //
                FORM_COLUMNS, //
                FormLayout.ResponsiveStep.LabelsPosition.TOP//
          ));
    getFormLayout().setWidth(STYLE_WIDTH_100PERCENT_VALUE);
    // The form layout is built here and added to the dialog, which is the only content this
    // constructor adds.
    add(getFormLayout());

    // Each application column gets the "active" class on rows whose id is selected. The generators
    // are looked up by the keys set when the columns were created.
    applicationGrid.getColumnByKey(ApplicationColumns.ENABLED.getName())
          .setClassNameGenerator((SerializableFunction<ApplicationData, String> & Serializable) applicationData -> //
          getApplicationCellClassName(applicationData.getId()));
    applicationGrid.getColumnByKey(ApplicationColumns.NAME.getName())
          .setClassNameGenerator((SerializableFunction<ApplicationData, String> & Serializable) applicationData -> //
          getApplicationCellClassName(applicationData.getId()));
    applicationGrid.getColumnByKey(ApplicationColumns.NOTE.getName())
          .setClassNameGenerator((SerializableFunction<ApplicationData, String> & Serializable) applicationData -> //
          getApplicationCellClassName(applicationData.getId()));
    applicationGrid.getColumnByKey(ApplicationColumns.SELECTED.getName())
          .setClassNameGenerator((SerializableFunction<ApplicationData, String> & Serializable) applicationData -> //
          getApplicationCellClassName(applicationData.getId()));

    // The same active-row marking for the four group columns, based on
    // selectedApplicationsGroupDatas.
    applicationsGroupGrid.getColumnByKey(ApplicationsGroupColumns.ENABLED.getName())
          .setClassNameGenerator((SerializableFunction<ApplicationsGroupData, String> & Serializable) applicationsGroupData -> //
          getApplicationsGroupCellClassName(applicationsGroupData.getId()));
    applicationsGroupGrid.getColumnByKey(ApplicationsGroupColumns.NAME.getName())
          .setClassNameGenerator((SerializableFunction<ApplicationsGroupData, String> & Serializable) applicationsGroupData -> //
          getApplicationsGroupCellClassName(applicationsGroupData.getId()));
    applicationsGroupGrid.getColumnByKey(ApplicationsGroupColumns.NOTE.getName())
          .setClassNameGenerator((SerializableFunction<ApplicationsGroupData, String> & Serializable) applicationsGroupData -> //
          getApplicationsGroupCellClassName(applicationsGroupData.getId()));
    applicationsGroupGrid.getColumnByKey(ApplicationsGroupColumns.SELECTED.getName())
          .setClassNameGenerator((SerializableFunction<ApplicationsGroupData, String> & Serializable) applicationsGroupData -> //
          getApplicationsGroupCellClassName(applicationsGroupData.getId()));
  }

  /**
   * Called by the save button only after the binder has validated and written every bound field.
   * It receives the user bean with its id set and the live group and application selection lists.
   */
  public abstract void savingData(UserData userData, //
        List<ApplicationsGroupData> selectedApplicationsGroups, //
        List<ApplicationData> selectedApplications);

  /**
   * True only when the user name is not blank, both integer fields are non-null, and at least one
   * application or one group is selected. For example, name "a", values 2 and 10, and no
   * selections gives false.
   */
  private boolean isAllRequiredValuesNonEmpty() {
    return StringUtils.isNotBlank(userNameTextField.getValue()) //
          && Objects.nonNull(maxApplicationsIntegerField.getValue()) //
          && Objects.nonNull(maxFileSizeIntegerField.getValue()) //
          && (CollectionUtils.isNotEmpty(selectedApplicationDatas) //
                || CollectionUtils.isNotEmpty(selectedApplicationsGroupDatas));
  }

  /**
   * Returns "active" when any selected application has the given id, compared with Objects.equals,
   * and the empty string otherwise.
   */
  private String getApplicationCellClassName(final Long applicationDataId) {
    if (selectedApplicationDatas.stream()//
          .anyMatch(selectedApplicationData -> //
          Objects.equals(selectedApplicationData.getId(), applicationDataId))
    ) {
      return CLASS_GRID_CELL_ACTIVE;
    }
    return CLASS_GRID_CELL_NOT_ACTIVE;
  }

  /**
   * Returns "active" when any selected application group has the given id, and the empty string
   * otherwise.
   */
  private String getApplicationsGroupCellClassName(final Long applicationsGroupDataId) {
    if (selectedApplicationsGroupDatas.stream()//
          .anyMatch(selectedApplicationsGroupData -> //
          Objects.equals(selectedApplicationsGroupData.getId(), applicationsGroupDataId))
    ) {
      return CLASS_GRID_CELL_ACTIVE;
    }
    return CLASS_GRID_CELL_NOT_ACTIVE;
  }
}
