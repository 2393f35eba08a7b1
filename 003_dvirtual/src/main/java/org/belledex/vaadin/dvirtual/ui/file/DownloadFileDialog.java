package org.belledex.vaadin.dvirtual.ui.file;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.formlayout.FormLayout;
import com.vaadin.flow.component.grid.ColumnTextAlign;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.textfield.TextField;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.belledex.vaadin.dvirtual.database.columns.FileColumns;
import org.belledex.vaadin.dvirtual.database.data.FileData;
import org.belledex.vaadin.dvirtual.database.data.UserData;
import org.belledex.vaadin.dvirtual.database.data.UserSessionData;
import org.belledex.vaadin.dvirtual.utils.EncryptionUtil;
import org.belledex.vaadin.dvirtual.utils.SshUtil;
import org.belledex.vaadin.dvirtual.utils.VirtualUtil;
import org.belledex.vaadin.dvirtual.utils.dialog.DialogEditUtil;
import org.belledex.vaadin.dvirtual.utils.dialog.DialogInfoUtil;

/**
 * Dialog that browses the server's files over SSH, opening one exec session per listing, and
 * passes the remote path of the chosen file to downloadingFile in the subclass.
 */
public abstract class DownloadFileDialog extends DialogEditUtil {

    private static final long serialVersionUID = -3122125982262411686L;

    private static final int BYTES_LENGTH = 8192;
    /**
     * Token indices within each row produced by the awk command in getFoldersWithFiles.
     */
    private static final int COLUMN_DAY = 3;
    private static final int COLUMN_MONTH = 2;
    private static final int COLUMN_NAME = 5;
    private static final int COLUMN_SIZE = 1;
    private static final int COLUMN_YEAR_TIME = 4;
    private static final int FIRST_ELEMENT = 0;
    private static final int FORM_COLUMNS = 1;
    /**
     * Longest wait, in milliseconds, for an SSH command to finish, checked every SLEEP_INTERVAL
     * milliseconds.
     */
    private static final int MAX_WAIT_INTERVAL = 30000;
    private static final int SLEEP_INTERVAL = 50;

    private static final String ATTRIBUTE_CLASS_BUTTON_VALUE = "primary";
    private static final String ATTRIBUTE_THEME = "theme";
    private static final String ATTRIBUTE_THEME_VALUE = "dark";
    private static final String CLASS_DIALOG = "edit-dialog";
    private static final String CLASS_GRID_CELL_THEME = "grid-cell-theme";
    /**
     * The separator followed by "..", for example "/.." on Unix. It starts with the separator, so
     * the parent row acts as a folder.
     */
    private static final String FILE_PARENT = StringUtils.join(File.separator, "..");
    private static final String FILE_SEPARATOR = File.separator;
    private static final String FORM_MINIMAL_WIDTH = "0";
    private static final String INDICATOR_FOLDER = "d";
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    private static final String STRING_COMMA_VALUE = ",";
    private static final String STRING_SPACE_VALUE = " ";
    private static final String STYLE_DISPLAY = "display";
    private static final String STYLE_DISPLAY_GRID_VALUE = "grid";
    private static final String STYLE_MARGIN_BOTTOM = "margin-bottom";
    private static final String STYLE_MARGIN_LEFT = "margin-left";
    private static final String STYLE_MARGIN_RIGHT = "margin-right";
    private static final String STYLE_MARGIN_VALUE = "0px";
    private static final String STYLE_PADDING_BOTTOM = "padding-bottom";
    private static final String STYLE_PADDING_LEFT = "padding-left";
    private static final String STYLE_PADDING_RIGHT = "padding-right";
    private static final String STYLE_PADDING_TOP = "padding-top";
    private static final String STYLE_PADDING_VALUE = "0px";
    private static final String STYLE_TEXT_ALIGN = "text-align";
    private static final String STYLE_TEXT_ALIGN_VALUE = "center";
    private static final String STYLE_WIDTH = "width";
    private static final String STYLE_WIDTH_100PERCENT_VALUE = "100%";
    private static final String STYLE_WIDTH_100PX_VALUE = "100px";
    private static final String STYLE_WIDTH_150PX_VALUE = "150px";
    private static final String STYLE_WIDTH_70PX_VALUE = "70px";
    private static final String STYLE_WIDTH_80PX_VALUE = "80px";
    private static final String STYLE_WIDTH_900PX_VALUE = "900px";

    private transient List<FileData> files = null;

    private UserSessionData userSessionData = null;

    /* Grid to use and retrieve data. */
    private Grid<FileData> fileGrid = null;

    /* Current folder text field. */
    private TextField currentFolderTextField = null;

    /* Class with multiple functionalities and theme attributes. */
    private VirtualUtil virtualUtil = null;

    /**
     * Constructor to create a dialog used to download file.
     *
     * @param userSessionData UserSessionData instance to get data about user and server.
     * @param virtualUtil VirtualUtil instance to get theme attributes and connect via SSH.
     */
    public DownloadFileDialog(UserSessionData userSessionData, VirtualUtil virtualUtil) {
        /*
         * Instantiate the UserSessionData and VirtualUtil instances injected in the constructor.
         */
        this.userSessionData = userSessionData;
        this.virtualUtil = virtualUtil;

        /*
         * Instantiate this component and change its style.
         */
        setWidth(STYLE_WIDTH_900PX_VALUE);

        /* Button to close this dialog. */
        Button closeButton = new Button(virtualUtil.getTranslation("button.close"), event -> {
            close();
        });
        closeButton.setDisableOnClick(true);
        closeButton.getElement().setAttribute(ATTRIBUTE_THEME, ATTRIBUTE_THEME_VALUE);

        /* Button to download the selected file. */
        Button dowloadFileButton = new Button(virtualUtil.getTranslation("button.download"), event -> {
            List<FileData> fileDatas = new ArrayList<>(fileGrid.getSelectedItems());
            if (CollectionUtils.isNotEmpty(fileDatas)) {
                fileDownload(fileDatas.get(FIRST_ELEMENT));
            }
        });
        // Once clicked, this button stays disabled until the selection listener runs on the next
        // selection change.
        dowloadFileButton.setDisableOnClick(true);
        dowloadFileButton.setEnabled(false);
        dowloadFileButton.addClassName(ATTRIBUTE_CLASS_BUTTON_VALUE);
        dowloadFileButton.getElement().setAttribute(ATTRIBUTE_THEME, ATTRIBUTE_THEME_VALUE);
        dowloadFileButton.getStyle().set(STYLE_MARGIN_LEFT, STYLE_MARGIN_VALUE);

        /* Button to enter in the selected folder. */
        Button enterFolderButton = new Button(virtualUtil.getTranslation("button.folder.enter"), event -> {
            List<FileData> fileDatas = new ArrayList<>(fileGrid.getSelectedItems());
            if (CollectionUtils.isNotEmpty(fileDatas)) {
                enterFolder(fileDatas.get(FIRST_ELEMENT));
            }
        });
        enterFolderButton.setDisableOnClick(true);
        enterFolderButton.setEnabled(false);
        enterFolderButton.getElement().setAttribute(ATTRIBUTE_THEME, ATTRIBUTE_THEME_VALUE);

        /* Create a layout for buttons used to operate with server files. */
        HorizontalLayout buttonsLayout = new HorizontalLayout(dowloadFileButton, enterFolderButton, closeButton);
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

        /* Selected folder. */
        currentFolderTextField = new TextField(virtualUtil.getTranslation("field.folder"));
        currentFolderTextField.setSizeFull();
        // getHomeFolder returns an empty string when either injected instance is null or the
        // lookup fails. The listing below then runs cd with no argument and shows the login user's
        // home folder.
        currentFolderTextField.setValue(getHomeFolder());
        currentFolderTextField.setReadOnly(true);
        currentFolderTextField.getStyle().set(STYLE_PADDING_TOP, STYLE_PADDING_VALUE);

        /* Files read from the specified folder. */
        files = new ArrayList<>();
        fileGrid = new Grid<>();
        fileGrid.setItems(files);
        fileGrid.setId(CLASS_GRID_CELL_THEME);
        fileGrid.setSelectionMode(Grid.SelectionMode.SINGLE);
        fileGrid.getStyle().set(STYLE_DISPLAY, STYLE_DISPLAY_GRID_VALUE)
            .set(STYLE_WIDTH, STYLE_WIDTH_100PERCENT_VALUE);
        fileGrid.addItemDoubleClickListener(event -> {
            // Folder rows, including the parent entry, are entered on double-click, and all other
            // rows are downloaded.
            if (event.getItem().getName().startsWith(FILE_SEPARATOR)) {
                enterFolder(event.getItem());
            } else {
                fileDownload(event.getItem());
            }
        });
        // With single selection, at most one button is enabled: enter for names starting with the
        // separator, download for the rest. Both stay off when nothing is selected.
        fileGrid.addSelectionListener(event -> {
            dowloadFileButton.setEnabled(false);
            enterFolderButton.setEnabled(false);
            List<FileData> fileDatas = new ArrayList<>(event.getAllSelectedItems());
            if (CollectionUtils.isNotEmpty(fileDatas)) {
                FileData fileData = fileDatas.get(FIRST_ELEMENT);
                dowloadFileButton.setEnabled(!StringUtils.startsWith(fileData.getName(), FILE_SEPARATOR));
                enterFolderButton.setEnabled(StringUtils.startsWith(fileData.getName(), FILE_SEPARATOR));
            }
        });

        /*
         * Columns to show in the file grid.
         */
        fileGrid.addColumn(FileData::getName)
            .setFlexGrow(1)
            .setKey(FileColumns.NAME.getName())
            .setResizable(true)
            .setSortable(false)
            .setHeader(virtualUtil.getTranslation(FileColumns.NAME.getValueForTranslation()));
        fileGrid.addColumn(FileData::getSize)
            .setFlexGrow(0)
            .setKey(FileColumns.SIZE.getName())
            .setResizable(true)
            .setSortable(false)
            .setTextAlign(ColumnTextAlign.END)
            .setWidth(STYLE_WIDTH_150PX_VALUE)
            .setHeader(virtualUtil.getTranslation(FileColumns.SIZE.getValueForTranslation()));
        Grid.Column<FileData> monthColumn = fileGrid.addColumn(FileData::getMonth)
            .setFlexGrow(0)
            .setKey(FileColumns.MONTH.getName())
            .setResizable(false)
            .setSortable(false)
            .setWidth(STYLE_WIDTH_80PX_VALUE)
            .setHeader(virtualUtil.getTranslation(FileColumns.MONTH.getValueForTranslation()));
        Grid.Column<FileData> dayColumn = fileGrid.addColumn(FileData::getDay)
            .setFlexGrow(0)
            .setKey(FileColumns.DAY.getName())
            .setResizable(false)
            .setSortable(false)
            .setTextAlign(ColumnTextAlign.END)
            .setWidth(STYLE_WIDTH_70PX_VALUE)
            .setHeader(virtualUtil.getTranslation(FileColumns.DAY.getValueForTranslation()));
        Grid.Column<FileData> timeColumn = fileGrid.addColumn(FileData::getYearOrTime)
            .setFlexGrow(0)
            .setKey(FileColumns.TIME.getName())
            .setResizable(false)
            .setSortable(false)
            .setTextAlign(ColumnTextAlign.END)
            .setWidth(STYLE_WIDTH_100PX_VALUE)
            .setHeader(virtualUtil.getTranslation(FileColumns.TIME.getValueForTranslation()));

        /*
         * Special cell to display information in the file grid.
         */
        Span span = new Span(virtualUtil.getTranslation("field.modification"));
        Div div = new Div(span);
        div.setSizeFull();
        div.getStyle().set(STYLE_TEXT_ALIGN, STYLE_TEXT_ALIGN_VALUE);

        /*
         * Join header data of the file grid.
         */
        fileGrid.prependHeaderRow().join(monthColumn, dayColumn, timeColumn).setComponent(div);

        /* Fill grid with files. */
        List<String> fileList = new ArrayList<>(Arrays.asList(getFoldersWithFiles(currentFolderTextField.getValue())));
        fillFoldersWithFilesGrid(fileList);

        /* Create a layout for the folder grid. */
        VerticalLayout serverGridLayout = new VerticalLayout(fileGrid);
        serverGridLayout.setMargin(false);
        serverGridLayout.setPadding(false);
        serverGridLayout.setSpacing(false);
        serverGridLayout.setSizeUndefined();
        serverGridLayout.setWidth(STYLE_WIDTH_100PERCENT_VALUE);

        /*
         * Create a Vaadin form layout to create and modify content
         * adding a style for this form layout.
         */
        setFormLayout(new FormLayout(currentFolderTextField, fileGrid, buttonsLayout));
        getFormLayout().setClassName(CLASS_DIALOG);
        getFormLayout().setResponsiveSteps(new FormLayout.ResponsiveStep(FORM_MINIMAL_WIDTH, FORM_COLUMNS,
            FormLayout.ResponsiveStep.LabelsPosition.TOP));
        getFormLayout().setWidth(STYLE_WIDTH_100PERCENT_VALUE);

        /*
         * Add the created form layout to this component.
         */
        add(getFormLayout());
    }

    /* Abstract method to implement downloading file by the implementer class */
    public abstract void downloadingFile(String filePath);

    /**
     * Method to enter in a folder available in the folder grid.
     *
     * @param fileData file data to analyze for processing.
     */
    private void enterFolder(FileData fileData) {
        /* Only folders (names starting with the file separator) can be entered. */
        if (fileData.getName().startsWith(FILE_SEPARATOR)) {
            /* Create a new path to set in the text field. */
            String newCurrentFolder = StringUtils.join(currentFolderTextField.getValue(), fileData.getName());
            currentFolderTextField.setReadOnly(false);
            // Going up drops the last folder. "/home/u/.." splits into ["", "home", "u", ".."] and
            // keeps the first two, giving "/home". "/home/.." keeps at least the leading empty
            // element and gives "/".
            if (newCurrentFolder.endsWith(FILE_PARENT)) {
                List<String> datas = new ArrayList<>(Arrays.asList(newCurrentFolder.split(FILE_SEPARATOR)));
                datas = datas.subList(FIRST_ELEMENT, Math.max(1, (datas.size() - 2)));
                currentFolderTextField.setValue(StringUtils.join(FILE_SEPARATOR, StringUtils.join(datas, FILE_SEPARATOR)));
            } else {
                currentFolderTextField.setValue(newCurrentFolder);
            }
            // Joining a name onto the root gives "//name", and the parent step adds an extra
            // leading separator, so doubled separators are collapsed here.
            currentFolderTextField.setValue(StringUtils.replace(currentFolderTextField.getValue(),
                StringUtils.join(FILE_SEPARATOR, FILE_SEPARATOR), FILE_SEPARATOR));
            currentFolderTextField.setReadOnly(true);

            /* Fill grid with server files. */
            List<String> foldersWithFilesList = new ArrayList<>(Arrays.asList(getFoldersWithFiles(newCurrentFolder)));
            fillFoldersWithFilesGrid(foldersWithFilesList);
        }
    }

    /**
     * Method to download the specified file if its size is allowed for the user.
     *
     * @param fileData file data to analyze for processing.
     */
    private void fileDownload(FileData fileData) {
        /* Get user data from user session data. */
        UserData userData = userSessionData.getUserData();

        /* Check the file size against the allowed file size. */
        if (StringUtils.isNumeric(fileData.getSize())
            && Long.parseLong(fileData.getSize()) <= userData.getMaxFileSizeInBytes().intValue()) {
            // Builds the full remote path, for example "/home/u" + "/" + "report.pdf".
            String downloadedFileName = StringUtils.join(currentFolderTextField.getValue(), FILE_SEPARATOR, fileData.getName());
            downloadingFile(downloadedFileName);
            // Clearing the selection makes the selection listener disable both action buttons.
            fileGrid.deselectAll();
        } else {
            new DialogInfoUtil(String.format(virtualUtil.getTranslation("data.error.size.file"), userData.getMaxFileSize()),
                virtualUtil.getTranslation("button.close")).open();
        }
    }

    /**
     * Utility method to fill the file grid stored in the specified folder.
     *
     * @param foldersWithFiles list of files stored in the specified folder.
     */
    private void fillFoldersWithFilesGrid(List<String> foldersWithFiles) {
        fileGrid.deselectAll();
        files.clear();
        for (String folderWithFiles : foldersWithFiles) {
            // Each row is the awk output "$1 $5 $6 ..." of ls -l. Its tokens are permissions,
            // size, month, day, year or time, then the name words. For example, "-rw-r--r-- 1200
            // Mar 4 10:15 my notes.txt" gives the name "my notes.txt".
            List<String> datas = new ArrayList<>(Arrays.asList(StringUtils.split(
                StringUtils.stripToEmpty(folderWithFiles))));
            datas.removeIf(String::isEmpty);
            // Only rows with at least three tokens are parsed. The "total" line of ls -l prints as
            // the single token "total" and is dropped here.
            if (datas.size() > COLUMN_MONTH) {
                /* Join "major, minor" sizes of device files into one value. */
                if (datas.get(COLUMN_SIZE).endsWith(STRING_COMMA_VALUE)) {
                    datas.set(COLUMN_SIZE, StringUtils.join(datas.get(COLUMN_SIZE), datas.get(COLUMN_MONTH)));
                    datas.remove(COLUMN_MONTH);
                }
                // Only rows whose permissions start with "d" count as folders. A symbolic link to
                // a folder starts with "l" and is listed as a file.
                boolean folderIndicator = StringUtils.startsWith(datas.get(FIRST_ELEMENT), INDICATOR_FOLDER);
                FileData fileData = new FileData();
                if (folderIndicator) {
                    // Folders get a leading file separator, for example "/docs". Double-click,
                    // selection and enterFolder tell folders from files by this prefix alone. File
                    // rows never get it.
                    fileData.setName(StringUtils.join(folderIndicator ? FILE_SEPARATOR : STRING_SPACE_VALUE,
                        StringUtils.join(datas.subList(COLUMN_NAME, datas.size()), STRING_SPACE_VALUE)));
                    fileData.setSize(StringUtils.stripToEmpty(datas.get(COLUMN_SIZE)));
                    fileData.setMonth(StringUtils.stripToEmpty(datas.get(COLUMN_MONTH)));
                    fileData.setDay(StringUtils.stripToEmpty(datas.get(COLUMN_DAY)));
                    fileData.setYearOrTime(StringUtils.stripToEmpty(datas.get(COLUMN_YEAR_TIME)));

                } else {
                    StringBuilder stringBuilder = new StringBuilder();
                    // File names are rebuilt from the tokens from index 5 on, up to the arrow of a
                    // symbolic link, joined by single spaces, so runs of spaces inside a name
                    // collapse to one.
                    for (int index = COLUMN_NAME; index < datas.size(); index++) {
                        if (StringUtils.startsWith(datas.get(FIRST_ELEMENT), "l")
                            && StringUtils.equals(datas.get(index), "->")) {
                            break;
                        }
                        stringBuilder.append(StringUtils.join(datas.get(index), STRING_SPACE_VALUE));
                    }
                    fileData.setName(StringUtils.stripToEmpty(stringBuilder.toString()));
                    fileData.setSize(StringUtils.stripToEmpty(datas.get(COLUMN_SIZE)));
                    fileData.setMonth(StringUtils.stripToEmpty(datas.get(COLUMN_MONTH)));
                    fileData.setDay(StringUtils.stripToEmpty(datas.get(COLUMN_DAY)));
                    fileData.setYearOrTime(StringUtils.stripToEmpty(datas.get(COLUMN_YEAR_TIME)));
                }
                files.add(fileData);
            }
        }
        // This reads the text field, so callers must set the field to the new folder before
        // filling the grid.
        if (!StringUtils.equals(currentFolderTextField.getValue(), FILE_SEPARATOR)) {
            // The parent entry goes first, above the folders that ls already lists ahead of files.
            // It is left out only when the field shows exactly the root separator. Its name starts
            // with the separator, so it behaves as a folder.
            files.add(FIRST_ELEMENT, new FileData(FILE_PARENT, "", "", "", ""));
        }
        // The grid is bound to the list given in the constructor, so the list is changed in place
        // and the provider refreshed instead of assigning a new list.
        fileGrid.getDataProvider().refreshAll();
        fileGrid.scrollToStart();
    }

    /**
     * Method to get the home folder of current user.
     *
     * @return the home folder of the user.
     */
    private String getHomeFolder() {
        /* Local variables required for command execution. */
        String inputStreamValue = null;
        Channel channel = null;
        Session session = null;
        InputStream inputStream = null;
        byte[] tempInputStreamValue = null;
        StringBuilder stringBuilder = new StringBuilder();

        /*
         * Check if the instances injected in the constructor are not null.
         */
        if (Objects.nonNull(userSessionData) && Objects.nonNull(virtualUtil)) {
            try {
                /* Create and connect the SSH session. */
                session = SshUtil.createSession(virtualUtil.getUserName(),
                    EncryptionUtil.decrypt(virtualUtil.getUserPassword(),
                        virtualUtil.getSecretKeySpec(), virtualUtil.getSecureIV()),
                    userSessionData.getServerData().getAddress(), userSessionData.getServerData().getSshPort());
                session.connect();

                /*
                 * Initialize other local variables required to execute the command.
                 */
                tempInputStreamValue = new byte[BYTES_LENGTH];
                channel = session.openChannel("exec");
                ((ChannelExec) channel).setCommand(String.format("echo ~%s",
                    userSessionData.getUserData().getUserName()));
                inputStream = channel.getInputStream();
                channel.connect();

                /* Avoid waiting forever. */
                for (int timer = 0; timer < MAX_WAIT_INTERVAL; timer += SLEEP_INTERVAL) {
                    TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);
                    if (channel.isClosed()) {
                        break;
                    }
                }

                // Only the first non-blank chunk is kept, stripped of its trailing newline, and
                // reading stops there.
                while (inputStream.available() > 0) {
                    /* Read temporary values. */
                    int length = inputStream.read(tempInputStreamValue, 0, BYTES_LENGTH);

                    /*
                     * Check the valid value.
                     *
                     * if so, then break the loop.
                     */
                    if (length > 0) {
                        inputStreamValue = new String(tempInputStreamValue, 0, length);
                        if (StringUtils.isNotBlank(inputStreamValue)) {
                            stringBuilder.append(StringUtils.stripToEmpty(inputStreamValue));
                            break;
                        }
                    }
                }

                /* Close instances. */
                inputStream.close();
                channel.disconnect();
                session.disconnect();
            } catch (InterruptedException exception) {
                Thread.currentThread().interrupt();
            } catch (IllegalThreadStateException | IOException | JSchException exception) {
                /* The lookup failed, so an empty home folder is returned. */
            } finally {
                /* Release resources (disconnect instances). */
                if (Objects.nonNull(channel) && channel.isConnected()) {
                    channel.disconnect();
                }
                if (Objects.nonNull(session) && session.isConnected()) {
                    session.disconnect();
                }
            }
        }

        /* Return home folder. */
        return stringBuilder.toString();
    }

    /**
     * Method for executing the SSH command to list the files in a specified folder
     * [separated by line breaks].
     *
     * @param folder to retrieve files from.
     *
     * @return folder files.
     */
    private String[] getFoldersWithFiles(String folder) {
        /* Local variables required for command execution. */
        String inputStreamValue = null;
        Channel channel = null;
        Session session = null;
        InputStream inputStream = null;
        byte[] tempInputStreamValue = null;
        StringBuilder stringBuilder = new StringBuilder();

        /*
         * Check if the instances injected in the constructor are not null.
         */
        if (Objects.nonNull(userSessionData) && Objects.nonNull(virtualUtil)) {
            try {
                /* Create and connect the SSH session. */
                session = SshUtil.createSession(virtualUtil.getUserName(),
                    EncryptionUtil.decrypt(virtualUtil.getUserPassword(),
                        virtualUtil.getSecretKeySpec(), virtualUtil.getSecureIV()),
                    userSessionData.getServerData().getAddress(), userSessionData.getServerData().getSshPort());
                session.connect();

                /*
                 * Initialize other local variables required to execute the command.
                 */
                tempInputStreamValue = new byte[BYTES_LENGTH];
                channel = session.openChannel("exec");
                /* Quote the folder for the shell so that special characters in its name are not interpreted. */
                String quotedFolder = StringUtils.isEmpty(folder) ? folder
                    : StringUtils.join("'", StringUtils.replace(folder, "'", "'\\''"), "'");
                ((ChannelExec) channel).setCommand(String.format(
                    "cd %s && ls -l --group-directories-first | awk '{print $1,$5,$6,$7,$8,$9,$10,$11,$12,$13,$14,$15,$16,$17,$18,$19,$20}'",
                    quotedFolder));
                /* The output is collected while the command runs, so a long listing never waits for a reader. */
                final ByteArrayOutputStream output = new ByteArrayOutputStream();
                channel.setOutputStream(output);
                channel.connect();

                /* Avoid waiting forever. */
                for (int timer = 0; timer < MAX_WAIT_INTERVAL; timer += SLEEP_INTERVAL) {
                    TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);
                    if (channel.isClosed()) {
                        break;
                    }
                }

                // Appends chunks of up to 8192 bytes while bytes are buffered, skipping blank
                // chunks.
                inputStream = new ByteArrayInputStream(output.toByteArray());
                while (inputStream.available() > 0) {
                    /* Read temporary values. */
                    int length = inputStream.read(tempInputStreamValue, 0, BYTES_LENGTH);
                    if (length > 0) {
                        inputStreamValue = new String(tempInputStreamValue, 0, length);
                        if (!StringUtils.isBlank(inputStreamValue)) {
                            stringBuilder.append(inputStreamValue);
                        }
                    }
                }

                /* Close instances. */
                inputStream.close();
                channel.disconnect();
                session.disconnect();
            } catch (InterruptedException exception) {
                Thread.currentThread().interrupt();
            } catch (IllegalThreadStateException | IOException | JSchException exception) {
                /* The listing failed, so an empty listing is returned. */
            } finally {
                /* Release resources (disconnect instances). */
                if (Objects.nonNull(channel) && channel.isConnected()) {
                    channel.disconnect();
                }
                if (Objects.nonNull(session) && session.isConnected()) {
                    session.disconnect();
                }
            }
        }

        /* Return folder data. */
        return StringUtils.split(stringBuilder.toString(), LINE_SEPARATOR);
    }
}
