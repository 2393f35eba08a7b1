package org.belledex.vaadin.dvirtual.ui;

import com.vaadin.flow.component.ClickEvent;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEventListener;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.server.Command;

import elemental.json.Json;
import elemental.json.JsonObject;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.belledex.vaadin.dvirtual.client.VirtualClient;
import org.belledex.vaadin.dvirtual.database.Database;
import org.belledex.vaadin.dvirtual.database.data.ApplicationData;
import org.belledex.vaadin.dvirtual.database.data.ServerData;
import org.belledex.vaadin.dvirtual.database.data.UserData;
import org.belledex.vaadin.dvirtual.database.data.UserSessionData;
import org.belledex.vaadin.dvirtual.info.ClientProperties;
import org.belledex.vaadin.dvirtual.info.PoweredByBar;
import org.belledex.vaadin.dvirtual.logout.LogOutUserDialog;
import org.belledex.vaadin.dvirtual.runners.CheckBrowserHealthRunner;
import org.belledex.vaadin.dvirtual.runners.CloseTestApplicationRunner;
import org.belledex.vaadin.dvirtual.runners.StopServerRunner;
import org.belledex.vaadin.dvirtual.runners.TestApplicationRunner;
import org.belledex.vaadin.dvirtual.ui.applications.ApplicationsUI;
import org.belledex.vaadin.dvirtual.ui.bars.applications.ApplicationsBar;
import org.belledex.vaadin.dvirtual.ui.bars.navigation.NavigationBar;
import org.belledex.vaadin.dvirtual.ui.bars.options.OptionsBar;
import org.belledex.vaadin.dvirtual.ui.bars.running.RunningApplicationsBar;
import org.belledex.vaadin.dvirtual.ui.bars.running.WindowsBar;
import org.belledex.vaadin.dvirtual.utils.EncryptionUtil;
import org.belledex.vaadin.dvirtual.utils.NotificationUtil;
import org.belledex.vaadin.dvirtual.utils.VirtualUtil;
import org.belledex.vaadin.dvirtual.utils.dialog.DialogConnectingUtil;
import org.belledex.vaadin.dvirtual.utils.dialog.DialogInfoUtil;

import org.belledex.vaadin.dvirtual.client.Command.JS;

/**
 * The desktop of a signed-in user: the navigation, running applications, windows and options bars
 * on top, the applications bar below them, the canvas (or an administration screen) and the
 * powered-by bar. It checks the user's password over SSH, keeps it encrypted in VirtualUtil and
 * signs the user out on request, after the session timeout or when the browser stops answering.
 * Subclasses supply logOut(), which VirtualUtil.logOutUser() reaches.
 */
public abstract class VirtualUI extends VerticalLayout {

	private static final long serialVersionUID = -2263405713829637544L;

	// User activity is reported to the session timeout at most once in this many milliseconds.
	private static final int ACTIVITY_PERIOD = 1000;

	private static final String EVENT_FULL_SCREEN = "event.detail.fullScreen";

	private long sessionTimeout = 0;

	private Database database = null;
	private UserData userData = null;
	private VirtualUtil virtualUtil = null;

	private transient CheckBrowserHealthRunner checkBrowserHealthRunner = null;
	private ClientProperties clientProperties = null;

	private ApplicationsBar applicationsBar = null;
	private CanvasUI canvasUI = null;
	private NavigationBar navigationBar = null;
	private OptionsBar optionsBar = null;
	private PoweredByBar poweredByBar = null;
	private VerticalLayout contentLayout = null;

	protected VirtualUI() {
		setMargin(false);
		setPadding(false);
		setSpacing(false);
		setSizeFull();

		// A click or key press in the desktop is user activity, which restarts the session timeout.
		for (final String eventType : List.of("click", "keydown")) {
			getElement().addEventListener(eventType, event -> {
				if (Objects.nonNull(checkBrowserHealthRunner)) {
					checkBrowserHealthRunner.setSessionTime(System.currentTimeMillis());
				}
			}).throttle(ACTIVITY_PERIOD);
		}
	}

	public abstract void logOut();

	/**
	 * Looks the user up in the database and checks the password by signing in over SSH to an
	 * enabled server; getUserData() stays null for an unknown or disabled user or a wrong password.
	 * On success the name and the encrypted password are kept in VirtualUtil for later SSH sessions.
	 */
	public void setUserData(String userName, String password) {
		userData = null;

		final UserData user = database.getUser(userName);

		if (Objects.nonNull(user) && user.isEnabled() && database.getAllServers().stream().filter(ServerData::isEnabled)
				.anyMatch(serverData -> virtualUtil.canUserLogin(userName, password, serverData))) {
			virtualUtil.setUserName(userName);
			virtualUtil.setUserPassword(EncryptionUtil.encrypt(password, virtualUtil.getSecretKeySpec(), virtualUtil.getSecureIV()));

			userData = user;
		}
	}

	public UserData getUserData() {
		return userData;
	}

	/**
	 * Builds the desktop anew for the signed-in user, or for the setup user as an administrator
	 * that has no record in the database.
	 */
	public Component getLayout() {
		super.removeAll();

		final UserData user = Objects.nonNull(userData) ? userData : new UserData();
		if (Objects.isNull(userData)) {
			user.setId(0L);
			user.setUserName(virtualUtil.getUserName());
			user.setAdministrator(true);
		}

		virtualUtil.setBrowserOpened(true);

		canvasUI = new CanvasUI(false);
		virtualUtil.setCanvasId(canvasUI.getCanvasId());

		contentLayout = new VerticalLayout(canvasUI);
		contentLayout.setMargin(false);
		contentLayout.setPadding(false);
		contentLayout.setSpacing(false);
		contentLayout.setWidthFull();
		contentLayout.expand(canvasUI);

		navigationBar = createNavigationBar(user);
		applicationsBar = createApplicationsBar();
		applicationsBar.setUserData(user);
		applicationsBar.setVisible(virtualUtil.isApplicationsBarVisible());
		optionsBar = createOptionsBar();
		optionsBar.setScreenshotButtonVisible(user.isScreenshot());
		optionsBar.setUploadButtonVisible(user.isUpload());
		optionsBar.setDownloadButtonVisible(user.isDownload());
		optionsBar.setFullScreenStatus(user.isFullScreen());
		poweredByBar = new PoweredByBar();

		final WindowsBar windowsBar = createWindowsBar();
		final HorizontalLayout barsLayout = new HorizontalLayout(createRunningApplicationsBar(), windowsBar, optionsBar, navigationBar);
		barsLayout.setDefaultVerticalComponentAlignment(Alignment.CENTER);
		barsLayout.setWidthFull();
		barsLayout.expand(windowsBar);

		add(barsLayout, applicationsBar, contentLayout, poweredByBar);
		expand(contentLayout);

		startClient();
		// Started when the request that signs the user in releases the session, by when DVirtual
		// has set the session timeout.
		final UI ui = UI.getCurrent();
		ui.access((Command & Serializable) () -> startCheckBrowserHealthService(ui));

		if (user.isAdministrator()) {
			setup();
		}

		return this;
	}

	// The client script gets the canvas, the labels of its window controls, and gives back the
	// properties of the browser. It reports full-screen changes on the canvas.
	private void startClient() {
		final var canvas = canvasUI.getCanvasDiv().getElement();

		final JsonObject labels = Json.createObject();
		for (final String key : List.of("application.title.empty", "button.window.close", "button.window.maximize",
				"button.window.restore")) {
			labels.put(key, virtualUtil.getTranslation(key));
		}

		canvas.executeJs(JS.INIT, canvas);
		canvas.executeJs(JS.TRANSLATIONS, canvas, labels);

		clientProperties = new ClientProperties();
		canvas.executeJs("return " + JS.CLIENT_PROPERTIES, canvas).then(JsonObject.class, properties -> {
			clientProperties.setClientProperties((int) properties.getNumber("width"), (int) properties.getNumber("height"),
					(int) properties.getNumber("dpi"), properties.getString("colorGamut"), properties.getBoolean("webp"),
					properties.getBoolean("windowsOS"), properties.getBoolean("macOS"));
			virtualUtil.setDesktopWidth(clientProperties.getWidth());
			virtualUtil.setDesktopHeight(clientProperties.getHeight());
		});

		canvas.addEventListener("full-screen-change", event -> {
			final boolean fullScreen = event.getEventData().getBoolean(EVENT_FULL_SCREEN);
			navigationBar.setFullScreen(fullScreen);
			optionsBar.setFullScreen(fullScreen);
			poweredByBar.setFullScreen(fullScreen);
		}).addEventData(EVENT_FULL_SCREEN);
	}

	// Every 5 seconds the browser is asked to answer. Without an answer for 15 seconds, or without
	// user activity for the session timeout, the user is signed out. The desktop answers, not the
	// canvas: calls on a hidden element (the canvas behind an administration screen) wait.
	private void startCheckBrowserHealthService(UI ui) {
		checkBrowserHealthRunner = new CheckBrowserHealthRunner(sessionTimeout) {

			@Override
			public void checkBrowser() {
				ui.access((Command & Serializable) () -> getElement().executeJs(JS.PING_FROM_BROWSER, getElement())
						.then(value -> setBrowserTime(System.currentTimeMillis())));
			}

			@Override
			public void closeBrowser(boolean sessionExpired) {
				virtualUtil.stopCheckBrowserHealthService();
				virtualUtil.setBrowserOpened(sessionExpired);

				ui.access((Command & Serializable) () -> {
					virtualUtil.logOutUser();
					if (sessionExpired) {
						new DialogInfoUtil(virtualUtil.getTranslation("users_session.expired"),
								virtualUtil.getTranslation("button.close")).open();
					}
					ui.push();
				});
			}
		};
		virtualUtil.startCheckBrowserHealthService(checkBrowserHealthRunner);
	}

	// Leads an administrator to the first server, server group, application and user, and reminds
	// of the setup file while it is there.
	private void setup() {
		String message = null;
		if (database.isServersDatabaseEmpty()) {
			message = "setup.servers";
			navigationBar.setupServers();
		} else if (database.isServerGroupsDatabaseEmpty()) {
			message = "setup.server_groups";
			navigationBar.setupServerGroups();
		} else if (database.isApplicationsDatabaseEmpty()) {
			message = "setup.applications";
			navigationBar.setupApplications();
		} else if (database.isUsersDatabaseEmpty()) {
			message = "setup.users";
			navigationBar.setupUsers();
		} else if (!virtualUtil.isSetupFileDeleted()) {
			message = "setup.delete";
		}

		if (Objects.nonNull(message)) {
			new DialogInfoUtil(virtualUtil.getTranslation(message), virtualUtil.getTranslation("button.close")).open();
		}
	}

	// Signs the user out; with closeApplications the xpra servers of this desktop are stopped
	// first, and the sign-out follows when the last one has stopped (VirtualUtil).
	private void logOutUser(boolean closeApplications) {
		final List<UserSessionData> userSessionDatas = closeApplications
				? database.getAllUserSessions(canvasUI.getCanvasId()) : List.of();

		if (userSessionDatas.isEmpty()) {
			virtualUtil.logOutUser();
		} else {
			virtualUtil.setLogOutInProcess(true);
			userSessionDatas.forEach(userSessionData -> virtualUtil.startRunnerService(new StopServerRunner(database,
					userSessionData.getId(), userSessionData.getServerData(), userSessionData.getPort(), virtualUtil)));
			virtualUtil.setLogOutInProcess(false);
		}
	}

	private NavigationBar createNavigationBar(UserData user) {
		return new NavigationBar(user, database, virtualUtil) {
			private static final long serialVersionUID = 2815906785011374458L;

			// An administration screen takes the place of the canvas while it is open.
			@Override
			public void addComponent(Component component) {
				canvasUI.setVisible(false);
				contentLayout.add(component);
				contentLayout.expand(component);
			}

			@Override
			public void removeComponent(Component component) {
				contentLayout.remove(component);
				canvasUI.setVisible(true);
			}

			@Override
			public void logOutUser() {
				new LogOutUserDialog(virtualUtil) {
					private static final long serialVersionUID = -6650964207926183370L;

					@Override
					public void closeAllAplications(boolean closeApplications) {
						VirtualUI.this.logOutUser(closeApplications);
					}
				}.open();
			}

			@Override
			public void selectApplication(UserData userData, ApplicationData applicationData) {
				applicationsBar.selectApplication(userData, applicationData.getId());
			}

			@Override
			public void testingApplication(ApplicationData applicationData) {
				testApplication(applicationData);
			}
		};
	}

	// Tries the application on the servers of its groups (TestApplicationRunner, whose notification
	// stops the test and then closes it). Its first instance is shown read-only in a canvas of its
	// own in place of the applications screen; closing the notification stops it and opens the
	// screen again with the tested application in its edit dialog, where the results are saved.
	private void testApplication(ApplicationData applicationData) {
		final UI ui = UI.getCurrent();
		final CanvasUI testingCanvasUI = new CanvasUI(true);
		contentLayout.getChildren().forEach(component -> component.setVisible(false));
		contentLayout.add(testingCanvasUI);
		contentLayout.expand(testingCanvasUI);

		// Drawing into a window of the application is what the test waits for. The preview has no
		// bars to wait for, so its windows take updates at once.
		final VirtualClient virtualClient = new VirtualClient(testingCanvasUI.getCanvasDiv(), clientProperties, virtualUtil) {
			private static final long serialVersionUID = 7723904530364411279L;

			{
				setUpdateEnabled(true);
			}

			@Override
			public void virtualClientAction(Integer windowId, VirtualClientAction virtualClientAction, Object... data) {
				virtualUtil.setDrawingStarted(virtualUtil.isDrawingStarted() || VirtualClientAction.DRAW_CANVAS.equals(virtualClientAction));
				super.virtualClientAction(windowId, virtualClientAction, data);
			}

			@Override
			public void virtualUiAction(Integer windowId, VirtualUiAction virtualUiAction, Object... data) {
			}
		};
		final DialogConnectingUtil dialogConnectingUtil = new DialogConnectingUtil(virtualUtil.getTranslation("application.testing"),
				virtualUtil.getTranslation("button.close"));

		final NotificationUtil notificationUtil = new NotificationUtil();
		notificationUtil.setDuration(0);
		notificationUtil.setMessage(virtualUtil.getTranslation("application.testing"));
		final Button button = notificationUtil.getButton();
		button.setText(virtualUtil.getTranslation("button.application.test.stop"));
		button.setEnabled(true);
		button.setVisible(true);
		button.addClickListener((ComponentEventListener<ClickEvent<Button>> & Serializable) event -> {
			if (notificationUtil.getProgressValue() < NotificationUtil.PROGRESS_STOP) {
				notificationUtil.setStopped(true);
				return;
			}
			notificationUtil.close();
			virtualClient.stopServer();
			virtualUtil.startRunnerService(new CloseTestApplicationRunner(virtualUtil) {

				@Override
				public void testApplicatonClosed() {
					ui.access((Command & Serializable) () -> {
						final boolean testingError = virtualUtil.isApplicationTestingError();
						contentLayout.removeAll();
						contentLayout.add(canvasUI);
						// The screen opens afresh, the edit dialog with the result of the test.
						navigationBar.applicationsButtonClick();
						virtualUtil.setApplicationTestingError(testingError);
						virtualUtil.setApplicationTestingEditDialogOpened(true);
						contentLayout.getChildren().filter(ApplicationsUI.class::isInstance)
								.forEach(applicationsUI -> ((ApplicationsUI) applicationsUI).editApplicationData(ui, applicationData, true));
						navigationBar.applicationSelect(applicationData);
						virtualUtil.setApplicationTesting(false);
						ui.push();
					});
				}
			});
		});

		final List<ServerData> serverDatas = applicationData.getServersGroupDatas().stream()
				.flatMap(serversGroupData -> serversGroupData.getServerDatas().stream()).collect(Collectors.toList());
		virtualUtil.startRunnerService(new TestApplicationRunner(ui, applicationData.getCommand(), applicationData.getCommandOptions(),
				serverDatas, notificationUtil, virtualUtil) {

			@Override
			public void applicationTestingStarted() {
				virtualUtil.setDefaultValues();
				virtualUtil.setApplicationTesting(true);
			}

			@Override
			public void applicationStarted(ServerData xpraServerData, int xpraPort) {
				// Active from now on, so the test waits for the connection that connect starts.
				virtualUtil.setConnectionToServerActive(true);
				virtualClient.connect(xpraServerData.getAddress(), xpraPort, database, new UserSessionData(0L, userData, xpraServerData,
						xpraPort, applicationData, null, testingCanvasUI.getCanvasId(), virtualUtil.getDesktopWidth(),
						virtualUtil.getDesktopHeight(), -1, false, null), dialogConnectingUtil);
			}

			// A tested application is no longer at the untested default: locked to one instance,
			// or free to follow the box of the edit dialog.
			@Override
			public void updatingApplicationData(String iconName, boolean oneInstanceLocked, boolean sameInstance) {
				applicationData.setOneInstance(oneInstanceLocked ? ApplicationData.ONE_INSTANCE_ENABLED_LOCKED
						: Math.max(applicationData.getOneInstance(), ApplicationData.ONE_INSTANCE_ENABLED));
				applicationData.setSameInstance(sameInstance);
			}

			@Override
			public void applicationTestingStopped() {
				ui.access((Command & Serializable) () -> {
					button.setText(virtualUtil.getTranslation("button.close"));
					ui.push();
				});
			}
		});
		notificationUtil.open();
	}

	// The callbacks of the bars below act on running applications and their windows: they come
	// with the desktop (VirtualClient).
	private ApplicationsBar createApplicationsBar() {
		return new ApplicationsBar(database, canvasUI.getCanvasId(), virtualUtil) {
			private static final long serialVersionUID = -1391524802869962358L;

			@Override
			public void runApplication(long userSessionId, DialogConnectingUtil dialogConnectingUtil) {
			}

			@Override
			public void closeChildWindows() {
			}

			@Override
			public void detachOldApplication() {
			}
		};
	}

	private RunningApplicationsBar createRunningApplicationsBar() {
		return new RunningApplicationsBar(virtualUtil) {
			private static final long serialVersionUID = 6181869400693036254L;

			@Override
			public void closeRunningApplication() {
			}

			@Override
			public void closeOldAndOpenNewRunningApplication() {
			}
		};
	}

	private WindowsBar createWindowsBar() {
		return new WindowsBar(virtualUtil) {
			private static final long serialVersionUID = -8837373497460934216L;

			@Override
			public void windowsBarAction(int id, WindowsBarAction windowsBarAction) {
			}
		};
	}

	// The buttons are enabled while an application runs; the options bar calls back on every click.
	private OptionsBar createOptionsBar() {
		return new OptionsBar(virtualUtil) {
			private static final long serialVersionUID = 4473302460917493532L;

			@Override
			public void arrangeWindows() {
				if (isArrangeWindowsButtonEnabled()) {
					final var canvas = canvasUI.getCanvasDiv().getElement();
					canvas.executeJs(JS.ARRANGE_WINDOWS, canvas, navigationBar.getNavigationBarHeight());
				}
			}

			@Override
			public void takeScreenshot() {
				final var canvas = canvasUI.getCanvasDiv().getElement();
				canvas.executeJs(JS.SCREENSHOT, canvas);
			}

			// Uploads and downloads go to the server of the running application.
			@Override
			public void downloadFile() {
			}

			@Override
			public void uploadFile() {
			}
		};
	}

	public VirtualUtil getVirtualUtil() {
		return virtualUtil;
	}

	public void setVirtualUtil(VirtualUtil virtualUtil) {
		this.virtualUtil = virtualUtil;
	}

	public Database getDatabase() {
		return database;
	}

	public void setDatabase(Database database) {
		this.database = database;
	}

	/**
	 * The idle time after which the user is signed out, in milliseconds.
	 */
	public void setSessionTimeout(int sessionTimeout) {
		this.sessionTimeout = sessionTimeout;
	}

	/**
	 * Fired by VirtualClient for what the remote windows do.
	 */
	public enum VirtualUiAction {
		CLOSE_APPLICATION,
		CLOSE_WINDOW,
		CREATE_NEW_WINDOW,
		DRAW_WINDOW_ICON,
		NEW_WINDOW_FOCUS,
		NEW_WINDOW_TITLE,
		RECREATE_NEW_WINDOW,
		START_CHILD_APPLICATION,
		UPDATE_WINDOWS_FOCUS
	}
}
