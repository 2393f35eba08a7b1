/*
 * Seeds an empty database from configuration files kept in one folder, creating servers, server
 * groups, applications, application groups and users in that order. The constructor only records
 * the folder and the five file names; all work happens in importData, which runs only when the
 * database is initialized and holds no user rows. Each stage reads one file through its own config
 * reader and skips itself when its name is blank or the file is missing. Group and user stages
 * resolve their references against rows that earlier stages already stored, by id when one is set
 * and by name otherwise, so the stage order carries the dependencies.
 */
package org.belledex.vaadin.dvirtual.config;

import java.io.Serializable;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.belledex.vaadin.dvirtual.database.Database;
import org.belledex.vaadin.dvirtual.database.data.ApplicationData;
import org.belledex.vaadin.dvirtual.database.data.ApplicationsGroupData;
import org.belledex.vaadin.dvirtual.database.data.ServerData;
import org.belledex.vaadin.dvirtual.database.data.ServersGroupData;

/**
 * Holds no database reference; the target is passed into importData. Once a database has at least
 * one user row, a further import into it adds nothing.
 */
public class Config implements Serializable {

    private static final long serialVersionUID = 2798141748704099460L;

    /**
     * Zero has two roles: it is the user row count that marks an empty database, and it is an id
     * value treated as unset, so a reference with id 0 falls back to lookup by name.
     */
    private static final int NO_ELEMENTS = 0;

    /**
     * Each file-name field is resolved relative to configFolder, and a blank or null value skips
     * only its own stage, not the others.
     */
    private String configApplication = null;

    private String configApplicationsGroup = null;

    /**
     * Base directory for all five files; if it is blank, importData does nothing at all.
     */
    private String configFolder = null;

    private String configUser = null;

    private String configServer = null;

    private String configServersGroup = null;

    /**
     * Stores the arguments as given, with no checks, and nulls only switch off the stages they
     * name. The argument order differs from the field order: folder, server, servers group,
     * application, applications group, user.
     */
    public Config(String configFolder, String configServer, String configServersGroup,
            String configApplication, String configApplicationsGroup, String configUser) {
        this.configFolder = configFolder;
        this.configServer = configServer;
        this.configServersGroup = configServersGroup;
        this.configApplication = configApplication;
        this.configApplicationsGroup = configApplicationsGroup;
        this.configUser = configUser;
    }

    /**
     * Joins folder and file name into one path and reports whether anything exists there; a
     * missing file makes the caller skip that stage silently rather than fail.
     */
    private boolean fileExists(String configFolder, String configFile) {
        return Paths.get(configFolder, configFile).toFile().exists();
    }

    /**
     * Stages must run in this order: servers are stored before server groups look them up, groups
     * before applications, applications before application groups, and all of these before users
     * are linked. Unresolved references are dropped without error, and nothing is returned.
     */
    public void importData(Database database) {
        // The getUsersRows(null) count of zero limits the import to a database with no users, so
        // running it again after users were imported does not duplicate rows.
        if (StringUtils.isNotBlank(configFolder) && Objects.nonNull(database)
                && database.isInitialized() && database.getUsersRows(null) == NO_ELEMENTS) {
            // Servers reference nothing else, so they are stored as read without any resolution
            // step.
            if (StringUtils.isNotBlank(configServer) && fileExists(configFolder, configServer)) {
                ServerConfig serverConfig = new ServerConfig(configFolder, configServer);
                if (CollectionUtils.isNotEmpty(serverConfig.getServerDatas())) {
                    // Null entries from the reader are dropped; each remaining server goes to
                    // addServer unchanged.
                    serverConfig.getServerDatas().stream().filter(Objects::nonNull)
                            .forEach(serverData -> database.addServer(serverData));
                }
            }
            if (StringUtils.isNotBlank(configServersGroup)
                    && fileExists(configFolder, configServersGroup)) {
                ServersGroupConfig serverGroupConfig = new ServersGroupConfig(configFolder,
                        configServersGroup);
                if (CollectionUtils.isNotEmpty(serverGroupConfig.getServersGroupDatas())) {
                    serverGroupConfig.getServersGroupDatas().stream().filter(Objects::nonNull)
                            .forEach(serversGroupData -> {
                                List<Long> ids = new ArrayList<>();
                                List<String> names = new ArrayList<>();
                                // Splits the group's server references. A non-null, non-zero id
                                // goes to ids; otherwise a name that is not blank after stripping
                                // goes to names, added unstripped; anything else is dropped.
                                // Example: {id 5}, {id 0, name web}, {id null, name "  "} give ids
                                // [5] and names [web].
                                serversGroupData.getServerDatas().stream().distinct()
                                        .forEach(serverData -> {
                                            if (Objects.nonNull(serverData.getId())
                                                    && !Objects.equals(serverData.getId(),
                                                            Long.valueOf(NO_ELEMENTS))) {
                                                ids.add(serverData.getId());
                                            } else if (StringUtils.isNotBlank(
                                                    StringUtils.stripToNull(serverData.getName()))) {
                                                names.add(serverData.getName());
                                            }
                                        });
                                // Looks up the referenced servers stored by the previous stage,
                                // first by id and then by name; a reference that matches nothing
                                // adds no row.
                                List<ServerData> serverDatas = new ArrayList<>();
                                if (CollectionUtils.isNotEmpty(ids)) {
                                    serverDatas
                                            .addAll(database.getServers(ids.toArray(Long[]::new)));
                                }
                                if (CollectionUtils.isNotEmpty(names)) {
                                    serverDatas.addAll(
                                            database.getServers(names.toArray(String[]::new)));
                                }
                                // The same server can come back from both the id and the name
                                // lookup; distinct drops repeats that are equal under the data
                                // class's equals before the list replaces the group's references.
                                serverDatas = serverDatas.stream().distinct()
                                        .collect(Collectors.toList());
                                serversGroupData.setServerDatas(serverDatas);
                                // The group is stored with the resolved database rows in place of
                                // the raw references read from the file.
                                database.addServersGroup(serversGroupData);
                            });
                }
            }

            // Same id-or-name resolution as for server groups, one level up: each application's
            // server-group references are matched against groups stored by the stage above.
            if (StringUtils.isNotBlank(configApplication)
                    && fileExists(configFolder, configApplication)) {
                ApplicationConfig applicationConfig = new ApplicationConfig(configFolder,
                        configApplication);
                if (CollectionUtils.isNotEmpty(applicationConfig.getApplicationDatas())) {
                    applicationConfig.getApplicationDatas().stream().filter(Objects::nonNull)
                            .forEach(applicationData -> {
                                List<Long> ids = new ArrayList<>();
                                List<String> names = new ArrayList<>();
                                // A null or zero group id falls back to the stripped-name check,
                                // exactly as for servers.
                                applicationData.getServersGroupDatas().stream().distinct()
                                        .forEach(serversGroupData -> {
                                            if (Objects.nonNull(serversGroupData.getId())
                                                    && !Objects.equals(serversGroupData.getId(),
                                                            Long.valueOf(NO_ELEMENTS))) {
                                                ids.add(serversGroupData.getId());
                                            } else if (StringUtils.isNotBlank(
                                                    StringUtils.stripToNull(
                                                            serversGroupData.getName()))) {
                                                names.add(serversGroupData.getName());
                                            }
                                        });
                                List<ServersGroupData> serversGroupDatas = new ArrayList<>();
                                if (CollectionUtils.isNotEmpty(ids)) {
                                    serversGroupDatas.addAll(
                                            database.getServerGroups(ids.toArray(Long[]::new)));
                                }
                                if (CollectionUtils.isNotEmpty(names)) {
                                    serversGroupDatas.addAll(
                                            database.getServerGroups(names.toArray(String[]::new)));
                                }
                                serversGroupDatas = serversGroupDatas.stream().distinct()
                                        .collect(Collectors.toList());
                                // The application is added only after its group list is replaced,
                                // so the database receives resolved groups.
                                applicationData.setServersGroupDatas(serversGroupDatas);
                                database.addApplication(applicationData);
                            });
                }
            }

            // Application groups reference applications, which are resolved against rows stored by
            // the application stage with the same id-then-name rules.
            if (StringUtils.isNotBlank(configApplicationsGroup)
                    && fileExists(configFolder, configApplicationsGroup)) {
                ApplicationsGroupConfig applicationsGroupConfig = new ApplicationsGroupConfig(
                        configFolder, configApplicationsGroup);
                if (CollectionUtils
                        .isNotEmpty(applicationsGroupConfig.getApplicationsGroupDatas())) {
                    applicationsGroupConfig.getApplicationsGroupDatas().stream()
                            .filter(Objects::nonNull).forEach(applicationsGroupData -> {
                                List<Long> ids = new ArrayList<>();
                                List<String> names = new ArrayList<>();
                                applicationsGroupData.getApplicationDatas().stream().distinct()
                                        .forEach(applicationData -> {
                                            if (Objects.nonNull(applicationData.getId())
                                                    && !Objects.equals(applicationData.getId(),
                                                            Long.valueOf(NO_ELEMENTS))) {
                                                ids.add(applicationData.getId());
                                            } else if (StringUtils.isNotBlank(
                                                    StringUtils.stripToNull(
                                                            applicationData.getName()))) {
                                                names.add(applicationData.getName());
                                            }
                                        });
                                List<ApplicationData> applicationDatas = new ArrayList<>();
                                if (CollectionUtils.isNotEmpty(ids)) {
                                    applicationDatas.addAll(
                                            database.getApplications(ids.toArray(Long[]::new)));
                                }
                                if (CollectionUtils.isNotEmpty(names)) {
                                    applicationDatas.addAll(
                                            database.getApplications(names.toArray(String[]::new)));
                                }
                                // Removes applications found by both id and name before they
                                // replace the group's list.
                                applicationDatas = applicationDatas.stream().distinct()
                                        .collect(Collectors.toList());
                                applicationsGroupData.setApplicationDatas(applicationDatas);
                                database.addApplicationsGroup(applicationsGroupData);
                            });
                }

            }

            // Users come last because their links point at applications and application groups
            // that must already be stored.
            if (StringUtils.isNotBlank(configUser) && fileExists(configFolder, configUser)) {
                UserConfig userConfig = new UserConfig(configFolder, configUser);
                if (CollectionUtils.isNotEmpty(userConfig.getUserDatas())) {
                    // Lookup tables are built once from everything stored so far. populateMap puts
                    // each row under its key, so when two rows share an id or name the one listed
                    // later wins, and a null id or name becomes a null key.
                    Map<Long, ApplicationData> applicationWithIdDatas = new HashMap<>();
                    Map<String, ApplicationData> applicationWithNameDatas = new HashMap<>();
                    Map<Long, ApplicationsGroupData> applicationsGroupWithIdDatas = new HashMap<>();
                    Map<String, ApplicationsGroupData> applicationsGroupWithNameDatas = new HashMap<>();
                    MapUtils.populateMap(applicationWithIdDatas, database.getAllApplications(),
                            ApplicationData::getId);
                    MapUtils.populateMap(applicationWithNameDatas, database.getAllApplications(),
                            ApplicationData::getName);
                    MapUtils.populateMap(applicationsGroupWithIdDatas,
                            database.getAllApplicationGroups(), ApplicationsGroupData::getId);
                    MapUtils.populateMap(applicationsGroupWithNameDatas,
                            database.getAllApplicationGroups(), ApplicationsGroupData::getName);
                    // Each non-null user is added first, and its links are made only when addUser
                    // does not return -1.
                    userConfig.getUserDatas().stream().filter(Objects::nonNull)
                            .forEach(userData -> {
                                long userId = database.addUser(userData);
                                if (userId != -1) {
                                    // Picks the user-application entries whose user name equals
                                    // this user's name; StringUtils.equals is null-safe, so two
                                    // null names also count as a match.
                                    userConfig.getUserApplicationDatas().stream()
                                            .filter(userApplicationData -> StringUtils.equals(
                                                    userApplicationData.getUserData().getUserName(),
                                                    userData.getUserName()))
                                            .forEach(userApplicationData -> {
                                                ApplicationData applicationData = userApplicationData
                                                        .getApplicationData();
                                                // An id match takes precedence, and the name is
                                                // checked only when the id is absent from the map;
                                                // an entry matching neither is skipped. The link
                                                // uses the stored row, not the one read from the
                                                // file.
                                                if (applicationWithIdDatas
                                                        .containsKey(applicationData.getId())) {
                                                    database.addUserApplication(userData,
                                                            applicationWithIdDatas
                                                                    .get(applicationData.getId()));
                                                } else if (applicationWithNameDatas.containsKey(
                                                        applicationData.getName())) {
                                                    database.addUserApplication(userData,
                                                            applicationWithNameDatas
                                                                    .get(applicationData.getName()));
                                                }
                                            });
                                    // Application-group memberships are matched to this user by
                                    // user name in the same way.
                                    userConfig.getUserApplicationsGroupDatas().stream()
                                            .filter(userApplicationsGroupData -> StringUtils.equals(
                                                    userApplicationsGroupData.getUserData()
                                                            .getUserName(),
                                                    userData.getUserName()))
                                            .forEach(userApplicationsGroupData -> {
                                                ApplicationsGroupData applicationsGroupData = userApplicationsGroupData
                                                        .getApplicationsGroupData();
                                                // As with applications, the id is tried before the
                                                // name, and a membership whose group matches neither
                                                // map is dropped silently.
                                                if (applicationsGroupWithIdDatas
                                                        .containsKey(applicationsGroupData.getId())) {
                                                    database.addUserApplicationsGroup(userData,
                                                            applicationsGroupWithIdDatas.get(
                                                                    applicationsGroupData.getId()));
                                                } else if (applicationsGroupWithNameDatas
                                                        .containsKey(
                                                                applicationsGroupData.getName())) {
                                                    database.addUserApplicationsGroup(userData,
                                                            applicationsGroupWithNameDatas.get(
                                                                    applicationsGroupData.getName()));
                                                }
                                            });
                                }

                            });
                }
            }
        }
    }

}
