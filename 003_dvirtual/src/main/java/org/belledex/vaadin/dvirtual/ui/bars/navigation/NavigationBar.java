/*
 * Builds the top navigation bar, whose content depends on the signed-in user. Administrators get
 * an icon-only menu button whose context menu opens one admin section at a time, imports data or
 * logs out; other users get a log-out button; everyone gets a button labelled with their name.
 * Opening a section turns its hidden button on in the bar and hands a freshly built section view
 * to the subclass through addComponent. It also disables every other menu entry and, for every
 * section except user sessions, adds a button for creating a new item; choosing the section again
 * undoes each step in turn. When the separate applications bar is hidden, the user button opens a
 * menu of the user's enabled applications, which refresh rebuilds.
 */
package org.belledex.vaadin.dvirtual.ui.bars.navigation;

import com.vaadin.flow.component.ClickEvent;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEventListener;
import com.vaadin.flow.component.DetachEvent;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.contextmenu.ContextMenu;
import com.vaadin.flow.component.contextmenu.MenuItem;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Hr;
import com.vaadin.flow.component.html.Image;
import com.vaadin.flow.component.html.Label;
import com.vaadin.flow.component.html.Nav;
import com.vaadin.flow.component.icon.Icon;
import com.vaadin.flow.component.icon.IronIcon;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.function.SerializableConsumer;
import com.vaadin.flow.server.Command;
import com.vaadin.flow.server.InputStreamFactory;
import com.vaadin.flow.server.StreamResource;

import elemental.json.JsonValue;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.belledex.vaadin.dvirtual.database.Database;
import org.belledex.vaadin.dvirtual.database.data.ApplicationData;
import org.belledex.vaadin.dvirtual.database.data.UserData;
import org.belledex.vaadin.dvirtual.runners.ImportDataRunner;
import org.belledex.vaadin.dvirtual.ui.applicationgroups.ApplicationGroupsUI;
import org.belledex.vaadin.dvirtual.ui.applications.ApplicationsUI;
import org.belledex.vaadin.dvirtual.ui.servergroups.ServerGroupsUI;
import org.belledex.vaadin.dvirtual.ui.servers.ServersUI;
import org.belledex.vaadin.dvirtual.ui.users.UsersUI;
import org.belledex.vaadin.dvirtual.ui.usersessions.UserSessionsUI;
import org.belledex.vaadin.dvirtual.utils.VirtualUtil;
import org.belledex.vaadin.dvirtual.utils.dialog.DataImportDialog;
import org.belledex.vaadin.dvirtual.utils.dialog.DialogInfoUtil;

/**
 * Subclasses place section views through addComponent and removeComponent, which are called in
 * pairs with the same view instance. They also handle log-out, application selection and
 * application testing.
 */
public abstract class NavigationBar extends Nav {

  private static final long serialVersionUID = 6406330880002801113L;

  /**
   * Attribute name set on every section button, with that button's translated label as its value.
   */
  private static final String ATTRIBUTE_APPLICATIONS = "Applications";

  /**
   * This CSS class is the only record of whether a section button is open: setButtonActive reads
   * and flips it. The current new-item button carries it too.
   */
  private static final String CLASS_ACTIVE_BUTTON = "active";
  private static final String CLASS_NAVIGATION_BAR = "navigation-bar";
  private static final String CLASS_LOG_OUT = "logout";
  private static final String CLASS_USER = "user";

  /**
   * Separates a collection prefix from an icon name in stored icon names; see addApplications.
   */
  private static final String ICON_NAME_SEPARATOR = ":";

  private static final String STYLE_FONT_SIZE = "font-size";
  private static final String STYLE_FONT_SIZE_VALUE = "var(--lumo-font-size-xxs)";
  private static final String STYLE_HEIGHT = "height";
  private static final String STYLE_HEIGHT_VALUE = "var(--lumo-icon-size-s)";
  private static final String STYLE_MARGIN_LEFT = "margin-left";
  private static final String STYLE_MARGIN_LEFT_VALUE = "auto";
  private static final String STYLE_PADDING = "padding";
  private static final String STYLE_PADDING_LEFT = "padding-left";
  private static final String STYLE_PADDING_LEFT_0PX_VALUE = "0px";
  private static final String STYLE_PADDING_LEFT_28PX_VALUE = "28px";
  private static final String STYLE_PADDING_RIGHT = "padding-right";
  private static final String STYLE_PADDING_RIGHT_CALC_VALUE = "calc(var(--lumo-space-l) + var(--lumo-border-radius) / 4)";
  private static final String STYLE_PADDING_RIGHT_VALUE = "0.5em";
  private static final String STYLE_PADDING_VALUE = "0.25em";
  private static final String STYLE_VERTICAL_ALIGN = "vertical-align";
  private static final String STYLE_VERTICAL_ALIGN_VALUE = "middle";
  private static final String STYLE_WIDTH = "width";
  private static final String STYLE_WIDTH_VALUE = "var(--lumo-icon-size-s)";

  /**
   * Read by addApplications to choose the left indent of each application row, so it must be set
   * before the menu is rebuilt.
   */
  private boolean fullScreen = false;
  /**
   * Client-side height of the bar in pixels. It is 0 while not full screen and stays 0 until the
   * asynchronous measurement in setFullScreen returns.
   */
  private double navigationBarHeight = 0.0;

  /**
   * Section buttons stay null for non-administrators; the public setup methods and
   * applicationsButtonClick check for null before using them.
   */
  private Button applicationsButton = null;
  /**
   * At most one new-item button is shown at a time; it belongs to whichever section opened last.
   */
  private Button newItemButton = null;
  private Button serverGroupsButton = null;
  private Button serversButton = null;
  private Button applicationGroupsButton = null;
  private Button userButton = null;
  private Button usersButton = null;
  private Button userSessionsButton = null;

  /**
   * Created only when the applications bar is hidden. addApplications and removeApplications do
   * nothing while it is null.
   */
  private ContextMenu applicationsContextMenu = null;

  private Database database = null;

  /**
   * Dialogs are kept in fields so that onDetach can close any that are still open when the bar
   * leaves the page.
   */
  private DataImportDialog dataImportDialog = null;
  private DialogInfoUtil dataImportWaitDialogUtil = null;
  private DialogInfoUtil dialogInfoUtil = null;
  private VirtualUtil virtualUtil = null;

  /**
   * Menu items exist only for administrators. disableMenuItems and enableMenuItems are called only
   * from administrator handlers, so they never see null items.
   */
  private MenuItem applicationsMenuItem = null;
  private MenuItem importsDataMenuItem = null;
  private MenuItem logOutMenuItem = null;
  private MenuItem serverGroupsMenuItem = null;
  private MenuItem serversMenuItem = null;
  private MenuItem userGroupsMenuItem = null;
  private MenuItem usersMenuItem = null;
  private MenuItem userSessionsMenuItem = null;

  /**
   * Each section view is non-null only while its section is open; closing the section sets it back
   * to null.
   */
  private ApplicationGroupsUI applicationGroupsUI = null;
  private ApplicationsUI applicationsUI = null;
  private ServerGroupsUI serverGroupsUI = null;
  private ServersUI serversUI = null;
  private UserSessionsUI userSessionsUI = null;
  private UsersUI usersUI = null;

  private UserData userData = null;

  protected NavigationBar(UserData userData, Database database, VirtualUtil virtualUtil) {
    setSizeUndefined();
    addClassName(CLASS_NAVIGATION_BAR);
    this.userData = userData;
    this.database = database;
    this.virtualUtil = virtualUtil;

    // For administrators this button is never added to the bar. The log-out menu entry clicks it
    // programmatically, so logOutUser is reached through one listener. The intersection cast makes
    // the lambda serializable, as Vaadin session state may be serialized.
    final var logOutButton = new Button(virtualUtil.getTranslation("bar.navigation.logout"),
        new Icon(VaadinIcon.SIGN_OUT), (ComponentEventListener<ClickEvent<Button>> & Serializable) event -> logOutUser());
    logOutButton.addClassName(CLASS_LOG_OUT);

    // StringUtils.defaultIfBlank falls back to the user name when the full name is null, empty or
    // only whitespace.
    userButton = new Button(StringUtils.defaultIfBlank(userData.getFullName(), userData.getUserName()),
        new Icon(VaadinIcon.USER),
        (ComponentEventListener<ClickEvent<Button>> & Serializable) event -> {
          final var page = UI.getCurrent().getPage();
          page.executeJs("showMenuBarItems()");
        });
    userButton.addClassName(CLASS_USER);

    if (userData.isAdministrator()) {
      applicationsButton = new Button(virtualUtil.getTranslation("bar.navigation.applications"), new Icon(VaadinIcon.FILE_O),
          (ComponentEventListener<ClickEvent<Button>> & Serializable) event -> {
            final var button = event.getSource();
            final var buttonActive = setButtonActive(button);
            // While an application test is running, the view is rebuilt even when the toggle has
            // just turned the button off. In that case the button is out of the bar while the
            // applications view is shown again.
            if (buttonActive || virtualUtil.isApplicationTesting()) {
              disableMenuItems();
              applicationsMenuItem.setEnabled(true);
              // Clears both testing flags before a new applications view is built, so the new view
              // does not start from a previous test's error or open edit dialog.
              virtualUtil.setApplicationTestingError(false);
              virtualUtil.setApplicationTestingEditDialogOpened(false);
              // Anonymous subclass: a test request from the view clears the error flag and then
              // passes the application to this bar's testingApplication hook.
              applicationsUI = new ApplicationsUI(userData.getId(), database, virtualUtil) {
                private static final long serialVersionUID = -4305517100785200989L;

                @Override
                public void testApplication(ApplicationData applicationData) {
                  virtualUtil.setApplicationTestingError(false);
                  testingApplication(applicationData);
                }
              };
              addComponent(applicationsUI);
              final var new_button = new Button(virtualUtil.getTranslation("bar.navigation.applications.new"),
                  new Icon(VaadinIcon.FILE_O),
                  (ComponentEventListener<ClickEvent<Button>> & Serializable) click_event -> {
                    // New-item clicks are ignored while an application test is running.
                    if (!virtualUtil.isApplicationTesting()) {
                      // The view reference is null once the section has been closed, so a stale
                      // button click shows an error dialog instead of acting.
                      if (Objects.nonNull(database) && Objects.nonNull(applicationsUI)) {
                        applicationsUI.addNewApplication();
                        final var page = UI.getCurrent().getPage();
                        page.executeJs("fullScreenFinal()");
                      } else {
                        new DialogInfoUtil(virtualUtil.getTranslation("data.error.application"),
                            virtualUtil.getTranslation("button.close")).open();
                      }
                    }
                  });
              // addNewItemButton first removes any earlier new-item button, so only this section's
              // button remains.
              addNewItemButton(new_button);
              // The fullScreenFinal() script runs after the view is added, and again after each
              // new item is started.
              final var page = UI.getCurrent().getPage();
              page.executeJs("fullScreenFinal()");
            } else {
              // Close path, in this order: re-enable the menu, let the subclass detach the view,
              // clear the view's children, and drop the reference so applicationSelect stops
              // forwarding. Finally the new-item button is taken off the bar.
              enableMenuItems();
              removeComponent(applicationsUI);
              applicationsUI.removeAll();
              applicationsUI = null;
              removeNewItemButton();
            }
          });
      applicationsButton.getElement().setAttribute(ATTRIBUTE_APPLICATIONS, virtualUtil.getTranslation("bar.navigation.applications"));

      applicationGroupsButton = new Button(virtualUtil.getTranslation("bar.navigation.application_groups"),
          new Icon(VaadinIcon.COPY_O),
          (ComponentEventListener<ClickEvent<Button>> & Serializable) event -> {
            final var button = event.getSource();
            final var buttonActive = setButtonActive(button);
            // Unlike the applications button, there is no testing override here; the section opens
            // only when the toggle turns the button on.
            if (buttonActive) {
              disableMenuItems();
              // userGroupsMenuItem is the menu entry whose listener clicks
              // applicationGroupsButton; it stays enabled so that choosing it again closes this
              // section.
              userGroupsMenuItem.setEnabled(true);
              applicationGroupsUI = new ApplicationGroupsUI(database, virtualUtil);
              addComponent(applicationGroupsUI);
              final var new_button = new Button(virtualUtil.getTranslation("bar.navigation.application_groups.new"),
                  new Icon(VaadinIcon.COPY_O),
                  (ComponentEventListener<ClickEvent<Button>> & Serializable) click_event -> {
                    if (Objects.nonNull(database) && Objects.nonNull(applicationGroupsUI)) {
                      applicationGroupsUI.addNewApplicationsGroup();
                      final var page = UI.getCurrent().getPage();
                      page.executeJs("fullScreenFinal()");
                    } else {
                      new DialogInfoUtil(virtualUtil.getTranslation("data.error.applications_group"),
                          virtualUtil.getTranslation("button.close")).open();
                    }
                  });
              addNewItemButton(new_button);
              final var page = UI.getCurrent().getPage();
              page.executeJs("fullScreenFinal()");
            } else {
              enableMenuItems();
              removeComponent(applicationGroupsUI);
              applicationGroupsUI.removeAll();
              applicationGroupsUI = null;
              removeNewItemButton();
            }
          });
      applicationGroupsButton.getElement().setAttribute(ATTRIBUTE_APPLICATIONS, virtualUtil.getTranslation("bar.navigation.application_groups"));

      // Same open and close pattern as the application groups section, applied to server groups.
      serverGroupsButton = new Button(virtualUtil.getTranslation("bar.navigation.server_groups"),
          new Icon(VaadinIcon.GRID_BIG_O),
          (ComponentEventListener<ClickEvent<Button>> & Serializable) event -> {
            final var button = event.getSource();
            final var buttonActive = setButtonActive(button);
            if (buttonActive) {
              disableMenuItems();
              serverGroupsMenuItem.setEnabled(true);
              serverGroupsUI = new ServerGroupsUI(database, virtualUtil);
              addComponent(serverGroupsUI);
              final var new_button = new Button(virtualUtil.getTranslation("bar.navigation.server_groups.new"),
                  new Icon(VaadinIcon.GRID_BIG_O),
                  (ComponentEventListener<ClickEvent<Button>> & Serializable) click_event -> {
                    if (Objects.nonNull(database) && Objects.nonNull(serverGroupsUI)) {
                      serverGroupsUI.addNewServersGroup();
                      final var page = UI.getCurrent().getPage();
                      page.executeJs("fullScreenFinal()");
                    } else {
                      new DialogInfoUtil(virtualUtil.getTranslation("data.error.servers_group"),
                          virtualUtil.getTranslation("button.close")).open();
                    }
                  });
              addNewItemButton(new_button);
              final var page = UI.getCurrent().getPage();
              page.executeJs("fullScreenFinal()");
            } else {
              enableMenuItems();
              removeComponent(serverGroupsUI);
              serverGroupsUI.removeAll();
              serverGroupsUI = null;
              removeNewItemButton();
            }
          });
      serverGroupsButton.getElement().setAttribute(ATTRIBUTE_APPLICATIONS, virtualUtil.getTranslation("bar.navigation.server_groups"));

      // Same open and close pattern, applied to servers.
      serversButton = new Button(virtualUtil.getTranslation("bar.navigation.servers"), new Icon(VaadinIcon.SERVER),
          (ComponentEventListener<ClickEvent<Button>> & Serializable) event -> {
            final var button = event.getSource();
            final var buttonActive = setButtonActive(button);
            if (buttonActive) {
              disableMenuItems();
              serversMenuItem.setEnabled(true);
              serversUI = new ServersUI(database, virtualUtil);
              addComponent(serversUI);
              final var new_button = new Button(virtualUtil.getTranslation("bar.navigation.servers.new"), new Icon(VaadinIcon.SERVER),
                  (ComponentEventListener<ClickEvent<Button>> & Serializable) click_event -> {
                    if (Objects.nonNull(database) && Objects.nonNull(serversUI)) {
                      serversUI.addNewServer();
                      final var page = UI.getCurrent().getPage();
                      page.executeJs("fullScreenFinal()");
                    } else {
                      new DialogInfoUtil(virtualUtil.getTranslation("data.error.server"),
                          virtualUtil.getTranslation("button.close")).open();
                    }
                  });
              addNewItemButton(new_button);
              final var page = UI.getCurrent().getPage();
              page.executeJs("fullScreenFinal()");
            } else {
              enableMenuItems();
              removeComponent(serversUI);
              serversUI.removeAll();
              serversUI = null;
              removeNewItemButton();
            }
          });
      serversButton.getElement().setAttribute(ATTRIBUTE_APPLICATIONS, virtualUtil.getTranslation("bar.navigation.servers"));

      // Same open and close pattern, applied to users.
      usersButton = new Button(virtualUtil.getTranslation("bar.navigation.users"), new Icon(VaadinIcon.USERS),
          (ComponentEventListener<ClickEvent<Button>> & Serializable) event -> {
            final var button = event.getSource();
            final var buttonActive = setButtonActive(button);
            if (buttonActive) {
              disableMenuItems();
              usersMenuItem.setEnabled(true);
              usersUI = new UsersUI(database, virtualUtil);
              addComponent(usersUI);
              final var new_button = new Button(virtualUtil.getTranslation("bar.navigation.users.new"), new Icon(VaadinIcon.USERS),
                  (ComponentEventListener<ClickEvent<Button>> & Serializable) click_event -> {
                    if (Objects.nonNull(database) && Objects.nonNull(usersUI)) {
                      usersUI.addNewUser();
                      final var page = UI.getCurrent().getPage();
                      page.executeJs("fullScreenFinal()");
                    } else {
                      new DialogInfoUtil(virtualUtil.getTranslation("data.error.user"),
                          virtualUtil.getTranslation("button.close")).open();
                    }
                  });
              addNewItemButton(new_button);
              final var page = UI.getCurrent().getPage();
              page.executeJs("fullScreenFinal()");
            } else {
              enableMenuItems();
              removeComponent(usersUI);
              usersUI.removeAll();
              usersUI = null;
              removeNewItemButton();
            }
          });
      usersButton.getElement().setAttribute(ATTRIBUTE_APPLICATIONS, virtualUtil.getTranslation("bar.navigation.users"));

      // The user sessions section gets no new-item button, so neither of its branches touches
      // newItemButton.
      userSessionsButton = new Button(virtualUtil.getTranslation("bar.navigation.session.management"), new Icon(VaadinIcon.TIMER),
          (ComponentEventListener<ClickEvent<Button>> & Serializable) event -> {
            final var button = event.getSource();
            final var buttonActive = setButtonActive(button);
            if (buttonActive) {
              disableMenuItems();
              userSessionsMenuItem.setEnabled(true);
              userSessionsUI = new UserSessionsUI(database, virtualUtil);
              addComponent(userSessionsUI);
            } else {
              enableMenuItems();
              removeComponent(userSessionsUI);
              userSessionsUI.removeAll();
              userSessionsUI = null;
            }
          });
      userSessionsButton.getElement().setAttribute(ATTRIBUTE_APPLICATIONS, virtualUtil.getTranslation("bar.navigation.session.management"));

      // Each menu entry is a Div holding a small padded icon and a label that is vertically
      // centred, all styled with the shared constants.
      final var applicationsImage = new Icon(VaadinIcon.FILE_O);
      applicationsImage.getStyle()
          .set(STYLE_WIDTH, STYLE_WIDTH_VALUE)
          .set(STYLE_HEIGHT, STYLE_HEIGHT_VALUE)
          .set(STYLE_PADDING, STYLE_PADDING_VALUE)
          .set(STYLE_PADDING_RIGHT, STYLE_PADDING_RIGHT_VALUE);
      final var applicationsLabel = new Label(virtualUtil.getTranslation("bar.navigation.applications"));
      applicationsLabel.getStyle().set(STYLE_PADDING_RIGHT, STYLE_PADDING_RIGHT_CALC_VALUE).set(STYLE_VERTICAL_ALIGN, STYLE_VERTICAL_ALIGN_VALUE);
      final var applicationsDiv = new Div(applicationsImage, applicationsLabel);

      final var applicationGroupsImage = new Icon(VaadinIcon.COPY_O);
      applicationGroupsImage.getStyle()
          .set(STYLE_WIDTH, STYLE_WIDTH_VALUE)
          .set(STYLE_HEIGHT, STYLE_HEIGHT_VALUE)
          .set(STYLE_PADDING, STYLE_PADDING_VALUE)
          .set(STYLE_PADDING_RIGHT, STYLE_PADDING_RIGHT_VALUE);
      final var applicationGroupsLabel = new Label(virtualUtil.getTranslation("bar.navigation.application_groups"));
      applicationGroupsLabel.getStyle().set(STYLE_PADDING_RIGHT, STYLE_PADDING_RIGHT_CALC_VALUE).set(STYLE_VERTICAL_ALIGN, STYLE_VERTICAL_ALIGN_VALUE);
      // This Div holds the application groups icon and label; it is used for userGroupsMenuItem.
      final var userGroupsDiv = new Div(applicationGroupsImage, applicationGroupsLabel);

      final var importsDataImage = new Icon(VaadinIcon.UPLOAD_ALT);
      importsDataImage.getStyle()
          .set(STYLE_WIDTH, STYLE_WIDTH_VALUE)
          .set(STYLE_HEIGHT, STYLE_HEIGHT_VALUE)
          .set(STYLE_PADDING, STYLE_PADDING_VALUE)
          .set(STYLE_PADDING_RIGHT, STYLE_PADDING_RIGHT_VALUE);
      final var importsDataLabel = new Label(virtualUtil.getTranslation("bar.navigation.import.data"));
      importsDataLabel.getStyle().set(STYLE_PADDING_RIGHT, STYLE_PADDING_RIGHT_CALC_VALUE).set(STYLE_VERTICAL_ALIGN, STYLE_VERTICAL_ALIGN_VALUE);
      final var importsDataDiv = new Div(importsDataImage, importsDataLabel);

      final var logOutImage = new Icon(VaadinIcon.SIGN_OUT);
      logOutImage.getStyle()
          .set(STYLE_WIDTH, STYLE_WIDTH_VALUE)
          .set(STYLE_HEIGHT, STYLE_HEIGHT_VALUE)
          .set(STYLE_PADDING, STYLE_PADDING_VALUE)
          .set(STYLE_PADDING_RIGHT, STYLE_PADDING_RIGHT_VALUE);
      final var logOutLabel = new Label(virtualUtil.getTranslation("bar.navigation.logout"));
      logOutLabel.getStyle().set(STYLE_PADDING_RIGHT, STYLE_PADDING_RIGHT_CALC_VALUE).set(STYLE_VERTICAL_ALIGN, STYLE_VERTICAL_ALIGN_VALUE);
      final var logOutDiv = new Div(logOutImage, logOutLabel);

      final var serversImage = new Icon(VaadinIcon.SERVER);
      serversImage.getStyle()
          .set(STYLE_WIDTH, STYLE_WIDTH_VALUE)
          .set(STYLE_HEIGHT, STYLE_HEIGHT_VALUE)
          .set(STYLE_PADDING, STYLE_PADDING_VALUE)
          .set(STYLE_PADDING_RIGHT, STYLE_PADDING_RIGHT_VALUE);
      final var serversLabel = new Label(virtualUtil.getTranslation("bar.navigation.servers"));
      serversLabel.getStyle().set(STYLE_PADDING_RIGHT, STYLE_PADDING_RIGHT_CALC_VALUE).set(STYLE_VERTICAL_ALIGN, STYLE_VERTICAL_ALIGN_VALUE);
      final var serversDiv = new Div(serversImage, serversLabel);

      final var serverGroupsImage = new Icon(VaadinIcon.GRID_BIG_O);
      serverGroupsImage.getStyle()
          .set(STYLE_WIDTH, STYLE_WIDTH_VALUE)
          .set(STYLE_HEIGHT, STYLE_HEIGHT_VALUE)
          .set(STYLE_PADDING, STYLE_PADDING_VALUE)
          .set(STYLE_PADDING_RIGHT, STYLE_PADDING_RIGHT_VALUE);
      final var serverGroupsLabel = new Label(virtualUtil.getTranslation("bar.navigation.server_groups"));
      serverGroupsLabel.getStyle().set(STYLE_PADDING_RIGHT, STYLE_PADDING_RIGHT_CALC_VALUE).set(STYLE_VERTICAL_ALIGN, STYLE_VERTICAL_ALIGN_VALUE);
      final var serverGroupsDiv = new Div(serverGroupsImage, serverGroupsLabel);

      final var usersImage = new Icon(VaadinIcon.USERS);
      usersImage.getStyle()
          .set(STYLE_WIDTH, STYLE_WIDTH_VALUE)
          .set(STYLE_HEIGHT, STYLE_HEIGHT_VALUE)
          .set(STYLE_PADDING, STYLE_PADDING_VALUE)
          .set(STYLE_PADDING_RIGHT, STYLE_PADDING_RIGHT_VALUE);
      final var usersLabel = new Label(virtualUtil.getTranslation("bar.navigation.users"));
      usersLabel.getStyle().set(STYLE_PADDING_RIGHT, STYLE_PADDING_RIGHT_CALC_VALUE).set(STYLE_VERTICAL_ALIGN, STYLE_VERTICAL_ALIGN_VALUE);
      final var usersDiv = new Div(usersImage, usersLabel);

      final var userSessionImage = new Icon(VaadinIcon.TIMER);
      userSessionImage.getStyle()
          .set(STYLE_WIDTH, STYLE_WIDTH_VALUE)
          .set(STYLE_HEIGHT, STYLE_HEIGHT_VALUE)
          .set(STYLE_PADDING, STYLE_PADDING_VALUE)
          .set(STYLE_PADDING_RIGHT, STYLE_PADDING_RIGHT_VALUE);
      final var userSessionLabel = new Label(virtualUtil.getTranslation("bar.navigation.session.management"));
      userSessionLabel.getStyle().set(STYLE_PADDING_RIGHT, STYLE_PADDING_RIGHT_CALC_VALUE).set(STYLE_VERTICAL_ALIGN, STYLE_VERTICAL_ALIGN_VALUE);
      final var userSessionDiv = new Div(userSessionImage, userSessionLabel);

      // Icon-only button with no text. It runs showMenuBarItems() on the page, and the context
      // menu attached to it below opens on the same click.
      final Button settings = new Button(null, new Icon(VaadinIcon.MENU),
          (ComponentEventListener<ClickEvent<Button>> & Serializable) event -> {
            final var page = UI.getCurrent().getPage();
            page.executeJs("showMenuBarItems()");
          });
      settings.getStyle().set(STYLE_MARGIN_LEFT, STYLE_MARGIN_LEFT_VALUE);

      // setOpenOnClick makes the menu open on a normal click, not only on a right click.
      final var settingsContextMenu = new ContextMenu(settings);
      settingsContextMenu.setOpenOnClick(true);
      // Each entry clicks its hidden section button, so the menu and the button share one toggle
      // path. While a section is open its entry is the only one enabled, so choosing it again
      // closes the section.
      serversMenuItem = settingsContextMenu.addItem(serversDiv, (ComponentEventListener<ClickEvent<MenuItem>> & Serializable) event -> {
        serversButton.click();
      });
      serverGroupsMenuItem = settingsContextMenu.addItem(serverGroupsDiv, (ComponentEventListener<ClickEvent<MenuItem>> & Serializable) event -> {
        serverGroupsButton.click();
      });
      applicationsMenuItem = settingsContextMenu.addItem(applicationsDiv, (ComponentEventListener<ClickEvent<MenuItem>> & Serializable) event -> {
        applicationsButton.click();
      });
      userGroupsMenuItem = settingsContextMenu.addItem(userGroupsDiv, (ComponentEventListener<ClickEvent<MenuItem>> & Serializable) event -> {
        applicationGroupsButton.click();
      });
      usersMenuItem = settingsContextMenu.addItem(usersDiv, (ComponentEventListener<ClickEvent<MenuItem>> & Serializable) event -> {
        usersButton.click();
      });
      userSessionsMenuItem = settingsContextMenu.addItem(userSessionDiv, (ComponentEventListener<ClickEvent<MenuItem>> & Serializable) event -> {
        userSessionsButton.click();
      });
      // Horizontal rules separate the section entries from the import entry, and the import entry
      // from log-out.
      settingsContextMenu.add(new Hr());
      importsDataMenuItem = settingsContextMenu.addItem(importsDataDiv, (ComponentEventListener<ClickEvent<MenuItem>> & Serializable) event -> {
        importData();
      });
      settingsContextMenu.add(new Hr());
      logOutMenuItem = settingsContextMenu.addItem(logOutDiv, (ComponentEventListener<ClickEvent<MenuItem>> & Serializable) event -> {
        logOutButton.click();
      });

      // For administrators only the menu and user buttons start in the bar; section buttons appear
      // only when setButtonActive adds them.
      add(settings, userButton);
    } else {
      add(logOutButton, userButton);
    }
    // When the applications bar is hidden, the user button also opens the applications menu, in
    // addition to running its script.
    if (virtualUtil.isNotApplicationsBarVisible()) {
      applicationsContextMenu = new ContextMenu(userButton);
      applicationsContextMenu.setOpenOnClick(true);
      addApplications();
    }
  }

  /**
   * Receives each newly built section view. The same instance is later passed to removeComponent
   * when the section closes.
   */
  public abstract void addComponent(Component component);

  /**
   * Called from the log-out button listener, which the log-out menu entry also triggers.
   */
  public abstract void logOutUser();

  public abstract void removeComponent(Component component);

  /**
   * Called when an entry in the user's applications menu is clicked, with the bar's user and that
   * application.
   */
  public abstract void selectApplication(UserData userData, ApplicationData applicationData);

  /**
   * Called after the applications view requests a test and the testing error flag has been
   * cleared.
   */
  public abstract void testingApplication(ApplicationData applicationData);

  /**
   * Callers re-enable the open section's own entry straight afterwards, so that entry is the only
   * way to leave the section.
   */
  private void disableMenuItems() {
    applicationsMenuItem.setEnabled(false);
    importsDataMenuItem.setEnabled(false);
    logOutMenuItem.setEnabled(false);
    serverGroupsMenuItem.setEnabled(false);
    serversMenuItem.setEnabled(false);
    userGroupsMenuItem.setEnabled(false);
    usersMenuItem.setEnabled(false);
    userSessionsMenuItem.setEnabled(false);
  }

  /**
   * Restores every entry after a section closes. Every close branch calls it, so no entry stays
   * disabled.
   */
  private void enableMenuItems() {
    applicationsMenuItem.setEnabled(true);
    importsDataMenuItem.setEnabled(true);
    logOutMenuItem.setEnabled(true);
    serverGroupsMenuItem.setEnabled(true);
    serversMenuItem.setEnabled(true);
    userGroupsMenuItem.setEnabled(true);
    usersMenuItem.setEnabled(true);
    userSessionsMenuItem.setEnabled(true);
  }

  /**
   * A null button is ignored. Otherwise the previous new-item button is removed first, so the bar
   * never shows two.
   */
  private void addNewItemButton(Button button) {
    if (Objects.nonNull(button)) {
      removeNewItemButton();
      newItemButton = button;
      newItemButton.addClassName(CLASS_ACTIVE_BUTTON);
      add(newItemButton);
    }
  }

  /**
   * Safe to call when nothing is shown, since it only acts on a non-null button.
   */
  private void removeNewItemButton() {
    if (Objects.nonNull(newItemButton)) {
      remove(newItemButton);
      newItemButton = null;
    }
  }

  // Toggles the button between active (shown in the bar) and inactive; returns the new state.
  private boolean setButtonActive(Button button) {
    // Example: an inactive button has no "active" class, so it is enabled, marked, appended to the
    // bar, and true is returned; the next call removes both the class and the button and returns
    // false.
    var buttonActive = button.hasClassName(CLASS_ACTIVE_BUTTON);
    if (!buttonActive) {
      button.setEnabled(true);
      button.addClassName(CLASS_ACTIVE_BUTTON);
      add(button);
    } else {
      button.removeClassName(CLASS_ACTIVE_BUTTON);
      remove(button);
    }
    return !buttonActive;
  }

  /**
   * The dialog's callbacks drive the import: prepareImportingData shows a wait dialog,
   * importingData starts a background runner, and the runner's result or importingDataError
   * replaces the wait dialog with a message.
   */
  private void importData() {
    dataImportDialog = new DataImportDialog(virtualUtil) {
      private static final long serialVersionUID = -3515321580843859613L;

      @Override
      public void prepareImportingData() {
        // ui.access takes the session lock, so the callback may safely change components, and
        // ui.push sends the queued changes to the browser.
        getUI().ifPresent(ui -> ui.access((Command & Serializable) () -> {
          dataImportWaitDialogUtil = new DialogInfoUtil(virtualUtil.getTranslation("data.import.wait"),
              virtualUtil.getTranslation("button.close"));
          // With its buttons hidden the wait dialog cannot be dismissed by the user; the result
          // and error callbacks close it.
          dataImportWaitDialogUtil.setButtonsVisible(false);
          dataImportWaitDialogUtil.open();
          ui.push();
        }));
      }

      @Override
      public void importingData(String folder, String fileName, String fileType) {
        // If either dependency is null, no runner is started.
        if (Objects.nonNull(database) && Objects.nonNull(virtualUtil)) {
          // The runner reports completion through dataImported with a ready message, which is
          // shown in a closable dialog under the UI lock.
          final var importDataRunner = new ImportDataRunner(database, virtualUtil, folder, fileName, fileType) {

            @Override
            public void dataImported(String message) {
              getUI().ifPresent(ui -> ui.access((Command & Serializable) () -> {
                dialogInfoUtil = new DialogInfoUtil(message, virtualUtil.getTranslation("button.close"));
                dialogInfoUtil.setButtonsVisible(true);
                dialogInfoUtil.open();
                close();
                if (Objects.nonNull(dataImportWaitDialogUtil)) {
                  dataImportWaitDialogUtil.close();
                }
                ui.push();
              }));
            }
          };
          // The runner is handed to virtualUtil to execute; this method returns without waiting
          // for the import to finish.
          virtualUtil.startImportDataService(importDataRunner);
        }
      }

      @Override
      public void importingDataError(String errorMessage) {
        // The translated error text takes errorMessage as a parameter; the wait dialog is closed
        // if it was ever opened.
        getUI().ifPresent(ui -> ui.access((Command & Serializable) () -> {
          dialogInfoUtil = new DialogInfoUtil(virtualUtil.getTranslation("data.error.import", errorMessage),
              virtualUtil.getTranslation("button.close"));
          dialogInfoUtil.setButtonsVisible(true);
          dialogInfoUtil.open();
          close();
          if (Objects.nonNull(dataImportWaitDialogUtil)) {
            dataImportWaitDialogUtil.close();
          }
          ui.push();
        }));
        // Also closes the dialog right away, outside the queued UI block.
        close();
      }
    };
    dataImportDialog.open();
  }

  /**
   * Gathers the applications assigned to the user directly and through application groups into one
   * list. Duplicates are removed with equals, disabled ones are dropped, and the rest are sorted
   * by name. Each remaining application becomes a menu row with an optional icon, its name and an
   * optional note.
   */
  private void addApplications() {
    if (Objects.nonNull(applicationsContextMenu) && Objects.nonNull(userData)) {
      final var applicationDatas = new ArrayList<ApplicationData>();
      // Null user-application links are skipped before their application is taken.
      database.getUserApplications(userData).stream()
          .filter(Objects::nonNull)
          .forEach(userApplicationData -> applicationDatas.add(userApplicationData.getApplicationData()));
      // Each non-null group link contributes every application of its group.
      database.getUserApplicationGroups(userData).stream()
          .filter(Objects::nonNull)
          .forEach(userApplicationsGroupData -> applicationDatas
              .addAll(userApplicationsGroupData.getApplicationsGroupData().getApplicationDatas()));
      // Example: [B, A, B] with A disabled gives [B, B], then distinct gives [B]; the sort then
      // orders by name.
      applicationDatas.stream().distinct().filter(ApplicationData::isEnabled).sorted(Comparator.comparing(ApplicationData::getName)).forEach(applicationData -> {
        final var horizontalLayout = new HorizontalLayout();
        horizontalLayout.setAlignItems(FlexComponent.Alignment.CENTER);
        horizontalLayout.setMargin(false);
        horizontalLayout.setPadding(false);
        horizontalLayout.setSpacing(false);
        horizontalLayout.setSizeUndefined();
        final var iconData = applicationData.getIconData();
        // Without icon data the row holds only the text column.
        if (Objects.nonNull(iconData)) {
          // Icon data without bytes is treated as a named icon; otherwise the stored bytes are
          // shown as an image.
          if (Objects.isNull(iconData.getIcon())) {
            // Icon names may be given as "collection:icon"
            final var iconName = iconData.getName();
            // Example: "vaadin:server" becomes collection "vaadin" and icon "server". A name
            // without the separator is passed as both collection and icon, and "a:b:c" uses only
            // "a" and "b".
            final var ironIcon = new IronIcon(
                iconName.contains(ICON_NAME_SEPARATOR) ? iconName.split(ICON_NAME_SEPARATOR)[0] : iconName,
                iconName.contains(ICON_NAME_SEPARATOR) ? iconName.split(ICON_NAME_SEPARATOR)[1] : iconName);
            ironIcon.getStyle()
                .set(STYLE_WIDTH, STYLE_WIDTH_VALUE)
                .set(STYLE_HEIGHT, STYLE_HEIGHT_VALUE)
                .set(STYLE_PADDING, STYLE_PADDING_VALUE)
                .set(STYLE_PADDING_RIGHT, STYLE_PADDING_RIGHT_VALUE);
            horizontalLayout.add(ironIcon);
          } else {
            // The factory makes a new stream over the stored bytes each time the resource is
            // served. The icon name serves as the resource name and as the image's alternative
            // text.
            final var streamResource = new StreamResource(iconData.getName(),
                (InputStreamFactory & Serializable) () -> new ByteArrayInputStream(iconData.getIcon()));
            final var image = new Image(streamResource, iconData.getName());
            image.getStyle()
                .set(STYLE_WIDTH, STYLE_WIDTH_VALUE)
                .set(STYLE_HEIGHT, STYLE_HEIGHT_VALUE)
                .set(STYLE_PADDING, STYLE_PADDING_VALUE)
                .set(STYLE_PADDING_RIGHT, STYLE_PADDING_RIGHT_VALUE);
            horizontalLayout.add(image);
          }
        }
        final var verticalLayout = new VerticalLayout();
        verticalLayout.setMargin(false);
        verticalLayout.setPadding(false);
        verticalLayout.setSpacing(false);
        verticalLayout.setSizeUndefined();
        // In full screen each text column is indented 28px; otherwise it has no left padding. This
        // is why setFullScreen rebuilds the menu.
        verticalLayout.getStyle()
            .set(STYLE_PADDING_LEFT, fullScreen ? STYLE_PADDING_LEFT_28PX_VALUE : STYLE_PADDING_LEFT_0PX_VALUE)
            .set(STYLE_PADDING_RIGHT, STYLE_PADDING_RIGHT_CALC_VALUE);
        verticalLayout.add(new Label(applicationData.getName()));
        // The note is added in extra-small type only when it is not blank.
        if (StringUtils.isNotBlank(applicationData.getNote())) {
          final var label = new Label(applicationData.getNote());
          label.getStyle().set(STYLE_FONT_SIZE, STYLE_FONT_SIZE_VALUE);
          verticalLayout.add(label);
        }
        horizontalLayout.add(verticalLayout);
        // Each row's click passes the bar's user and this row's application to the subclass.
        applicationsContextMenu.addItem(horizontalLayout,
            (ComponentEventListener<ClickEvent<MenuItem>> & Serializable) event -> selectApplication(userData, applicationData));
      });
    }
  }

  /**
   * Clears every row from the menu. It does nothing when the applications menu was never created.
   */
  private void removeApplications() {
    if (Objects.nonNull(applicationsContextMenu)) {
      applicationsContextMenu.removeAll();
    }
  }

  /**
   * Closes any dialog the import flow left open so it does not outlive the bar.
   */
  @Override
  protected void onDetach(DetachEvent detachEvent) {
    if (Objects.nonNull(dataImportWaitDialogUtil)) {
      dataImportWaitDialogUtil.close();
    }
    if (Objects.nonNull(dialogInfoUtil)) {
      dialogInfoUtil.close();
    }
    if (Objects.nonNull(dataImportDialog)) {
      dataImportDialog.close();
    }
  }

  /**
   * Has effect only when the user button carries the applications menu; otherwise the call is
   * ignored.
   */
  public void setUserButtonEnabled(boolean enabled) {
    if (virtualUtil.isNotApplicationsBarVisible()) {
      userButton.setEnabled(enabled);
    }
  }

  /**
   * Example: a measured height of 40 gives 80 when the applications bar is visible, and 40
   * otherwise.
   */
  public double getNavigationBarHeight() {
    return virtualUtil.isApplicationsBarVisible() ? 2.0 * navigationBarHeight : navigationBarHeight;
  }

  public void setFullScreen(boolean fullScreen) {
    // Reset first, so a bar that leaves full screen reports 0 instead of an old measurement.
    navigationBarHeight = 0.0;
    if (fullScreen) {
      // The bar height is read asynchronously from the client
      getElement().executeJs("return $0.clientHeight;", getElement()).then((SerializableConsumer<JsonValue> & Serializable) value -> navigationBarHeight = value.asNumber());
    }
    // Assigned before refresh because addApplications reads it to choose the row indent.
    this.fullScreen = fullScreen;
    refresh();
  }

  /**
   * Rebuilds the applications menu from the database, picking up changes in assignments, enabled
   * state, names and the full-screen indent.
   */
  public void refresh() {
    removeApplications();
    addApplications();
  }

  /**
   * Toggles the button before clicking it. When the section is already open, the pre-toggle
   * removes the button and the click then turns it on again, so a fresh applications view is
   * built.
   */
  public void applicationsButtonClick() {
    if (Objects.nonNull(applicationsButton)) {
      setButtonActive(applicationsButton);
      applicationsButton.click();
    }
  }

  /**
   * Forwards only while the applications view is open; otherwise the call is dropped.
   */
  public void applicationSelect(ApplicationData applicationData) {
    if (Objects.nonNull(applicationsUI) && Objects.nonNull(applicationData)) {
      applicationsUI.selectApplication(applicationData);
    }
  }

  /**
   * These setup methods assume the click opens the section, so that newItemButton then holds that
   * section's new-item button and the second click starts a new item.
   */
  public void setupApplications() {
    if (Objects.nonNull(applicationsButton)) {
      applicationsButton.click();
      newItemButton.click();
    }
  }

  /**
   * Opens the server groups section and starts a new server group through its new-item button.
   */
  public void setupServerGroups() {
    if (Objects.nonNull(serverGroupsButton)) {
      serverGroupsButton.click();
      newItemButton.click();
    }
  }

  /**
   * Opens the servers section and starts a new server through its new-item button.
   */
  public void setupServers() {
    if (Objects.nonNull(serversButton)) {
      serversButton.click();
      newItemButton.click();
    }
  }

  /**
   * Opens the users section and starts a new user through its new-item button.
   */
  public void setupUsers() {
    if (Objects.nonNull(usersButton)) {
      usersButton.click();
      newItemButton.click();
    }
  }

}
