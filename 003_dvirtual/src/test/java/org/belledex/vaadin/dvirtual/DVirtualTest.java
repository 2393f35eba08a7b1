/*
 * Signs users in and out of DVirtual in Karibu's mocked Vaadin UI and runs XTerm sessions against
 * the test host. start builds each test's configuration: the sample files copied into a temporary
 * folder, with an in-memory database and tooltips off, then MockVaadin set up with automatic push.
 * Sign-in goes through a LoginEvent on UserLogin, or through credentials set on DVirtual before it
 * is added. The XTerm tests start the application from the applications bar, feed browser events
 * to the canvas as dvirtual.js would, and check the effect on the host over SSH.
 */
package org.belledex.vaadin.dvirtual;

import static com.github.mvysny.kaributesting.v10.LocatorJ._find;
import static com.github.mvysny.kaributesting.v10.LocatorJ._get;
import static org.belledex.vaadin.dvirtual.AdministrationTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.mvysny.kaributesting.v10.BasicUtilsKt;
import com.github.mvysny.kaributesting.v10.DownloadKt;
import com.github.mvysny.kaributesting.v10.GridKt;
import com.github.mvysny.kaributesting.v10.MockVaadin;
import com.github.mvysny.kaributesting.v10.UploadKt;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.Session;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.dialog.Dialog;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.html.Anchor;
import com.vaadin.flow.component.login.AbstractLogin.LoginEvent;
import com.vaadin.flow.component.tabs.Tabs;
import com.vaadin.flow.component.upload.Upload;
import com.vaadin.flow.server.VaadinSession;
import com.vaadin.flow.shared.communication.PushMode;

import elemental.json.Json;
import elemental.json.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.belledex.vaadin.dvirtual.database.data.FileData;
import org.belledex.vaadin.dvirtual.login.UserLogin;
import org.belledex.vaadin.dvirtual.ui.CanvasUI;
import org.belledex.vaadin.dvirtual.ui.VirtualUI;
import org.belledex.vaadin.dvirtual.ui.bars.applications.ApplicationsBar;
import org.belledex.vaadin.dvirtual.ui.bars.navigation.NavigationBar;
import org.belledex.vaadin.dvirtual.ui.bars.options.OptionsBar;
import org.belledex.vaadin.dvirtual.ui.bars.running.RunningApplicationsBar;
import org.belledex.vaadin.dvirtual.ui.bars.running.WindowsBar;
import org.belledex.vaadin.dvirtual.ui.file.DownloadFileDialog;
import org.belledex.vaadin.dvirtual.ui.file.UploadFileDialog;
import org.belledex.vaadin.dvirtual.utils.SshUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Sign-in and sign-out (jobs V2, V3) through DVirtual as the route class starts it, on the sample
 * configuration with an in-memory database; passwords are checked against the loopback sshd of
 * xpra-host.sh (127.0.0.1:2222, accounts dvadmin and dvuser, password "dvirtual").
 */
class DVirtualTest {

	/**
	 * The folder's name also names the H2 in-memory database, keeping each test's data apart.
	 */
	@TempDir
	Path folder;

	private DVirtual dvirtual;

	@BeforeEach
	void setUp() throws IOException {
		dvirtual = start(folder);
	}

	/**
	 * The sample configuration copied into folder, with an in-memory database, and a DVirtual that
	 * reads it when it joins the mocked UI.
	 */
	static DVirtual start(Path folder) throws IOException {
		// Every file of the working directory's config folder is copied; the folder is new for
		// each test, so no copy meets an existing file.
		try (Stream<Path> files = Files.list(Paths.get("config"))) {
			for (Path file : files.collect(Collectors.toList())) {
				Files.copy(file, folder.resolve(file.getFileName()));
			}
		}
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive while the JVM runs, even when all
		// its connections close.
		replace(folder, "database.xml", "jdbc:h2:~/.dvirtual/dvirtual", "jdbc:h2:mem:" + folder.getFileName() + ";DB_CLOSE_DELAY=-1");
		// tooltips are set from threads of their own, which would contend for the mocked session
		replace(folder, "dvirtual.xml", "</dvirtual>", "<tooltip_visible>false</tooltip_visible></dvirtual>");

		// MockVaadin must be set up before DVirtual is built, since the UI it adds to comes from
		// UI.getCurrent.
		MockVaadin.setup();
		UI.getCurrent().getPushConfiguration().setPushMode(PushMode.AUTOMATIC);
		final DVirtual dvirtual = new DVirtual();
		// The configuration is only named here; it is read when the component is added to the UI,
		// so tests may still edit the files after start returns.
		dvirtual.setConfigFolder(folder.toString());
		return dvirtual;
	}

	@AfterEach
	void tearDown() {
		UI.getCurrent().removeAll();
		MockVaadin.tearDown();
	}

	static void replace(Path folder, String file, String text, String replacement) throws IOException {
		final Path path = folder.resolve(file);
		// Every occurrence is replaced, and text that is not found leaves the file as it was with
		// no error.
		Files.writeString(path, Files.readString(path).replace(text, replacement));
	}

	private void signIn(String userName, String password) {
		// true in the event marks it as coming from the client, as a submitted login form does.
		ComponentUtil.fireEvent(_get(UserLogin.class), new LoginEvent(_get(UserLogin.class), true, userName, password));
	}

	private String signedInName() {
		// Takes the last non-empty text among the bar's children, the display name of the
		// signed-in user, or "" if there is none.
		return _get(NavigationBar.class).getChildren().map(component -> component.getElement().getText())
				.filter(text -> !text.isEmpty()).reduce((first, last) -> last).orElse("");
	}

	@Test
	void databaseUserSignsInWithItsSshPasswordAndSignsOut() {
		UI.getCurrent().add(dvirtual);

		signIn("dvadmin", "dvirtual");
		assertTrue(dvirtual.isUserSignIn());
		assertEquals("dVirtual Administrator", signedInName());
		final var virtualUtil = _get(VirtualUI.class).getVirtualUtil();
		assertEquals("dvadmin", virtualUtil.getUserName());
		// The stored password differs from the typed one, so it is kept in some encoded form.
		assertNotEquals("dvirtual", virtualUtil.getUserPassword());
		final String encrypted = virtualUtil.getUserPassword();

		_get(NavigationBar.class).logOutUser();
		_get(Button.class, spec -> spec.withCaption("Leave running")).click();
		// Signing out after "Leave running" happens in queued UI tasks, which runUIQueue runs
		// before the checks.
		MockVaadin.runUIQueue();
		assertFalse(dvirtual.isUserSignIn());
		assertTrue(_find(VirtualUI.class).isEmpty());

		signIn("dvadmin", "wrong");
		assertFalse(dvirtual.isUserSignIn());
		// A refused password must leave the test thread's interrupt flag clear.
		assertFalse(Thread.currentThread().isInterrupted());
		assertTrue(_get(UserLogin.class).isError());
		assertTrue(_find(NavigationBar.class).isEmpty());

		// the same password is kept under a nonce of its own
		signIn("dvadmin", "dvirtual");
		assertTrue(dvirtual.isUserSignIn());
		assertNotEquals(encrypted, virtualUtil.getUserPassword());
	}

	@Test
	void setupUserAndHostSuppliedCredentialsSignIn() {
		UI.getCurrent().add(dvirtual);
		signIn("setup", "dvirtual");
		assertTrue(dvirtual.isUserSignIn());
		assertEquals("setup", signedInName());
		UI.getCurrent().removeAll();

		// The second DVirtual takes its credentials from the host page: with the form off, adding
		// it to the UI signs dvuser in with no event.
		final DVirtual embedded = new DVirtual();
		embedded.setConfigFolder(folder.toString());
		embedded.setUserLoginFormEnabled(false);
		embedded.setUserLoginData("dvuser", "dvirtual");
		UI.getCurrent().add(embedded);
		assertTrue(embedded.isUserSignIn());
		assertEquals("dVirtual User", signedInName());
	}

	@Test
	void idleUserIsSignedOutAfterTheSessionTimeout() throws Exception {
		// The sample file's 1800 becomes 1, so an idle user is signed out within the 10-second
		// wait below.
		replace(folder, "dvirtual.xml", "<session_timeout>1800</session_timeout>", "<session_timeout>1</session_timeout>");
		UI.getCurrent().add(dvirtual);
		signIn("dvuser", "dvirtual");
		assertTrue(dvirtual.isUserSignIn());

		// the browser health check runs on its own thread, which needs the session
		final VaadinSession session = VaadinSession.getCurrent();
		// The session stays unlocked while polling so the health check's thread can take it and
		// sign the user out.
		session.unlock();
		for (int wait = 0; wait < 100 && dvirtual.isUserSignIn(); wait++) {
			TimeUnit.MILLISECONDS.sleep(100);
		}
		session.lock();
		assertFalse(dvirtual.isUserSignIn());
		assertTrue(_find(VirtualUI.class).isEmpty());
	}

	private static String ssh(String command) {
		try {
			final Session session = SshUtil.createSession("dvuser", "dvirtual", "127.0.0.1", 2222);
			session.connect();
			final ChannelExec channel = (ChannelExec) session.openChannel("exec");
			channel.setCommand(command);
			// Only standard output is read, so an error a command writes to standard error yields
			// an empty string.
			final var output = channel.getInputStream();
			channel.connect();
			final String text = new String(output.readAllBytes(), StandardCharsets.UTF_8);
			session.disconnect();
			return text;
		} catch (Exception exception) {
			throw new IllegalStateException(exception);
		}
	}

	// What dvirtual.js sends: a custom event of the canvas whose detail holds the browser event's keys.
	private static void browserEvent(String type, String detail) {
		final JsonObject data = Json.createObject();
		// The detail JSON sits under the "event.detail" key, as the server-side listeners read it.
		data.put("event.detail", Json.parse(detail));
		BasicUtilsKt._fireDomEvent(_get(CanvasUI.class).getCanvasDiv(), type, data);
	}

	// dvuser starts XTerm from the applications bar; gives the port of its xpra server once its
	// window has come.
	private int startXterm() throws InterruptedException {
		AdministrationTest.invoked.clear();
		UI.getCurrent().add(dvirtual);
		signIn("dvuser", "dvirtual");
		// Selecting the first tab starts that application, XTerm, as dvuser.
		_get(_get(ApplicationsBar.class), Tabs.class).setSelectedIndex(0);
		assertTrue(waitFor(_get(WindowsBar.class)::isNotEmpty), "no window came (CREATE_NEW_WINDOW)");
		// The stored session of the just-started XTerm carries the port of its xpra server, used
		// later for xpra list and xpra stop.
		return _get(VirtualUI.class).getDatabase().getAllUserSessions().get(0).getPort();
	}

	@Test
	void xtermStartsOnTheDesktopTakesTypedKeysAndStopsWithItsServer() throws InterruptedException {
		final int port = startXterm();
		try {
			// drawCanvas in a recorded JavaScript call shows that the server's drawing has reached
			// the browser.
			assertTrue(waitFor(() -> AdministrationTest.invoked.stream().anyMatch(expression -> expression.contains("drawCanvas"))),
					"nothing was drawn");

			// the browser painted window 1 (its first window), and "touch dvtest7" is typed into it
			browserEvent("dvirtual-painted", "{\"id\": 1, \"acks\": [], \"time\": 1}");
			for (final char key : "touch dvtest7\n".toCharArray()) {
				for (final String type : new String[] { "keydown", "keyup" }) {
					// For 't' this sends key "t", code "KeyT", which 84; for ' ' key " ", code
					// "Space", which 32; for '\n' key and code "Enter", which 13. Each character
					// gets a keydown then a keyup.
					browserEvent("dvirtual-key", String.format("{\"type\": \"%s\", \"element.id\": \"1\", \"event.key\": \"%s\", "
							+ "\"event.code\": \"%s\", \"event.which\": %d}", type, key == '\n' ? "Enter" : key,
							key == '\n' ? "Enter" : key == ' ' ? "Space" : "Key" + Character.toUpperCase(key),
							key == '\n' ? 13 : (int) Character.toUpperCase(key)));
				}
			}
			// ls of a missing file prints only to standard error, so the output stays empty until
			// xterm has run the typed touch.
			assertTrue(waitFor(() -> !ssh("ls ~/dvtest7").isEmpty()), "xterm did not run the typed command");

			// Closing the running application is expected to stop its xpra server as well, which
			// the xpra list check then confirms.
			_get(RunningApplicationsBar.class).closeRunningApplication();
			final String live = String.format("LIVE session at :%d\n", port);
			assertTrue(waitFor(() -> !ssh("xpra list").contains(live)), "the xpra server still runs");
			assertTrue(_get(RunningApplicationsBar.class).isEmpty());
		} finally {
			// The port is stopped and the test file removed whether or not the assertions passed.
			ssh(String.format("xpra stop :%d; rm -f ~/dvtest7", port));
		}
	}

	// Double-clicks the row of the dialog's folder listing that holds the name.
	private static void open(Class<? extends Dialog> dialog, String name) {
		final Grid<FileData> grid = _get(_get(dialog), Grid.class);
		// The row index comes from the grid's items in order; a missing name gives -1.
		GridKt._doubleClickItem(grid, GridKt._findAll(grid).stream().map(FileData::getName).collect(Collectors.toList()).indexOf(name));
	}

	// Through the options bar of a running application, into and out of a folder whose name has a
	// space and whose listing is long; dvuser's limit is 10 MB.
	@Test
	void fileGoesToTheRemoteFolderAndComesBackUnderItsNameWithinTheUsersLimit() throws Exception {
		// The folder gets 1500 empty numbered files for a long listing and big8, an 11 MB sparse
		// file above dvuser's 10 MB limit.
		ssh("mkdir -p ~/'dv folder8' && cd ~/'dv folder8' && seq 1500 | xargs touch && truncate -s 11M big8");
		final int port = startXterm();
		try {
			// the window is painted: drawing has started, and the options bar offers the transfers
			browserEvent("dvirtual-painted", "{\"id\": 1, \"acks\": [], \"time\": 1}");
			final OptionsBar optionsBar = _get(OptionsBar.class);
			waitFor(optionsBar::isUploadButtonEnabled);
			assertTrue(optionsBar.isUploadButtonEnabled(), "upload is not offered");
			((Button) optionsBar.getComponentAt(2)).click();
			open(UploadFileDialog.class, "/dv folder8");
			_get(Button.class, spec -> spec.withCaption("Upload file")).click();
			UploadKt._upload(_get(Upload.class), "test8.txt", "dVirtual 8\n".getBytes());
			final Grid<FileData> grid = _get(_get(UploadFileDialog.class), Grid.class);
			waitFor(() -> !grid.getSelectedItems().isEmpty());
			assertEquals("test8.txt", grid.asSingleSelect().getValue().getName());
			// the listing of a long folder is whole
			assertEquals(1503, GridKt._size(grid));
			assertEquals("dVirtual 8\n", ssh("cat ~/'dv folder8'/test8.txt"));
			// into /home, where dvuser may not write: the error shows and nothing is selected
			open(UploadFileDialog.class, "/..");
			open(UploadFileDialog.class, "/..");
			_get(Button.class, spec -> spec.withCaption("Upload file")).click();
			UploadKt._upload(_get(Upload.class), "test8.txt", "dVirtual 8\n".getBytes());
			assertTrue(waitFor(() -> AdministrationTest.shown("The file could not be uploaded.")));
			assertTrue(grid.getSelectedItems().isEmpty());
			_get(_get(UploadFileDialog.class), Button.class, spec -> spec.withCaption("Close")).click();

			((Button) optionsBar.getComponentAt(3)).click();
			open(DownloadFileDialog.class, "/dv folder8");
			// big8 is 11 MB, above the 10 MB limit, so the dialog refuses it and shows the message
			// instead of a link.
			open(DownloadFileDialog.class, "big8");
			assertTrue(AdministrationTest.shown("The file is larger than 10 MB."));
			open(DownloadFileDialog.class, "test8.txt");
			waitFor(() -> !_find(Anchor.class).isEmpty());
			assertEquals("test8.txt", _get(Anchor.class).getElement().getAttribute("download"));
			// The download link keeps the file's own name and gives back the bytes uploaded
			// earlier.
			assertEquals("dVirtual 8\n", new String(DownloadKt._download(_get(Anchor.class))));
		} finally {
			ssh(String.format("xpra stop :%d; rm -rf ~/'dv folder8'", port));
		}
	}
}
