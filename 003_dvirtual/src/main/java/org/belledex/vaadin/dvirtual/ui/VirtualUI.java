package org.belledex.vaadin.dvirtual.ui;

import com.vaadin.flow.component.ClickEvent;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEventListener;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.html.Anchor;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.dom.DomListenerRegistration;
import com.vaadin.flow.function.SerializableConsumer;
import com.vaadin.flow.server.Command;
import com.vaadin.flow.server.StreamResource;

import elemental.json.Json;
import elemental.json.JsonArray;
import elemental.json.JsonObject;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.belledex.vaadin.dvirtual.client.VirtualClient;
import org.belledex.vaadin.dvirtual.client.VirtualClient.VirtualClientAction;
import org.belledex.vaadin.dvirtual.database.Database;
import org.belledex.vaadin.dvirtual.database.data.ApplicationData;
import org.belledex.vaadin.dvirtual.database.data.ServerData;
import org.belledex.vaadin.dvirtual.database.data.UserData;
import org.belledex.vaadin.dvirtual.database.data.UserSessionData;
import org.belledex.vaadin.dvirtual.info.ClientProperties;
import org.belledex.vaadin.dvirtual.info.PoweredByBar;
import org.belledex.vaadin.dvirtual.logout.LogOutUserDialog;
import org.belledex.vaadin.dvirtual.runners.CheckBrowserHealthRunner;
import org.belledex.vaadin.dvirtual.runners.ChildApplicationRunner;
import org.belledex.vaadin.dvirtual.runners.CloseDialogChildAppConnectingUtilRunner;
import org.belledex.vaadin.dvirtual.runners.CloseTestApplicationRunner;
import org.belledex.vaadin.dvirtual.runners.CloseWindowsRunner;
import org.belledex.vaadin.dvirtual.runners.DetachServerRunner;
import org.belledex.vaadin.dvirtual.runners.DrawingStartedRunner;
import org.belledex.vaadin.dvirtual.runners.FileDownloadRunner;
import org.belledex.vaadin.dvirtual.runners.FileUploadRunner;
import org.belledex.vaadin.dvirtual.runners.OpenDialogWindowRunner;
import org.belledex.vaadin.dvirtual.runners.StopServerRunner;
import org.belledex.vaadin.dvirtual.runners.TestApplicationRunner;
import org.belledex.vaadin.dvirtual.ui.applications.ApplicationsUI;
import org.belledex.vaadin.dvirtual.ui.bars.applications.ApplicationsBar;
import org.belledex.vaadin.dvirtual.ui.bars.navigation.NavigationBar;
import org.belledex.vaadin.dvirtual.ui.bars.options.OptionsBar;
import org.belledex.vaadin.dvirtual.ui.bars.running.RunningApplicationsBar;
import org.belledex.vaadin.dvirtual.ui.bars.running.WindowsBar;
import org.belledex.vaadin.dvirtual.ui.events.KeyboardEventProcessor;
import org.belledex.vaadin.dvirtual.ui.events.MouseEventProcessor;
import org.belledex.vaadin.dvirtual.ui.events.data.KeyboardEventData;
import org.belledex.vaadin.dvirtual.ui.events.data.MouseClickData;
import org.belledex.vaadin.dvirtual.ui.events.data.MouseMoveData;
import org.belledex.vaadin.dvirtual.ui.events.data.MouseWheelData;
import org.belledex.vaadin.dvirtual.ui.file.DownloadFileDialog;
import org.belledex.vaadin.dvirtual.ui.file.UploadFileDialog;
import org.belledex.vaadin.dvirtual.utils.EncryptionUtil;
import org.belledex.vaadin.dvirtual.utils.NotificationUtil;
import org.belledex.vaadin.dvirtual.utils.VirtualUtil;
import org.belledex.vaadin.dvirtual.utils.dialog.DialogConnectingUtil;
import org.belledex.vaadin.dvirtual.utils.dialog.DialogInfoUtil;
import org.belledex.vaadin.dvirtual.utils.dialog.DialogUserSessionActivationUtil;
import org.belledex.vaadin.dvirtual.xpra.connector.Connector;
import org.belledex.vaadin.dvirtual.xpra.packets.ClientPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientButtonActionPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientClipboardTokenPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientCloseWindowPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientConfigureWindowPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientDamageSequencePacket;
import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientFocusPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientKeyActionPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientPointerPositionPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientWheelMotionPacket;
import org.belledex.vaadin.dvirtual.xpra.window.Window;

import org.belledex.vaadin.dvirtual.client.Command.JS;

/**
 * The desktop of a signed-in user: the navigation, running applications, windows and options bars
 * on top, the applications bar below them, the canvas (or an administration screen) and the
 * powered-by bar. It checks the user's password over SSH, keeps it encrypted in VirtualUtil and
 * signs the user out on request, after the session timeout or when the browser stops answering.
 * Subclasses supply logOut(), which VirtualUtil.logOutUser() reaches.
 * <p>
 * The canvas shows one running application at a time: its VirtualClient connects to the
 * application's xpra session, and dvirtual.js draws the windows and sends what the user does to
 * them back as custom events of the canvas, whose detail holds the keys that the event processors
 * read. Switching to another running application detaches the shown one, whose server keeps running.
 */
public abstract class VirtualUI extends VerticalLayout {

	private static final long serialVersionUID = -2263405713829637544L;

	// User activity is reported to the session timeout at most once in this many milliseconds.
	private static final int ACTIVITY_PERIOD = 1000;

	private static final String EVENT_DETAIL = "event.detail";
	private static final String EVENT_FULL_SCREEN = "event.detail.fullScreen";
	private static final int UNDEFINED_WINDOW = -1;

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
	private RunningApplicationsBar runningApplicationsBar = null;
	private VerticalLayout contentLayout = null;
	private WindowsBar windowsBar = null;

	// The shown running application: its session, the client connected to it (null while none is),
	// and the child application started in it whose window is still to come (0 for none).
	private UserSessionData userSessionData = null;
	private VirtualClient virtualClient = null;
	private long childApplicationId = 0;

	private final KeyboardEventProcessor keyboardEventProcessor = new KeyboardEventProcessor();
	private final MouseEventProcessor mouseEventProcessor = new MouseEventProcessor();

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
		virtualClient = null;
		userSessionData = null;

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

		windowsBar = createWindowsBar();
		runningApplicationsBar = createRunningApplicationsBar();
		final HorizontalLayout barsLayout = new HorizontalLayout(runningApplicationsBar, windowsBar, optionsBar, navigationBar);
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
		if (Objects.nonNull(userData)) {
			activateSessions();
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

		listen("dvirtual-mousemove", this::mouseEvent).throttle(virtualUtil.getMouseMoveThrottlePeriod());
		listen("dvirtual-mouse", this::mouseEvent);
		listen("dvirtual-key", this::keyEvent);
		listen("dvirtual-window", this::windowEvent);
		listen("dvirtual-painted", this::paintedEvent);
		listen("dvirtual-clipboard", detail -> {
			virtualClient.setClipboardData(detail.getString("text"));
			send(new ClientClipboardTokenPacket(detail.getString("text")));
		});
	}

	// A custom event of the canvas from dvirtual.js, handled while a client is connected.
	private DomListenerRegistration listen(String eventType, SerializableConsumer<JsonObject> handler) {
		return canvasUI.getCanvasDiv().getElement().addEventListener(eventType, event -> {
			if (Objects.nonNull(virtualClient)) {
				handler.accept(event.getEventData().getObject(EVENT_DETAIL));
			}
		}).addEventData(EVENT_DETAIL);
	}

	private void send(ClientPacket packet) {
		if (Objects.nonNull(virtualClient) && Objects.nonNull(virtualClient.getSender())) {
			virtualClient.getSender().onSend(packet);
		}
	}

	// Runs the command with the session locked, from any thread.
	private void access(Command command) {
		canvasUI.getUI().ifPresent(ui -> ui.access(command));
	}

	// The pointer on a window's content: a move, a button pressed or released, or the wheel, whose
	// steps are a press and a release of buttons 4 to 7 unless the server takes precise wheel motion.
	private void mouseEvent(JsonObject detail) {
		final Window window = virtualClient.getWindow(Integer.parseInt(detail.getString(MouseEventProcessor.ELEMENT_ID)));
		if (Objects.isNull(window)) {
			return;
		}
		window.setOffset(detail.getNumber("offsetLeft"), detail.getNumber("offsetTop"));
		final String type = detail.getString("type");
		if (MouseEventProcessor.MOUSE_MOVE.equals(type)) {
			final MouseMoveData move = mouseEventProcessor.processMouseMove(virtualClient, detail, clientProperties.isMacOS());
			send(new ClientPointerPositionPacket(move.getId(), move.getX(), move.getY(), move.getModifiers()));
		} else if (MouseEventProcessor.MOUSE_DOWN.equals(type) || MouseEventProcessor.MOUSE_UP.equals(type)) {
			final MouseClickData click = mouseEventProcessor.processMouseClick(virtualClient, detail,
					MouseEventProcessor.MOUSE_DOWN.equals(type), clientProperties.isMacOS());
			send(new ClientButtonActionPacket(click.getId(), click.getX(), click.getY(), click.getButton(), click.getModifiers(),
					click.getButtonPressed()));
		} else {
			for (final Object data : mouseEventProcessor.processMouseWheel(virtualClient, detail, clientProperties.isMacOS())) {
				if (data instanceof MouseWheelData) {
					final MouseWheelData wheel = (MouseWheelData) data;
					send(new ClientWheelMotionPacket(wheel.getId(), wheel.getX(), wheel.getY(), wheel.getButton(),
							wheel.getDistance(), wheel.getModifiers()));
				} else {
					final MouseClickData click = (MouseClickData) data;
					for (final boolean pressed : new boolean[] { true, false }) {
						send(new ClientButtonActionPacket(click.getId(), click.getX(), click.getY(), click.getButton(),
								click.getModifiers(), pressed));
					}
				}
			}
		}
	}

	// A key pressed or released in the focused window; on macOS a key pressed with Meta is also
	// released at once (getKeyPressed2).
	private void keyEvent(JsonObject detail) {
		final Window window = virtualClient.getWindow(Integer.parseInt(detail.getString(MouseEventProcessor.ELEMENT_ID)));
		final KeyboardEventData key = Objects.isNull(window) ? null : keyboardEventProcessor.process(detail,
				window.getModifiersMap(), KeyboardEventProcessor.KEYBOARD_KEYDOWN.equals(detail.getString("type")),
				clientProperties.isWindowsOS(), clientProperties.isMacOS());
		if (Objects.nonNull(key)) {
			for (final Boolean pressed : new Boolean[] { key.getKeyPressed1(), key.getKeyPressed2() }) {
				if (Objects.nonNull(pressed)) {
					send(new ClientKeyActionPacket(window.getId(), key.getKeyCode(), key.getKeyValue(), key.getKeyName(),
							key.getKeyString(), key.getModifiers(), pressed));
				}
			}
		}
	}

	// The user focused, closed, moved, resized, maximized or restored a window in the browser.
	private void windowEvent(JsonObject detail) {
		final Window window = virtualClient.getWindow((int) detail.getNumber("id"));
		if (Objects.isNull(window)) {
			return;
		}
		final String action = detail.getString("action");
		if ("focus".equals(action)) {
			send(new ClientFocusPacket(window.getId()));
		} else if ("close".equals(action)) {
			send(new ClientCloseWindowPacket(window.getId()));
		} else {
			window.setMaximized(detail.getBoolean("maximized"));
			send(new ClientConfigureWindowPacket(window.getId(), (int) detail.getNumber("x"), (int) detail.getNumber("y"),
					(int) detail.getNumber("width"), (int) detail.getNumber("height")));
			windowsBar.setWindowMaximized(window.getId(), window.isMaximized());
			if (virtualClient.isNormalWindow(window)) {
				updateStatus(window.getId(), window.isMaximized());
			}
		}
	}

	// dvirtual.js painted a draw: the server gets its damage-sequence acknowledgements with the time
	// painting took. A window's first picture shows it, and a normal window gets the focus; drawing
	// has started (VirtualClientRunner closes the connecting dialog).
	private void paintedEvent(JsonObject detail) {
		final Window window = virtualClient.getWindow((int) detail.getNumber("id"));
		if (Objects.isNull(window)) {
			return;
		}
		final JsonArray acks = detail.getArray("acks");
		for (int index = 0; index < acks.length(); index++) {
			final JsonArray ack = acks.getArray(index);
			send(new ClientDamageSequencePacket(window.getId(), (int) ack.getNumber(1), (int) ack.getNumber(2),
					(int) ack.getNumber(0),
					Math.round(detail.getNumber("time") * ClientDamageSequencePacket.SEQUENCE_FRAME_TIME_FACTOR), null));
		}
		virtualUtil.setDrawingStarted(true);
		virtualClient.setUpdateEnabled(true);
		if (!window.isVisible()) {
			window.setVisible(true);
			window.setDrawingStarted(true);
			if (virtualClient.isNormalWindow(window)) {
				send(new ClientFocusPacket(window.getId()));
			}
		}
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
					detachOldApplication();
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
		detachOldApplication();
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

			// The canvas comes back with the applications that the user may run now.
			@Override
			public void removeComponent(Component component) {
				contentLayout.remove(component);
				canvasUI.setVisible(true);
				applicationsBar.refresh();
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
						virtualUtil.getDesktopHeight(), UNDEFINED_WINDOW, false, null), dialogConnectingUtil);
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

	// The callbacks of the bars below act on the running applications and their windows.
	private ApplicationsBar createApplicationsBar() {
		return new ApplicationsBar(database, canvasUI.getCanvasId(), virtualUtil) {
			private static final long serialVersionUID = -1391524802869962358L;

			@Override
			public void runApplication(long userSessionId, DialogConnectingUtil dialogConnectingUtil) {
				VirtualUI.this.runApplication(userSessionId, dialogConnectingUtil);
			}

			// Called on every change of the bar's selection, also right after an application was
			// chosen: the windows of the shown application stay.
			@Override
			public void closeChildWindows() {
			}

			@Override
			public void detachOldApplication() {
				VirtualUI.this.detachOldApplication();
			}
		};
	}

	private RunningApplicationsBar createRunningApplicationsBar() {
		return new RunningApplicationsBar(virtualUtil) {
			private static final long serialVersionUID = 6181869400693036254L;

			// The shown application's windows are asked to close (CloseWindowsRunner) under a progress
			// dialog (VirtualClient, ClosingApplicationRunner), which stops its server if they have not
			// closed within 30 seconds; its server ends with its last window (closeApplication).
			@Override
			public void closeRunningApplication() {
				if (Objects.nonNull(virtualClient)) {
					virtualUtil.setRunningApplicationInClosingProcess(true);
					virtualClient.virtualClientAction(UNDEFINED_WINDOW, VirtualClientAction.CLOSE_APPLICATION);
					virtualUtil.startRunnerService(new CloseWindowsRunner(virtualClient));
				}
			}

			@Override
			public void closeOldAndOpenNewRunningApplication() {
				openRunningApplication(getActiveRunningApplicationId(), null);
			}
		};
	}

	// The windows bar's actions go through dvirtual.js, which maximizes and restores the window, and
	// come back as window events.
	private WindowsBar createWindowsBar() {
		return new WindowsBar(virtualUtil) {
			private static final long serialVersionUID = -8837373497460934216L;

			@Override
			public void windowsBarAction(int id, WindowsBarAction windowsBarAction) {
				final var canvas = canvasUI.getCanvasDiv().getElement();
				canvas.executeJs(JS.WINDOW_ACTION, canvas, id, windowsBarAction.name());
			}
		};
	}

	// The user's applications left running on another desktop (sessions of another canvas) are taken
	// over with their tabs when the user connects to them; the last one is shown.
	private void activateSessions() {
		final List<UserSessionData> userSessionDatas = database.getAllUserSessions(userData).stream()
				.filter(data -> !StringUtils.equals(data.getCanvasId(), canvasUI.getCanvasId())).collect(Collectors.toList());
		if (userSessionDatas.isEmpty()) {
			return;
		}
		final DialogUserSessionActivationUtil dialog = new DialogUserSessionActivationUtil(userSessionDatas, virtualUtil) {
			private static final long serialVersionUID = 8214066370582211371L;

			@Override
			public void activateSession(String userSessionCanvasId) {
				close();
				userSessionDatas.stream().filter(data -> StringUtils.equals(data.getCanvasId(), userSessionCanvasId))
						.forEach(data -> {
							data.setCanvasId(canvasUI.getCanvasId());
							database.updateUserSession(data);
							addRunningApplication(data);
						});
				openRunningApplication(runningApplicationsBar.getActiveRunningApplicationId(), null);
			}
		};
		// opened once the desktop is shown
		final UI ui = UI.getCurrent();
		virtualUtil.startRunnerService(new OpenDialogWindowRunner() {
			@Override
			public void openDialogWindow() {
				ui.access(dialog::open);
			}
		});
	}

	private boolean addRunningApplication(UserSessionData data) {
		return runningApplicationsBar.addRunningApplication(data.getId(), data.getApplicationData().getName(),
				data.getApplicationData().getIconData());
	}

	// An application started, chosen again or to be joined by a child application: a new one gets
	// its tab and is shown; another running one is shown through its tab; the shown one starts the
	// pending child application, or else its windows get the focus as the session status orders them.
	private void runApplication(long userSessionId, DialogConnectingUtil dialogConnectingUtil) {
		final UserSessionData data = database.getUserSession(userSessionId);
		if (Objects.isNull(data)) {
			return;
		}
		if (Objects.nonNull(virtualClient) && userSessionId == userSessionData.getId()) {
			if (virtualUtil.haveToStartChildApplication()) {
				virtualClient.virtualClientAction(UNDEFINED_WINDOW, VirtualClientAction.START_CHILD_APPLICATION);
			} else {
				final var canvas = canvasUI.getCanvasDiv().getElement();
				canvas.executeJs(JS.UPDATE_WINDOWS_FOCUS, canvas, data.getStatus());
			}
		} else if (addRunningApplication(data)) {
			openRunningApplication(userSessionId, dialogConnectingUtil);
		} else {
			runningApplicationsBar.setRunningApplicationInactive();
			runningApplicationsBar.setRunningApplicationActive(userSessionId);
		}
	}

	// The shown application is detached; its xpra server keeps running.
	private void detachOldApplication() {
		if (Objects.nonNull(virtualClient)) {
			virtualClient.detachServer();
			virtualClient = null;
		}
		windowsBar.closeAllWindows();
	}

	// Shows a running application: once the connection of the one shown before has ended
	// (DetachServerRunner), a new client connects to its session.
	private void openRunningApplication(long userSessionId, DialogConnectingUtil dialogConnectingUtil) {
		detachOldApplication();
		runningApplicationsBar.setOldRunningApplicationId(userSessionId);
		virtualUtil.startRunnerService(new DetachServerRunner(virtualUtil) {
			@Override
			public void serverDetached() {
				access(() -> connect(database.getUserSession(userSessionId), dialogConnectingUtil));
			}
		});
	}

	// The windows stay hidden until drawing has started (DrawingStartedRunner); the windows of a
	// session started before keep their places, maximized ones come back maximized (the session
	// status, read by Client), and only the windows of a new application are centred.
	private void connect(UserSessionData data, DialogConnectingUtil dialogConnectingUtil) {
		if (Objects.isNull(data) || Objects.nonNull(virtualClient)) {
			return;
		}
		userSessionData = data;
		virtualUtil.setDrawingStarted(false);
		virtualUtil.setWindowsStatus(data.getStatus());
		final var canvas = canvasUI.getCanvasDiv().getElement();
		canvas.executeJs(JS.ALL_WINDOWS_VISIBLE, canvas, false);
		virtualClient = createVirtualClient();
		virtualClient.setWindowAutoCenterEnabled(Objects.nonNull(dialogConnectingUtil));
		virtualClient.connect(data.getServerData().getAddress(), data.getPort(), database, data, dialogConnectingUtil);
		virtualUtil.startRunnerService(new DrawingStartedRunner(virtualUtil) {
			@Override
			public void drawingStarted() {
				access(() -> {
					windowsBar.setAllWindowsVisible();
					canvas.executeJs(JS.ALL_WINDOWS_VISIBLE, canvas, true);
					optionsBar.setArrangeWindowsButtonEnabled(true);
					optionsBar.setScreenshotEnabled(true);
					optionsBar.setUploadButtonEnabled(true);
					optionsBar.setDownloadButtonEnabled(true);
				});
			}
		});
	}

	// A client's actions count while it is the connected one. Its connecting dialog closes once the
	// application's window is drawn (VirtualClientRunner).
	private VirtualClient createVirtualClient() {
		final VirtualClient client = new VirtualClient(canvasUI.getCanvasDiv(), clientProperties, virtualUtil) {
			private static final long serialVersionUID = -3387441950244361376L;

			@Override
			public void virtualUiAction(Integer windowId, VirtualUiAction virtualUiAction, Object... data) {
				if (this == virtualClient) {
					VirtualUI.this.virtualUiAction(windowId, virtualUiAction, data);
				}
			}

			@Override
			protected void windowCreatedProcessor(boolean windowCreated, String errorMessage) {
				final Connector connector = getConnector();
				if (windowCreated && Objects.nonNull(connector)) {
					access(connector.getDialogConnectingUtil()::close);
				}
			}
		};
		// windows left on the canvas by the application shown before go when the first one comes
		client.setOldRunningApplicationDetached(false);
		return client;
	}

	private void virtualUiAction(int windowId, VirtualUiAction virtualUiAction, Object... data) {
		final Window window = virtualClient.getWindow(windowId);
		switch (virtualUiAction) {
		case CLOSE_APPLICATION:
			closeApplication(false);
			break;
		case CLOSE_WINDOW:
			if (windowId == UNDEFINED_WINDOW) {
				closeApplication(true);
			} else {
				windowsBar.closeWindow(windowId);
				updateStatus(windowId, null);
				database.removeUserSessionApplication(userSessionData.getId(), windowId);
			}
			break;
		case CREATE_NEW_WINDOW:
			windowsBar.createNewWindow(windowId, window.getTitle(), window.getWindowType(), window.getIcon(),
					window.isMaximized());
			updateStatus(windowId, window.isMaximized());
			if (childApplicationId != 0) {
				database.addUserSessionApplication(userSessionData.getId(), childApplicationId, windowId,
						userSessionData.getUserData().getId());
				childApplicationId = 0;
			}
			break;
		case DRAW_WINDOW_ICON:
		case NEW_WINDOW_TITLE:
			windowsBar.updateWindow(windowId, (String) data[0], (byte[]) data[1]);
			break;
		case NEW_WINDOW_FOCUS:
			windowsBar.setNewWindowFocus(windowId);
			windowsBar.setWindowMaximized(windowId, (boolean) data[0]);
			updateStatus(windowId, (boolean) data[0]);
			break;
		case RECREATE_NEW_WINDOW:
			openRunningApplication(userSessionData.getId(), null);
			break;
		case START_CHILD_APPLICATION:
			startChildApplication();
			break;
		case UPDATE_WINDOWS_FOCUS:
			final var canvas = canvasUI.getCanvasDiv().getElement();
			canvas.executeJs(JS.UPDATE_WINDOWS_FOCUS, canvas, database.getUserSession(userSessionData.getId()).getStatus());
			break;
		default:
			break;
		}
	}

	// The shown application ended (its server shut down: its session records go with
	// StopServerRunner) or left this desktop: its connection, windows and tab go, and the tab beside
	// it, if any, is shown.
	private void closeApplication(boolean serverShutdown) {
		virtualUtil.setRunningApplicationInClosingProcess(false);
		if (serverShutdown) {
			virtualClient.stopServer();
		}
		detachOldApplication();
		optionsBar.setArrangeWindowsButtonEnabled(false);
		optionsBar.setScreenshotEnabled(false);
		optionsBar.setUploadButtonEnabled(false);
		optionsBar.setDownloadButtonEnabled(false);
		runningApplicationsBar.removeRunningApplication(userSessionData.getId());
	}

	// The session keeps its windows as "-id;", "+id;" when maximized, the focused one last, and its
	// first window, which ApplicationsBar reads when the application is chosen again; a closed window
	// (null) leaves the status.
	private void updateStatus(int windowId, Boolean maximized) {
		final UserSessionData data = database.getUserSession(userSessionData.getId());
		if (Objects.nonNull(data)) {
			final String status = StringUtils.remove(StringUtils.remove(StringUtils.defaultString(data.getStatus()),
					"-" + windowId + ";"), "+" + windowId + ";");
			data.setStatus(Objects.isNull(maximized) ? status : status + (maximized ? "+" : "-") + windowId + ";");
			data.setWindowId(Objects.requireNonNullElse(data.getWindowId(), windowId));
			data.setUpdated(new Date());
			database.updateUserSession(data);
		}
	}

	// The pending child application starts in the shown session (same instance) under a progress
	// dialog, which closes once it draws; its first window is recorded for it (CREATE_NEW_WINDOW).
	private void startChildApplication() {
		childApplicationId = virtualUtil.getChildApplicationId();
		final DialogConnectingUtil dialog = new DialogConnectingUtil(virtualUtil.getTranslation("application.start"),
				virtualUtil.getTranslation("button.close"));
		dialog.setButtonsVisible(false);
		dialog.open();
		virtualUtil.startRunnerService(new ChildApplicationRunner(userSessionData,
				database.getApplication(childApplicationId).getCommand(), virtualClient, virtualUtil) {
			@Override
			public void applicationStarted() {
				virtualUtil.resetChildApplicationId();
			}

			@Override
			public void startError() {
				virtualUtil.resetChildApplicationId();
				access(() -> {
					dialog.setMessage(virtualUtil.getTranslation("application.run.error.start"));
					dialog.setButtonsVisible(true);
				});
			}
		});
		virtualUtil.startRunnerService(new CloseDialogChildAppConnectingUtilRunner(virtualClient) {
			@Override
			public void closeDialog() {
				access(dialog::close);
			}
		});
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

			// Uploads and downloads go to the server of the running application. A downloaded file
			// reaches the browser through a link that saves it under its own name.
			@Override
			public void downloadFile() {
				if (isDownloadButtonEnabled()) {
					new DownloadFileDialog(userSessionData, virtualUtil) {
						private static final long serialVersionUID = -5496205420516236517L;

						@Override
						public void downloadingFile(String filePath) {
							final FileDownloadRunner runner = new FileDownloadRunner(virtualUtil, userSessionData) {
								@Override
								public void downloadingFile(StreamResource resource, String fileName) {
									access(() -> {
										final Anchor anchor = new Anchor(resource, "");
										anchor.getElement().setAttribute("download", fileName);
										add(anchor);
										anchor.getElement().executeJs(JS.ANCHOR_CLICK, anchor.getElement());
									});
								}

								@Override
								public void startDownloadingFile() {
								}

								@Override
								public void stopDownloadingFile() {
								}
							};
							runner.setDownloadedFileName(filePath);
							virtualUtil.startFileDownloadService(runner);
						}
					}.open();
				}
			}

			// "Uploading..." shows from the start of the upload until the file is on the server, where
			// it is then selected in the folder shown. A failed transfer shows the upload error instead.
			@Override
			public void uploadFile() {
				if (isUploadButtonEnabled()) {
					new UploadFileDialog(userSessionData, virtualUtil) {
						private static final long serialVersionUID = 2807950126624178455L;

						private DialogConnectingUtil uploadingDialog = null;

						@Override
						public void prepareUploadingFile() {
							uploadingDialog = new DialogConnectingUtil(virtualUtil.getTranslation("data.upload"),
									virtualUtil.getTranslation("button.close"));
							uploadingDialog.setProgressBarVisible(false);
							uploadingDialog.open();
						}

						@Override
						public void uploadingFile(String tmpFilePath, String destination) {
							final FileUploadRunner runner = new FileUploadRunner(virtualUtil, userSessionData) {
								@Override
								public void startUploadingFile() {
								}

								@Override
								public void stopUploadingFile(String fileName) {
									access(() -> {
										if (Objects.nonNull(uploadingDialog)) {
											uploadingDialog.close();
										}
										if (Objects.isNull(fileName)) {
											new DialogInfoUtil(virtualUtil.getTranslation("data.error.upload"), virtualUtil.getTranslation("button.close")).open();
										}
										select(fileName);
									});
								}
							};
							runner.setUploadedFileName(tmpFilePath, destination);
							virtualUtil.startFileUploadService(runner);
						}
					}.open();
				}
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
