/*
 * Builds the form dialog for creating or editing a server record. The constructor creates each
 * field from the given ServerData, substituting defaults for missing numbers, arranges the fields
 * in rows, and binds them to a Binder that checks the name, address, user count and port ranges.
 * Every field's change listener recomputes whether the save button is enabled, and the address,
 * port and user listeners also recompute the connection test button, using the two private checks
 * at the end of the class. A save click writes the validated values into a fresh ServerData, adds
 * the id and the read-only xpra version, and passes it to the subclass's savingData. Invalid input
 * opens an info dialog instead.
 */
package org.belledex.vaadin.dvirtual.ui.servers;

import com.vaadin.flow.component.AbstractField.ComponentValueChangeEvent;
import com.vaadin.flow.component.ClickEvent;
import com.vaadin.flow.component.ComponentEventListener;
import com.vaadin.flow.component.HasValue.ValueChangeListener;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.checkbox.Checkbox;
import com.vaadin.flow.component.formlayout.FormLayout;
import com.vaadin.flow.component.formlayout.FormLayout.ResponsiveStep;
import com.vaadin.flow.component.formlayout.FormLayout.ResponsiveStep.LabelsPosition;
import com.vaadin.flow.component.html.Label;
import com.vaadin.flow.component.orderedlayout.FlexComponent.Alignment;
import com.vaadin.flow.component.orderedlayout.FlexComponent.JustifyContentMode;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.textfield.IntegerField;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.data.binder.Binder;
import com.vaadin.flow.data.binder.Setter;
import com.vaadin.flow.data.validator.StringLengthValidator;
import com.vaadin.flow.data.value.ValueChangeMode;
import com.vaadin.flow.function.SerializablePredicate;
import com.vaadin.flow.function.ValueProvider;

import java.io.Serializable;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.belledex.vaadin.dvirtual.database.data.ServerData;
import org.belledex.vaadin.dvirtual.utils.VirtualUtil;
import org.belledex.vaadin.dvirtual.utils.dialog.DialogEditUtil;
import org.belledex.vaadin.dvirtual.utils.dialog.DialogInfoUtil;
import org.belledex.vaadin.dvirtual.xpra.connector.Connector;

/**
 * Subclasses supply only savingData. All other wiring of fields, validation and buttons happens in
 * the constructor.
 */
public abstract class ServerEditDialog
    extends DialogEditUtil {

    private static final long serialVersionUID = -8470555752877541909L;

    // @formatter:off
    private static final int FORM_COLUMNS                   = 1;
    /**
     * Inclusive port bounds used by the binder predicates. Only the lower bound is also used by
     * the connection check.
     */
    private static final int MAX_PORT_VALUE                 = 65535;
    private static final int MIN_PORT_VALUE                 = 1;
    /**
     * Lowest user count the max-users validator accepts.
     */
    private static final int MIN_USERS_VALUE                = 1;
    /**
     * Milliseconds a LAZY field waits after the last keystroke before firing a value change, so
     * the button checks run once per typing pause rather than on every key.
     */
    private static final int VALUE_CHANGE_TIMEOUT           = 500;

    /**
     * CSS class, theme attribute and inline style values applied to the buttons, layouts and form
     * below.
     */
    private static final String ATTRIBUTE_CLASS_BUTTON_VALUE      = "primary";
    private static final String ATTRIBUTE_THEME                   = "theme";
    private static final String ATTRIBUTE_THEME_VALUE             = "dark";
    private static final String DIALOG_CLASS                      = "edit-dialog";
    private static final String FORM_MINIMAL_WIDTH                = "0";
    private static final String STYLE_MARGIN_BOTTOM               = "margin-bottom";
    private static final String STYLE_MARGIN_LEFT                 = "margin-left";
    private static final String STYLE_MARGIN_RIGHT                = "margin-right";
    private static final String STYLE_MARGIN_VALUE                = "0px";
    private static final String STYLE_PADDING_BOTTOM              = "padding-bottom";
    private static final String STYLE_PADDING_LEFT                = "padding-left";
    private static final String STYLE_PADDING_RIGHT               = "padding-right";
    private static final String STYLE_PADDING_TOP                 = "padding-top";
    private static final String STYLE_PADDING_VALUE               = "0px";
    private static final String STYLE_WIDTH_100PERCENT_VALUE      = "100%";
    private static final String STYLE_WIDTH_100PX_VALUE           = "100px";
    private static final String STYLE_WIDTH_130PX_VALUE           = "130px";
    // @formatter:on


    private Checkbox enabledCheckbox = null;

    /**
     * Kept as instance fields rather than locals because the private checks, the binder predicates
     * and the connection test listener read their current values at event time.
     */
    private IntegerField maxUsersIntegerField    = null;
    private IntegerField sshPortIntegerField     = null;
    private IntegerField xpraMaxPortIntegerField = null;
    private IntegerField xpraMinPortIntegerField = null;

    private TextField addressTextField    = null;
    private TextField nameTextField       = null;
    private TextField noteTextField       = null;
    private TextField xpraVersionTextField = null;


    /**
     * A serverId of 0 marks a new record; it affects only the enabled default and is copied into
     * the saved data. serverData must be non-null because its getters are called directly, but any
     * of its values may be null and then fall back to defaults.
     */
    public ServerEditDialog(final long serverId,
                            final ServerData serverData,
                            final VirtualUtil virtualUtil) {

        final Button saveButton = new Button(virtualUtil.getTranslation("button.save"));

        saveButton.addClassName(ATTRIBUTE_CLASS_BUTTON_VALUE);
        // Save starts disabled and becomes enabled only after some listener sees a changed value
        // while all required values are present.
        saveButton.setEnabled(false);
        saveButton.getElement().setAttribute(ATTRIBUTE_THEME, ATTRIBUTE_THEME_VALUE);
        saveButton.getStyle().set(STYLE_MARGIN_LEFT, STYLE_MARGIN_VALUE);

        final Button closeButton = new Button(virtualUtil.getTranslation("button.close"));

        closeButton.getElement().setAttribute(ATTRIBUTE_THEME, ATTRIBUTE_THEME_VALUE);

        // The listener reads the address and SSH port at click time, so it always tests what is
        // currently typed, even though both fields are assigned further down in the constructor.
        final Button connectionButton = new Button(
            virtualUtil.getTranslation("button.connect.test"),
            (ComponentEventListener<ClickEvent<Button>> & Serializable)event -> {

                final ServerTestDialog serverTestDialog = new ServerTestDialog(
                    addressTextField.getValue(),
                    sshPortIntegerField.getValue(),
                    virtualUtil
                );

                serverTestDialog.open();
            }
        );

        connectionButton.getElement().setAttribute(ATTRIBUTE_THEME, ATTRIBUTE_THEME_VALUE);

        // Buttons appear in the order save, connection test, close.
        final HorizontalLayout buttonsLayout = new HorizontalLayout(saveButton, connectionButton, closeButton);

        buttonsLayout.setJustifyContentMode(JustifyContentMode.CENTER);
        buttonsLayout.setMargin(true);
        buttonsLayout.setPadding(true);
        buttonsLayout.setSpacing(true);
        buttonsLayout.setWidth(STYLE_WIDTH_100PERCENT_VALUE);

        // setMargin and setPadding turn both on, then every side except the top is reset to 0,
        // which leaves spacing only above the button row.
        buttonsLayout.getStyle()
            .set(STYLE_MARGIN_BOTTOM,   STYLE_MARGIN_VALUE)
            .set(STYLE_MARGIN_LEFT,     STYLE_MARGIN_VALUE)
            .set(STYLE_MARGIN_RIGHT,    STYLE_MARGIN_VALUE)
            .set(STYLE_PADDING_BOTTOM,  STYLE_PADDING_VALUE)
            .set(STYLE_PADDING_LEFT,    STYLE_PADDING_VALUE)
            .set(STYLE_PADDING_RIGHT,   STYLE_PADDING_VALUE)
        ;

        // Name Text Field.
        nameTextField = new TextField(
            virtualUtil.getTranslation("field.name"),
            StringUtils.stripToEmpty(serverData.getName()),
            (ValueChangeListener<ComponentValueChangeEvent<TextField, String>> & Serializable)event -> {

                // Each listener compares only its own event's old and new value, so the save state
                // follows the most recent change. For example, typing a new name and then
                // restoring the original one disables save again. StringUtils.equals treats two
                // nulls as equal.
                saveButton.setEnabled(isAllRequiredValuesNonEmpty() && !StringUtils.equals(event.getValue(), event.getOldValue()));
            }
        );

        // The name field receives focus when the dialog opens and fires changes lazily after the
        // timeout.
        nameTextField.setAutofocus(true);
        nameTextField.setRequiredIndicatorVisible(true);
        nameTextField.setValueChangeMode(ValueChangeMode.LAZY);
        nameTextField.setValueChangeTimeout(VALUE_CHANGE_TIMEOUT);

        nameTextField.getStyle()
            .set(STYLE_PADDING_TOP, STYLE_PADDING_VALUE)
        ;

        // Xpra Min Port Integer Field.
        final Integer minXpraPortValue = Objects.requireNonNullElse(
            serverData.getXpraMinPort(),
            30000
        );

        xpraMinPortIntegerField = new IntegerField(
            virtualUtil.getTranslation("field.xpra.min"),
            minXpraPortValue,
            (ValueChangeListener<ComponentValueChangeEvent<IntegerField, Integer>> & Serializable)(event) -> {

                // A port change can re-enable the test button, although the connection check
                // itself reads only the address and SSH port.
                connectionButton.setEnabled(isAllConnectionValuesNonEmpty());
                saveButton.setEnabled(isAllRequiredValuesNonEmpty() && !Objects.equals(event.getValue(), event.getOldValue()));
            }
        );

        xpraMinPortIntegerField.setRequiredIndicatorVisible(true);
        xpraMinPortIntegerField.setValueChangeMode(ValueChangeMode.LAZY);
        xpraMinPortIntegerField.setValueChangeTimeout(VALUE_CHANGE_TIMEOUT);
        xpraMinPortIntegerField.setWidth(STYLE_WIDTH_100PX_VALUE);

        // Xpra Max Port Integer Field.
        final Integer maxXpraPortValue = Objects.requireNonNullElse(
            serverData.getXpraMaxPort(),
            65535
        );

        xpraMaxPortIntegerField = new IntegerField(
            virtualUtil.getTranslation("field.xpra.max"),
            maxXpraPortValue,
            (ValueChangeListener<ComponentValueChangeEvent<IntegerField, Integer>> & Serializable)(event) -> {

                connectionButton.setEnabled(isAllConnectionValuesNonEmpty());
                saveButton.setEnabled(isAllRequiredValuesNonEmpty() && !Objects.equals(event.getValue(), event.getOldValue()));
            }
        );

        xpraMaxPortIntegerField.setRequiredIndicatorVisible(true);
        xpraMaxPortIntegerField.setValueChangeMode(ValueChangeMode.LAZY);
        xpraMaxPortIntegerField.setValueChangeTimeout(VALUE_CHANGE_TIMEOUT);
        xpraMaxPortIntegerField.setWidth(STYLE_WIDTH_100PX_VALUE);

        // Xpra Version Text Field.
        xpraVersionTextField = new TextField(
            virtualUtil.getTranslation("field.xpra.version"),
            StringUtils.stripToEmpty(serverData.getXpraVersion()),
            (ValueChangeListener<ComponentValueChangeEvent<TextField, String>> & Serializable)event -> {

                saveButton.setEnabled(isAllRequiredValuesNonEmpty() && !StringUtils.equals(event.getValue(), event.getOldValue()));
            }
        );

        // Being read-only, the version field fires no change events from user input. Its value is
        // still copied into the saved data by the save listener rather than through the binder.
        xpraVersionTextField.setReadOnly(true);
        xpraVersionTextField.setWidth(STYLE_WIDTH_130PX_VALUE);

        // Enabled Checkbox.
        final Boolean enabled = serverId == 0L
            ? ServerData.DEFAULT_ENABLED
            : serverData.isEnabled();

        enabledCheckbox = new Checkbox(
            virtualUtil.getTranslation("field.enabled"),
            enabled
        );

        // The checkbox constructor used here takes no listener, so the change listener is added
        // separately, with the same save rule as the other fields.
        enabledCheckbox.addValueChangeListener((ValueChangeListener<ComponentValueChangeEvent<Checkbox, Boolean>> & Serializable)event -> {

            saveButton.setEnabled(isAllRequiredValuesNonEmpty() && !Objects.equals(event.getValue(), event.getOldValue()));
        });

        // First row: name, the xpra port range, version and enabled flag.
        final HorizontalLayout nameLayout = new HorizontalLayout(
            nameTextField,
            xpraMinPortIntegerField,
            xpraMaxPortIntegerField,
            xpraVersionTextField,
            enabledCheckbox
        );

        // The name field takes all the width left over by the fixed-width fields. Baseline
        // alignment keeps the checkbox text level with the inputs.
        nameLayout.expand(nameTextField);
        nameLayout.setDefaultVerticalComponentAlignment(Alignment.BASELINE);
        nameLayout.setPadding(false);
        nameLayout.setSpacing(true);
        nameLayout.setWidth(STYLE_WIDTH_100PERCENT_VALUE);

        // Address Text Field.
        addressTextField = new TextField(
            virtualUtil.getTranslation("field.address"),
            StringUtils.stripToEmpty(serverData.getAddress()),
            (ValueChangeListener<ComponentValueChangeEvent<TextField, String>> & Serializable)event -> {

                connectionButton.setEnabled(isAllConnectionValuesNonEmpty());
                saveButton.setEnabled(isAllRequiredValuesNonEmpty() && !StringUtils.equals(event.getValue(), event.getOldValue()));
            }
        );

        addressTextField.setValueChangeMode(ValueChangeMode.LAZY);
        addressTextField.setValueChangeTimeout(VALUE_CHANGE_TIMEOUT);
        addressTextField.setRequiredIndicatorVisible(true);

        // Max Users Integer Field.
        final Integer maxUsersValue = Objects.requireNonNullElse(
            serverData.getMaxUsers(),
            10
        );

        maxUsersIntegerField = new IntegerField(
            virtualUtil.getTranslation("field.users"),
            maxUsersValue,
            (ValueChangeListener<ComponentValueChangeEvent<IntegerField, Integer>> & Serializable)(event) -> {

                connectionButton.setEnabled(isAllConnectionValuesNonEmpty());
                saveButton.setEnabled(isAllRequiredValuesNonEmpty() && !Objects.equals(event.getValue(), event.getOldValue()));
            }
        );

        maxUsersIntegerField.setRequiredIndicatorVisible(true);
        maxUsersIntegerField.setValueChangeMode(ValueChangeMode.LAZY);
        maxUsersIntegerField.setValueChangeTimeout(VALUE_CHANGE_TIMEOUT);
        maxUsersIntegerField.setWidth(STYLE_WIDTH_100PX_VALUE);

        // SSH Port Integer Field.
        final Integer sshPortValue = Objects.requireNonNullElse(
            serverData.getSshPort(),
            Connector.SSH_DEFAULT_PORT
        );

        sshPortIntegerField = new IntegerField(
            virtualUtil.getTranslation("field.ssh"),
            sshPortValue,
            (ValueChangeListener<ComponentValueChangeEvent<IntegerField, Integer>> & Serializable)(event) -> {

                connectionButton.setEnabled(isAllConnectionValuesNonEmpty());
                saveButton.setEnabled(isAllRequiredValuesNonEmpty() && !Objects.equals(event.getValue(), event.getOldValue()));
            }
        );

        sshPortIntegerField.setRequiredIndicatorVisible(true);
        sshPortIntegerField.setValueChangeMode(ValueChangeMode.LAZY);
        sshPortIntegerField.setValueChangeTimeout(VALUE_CHANGE_TIMEOUT);
        sshPortIntegerField.setWidth(STYLE_WIDTH_100PX_VALUE);

        // Second row: address, which expands to fill the row, followed by the user limit and SSH
        // port.
        final HorizontalLayout addressPortLayout = new HorizontalLayout(
            addressTextField,
            maxUsersIntegerField,
            sshPortIntegerField
        );

        addressPortLayout.expand(addressTextField);
        addressPortLayout.setDefaultVerticalComponentAlignment(Alignment.CENTER);
        addressPortLayout.setSpacing(true);
        addressPortLayout.setWidth(STYLE_WIDTH_100PERCENT_VALUE);

        // Note Text Field.
        noteTextField = new TextField(
            virtualUtil.getTranslation("field.note"),
            StringUtils.stripToEmpty(serverData.getNote()),
            (ValueChangeListener<ComponentValueChangeEvent<TextField, String>> & Serializable)event -> {

                saveButton.setEnabled(isAllRequiredValuesNonEmpty() && !StringUtils.equals(event.getValue(), event.getOldValue()));
            }
        );

        // The note is optional: it has no required indicator and no validator, and it is excluded
        // from isAllRequiredValuesNonEmpty.
        noteTextField.setValueChangeMode(ValueChangeMode.LAZY);
        noteTextField.setValueChangeTimeout(VALUE_CHANGE_TIMEOUT);
        noteTextField.setWidth(STYLE_WIDTH_100PERCENT_VALUE);

        // Legend lines under the form that describe the xpra port and user fields, shown as
        // translated text.
        final Label legendXpraMinPortLabel = new Label(
            virtualUtil.getTranslation("server.xpra.min")
        );

        final Label legendXpraMaxPortLabel = new Label(
            virtualUtil.getTranslation("server.xpra.max")
        );

        final Label legendMaxUsersLabel = new Label(
            virtualUtil.getTranslation("server.users")
        );

        final VerticalLayout legendLayout = new VerticalLayout(
            legendXpraMinPortLabel,
            legendXpraMaxPortLabel,
            legendMaxUsersLabel
        );

        // No spacing between legend lines, and no padding except at the top.
        legendLayout.setSpacing(false);
        legendLayout.setWidth(STYLE_WIDTH_100PERCENT_VALUE);
        legendLayout.getStyle()
            .set(STYLE_PADDING_BOTTOM,  STYLE_PADDING_VALUE)
            .set(STYLE_PADDING_LEFT,    STYLE_PADDING_VALUE)
            .set(STYLE_PADDING_RIGHT,   STYLE_PADDING_VALUE)
        ;

        // Each predicate ignores its argument and reads the field directly, so a null value fails
        // every check. Examples: an SSH port of 0 fails the min predicate with the "data.value.1"
        // message; 70000 fails the max predicate with the "data.value.65535" message.
        final SerializablePredicate<Integer> minUsersPredicate = (SerializablePredicate<Integer> & Serializable)minUsersValue -> Objects.nonNull(maxUsersIntegerField.getValue()) && maxUsersIntegerField.getValue() >= MIN_USERS_VALUE;
        final SerializablePredicate<Integer> maxSshPortMaxPredicate    = (SerializablePredicate<Integer> & Serializable)maxSshPortValue    -> Objects.nonNull(sshPortIntegerField.getValue())    && sshPortIntegerField.getValue()    <= MAX_PORT_VALUE;
        final SerializablePredicate<Integer> maxSshPortMinPredicate    = (SerializablePredicate<Integer> & Serializable)maxSshPortValue    -> Objects.nonNull(sshPortIntegerField.getValue())    && sshPortIntegerField.getValue()    >= MIN_PORT_VALUE;
        final SerializablePredicate<Integer> xpraMaxPortMaxPredicate   = (SerializablePredicate<Integer> & Serializable)xpraMaxPortValue   -> Objects.nonNull(xpraMaxPortIntegerField.getValue()) && xpraMaxPortIntegerField.getValue()   <= MAX_PORT_VALUE;
        final SerializablePredicate<Integer> xpraMaxPortMinPredicate   = (SerializablePredicate<Integer> & Serializable)xpraMaxPortValue   -> Objects.nonNull(xpraMaxPortIntegerField.getValue()) && xpraMaxPortIntegerField.getValue()   >= MIN_PORT_VALUE;
        final SerializablePredicate<Integer> xpraMinPortMaxPredicate   = (SerializablePredicate<Integer> & Serializable)xpraMinPortValue   -> Objects.nonNull(xpraMinPortIntegerField.getValue()) && xpraMinPortIntegerField.getValue()   <= MAX_PORT_VALUE;
        final SerializablePredicate<Integer> xpraMinPortMinPredicate   = (SerializablePredicate<Integer> & Serializable)xpraMinPortValue   -> Objects.nonNull(xpraMinPortIntegerField.getValue()) && xpraMinPortIntegerField.getValue()   >= MIN_PORT_VALUE;

        // No bean is ever read into or set on the binder. Initial values come from the field
        // constructors, and the binder is used only by writeBeanIfValid on save.
        final Binder<ServerData> serverDataBinder = new Binder<>();

        // Minimum length 1 with no upper limit rejects an empty name. Typed text is not trimmed,
        // so "  " passes here even though the save button check treats it as blank.
        serverDataBinder
            .forField(nameTextField)
            .withValidator(new StringLengthValidator(virtualUtil.getTranslation("data.value"), 1, null))
            .bind((ValueProvider<ServerData, String> & Serializable)ServerData::getName,
                (Setter<ServerData, String> & Serializable)ServerData::setName);
        serverDataBinder
            .forField(addressTextField)
            .withValidator(new StringLengthValidator(virtualUtil.getTranslation("data.value"), 1, null))
            .bind((ValueProvider<ServerData, String> & Serializable)ServerData::getAddress,
                (Setter<ServerData, String> & Serializable)ServerData::setAddress);
        // Validators run in chain order, and the first one that fails supplies the error message
        // shown on the field.
        serverDataBinder
            .forField(maxUsersIntegerField)
            .withValidator(minUsersPredicate, virtualUtil.getTranslation("data.value.1"))
            .bind(ServerData::getMaxUsers,    ServerData::setMaxUsers);
        serverDataBinder
            .forField(sshPortIntegerField)
            .withValidator(maxSshPortMinPredicate, virtualUtil.getTranslation("data.value.1"))
            .withValidator(maxSshPortMaxPredicate, virtualUtil.getTranslation("data.value.65535"))
            .bind(ServerData::getSshPort,     ServerData::setSshPort);
        serverDataBinder
            .forField(xpraMinPortIntegerField)
            .withValidator(xpraMinPortMinPredicate, virtualUtil.getTranslation("data.value.1"))
            .withValidator(xpraMinPortMaxPredicate, virtualUtil.getTranslation("data.value.65535"))
            .bind(ServerData::getXpraMinPort, ServerData::setXpraMinPort);
        serverDataBinder
            .forField(xpraMaxPortIntegerField)
            .withValidator(xpraMaxPortMinPredicate, virtualUtil.getTranslation("data.value.1"))
            .withValidator(xpraMaxPortMaxPredicate, virtualUtil.getTranslation("data.value.65535"))
            .bind(ServerData::getXpraMaxPort, ServerData::setXpraMaxPort);

        // Enabled and note are bound without validators, so any value, including an empty note, is
        // written on save.
        serverDataBinder.bind(enabledCheckbox,  ServerData::isEnabled, ServerData::setEnabled);
        serverDataBinder.bind(noteTextField,    ServerData::getNote,   ServerData::setNote);

        // Listeners fire only on changes, so the test button's state is computed once here from
        // the initial values, after all fields exist.
        connectionButton.setEnabled(isAllConnectionValuesNonEmpty());

        // Clicking the save button passes the valid data to savingData().
        saveButton.addClickListener((ComponentEventListener<ClickEvent<Button>> & Serializable)event -> {

            final ServerData data = new ServerData();

            // writeBeanIfValid writes into data only when every binding validates. If any binding
            // fails, nothing is written and the error dialog opens.
            if (Objects.nonNull(data)
                    && serverDataBinder.writeBeanIfValid(data)) {

                // The id and version have no bindings, so they are set after the binder write. A
                // new record therefore passes 0 as its id.
                data.setId(serverId);
                data.setXpraVersion(xpraVersionTextField.getValue());

                // The dialog is not closed here. Closing after a successful save is left to
                // savingData or to the close button.
                savingData(data);

            } else {

                new DialogInfoUtil(
                    virtualUtil.getTranslation("data.error.save"),
                    virtualUtil.getTranslation("button.close")
                ).open();
            }
        });

        // Clicking the close button will close the dialog.
        closeButton.addClickListener((ComponentEventListener<ClickEvent<Button>> & Serializable)event -> close());

        // Rows are stacked top to bottom in this order: name row, address row, note, legend,
        // buttons.
        setFormLayout(
            new FormLayout(
                nameLayout,
                addressPortLayout,
                noteTextField,
                legendLayout,
                buttonsLayout
            )
        );

        getFormLayout().setClassName(DIALOG_CLASS);
        // A single responsive step from width 0 keeps the form in one column at every width, with
        // labels above their fields.
        getFormLayout().setResponsiveSteps(new ResponsiveStep(FORM_MINIMAL_WIDTH, FORM_COLUMNS, LabelsPosition.TOP));
        getFormLayout().setWidth(STYLE_WIDTH_100PERCENT_VALUE);

        add(getFormLayout());
    }


    /**
     * Receives a fresh ServerData that has passed every binder validator, with its id and xpra
     * version filled in.
     */
    public abstract void savingData(final ServerData data);


    /**
     * Controls the connection test button: true when the address is non-blank and the SSH port is
     * present and at least 1. For example, address "host" with port 22 gives true; a blank address
     * or an empty port gives false.
     */
    private boolean isAllConnectionValuesNonEmpty() {

        // @formatter:off
        return StringUtils.isNotBlank(addressTextField.getValue()) &&
            (Objects.nonNull(sshPortIntegerField.getValue()) &&
             sshPortIntegerField.getValue() >= MIN_PORT_VALUE);
        // @formatter:on
    }


    /**
     * Checks only that the values are present, not their ranges. For example, an xpra minimum of 0
     * still enables save here, but the binder then rejects it on click and the error dialog opens.
     * The note and version are not checked at all.
     */
    private boolean isAllRequiredValuesNonEmpty() {

        // @formatter:off
        return StringUtils.isNotBlank(addressTextField.getValue()) &&
            StringUtils.isNotBlank(nameTextField.getValue()) &&
            Objects.nonNull(xpraMinPortIntegerField.getValue()) &&
            Objects.nonNull(xpraMaxPortIntegerField.getValue()) &&
            Objects.nonNull(maxUsersIntegerField.getValue()) &&
            Objects.nonNull(sshPortIntegerField.getValue());
        // @formatter:on
    }

}
