/*
 * Provides an abstract dialog in which the user picks a kind of data set from a combo box and
 * uploads one XML file for a subclass to import. Clicking Import builds a fresh hidden Upload
 * component and clicks that component's own upload button on the client, which opens the browser's
 * file chooser. The upload is streamed into the system temporary folder under a random name. The
 * subclass hooks then run in order: prepareImportingData when the transfer starts, then
 * importingData on success, or importingDataError on failure or rejection. Detaching the dialog
 * drops the upload, so each opening starts with none.
 */
package org.belledex.vaadin.dvirtual.utils.dialog;

import com.vaadin.flow.component.ClickEvent;
import com.vaadin.flow.component.ComponentEventListener;
import com.vaadin.flow.component.DetachEvent;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.component.html.Label;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.upload.FailedEvent;
import com.vaadin.flow.component.upload.FileRejectedEvent;
import com.vaadin.flow.component.upload.Receiver;
import com.vaadin.flow.component.upload.StartedEvent;
import com.vaadin.flow.component.upload.SucceededEvent;
import com.vaadin.flow.component.upload.Upload;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.Objects;
import java.util.UUID;

import org.belledex.vaadin.dvirtual.utils.LoggerUtil;
import org.belledex.vaadin.dvirtual.utils.VirtualUtil;
import org.belledex.vaadin.dvirtual.utils.dialog.common.DialogUtil;
import org.slf4j.Logger;

public abstract class DataImportDialog extends DialogUtil {

  private static final long serialVersionUID = 5237591075367660354L;

  private static final Logger LOGGER = LoggerUtil.getLogger();

  private static final int MAX_FILES = 1;
  /**
   * Largest accepted upload, in bytes; larger files are rejected and reported through
   * importingDataError.
   */
  private static final int MAX_FILE_SIZE = 10000000;
  private static final String ATTRIBUTE_CLASS_BUTTON_VALUE = "primary";
  private static final String ATTRIBUTE_THEME = "theme";
  private static final String ATTRIBUTE_THEME_VALUE = "dark";
  private static final String FILE_TYPE = "text/xml";
  private static final String STYLE_DISPLAY = "display";
  private static final String STYLE_DISPLAY_NONE_VALUE = "none";
  private static final String STYLE_MARGIN_BOTTOM = "margin-bottom";
  private static final String STYLE_MARGIN_LEFT = "margin-left";
  private static final String STYLE_MARGIN_RIGHT = "margin-right";
  private static final String STYLE_MARGIN_VALUE = "0px";
  private static final String STYLE_PADDING_BOTTOM = "padding-bottom";
  private static final String STYLE_PADDING_LEFT = "padding-left";
  private static final String STYLE_PADDING_RIGHT = "padding-right";
  private static final String STYLE_PADDING_TOP = "padding-top";
  private static final String STYLE_PADDING_VALUE = "0px";
  private static final String STYLE_WHITE_SPACE = "white-space";
  private static final String STYLE_WHITE_SPACE_VALUE = "nowrap";
  private static final String STYLE_WIDTH_100PERCENT_VALUE = "100%";
  private static final String STYLE_WIDTH_450PX_VALUE = "450px";
  private static final String TEMPORARY_FILE_EXTENSION = ".dv_";
  /**
   * Read once when the class loads; both the receiver and the failure handler build the file path
   * from this folder and the per-upload name.
   */
  private static final String TEMPORARY_FOLDER = System.getProperty("java.io.tmpdir");

  /**
   * Replaced on each Import click and set to null on detach, so they refer only to the current
   * upload.
   */
  private Button importSelectFileButton = null;
  private ComboBox <String> importDataComboBox = null;
  private Upload upload = null;

  private VirtualUtil virtualUtil = null;

  public abstract void prepareImportingData();

  /**
   * Called on success with the folder and random name of the written file and the combo box text.
   * That text is a translated label, so subclasses must compare it with the same translations. The
   * file is not deleted on this path.
   */
  public abstract void importingData(
    final String path,
    final String tmpFileName,
    final String dataSet);

  public abstract void importingDataError(
    final String warning);

  public DataImportDialog(
    final VirtualUtil virtualUtil
  ) {
    this.virtualUtil = virtualUtil;
    this.setSizeUndefined();
    this.setWidth(DataImportDialog.STYLE_WIDTH_450PX_VALUE);

    final var closeButton = new Button(
      virtualUtil.getTranslation("button.close"),
      (ComponentEventListener<ClickEvent<Button>> & Serializable)
      event -> this.close());
    closeButton.setDisableOnClick(true);
    closeButton.getElement().setAttribute(
      DataImportDialog.ATTRIBUTE_THEME,
      DataImportDialog.ATTRIBUTE_THEME_VALUE);

    // addImportDataComponent must run before clickInClient because it replaces
    // importSelectFileButton; clicking the new hidden button opens the file chooser without the
    // Upload ever being visible.
    final var uploadFileButton = new Button(
      virtualUtil.getTranslation("button.import"),
      (ComponentEventListener<ClickEvent<Button>> & Serializable)
      event -> {
        this.addImportDataComponent();
        this.importSelectFileButton.clickInClient();
      });
    uploadFileButton.addClassName(DataImportDialog.ATTRIBUTE_CLASS_BUTTON_VALUE);
    uploadFileButton.getElement().setAttribute(
      DataImportDialog.ATTRIBUTE_THEME,
      DataImportDialog.ATTRIBUTE_THEME_VALUE);
    uploadFileButton.getStyle().set(
      DataImportDialog.STYLE_MARGIN_LEFT,
      DataImportDialog.STYLE_MARGIN_VALUE);

    final var importDataLabel = new Label(
      virtualUtil.getTranslation("bar.navigation.import.data.set"));
    importDataLabel.getStyle().set(
      DataImportDialog.STYLE_WHITE_SPACE,
      DataImportDialog.STYLE_WHITE_SPACE_VALUE);

    this.importDataComboBox = new ComboBox <String>();
    this.importDataComboBox.setItems(
      virtualUtil.getTranslation("bar.navigation.servers"),
      virtualUtil.getTranslation("bar.navigation.server_groups"),
      virtualUtil.getTranslation("bar.navigation.applications"),
      virtualUtil.getTranslation("bar.navigation.application_groups"),
      virtualUtil.getTranslation("bar.navigation.users"));
    // Defaults to the servers entry, the first item.
    this.importDataComboBox.setValue(
      virtualUtil.getTranslation("bar.navigation.servers"));
    this.importDataComboBox.setWidthFull();

    final var importDataLayout = new HorizontalLayout(
      importDataLabel,
      this.importDataComboBox);
    importDataLayout.setJustifyContentMode(
      HorizontalLayout.JustifyContentMode.CENTER);
    importDataLayout.setDefaultVerticalComponentAlignment(
      HorizontalLayout.Alignment.CENTER);
    importDataLayout.setMargin(true);
    importDataLayout.setPadding(true);
    importDataLayout.setSpacing(true);
    importDataLayout.setWidth(
      DataImportDialog.STYLE_WIDTH_100PERCENT_VALUE);
    // Zero margins and paddings cancel the insets that setMargin and setPadding add on these
    // sides, leaving only the top margin.
    importDataLayout.getStyle().set(
      DataImportDialog.STYLE_MARGIN_BOTTOM,
      DataImportDialog.STYLE_MARGIN_VALUE).set(
        DataImportDialog.STYLE_MARGIN_LEFT,
        DataImportDialog.STYLE_MARGIN_VALUE).set(
          DataImportDialog.STYLE_MARGIN_RIGHT,
          DataImportDialog.STYLE_MARGIN_VALUE).set(
            DataImportDialog.STYLE_PADDING_BOTTOM,
            DataImportDialog.STYLE_PADDING_VALUE).set(
              DataImportDialog.STYLE_PADDING_LEFT,
              DataImportDialog.STYLE_PADDING_VALUE).set(
                DataImportDialog.STYLE_PADDING_RIGHT,
                DataImportDialog.STYLE_PADDING_VALUE).set(
                  DataImportDialog.STYLE_PADDING_TOP,
                  DataImportDialog.STYLE_PADDING_VALUE);

    final var buttonsLayout = new HorizontalLayout(
      uploadFileButton,
      closeButton);
    buttonsLayout.setJustifyContentMode(
      HorizontalLayout.JustifyContentMode.CENTER);
    buttonsLayout.setMargin(true);
    buttonsLayout.setPadding(true);
    buttonsLayout.setSpacing(true);
    buttonsLayout.setWidth(
      DataImportDialog.STYLE_WIDTH_100PERCENT_VALUE);
    buttonsLayout.getStyle().set(
      DataImportDialog.STYLE_MARGIN_BOTTOM,
      DataImportDialog.STYLE_MARGIN_VALUE).set(
        DataImportDialog.STYLE_MARGIN_LEFT,
        DataImportDialog.STYLE_MARGIN_VALUE).set(
          DataImportDialog.STYLE_MARGIN_RIGHT,
          DataImportDialog.STYLE_MARGIN_VALUE).set(
            DataImportDialog.STYLE_PADDING_BOTTOM,
            DataImportDialog.STYLE_PADDING_VALUE).set(
              DataImportDialog.STYLE_PADDING_LEFT,
              DataImportDialog.STYLE_PADDING_VALUE).set(
                DataImportDialog.STYLE_PADDING_RIGHT,
                DataImportDialog.STYLE_PADDING_VALUE).set(
                  DataImportDialog.STYLE_PADDING_TOP,
                  DataImportDialog.STYLE_PADDING_VALUE);

    final var mainLayout = new VerticalLayout();
    mainLayout.setMargin(false);
    mainLayout.setPadding(false);
    mainLayout.setSpacing(true);
    mainLayout.setSizeUndefined();
    mainLayout.setWidth(DataImportDialog.STYLE_WIDTH_100PERCENT_VALUE);

    mainLayout.add(
      importDataLayout,
      buttonsLayout);
    this.add(mainLayout);
  }

  /**
   * Removes any earlier upload first so the dialog holds at most one. It then draws a new random
   * name, so every attempt writes to its own file, and the listeners below, which capture
   * tmpFileName, all refer to that file.
   */
  private void addImportDataComponent() {
    if (Objects.nonNull(this.upload)) {
      this.remove(this.upload);
    }
    this.importSelectFileButton = new Button(
      this.virtualUtil.getTranslation("button.import"));

    // the uploaded file is stored under a random name in the temporary folder
    final var tmpFileName = UUID.randomUUID() + DataImportDialog.TEMPORARY_FILE_EXTENSION;
    this.upload = new Upload((Receiver & Serializable)
      (filename, mimeType) -> {
        final var tmpFile = new File(DataImportDialog.TEMPORARY_FOLDER, tmpFileName);
        try {
          return new FileOutputStream(tmpFile);
        } catch (FileNotFoundException exception) {
          LOGGER.warn(exception.getMessage());
        }
        return null;
      });
    // Accepts only one text/xml file, chosen through the dialog rather than by drag and drop.
    // Display none hides the component, so a transfer starts only through the Import button.
    this.upload.setDropAllowed(false);
    this.upload.setAcceptedFileTypes(DataImportDialog.FILE_TYPE);
    this.upload.setMaxFiles(DataImportDialog.MAX_FILES);
    this.upload.setMaxFileSize(DataImportDialog.MAX_FILE_SIZE);
    this.upload.setUploadButton(this.importSelectFileButton);
    this.upload.setSizeUndefined();
    this.upload.getStyle().set(DataImportDialog.STYLE_DISPLAY, DataImportDialog.STYLE_DISPLAY_NONE_VALUE);
    this.upload.addFailedListener((
      ComponentEventListener<FailedEvent> & Serializable)
      event -> {
        // Deletes whatever part of the temporary file was written before passing the failure
        // reason to the subclass.
        new File(DataImportDialog.TEMPORARY_FOLDER, tmpFileName).delete();
        this.importingDataError(event.getReason().getMessage());
      });
    this.upload.addFileRejectedListener((
      ComponentEventListener<FileRejectedEvent> & Serializable)
      event -> this.importingDataError(event.getErrorMessage()));
    this.upload.addStartedListener((
      ComponentEventListener<StartedEvent> & Serializable)
      event -> this.prepareImportingData());
    // The combo box is read when the upload succeeds, not when it starts, so the value selected at
    // completion is the one passed on.
    this.upload.addSucceededListener((
      ComponentEventListener<SucceededEvent> & Serializable)
      event -> this.importingData(
        DataImportDialog.TEMPORARY_FOLDER,
        tmpFileName,
        this.importDataComboBox.getValue()));

    this.add(this.upload);
  }

  /**
   * Drops the upload and its button when the dialog leaves the UI, so the next Import click after
   * reopening builds everything anew.
   */
  @Override
  protected void onDetach(
    final DetachEvent detachEvent
  ) {
    if (Objects.nonNull(this.upload)) {
      this.remove(this.upload);
      this.importSelectFileButton = null;
      this.upload = null;
    }
  }

}
