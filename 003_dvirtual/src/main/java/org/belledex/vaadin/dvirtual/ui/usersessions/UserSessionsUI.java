/*
 * Shows a Vaadin grid of user sessions with one row per canvas id, with columns for the user's
 * full name, applications, server, active state, update time and a delete button, plus a header
 * row of filters. A callback data provider asks the database for a page of canvas ids that match
 * the filter map and rebuilds the shared userSessionDatas list, holding one entry per session
 * application. Each column renderer then looks up its row's entries in that list by canvas id. The
 * filter listeners change the enum-keyed filter map and refresh the provider, so the next fetch
 * and row count use the new criteria. Deleting a row opens a confirmation dialog; stopServer then
 * connects over SSH to the session's server, stops the matching xpra display and the pulseaudio
 * processes, and removes the session records before the grid refetches.
 */
package org.belledex.vaadin.dvirtual.ui.usersessions;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.component.grid.ColumnTextAlign;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.grid.HeaderRow;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Image;
import com.vaadin.flow.component.html.Label;
import com.vaadin.flow.component.icon.Icon;
import com.vaadin.flow.component.icon.IronIcon;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.data.provider.DataProvider;
import com.vaadin.flow.data.renderer.ComponentRenderer;
import com.vaadin.flow.data.value.ValueChangeMode;
import com.vaadin.flow.server.StreamResource;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.belledex.vaadin.dvirtual.database.Database;
import org.belledex.vaadin.dvirtual.database.columns.UserSessionColumns;
import org.belledex.vaadin.dvirtual.database.data.ApplicationData;
import org.belledex.vaadin.dvirtual.database.data.IconData;
import org.belledex.vaadin.dvirtual.database.data.ServerData;
import org.belledex.vaadin.dvirtual.database.data.UserSessionData;
import org.belledex.vaadin.dvirtual.runners.TooltipRunner;
import org.belledex.vaadin.dvirtual.utils.EncryptionUtil;
import org.belledex.vaadin.dvirtual.utils.LoggerUtil;
import org.belledex.vaadin.dvirtual.utils.SshUtil;
import org.belledex.vaadin.dvirtual.utils.VirtualUtil;
import org.belledex.vaadin.dvirtual.utils.dialog.DialogInfoUtil;
import org.slf4j.Logger;

/**
 * UI class that represents the user session grid.
 */
public class UserSessionsUI extends VerticalLayout {

  /** Serial version UID */
  private static final long serialVersionUID = -5291848215346722410L;

  /** Represents the logger associated with this object */
  private static final Logger LOGGER = LoggerUtil.getLogger();

  /** Represents the bytes length */
  private static final int BYTES_LENGTH = 8192;

  /** Represents the filter value change timeout */
  private static final int FILTER_VALUE_CHANGE_TIMEOUT = 500;

  /** Represents the maximum wait interval */
  private static final int MAX_WAIT_INTERVAL = 10000;

  /** Represents the no components */
  private static final int NO_COMPONENTS = 0;

  /** Represents the no stream value */
  private static final int NO_STREAM_VALUE = -1;

  /** Represents the sleep interval */
  private static final int SLEEP_INTERVAL = 100;

  /** Represents the visible rows */
  private static final int VISIBLE_ROWS = 50;

  /** Represents the CSS icon class */
  private static final String CLASS_ICON = "session-icon";

  /** Represents the CSS label class */
  private static final String CLASS_LABEL = "label";

  /** Represents the CSS settings class */
  private static final String CLASS_SETTINGS = "settings";

  /** Represents the icon name separator */
  private static final String ICON_NAME_SEPARATOR = ":";

  /** Represents the server stopped */
  private static final String SERVER_STOPPED = "The server is stopped.";

  /** Represents the server stopping */
  private static final String SERVER_STOPPING = "Stopping the server: {}:{}";

  /** Represents the style color */
  private static final String STYLE_COLOR = "color";

  /** Represents the style color red value */
  private static final String STYLE_COLOR_RED_VALUE = "red";

  /** Represents the style diplay */
  private static final String STYLE_DISPLAY = "display";

  /** Represents the style diplay value */
  private static final String STYLE_DISPLAY_VALUE = "grid";

  /** Represents the style grid combo box class */
  private static final String STYLE_GRID_COMBOBOX = "grid-combobox";

  /** Represents the style height */
  private static final String STYLE_HEIGHT = "height";

  /** Represents the style height 16px value */
  private static final String STYLE_HEIGHT_16PX_VALUE = "16px";

  /** Represents the style margin left */
  private static final String STYLE_MARGIN_LEFT = "margin-left";

  /** Represents the style margin right */
  private static final String STYLE_MARGIN_RIGHT = "margin-right";

  /** Represents the style margin value */
  private static final String STYLE_MARGIN_VALUE = "1px";

  /** Represents the style width */
  private static final String STYLE_WIDTH = "width";

  /** Represents the style width 150px value */
  private static final String STYLE_WIDTH_150PX_VALUE = "150px";

  /** Represents the style width 16px value */
  private static final String STYLE_WIDTH_16PX_VALUE = "16px";

  /** Represents the style width 250px value */
  private static final String STYLE_WIDTH_250PX_VALUE = "250px";

  /** Represents the style width 80px value */
  private static final String STYLE_WIDTH_80PX_VALUE = "80px";

  /** Represents the user session datas */
  private transient List<UserSessionData> userSessionDatas = null;

  /** Represents the user session filters */
  private transient Map<UserSessionColumns, String> filterMap = null;

  /** Represents the database */
  private Database database = null;

  /** Represents the data provider */
  private DataProvider<String, Void> dataProvider = null;

  /** Represents the user session grid */
  private Grid<String> userSessionGrid = null;

  /** Represents the virtual util */
  private VirtualUtil virtualUtil = null;

  /**
   * Instantiates a new user session UI.
   */
  private UserSessionsUI() {

    setMargin(false);
    setSpacing(true);
    setSizeFull();
    addClassName(CLASS_SETTINGS);
    // The filter map starts empty, so the first fetch and count apply no criteria. EnumMap holds
    // at most one value per column and iterates in the enum's declaration order.
    filterMap = new EnumMap<>(UserSessionColumns.class);
  }

  /**
   * Instantiates a new user session UI.
   *
   * @param database the database
   * @param virtualUtil the virtual util
   */
  public UserSessionsUI(Database database, VirtualUtil virtualUtil) {

    // Runs the private constructor first, so the layout settings and the filter map exist before
    // any fetch or filter listener reads filterMap.
    this();
    this.database = database;
    this.virtualUtil = virtualUtil;
    // The first callback receives offset and limit from the grid's query and returns that page of
    // canvas ids as the row items. The second callback counts the matching canvas id rows with the
    // same filterMap, which sets the grid's total row count.
    dataProvider = DataProvider
        .fromCallbacks(query -> {
          final int offset = query.getOffset();
          final int limit = query.getLimit();
          // With a page size of VISIBLE_ROWS, the second page arrives as offset 50 and limit 50.
          // The ids are filtered in the database by the current filterMap, so the filter values
          // never touch the in-memory list.
          final List<String> canvasIds = new ArrayList<>(this.database
              .getAllUserSessionCanvasIds(offset, limit, filterMap));
          final List<UserSessionData> loadedDatas = new ArrayList<>();
          // Entries from earlier fetches whose canvas id is not on this page are set aside in
          // loadedDatas. Rows already rendered from other pages can then still find their data
          // after the shared list is replaced. On the first fetch the list is null and nothing is
          // kept.
          if (Objects.nonNull(userSessionDatas)) {
            userSessionDatas.stream()
                .filter(userSessionData -> !canvasIds.contains(userSessionData.getCanvasId()))
                .forEach(loadedDatas::add);
          }
          // Replaces the shared list with the sessions for this page's canvas ids. The loop below
          // calls add on this list, so it has to accept additions.
          userSessionDatas =
              this.database.getAllUserSessions(filterMap, canvasIds.toArray(String[]::new));
          // Iterates over a copy because entries are appended to userSessionDatas inside the loop,
          // so the additions do not disturb the iteration.
          for (final UserSessionData userSessionData : new ArrayList<>(userSessionDatas)) {
            // For each session application record, adds a copy of the session that carries that
            // application's data and window id. A session with two applications therefore gains
            // two entries with the same canvas id.
            database.getUserSessionApplications(userSessionData)
                .stream()
                .forEach(userSessionApplicationData -> {
                  final ApplicationData applicationData =
                      database.getApplication(userSessionApplicationData.getApplicationId());
                  final UserSessionData sessionData =
                      new UserSessionData(userSessionData.getId(), userSessionData.getUserData(),
                          userSessionData.getServerData(), userSessionData.getPort(),
                          applicationData, userSessionData.getStatus(),
                          userSessionData.getCanvasId(), userSessionData.getDesktopWidth(),
                          userSessionData.getDesktopHeight(), userSessionApplicationData.getWindowId(),
                          userSessionData.isLocked(), userSessionData.getUpdated());
                  userSessionDatas.add(sessionData);
                });
          }
          userSessionDatas.addAll(loadedDatas);
          // Only entries with a window id survive. Base session entries returned without one are
          // dropped here, and the per-application copies remain.
          userSessionDatas.removeIf(userSessionData -> Objects.isNull(userSessionData.getWindowId()));
          // Sorts by application name, so a row with applications "Editor" and "Browser" lists
          // Browser first in its application cell. Every remaining entry needs non-null
          // application data and name for compareTo to run.
          userSessionDatas.sort((data1, data2) -> data1.getApplicationData().getName().compareTo(
              data2.getApplicationData().getName()));
          // The grid items are only the canvas ids. Each renderer looks its details up in
          // userSessionDatas, which this callback updates on every fetch, keeping earlier pages.
          return canvasIds.stream();
        }, query -> database.getAllUserSessionCanvasIdsRows(filterMap));

    userSessionGrid = new Grid<>();
    userSessionGrid.setDataProvider(dataProvider);
    // Each fetch therefore asks the database for at most 50 canvas ids.
    userSessionGrid.setPageSize(VISIBLE_ROWS);
    userSessionGrid.getStyle().set(STYLE_DISPLAY, STYLE_DISPLAY_VALUE)
        .set(STYLE_MARGIN_LEFT, STYLE_MARGIN_VALUE).set(STYLE_MARGIN_RIGHT, STYLE_MARGIN_VALUE);
    add(userSessionGrid);

    final Grid.Column<String> fullNameColumn = userSessionGrid
        .addColumn(new ComponentRenderer<>(Div::new, (divs, canvasId) -> {
          // Each row's cell starts as a fresh Div from Div::new. The stream scans the whole shared
          // list for entries with this row's canvas id, so rendering work grows with the number of
          // loaded entries.
          userSessionDatas.stream()
              .filter(Objects::nonNull)
              .filter(userSessionData -> StringUtils.equals(
                  userSessionData.getCanvasId(),
                  canvasId))
              .forEach(userSessionData -> {
                // The child-count check lets only the first matching entry draw, since the
                // per-application copies of a session share its user data.
                if (divs.getChildren().count() == NO_COMPONENTS) {
                  final Div div = new Div();
                  final Label label = new Label(userSessionData.getUserData().getFullName());
                  div.add(label);
                  divs.add(div);
                }
              });
        })).setFlexGrow(1).setResizable(true)
        .setSortable(false).setWidth(STYLE_WIDTH_150PX_VALUE)
        .setHeader(virtualUtil.getTranslation(UserSessionColumns.NAME_FULL
            .getValueForTranslation()));

    final Grid.Column<String> applicationColumn = userSessionGrid.addColumn(new ComponentRenderer<>(Div::new, (divs, canvasId) -> {
      // Unlike the other columns, this one has no child-count check, so each matching entry adds
      // its own icon and label. A session with three applications shows three lines in this cell,
      // in the sorted order.
      userSessionDatas.stream()
          .filter(Objects::nonNull)
          .filter(userSessionData -> StringUtils.equals(userSessionData.getCanvasId(),
              canvasId))
          .forEach(userSessionData -> {
            final Div userSessionDiv = new Div();
            final IconData iconData = userSessionData.getApplicationData().getIconData();
            // Without stored icon bytes, the icon name becomes an IronIcon. A name such as
            // "vaadin:desktop" splits at the colon into collection "vaadin" and icon "desktop",
            // while a name without a colon is passed as both collection and icon.
            if (Objects.isNull(iconData.getIcon())) {
              final String iconName = iconData.getName();
              final IronIcon ironIcon = new IronIcon(
                  iconName.contains(ICON_NAME_SEPARATOR)
                      ? iconName.split(ICON_NAME_SEPARATOR)[0]
                      : iconName,
                  iconName.contains(ICON_NAME_SEPARATOR)
                      ? iconName.split(ICON_NAME_SEPARATOR)[1]
                      : iconName);
              ironIcon.addClassName(CLASS_ICON);
              userSessionDiv.add(ironIcon);
            } else {
              // Stored icon bytes are served through a StreamResource named after the icon. Its
              // factory builds a new ByteArrayInputStream over the same array each time the
              // resource is read.
              final StreamResource streamResource = new StreamResource(
                  iconData.getName(),
                  () -> new ByteArrayInputStream(iconData.getIcon()));
              final Image image = new Image(
                  streamResource,
                  iconData.getName());
              image.addClassName(CLASS_ICON);
              userSessionDiv.add(image);
            }
            final Label label = new Label(userSessionData.getApplicationData().getName());
            label.addClassName(CLASS_LABEL);
            userSessionDiv.add(label);
            divs.add(userSessionDiv);
          });
    })).setFlexGrow(1).setResizable(true).setSortable(false).setWidth(STYLE_WIDTH_250PX_VALUE)
        .setHeader(virtualUtil.getTranslation(UserSessionColumns.APPLICATION
            .getValueForTranslation()));

    final Grid.Column<String> serverColumn = userSessionGrid
        .addColumn(new ComponentRenderer<>(Div::new, (divs, canvasId) -> {
          userSessionDatas.stream()
              .filter(Objects::nonNull)
              .filter(userSessionData -> StringUtils.equals(
                  userSessionData.getCanvasId(),
                  canvasId))
              .forEach(userSessionData -> {
                // Shows only the first matching entry's server name, which the per-application
                // copies share.
                if (divs.getChildren().count() == NO_COMPONENTS) {
                  final Div userSessionDiv = new Div();
                  final Label label = new Label(userSessionData.getServerData().getName());
                  label.addClassName(CLASS_LABEL);
                  userSessionDiv.add(label);
                  divs.add(userSessionDiv);
                }
              });
        })).setFlexGrow(1).setResizable(true).setSortable(false)
        .setWidth(STYLE_WIDTH_150PX_VALUE).setHeader(virtualUtil.getTranslation("field.server"));

    final Grid.Column<String> activeColumn = userSessionGrid
        .addColumn(new ComponentRenderer<>(Div::new, (divs, canvasId) -> {
          // The filter also requires isLocked, so the check icon appears only for locked sessions
          // and other rows stay empty. The column header and the ACTIVE filter treat this flag as
          // the active state.
          userSessionDatas.stream().filter(Objects::nonNull).filter(userSessionData -> StringUtils
              .equals(userSessionData.getCanvasId(), canvasId) && userSessionData.isLocked())
              .forEach(userSessionData -> {
                if (divs.getChildren().count() == NO_COMPONENTS) {
                  final Icon icon = new Icon(VaadinIcon.CHECK);
                  icon.getStyle().set(STYLE_HEIGHT, STYLE_HEIGHT_16PX_VALUE).set(STYLE_WIDTH,
                      STYLE_WIDTH_16PX_VALUE);
                  divs.add(icon);
                }
              });
        })).setFlexGrow(0).setResizable(true).setSortable(false)
        .setTextAlign(ColumnTextAlign.CENTER).setWidth(STYLE_WIDTH_150PX_VALUE)
        .setHeader(virtualUtil.getTranslation(UserSessionColumns.ACTIVE
            .getValueForTranslation()));

    userSessionGrid
        .addColumn(new ComponentRenderer<>(Div::new, (divs, canvasId) -> {
          userSessionDatas.stream().filter(Objects::nonNull).filter(userSessionData -> StringUtils
              .equals(userSessionData.getCanvasId(), canvasId))
              .forEach(userSessionData -> {
                if (divs.getChildren().count() == NO_COMPONENTS) {
                  final Div userSessionDiv = new Div();
                  Label label = new Label();
                  try {
                    // The date pattern comes from a translation key. A pattern that
                    // SimpleDateFormat rejects (IllegalArgumentException) or a null pattern
                    // (NullPointerException) falls back to the date's toString text.
                    final SimpleDateFormat simpleDateFormat =
                        new SimpleDateFormat(virtualUtil.getTranslation("field.updated.format"));
                    label = new Label(simpleDateFormat.format(userSessionData.getUpdated()));
                  } catch (final IllegalArgumentException | NullPointerException exception) {
                    label = new Label(userSessionData.getUpdated().toString());
                  }
                  userSessionDiv.add(label);
                  divs.add(userSessionDiv);
                }
              });
        })).setFlexGrow(0).setResizable(false).setSortable(false).setWidth(STYLE_WIDTH_150PX_VALUE)
        .setHeader(virtualUtil.getTranslation(UserSessionColumns.UPDATED
            .getValueForTranslation()));

    userSessionGrid
        .addColumn(new ComponentRenderer<>(Div::new, (divs, canvasId) -> {
          userSessionDatas.stream().filter(Objects::nonNull).filter(userSessionData -> StringUtils
              .equals(userSessionData.getCanvasId(), canvasId))
              .forEach(userSessionData -> {
                if (divs.getChildren().count() == NO_COMPONENTS) {
                  // The click selects the row and opens a confirmation dialog. Only the dialog's
                  // delete button runs stopServer for this row's canvas id, then refreshAll
                  // refetches so that removed records drop out of the grid, and finally the dialog
                  // closes.
                  final Button deleteButton = new Button(new Icon(VaadinIcon.TRASH), clickEvent -> {
                    final UserSessionRemoveDialog userSessionRemoveDialog =
                        new UserSessionRemoveDialog(virtualUtil);
                    userSessionRemoveDialog.setDeleteButtonClickListener(deleteEvent -> {
                      stopServer(canvasId);
                      dataProvider.refreshAll();
                      userSessionRemoveDialog.close();
                    });
                    userSessionGrid.select(canvasId);
                    userSessionRemoveDialog.open();
                  });
                  deleteButton.getStyle().set(STYLE_COLOR, STYLE_COLOR_RED_VALUE);
                  divs.add(deleteButton);
                  // When tooltips are enabled, a TooltipRunner for the delete button is created
                  // with its translated text and the UI that is current during rendering, and it
                  // is handed to virtualUtil's runner service.
                  if (virtualUtil.isTooltipsVisible()) {
                    final TooltipRunner tooltipRunner = new TooltipRunner(deleteButton,
                        virtualUtil.getTranslation("button.delete"), UI.getCurrent());
                    virtualUtil.startRunnerService(tooltipRunner);
                  }
                }
              });
        })).setFlexGrow(0).setResizable(false).setTextAlign(ColumnTextAlign.CENTER)
        .setWidth(STYLE_WIDTH_80PX_VALUE);

    // The extra header row gets one filter component under each of the name, application, server
    // and active columns. The updated and delete columns get none.
    final HeaderRow filterRow = userSessionGrid.appendHeaderRow();

    final TextField fullNameFilter = new TextField();
    fullNameFilter.setPlaceholder(virtualUtil.getTranslation("field.filter"));
    fullNameFilter.setSizeFull();
    // LAZY mode with a 500 ms timeout fires the listener only after typing pauses, so a burst of
    // keystrokes causes one refetch instead of one per key.
    fullNameFilter.setValueChangeMode(ValueChangeMode.LAZY);
    fullNameFilter.setValueChangeTimeout(FILTER_VALUE_CHANGE_TIMEOUT);
    // An empty field removes the NAME_FULL key rather than storing an empty string, so the
    // database queries get no name criterion. Every change refreshes the provider, so fetch and
    // count both run again with the updated map.
    fullNameFilter.addValueChangeListener(event -> {
      if (fullNameFilter.isEmpty()) {
        filterMap.remove(UserSessionColumns.NAME_FULL);
      } else {
        filterMap.put(UserSessionColumns.NAME_FULL, fullNameFilter.getValue());
      }
      dataProvider.refreshAll();
    });
    filterRow.getCell(fullNameColumn).setComponent(fullNameFilter);

    final TextField applicationFilter = new TextField();
    applicationFilter.setPlaceholder(virtualUtil.getTranslation("field.filter"));
    applicationFilter.setSizeFull();
    applicationFilter.setValueChangeMode(ValueChangeMode.LAZY);
    applicationFilter.setValueChangeTimeout(FILTER_VALUE_CHANGE_TIMEOUT);
    // Same rule as the name filter, keyed by APPLICATION, so the text narrows the canvas ids
    // chosen in the database query.
    applicationFilter.addValueChangeListener(event -> {
      if (applicationFilter.isEmpty()) {
        filterMap.remove(UserSessionColumns.APPLICATION);
      } else {
        filterMap.put(UserSessionColumns.APPLICATION, applicationFilter.getValue());
      }
      dataProvider.refreshAll();
    });
    filterRow.getCell(applicationColumn).setComponent(applicationFilter);

    final TextField serverFilter = new TextField();
    serverFilter.setPlaceholder(virtualUtil.getTranslation("field.filter"));
    serverFilter.setSizeFull();
    serverFilter.setValueChangeMode(ValueChangeMode.LAZY);
    serverFilter.setValueChangeTimeout(FILTER_VALUE_CHANGE_TIMEOUT);
    // Same rule again, keyed by SERVER; an empty field clears the server criterion.
    serverFilter.addValueChangeListener(event -> {
      if (serverFilter.isEmpty()) {
        filterMap.remove(UserSessionColumns.SERVER);
      } else {
        filterMap.put(UserSessionColumns.SERVER, serverFilter.getValue());
      }
      dataProvider.refreshAll();
    });
    filterRow.getCell(serverColumn).setComponent(serverFilter);

    // The three choices are translated texts, and the listener compares the selected value with
    // these same strings. The mapping from choice to filter value therefore needs the three
    // translations to differ.
    final String filterAll = virtualUtil.getTranslation("data.filter.all");
    final String filterNo = virtualUtil.getTranslation("data.filter.no");
    final String filterYes = virtualUtil.getTranslation("data.filter.yes");

    final ComboBox<String> activeFilter = new ComboBox<>();
    activeFilter.setAllowCustomValue(false);
    activeFilter.setClassName(STYLE_GRID_COMBOBOX);
    activeFilter.setItems(filterAll, filterYes, filterNo);
    activeFilter.setValue(filterAll);
    activeFilter.setSizeFull();
    // Yes stores "true" and No stores "false" under ACTIVE. All, or a cleared value (null matches
    // neither), removes the key. For example, picking Yes puts ACTIVE="true" and triggers a
    // refetch.
    activeFilter.addValueChangeListener(event -> {
      if (StringUtils.equals(activeFilter.getValue(), filterYes)) {
        filterMap.put(UserSessionColumns.ACTIVE, Boolean.TRUE.toString());
      } else if (StringUtils.equals(activeFilter.getValue(), filterNo)) {
        filterMap.put(UserSessionColumns.ACTIVE, Boolean.FALSE.toString());
      } else {
        filterMap.remove(UserSessionColumns.ACTIVE);
      }
      dataProvider.refreshAll();
    });
    filterRow.getCell(activeColumn).setComponent(activeFilter);
  }

  /**
   * Stops the xPra server.
   *
   * @param canvasId the canvas id
   */
  private void stopServer(final String canvasId) {

    // Opens a wait dialog without buttons, and push sends it to the browser before the SSH work.
    // That work blocks this call through several waits of up to MAX_WAIT_INTERVAL each.
    final DialogInfoUtil dialogInfoUtil =
        new DialogInfoUtil(virtualUtil.getTranslation("users_session.wait"),
            virtualUtil.getTranslation("button.close"));
    dialogInfoUtil.setButtonsVisible(false);
    dialogInfoUtil.open();
    UI.getCurrent().push();
    // Each entry with this canvas id runs its own SSH sequence and, if that sequence succeeds, its
    // own record removal.
    userSessionDatas.stream().filter(Objects::nonNull).filter(userSessionData -> StringUtils
        .equals(userSessionData.getCanvasId(), canvasId))
        .forEach(userSessionData -> {
          Channel channel = null;
          Session session = null;
          final ServerData serverData = userSessionData.getServerData();
          String status = null;
          // Starts at -1, the value read returns at end of stream.
          int length = NO_STREAM_VALUE;

          boolean xpraServerRunning = false;
          boolean sshFailed = false;
          // Each read takes at most 8192 bytes, and status holds only the latest chunk, so the
          // LIVE check looks at one chunk at a time.
          byte[] temporaryValue = new byte[BYTES_LENGTH];

          // The SSH login uses the account held by virtualUtil together with the server's address
          // and SSH port. The session's own user data plays no part in the login.
          try {
            // The stored password is decrypted with the configured key only to open this
            // SSH session.
            session = SshUtil.createSession(
                virtualUtil.getUserName(),
                EncryptionUtil.decrypt(
                    virtualUtil.getUserPassword(),
                    virtualUtil.getSecretKeySpec(),
                    virtualUtil.getSecureIV()),
                serverData.getAddress(),
                serverData.getSshPort());
            session.connect();
            channel = session.openChannel("exec");
            ((ChannelExec) channel).setCommand("xpra list");
            // The output stream is taken before connect, so the output the command produces once
            // it starts is captured.
            InputStream inputStream = channel.getInputStream();
            channel.connect();
            // Polls every 100 ms for up to 10000 ms, that is at most 100 sleeps, until the remote
            // command closes the channel. After the timeout the output is read anyway.
            for (int t = 0; t < MAX_WAIT_INTERVAL; t += SLEEP_INTERVAL) {
              TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);
              if (channel.isClosed()) {
                break;
              }
            }
            // The loop ends when read returns -1. A chunk containing the marker for this port,
            // e.g. "LIVE session at :100\n" for port 100, marks the display as running and stops
            // the reading.
            while ((length = inputStream.read(temporaryValue, 0, BYTES_LENGTH)) > NO_STREAM_VALUE) {
              if (length <= 0) {
                continue;
              }
              status = new String(temporaryValue, 0, length);
              if (StringUtils.contains(
                  status,
                  String.format("LIVE session at :%s\n", userSessionData.getPort()))) {
                xpraServerRunning = true;
                break;
              }
            }
            inputStream.close();
            channel.disconnect();
            // Only a display found live is stopped. Otherwise the session is just disconnected
            // and, with no exception raised, the records are still removed.
            if (xpraServerRunning) {
              LOGGER.info(SERVER_STOPPING, serverData.getAddress(), userSessionData.getPort());
              // Runs "xpra stop :<port>" on a new exec channel and waits up to 10 s for it to
              // close before checking the result.
              channel = session.openChannel("exec");
              ((ChannelExec) channel).setCommand(String.format("xpra stop :%s",
                  userSessionData.getPort()));
              channel.connect();
              for (int timer = 0; timer < MAX_WAIT_INTERVAL; timer += SLEEP_INTERVAL) {
                TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);
                if (channel.isClosed()) {
                  break;
                }
              }
              channel.disconnect();
              // Waits while the server is stopped.
              boolean serverStopped = false;
              temporaryValue = new byte[BYTES_LENGTH];
              // Up to 100 passes, each opening a new exec channel for another "xpra list" that
              // waits at least one 100 ms sleep. The display counts as stopped once a non-empty
              // chunk lacks the port's LIVE marker. An empty listing leaves serverStopped false,
              // so the passes continue. Either way, the steps go on afterwards.
              for (int timer = 0; timer < MAX_WAIT_INTERVAL; timer += SLEEP_INTERVAL) {
                channel = session.openChannel("exec");
                ((ChannelExec) channel).setCommand("xpra list");
                inputStream = channel.getInputStream();
                channel.connect();
                for (int t = 0; t < MAX_WAIT_INTERVAL; t += SLEEP_INTERVAL) {
                  TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);
                  if (channel.isClosed()) {
                    break;
                  }
                }
                // Resets length so each pass starts from the end-of-stream value.
                length = NO_STREAM_VALUE;
                while ((length = inputStream.read(temporaryValue, 0, BYTES_LENGTH)) > NO_STREAM_VALUE) {
                  if (length <= 0) {
                    continue;
                  }
                  status = new String(temporaryValue, 0, length);
                  if (!StringUtils.contains(
                      status,
                      String.format("LIVE session at :%s\n", userSessionData.getPort()))) {
                    serverStopped = true;
                    break;
                  }
                }
                inputStream.close();
                channel.disconnect();
                if (serverStopped) {
                  break;
                }
              }
              // Stops the user's pulseaudio processes.
              channel = session.openChannel("exec");
              ((ChannelExec) channel).setCommand(String.format(
                  "ps -U %s aux | grep 'pulseaudio' | awk '{ print $2 }' | xargs kill -15",
                  virtualUtil.getUserName()));
              // The pipeline lists the processes of the SSH login user, keeps lines mentioning
              // pulseaudio, takes the PID column and sends each one SIGTERM (signal 15). It then
              // waits up to 10 s for the channel to close.
              channel.connect();
              for (int t = 0; t < MAX_WAIT_INTERVAL; t += SLEEP_INTERVAL) {
                TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);
                if (channel.isClosed()) {
                  break;
                }
              }
              channel.disconnect();
            }
            // Closing here ends the normal path. The finally block then finds nothing connected
            // and does nothing.
            session.disconnect();
          } catch (final InterruptedException exception) {
            // An interruption restores the thread's interrupt flag and ends the SSH steps for this
            // entry.
            sshFailed = true;
            LOGGER.error("Could not stop the server: {}:{}", serverData.getAddress(),
                userSessionData.getPort(), exception);
            Thread.currentThread().interrupt();
          } catch (IllegalThreadStateException | IOException | JSchException exception) {
            // Any of these failures sets sshFailed, so this entry's records stay in the database
            // and its row stays after the grid refreshes.
            sshFailed = true;
            LOGGER.error("Could not stop the server: {}:{}", serverData.getAddress(),
                userSessionData.getPort(), exception);
          } finally {
            // Disconnects whatever is still connected, which covers an exception in the middle of
            // the sequence with an exec channel or the session left open.
            if ((Objects.nonNull(channel)) && (channel.isConnected())) {
              channel.disconnect();
            }
            if ((Objects.nonNull(session)) && (session.isConnected())) {
              session.disconnect();
            }
          }
          // The database records are removed only when the SSH steps succeeded.
          if (!sshFailed) {
            LOGGER.info(SERVER_STOPPED);
            // Nothing is removed when database is null. Otherwise the session record is removed by
            // id, and then removeUserSessionApplication is called with the entry, which carries
            // its window id and application data.
            if (Objects.nonNull(database)) {
              database.removeUserSession(userSessionData.getId());
              database.removeUserSessionApplication(userSessionData);
            }
          }
        });
    // The wait dialog closes only after every matching entry has been handled. The delete listener
    // then refreshes the grid and closes the confirmation dialog.
    dialogInfoUtil.close();
  }
}
