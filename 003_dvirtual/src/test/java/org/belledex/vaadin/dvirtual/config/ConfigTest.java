/*
 * Checks the start's import end to end. The sample files under config are copied to a temporary
 * folder, and the database URL is pointed at an in-memory H2 database. The two XML configurations
 * are then loaded, and Config.importData fills a fresh Database using the file names
 * DVirtualConfig supplies. The assertions read back the imported server, its group, the
 * application with its icon, the application group and both sample users with their links. The
 * Database must report itself initialized before importData runs, and it is closed at the end.
 */
package org.belledex.vaadin.dvirtual.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.belledex.vaadin.dvirtual.database.Database;
import org.belledex.vaadin.dvirtual.database.data.ApplicationData;
import org.belledex.vaadin.dvirtual.database.data.ServerData;
import org.belledex.vaadin.dvirtual.database.data.UserData;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The start's import (job V1): the sample configuration read as DVirtual.init reads it, into an
 * empty H2 database.
 */
class ConfigTest {

	@TempDir
	Path folder;

	@Test
	void importsTheSampleConfigurationIntoAnEmptyDatabase() throws IOException {
		// The relative path config resolves against the working directory, so the test must run
		// from the module root; the try block closes the directory listing stream.
		try (Stream<Path> files = Files.list(Paths.get("config"))) {
			for (Path file : files.collect(Collectors.toList())) {
				Files.copy(file, folder.resolve(file.getFileName()));
			}
		}
		// The sample's settings with an in-memory database in place of the file.
		Path databaseConfig = folder.resolve("database.xml");
		// The argument readAllLines runs before write, so the file is read whole and then
		// overwritten. DB_CLOSE_DELAY=-1 keeps the named in-memory database alive between
		// connections until the JVM ends.
		Files.write(databaseConfig, Files.readAllLines(databaseConfig).stream()
				.map(line -> line.startsWith("hibernate.connection.url=") ? "hibernate.connection.url=jdbc:h2:mem:config;DB_CLOSE_DELAY=-1" : line)
				.collect(Collectors.toList()));

		DVirtualConfig dvirtualConfig = new DVirtualConfig(folder.toString(), "dvirtual.xml");
		assertTrue(dvirtualConfig.isInitialized());
		assertTrue(new DVirtualSetupConfig(folder.toString(), "dvirtualsetup.xml").isInitialized());

		// The settings file name comes from dvirtual.xml, the same second argument that
		// DatabaseTest passes as database.xml.
		Database database = new Database(folder.toString(), dvirtualConfig.getDatabaseConfig());
		assertTrue(database.isInitialized());
		new Config(folder.toString(), dvirtualConfig.getServerConfig(), dvirtualConfig.getServersGroupConfig(),
				dvirtualConfig.getApplicationConfig(), dvirtualConfig.getApplicationsGroupConfig(), dvirtualConfig.getUserConfig())
				.importData(database);

		List<ServerData> servers = database.getAllServers();
		assertEquals(1, servers.size());
		ServerData server = servers.get(0);
		assertEquals("127.0.0.1", server.getAddress());
		assertEquals(2222, server.getSshPort());
		assertEquals(15000, server.getXpraMinPort());
		assertEquals(15100, server.getXpraMaxPort());

		assertEquals(List.of(server), database.getServersGroup("local").getServerDatas());

		ApplicationData xterm = database.getApplication("XTerm");
		assertEquals("xterm", xterm.getCommand());
		assertEquals(List.of(database.getServersGroup("local")), xterm.getServersGroupDatas());
		assertEquals("vaadin:area-select", xterm.getIconData().getName());

		assertEquals(List.of(xterm), database.getApplicationsGroup("Terminals").getApplicationDatas());

		UserData administrator = database.getUser("dvadmin");
		assertTrue(administrator.isAdministrator());
		// The administrator reaches Terminals only as a group and has no direct application link,
		// while dvuser below has XTerm linked directly.
		assertEquals(List.of("Terminals"), database.getUserApplicationGroups(administrator).stream()
				.map(link -> link.getApplicationsGroupData().getName()).collect(Collectors.toList()));
		assertTrue(database.getUserApplications(administrator).isEmpty());

		UserData user = database.getUser("dvuser");
		assertFalse(user.isAdministrator());
		assertEquals(List.of(xterm), database.getUserApplications(user).stream()
				.map(link -> link.getApplicationData()).collect(Collectors.toList()));
		database.close();
	}
}
