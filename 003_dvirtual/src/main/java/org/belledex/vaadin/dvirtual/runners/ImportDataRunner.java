/*
 * Imports one uploaded data file into the database and reports the outcome through a callback. run
 * first cancels the scheduled task that launched it. It then picks a loader by matching the file
 * type against translated navigation labels and reads the records. Each record's links to other
 * entities are re-resolved against stored rows by id and by name, then the record is stored,
 * counting each add that does not return -1. Afterwards the uploaded file is deleted and
 * dataImported receives one translated message; setScheduledFuture must be called before run
 * executes.
 */
package org.belledex.vaadin.dvirtual.runners;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.PredicateUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.belledex.vaadin.dvirtual.config.ApplicationConfig;
import org.belledex.vaadin.dvirtual.config.ApplicationsGroupConfig;
import org.belledex.vaadin.dvirtual.config.ServerConfig;
import org.belledex.vaadin.dvirtual.config.ServersGroupConfig;
import org.belledex.vaadin.dvirtual.config.UserConfig;
import org.belledex.vaadin.dvirtual.database.Database;
import org.belledex.vaadin.dvirtual.database.data.ApplicationData;
import org.belledex.vaadin.dvirtual.database.data.ApplicationsGroupData;
import org.belledex.vaadin.dvirtual.database.data.ServerData;
import org.belledex.vaadin.dvirtual.database.data.ServersGroupData;
import org.belledex.vaadin.dvirtual.database.data.UserData;
import org.belledex.vaadin.dvirtual.utils.LoggerUtil;
import org.belledex.vaadin.dvirtual.utils.VirtualUtil;
import org.slf4j.Logger;

public abstract class ImportDataRunner implements Runnable {

	private static final Logger LOGGER = LoggerUtil.getLogger();

	/**
	 * Counts records stored during the run; each accepted add increments it, and it supplies the
	 * imported count in the success message.
	 */
	private int importedDataCounter = 0;
	private String fileName = null;
	private String fileType = null;
	private String folder = null;
	private Database database = null;
	private ScheduledFuture<?> scheduledFuture = null;
	private VirtualUtil virtualUtil = null;

	public ImportDataRunner(Database database, VirtualUtil virtualUtil, String folder, String fileName, String fileType) {
		this.database = database;
		this.virtualUtil = virtualUtil;
		this.folder = folder;
		this.fileName = fileName;
		this.fileType = fileType;
	}

	@Override
	public void run() {

		// Cancelling with false lets this execution finish while stopping further scheduled runs
		// of the task; the field must already have been set through setScheduledFuture.
		scheduledFuture.cancel(false);
		scheduledFuture = null;

		String dataImportedMessage = null;

		// Without a database, folder or file name nothing is read or deleted, and the callback
		// just gets the no-import message.
		if (Objects.nonNull(database) &&
			StringUtils.isNotBlank(folder) &&
			StringUtils.isNotBlank(fileName)) {
			try {
				// fileType is compared with the label text of the current translation, so the
				// caller must pass the same translated label; a type matching no label falls
				// through to the no-import message.
				if (StringUtils.equals(fileType, virtualUtil.getTranslation("bar.navigation.applications"))) {
					List<ApplicationData> datas = new ApplicationConfig(folder, fileName).getApplicationDatas();
					if (CollectionUtils.isNotEmpty(datas)) {
						datas.forEach(data -> {
							// The file's server groups are only references: their non-null ids and
							// names are collected and looked up in the database, so the stored
							// application links to existing rows rather than the file's copies.
							Long[] ids = data.getServersGroupDatas().stream().map(ServersGroupData::getId).filter(Objects::nonNull).toArray(Long[]::new);
							String[] names = data.getServersGroupDatas().stream().map(ServersGroupData::getName).filter(Objects::nonNull).toArray(String[]::new);
							// A set merges the id and name lookups, so lookup results that are
							// equal are kept once.
							Set<ServersGroupData> d = new HashSet<>();
							if (ArrayUtils.isNotEmpty(ids)) {
								d.addAll(database.getServerGroups(ids));
							}
							if (ArrayUtils.isNotEmpty(names)) {
								d.addAll(database.getServerGroups(names));
							}
							// Drops null entries the lookups may have returned before the set
							// replaces the file's references.
							CollectionUtils.filter(d, PredicateUtils.notNullPredicate());
							data.setServersGroupDatas(new ArrayList<>(d));
							// A result of -1 marks a rejected record; any other result counts as
							// imported.
							if (database.addApplication(data) != -1) {
								importedDataCounter++;
							}
						});
						// The message gets the stored count and the number of records read, e.g. 3
						// applications read with one add returning -1 gives 2 and 3.
						dataImportedMessage = String.format(virtualUtil.getTranslation("data.import.ok", importedDataCounter, datas.size()));
					} else {
						// An empty or null list from the loader gives the no-import message
						// instead of a zero-count report.
						dataImportedMessage = virtualUtil.getTranslation("data.import.no");
					}
				} else if (StringUtils.equals(fileType, virtualUtil.getTranslation("bar.navigation.application_groups"))) {
					List<ApplicationsGroupData> datas = new ApplicationsGroupConfig(folder, fileName).getApplicationsGroupDatas();
					if (CollectionUtils.isNotEmpty(datas)) {
						datas.forEach(data -> {
							// Same resolution as for applications, turning the group's application
							// references into stored applications before the group is added.
							Long[] ids = data.getApplicationDatas().stream().map(ApplicationData::getId).filter(Objects::nonNull).toArray(Long[]::new);
							String[] names = data.getApplicationDatas().stream().map(ApplicationData::getName).filter(Objects::nonNull).toArray(String[]::new);
							Set<ApplicationData> d = new HashSet<>();
							if (ArrayUtils.isNotEmpty(ids)) {
								d.addAll(database.getApplications(ids));
							}
							if (ArrayUtils.isNotEmpty(names)) {
								d.addAll(database.getApplications(names));
							}
							CollectionUtils.filter(d, PredicateUtils.notNullPredicate());
							data.setApplicationDatas(new ArrayList<>(d));
							if (database.addApplicationsGroup(data) != -1) {
								importedDataCounter++;
							}
						});
						dataImportedMessage = String.format(virtualUtil.getTranslation("data.import.ok", importedDataCounter, datas.size()));
					} else {
						dataImportedMessage = virtualUtil.getTranslation("data.import.no");
					}
				} else if (StringUtils.equals(fileType, virtualUtil.getTranslation("bar.navigation.server_groups"))) {
					List<ServersGroupData> datas = new ServersGroupConfig(folder, fileName).getServersGroupDatas();
					if (CollectionUtils.isNotEmpty(datas)) {
						datas.forEach(data -> {
							// The group's server references are resolved against stored servers in
							// the same id-and-name way.
							Long[] ids = data.getServerDatas().stream().map(ServerData::getId).filter(Objects::nonNull).toArray(Long[]::new);
							String[] names = data.getServerDatas().stream().map(ServerData::getName).filter(Objects::nonNull).toArray(String[]::new);
							Set<ServerData> d = new HashSet<>();
							if (ArrayUtils.isNotEmpty(ids)) {
								d.addAll(database.getServers(ids));
							}
							if (ArrayUtils.isNotEmpty(names)) {
								d.addAll(database.getServers(names));
							}
							CollectionUtils.filter(d, PredicateUtils.notNullPredicate());
							data.setServerDatas(new ArrayList<>(d));
							if (database.addServersGroup(data) != -1) {
								importedDataCounter++;
							}
						});
						dataImportedMessage = String.format(virtualUtil.getTranslation("data.import.ok", importedDataCounter, datas.size()));
					} else {
						dataImportedMessage = virtualUtil.getTranslation("data.import.no");
					}
				} else if (StringUtils.equals(fileType, virtualUtil.getTranslation("bar.navigation.servers"))) {
					// Servers carry no links to other entities, so each one is added exactly as
					// read.
					List<ServerData> datas = new ServerConfig(folder, fileName).getServerDatas();
					if (CollectionUtils.isNotEmpty(datas)) {
						datas.forEach(data -> {
							if (database.addServer(data) != -1) {
								importedDataCounter++;
							}
						});
						dataImportedMessage = String.format(virtualUtil.getTranslation("data.import.ok", importedDataCounter, datas.size()));
					} else {
						dataImportedMessage = virtualUtil.getTranslation("data.import.no");
					}
				} else if (StringUtils.equals(fileType, virtualUtil.getTranslation("bar.navigation.users"))) {

					UserConfig userConfig = new UserConfig(folder, fileName);

					// userConfig, created just above, supplies the separate user-to-application
					// and user-to-group link lists used inside the loop.
					List<UserData> datas = new UserConfig(folder, fileName).getUserDatas();
					if (CollectionUtils.isNotEmpty(datas)) {
						datas.forEach(data -> {
							// Links belong to this user when their user name matches; their
							// application ids and names are then resolved like the other types.
							Long[] applicationIds = userConfig.getUserApplicationDatas()
									.stream()
									.filter(d -> StringUtils.equals(d.getUserData().getUserName(), data.getUserName()))
									.map(d -> d.getApplicationData().getId())
									.filter(Objects::nonNull)
									.toArray(Long[]::new);
							String[] applicationNames = userConfig.getUserApplicationDatas()
									.stream()
									.filter(d -> StringUtils.equals(d.getUserData().getUserName(), data.getUserName()))
									.map(d -> d.getApplicationData().getName())
									.filter(Objects::nonNull)
									.toArray(String[]::new);
							Set<ApplicationData> applicationDatas = new HashSet<>();
							if (ArrayUtils.isNotEmpty(applicationIds)) {
								applicationDatas.addAll(database.getApplications(applicationIds));
							}
							if (ArrayUtils.isNotEmpty(applicationNames)) {
								applicationDatas.addAll(database.getApplications(applicationNames));
							}
							CollectionUtils.filter(applicationDatas, PredicateUtils.notNullPredicate());
							// Application group links for the same user are resolved the same way,
							// independently of the application links.
							Long[] applicationsGroupIds = userConfig.getUserApplicationsGroupDatas()
									.stream()
									.filter(d -> StringUtils.equals(d.getUserData().getUserName(), data.getUserName()))
									.map(d -> d.getApplicationsGroupData().getId())
									.filter(Objects::nonNull)
									.toArray(Long[]::new);
							String[] applicationsGroupNames = userConfig.getUserApplicationsGroupDatas()
									.stream()
									.filter(d -> StringUtils.equals(d.getUserData().getUserName(), data.getUserName()))
									.map(d -> d.getApplicationsGroupData().getName())
									.filter(Objects::nonNull)
									.toArray(String[]::new);
							Set<ApplicationsGroupData> applicationsGroupDatas = new HashSet<>();
							if (ArrayUtils.isNotEmpty(applicationsGroupIds)) {
								applicationsGroupDatas.addAll(database.getApplicationGroups(applicationsGroupIds));
							}
							if (ArrayUtils.isNotEmpty(applicationsGroupNames)) {
								applicationsGroupDatas.addAll(database.getApplicationGroups(applicationsGroupNames));
							}
							CollectionUtils.filter(applicationsGroupDatas, PredicateUtils.notNullPredicate());

							// The user is stored before any link is added, because links need the
							// stored user; a -1 result skips both the links and the count.
							long userId = database.addUser(data);
							if (userId != -1) {
								// Reloads the user by its new id so the links reference the stored
								// row.
								UserData userData = database.getUser(userId);
								applicationDatas.forEach(d -> database.addUserApplication(userData, d));
								applicationsGroupDatas.forEach(d -> database.addUserApplicationsGroup(userData, d));
								importedDataCounter++;
							}
						});
						dataImportedMessage = String.format(virtualUtil.getTranslation("data.import.ok", importedDataCounter, datas.size()));
					} else {
						dataImportedMessage = virtualUtil.getTranslation("data.import.no");
					}
				} else {
					dataImportedMessage = virtualUtil.getTranslation("data.import.no");
				}
			} catch (IllegalThreadStateException exception) {
				// Reports an import error and restores the thread's interrupt status.
				dataImportedMessage = virtualUtil.getTranslation("data.error.import");
				Thread.currentThread().interrupt();
			} finally {
				try {
					// Runs whether or not the import succeeded, so the uploaded file is removed
					// after every attempt made with a database, folder and name; a failed delete
					// is only logged.
					Files.deleteIfExists(Paths.get(folder, fileName));
				} catch (IOException exception) {
					LOGGER.error(exception.getMessage());
				}
			}
		} else {
			// No import was attempted here, so the file is not deleted.
			dataImportedMessage = virtualUtil.getTranslation("data.import.no");
		}

		// Hands whichever message was chosen above to the subclass.
		dataImported(dataImportedMessage);
	}

	/**
	 * Receives the translated result message at the end of run, on the thread that executes this
	 * runner.
	 */
	public abstract void dataImported(String message);

	/**
	 * Stores the handle of the scheduled task that runs this object; run cancels it on entry, so
	 * it must be set before the task first fires.
	 */
	public void setScheduledFuture(ScheduledFuture<?> scheduledFuture) {
		this.scheduledFuture = scheduledFuture;
	}
}
