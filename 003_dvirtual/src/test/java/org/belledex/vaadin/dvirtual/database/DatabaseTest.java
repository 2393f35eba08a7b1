/*
 * Exercises Database against its own in-memory H2 database for each test. Before every test a
 * fresh database.xml is written, and after it the database is closed. Small helpers build server,
 * user and session rows through the public add methods. The tests cover refusal of duplicate
 * names, lookups by id and by name, removal of a server together with its group links, detection
 * of servers at their user limit, session filtering by column and canvas, and grid sorting and
 * filtering by column.
 */
package org.belledex.vaadin.dvirtual.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.belledex.vaadin.dvirtual.database.columns.ApplicationColumns;
import org.belledex.vaadin.dvirtual.database.columns.ServerColumns;
import org.belledex.vaadin.dvirtual.database.columns.UserColumns;
import org.belledex.vaadin.dvirtual.database.columns.UserSessionColumns;
import org.belledex.vaadin.dvirtual.database.data.ApplicationData;
import org.belledex.vaadin.dvirtual.database.data.ServerData;
import org.belledex.vaadin.dvirtual.database.data.UserData;
import org.belledex.vaadin.dvirtual.database.data.UserSessionData;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Database rules that the import and the administration screens rest on, against H2.
 */
class DatabaseTest {

	@TempDir
	Path folder;

	private Database database;

	@BeforeEach
	void openDatabase(TestInfo testInfo) throws IOException {
		// The URL takes the test method's name, so no two tests share a database.
		// DB_CLOSE_DELAY=-1 keeps the database between connections, and hbm2ddl.auto=create builds
		// the schema when it opens.
		Files.write(folder.resolve("database.xml"), List.of(
				"hibernate.connection.driver_class=org.h2.Driver",
				"hibernate.connection.url=jdbc:h2:mem:" + testInfo.getTestMethod().get().getName() + ";DB_CLOSE_DELAY=-1",
				"hibernate.dialect=org.hibernate.dialect.H2Dialect",
				"hibernate.hbm2ddl.auto=create"));
		database = new Database(folder.toString(), "database.xml");
	}

	@AfterEach
	void closeDatabase() {
		database.close();
	}

	private ServerData addServer(String name, int maxUsers, String xpraVersion) {
		return database.getServer(database.addServer(name, "", "127.0.0.1", 2222, 15000, 15100, xpraVersion, maxUsers, true));
	}

	private UserData addUser(String userName, int maxFileSize) {
		return database.getUser(database.addUser(userName, userName, 2, maxFileSize, false, true, true, true, true, true));
	}

	/**
	 * Sessions differ only in user, server, port and canvas id; each is 800 by 600.
	 */
	private long addSession(UserData user, ServerData server, int port, String canvasId) {
		return database.addUserSession(user, server, port, null, null, canvasId, 800, 600, -1, false);
	}

	@Test
	void duplicateNamesAreRefused() {
		assertTrue(database.addServer("local", "", "127.0.0.1", 22, 15000, 15100, null, 10, true) > 0);
		// A second server with the same name is refused with -1 even though all its other values
		// differ, and no row is added, as the counts below confirm.
		assertEquals(-1, database.addServer("local", "other", "10.0.0.1", 22, 15000, 15100, null, 10, true));
		assertTrue(database.addUser("dvuser", "", 2, 10, false, true, true, true, true, true) > 0);
		assertEquals(-1, database.addUser("dvuser", "", 2, 10, false, true, true, true, true, true));
		assertEquals(1, database.getAllServers().size());
		assertEquals(1, database.getAllUsers().size());
	}

	@Test
	void looksUpByIdAndByName() {
		ServerData server = addServer("local", 10, null);
		assertEquals("local", database.getServer(server.getId()).getName());
		assertEquals(server.getId(), database.getServer("local").getId());
		assertNull(database.getServer("remote"));
		assertNull(database.getServer(server.getId() + 1000));
		// A blank name finds nothing, even where exactly one row would match no restriction.
		assertNull(database.getServer(" "));
	}

	@Test
	void removingAServerTakesItOutOfItsGroups() {
		ServerData first = addServer("first", 10, null);
		ServerData second = addServer("second", 10, null);
		long groupId = database.addServersGroup("both", "", true, List.of(first, second));

		assertTrue(database.removeServer(first));

		assertNull(database.getServer(first.getId()));
		// The group survives with only the second server left in it, and no link rows to the
		// removed server remain.
		assertEquals(List.of(second), database.getServersGroup(groupId).getServerDatas());
		assertEquals(0, database.getServersGroupServerRows(first));
	}

	@Test
	void reportsTheServersAtTheirUserLimit() {
		// Both servers allow two users. The server full has two distinct users, while free has one
		// user with two sessions, so only full reaches its limit.
		ServerData full = addServer("full", 2, null);
		ServerData free = addServer("free", 2, null);
		UserData first = addUser("first", 10);
		UserData second = addUser("second", 10);
		addSession(first, full, 15000, "111111111111");
		addSession(second, full, 15001, "222222222222");
		// Two sessions of one user count as one user.
		addSession(first, free, 15000, "111111111111");
		addSession(first, free, 15001, "111111111111");

		// Both ids are passed in, and only the ids of servers at their limit come back, here
		// full's alone.
		assertEquals(List.of(full.getId()), database.getServerWithMaxUsersIds(full.getId(), free.getId()));
	}

	@Test
	void sessionsOfCanvasesKeepTheFilter() {
		ServerData first = addServer("first", 10, null);
		ServerData second = addServer("second", 10, null);
		UserData user = addUser("dvuser", 10);
		long kept = addSession(user, first, 15000, "111111111111");
		addSession(user, second, 15000, "111111111111");
		addSession(user, first, 15001, "222222222222");

		// The server filter and the canvas id both apply. The second session has the right canvas
		// but sits on the other server, and the third is on the right server but has another
		// canvas, so only the first matches.
		List<UserSessionData> sessions = database.getAllUserSessions(Map.of(UserSessionColumns.SERVER, "first"), "111111111111");

		assertEquals(List.of(kept), sessions.stream().map(UserSessionData::getId).collect(Collectors.toList()));
	}

	@Test
	void sortsAndFiltersTheGridColumns() {
		ServerData alpha = addServer("alpha", 10, "3.1.3");
		ServerData beta = addServer("beta", 10, "2.5");
		// Ascending by xpra version puts 2.5 before 3.1.3, the reverse of the name order alpha,
		// beta, so the order follows the column.
		assertEquals(List.of(beta, alpha), database.getServers(0, 10, null, List.of(ServerColumns.XPRA_VERSION.getSortAscending())));
		// The filter text 3.1 matches alpha's 3.1.3 and not beta's 2.5.
		assertEquals(List.of(alpha), database.getServers(0, 10, Map.of(ServerColumns.XPRA_VERSION, "3.1"), null));

		UserData small = addUser("a-small", 10);
		UserData large = addUser("b-large", 200);
		// Descending by file size puts 200 before 10, again against the name order a-small,
		// b-large.
		assertEquals(List.of(large, small), database.getUsers(0, 10, null, List.of(UserColumns.FILE_SIZE.getSortDescending())));
		assertEquals(List.of(large), database.getUsers(0, 10, Map.of(UserColumns.FILE_SIZE, "200"), null));

		long groupId = database.addServersGroup("local", "", true, List.of(alpha));
		database.addApplication("one", "a", "z", "", true, 0, false, true, null, List.of(database.getServersGroup(groupId)));
		database.addApplication("two", "b", "y", "", true, 0, false, true, null, List.of(database.getServersGroup(groupId)));
		// The third argument, z for one and y for two, is the sorted column. Ascending order gives
		// two before one, whereas the second argument, a and b, would give the opposite.
		assertEquals(List.of("two", "one"), database.getApplications(0, 10, null, List.of(ApplicationColumns.COMMAND_OPTIONS.getSortAscending()))
				.stream().map(ApplicationData::getName).collect(Collectors.toList()));
	}
}
