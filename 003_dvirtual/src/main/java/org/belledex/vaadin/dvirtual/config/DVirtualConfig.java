/*
 * Loads the main application settings once, in the constructor, from an XML file at
 * configFolder/configFile, and keeps them as nullable fields with plain getters and setters.
 * Settings are read only when the root element has a version attribute whose stripped text is 1;
 * otherwise every field stays null. Each setting comes from the first element with its tag name
 * anywhere under the root, so a missing element leaves its field null and a repeated one keeps its
 * first occurrence. A file that cannot be opened, set up for parsing or parsed is logged and
 * yields an object with all fields null. isInitialized reports whether the three salt values were
 * all found non-blank.
 */
package org.belledex.vaadin.dvirtual.config;

import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.StringUtils;
import org.belledex.vaadin.dvirtual.info.ApplicationLocale;
import org.belledex.vaadin.dvirtual.info.KeyboardLayout;
import org.belledex.vaadin.dvirtual.info.TranslationLocale;
import org.belledex.vaadin.dvirtual.utils.LoggerUtil;
import org.slf4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DVirtualConfig implements Serializable {

	private static final long serialVersionUID = -6081303135795348774L;

	private static final Logger LOGGER = LoggerUtil.getLogger();

	/**
	 * FIRST_ELEMENT indexes the first match in a NodeList; NO_ELEMENTS is the length of a NodeList
	 * with no match.
	 */
	private static final int FIRST_ELEMENT = 0;
	private static final int NO_ELEMENTS = 0;
	/**
	 * Tag names looked up under the root element; each one feeds exactly one field through its
	 * setter.
	 */
	private static final String ADMIN_CONFIG = "admin_config";
	private static final String ALL_RUNNING_IN_SAME_INSTANCE = "all_running_in_same_instance";
	private static final String APPLICATION_CONFIG = "application_config";
	private static final String APPLICATION_LOCALE = "application_locale";
	private static final String APPLICATIONS_BAR_VISIBLE = "applications_bar_visible";
	private static final String APPLICATIONS_GROUP_CONFIG = "applications_group_config";
	private static final String DATA_VERSION = "version";
	private static final String DATA_VERSION_1 = "1";
	private static final String DATABASE_CONFIG = "database_config";
	/**
	 * Message pattern with one {} placeholder, filled with the exception message; it is used both
	 * for load failures and for numeric parse failures in parseInteger.
	 */
	private static final String ERROR_CANNOT_LOAD = "Cannot load dVirtual configuration, cause: {}";
	private static final String KEYBOARD_LAYOUT = "keyboard_layout";
	private static final String LOGIN_TITLE = "login_title";
	private static final String MOUSE_MOVE_THROTTLE_PERIOD = "mouse_move_throttle_period";
	private static final String SALT = "salt";
	private static final String SALT_IV = "salt_iv";
	private static final String SALT_KEY = "salt_key";
	private static final String SAX_FEATURES_EXTERNAL_GENERAL_ENTITIES = "http://xml.org/sax/features/external-general-entities";
	private static final String SAX_FEATURES_EXTERNAL_PARAMETER_ENTITIES = "http://xml.org/sax/features/external-parameter-entities";
	private static final String SERVER_CONFIG = "server_config";
	private static final String SERVERS_GROUP_CONFIG = "servers_group_config";
	private static final String SESSION_TIMEOUT = "session_timeout";
	private static final String STARTUP_NOTIFICATION_VISIBLE = "startup_notifications_visible";
	private static final String TOOLTIP_VISIBLE = "tooltip_visible";
	private static final String TRANSLATION_LOCALE = "translation_locale";
	private static final String USER_CONFIG = "user_config";

	/**
	 * Every setting field starts null, which means absent from the file, blank, or not read at
	 * all; the Boolean and Integer wrappers keep that third state apart from false or 0.
	 */
	private Boolean allRunningInSameInstance = null;

	private Boolean applicationsBarVisible = null;

	private Boolean startupNotificationsVisible = null;

	private Boolean tooltipsVisible = null;

	private Integer mouseMoveThrottlePeriod = null;

	private Integer sessionTimeout = null;

	private String adminConfig = null;

	private String applicationConfig = null;

	private String applicationsGroupConfig = null;

	/**
	 * The constructor does not read this value; only setBandwidthLimit changes it.
	 */
	private String bandwidthLimit = null;

	private String databaseConfig = null;

	private String loginTitle = null;

	/**
	 * The salt value, IV and key are checked together by isInitialized.
	 */
	private String saltIV = null;

	private String saltKey = null;

	private String saltValue = null;

	private String serverConfig = null;

	private String serversGroupConfig = null;

	private String userConfig = null;

	/**
	 * Filled from the element text through each enum type's own lookup method.
	 */
	private ApplicationLocale applicationLocale = null;

	private KeyboardLayout keyboardLayout = null;

	private TranslationLocale translationLocale = null;

	public DVirtualConfig(final String configFolder, final String configFile) {

		super();

		// Paths.get joins folder and file name with the platform separator; for example, a and
		// b.xml give a/b.xml on Unix.
		final Path dvirtualPath = Paths.get(configFolder, configFile);

		// try-with-resources closes the reader on every path, including a parse failure.
		try (final FileReader fileReader = new FileReader(dvirtualPath.toFile())) {

			final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newDefaultInstance();

			/*
			 * SECURITY
			 * 
			 * Disable external entities!
			 */

			documentBuilderFactory.setFeature(SAX_FEATURES_EXTERNAL_GENERAL_ENTITIES, false);
			documentBuilderFactory.setFeature(SAX_FEATURES_EXTERNAL_PARAMETER_ENTITIES, false);

			// No DTD validation is done, so the file needs no DOCTYPE and is only checked for
			// being well-formed.
			documentBuilderFactory.setValidating(false);

			final DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();

			// Every checked exception in this block is thrown at or before this parse, so on any
			// failure control reaches the catch before a setter has run.
			final Document doc = documentBuilder.parse(new InputSource(fileReader));

			final Element rootNode = doc.getDocumentElement();

			// DATA VERSION

			String dataVersion = null;

			// Attribute names are unique per element, so at most one attribute matches version; a
			// blank value leaves dataVersion null.
			for (int index = 0; index < rootNode.getAttributes().getLength(); index++) {

				final Node node = rootNode.getAttributes().item(index);

				if (Objects.nonNull(node) && StringUtils.equals(node.getNodeName(), DATA_VERSION)
						&& StringUtils.isNotBlank(node.getTextContent())) {

					dataVersion = StringUtils.stripToEmpty(node.getTextContent());
				}
			}

			// Any other version, including a missing attribute, skips every setting;
			// StringUtils.equals accepts the null dataVersion without throwing.
			if (StringUtils.equals(dataVersion, DATA_VERSION_1)) {

				// getElementsByTagName searches all descendants in document order, not only direct
				// children; item(0) is the first match, so a later duplicate is ignored.
				if (rootNode.getElementsByTagName(SALT).getLength() != NO_ELEMENTS) {

					// String settings are stripped to empty, so a present but blank element stores
					// an empty string while a missing one leaves null; isInitialized treats both
					// as unset.
					setSalt(StringUtils.stripToEmpty(rootNode.getElementsByTagName(SALT).item(FIRST_ELEMENT).getTextContent()));
				}

				if (rootNode.getElementsByTagName(SALT_IV).getLength() != NO_ELEMENTS) {

					setSaltIV(StringUtils.stripToEmpty(rootNode.getElementsByTagName(SALT_IV).item(FIRST_ELEMENT).getTextContent()));
				}

				if (rootNode.getElementsByTagName(SALT_KEY).getLength() != NO_ELEMENTS) {

					setSaltKey(StringUtils.stripToEmpty(rootNode.getElementsByTagName(SALT_KEY).item(FIRST_ELEMENT).getTextContent()));
				}

				if (rootNode.getElementsByTagName(ALL_RUNNING_IN_SAME_INSTANCE).getLength() != NO_ELEMENTS) {

					final String value = rootNode.getElementsByTagName(ALL_RUNNING_IN_SAME_INSTANCE).item(FIRST_ELEMENT).getTextContent();

					// Boolean settings: blank text stores null; otherwise Boolean.parseBoolean
					// gives true only for text equal to true ignoring case, so yes or 1 stores
					// false.
					setAllRunningInSameInstance(StringUtils.isNotBlank(value) ? Boolean.parseBoolean(value) : null);
				}

				if (rootNode.getElementsByTagName(APPLICATIONS_BAR_VISIBLE).getLength() != NO_ELEMENTS) {

					final String value = rootNode.getElementsByTagName(APPLICATIONS_BAR_VISIBLE).item(FIRST_ELEMENT).getTextContent();

					setApplicationsBarVisible(StringUtils.isNotBlank(value) ? Boolean.parseBoolean(value) : null);

				}

				if (rootNode.getElementsByTagName(STARTUP_NOTIFICATION_VISIBLE).getLength() != NO_ELEMENTS) {

					final String value = rootNode.getElementsByTagName(STARTUP_NOTIFICATION_VISIBLE).item(FIRST_ELEMENT).getTextContent();

					setStartupNotificationsVisible(StringUtils.isNotBlank(value) ? Boolean.parseBoolean(value) : null);
				}

				if (rootNode.getElementsByTagName(TOOLTIP_VISIBLE).getLength() != NO_ELEMENTS) {

					final String value = rootNode.getElementsByTagName(TOOLTIP_VISIBLE).item(FIRST_ELEMENT).getTextContent();

					setTooltipsVisible(StringUtils.isNotBlank(value) ? Boolean.parseBoolean(value) : null);

				}

				if (rootNode.getElementsByTagName(MOUSE_MOVE_THROTTLE_PERIOD).getLength() != NO_ELEMENTS) {

					final String value = rootNode.getElementsByTagName(MOUSE_MOVE_THROTTLE_PERIOD).item(FIRST_ELEMENT).getTextContent();

					// Numeric settings follow the same pattern: a blank element stores null, and
					// other text is stripped and parsed; text that is not a number is logged and
					// stores null.
					setMouseMoveThrottlePeriod(StringUtils.isNotBlank(value) ? parseInteger(value) : null);

				}

				if (rootNode.getElementsByTagName(SESSION_TIMEOUT).getLength() != NO_ELEMENTS) {

					final String value = rootNode.getElementsByTagName(SESSION_TIMEOUT).item(FIRST_ELEMENT).getTextContent();

					setSessionTimeout(StringUtils.isNotBlank(value) ? parseInteger(value) : null);

				}

				if (rootNode.getElementsByTagName(ADMIN_CONFIG).getLength() != NO_ELEMENTS) {

					setAdminConfig(StringUtils.stripToEmpty(rootNode.getElementsByTagName(ADMIN_CONFIG).item(FIRST_ELEMENT).getTextContent()));
				}

				if (rootNode.getElementsByTagName(APPLICATION_CONFIG).getLength() != NO_ELEMENTS) {

					setApplicationConfig(StringUtils.stripToEmpty(rootNode.getElementsByTagName(APPLICATION_CONFIG).item(FIRST_ELEMENT).getTextContent()));
				}

				if (rootNode.getElementsByTagName(APPLICATIONS_GROUP_CONFIG).getLength() != NO_ELEMENTS) {

					setApplicationsGroupConfig(StringUtils.stripToEmpty(rootNode.getElementsByTagName(APPLICATIONS_GROUP_CONFIG).item(FIRST_ELEMENT).getTextContent()));
				}

				if (rootNode.getElementsByTagName(DATABASE_CONFIG).getLength() != NO_ELEMENTS) {

					setDatabaseConfig(StringUtils.stripToEmpty(rootNode.getElementsByTagName(DATABASE_CONFIG).item(FIRST_ELEMENT).getTextContent()));
				}

				if (rootNode.getElementsByTagName(LOGIN_TITLE).getLength() != NO_ELEMENTS) {

					setLoginTitle(StringUtils.stripToEmpty(rootNode.getElementsByTagName(LOGIN_TITLE).item(FIRST_ELEMENT).getTextContent()));
				}

				if (rootNode.getElementsByTagName(SERVER_CONFIG).getLength() != NO_ELEMENTS) {

					setServerConfig(StringUtils.stripToEmpty(rootNode.getElementsByTagName(SERVER_CONFIG).item(FIRST_ELEMENT).getTextContent()));
				}

				if (rootNode.getElementsByTagName(SERVERS_GROUP_CONFIG).getLength() != NO_ELEMENTS) {

					setServersGroupConfig(StringUtils.stripToEmpty(rootNode.getElementsByTagName(SERVERS_GROUP_CONFIG).item(FIRST_ELEMENT).getTextContent()));
				}

				if (rootNode.getElementsByTagName(USER_CONFIG).getLength() != NO_ELEMENTS) {

					setUserConfig(StringUtils.stripToEmpty(rootNode.getElementsByTagName(USER_CONFIG).item(FIRST_ELEMENT).getTextContent()));
				}

				if (rootNode.getElementsByTagName(APPLICATION_LOCALE).getLength() != NO_ELEMENTS) {

					final String value = rootNode.getElementsByTagName(APPLICATION_LOCALE).item(FIRST_ELEMENT).getTextContent();

					// Blank text stores null; non-blank text is passed unstripped to the enum's
					// lookup method, and its result is stored as is.
					setApplicationLocale(StringUtils.isNotBlank(value) ? ApplicationLocale.getApplicationLocale(value) : null);
				}

				if (rootNode.getElementsByTagName(KEYBOARD_LAYOUT).getLength() != NO_ELEMENTS) {

					final String value = rootNode.getElementsByTagName(KEYBOARD_LAYOUT).item(FIRST_ELEMENT).getTextContent();

					setKeyboardLayout(StringUtils.isNotBlank(value) ? KeyboardLayout.getKeyboardLayout(value) : null);
				}

				if (rootNode.getElementsByTagName(TRANSLATION_LOCALE).getLength() != NO_ELEMENTS) {

					final String value = rootNode.getElementsByTagName(TRANSLATION_LOCALE).item(FIRST_ELEMENT).getTextContent();

					setTranslationLocale(StringUtils.isNotBlank(value) ? TranslationLocale.getTranslationLocale(value) : null);
				}
			}

		} catch (IOException | SAXException | ParserConfigurationException exception) {

			// Only the exception message is logged and construction still completes, so callers
			// detect a failed load through isInitialized or null getters.
			LOGGER.error(ERROR_CANNOT_LOAD, exception.getMessage());
		}
	}

	/**
	 * Strips surrounding whitespace and parses a decimal int: " 30 " gives 30 and -5 gives -5.
	 * Text such as 30s, or 3000000000, which overflows int, throws NumberFormatException, which is
	 * logged with the load error message and turned into null. Callers pass only non-blank text.
	 */
	private static Integer parseInteger(final String value) {

		try {

			return Integer.valueOf(StringUtils.strip(value));

		} catch (final NumberFormatException exception) {

			LOGGER.error(ERROR_CANNOT_LOAD, exception.getMessage());

			return null;
		}
	}

	/**
	 * True only when salt, IV and key are all non-blank; no other setting affects it. An empty
	 * salt element stores an empty string, so it also gives false.
	 */
	public boolean isInitialized() {

		return StringUtils.isNotBlank(getSalt()) && StringUtils.isNotBlank(getSaltIV()) && StringUtils.isNotBlank(getSaltKey());
	}

	public String getSalt() {

		return this.saltValue;
	}

	public void setSalt(final String salt) {

		this.saltValue = salt;
	}

	public String getSaltIV() {

		return this.saltIV;
	}

	public void setSaltIV(final String saltIV) {

		this.saltIV = saltIV;
	}

	public String getSaltKey() {

		return this.saltKey;
	}

	public void setSaltKey(final String saltKey) {

		this.saltKey = saltKey;
	}

	public String getBandwidthLimit() {

		return bandwidthLimit;
	}

	public void setBandwidthLimit(final String bandwidthLimit) {

		this.bandwidthLimit = bandwidthLimit;
	}

	/**
	 * Returns null when the setting was absent or blank, so unboxing the result directly into a
	 * boolean would throw NullPointerException.
	 */
	public Boolean isAllRunningInSameInstance() {

		return allRunningInSameInstance;
	}

	public void setAllRunningInSameInstance(final Boolean allRunningInSameInstance) {

		this.allRunningInSameInstance = allRunningInSameInstance;
	}

	public Boolean isApplicationsBarVisible() {

		return this.applicationsBarVisible;
	}

	public void setApplicationsBarVisible(final Boolean applicationsBarVisible) {

		this.applicationsBarVisible = applicationsBarVisible;
	}

	public Boolean isStartupNotificationsVisible() {

		return startupNotificationsVisible;
	}

	public void setStartupNotificationsVisible(final Boolean startupNotificationsVisible) {

		this.startupNotificationsVisible = startupNotificationsVisible;
	}

	public Boolean isTooltipsVisible() {

		return tooltipsVisible;
	}

	public void setTooltipsVisible(final Boolean tooltipsVisible) {

		this.tooltipsVisible = tooltipsVisible;
	}

	/**
	 * Null when the element was absent or blank, or when its text is not a valid int.
	 */
	public Integer getMouseMoveThrottlePeriod() {

		return mouseMoveThrottlePeriod;
	}

	public void setMouseMoveThrottlePeriod(final Integer mouseMoveThrottlePeriod) {

		this.mouseMoveThrottlePeriod = mouseMoveThrottlePeriod;
	}

	/**
	 * Same null cases as the mouse move throttle period; negative values are kept as parsed.
	 */
	public Integer getSessionTimeout() {

		return sessionTimeout;
	}

	public void setSessionTimeout(final Integer sessionTimeout) {

		this.sessionTimeout = sessionTimeout;
	}

	public String getAdminConfig() {

		return this.adminConfig;
	}

	public void setAdminConfig(final String adminConfig) {

		this.adminConfig = adminConfig;
	}

	public String getApplicationConfig() {

		return this.applicationConfig;
	}

	public void setApplicationConfig(final String applicationConfig) {

		this.applicationConfig = applicationConfig;
	}

	public String getApplicationsGroupConfig() {

		return this.applicationsGroupConfig;
	}

	public void setApplicationsGroupConfig(final String applicationsGroupConfig) {

		this.applicationsGroupConfig = applicationsGroupConfig;
	}

	public String getDatabaseConfig() {

		return this.databaseConfig;
	}

	public void setDatabaseConfig(final String databaseConfig) {

		this.databaseConfig = databaseConfig;
	}

	public String getLoginTitle() {

		return this.loginTitle;
	}

	public void setLoginTitle(final String loginTitle) {

		this.loginTitle = loginTitle;
	}

	public String getServerConfig() {

		return this.serverConfig;
	}

	public void setServerConfig(final String serverConfig) {

		this.serverConfig = serverConfig;
	}

	public String getServersGroupConfig() {

		return this.serversGroupConfig;
	}

	public void setServersGroupConfig(final String serversGroupConfig) {

		this.serversGroupConfig = serversGroupConfig;
	}

	public String getUserConfig() {

		return this.userConfig;
	}

	public void setUserConfig(final String userConfig) {

		this.userConfig = userConfig;
	}

	/**
	 * Null when the element was absent or blank; otherwise whatever the lookup method returned for
	 * the text.
	 */
	public ApplicationLocale getApplicationLocale() {

		return applicationLocale;
	}

	public void setApplicationLocale(final ApplicationLocale applicationLocale) {

		this.applicationLocale = applicationLocale;
	}

	public KeyboardLayout getKeyboardLayout() {

		return keyboardLayout;
	}

	public void setKeyboardLayout(final KeyboardLayout keyboardLayout) {

		this.keyboardLayout = keyboardLayout;
	}

	public TranslationLocale getTranslationLocale() {

		return translationLocale;
	}

	public void setTranslationLocale(final TranslationLocale translationLocale) {

		this.translationLocale = translationLocale;
	}
}
