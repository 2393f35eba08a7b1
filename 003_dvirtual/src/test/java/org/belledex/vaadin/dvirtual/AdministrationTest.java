/*
 * Drives the administration screens through Karibu's mocked Vaadin UI, signed in as dvadmin, and
 * checks the results in the database that the signed-in VirtualUI holds. Each test reaches a
 * screen through open, which fires the settings button's before-open event and clicks a menu item;
 * the helpers then work the dialogs by caption, icon or grid row. Work that runs on other threads
 * (connection and application tests, imports) is polled through waitFor, which hands the Vaadin
 * session to those threads between checks. The ssh helper runs commands on the test host to start,
 * list and stop xpra servers around the tests that need them.
 */
package org.belledex.vaadin.dvirtual;

import static com.github.mvysny.kaributesting.v10.LocatorJ._click;
import static com.github.mvysny.kaributesting.v10.LocatorJ._find;
import static com.github.mvysny.kaributesting.v10.LocatorJ._get;
import static com.github.mvysny.kaributesting.v10.LocatorJ._setValue;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.mvysny.kaributesting.v10.ContextMenuKt;
import com.github.mvysny.kaributesting.v10.ElementUtilsKt;
import com.github.mvysny.kaributesting.v10.GridKt;
import com.github.mvysny.kaributesting.v10.MockVaadin;
import com.github.mvysny.kaributesting.v10.UploadKt;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.HasValue;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.checkbox.Checkbox;
import com.vaadin.flow.component.contextmenu.ContextMenu;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Label;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.icon.Icon;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.login.AbstractLogin.LoginEvent;
import com.vaadin.flow.component.tabs.Tab;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.component.upload.Upload;
import com.vaadin.flow.data.provider.SortDirection;
import com.vaadin.flow.data.renderer.ComponentRenderer;
import com.vaadin.flow.dom.DomEvent;
import com.vaadin.flow.dom.Element;
import com.vaadin.flow.server.VaadinSession;

import elemental.json.Json;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.belledex.vaadin.dvirtual.client.Command.JS;
import org.belledex.vaadin.dvirtual.database.Database;
import org.belledex.vaadin.dvirtual.database.data.ApplicationData;
import org.belledex.vaadin.dvirtual.database.data.ServerData;
import org.belledex.vaadin.dvirtual.database.data.UserData;
import org.belledex.vaadin.dvirtual.login.UserLogin;
import org.belledex.vaadin.dvirtual.ui.VirtualUI;
import org.belledex.vaadin.dvirtual.ui.applications.ApplicationIconsDialog;
import org.belledex.vaadin.dvirtual.ui.bars.applications.ApplicationsBar;
import org.belledex.vaadin.dvirtual.ui.servers.ServerTestDialog;
import org.belledex.vaadin.dvirtual.utils.NotificationUtil;
import org.belledex.vaadin.dvirtual.utils.SshUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The administration screens (jobs V9-V15) as an administrator opens them from the settings menu,
 * on the sample configuration with an in-memory database; SSH goes to the loopback host of
 * xpra-host.sh (127.0.0.1:2222, account dvadmin, password "dvirtual").
 */
class AdministrationTest {

	/**
	 * The same number is the xpra display started over SSH and the port stored with the hand-made
	 * user session, so the Sessions screen's delete targets that server.
	 */
	private static final int XPRA_PORT = 15097;

	/**
	 * A fresh folder per test; DVirtualTest.start copies the configuration into it and names the
	 * in-memory database after it, so tests do not share stored servers or users.
	 */
	@TempDir
	Path folder;

	private Database database;

	/**
	 * The LoginEvent stands in for a submitted form; VirtualUI, and with it the database, exists
	 * only once the sign-in has succeeded, so the database is read last.
	 */
	@BeforeEach
	void setUp() throws IOException {
		final DVirtual dvirtual = DVirtualTest.start(folder);
		UI.getCurrent().add(dvirtual);
		ComponentUtil.fireEvent(_get(UserLogin.class), new LoginEvent(_get(UserLogin.class), true, "dvadmin", "dvirtual"));
		database = _get(VirtualUI.class).getDatabase();
	}

	/**
	 * Thread.interrupted clears the test thread's interrupt flag, so a flag raised by a test's
	 * background work does not carry into the next test on the same thread.
	 */
	@AfterEach
	void tearDown() {
		UI.getCurrent().removeAll();
		MockVaadin.tearDown();
		Thread.interrupted();
	}

	// The settings menu joins the page when the browser is about to open it.
	private static void open(String item) {
		final Element settings = _get(Button.class, spec -> spec.withIcon(VaadinIcon.MENU)).getElement();
		ElementUtilsKt._fireDomEvent(settings, new DomEvent(settings, "vaadin-context-menu-before-open", Json.parse("{\"event.detail\":{}}")));
		final ContextMenu menu = _get(ContextMenu.class);
		// The item is matched on its whole visible text; findFirst().get() throws
		// NoSuchElementException when no item has that text.
		ContextMenuKt._click(menu, menu.getItems().stream().filter(menuItem -> menuItem.getElement().getTextRecursively().equals(item))
				.findFirst().get());
	}

	private static void click(String caption) {
		_get(Button.class, spec -> spec.withCaption(caption)).click();
	}

	@SuppressWarnings("unchecked")
	private static void fill(String caption, Object value) {
		// The cast lets any value through at compile time, so callers pass the field's own value
		// type: Integer for the port and count fields, Boolean for the Screenshot and
		// Administrator boxes.
		_setValue((HasValue<?, Object>) _get(Component.class, spec -> spec.withCaption(caption)), value);
	}

	// Ticks the row's box in the selection column of a grid in an edit dialog.
	private static void check(Grid<?> grid, int row) {
		final Checkbox checkbox = (Checkbox) GridKt._getCellComponent(grid, row, "SELECTED");
		// The value is set and then a click is fired as well, so listeners of either kind see the
		// tick.
		checkbox.setValue(true);
		_click(checkbox);
	}

	// The component that the last column (edit and delete buttons) renders for a row.
	@SuppressWarnings("unchecked")
	private static <T> Component buttons(Grid<T> grid, int row) {
		final var columns = grid.getColumns();
		// The renderer builds a new component for the row's item rather than returning the one in
		// the grid; its edit and delete buttons still act on that item.
		return ((ComponentRenderer<?, T>) columns.get(columns.size() - 1).getRenderer()).createComponent(GridKt._get(grid, row));
	}

	// Dialogs show their message as HTML.
	static boolean shown(String message) {
		// The property default of "" lets divs with no innerHTML be tested without a null; any div
		// whose HTML contains the text as a substring counts.
		return !_find(Div.class, spec -> spec.withPredicate(div -> div.getElement().getProperty("innerHTML", "").contains(message))).isEmpty();
	}

	// The expressions of the JavaScript calls that reached the mocked browser.
	static final List<String> invoked = new ArrayList<>();

	// Runners report through UI.access, which needs the session that the test thread holds. The
	// mocked browser answers the desktop's pings, as a live one does. Waits up to a minute.
	static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		final VaadinSession session = VaadinSession.getCurrent();
		// At most 600 rounds of 100 ms, about a minute; a condition already true on entry returns
		// at once with no roundtrip.
		for (int wait = 0; wait < 600 && !condition.getAsBoolean(); wait++) {
			// While the session is unlocked, other threads can take it for UI.access; it is locked
			// again before the UI is touched here.
			session.unlock();
			TimeUnit.MILLISECONDS.sleep(100);
			session.lock();
			// The roundtrip runs the tasks those threads queued, after which the JavaScript calls
			// they made are drained and recorded.
			MockVaadin.clientRoundtrip();
			UI.getCurrent().getInternals().dumpPendingJavaScriptInvocations().forEach(invocation -> {
				invoked.add(invocation.getInvocation().getExpression());
				// Only ping calls get an answer (true); every other recorded call is left pending.
				if (invocation.getInvocation().getExpression().contains(JS.PING_FROM_BROWSER)) {
					invocation.complete(Json.create(true));
				}
			});
		}
		// The last check is returned rather than asserted, so callers may either assert it or,
		// after a timeout, fail on their own next assertion.
		return condition.getAsBoolean();
	}

	private static String ssh(String command) {
		try {
			// Each call opens and closes its own SSH session as dvadmin.
			final Session session = SshUtil.createSession("dvadmin", "dvirtual", "127.0.0.1", 2222);
			session.connect();
			try {
				final ChannelExec channel = (ChannelExec) session.openChannel("exec");
				channel.setCommand(command);
				// The stream is taken before connect so the command's standard output is read from
				// its first byte; readAllBytes returns once the channel closes.
				final var output = channel.getInputStream();
				channel.connect();
				return new String(output.readAllBytes());
			} finally {
				session.disconnect();
			}
		} catch (JSchException | IOException exception) {
			// Checked exceptions are wrapped so the helper can be used inside BooleanSupplier
			// lambdas given to waitFor.
			throw new IllegalStateException(exception);
		}
	}

	private static long liveSessions() {
		// Counts the lines of xpra list that report a live session, whatever their display.
		return ssh("xpra list").lines().filter(line -> line.contains("LIVE session")).count();
	}

	@Test
	@SuppressWarnings("unchecked")
	void serverIsAddedListedFilteredAndDeletedWithAWarningWhileAGroupHoldsIt() {
		open("Servers");
		click("New server");
		fill("Name", "second");
		fill("Address", "127.0.0.1");
		fill("SSH port", 2222);
		fill("Xpra min. port", 15050);
		fill("Xpra max. port", 15100);
		fill("Users", 3);
		click("Save");
		assertEquals(3, database.getServer("second").getMaxUsers());
		final Grid<?> grid = _get(Grid.class);
		// The sample configuration's server local plus the new one.
		assertEquals(2, GridKt._size(grid));

		final TextField nameFilter = _find(grid, TextField.class).get(0);
		// The header filter matches "sec" in second only; clearing it brings both rows back before
		// sorting.
		_setValue(nameFilter, "sec");
		assertEquals(1, GridKt._size(grid));
		_setValue(nameFilter, "");

		// Sorted by Users ascending, second (3 users) is row 0 and local is row 1, as the two
		// delete clicks below rely on.
		GridKt._sortByHeader(grid, "Users", SortDirection.ASCENDING);
		// local is in a server group, so its delete shows a warning instead of a confirmation, and
		// Cancel keeps it.
		_get(buttons(grid, 1), Button.class, spec -> spec.withIcon(VaadinIcon.TRASH)).click();
		assertTrue(shown("The server local belongs to server groups."));
		click("Cancel");
		_get(buttons(grid, 0), Button.class, spec -> spec.withIcon(VaadinIcon.TRASH)).click();
		click("Remove server");
		assertNull(database.getServer("second"));
		assertEquals(1, GridKt._size(grid));
	}

	@Test
	void connectionTestReportsWhatTheHostAnswers() throws Exception {
		open("Servers");
		_get(buttons(_get(Grid.class), 0), Button.class, spec -> spec.withIcon(VaadinIcon.EDIT)).click();
		// Port 1 gives the not-responding answer, 2222 the SSH port of the test host gives the
		// responding one; the same edit dialog is reused for both rounds.
		for (String[] portAndAnswer : new String[][] {{"1", "The server does not respond."}, {"2222", "The server responds."}}) {
			fill("SSH port", Integer.valueOf(portAndAnswer[0]));
			click("Test connection");
			final ServerTestDialog dialog = _get(ServerTestDialog.class);
			final Button close = _get(dialog, Button.class, spec -> spec.withCaption("Close"));
			// Close is enabled only when the connection test has finished, so its state marks the
			// end of the check.
			waitFor(close::isEnabled);
			assertEquals(portAndAnswer[1], _get(dialog, Label.class).getText());
			close.click();
		}
	}

	// Runs the test of XTerm from its edit dialog and gives the notification when the test ends.
	@SuppressWarnings("unchecked")
	private static NotificationUtil testXTerm() throws InterruptedException {
		open("Applications");
		_get(buttons(_get(Grid.class), 0), Button.class, spec -> spec.withIcon(VaadinIcon.EDIT)).click();
		click("Test");
		final NotificationUtil notification = _get(NotificationUtil.class);
		// The test runs on its own thread; the notification's progress reaching PROGRESS_STOP
		// marks its end, whether it passed or failed.
		waitFor(() -> notification.getProgressValue() == NotificationUtil.PROGRESS_STOP);
		return notification;
	}

	@Test
	void applicationTestRunsTheApplicationOnTheHostAndItsResultIsSaved() throws Exception {
		// Sessions already live before the test are counted, so the end check compares with that
		// number rather than zero.
		final long live = liveSessions();
		final NotificationUtil notification = testXTerm();
		assertEquals("The application test is complete.", notification.getMessage());
		// The notification's button opens the edit dialog again, which the next wait finds by its
		// Save button.
		notification.getButton().click();
		waitFor(() -> !_find(Button.class, spec -> spec.withCaption("Save")).isEmpty());
		click("Save");
		// the one-instance result of the test replaces the untested default
		assertNotEquals(ApplicationData.DEFAULT_ONE_INSTANCE, database.getApplication("XTerm").getOneInstance());
		// both instances of the test are stopped
		waitFor(() -> liveSessions() <= live);
		// The wait ignores its result; this assertion is what fails if the test's sessions are not
		// stopped within a minute.
		assertEquals(live, liveSessions());
	}

	@Test
	void applicationTestFailsClearlyWithoutSshAndCannotBeSaved() throws Exception {
		final ServerData server = database.getServer("local");
		// Port 1 makes local unreachable over SSH for the application test.
		server.setSshPort(1);
		database.updateServer(server);
		final NotificationUtil notification = testXTerm();
		assertEquals("A server of the application cannot be reached over SSH.", notification.getMessage());
		// the edit dialog opens again, but a failed test cannot be saved
		notification.getButton().click();
		waitFor(() -> !_find(Button.class, spec -> spec.withCaption("Save")).isEmpty());
		assertFalse(_get(Button.class, spec -> spec.withCaption("Save")).isEnabled());
	}

	@Test
	void serverGroupIsStoredWithItsServers() {
		open("Server groups");
		click("New server group");
		fill("Name", "pair");
		// Grid 0 is the list behind the dialog; grid 1 is the dialog's server list, whose row 0 is
		// local.
		check(_find(Grid.class).get(1), 0);
		click("Save");
		assertEquals("local", database.getServersGroup("pair").getServerDatas().get(0).getName());
	}

	@Test
	void applicationIsStoredWithTheIconChosenFromAnIconSet() {
		open("Applications");
		click("New application");
		fill("Name", "Clock");
		fill("Command", "xclock");
		check(_find(Grid.class).get(1), 0);
		// The button with this id opens ApplicationIconsDialog; the icon is chosen by clicking the
		// Span that holds it.
		_get(Button.class, spec -> spec.withId("vaadin:area-select")).click();
		_click((Span) _get(_get(ApplicationIconsDialog.class), Icon.class, spec -> spec.withId("vaadin:clock")).getParent().get());
		click("Select icon");
		click("Save");
		assertEquals("vaadin:clock", database.getApplication("Clock").getIconData().getName());
	}

	@Test
	void applicationsGroupIsStoredWithItsApplications() {
		open("Application groups");
		click("New application group");
		fill("Name", "Tools");
		check(_find(Grid.class).get(1), 0);
		click("Save");
		assertEquals("XTerm", database.getApplicationsGroup("Tools").getApplicationDatas().get(0).getName());
	}

	@Test
	void applicationsBarShowsTheApplicationsOfTheUsersGroupsWhenTheScreensClose() {
		open("Applications");
		click("New application");
		fill("Name", "t-second");
		fill("Command", "xterm");
		check(_find(Grid.class).get(1), 0);
		click("Save");
		// Applications and then Application groups are chosen before the edit, and Application
		// groups once more after Save; the bar is read only after that last choice.
		open("Applications");
		open("Application groups");
		_get(buttons(_get(Grid.class), 0), Button.class, spec -> spec.withIcon(VaadinIcon.EDIT)).click();
		// Row 1 of the dialog's application list holds t-second, added to the group at row 0
		// beside XTerm.
		check(_find(Grid.class).get(1), 1);
		click("Save");
		open("Application groups");
		assertEquals(List.of("XTerm", "t-second"), _find(_get(ApplicationsBar.class), Tab.class).stream()
				.map(tab -> tab.getElement().getTextRecursively()).collect(Collectors.toList()));
	}

	@Test
	@SuppressWarnings("unchecked")
	void userIsStoredWithRightsLimitsApplicationsAndGroupsAndSortsByItsRights() {
		open("Users");
		click("New user");
		fill("User name", "tester");
		fill("Max. applications", 3);
		fill("Screenshot", false);
		fill("Administrator", true);
		// Grid 0 is the users list; grids 1 and 2 are the dialog's application-group and
		// application lists, each with its row 0 ticked.
		final var grids = _find(Grid.class);
		check(grids.get(1), 0);
		check(grids.get(2), 0);
		click("Save");
		final UserData user = database.getUser("tester");
		assertTrue(user.isAdministrator() && !user.isScreenshot() && user.getMaxApplications() == 3);
		assertEquals("Terminals", database.getUserApplicationGroups(user).get(0).getApplicationsGroupData().getName());
		assertEquals("XTerm", database.getUserApplications(user).get(0).getApplicationData().getName());

		final Grid<UserData> grid = grids.get(0);
		// tester is stored with Screenshot false, and ascending order is expected to put it in row
		// 0.
		GridKt._sortByHeader(grid, "Screenshot", SortDirection.ASCENDING);
		assertEquals("tester", GridKt._get(grid, 0).getUserName());
	}

	@Test
	@SuppressWarnings("unchecked")
	void deletingASessionStopsItsXpraServer() throws Exception {
		// The server is started outside dVirtual, with pulseaudio and webcam off, so the Sessions
		// screen is the only thing that stops it.
		ssh(String.format("xpra start :%d --pulseaudio=no --webcam=no", XPRA_PORT));
		try {
			final String live = String.format("LIVE session at :%d\n", XPRA_PORT);
			// Waits up to 100 × 100 ms for xpra list to show the new display; the trailing newline
			// keeps :15097 from matching a longer display number.
			for (int wait = 0; wait < 100 && !ssh("xpra list").contains(live); wait++) {
				TimeUnit.MILLISECONDS.sleep(100);
			}
			final var user = database.getUser("dvadmin");
			final var application = database.getApplication("XTerm");
			// The session row is written straight to the database, with "canvas" as the name the
			// Sessions grid shows.
			final long sessionId = database.addUserSession(user, database.getServer("local"), XPRA_PORT, application, null,
					"canvas", 800, 600, -1, false);
			database.addUserSessionApplication(sessionId, application.getId(), 1, user.getId());

			open("Sessions");
			final Grid<String> grid = _get(Grid.class);
			assertEquals("canvas", GridKt._get(grid, 0));
			_get(buttons(grid, 0), Button.class, spec -> spec.withIcon(VaadinIcon.TRASH)).click();
			click("Remove session");
			assertFalse(ssh("xpra list").contains(live));
			assertNull(database.getUserSession(sessionId));
			assertEquals(0, GridKt._size(grid));
		} finally {
			// %1$d puts the port in both places; the $ anchors grep to the exact display, and xpra
			// stop runs only if that server still lives, so the cleanup is quiet when the test
			// already stopped it.
			ssh(String.format("xpra list | grep -q 'LIVE session at :%1$d$' && xpra stop :%1$d", XPRA_PORT));
		}
	}

	@Test
	void importingAServersFileAddsThem() throws Exception {
		open("Import data");
		click("Import");
		// The sample server file is uploaded under the name imported, so it does not collide with
		// the server local already stored.
		UploadKt._upload(_get(Upload.class), "servers.xml", Files.readString(folder.resolve("server.xml"))
				.replace("<name>local</name>", "<name>imported</name>").getBytes());
		// The import runs on its own thread; its summary dialog shows the count of stored entries
		// out of those in the file.
		waitFor(() -> shown("Imported 1 of 1."));
		assertEquals("127.0.0.1", database.getServer("imported").getAddress());
	}
}
