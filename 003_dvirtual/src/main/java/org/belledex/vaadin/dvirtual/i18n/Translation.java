/*
 * Defines the dotted string keys used for resource-bundle text lookups, grouped by area:
 * applications, application and server groups, servers, users, sessions, data import, form fields,
 * login, setup, the navigation bar and buttons. The class holds only public static final String
 * constants and has no instance state or methods. Each value is a compile-time constant, so Java
 * copies it into every class that reads it, and changing a value means recompiling those readers.
 * Some keys are built by appending a suffix to another constant, so those child keys change
 * together with their parent. When TranslationProvider gets a key that has no bundle entry, it
 * returns the key text itself.
 */
package org.belledex.vaadin.dvirtual.i18n;

import java.io.Serializable;

/**
 * Although the class implements Serializable, it has no instance fields, so a serialized instance
 * carries no data; the constants are static and are never part of the stream.
 */
public class Translation implements Serializable {

    /**
     * Serialization checks this value when it reads an instance back, so keeping it unchanged
     * keeps older streams of this stateless class readable.
     */
    public static final long serialVersionUID = 4971030947922120602L;

    // PROPERTIES

    public static final String ICONS = "icons";

    // APPLICATION

    public static final String APPLICATION_CONNECT = "application.connect";
    /**
     * ResourceBundle keys are flat strings, so "application.close" and "application.remove" need
     * their own entries and are not nested under any "application" entry.
     */
    public static final String APPLICATION_CLOSE = "application.close";
    public static final String APPLICATION_REMOVE = "application.remove";

    /**
     * APPLICATION_INSTANCE and its unlock, move and test variants are each written out in full
     * rather than derived from APPLICATION_INSTANCE, so editing the parent string does not change
     * them.
     */
    public static final String APPLICATION_TESTING = "application.testing";
    public static final String APPLICATION_INSTANCE = "application.instance";
    public static final String APPLICATION_INSTANCE_UNLOCK = "application.instance.unlock";
    public static final String APPLICATION_INSTANCE_MOVE = "application.instance.move";
    public static final String APPLICATION_INSTANCE_TEST = "application.instance.test";
    public static final String APPLICATION_COMMAND = "application.command";
    public static final String APPLICATION_COMMAND_OPTIONS = "application.command.options";

    /**
     * The test keys that end in complete, disabled, preview and stop are separate literals, while
     * the status keys below are derived from APPLICATION_TEST_STATUS.
     */
    public static final String APPLICATION_TEST_COMPLETE = "application.test.complete";
    public static final String APPLICATION_TEST_DISABLED = "application.test.disabled";
    public static final String APPLICATION_TEST_PREVIEW = "application.test.preview";
    public static final String APPLICATION_TEST_STOP = "application.test.stop";
    public static final String APPLICATION_TEST_STATUS = "application.test.status";
    /**
     * Built by concatenation: "application.test.status" plus ".running" gives
     * "application.test.status.running", and the next two lines give ".started" and ".starting"
     * the same way. The expression is still a compile-time constant, and a bundle needs the full
     * string as its own key, whether or not it has an entry for the parent key.
     */
    public static final String APPLICATION_TEST_STATUS_RUNNING = APPLICATION_TEST_STATUS + ".running";
    public static final String APPLICATION_TEST_STATUS_STARTED = APPLICATION_TEST_STATUS + ".started";
    public static final String APPLICATION_TEST_STATUS_STARTING = APPLICATION_TEST_STATUS + ".starting";

    public static final String APPLICATION_START = "application.start";
    public static final String APPLICATION_STOP = "application.stop";
    public static final String APPLICATION_WAIT = "application.wait";

    /**
     * The notification keys share the prefix "application.notification." but are independent
     * literals, so each needs its own bundle line.
     */
    public static final String APPLICATION_NOTIFICATION_ERROR = "application.notification.error";
    public static final String APPLICATION_NOTIFICATION_USER = "application.notification.user";
    public static final String APPLICATION_NOTIFICATION_STARTING = "application.notification.starting";
    public static final String APPLICATION_NOTIFICATION_RUNNING = "application.notification.running";
    public static final String APPLICATION_NOTIFICATION_INSTANCE_STARTING = "application.notification.instance.starting";
    public static final String APPLICATION_NOTIFICATION_INSTANCE_PREPARING = "application.notification.instance.preparing";

    public static final String APPLICATION_TITLE_EMPTY = "application.title.empty";

    public static final String APPLICATION_REMOVE_APPLICATIONS_GROUP = "application.remove.applications_group";

    /**
     * Error keys for adding, removing, executing and duplicate applications use the literal prefix
     * "application.error.", which is separate from the "application.run.error." and
     * "application.test.error." prefixes further down.
     */
    public static final String APPLICATION_ERROR_EXISTS = "application.error.exists";
    public static final String APPLICATION_ERROR_REMOVE = "application.error.remove";
    public static final String APPLICATION_ERROR_ADD = "application.error.add";
    public static final String APPLICATION_ERROR_EXECUTE = "application.error.execute";
    public static final String APPLICATION_ERROR_INSTANCE = "application.error.instance";
    /**
     * This line resolves to "application.error.instance.one" and the next to
     * "application.error.instance.free", and both follow APPLICATION_ERROR_INSTANCE if it is
     * edited.
     */
    public static final String APPLICATION_ERROR_INSTANCE_ONE = APPLICATION_ERROR_INSTANCE + ".one";
    public static final String APPLICATION_ERROR_INSTANCE_FREE = APPLICATION_ERROR_INSTANCE + ".free";

    public static final String APPLICATION_ERROR_CONNECT = "application.error.connect";
    public static final String APPLICATION_ERROR_CONNECTION = "application.error.connection";

    public static final String APPLICATION_RUN_ERROR_START = "application.run.error.start";
    public static final String APPLICATION_RUN_ERROR_INSTANCE = "application.run.error.instance";
    /**
     * This key is written out in full even though APPLICATION_RUN_ERROR_INSTANCE holds its prefix,
     * so unlike the derived keys above it will not follow an edit of that constant.
     */
    public static final String APPLICATION_RUN_ERROR_INSTANCE_FREE = "application.run.error.instance.free";

    /**
     * The key "application.test.error.servers.ssh" on the next line is a literal that happens to
     * extend this one, not a value derived from it.
     */
    public static final String APPLICATION_TEST_ERROR_SERVERS = "application.test.error.servers";
    public static final String APPLICATION_TEST_ERROR_SERVERS_SSH = "application.test.error.servers.ssh";
    public static final String APPLICATION_TEST_ERROR_XPRA = "application.test.error.xpra";
    public static final String APPLICATION_TEST_ERROR_INSTANCE = "application.test.error.instance";
    public static final String APPLICATION_TEST_ERROR_APPLICATION = "application.test.error.application";
    public static final String APPLICATION_TEST_ERROR_LOCALE = "application.test.error.locale";
    public static final String APPLICATION_TEST_ERROR_INSTALL = "application.test.error.install";
    public static final String APPLICATION_TEST_ERROR_USER = "application.test.error.user";
    public static final String APPLICATION_TEST_ERROR_FATAL = "application.test.error.fatal";

    /**
     * The plural prefix "applications." here differs from the singular "application." used above,
     * and a bundle lookup compares the exact characters.
     */
    public static final String APPLICATIONS = "applications";
    public static final String APPLICATIONS_RUNNING = "applications.running";
    public static final String APPLICATIONS_MULTIPLE = "applications.multiple";

    /**
     * This key uses an underscore ("application_groups"), while the group keys below start with
     * "applications_group"; the two prefixes are separate strings.
     */
    public static final String APPLICATION_GROUPS = "application_groups";

    // APPLICATION GROUP

    public static final String APPLICATIONS_GROUP_INSTANCE = "applications_group.instance";

    public static final String APPLICATIONS_GROUP_REMOVE = "applications_group.remove";
    /**
     * Resolves to "applications_group.remove.user".
     */
    public static final String APPLICATIONS_GROUP_REMOVE_USER = APPLICATIONS_GROUP_REMOVE + ".user";

    public static final String APPLICATIONS_GROUP_ERROR_EXISTS = "applications_group.error.exists";
    public static final String APPLICATIONS_GROUP_ERROR_REMOVE = "applications_group.error.remove";
    public static final String APPLICATIONS_GROUP_ERROR_ADD = "applications_group.error.add";

    // SERVER

    public static final String SERVER_RESPONDING = "server.responding";
    public static final String SERVER_TEST = "server.test";

    public static final String SERVER_REMOVE = "server.remove";
    /**
     * Resolves to "server.remove.servers_group".
     */
    public static final String SERVER_REMOVE_SERVERS_GROUP = SERVER_REMOVE + ".servers_group";

    public static final String SERVER_ERROR_EXISTS = "server.error.exists";
    public static final String SERVER_ERROR_REMOVE = "server.error.remove";
    public static final String SERVER_ERROR_ADD = "server.error.add";
    public static final String SERVER_ERROR_RESPONDING = "server.error.responding";
    public static final String SERVER_ERROR_SECURITY = "server.error.security";
    public static final String SERVER_ERROR_LOGIN = "server.error.login";

    /**
     * The "server.xpra." keys are distinct from the "field.xpra." keys defined later, so the two
     * sets can hold different text.
     */
    public static final String SERVER_XPRA_MAX = "server.xpra.max";
    public static final String SERVER_XPRA_MIN = "server.xpra.min";
    public static final String SERVER_USERS = "server.users";

    public static final String SERVERS = "servers";

    // SERVER GROUP

    public static final String SERVERS_GROUP_REMOVE = "servers_group.remove";
    /**
     * Resolves to "servers_group.remove.application".
     */
    public static final String SERVERS_GROUP_REMOVE_APPLICATION = SERVERS_GROUP_REMOVE + ".application";

    public static final String SERVERS_GROUP_ERROR_EXISTS = "servers_group.error.exists";
    public static final String SERVERS_GROUP_ERROR_REMOVE = "servers_group.error.remove";
    public static final String SERVERS_GROUP_ERROR_ADD = "servers_group.error.add";

    // USER

    public static final String USER_REMOVE = "user.remove";

    public static final String USER_ERROR_EXISTS = "user.error.exists";
    public static final String USER_ERROR_REMOVE = "user.error.remove";
    public static final String USER_ERROR_ADD = "user.error.add";

    // USERS SESSION

    public static final String USERS_SESSION_ACTIVE = "users_session.active";
    public static final String USERS_SESSION_EXPIRED = "users_session.expired";
    public static final String USERS_SESSION_OCCUPIED = "users_session.occupied";
    public static final String USERS_SESSION_REMOVE = "users_session.remove";
    public static final String USERS_SESSION_WAIT = "users_session.wait";

    // DATA

    public static final String DATA_VALUE = "data.value";
    /**
     * DATA_VALUE_1 resolves to "data.value.1" and DATA_VALUE_65535 to "data.value.65535"; the
     * digits are only part of the key text and nothing here reads them as numbers.
     */
    public static final String DATA_VALUE_1 = DATA_VALUE + ".1";
    public static final String DATA_VALUE_65535 = DATA_VALUE + ".65535";

    public static final String DATA_UPLOAD = "data.upload";

    /**
     * The three filter keys differ only in their last segment: "no", "yes" and "all".
     */
    public static final String DATA_FILTER_NO = "data.filter.no";
    public static final String DATA_FILTER_YES = "data.filter.yes";
    public static final String DATA_FILTER_ALL = "data.filter.all";

    public static final String DATA_ERROR_SERVER = "data.error.server";
    public static final String DATA_ERROR_SERVERS_GROUP = "data.error.servers_group";
    public static final String DATA_ERROR_APPLICATION = "data.error.application";
    public static final String DATA_ERROR_APPLICATIONS_GROUP = "data.error.applications_group";
    public static final String DATA_ERROR_USER = "data.error.user";
    public static final String DATA_ERROR_ICON = "data.error.icon";
    public static final String DATA_ERROR_SIZE = "data.error.size";
    /**
     * Resolves to "data.error.size.file"; the parent "data.error.size" stays a usable key of its
     * own.
     */
    public static final String DATA_ERROR_SIZE_FILE = DATA_ERROR_SIZE + ".file";
    public static final String DATA_ERROR_UPLOAD = "data.error.upload";
    public static final String DATA_ERROR_ALLOWED = "data.error.allowed";
    public static final String DATA_ERROR_SAVE = "data.error.save";
    public static final String DATA_ERROR_IMPORT = "data.error.import";

    /**
     * The import status keys share the prefix "data.import.", which is separate from
     * DATA_ERROR_IMPORT's "data.error.import".
     */
    public static final String DATA_IMPORT_WAIT = "data.import.wait";
    public static final String DATA_IMPORT_NO = "data.import.no";
    public static final String DATA_IMPORT_OK = "data.import.ok";

    // FIELD

    public static final String FIELD_NAME = "field.name";
    public static final String FIELD_NOTE = "field.note";
    public static final String FIELD_SERVER = "field.server";
    public static final String FIELD_SERVERS_GROUP = "field.servers_group";
    public static final String FIELD_SERVER_SELECT = "field.server.select";
    public static final String FIELD_SERVER_SELECT_SHORT = "field.server.select.short";

    public static final String FIELD_USERNAME = "field.username";
    public static final String FIELD_FULLNAME = "field.fullname";
    /**
     * Lookups compare only the string value "field.password", never the constant's name.
     */
    public static final String FIELD_PAZZWORD = "field.password";
    public static final String FIELD_ADDRESS = "field.address";
    public static final String FIELD_ENABLED = "field.enabled";
    public static final String FIELD_SSH = "field.ssh";
    public static final String FIELD_ADMINISTRATOR = "field.administrator";

    public static final String FIELD_USERS = "field.users";
    public static final String FIELD_APPLICATIONS_GROUP = "field.applications_group";
    /**
     * "field.applications_group.instance" is a literal that extends FIELD_APPLICATIONS_GROUP's
     * text rather than being derived from it.
     */
    public static final String FIELD_APPLICATIONS_GROUP_INSTANCE = "field.applications_group.instance";

    public static final String FIELD_APPLICATION = "field.application";
    public static final String FIELD_APPLICATION_MAX = "field.application.max";
    public static final String FIELD_APPLICATION_INSTANCE = "field.application.instance";
    public static final String FIELD_FULL_SCREEN = "field.full_screen";

    public static final String FIELD_SCREENSHOT = "field.screenshot";
    public static final String FIELD_UPLOAD = "field.upload";
    public static final String FIELD_DOWNLOAD = "field.download";

    /**
     * These "field.xpra." keys are separate from SERVER_XPRA_MAX and SERVER_XPRA_MIN, which use
     * the "server.xpra." prefix.
     */
    public static final String FIELD_XPRA_MAX = "field.xpra.max";
    public static final String FIELD_XPRA_MIN = "field.xpra.min";
    public static final String FIELD_XPRA_VERSION = "field.xpra.version";

    public static final String FIELD_FILTER = "field.filter";
    public static final String FIELD_ACTIVE = "field.active";

    public static final String FIELD_SIZE = "field.size";
    public static final String FIELD_FILE_SIZE = "field.file_size";
    public static final String FIELD_FOLDER = "field.folder";
    public static final String FIELD_MODIFICATION = "field.modification";

    public static final String FIELD_COMMAND = "field.command";
    public static final String FIELD_COMMAND_OPTIONS = "field.command.options";

    public static final String FIELD_ICON = "field.icon";

    public static final String FIELD_TIME = "field.time";
    public static final String FIELD_DAY = "field.day";
    public static final String FIELD_MONTH = "field.month";

    public static final String FIELD_UPDATED = "field.updated";
    /**
     * Resolves to "field.updated.format".
     */
    public static final String FIELD_UPDATED_FORMAT = FIELD_UPDATED + ".format";

    // LOGIN

    public static final String LOGIN_TITLE = "login.title";
    public static final String LOGIN_USERNAME = "login.username";
    /**
     * Resolves as "login.password", and the next line, "login.password.forgot", is a separate
     * literal.
     */
    public static final String LOGIN_PAZZWORD = "login.password";
    public static final String LOGIN_PAZZWORD_FORGOT = "login.password.forgot";
    public static final String LOGIN_SUBMIT = "login.submit";
    public static final String LOGIN_ERROR_TITLE = "login.error.title";
    public static final String LOGIN_ERROR_MESSAGE = "login.error.message";

    // LOGOUT

    public static final String LOGOUT_APPLICATIONS = "logut.applications";

    // SETUP

    public static final String SETUP_APPLICATIONS = "setup.applications";
    /**
     * The setup keys use the prefix "setup."; "setup.server_groups" uses an underscore, unlike the
     * dotted segments elsewhere.
     */
    public static final String SETUP_SERVERS = "setup.servers";
    public static final String SETUP_SERVER_GROUPS = "setup.server_groups";

    public static final String SETUP_ADMINISTRATION = "setup.administration";
    public static final String SETUP_USERS = "setup.users";
    public static final String SETUP_USER = "setup.user";

    public static final String SETUP_TESTING = "setup.testing";
    public static final String SETUP_DELETE = "setup.delete";

    // BAR

    public static final String BAR_RUNNING_APPLICATIONS_CLOSE = "bar.running_applications.close";

    public static final String BAR_OPTIONS_SCREEN = "bar.options.screen";

    public static final String BAR_NAVIGATION_APPLICATIONS = "bar.navigation.applications";
    /**
     * Each navigation constant has a "_NEW" partner made by appending ".new", for example
     * "bar.navigation.applications.new". The same pattern repeats for application groups, servers,
     * server groups and users.
     */
    public static final String BAR_NAVIGATION_APPLICATIONS_NEW = BAR_NAVIGATION_APPLICATIONS + ".new";

    public static final String BAR_NAVIGATION_APPLICATION_GROUPS = "bar.navigation.application_groups";
    public static final String BAR_NAVIGATION_APPLICATION_GROUPS_NEW = BAR_NAVIGATION_APPLICATION_GROUPS + ".new";

    public static final String BAR_NAVIGATION_SERVERS = "bar.navigation.servers";
    public static final String BAR_NAVIGATION_SERVERS_NEW = BAR_NAVIGATION_SERVERS + ".new";

    public static final String BAR_NAVIGATION_SERVER_GROUPS = "bar.navigation.server_groups";
    public static final String BAR_NAVIGATION_SERVER_GROUPS_NEW = BAR_NAVIGATION_SERVER_GROUPS + ".new";

    public static final String BAR_NAVIGATION_USERS = "bar.navigation.users";
    public static final String BAR_NAVIGATION_USERS_NEW = BAR_NAVIGATION_USERS + ".new";

    public static final String BAR_NAVIGATION_SESSION_MANAGEMENT = "bar.navigation.session.management";

    public static final String BAR_NAVIGATION_IMPORT_DATA = "bar.navigation.import.data";
    /**
     * Resolves to "bar.navigation.import.data.set".
     */
    public static final String BAR_NAVIGATION_IMPORT_DATA_SET = BAR_NAVIGATION_IMPORT_DATA + ".set";

    public static final String BAR_NAVIGATION_LOG_OUT = "bar.navigation.logout";

    // BUTTONS

    public static final String BUTTON_APPLICATIONS_LEAVE = "button.apllications.leave";
    /**
     * The four BUTTON_APPLICATIONS keys share the literal prefix "button.apllications.", and
     * bundle entries must repeat that exact text, because a lookup that finds nothing falls back
     * to the key string itself.
     */
    public static final String BUTTON_APPLICATIONS_CLOSE = "button.apllications.close";
    public static final String BUTTON_APPLICATIONS_SERVER = "button.apllications.server";
    public static final String BUTTON_APPLICATIONS_SERVER_AUTO = "button.apllications.server.auto";

    public static final String BUTTON_APPLICATION_CLOSE = "button.application.close";

    /**
     * BUTTON_APPLICATION_TEST and its run and stop variants are independent literals with the
     * shared prefix "button.application.test".
     */
    public static final String BUTTON_APPLICATION_TEST = "button.application.test";
    public static final String BUTTON_APPLICATION_TEST_RUN = "button.application.test.run";
    public static final String BUTTON_APPLICATION_TEST_STOP = "button.application.test.stop";

    public static final String BUTTON_FULL_SCREEN = "button.full_screen";
    public static final String BUTTON_SCREENSHOT = "button.screenshot";

    public static final String BUTTON_WINDOWS_ARRANGE = "button.windows.arrange";

    /**
     * The window keys use the singular "button.window.", while BUTTON_WINDOWS_ARRANGE above uses
     * "button.windows.".
     */
    public static final String BUTTON_WINDOW_RESTORE = "button.window.restore";
    public static final String BUTTON_WINDOW_MAXIMIZE = "button.window.maximize";
    public static final String BUTTON_WINDOW_CLOSE = "button.window.close";

    public static final String BUTTON_EDIT = "button.edit";
    public static final String BUTTON_SAVE = "button.save";

    public static final String BUTTON_IMPORT = "button.import";

    public static final String BUTTON_CLOSE = "button.close";
    public static final String BUTTON_SHOW = "button.show";
    public static final String BUTTON_CANCEL = "button.cancel";

    public static final String BUTTON_CONNECT = "button.connect";
    public static final String BUTTON_CONNECT_TEST = "button.connect.test";

    public static final String BUTTON_DOWNLOAD = "button.download";

    public static final String BUTTON_FOLDER_ENTER = "button.folder.enter";

    public static final String BUTTON_ICON = "button.icon";

    /**
     * Each removal button has its own key per entity under "button.remove.", apart from the
     * general "button.delete".
     */
    public static final String BUTTON_DELETE = "button.delete";
    public static final String BUTTON_REMOVE_APPLICATION = "button.remove.application";
    public static final String BUTTON_REMOVE_APPLICATIONS_GROUP = "button.remove.applications_group";
    public static final String BUTTON_REMOVE_SERVER = "button.remove.server";
    public static final String BUTTON_REMOVE_SERVERS_GROUP = "button.remove.servers_group";
    public static final String BUTTON_REMOVE_USER = "button.remove.user";
    public static final String BUTTON_REMOVE_USERS_SESSION = "button.remove.users_session";

    /**
     * "button.select.all" and "button.select.none" differ only in their last segment.
     */
    public static final String BUTTON_SELECT_ALL = "button.select.all";
    public static final String BUTTON_SELECT_NONE = "button.select.none";

    /**
     * The upload keys for files and icons share the prefix "button.upload.".
     */
    public static final String BUTTON_UPLOAD_FILE = "button.upload.file";
    public static final String BUTTON_UPLOAD_ICON = "button.upload.icon";

}
