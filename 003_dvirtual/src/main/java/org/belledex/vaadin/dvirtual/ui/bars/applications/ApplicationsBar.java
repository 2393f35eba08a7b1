/*
 * Shows the applications a user may start as a row of dark-themed tabs. When a tab is picked, it
 * decides whether to focus a window already open, join an existing user session, refuse with a
 * dialog, or start a new session on a server. setUserData must be called first: it stores the user
 * and builds the tabs, and the selection listener sends each pick to selectApplication. That
 * method reads sessions, per-session application records and server load from the Database. It
 * ends in an info dialog, in the subclass's runApplication, or in an ApplicationRunner started
 * through VirtualUtil.
 */
package org.belledex.vaadin.dvirtual.ui.bars.applications;

import com.vaadin.flow.component.ComponentEventListener;
import com.vaadin.flow.component.DetachEvent;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Image;
import com.vaadin.flow.component.html.Label;
import com.vaadin.flow.component.icon.IronIcon;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.tabs.Tab;
import com.vaadin.flow.component.tabs.Tabs;
import com.vaadin.flow.server.InputStreamFactory;
import com.vaadin.flow.server.StreamResource;
import com.vaadin.flow.shared.Registration;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.belledex.vaadin.dvirtual.database.Database;
import org.belledex.vaadin.dvirtual.database.data.ApplicationData;
import org.belledex.vaadin.dvirtual.database.data.ApplicationsGroupData;
import org.belledex.vaadin.dvirtual.database.data.IconData;
import org.belledex.vaadin.dvirtual.database.data.ServerData;
import org.belledex.vaadin.dvirtual.database.data.ServersGroupData;
import org.belledex.vaadin.dvirtual.database.data.UserApplicationData;
import org.belledex.vaadin.dvirtual.database.data.UserApplicationsGroupData;
import org.belledex.vaadin.dvirtual.database.data.UserData;
import org.belledex.vaadin.dvirtual.database.data.UserSessionApplicationData;
import org.belledex.vaadin.dvirtual.database.data.UserSessionData;
import org.belledex.vaadin.dvirtual.runners.ApplicationRunner;
import org.belledex.vaadin.dvirtual.runners.TooltipRunner;
import org.belledex.vaadin.dvirtual.utils.VirtualUtil;
import org.belledex.vaadin.dvirtual.utils.dialog.DialogConnectingUtil;
import org.belledex.vaadin.dvirtual.utils.dialog.DialogInfoUtil;

public abstract class ApplicationsBar extends HorizontalLayout {

	private static final long serialVersionUID = 5943799470555438114L;

	/**
	 * FIRST_ELEMENT is also used in arithmetic: FIRST_ELEMENT + 1 picks the second part of an icon
	 * name, and length - FIRST_ELEMENT - 1 picks the last status entry.
	 */
	private static final int FIRST_ELEMENT = 0;

	private static final int NO_APPLICATIONS = 0;
	private static final int NO_SERVERS = 0;
	private static final int ONLY_ONE_SERVER = 1;

	/**
	 * Passing -1 to Tabs.setSelectedIndex clears the selection. As a tab id fallback, its string
	 * "-1" fails StringUtils.isNumeric, so a tab without an id is ignored.
	 */
	private static final Integer UNSELECTED_TAB = -1;
	/**
	 * Marks that no window was found; parsed window ids go through Math.abs, so -1 cannot clash
	 * with one of them.
	 */
	private static final Integer UNSELECTED_WINDOW = -1;

	private static final String ATTRIBUTE_THEME = "theme";
	private static final String ATTRIBUTE_THEME_VALUE = "dark";

	private static final String CLASS_APPLICATION = "application";
	private static final String CLASS_APPLICATIONS_BAR = "applications-bar";
	private static final String CLASS_ICON = "icon";
	private static final String CLASS_LABEL = "label";

	private static final String ICON_NAME_SEPARATOR = ":";

	/**
	 * A status string has one entry per window: a "-" prefix for a window that is not maximized,
	 * "+" for a maximized one, and each entry ends with ";". Example: window 12 maximized gives
	 * "+12;".
	 */
	private static final String MAXIMIZED_NO_INDICATOR = "-%s;";
	private static final String MAXIMIZED_YES_INDICATOR = "+%s;";

	/**
	 * Every window entry ends with this separator, so counting it in a status string counts the
	 * open windows.
	 */
	private static final String STRING_ARRAY_SPLITTER = ";";

	/**
	 * True while refresh rebuilds the tabs, so selection events fired by removing and re-adding
	 * tabs start nothing.
	 */
	private boolean refreshingBar;
	/**
	 * Sessions whose canvasId matches this value belong to this bar; a matching session found
	 * elsewhere leaves its id at 0, which ends in an error dialog instead of running it.
	 */
	private String canvasId;

	/**
	 * Holds the latest runner started for a new session; it is transient, so serialization leaves
	 * it out.
	 */
	private transient ApplicationRunner applicationRunner;
	private Database database;
	private UserData userData;
	private VirtualUtil virtualUtil;

	private Tabs tabs;
	/**
	 * Kept so each rebuild can remove the old listener before adding a new one; otherwise every
	 * rebuild would add another listener and one click would run selectApplication several times.
	 */
	private Registration selectedChangeRegistration;

	/**
	 * The single Tabs child is created here and kept for the bar's lifetime; only its tabs are
	 * removed and rebuilt.
	 */
	protected ApplicationsBar(Database database, String canvasId, VirtualUtil virtualUtil) {
		this.refreshingBar = false;
		this.canvasId = null;

		this.applicationRunner = null;
		this.database = null;
		this.userData = null;
		this.virtualUtil = null;

		this.tabs = null;

		setJustifyContentMode(JustifyContentMode.CENTER);
		setMargin(false);
		setPadding(false);
		setSpacing(false);
		setSizeUndefined();

		addClassNames(CLASS_APPLICATIONS_BAR);

		this.database = database;
		this.canvasId = canvasId;
		this.virtualUtil = virtualUtil;

		tabs = new Tabs();
		tabs.getElement().setAttribute(ATTRIBUTE_THEME, ATTRIBUTE_THEME_VALUE);

		add(tabs);
	}

	/**
	 * Shows the given existing session in this canvas. It is called with a null dialog when an
	 * existing session is reused, and with the runner's connecting dialog once a new session has
	 * started.
	 */
	public abstract void runApplication(long userSessionId, DialogConnectingUtil dialogConnectingUtil);

	/**
	 * Invoked on every tab selection change, before the picked application is handled.
	 */
	public abstract void closeChildWindows();

	/**
	 * Invoked just before a newly started session is shown through runApplication.
	 */
	public abstract void detachOldApplication();

	/**
	 * Returns the enabled servers of the application's server groups that the database does not
	 * report as full. Servers where this user already runs this application are dropped too when
	 * onlyFreeServers is set, or when the application auto-selects servers and is not
	 * same-instance. Example: enabled servers 1, 2 and 3, server 3 full, a session of this app on
	 * server 1, gives [2]. In the auto-select case, if every free server already runs the app, all
	 * free servers are returned instead.
	 */
	private List<ServerData> getAvailableServers(ApplicationData applicationData, List<UserSessionData> userSessionDatas,
			boolean onlyFreeServers) {
		// A server that appears in several enabled groups is added once per group.
		List<Long> availableServerIds = new ArrayList<>();
		for (ServersGroupData serversGroupData : applicationData.getServersGroupDatas()) {
			availableServerIds
					.addAll(serversGroupData.getServerDatas().stream().filter(Objects::nonNull)
							.filter(ServerData::isEnabled).mapToLong(ServerData::getId).boxed()
							.collect(Collectors.toList()));
		}
		// Skips the database call when no server is enabled.
		List<Long> serverWithMaxUsersIds = CollectionUtils.isEmpty(availableServerIds) ? new ArrayList<>()
				: database.getServerWithMaxUsersIds((availableServerIds.toArray(Long[]::new)));
		List<Long> freeServerIds = new ArrayList<>(CollectionUtils.removeAll(availableServerIds, serverWithMaxUsersIds));

		if (applicationData.isServerAutoSelect() && applicationData.isNotSameInstance()) {
			// This copy is taken before the user's servers are removed; it is the fallback when
			// every free server already runs this application.
			List<Long> ids = new ArrayList<>(freeServerIds);
			userSessionDatas.forEach(
					userSessionData -> freeServerIds.removeIf(freeServerId -> Objects.equals(userSessionData.getApplicationData(),
							applicationData) && Objects.equals(freeServerId, userSessionData.getServerData().getId())));
			if (CollectionUtils.isNotEmpty(freeServerIds)) {
				return database.getServers(freeServerIds.toArray(Long[]::new));
			} else if (CollectionUtils.isNotEmpty(ids)) {
				return database.getServers(ids.toArray(Long[]::new));
			}
		} else if (CollectionUtils.isNotEmpty(freeServerIds) && onlyFreeServers) {
			userSessionDatas.forEach(
					userSessionData -> freeServerIds.removeIf(freeServerId -> Objects.equals(userSessionData.getApplicationData(),
							applicationData) && Objects.equals(freeServerId, userSessionData.getServerData().getId())));
			if (CollectionUtils.isNotEmpty(freeServerIds)) {
				return database.getServers(freeServerIds.toArray(Long[]::new));
			}
		} else if (CollectionUtils.isNotEmpty(freeServerIds)) {
			// Without onlyFreeServers, every free server is returned, including ones where the
			// user already runs the application.
			return database.getServers(freeServerIds.toArray(Long[]::new));
		}
		return new ArrayList<>();
	}

	/**
	 * Builds one tab per enabled application the user may run, whether assigned directly or
	 * through an enabled application group. distinct() drops an application reached both ways, and
	 * the tabs are then sorted by name. Each tab's id is the application id, which the selection
	 * listener parses back.
	 */
	private void addApplications() {
		List<ApplicationData> applicationDatas = new ArrayList<>();
		applicationDatas.addAll(database.getUserApplications(userData).stream().filter(Objects::nonNull)
				.map(UserApplicationData::getApplicationData).filter(ApplicationData::isEnabled)
				.collect(Collectors.toList()));
		applicationDatas.addAll(database.getUserApplicationGroups(userData).stream().filter(Objects::nonNull)
				.map(UserApplicationsGroupData::getApplicationsGroupData).filter(ApplicationsGroupData::isEnabled)
				.flatMap(data -> data.getApplicationDatas().stream()).filter(ApplicationData::isEnabled)
				.collect(Collectors.toList()));

		applicationDatas.stream().distinct().sorted(Comparator.comparing(ApplicationData::getName))
				.forEach(applicationData -> {
					Div div = new Div();
					IconData iconData = applicationData.getIconData();
					if (Objects.nonNull(iconData)) {
						// Without icon bytes, the name refers to an IronIcon. Example:
						// "vaadin:desktop" gives collection "vaadin" and icon "desktop"; a name
						// without ":" is passed as both.
						if (Objects.isNull(iconData.getIcon())) {
							// icon name is either "collection:icon" or a plain name
							String iconName = iconData.getName();
							IronIcon ironIcon = new IronIcon(iconName.contains(ICON_NAME_SEPARATOR)
									? iconName.split(ICON_NAME_SEPARATOR)[FIRST_ELEMENT] : iconName,
									iconName.contains(ICON_NAME_SEPARATOR)
											? iconName.split(ICON_NAME_SEPARATOR)[FIRST_ELEMENT + 1] : iconName);
							ironIcon.addClassName(CLASS_ICON);
							div.add(ironIcon);
						} else {
							// Icon bytes are served through a StreamResource named after the icon;
							// the cast makes the lambda serializable along with the resource.
							StreamResource streamResource = new StreamResource(iconData.getName(),
									(InputStreamFactory & Serializable) () -> new ByteArrayInputStream(iconData.getIcon()));
							Image image = new Image(streamResource, iconData.getName());
							image.addClassName(CLASS_ICON);
							div.add(image);
						}
					}
					Label label = new Label(applicationData.getName());
					label.addClassName(CLASS_LABEL);
					div.add(label);
					Tab tab = new Tab(div);
					tab.addClassName(CLASS_APPLICATION);
					tab.setId(Long.toString(applicationData.getId()));
					tabs.add(tab);
					// The tooltip text is the note, or the name when the note is blank; each
					// tooltip runs as a runner service.
					if (virtualUtil.isTooltipsVisible()) {
						TooltipRunner tooltipRunner = new TooltipRunner(tab,
								StringUtils.defaultIfBlank(applicationData.getNote(), applicationData.getName()),
								UI.getCurrent());
						virtualUtil.startRunnerService(tooltipRunner);
					}
				});
		// Clears the selection, so no application starts and the first click on any tab counts as
		// a change.
		tabs.setSelectedIndex(UNSELECTED_TAB);
		if (Objects.nonNull(selectedChangeRegistration)) {
			selectedChangeRegistration.remove();
		}
		selectedChangeRegistration = tabs.addSelectedChangeListener((ComponentEventListener & Serializable) event -> {
			Tab tab = ((Tabs) event.getSource()).getSelectedTab();
			closeChildWindows();
			// While refreshing, or when no tab is selected, nothing starts; child windows are
			// still closed and the bars are re-enabled.
			if (!refreshingBar && Objects.nonNull(tab)) {
				String applicationIdString = tab.getId().orElse(Integer.toString(UNSELECTED_TAB));
				// Tabs without a numeric id, including the "-1" fallback, are ignored and keep
				// their selection.
				if (StringUtils.isNumeric(applicationIdString)) {
					int applicationId = Integer.parseInt(applicationIdString);
					if (applicationId != UNSELECTED_TAB) {
						selectApplication(userData, applicationId);
					}
					// The selection is reset after each pick, so clicking the same tab again is
					// again a change and fires this listener.
					tabs.setSelectedIndex(UNSELECTED_TAB);
				}
			}
			// Runs on every selection change and re-enables the bars in the browser page.
			UI.getCurrent().getPage().executeJs("disableBars($0)", false);
		});
	}

	/**
	 * Empties the tabs; the listener registration stays and is replaced on the next
	 * addApplications.
	 */
	private void removeApplications() {
		tabs.removeAll();
	}

	/**
	 * Must be called before any tab selection, since addApplications and selectApplication read
	 * this user.
	 */
	public void setUserData(UserData userData) {
		this.userData = userData;
		addApplications();
	}

	/**
	 * Decides how to open the application, in this order: focus a window already showing it
	 * (one-instance), refuse when the canvas holds the allowed number of windows, join an existing
	 * session (same-instance), or start a new session on a free server. A session found only on
	 * another canvas keeps id 0 and ends in an error dialog. A record pointing to a missing
	 * session sets the id to null, which gives the connect error.
	 */
	public void selectApplication(UserData userData, long applicationId) {
		// Windows on this canvas are counted from the session status strings; e.g. statuses
		// "-12;+15;" and "-20;" count 3.
		List<UserSessionData> userSessionDatas = database.getAllUserSessions(canvasId);
		int numberOfRunningApplications = NO_APPLICATIONS;
		for (UserSessionData userSessionData : userSessionDatas) {
			numberOfRunningApplications += StringUtils.countMatches(userSessionData.getStatus(),
					STRING_ARRAY_SPLITTER);
		}
		ApplicationData applicationData = database.getApplication(applicationId);
		// From here the list holds all sessions of the user, across canvases, not only this
		// canvas.
		userSessionDatas = database.getAllUserSessions(userData);
		if (Objects.nonNull(userData) && Objects.nonNull(applicationData)) {
			List<UserSessionApplicationData> userSessionApplicationDatas = database.getUserSessionApplications(userData);

			boolean sameInstanceActive = false;
			Long sameInstanceUserSessionId = 0L;
			// When all applications must run in one instance, the user's first session is reused.
			// The application's one-instance flag is forced on in memory unless the app is neither
			// same-instance nor one-instance, so a window already showing it is focused instead.
			if (virtualUtil.isAllRunningInSameInstance() && CollectionUtils.isNotEmpty(userSessionDatas)) {
				applicationData.setOneInstance(
						(!applicationData.isSameInstance() && !applicationData.isOneInstance())
								? applicationData.getOneInstance() : ApplicationData.ONE_INSTANCE_ENABLED);
				UserSessionData userSessionData = userSessionDatas.get(FIRST_ELEMENT);
				sameInstanceUserSessionId = StringUtils.equals(canvasId, userSessionData.getCanvasId())
						? userSessionData.getId() : sameInstanceUserSessionId;
				sameInstanceActive = true;
			}
			boolean applicationSameInstanceActive = false;
			if (!sameInstanceActive && CollectionUtils.isNotEmpty(userSessionDatas)) {
				// At the window limit the application is treated as one-instance, so an existing
				// window can still be focused; if none is found, the limit dialog follows.
				if (numberOfRunningApplications >= userData.getMaxApplications()) {
					applicationData.setOneInstance(ApplicationData.ONE_INSTANCE_ENABLED);
				} else {
					List<UserSessionData> sessionDatas = userSessionDatas;
					List<ServerData> availableServers = getAvailableServers(applicationData, userSessionDatas, false);
					// Collects the servers where this application already runs, as a session's
					// main window or as a child window in the session application records; the
					// LinkedHashSet then drops duplicates and keeps their order.
					List<ServerData> allActiveServers = userSessionDatas.stream()
							.filter(data -> Objects.nonNull(data.getWindowId()))
							.filter(data -> data.getApplicationData().getId() == applicationId)
							.map(UserSessionData::getServerData).collect(Collectors.toList());
					userSessionApplicationDatas.stream()
							.filter(data -> data.getApplicationId() == applicationId).forEach(data -> sessionDatas
									.stream().filter(d -> Objects.equals(d.getId(), data.getUserSessionId()))
									.forEach(d -> allActiveServers.add(d.getServerData())));
					List<ServerData> activeServers = new ArrayList<>(new LinkedHashSet<>(allActiveServers));
					// For a same-instance application that is active on as many servers as are
					// available, control goes to the one-instance search below.
					if (applicationData.isSameInstance()) {
						applicationSameInstanceActive = (availableServers.size() > NO_SERVERS
								&& activeServers.size() == availableServers.size());
					} else if (applicationData.isNotSameInstance() && availableServers.size() > NO_SERVERS
							&& activeServers.size() == availableServers.size()
							&& CollectionUtils.containsAll(activeServers, availableServers)) {
						// For other applications that are active on every available server, the
						// last matching session is joined instead of starting a new one.
						UserSessionData userSessionData = userSessionDatas.stream()
								.filter(data -> CollectionUtils.containsAny(activeServers, data.getServerData()))
								.reduce((first, second) -> second).orElse(null);
						if (Objects.nonNull(userSessionData)) {
							applicationData
									.setOneInstance((!applicationData.isSameInstance() && !applicationData.isOneInstance())
											? applicationData.getOneInstance() : ApplicationData.ONE_INSTANCE_ENABLED);
							sameInstanceUserSessionId = StringUtils.equals(canvasId, userSessionData.getCanvasId())
									? userSessionData.getId() : sameInstanceUserSessionId;
							sameInstanceActive = true;
						}
					}
				}
			}
			boolean oneInstanceActive = false;
			Long oneInstanceUserSessionId = 0L;
			// Searches sessions newest first for a window of this application and stops at the
			// first one found.
			if (CollectionUtils.isNotEmpty(userSessionDatas) && (applicationSameInstanceActive || applicationData.isOneInstance())) {
				int newWindowFocusId = UNSELECTED_WINDOW;
				List<UserSessionData> sessionDatas = userSessionDatas.stream()
						.sorted(Comparator.comparing(UserSessionData::getUpdated).reversed())
						.collect(Collectors.toList());
				for (UserSessionData userSessionData : sessionDatas) {
					int windowId = UNSELECTED_WINDOW;
					// status holds window ids as "-id;" (not maximized) or "+id;" (maximized)
					String windowsStatus = StringUtils.defaultIfBlank(userSessionData.getStatus(), StringUtils.EMPTY);
					// Removes entries for windows of other applications, main and child alike,
					// from a copy of the status, leaving only this application's windows.
					if (userSessionData.getApplicationData().getId() != applicationId) {
						windowsStatus = StringUtils.remove(windowsStatus,
								String.format(MAXIMIZED_NO_INDICATOR, userSessionData.getWindowId()));
						windowsStatus = StringUtils.remove(windowsStatus,
								String.format(MAXIMIZED_YES_INDICATOR, userSessionData.getWindowId()));
					}
					for (UserSessionApplicationData userSessionApplicationData : userSessionApplicationDatas) {
						if (Objects.equals(userSessionApplicationData.getUserSessionId(), userSessionData.getId())
								&& (userSessionApplicationData.getApplicationId() != applicationId)) {
							windowsStatus = StringUtils.remove(windowsStatus, String.format(MAXIMIZED_NO_INDICATOR,
									userSessionApplicationData.getWindowId()));
							windowsStatus = StringUtils.remove(windowsStatus, String.format(MAXIMIZED_YES_INDICATOR,
									userSessionApplicationData.getWindowId()));
						}
					}
					// Takes the last remaining entry and drops its sign. Example: "-3;+7;", with
					// window 3 belonging to another app, leaves "+7;", so windowId is 7.
					if (StringUtils.isNotBlank(windowsStatus)) {
						String[] windowIds = StringUtils.split(windowsStatus, STRING_ARRAY_SPLITTER);
						windowId = Math.abs(Integer.parseInt(windowIds[windowIds.length - FIRST_ELEMENT - 1]));
					}
					// The window is the session's main window; the session is run directly only
					// when it is on this canvas.
					if (Objects.nonNull(userSessionData.getWindowId())
							&& (userSessionData.getWindowId()) == (windowId)) {
						oneInstanceUserSessionId = StringUtils.equals(canvasId, userSessionData.getCanvasId())
								? userSessionData.getId() : oneInstanceUserSessionId;
						newWindowFocusId = windowId;
						oneInstanceActive = true;
					} else {
						int winId = windowId;
						long userSessionId = userSessionData.getId();
						// Otherwise the window may be a child window of this application recorded
						// for this session.
						UserSessionApplicationData userSessionApplicationData = userSessionApplicationDatas.stream()
								.filter(data -> data.getUserSessionId() == userSessionId)
								.filter(data -> data.getApplicationId() == applicationId)
								.filter(data -> data.getWindowId() == winId).findFirst().orElse(null);
						if (Objects.nonNull(userSessionApplicationData)) {
							UserSessionData sessionData = userSessionDatas.stream()
									.filter(data -> Objects.equals(data.getId(), userSessionApplicationData.getUserSessionId()))
									.findFirst().orElse(null);
							// A record whose session is not in the user's list sets null, which
							// leads to the connect error dialog.
							oneInstanceUserSessionId = Objects.isNull(sessionData) ? null : oneInstanceUserSessionId;
							if (Objects.nonNull(sessionData)) {
								oneInstanceUserSessionId = StringUtils.equals(canvasId, sessionData.getCanvasId())
										? sessionData.getId() : oneInstanceUserSessionId;
								newWindowFocusId = (StringUtils.equals(canvasId, sessionData.getCanvasId()))
										? windowId : newWindowFocusId;
							}
							oneInstanceActive = true;
						}
					}
					// Moves the focused entry to the end of the stored status, keeps its maximized
					// sign, and saves the session with a new update time. Example: "+7;-9;"
					// focusing 7 becomes "-9;+7;".
					if (oneInstanceActive && newWindowFocusId != UNSELECTED_WINDOW) {
						// move the focused window to the end of the status, keeping its maximized state
						String noMaximized = String.format(MAXIMIZED_NO_INDICATOR, newWindowFocusId);
						String yesMaximized = String.format(MAXIMIZED_YES_INDICATOR, newWindowFocusId);
						String status = StringUtils.defaultIfBlank(userSessionData.getStatus(), StringUtils.EMPTY);
						boolean maximized = StringUtils.contains(status, yesMaximized);
						status = StringUtils.remove(status, noMaximized);
						status = StringUtils.remove(status, yesMaximized);
						status = StringUtils.join(new String[] { status, maximized ? yesMaximized : noMaximized });
						userSessionData.setStatus(status);
						userSessionData.setUpdated(new Date());
						database.updateUserSession(userSessionData);
					}
					if (oneInstanceActive) {
						break;
					}
				}
			}
			// Nothing was found to focus or join, so this looks for a session of a related
			// application to join.
			if (!oneInstanceActive && !sameInstanceActive && CollectionUtils.isNotEmpty(userSessionDatas)) {
				// When there are no same-instance application groups, any other same-instance or
				// one-instance application already running, as a main window or as a child,
				// provides the session to join.
				if (database.isApplicationGroupsWithSameInstanceEmpty()
						&& (applicationData.isSameInstance() || applicationData.isOneInstance())) {
					UserSessionData userSessionData = userSessionDatas.stream()
							.filter(data -> data.getApplicationData().getId() != applicationId)
							.filter(data -> data.getApplicationData().isSameInstance()
									|| data.getApplicationData().isOneInstance())
							.findFirst().orElse(null);
					if (Objects.nonNull(userSessionData)) {
						sameInstanceUserSessionId = StringUtils.equals(canvasId, userSessionData.getCanvasId()) ? userSessionData.getId()
								: sameInstanceUserSessionId;
						sameInstanceActive = true;
					} else {
						Map<Long, ApplicationData> applicationDatas = new HashMap<>();
						// Maps every application by id, so the applications of child records can
						// be looked up.
						MapUtils.populateMap(applicationDatas, database.getAllApplications(), ApplicationData::getId);
						UserSessionApplicationData userSessionApplicationData = userSessionApplicationDatas.stream()
								.filter(data -> data.getApplicationId() != applicationId)
								.filter(data -> applicationDatas.get(data.getApplicationId()).isSameInstance()
										|| applicationDatas.get(data.getApplicationId()).isOneInstance())
								.findFirst().orElse(null);
						if (Objects.nonNull(userSessionApplicationData)) {
							userSessionData = userSessionDatas.stream()
									.filter(data -> Objects.equals(data.getId(), userSessionApplicationData.getUserSessionId()))
									.findFirst().orElse(null);
							sameInstanceUserSessionId = Objects.isNull(userSessionData) ? null : sameInstanceUserSessionId;
							if (Objects.nonNull(userSessionData)) {
								sameInstanceUserSessionId = StringUtils.equals(canvasId, userSessionData.getCanvasId()) ? userSessionData.getId()
										: sameInstanceUserSessionId;
							}
							sameInstanceActive = true;
						}
					}
				}
				// Applications that share a same-instance group with this one may share a session;
				// the newest such session on this canvas is preferred.
				if (!sameInstanceActive) {
					Set<Long> applicationIds = new HashSet<>();
					database.getApplicationGroupsWithSameInstance(applicationData)
							.forEach(data -> data.getApplicationDatas().forEach(d -> applicationIds.add(d.getId())));
					UserSessionData userSessionData = userSessionDatas.stream()
							.filter(data -> StringUtils.equals(canvasId, data.getCanvasId()))
							.filter(data -> CollectionUtils.containsAny(applicationIds, data.getApplicationData().getId()))
							.sorted(Comparator.comparing(UserSessionData::getUpdated).reversed()).findFirst()
							.orElse(null);
					if (Objects.nonNull(userSessionData)) {
						UserSessionData sessionData = userSessionDatas.stream()
								.filter(data -> Objects.nonNull(data.getWindowId()))
								.filter(data -> data.getApplicationData().getId() == applicationId).findFirst().orElse(null);
						// If this application already has a main window, a same-instance
						// application is focused as one-instance, and any other application joins
						// that session.
						if (Objects.nonNull(sessionData)) {
							if (applicationData.isSameInstance()) {
								oneInstanceUserSessionId = StringUtils.equals(canvasId, sessionData.getCanvasId())
										? sessionData.getId() : oneInstanceUserSessionId;
								oneInstanceActive = true;
							} else {
								sameInstanceUserSessionId = StringUtils.equals(canvasId, sessionData.getCanvasId())
										? sessionData.getId() : sameInstanceUserSessionId;
								sameInstanceActive = true;
							}
						} else {
							UserSessionApplicationData userSessionApplicationData = userSessionApplicationDatas.stream()
									.filter(data -> data.getApplicationId() == applicationId).findFirst().orElse(null);
							if (Objects.nonNull(userSessionApplicationData)) {
								sessionData = userSessionDatas.stream()
										.filter(data -> Objects.equals(data.getId(), userSessionApplicationData.getUserSessionId()))
										.findFirst().orElse(null);
								if (applicationData.isSameInstance()) {
									oneInstanceUserSessionId = Objects.isNull(sessionData) ? null : oneInstanceUserSessionId;
									if (Objects.nonNull(sessionData)) {
										oneInstanceUserSessionId = StringUtils.equals(canvasId, sessionData.getCanvasId())
												? sessionData.getId() : oneInstanceUserSessionId;
									}
									oneInstanceActive = true;
								} else {
									sameInstanceUserSessionId = Objects.isNull(sessionData) ? null : sameInstanceUserSessionId;
									if (Objects.nonNull(sessionData)) {
										sameInstanceUserSessionId = StringUtils.equals(canvasId, sessionData.getCanvasId())
												? sessionData.getId() : oneInstanceUserSessionId;
									}
									sameInstanceActive = true;
								}
							}
						}
						// This application has no existing window, so it joins the group session
						// found on this canvas.
						if (!oneInstanceActive && !sameInstanceActive) {
							sameInstanceUserSessionId = userSessionData.getId();
							sameInstanceActive = true;
						}
					} else {
						// A group session exists only on another canvas: same-instance stays set
						// with id 0, which gives an instance error dialog.
						userSessionData = userSessionDatas.stream()
								.filter(data -> !StringUtils.equals(canvasId, data.getCanvasId()))
								.filter(data -> CollectionUtils.containsAny(applicationIds, data.getApplicationData().getId()))
								.findFirst().orElse(null);
						if (Objects.nonNull(userSessionData)) {
							sameInstanceActive = true;
						}
					}
				}
			}
			virtualUtil.setRecreateNewWindowEnabled(false);
			// For each outcome, a null id gives the connect error, 0 means the session is on
			// another canvas, and any other id is run here. Focusing is checked before the window
			// limit, so an open window can still be reached at the limit.
			if (oneInstanceActive) {
				if (Objects.isNull(oneInstanceUserSessionId)) {
					new DialogInfoUtil(virtualUtil.getTranslation("application.error.connect"),
							virtualUtil.getTranslation("button.close")).open();
				} else if (oneInstanceUserSessionId == 0L) {
					new DialogInfoUtil(virtualUtil.getTranslation("application.error.instance.one", applicationData.getName()),
							virtualUtil.getTranslation("button.close")).open();
				} else {
					runApplication(oneInstanceUserSessionId, null);
				}
			} else if (numberOfRunningApplications >= userData.getMaxApplications()) {
				new DialogInfoUtil(virtualUtil.getTranslation("data.error.allowed"),
						virtualUtil.getTranslation("button.close")).open();
			} else if (sameInstanceActive) {
				if (Objects.isNull(sameInstanceUserSessionId)) {
					new DialogInfoUtil(virtualUtil.getTranslation("application.error.connect"),
							virtualUtil.getTranslation("button.close")).open();
				} else if (sameInstanceUserSessionId == 0L) {
					new DialogInfoUtil((virtualUtil.isAllRunningInSameInstance())
							? virtualUtil.getTranslation("application.error.instance.free")
							: virtualUtil.getTranslation("application.error.instance.one", applicationData.getName()),
							virtualUtil.getTranslation("button.close")).open();
				} else {
					// Records the application as the child to open before the existing session is
					// run.
					virtualUtil.setChildApplicationId(applicationId);
					runApplication(sameInstanceUserSessionId, null);
				}
			} else {
				// Only servers that are free and not already running this application for the user
				// are offered.
				List<ServerData> serverDatas = getAvailableServers(applicationData, userSessionDatas, true);
				if (serverDatas.size() == NO_SERVERS) {
					new DialogInfoUtil(virtualUtil.getTranslation("application.error.instance.free"),
							virtualUtil.getTranslation("button.close")).open();
				} else if (!applicationData.isServerAutoSelect() && serverDatas.size() != ONLY_ONE_SERVER) {
					// The user picks servers only when auto-select is off and more than one server
					// is available; the list is sorted by name for the dialog.
					Collections.sort(serverDatas, (data1, data2) -> data1.getName().compareTo(data2.getName()));
					SelectServerDialog selectServerDialog = new SelectServerDialog(serverDatas, virtualUtil) {
						private static final long serialVersionUID = -8182638865697521049L;

						@Override
						public void setSelectedServers(List<ServerData> selectedServerDatas) {
							// The runner started for the picked servers replaces any earlier
							// runner. Once its session starts, the old application is detached and
							// the new session is shown.
							ApplicationsBar.this.applicationRunner = new ApplicationRunner(UI.getCurrent(),
									ApplicationsBar.this.database, applicationId, ApplicationsBar.this.canvasId,
									ApplicationsBar.this.virtualUtil) {
								@Override
								public void applicationStarted(long userSessionId, DialogConnectingUtil dialogConnectingUtil) {
									ApplicationsBar.this.detachOldApplication();
									ApplicationsBar.this.runApplication(userSessionId, dialogConnectingUtil);
								}
							};
							ApplicationsBar.this.applicationRunner.setAvailableServerDatas(selectedServerDatas);
							ApplicationsBar.this.virtualUtil.startRunnerService(ApplicationsBar.this.applicationRunner);
						}
					};
					selectServerDialog.open();
				} else {
					// With one server or auto-select on, the list is shuffled, so the runner
					// receives the servers in random order.
					Collections.shuffle(serverDatas);
					applicationRunner = new ApplicationRunner(UI.getCurrent(),
							database, applicationId, canvasId, virtualUtil) {
						@Override
						public void applicationStarted(long userSessionId, DialogConnectingUtil dialogConnectingUtil) {
							ApplicationsBar.this.detachOldApplication();
							ApplicationsBar.this.runApplication(userSessionId, dialogConnectingUtil);
						}
					};
					applicationRunner.setAvailableServerDatas(serverDatas);
					virtualUtil.startRunnerService(applicationRunner);
				}
			}
		}
	}

	/**
	 * The flag stays true while the tabs are removed and rebuilt, so selection events from that
	 * work are ignored.
	 */
	public void refresh() {
		refreshingBar = true;
		removeApplications();
		addApplications();
		refreshingBar = false;
	}

	public boolean isEmpty() {
		return tabs.getComponentCount() == NO_APPLICATIONS;
	}

	public boolean isNotEmpty() {
		return !isEmpty();
	}

	/**
	 * Tabs are removed on detach and are rebuilt only by setUserData or refresh.
	 */
	@Override
	protected void onDetach(DetachEvent detachEvent) {
		removeApplications();
	}
}
