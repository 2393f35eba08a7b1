package org.belledex.vaadin.dvirtual.ui.file;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.vaadin.flow.component.ClickEvent;
import com.vaadin.flow.component.ComponentEventListener;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.formlayout.FormLayout;
import com.vaadin.flow.component.grid.ColumnTextAlign;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.grid.ItemDoubleClickEvent;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.component.upload.FailedEvent;
import com.vaadin.flow.component.upload.FileRejectedEvent;
import com.vaadin.flow.component.upload.Receiver;
import com.vaadin.flow.component.upload.StartedEvent;
import com.vaadin.flow.component.upload.SucceededEvent;
import com.vaadin.flow.component.upload.Upload;
import com.vaadin.flow.data.selection.SelectionListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.belledex.vaadin.dvirtual.database.columns.FileColumns;
import org.belledex.vaadin.dvirtual.database.data.FileData;
import org.belledex.vaadin.dvirtual.database.data.UserData;
import org.belledex.vaadin.dvirtual.database.data.UserSessionData;
import org.belledex.vaadin.dvirtual.utils.EncryptionUtil;
import org.belledex.vaadin.dvirtual.utils.LoggerUtil;
import org.belledex.vaadin.dvirtual.utils.SshUtil;
import org.belledex.vaadin.dvirtual.utils.VirtualUtil;
import org.belledex.vaadin.dvirtual.utils.dialog.DialogEditUtil;
import org.belledex.vaadin.dvirtual.utils.dialog.DialogInfoUtil;
import org.slf4j.Logger;

/**
 * Dialog that browses the server's folders over SSH and uploads one local file into the folder
 * shown. Subclasses handle the start of an upload and receive the temporary file path plus the
 * remote destination. Throughout the class, a grid entry whose name starts with File.separator is
 * a folder (including the ".." parent entry); file names carry no such prefix.
 */
@SuppressWarnings({ "removal", "serial" })
public abstract class UploadFileDialog extends DialogEditUtil {

    /**
     * Serial UID
     */
    private static final long serialVersionUID = 4322727034615192285L;

    /**
     * Logger
     */
    private static final Logger LOGGER = LoggerUtil.getLogger();

    /**
     * Length
     */
    private static final int BYTES_LENGTH = 8192;

    /**
     * Column day
     */
    private static final int COLUMN_DAY = 3;

    /**
     * Column month
     */
    private static final int COLUMN_MONTH = 2;

    /**
     * Column name
     */
    private static final int COLUMN_NAME = 5;

    /**
     * Column size
     */
    private static final int COLUMN_SIZE = 1;

    /**
     * Column year/time
     */
    private static final int COLUMN_YEAR_TIME = 4;

    /**
     * First element
     */
    private static final int FIRST_ELEMENT = 0;

    /**
     * Dialog columns
     */
    private static final int FORM_COLUMNS = 1;

    /**
     * Maximum number of files
     */
    private static final int MAX_FILES = 1;

    /**
     * Maximum wait interval
     */
    private static final int MAX_WAIT_INTERVAL = 30000;

    /**
     * Sleep interval
     */
    private static final int SLEEP_INTERVAL = 50;

    /**
     * Attribute class button value
     */
    private static final String ATTRIBUTE_CLASS_BUTTON_VALUE = "primary";

    /**
     * Attribute theme
     */
    private static final String ATTRIBUTE_THEME = "theme";

    /**
     * Attribute theme value
     */
    private static final String ATTRIBUTE_THEME_VALUE = "dark";

    /**
     * Class dialog
     */
    private static final String CLASS_DIALOG = "edit-dialog";

    /**
     * Class grid cell theme
     */
    private static final String CLASS_GRID_CELL_THEME = "grid-cell-theme";

    /**
     * File parent
     */
    private static final String FILE_PARENT = StringUtils.join(new String[] {
        File.separator,
        ".."
    });

    /**
     * File separator
     */
    private static final String FILE_SEPARATOR = File.separator;

    /**
     * Form minimal width
     */
    private static final String FORM_MINIMAL_WIDTH = "0";

    /**
     * Folder indicator
     */
    private static final String INDICATOR_FOLDER = "d";

    /**
     * Line separator
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * String value comma
     */
    private static final String STRING_COMMA_VALUE = ",";

    /**
     * String space value
     */
    private static final String STRING_SPACE_VALUE = " ";

    /**
     * Style display
     */
    private static final String STYLE_DISPLAY = "display";

    /**
     * Style display grid value
     */
    private static final String STYLE_DISPLAY_GRID_VALUE = "grid";

    /**
     * Style display none value
     */
    private static final String STYLE_DISPLAY_NONE_VALUE = "none";

    /**
     * Style margin bottom
     */
    private static final String STYLE_MARGIN_BOTTOM = "margin-bottom";

    /**
     * Style margin left
     */
    private static final String STYLE_MARGIN_LEFT = "margin-left";

    /**
     * Style margin right
     */
    private static final String STYLE_MARGIN_RIGHT = "margin-right";

    /**
     * Style margin value
     */
    private static final String STYLE_MARGIN_VALUE = "0px";

    /**
     * Style padding bottom
     */
    private static final String STYLE_PADDING_BOTTOM = "padding-bottom";

    /**
     * Style padding left
     */
    private static final String STYLE_PADDING_LEFT = "padding-left";

    /**
     * Style padding right
     */
    private static final String STYLE_PADDING_RIGHT = "padding-right";

    /**
     * Style padding top
     */
    private static final String STYLE_PADDING_TOP = "padding-top";

    /**
     * Style padding value
     */
    private static final String STYLE_PADDING_VALUE = "0px";

    /**
     * Style text align
     */
    private static final String STYLE_TEXT_ALIGN = "text-align";

    /**
     * Style text align value
     */
    private static final String STYLE_TEXT_ALIGN_VALUE = "center";

    /**
     * Style width
     */
    private static final String STYLE_WIDTH = "width";

    /**
     * Style width 100% value
     */
    private static final String STYLE_WIDTH_100PERCENT_VALUE = "100%";

    /**
     * Style width 100px value
     */
    private static final String STYLE_WIDTH_100PX_VALUE = "100px";

    /**
     * Style width 150px value
     */
    private static final String STYLE_WIDTH_150PX_VALUE = "150px";

    /**
     * Style width 70px value
     */
    private static final String STYLE_WIDTH_70PX_VALUE = "70px";

    /**
     * Style width 80px value
     */
    private static final String STYLE_WIDTH_80PX_VALUE = "80px";

    /**
     * Style width 900px value
     */
    private static final String STYLE_WIDTH_900PX_VALUE = "900px";

    /**
     * Temporary file extension value
     */
    private static final String TEMPORARY_FILE_EXTENSION = ".dv_";

    /**
     * Temporary folder
     */
    private static final String TEMPORARY_FOLDER = System.getProperty("java.io.tmpdir");

    /**
     * File data
     */
    private transient List<FileData> fileDatas = null;

    /**
     * User session data
     */
    private UserSessionData userSessionData = null;

    /**
     * Button to initialize the browsing to upload a local file
     */
    private Button uploadSelectFileButton = null;

    /**
     * Upload for transferring the local file to the server
     */
    private Upload upload = null;

    /**
     * File grid to show all files of the current folder
     */
    private Grid<FileData> fileGrid = null;

    /**
     * Current folder
     */
    private TextField currentFolderTextField = null;

    /**
     * Virtual util
     */
    private VirtualUtil virtualUtil = null;

    /**
     * Constructor
     *
     * @param userSessionData User session data
     * @param virtualUtil     Virtual util
     */
    public UploadFileDialog(UserSessionData userSessionData, VirtualUtil virtualUtil) {
        this.userSessionData = userSessionData;
        this.virtualUtil = virtualUtil;

        // Dialog
        setWidth(STYLE_WIDTH_900PX_VALUE);

        // Close button
        Button closeButton = new Button(virtualUtil.getTranslation("button.close"), (ComponentEventListener<ClickEvent<Button>>) event -> close());
        // Disabled on click so a second click cannot reach close again.
        closeButton.setDisableOnClick(true);
        closeButton.getElement().setAttribute(ATTRIBUTE_THEME, ATTRIBUTE_THEME_VALUE);

        // Button to start upload
        Button uploadFileButton = new Button(virtualUtil.getTranslation("button.upload.file"), (ComponentEventListener<ClickEvent<Button>>) event -> {
            // Add the hidden upload component and open its file browser on the client
            addUploadComponent();
            // The upload component must be added first so that its hidden button is attached
            // before it is clicked on the client to open the file chooser. Each click builds a new
            // Upload with a new temporary name.
            uploadSelectFileButton.clickInClient();
        });
        uploadFileButton.addClassName(ATTRIBUTE_CLASS_BUTTON_VALUE);
        uploadFileButton.getElement().setAttribute(ATTRIBUTE_THEME, ATTRIBUTE_THEME_VALUE);
        uploadFileButton.getStyle().set(STYLE_MARGIN_LEFT, STYLE_MARGIN_VALUE);
        Button enterFolderButton = new Button(virtualUtil.getTranslation("button.folder.enter"), (ComponentEventListener<ClickEvent<Button>>) event -> {
            // Enter the selected folder, if any
            List<FileData> fileList = new ArrayList<>(fileGrid.getSelectedItems());
            if (CollectionUtils.isNotEmpty(fileList)) {
                enterFolder(fileList.get(FIRST_ELEMENT));
            }
        });
        // After a click the button stays disabled until the selection listener enables it again
        // for a selected folder.
        enterFolderButton.setDisableOnClick(true);
        enterFolderButton.setEnabled(false);
        enterFolderButton.getElement().setAttribute(ATTRIBUTE_THEME, ATTRIBUTE_THEME_VALUE);

        HorizontalLayout buttonsLayout = new HorizontalLayout(uploadFileButton, enterFolderButton, closeButton);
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

        // Text field current folder
        currentFolderTextField = new TextField(virtualUtil.getTranslation("field.folder"));
        currentFolderTextField.setSizeFull();
        // Fetched over SSH while the dialog is built. The value is empty if the connection fails,
        // and the listing below then uses that empty folder.
        currentFolderTextField.setValue(getHomeFolder());
        currentFolderTextField.setReadOnly(true);
        currentFolderTextField.getStyle().set(STYLE_PADDING_TOP, STYLE_PADDING_VALUE);

        // Files of the current folder
        fileDatas = new ArrayList<>();

        // Grid to show the files of the virtual machine operation system
        fileGrid = new Grid<>();
        // The grid is bound to this exact list instance. fillFoldersWithFilesGrid clears and
        // refills it in place and then calls refreshAll, so the field must never be reassigned.
        fileGrid.setItems(fileDatas);
        fileGrid.setId(CLASS_GRID_CELL_THEME);
        fileGrid.setSelectionMode(Grid.SelectionMode.SINGLE);
        fileGrid.getStyle().set(STYLE_DISPLAY, STYLE_DISPLAY_GRID_VALUE)
                           .set(STYLE_WIDTH, STYLE_WIDTH_100PERCENT_VALUE);
        fileGrid.addItemDoubleClickListener((ComponentEventListener<ItemDoubleClickEvent<FileData>>) event -> {
            // Enter folder if the item is a folder
            if (event.getItem().getName().startsWith(FILE_SEPARATOR)) {
                // Files are ignored on double-click; only separator-prefixed names are entered.
                enterFolder(event.getItem());
            }
        });
        // Enable enter folder button if a folder is selected
        fileGrid.addSelectionListener((SelectionListener<Grid<FileData>, FileData>) event -> {
            // Reset first so the button stays disabled when nothing is selected or the selected
            // entry is a file.
            enterFolderButton.setEnabled(false);
            List<FileData> fileList = new ArrayList<>(event.getAllSelectedItems());
            if (CollectionUtils.isNotEmpty(fileList)) {
                FileData fileData = fileList.get(FIRST_ELEMENT);
                // Enabled only for names starting with the separator, that is folders and the
                // parent entry.
                enterFolderButton.setEnabled(StringUtils.startsWith(fileData.getName(), FILE_SEPARATOR));
            }
        });
        // Grid first column
        fileGrid.addColumn(FileData::getName)
                .setFlexGrow(1)
                .setKey(FileColumns.NAME.getName())
                .setResizable(true)
                .setSortable(false)
                .setHeader(virtualUtil.getTranslation(FileColumns.NAME.getValueForTranslation()));
        // Grid second column
        fileGrid.addColumn(FileData::getSize)
                .setFlexGrow(0)
                .setKey(FileColumns.SIZE.getName())
                .setResizable(true)
                .setSortable(false)
                .setTextAlign(ColumnTextAlign.END)
                .setWidth(STYLE_WIDTH_150PX_VALUE)
                .setHeader(virtualUtil.getTranslation(FileColumns.SIZE.getValueForTranslation()));
        // Grid third column
        Grid.Column<FileData> monthColumn = fileGrid.addColumn(FileData::getMonth)
                                                    .setFlexGrow(0)
                                                    .setKey(FileColumns.MONTH.getName())
                                                    .setResizable(false)
                                                    .setSortable(false)
                                                    .setWidth(STYLE_WIDTH_80PX_VALUE)
                                                    .setHeader(virtualUtil.getTranslation(FileColumns.MONTH.getValueForTranslation()));
        // Grid fourth column
        Grid.Column<FileData> dayColumn = fileGrid.addColumn(FileData::getDay)
                                                  .setFlexGrow(0)
                                                  .setKey(FileColumns.DAY.getName())
                                                  .setResizable(false)
                                                  .setSortable(false)
                                                  .setTextAlign(ColumnTextAlign.END)
                                                  .setWidth(STYLE_WIDTH_70PX_VALUE)
                                                  .setHeader(virtualUtil.getTranslation(FileColumns.DAY.getValueForTranslation()));
        // Grid fifth column
        Grid.Column<FileData> timeColumn = fileGrid.addColumn(FileData::getYearOrTime)
                                                   .setFlexGrow(0)
                                                   .setKey(FileColumns.TIME.getName())
                                                   .setResizable(false)
                                                   .setSortable(false)
                                                   .setTextAlign(ColumnTextAlign.END)
                                                   .setWidth(STYLE_WIDTH_100PX_VALUE)
                                                   .setHeader(virtualUtil.getTranslation(FileColumns.TIME.getValueForTranslation()));
        // Joined header to show all columns used for specifying the modification date
        Div modificationTimeDiv = new Div(new Span(virtualUtil.getTranslation("field.modification")));
        modificationTimeDiv.setSizeFull();
        modificationTimeDiv.getStyle().set(STYLE_TEXT_ALIGN, STYLE_TEXT_ALIGN_VALUE);
        // One header spanning month, day and time, since together they form the modification date.
        fileGrid.prependHeaderRow().join(monthColumn, dayColumn, timeColumn).setComponent(modificationTimeDiv);

        // Fill grid with the files
        List<String> folderList = new ArrayList<>(Arrays.asList(getFoldersWithFiles(currentFolderTextField.getValue())));
        fillFoldersWithFilesGrid(folderList);

        // Vertical layout to show the file list browser components
        VerticalLayout serverGridLayout = new VerticalLayout(fileGrid);
        serverGridLayout.setMargin(false);
        serverGridLayout.setPadding(false);
        serverGridLayout.setSpacing(false);
        serverGridLayout.setSizeUndefined();
        serverGridLayout.setWidth(STYLE_WIDTH_100PERCENT_VALUE);

        // Dialog
        setFormLayout(new FormLayout(currentFolderTextField, fileGrid, buttonsLayout));
        getFormLayout().setClassName(CLASS_DIALOG);
        getFormLayout().setResponsiveSteps(new FormLayout.ResponsiveStep(FORM_MINIMAL_WIDTH, FORM_COLUMNS, FormLayout.ResponsiveStep.LabelsPosition.TOP));
        getFormLayout().setWidth(STYLE_WIDTH_100PERCENT_VALUE);

        // Add dialog
        add(getFormLayout());
    }

    /**
     * Callback method invoked before the uploading starts
     */
    public abstract void prepareUploadingFile();

    /**
     * Callback method invoked after the file has been uploaded
     *
     * @param tmpFilePath Temporary file path
     * @param destination Destination
     */
    public abstract void uploadingFile(String tmpFilePath, String destination);

    /**
     * Add the upload component and prepare the invisible components
     */
    private void addUploadComponent() {
        // Remove the upload component of a previous click, if any
        removeUploadComponent();

        // Button to initialize the browsing to upload a local file
        uploadSelectFileButton = new Button(virtualUtil.getTranslation("button.upload.file"));

        // User data
        UserData userData = userSessionData.getUserData();

        // Generate temporary file name
        String tmpFileName = StringUtils.join(UUID.randomUUID(), TEMPORARY_FILE_EXTENSION);

        // Receiver writing the uploaded file into the temporary file
        upload = new Upload((Receiver) (String fileName, String mimeType) -> {
            // Temporary file
            File tmpFile = new File(TEMPORARY_FOLDER, tmpFileName);
            // The client's file name is ignored here; data always goes to the UUID-named file in
            // the temp folder. That path is the one handed to uploadingFile on success.
            try {
                return new FileOutputStream(tmpFile);
            } catch (FileNotFoundException exception) {
                LOGGER.warn(exception.getMessage());
            }
            return null;
        });
        upload.setDropAllowed(false);
        // One file per upload component.
        upload.setMaxFiles(MAX_FILES);
        // Files above the user's limit are not received; they raise the rejected event handled
        // below.
        upload.setMaxFileSize(userData.getMaxFileSizeInBytes());
        upload.setUploadButton(uploadSelectFileButton);
        upload.setSizeUndefined();
        // The upload stays hidden; only its button, triggered from uploadFileButton, is used.
        upload.getStyle().set(STYLE_DISPLAY, STYLE_DISPLAY_NONE_VALUE);

        // Add file upload
        getFormLayout().add(upload);

        // Show failed error
        upload.addFailedListener((ComponentEventListener<FailedEvent>) event -> {
            new File(TEMPORARY_FOLDER, tmpFileName).delete();
            DialogInfoUtil dialog = new DialogInfoUtil(virtualUtil.getTranslation("data.error.upload"), virtualUtil.getTranslation("button.close"));
            dialog.open();
        });

        // Show the rejection of the file, the file is bigger than specified in the user data
        upload.addFileRejectedListener((ComponentEventListener<FileRejectedEvent>) event -> {
            // The message shows the user's limit as formatted by getMaxFileSize, while the check
            // itself uses the byte value.
            DialogInfoUtil dialog = new DialogInfoUtil(String.format(virtualUtil.getTranslation("data.error.size.file"), userData.getMaxFileSize()), virtualUtil.getTranslation("button.close"));
            dialog.open();
        });

        // Starting the uploading of the file
        upload.addStartedListener((ComponentEventListener<StartedEvent>) event -> prepareUploadingFile());

        // Pass the uploaded file on, after the uploading succeeded
        upload.addSucceededListener((ComponentEventListener<SucceededEvent>) event -> {
            // Only the last path component of the client's name is used. This keeps the
            // destination inside the current folder. Example: "C:\docs\a.txt" and "x/a.txt" both
            // give "a.txt". "dir/.." gives "..", which is rejected, as are "" and ".".
            String uploadedFileName = getBaseFileName(event.getFileName());
            if (StringUtils.isEmpty(uploadedFileName) || StringUtils.equalsAny(uploadedFileName, ".", "..")) {
                DialogInfoUtil dialog = new DialogInfoUtil(virtualUtil.getTranslation("data.error.upload"), virtualUtil.getTranslation("button.close"));
                dialog.open();
                return;
            }
            // Destination is the shown folder plus the separator and base name, e.g. "/home/u" and
            // "a.txt" give "/home/u/a.txt".
            uploadingFile(StringUtils.join(TEMPORARY_FOLDER, FILE_SEPARATOR, tmpFileName), StringUtils.join(currentFolderTextField.getValue(), FILE_SEPARATOR, uploadedFileName));
        });
    }

    /**
     * Get the last name component of the specified file name
     *
     * @param fileName File name
     *
     * @return Base file name
     */
    private static String getBaseFileName(String fileName) {
        String name = StringUtils.defaultString(fileName);
        // lastIndexOf returns -1 when neither separator occurs, so substring(0) returns the whole
        // name. A null name becomes "".
        int index = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return name.substring(index + 1);
    }

    /**
     * Remove the upload component
     */
    private void removeUploadComponent() {
        // Nothing happens when no upload component has been added. Otherwise both references are
        // cleared so the next upload builds fresh ones.
        if (Objects.nonNull(upload)) {
            getFormLayout().remove(upload);
            uploadSelectFileButton = null;
            upload = null;
        }
    }

    /**
     * Enter folder
     *
     * @param fileData File data
     */
    private void enterFolder(FileData fileData) {
        // Checking if it is a folder
        if (StringUtils.startsWith(fileData.getName(), FILE_SEPARATOR)) {
            // Calculating the new current folder
            String newCurrentFolder = StringUtils.join(currentFolderTextField.getValue(), fileData.getName());

            // Setting the new current folder
            currentFolderTextField.setReadOnly(false);
            // Folder names already start with the separator, so plain concatenation builds the
            // path. Example: "/home/u" and "/docs" give "/home/u/docs"; at the root "/" and
            // "/docs" give "//docs", which the doubled-separator replacement turns into "/docs".
            // The listing below is made from this unnormalized path, so a trailing ".." is
            // resolved by cd in the remote shell.
            if (StringUtils.endsWith(newCurrentFolder, FILE_PARENT)) {
                // Removing inner upper folder
                List<String> datas = new ArrayList<>(Arrays.asList(newCurrentFolder.split(FILE_SEPARATOR)));
                // Keeps all parts except the ".." and the folder before it, but never fewer than
                // the leading empty part. Example: "/home/u/a/.." splits into "", "home", "u",
                // "a", ".." and keeps "", "home", "u"; the join below then gives "//home/u", which
                // the following replacement turns into "/home/u". "/a/.." keeps only "" and ends
                // as "/".
                datas = datas.subList(FIRST_ELEMENT, Math.max(1, datas.size() - 2));
                currentFolderTextField.setValue(StringUtils.join(FILE_SEPARATOR, StringUtils.join(datas, FILE_SEPARATOR)));
            } else {
                currentFolderTextField.setValue(newCurrentFolder);
            }
            // Removing all doubled file separators
            currentFolderTextField.setValue(StringUtils.replace(currentFolderTextField.getValue(), StringUtils.join(FILE_SEPARATOR, FILE_SEPARATOR), FILE_SEPARATOR));
            // Locking the field again
            currentFolderTextField.setReadOnly(true);

            // Show files of the new folder
            List<String> folderList = new ArrayList<>(Arrays.asList(getFoldersWithFiles(newCurrentFolder)));
            fillFoldersWithFilesGrid(folderList);
        }
    }

    /**
     * Fill the grid with the folders with files
     *
     * @param foldersWithFiles Folders with files
     */
    private void fillFoldersWithFilesGrid(List<String> foldersWithFiles) {
        // Deselect all
        fileGrid.deselectAll();

        // Clearing the list of files to remove the previous files
        fileDatas.clear();

        // Processing the specified files
        for (String folderWithFiles : foldersWithFiles) {
            // Read the row file part
            List<String> datas = new ArrayList<>(Arrays.asList(StringUtils.split(StringUtils.stripToEmpty(folderWithFiles))));
            // Tokens are split on whitespace, so awk's empty trailing fields vanish. Only rows
            // with more than two tokens are used. Example: the "total 12" header of ls -l prints
            // as "total" plus blanks and gives one token, so it is skipped.
            datas.removeIf(String::isEmpty);

            // Checking for file information
            if (datas.size() > COLUMN_MONTH) {
                // Join a size value split by a comma into one part
                if (datas.get(COLUMN_SIZE).endsWith(STRING_COMMA_VALUE)) {
                    // ls prints device files with a "major, minor" size, which awk splits into two
                    // fields. Merging them keeps month, day, time and name at their fixed indices.
                    // Example: "8," and "0" become "8,0".
                    datas.set(COLUMN_SIZE, StringUtils.join(datas.get(COLUMN_SIZE), datas.get(COLUMN_MONTH)));
                    datas.remove(COLUMN_MONTH);
                }
                // Verify if it is a folder
                boolean folderIndicator = StringUtils.startsWith(datas.get(FIRST_ELEMENT), INDICATOR_FOLDER);

                // A mode starting with "d" marks a folder. Any other type, links included, is
                // listed as a file. Folders and files join every token from index 5 on with
                // single spaces, so runs of spaces in a name collapse to one; a folder's name is
                // prefixed with the separator.
                FileData fileData = new FileData();
                if (folderIndicator) {
                    fileData.setName(StringUtils.join(folderIndicator ? FILE_SEPARATOR : STRING_SPACE_VALUE, StringUtils.join(datas.subList(COLUMN_NAME, datas.size()), STRING_SPACE_VALUE)));
                    fileData.setSize(StringUtils.stripToEmpty(datas.get(COLUMN_SIZE)));
                    fileData.setMonth(StringUtils.stripToEmpty(datas.get(COLUMN_MONTH)));
                    fileData.setDay(StringUtils.stripToEmpty(datas.get(COLUMN_DAY)));
                    fileData.setYearOrTime(StringUtils.stripToEmpty(datas.get(COLUMN_YEAR_TIME)));
                } else {
                    // Get filename with spaces
                    StringBuilder stringBuilder = new StringBuilder();
                    // Example: tokens "my", "file.txt" give "my file.txt " before the trailing
                    // space is stripped.
                    for (int index = COLUMN_NAME; index < datas.size(); index++) {
                        stringBuilder.append(StringUtils.join(datas.get(index), STRING_SPACE_VALUE));
                    }

                    fileData.setName(StringUtils.stripToEmpty(stringBuilder.toString()));
                    fileData.setSize(StringUtils.stripToEmpty(datas.get(COLUMN_SIZE)));
                    fileData.setMonth(StringUtils.stripToEmpty(datas.get(COLUMN_MONTH)));
                    fileData.setDay(StringUtils.stripToEmpty(datas.get(COLUMN_DAY)));
                    fileData.setYearOrTime(StringUtils.stripToEmpty(datas.get(COLUMN_YEAR_TIME)));
                }

                // Save the file information in the list
                fileDatas.add(fileData);
            }
        }

        // Add file parent if it is not the top level
        if (!StringUtils.equals(currentFolderTextField.getValue(), FILE_SEPARATOR)) {
            // The parent entry goes first and only below the root. Its name "/.." starts with the
            // separator, so selecting or double-clicking it follows the folder path, and
            // enterFolder's ".." branch moves up one level.
            fileDatas.add(FIRST_ELEMENT, new FileData(FILE_PARENT, StringUtils.EMPTY, StringUtils.EMPTY, StringUtils.EMPTY, StringUtils.EMPTY));
        }

        // Refresh the files
        fileGrid.getDataProvider().refreshAll();

        // Scroll to the top
        fileGrid.scrollToStart();
    }

    /**
     * Get home folder
     *
     * @return Home folder
     */
    private String getHomeFolder() {
        // SSH variables
        String inputStreamValue = null;
        Channel channel = null;
        Session session = null;
        InputStream inputStream = null;
        byte[] tempInputStreamValue = null;

        // Home folder
        StringBuilder stringBuilder = new StringBuilder();

        // Ssh connection if the needed instances are not null
        if (Objects.nonNull(userSessionData) && Objects.nonNull(virtualUtil)) {
            // Logs in with virtualUtil's user name, but expands the home folder of the session
            // user's name through the shell's ~name. On any listed exception, the error is logged
            // and the collected text is returned, which may be empty; the thread's interrupt flag
            // is set only for an interruption.
            try {
                // Ssh connection for the unprivileged user
                session = SshUtil.createSession(virtualUtil.getUserName(),
                                                EncryptionUtil.decrypt(virtualUtil.getUserPassword(), virtualUtil.getSecretKeySpec(), virtualUtil.getSecureIV()),
                                                userSessionData.getServerData().getAddress(),
                                                userSessionData.getServerData().getSshPort());
                session.connect();

                // Creation of the byte array to get the result operations for obtaining the information about the home folder
                tempInputStreamValue = new byte[BYTES_LENGTH];

                // Create channel
                channel = session.openChannel("exec");
                ((ChannelExec) channel).setCommand(String.format("echo ~%s", userSessionData.getUserData().getUserName()));
                inputStream = channel.getInputStream();

                // Executing the specified command
                channel.connect();

                // Waiting for the specified time
                for (int timer = 0; timer < MAX_WAIT_INTERVAL; timer += SLEEP_INTERVAL) {
                    // Polls every 50 ms until the remote command closes the channel, for at most
                    // 30000 ms, that is 600 checks. Only output already buffered by then is read
                    // below.
                    TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);
                    if (channel.isClosed()) {
                        break;
                    }
                }

                // Get information about the home folder
                while (inputStream.available() > 0) {
                    // Reads until nothing is available, but stops at the first non-blank chunk.
                    // That chunk is trimmed of its line break and used as the home folder.
                    int length = inputStream.read(tempInputStreamValue, 0, BYTES_LENGTH);
                    // A read of zero or fewer bytes skips to the next availability check.
                    if (length <= 0) {
                        continue;
                    }
                    inputStreamValue = new String(tempInputStreamValue, 0, length);
                    if (StringUtils.isNotBlank(inputStreamValue)) {
                        stringBuilder.append(inputStreamValue.trim());
                        break;
                    }
                }

                // Disconnection of the created elements
                inputStream.close();
                channel.disconnect();
                session.disconnect();
            } catch (IllegalThreadStateException | InterruptedException | IOException | JSchException exception) {
                LOGGER.warn(exception.getMessage());
                if (exception instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
            } finally {
                // Free the all open resources
                if ((Objects.nonNull(channel)) && (channel.isConnected())) {
                    // The normal path has already disconnected; this only runs when an exception
                    // left the channel or session connected.
                    channel.disconnect();
                }
                if ((Objects.nonNull(session)) && (session.isConnected())) {
                    session.disconnect();
                }
            }
        }

        // Return the current folder information
        return stringBuilder.toString();
    }

    /**
     * Get folders with files
     *
     * @param folder Folder
     *
     * @return Folder with files
     */
    private String[] getFoldersWithFiles(String folder) {
        // SSH variables
        String inputStreamValue = null;
        Channel channel = null;
        Session session = null;
        InputStream inputStream = null;
        byte[] tempInputStreamValue = null;

        // Folder with information
        StringBuilder stringBuilder = new StringBuilder();

        // Ssh connection if the needed instances are not null
        if (Objects.nonNull(userSessionData) && Objects.nonNull(virtualUtil)) {
            // The folder is wrapped in single quotes, and each ' inside it becomes '\'' so the
            // shell reads it literally. Example: it's becomes 'it'\''s'. The command lists folders
            // first, and awk keeps only $1 (mode), $5 (size), $6 (month), $7 (day), $8 (year or
            // time) and $9 to $20 (name words). These fields become tokens 0 to 5 and onward in
            // fillFoldersWithFilesGrid.
            try {
                // Ssh connection for the unprivileged user
                session = SshUtil.createSession(virtualUtil.getUserName(),
                                                EncryptionUtil.decrypt(virtualUtil.getUserPassword(), virtualUtil.getSecretKeySpec(), virtualUtil.getSecureIV()),
                                                userSessionData.getServerData().getAddress(),
                                                userSessionData.getServerData().getSshPort());
                session.connect();

                // Creation of the byte array to get the result operations for obtaining the information about the files from the current folder
                tempInputStreamValue = new byte[BYTES_LENGTH];

                // Quote the folder for the shell
                String quotedFolder = StringUtils.join("'", StringUtils.replace(folder, "'", "'\\''"), "'");

                // Create channel
                channel = session.openChannel("exec");
                ((ChannelExec) channel).setCommand(String.format("cd %s && ls -l --group-directories-first | awk '{print $1,$5,$6,$7,$8,$9,$10,$11,$12,$13,$14,$15,$16,$17,$18,$19,$20}'", quotedFolder));
                // The output is collected while the command runs, so a long listing never waits for a reader
                final ByteArrayOutputStream output = new ByteArrayOutputStream();
                channel.setOutputStream(output);

                // Executing the specified command
                channel.connect();

                // Waiting for the specified time
                for (int timer = 0; timer < MAX_WAIT_INTERVAL; timer += SLEEP_INTERVAL) {
                    // Same wait as in getHomeFolder: up to 30000 ms in 50 ms steps until the
                    // channel closes.
                    TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);
                    if (channel.isClosed()) {
                        break;
                    }
                }

                // Get information about the files of the folder
                inputStream = new ByteArrayInputStream(output.toByteArray());
                while (inputStream.available() > 0) {
                    int length = inputStream.read(tempInputStreamValue, 0, BYTES_LENGTH);
                    if (length > 0) {
                        inputStreamValue = new String(tempInputStreamValue, 0, length);
                        if (!StringUtils.isBlank(inputStreamValue)) {
                            // Chunks are appended unsplit, so a line cut across two reads is
                            // rejoined before the final split. StringUtils.split treats each
                            // separator character as a delimiter and drops empty lines.
                            stringBuilder.append(inputStreamValue);
                        }
                    }
                }

                // Disconnection of the created elements
                inputStream.close();
                channel.disconnect();
                session.disconnect();
            } catch (IllegalThreadStateException | InterruptedException | IOException | JSchException exception) {
                LOGGER.warn(exception.getMessage());
                if (exception instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
            } finally {
                // Free the all open resources
                if ((Objects.nonNull(channel)) && (channel.isConnected())) {
                    channel.disconnect();
                }
                if ((Objects.nonNull(session)) && (session.isConnected())) {
                    session.disconnect();
                }
            }
        }

        // Return the file information of the current folder
        return StringUtils.split(stringBuilder.toString(), LINE_SEPARATOR);
    }

    /**
     * Select the file if exists
     *
     * @param fileName File name
     */
    public void select(String fileName) {
        // Remove upload component if exists
        removeUploadComponent();

        // Fill folders with files in the grid
        fillFoldersWithFilesGrid(new ArrayList<>(Arrays.asList(getFoldersWithFiles(currentFolderTextField.getValue()))));

        // Select the file
        fileDatas.stream()
                 .filter(fileData -> StringUtils.equals(fileData.getName(), fileName))
                 .forEach(fileData -> fileGrid.select(fileData));
    }

}
