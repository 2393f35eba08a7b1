/*
 * A Vaadin Flow component that hosts the virtual desktop (VirtualUI) behind an optional login form
 * and tears it down again. The constructor fixes sizing, defaults and page scripts, then lets
 * environment entries override the config folder and main config file name. Each attach runs init,
 * which loads the main config, builds the VirtualUI and VirtualUtil pair that call into each other
 * on logout, opens the database, imports the XML configs and then shows either the login form or
 * the desktop directly. The userLogin, virtualUI and virtualUtil fields are shared by init, the
 * login listeners, the logout override and onDetach, and are replaced on each attach or logout.
 */
package org.belledex.vaadin.dvirtual;

import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.DetachEvent;
import com.vaadin.flow.component.HasComponents;
import com.vaadin.flow.component.HasSize;
import com.vaadin.flow.component.HasStyle;
import com.vaadin.flow.component.Tag;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.dependency.CssImport;
import com.vaadin.flow.component.dependency.JsModule;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.page.Page;
import com.vaadin.flow.server.VaadinSession;

import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.belledex.vaadin.dvirtual.config.Config;
import org.belledex.vaadin.dvirtual.config.DVirtualConfig;
import org.belledex.vaadin.dvirtual.config.DVirtualSetupConfig;
import org.belledex.vaadin.dvirtual.database.Database;
import org.belledex.vaadin.dvirtual.info.ApplicationLocale;
import org.belledex.vaadin.dvirtual.info.KeyboardLayout;
import org.belledex.vaadin.dvirtual.info.TranslationLocale;
import org.belledex.vaadin.dvirtual.login.UserLogin;
import org.belledex.vaadin.dvirtual.ui.VirtualUI;
import org.belledex.vaadin.dvirtual.utils.EncryptionUtil;
import org.belledex.vaadin.dvirtual.utils.EnvironmentUtil;
import org.belledex.vaadin.dvirtual.utils.VirtualUtil;
import org.belledex.vaadin.dvirtual.utils.dialog.DialogErrorUtil;
import org.belledex.vaadin.dvirtual.utils.dialog.DialogInfoUtil;

/**
 * Custom element whose JS modules and CSS imports supply the icon sets and theme styles;
 * HasComponents provides the add and removeAll calls used to swap between the login layout and the
 * desktop layout.
 */
@Tag("dvirtual")
@JsModule.Container({
    @JsModule("./icons/brands-iconset-svg.js"),
    @JsModule("./icons/entypo-iconset-svg.js"),
    @JsModule("./icons/feather-iconset-svg.js"),
    @JsModule("./icons/icomoon-iconset-svg.js"),
    @JsModule("./icons/iconic-iconset-svg.js"),
    @JsModule("./icons/jqueryui-iconset-svg.js"),
    @JsModule("./icons/typicons-iconset-svg.js"),
    @JsModule("./icons/wpzoom-iconset-svg.js"),
    @JsModule("./styles/grid-cell-theme.js"),
    @JsModule("./styles/grid-combobox-theme.js"),
    @JsModule("./styles/vaadin-menu-bar-button-theme.js"),
    @JsModule("./styles/vaadin-notification-container-theme.js"),
    @JsModule("./styles/vaadin-tabs-theme.js")})
@CssImport.Container({
    @CssImport(value = "./styles/dvirtual.css"),
    @CssImport(value = "./src/jquery/jquery-ui.css"),
    @CssImport(value = "./src/jquery/jquery-ui.structure.css"),
    @CssImport(value = "./src/jquery/jquery-ui.theme.css")})
public class DVirtual extends Component implements HasComponents, HasSize, HasStyle {

    private static final long serialVersionUID = 4866822935524336816L;

    // Default timeout as passed to setSessionTimeout, before that setter multiplies it by 1000.
    private static final int DEFAULT_SESSION_TIMEOUT = 1800;
    private static final int DEFAULT_MOUSE_MOVE_THROTTLE_PERIOD = 200;
    // A negative value passed to the servlet session's setMaxInactiveInterval means the container
    // never expires the session for inactivity.
    private static final int MAX_INACTIVE_SESSION_INTERVAL = -1;

    private static final String DEFAULT_APPLICATION_CONFIG = "application.xml";
    private static final String DEFAULT_APPLICATIONS_GROUP_CONFIG = "applications_group.xml";
    // Default only; a non-blank configFolder environment entry read in the constructor replaces
    // it.
    private static final String DEFAULT_CONFIG_FOLDER = "/etc/dvirtual";
    private static final String DEFAULT_DATABASE_CONFIG = "database.xml";
    private static final String DEFAULT_DVIRTUAL_CONFIG = "dvirtual.xml";
    private static final String DEFAULT_SERVER_CONFIG = "server.xml";
    private static final String DEFAULT_SERVERS_GROUP_CONFIG = "servers_group.xml";
    private static final String DEFAULT_USER_CONFIG = "user.xml";
    // The setup config name is fixed here and has no setter, unlike the other config names.
    private static final String DVIRTUAL_SETUP_CONFIG = "dvirtualsetup.xml";

    // Keys looked up by EnvironmentUtil in the constructor to override the config folder and main
    // config name.
    private static final String ENV_LOOKUP_CONFIG_FOLDER = "configFolder";
    private static final String ENV_LOOKUP_DVIRTUAL_CONFIG = "dvirtualConfig";

    private static final String JAVASCRIPT_DVIRTUAL = "src/dvirtual.js";
    private static final String JAVASCRIPT_DVIRTUAL_COMMON = "src/dvirtual.common.js";
    private static final String JAVASCRIPT_DVIRTUAL_KEY_CODES = "src/dvirtual.keycodes.js";
    private static final String JAVASCRIPT_JSPDF = "src/jspdf.min.js";
    private static final String JAVASCRIPT_JQUERY = "src/jquery/jquery.min.js";
    private static final String JAVASCRIPT_JQUERY_FULL_SCREEN = "src/jquery/jquery.fullscreen.js";
    private static final String JAVASCRIPT_JQUERY_MOUSE_WHEEL = "src/jquery/jquery.mousewheel.js";
    private static final String JAVASCRIPT_JQUERY_RESIZE_END = "src/jquery/jquery-resizeEnd.js";
    private static final String JAVASCRIPT_JQUERY_UI = "src/jquery/jquery-ui.js";
    private static final String JAVASCRIPT_LZ4 = "src/lz4.min.js";
    private static final String JAVASCRIPT_TASK_TIMER = "src/tasktimer.min.js";

    // The component is sized full but never shrinks below 800 by 600 pixels.
    private static final String STYLE_MINIMAL_HEIGHT = "min-height";
    private static final String STYLE_MINIMAL_HEIGHT_VALUE = "600px";
    private static final String STYLE_MINIMAL_WIDTH = "min-width";
    private static final String STYLE_MINIMAL_WIDTH_VALUE = "800px";

    // These four flags are copied from the main config in init and forwarded to virtualUtil
    // whenever it exists.
    private boolean allRunningInSameInstance = false;
    private boolean applicationsBarVisible = true;
    private boolean startupNotificationsVisible = true;
    private boolean tooltipsVisible = true;

    // Both stay zero only until the constructor calls their setters, which replace zero with the
    // defaults.
    private int mouseMoveThrottlePeriod = 0;
    private int sessionTimeout = 0;

    private String applicationConfig = null;
    private String applicationsGroupConfig = null;
    private String configFolder = null;
    private String databaseConfig = null;
    private String dvirtualConfig = null;
    private String loginTitle = null;
    private String serverConfig = null;
    private String serversGroupConfig = null;
    private String userConfig = null;

    private ApplicationLocale applicationLocale = null;
    private KeyboardLayout keyboardLayout = null;
    private TranslationLocale translationLocale = null;
    // Replaced by new instances in init, in logout and in setUserLoginData; the lambdas in init
    // read this field when they run, so they act on whichever form is current then.
    private UserLogin userLogin = null;
    private VirtualUI virtualUI = null;
    private VirtualUtil virtualUtil = null;

    // Order matters: defaults are set first so that the environment lookups at the end can
    // override them, while a blank or missing entry leaves the default in place because the
    // setters ignore blank strings.
    public DVirtual() {
        setSizeFull();

        getStyle().set(STYLE_MINIMAL_WIDTH, STYLE_MINIMAL_WIDTH_VALUE)
                .set(STYLE_MINIMAL_HEIGHT, STYLE_MINIMAL_HEIGHT_VALUE);

        userLogin = new UserLogin();

        setApplicationLocale(ApplicationLocale.DEFAULT_LOCALE);
        setKeyboardLayout(KeyboardLayout.DEFAULT_LAYOUT);
        setMouseMoveThrottlePeriod(DEFAULT_MOUSE_MOVE_THROTTLE_PERIOD);
        setSessionTimeout(DEFAULT_SESSION_TIMEOUT);
        setConfigFolder(DEFAULT_CONFIG_FOLDER);
        setApplicationConfig(DEFAULT_APPLICATION_CONFIG);
        setApplicationsGroupConfig(DEFAULT_APPLICATIONS_GROUP_CONFIG);
        setDatabaseConfig(DEFAULT_DATABASE_CONFIG);
        setDvirtualConfig(DEFAULT_DVIRTUAL_CONFIG);
        setServerConfig(DEFAULT_SERVER_CONFIG);
        setServersGroupConfig(DEFAULT_SERVERS_GROUP_CONFIG);
        setUserConfig(DEFAULT_USER_CONFIG);

        // UI.getCurrent() must return a UI here, so the component can only be constructed on a
        // thread where a Vaadin UI is current.
        final Page page = UI.getCurrent().getPage();

        // jQuery core is added before the jQuery plugins and jQuery UI that extend it, and the
        // dvirtual common and key code scripts before the main dvirtual script.
        page.addJavaScript(JAVASCRIPT_JQUERY);
        page.addJavaScript(JAVASCRIPT_JQUERY_RESIZE_END);
        page.addJavaScript(JAVASCRIPT_JQUERY_FULL_SCREEN);
        page.addJavaScript(JAVASCRIPT_JQUERY_MOUSE_WHEEL);
        page.addJavaScript(JAVASCRIPT_JQUERY_UI);
        page.addJavaScript(JAVASCRIPT_JSPDF);
        page.addJavaScript(JAVASCRIPT_TASK_TIMER);
        page.addJavaScript(JAVASCRIPT_DVIRTUAL_COMMON);
        page.addJavaScript(JAVASCRIPT_DVIRTUAL_KEY_CODES);
        page.addJavaScript(JAVASCRIPT_LZ4);
        page.addJavaScript(JAVASCRIPT_DVIRTUAL);

        // Example: with no configFolder entry the folder stays "/etc/dvirtual"; with a non-blank
        // entry that value is used instead.
        setConfigFolder(EnvironmentUtil.readStringEnvEntry(ENV_LOOKUP_CONFIG_FOLDER));
        setDvirtualConfig(EnvironmentUtil.readStringEnvEntry(ENV_LOOKUP_DVIRTUAL_CONFIG));
    }

    // Inside the anonymous VirtualUI subclass, this refers to the VirtualUI, so this helper is
    // used to reach the outer DVirtual component.
    private DVirtual getThis() {
        return this;
    }

    // Runs on every attach; each of the four early returns opens an error dialog, calls
    // stopAllServices and leaves the component without content.
    private void init() {
        // The overridden logOut either swaps the desktop back to a new login form or, when the
        // form is disabled, removes this component from the page.
        virtualUI = new VirtualUI() {
            private static final long serialVersionUID = 2646015316186837005L;

            @Override
            public void logOut() {
                // Only when the component is attached does getUI return a UI; otherwise all three
                // steps are skipped and only the credential clearing at the end runs.
                if (isUserLoginFormEnabled()) {
                    final Optional<UI> uiOptional = getThis().getUI();
                    // The session lock is taken before the access call and released after it,
                    // bracketing the swap of userLogin and the layout.
                    uiOptional.ifPresent(ui -> ui.getSession().lock());
                    uiOptional.ifPresent(ui -> ui.access(() -> {
                        // A new form replaces the old one so the previous sign-in state and
                        // listeners are not reused.
                        userLogin = new UserLogin();
                        userLogin.setTitle(getLoginTitle());
                        userLogin.setTranslationLocale(getTranslationLocale());
                        userLogin.setSignIn(false);

                        userLogin.addLoginListener(loginEvent -> {
                            // Clears the typed credentials from the form fields before they are
                            // checked.
                            userLogin.setUsername("");
                            userLogin.setPassword("");

                            // Flags start in their non-setup state; only the branches below set
                            // them otherwise.
                            virtualUtil.setSetupFileDeleted(true);
                            virtualUtil.setSetupUserActive(false);

                            // Looks up the typed credentials; a non-null getUserData() afterwards
                            // is treated as a regular user match.
                            virtualUI.setUserData(loginEvent.getUsername(), loginEvent.getPassword());

                            // The isSignIn check keeps a form that is already signed in from
                            // handling the login again.
                            if ((!userLogin.isSignIn()) && (Objects.nonNull(virtualUI.getUserData()))) {
                                if (virtualUI.getUserData().isAdministrator()) {
                                    final DVirtualSetupConfig dVirtualSetupConfig
                                            = new DVirtualSetupConfig(configFolder, DVIRTUAL_SETUP_CONFIG);

                                    // For an administrator, setupFileDeleted becomes true when the
                                    // setup config does not report itself initialized.
                                    virtualUtil.setSetupFileDeleted(!dVirtualSetupConfig.isInitialized());
                                }

                                // This listener, built during logout, also resets virtualUtil to
                                // its default values before showing the desktop.
                                virtualUtil.setDefaultValues();

                                userLogin.setError(false);
                                userLogin.setSignIn(true);

                                getThis().removeAll();
                                getThis().add(virtualUI.getLayout());
                            } else {
                                final DVirtualSetupConfig dVirtualSetupConfig
                                        = new DVirtualSetupConfig(configFolder, DVIRTUAL_SETUP_CONFIG);

                                // Fallback to the setup account stored in the setup config;
                                // StringUtils.equals is null-safe and treats two nulls as equal.
                                if (dVirtualSetupConfig.isInitialized()
                                        && (StringUtils.equals(loginEvent.getUsername(), dVirtualSetupConfig.getUsername()))
                                        && (StringUtils.equals(loginEvent.getPassword(), dVirtualSetupConfig.getPassword()))) {
                                    virtualUtil.setDefaultValues();

                                    userLogin.setError(false);
                                    userLogin.setEnabled(true);
                                    userLogin.setSignIn(true);

                                    virtualUtil.setSetupUserActive(true);
                                    virtualUtil.setUserName(loginEvent.getUsername());
                                    // The setup user's password is kept only in encrypted form,
                                    // using the key taken from the main config.
                                    virtualUtil.setUserPassword(EncryptionUtil.encrypt(loginEvent.getPassword(),
                                            virtualUtil.getSecretKeySpec(), virtualUtil.getSecureIV()));

                                    getThis().removeAll();
                                    getThis().add(virtualUI.getLayout());
                                } else {
                                    // A failed login clears any stored user name and password, and
                                    // the form stays visible with its error state set.
                                    virtualUtil.setUserName(null);
                                    virtualUtil.setUserPassword(null);

                                    userLogin.setError(true);
                                }

                                // The setup config is reset after each fallback check, whether it
                                // matched or not.
                                dVirtualSetupConfig.reset();
                            }
                        });

                        // Running services are stopped before the login form replaces the desktop.
                        stopAllServices();

                        final VerticalLayout userLoginLayout = new VerticalLayout(userLogin);
                        userLoginLayout.setAlignItems(FlexComponent.Alignment.CENTER);
                        userLoginLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.CENTER);
                        userLoginLayout.setMargin(false);
                        userLoginLayout.setPadding(false);
                        userLoginLayout.setSpacing(false);
                        userLoginLayout.setSizeFull();

                        getThis().removeAll();
                        getThis().add(userLoginLayout);

                        // Push sends the new login layout to the browser without waiting for a
                        // client request.
                        ui.push();
                    }));
                    uiOptional.ifPresent(ui -> ui.getSession().unlock());
                } else {
                    // Without a login form there is nothing to return to, so the services stop and
                    // the element is removed from its parent, which detaches the component and
                    // also triggers onDetach.
                    stopAllServices();

                    userLogin.setSignIn(false);

                    virtualUI.removeAll();

                    removeAll();
                    getThis().getElement().removeFromParent();
                }

                // Runs after either branch, so the stored credentials are cleared on every logout.
                getVirtualUtil().setUserName(null);
                getVirtualUtil().setUserPassword(null);
            }
        };

        // Guards against a blank folder or main config name before any file is read.
        if ((StringUtils.isBlank(getConfigFolder())) || (StringUtils.isBlank(getDvirtualConfig()))) {
            new DialogErrorUtil("Cannot continue, dVirtual not initialized!").open();

            stopAllServices();

            return;
        }

        // The setters below ignore null, and blank or non-positive values where they check for
        // them, so entries missing from the main config keep the current or default values.
        final DVirtualConfig dvirtualConfig = new DVirtualConfig(getConfigFolder(), getDvirtualConfig());

        setMouseMoveThrottlePeriod(dvirtualConfig.getMouseMoveThrottlePeriod());
        setSessionTimeout(dvirtualConfig.getSessionTimeout());
        setKeyboardLayout(dvirtualConfig.getKeyboardLayout());
        setApplicationLocale(dvirtualConfig.getApplicationLocale());
        setTranslationLocale(dvirtualConfig.getTranslationLocale());
        setLoginTitle(dvirtualConfig.getLoginTitle());

        setAllRunningInSameInstance(dvirtualConfig.isAllRunningInSameInstance());
        setApplicationsBarVisible(dvirtualConfig.isApplicationsBarVisible());
        setStartupNotificationsVisible(dvirtualConfig.isStartupNotificationsVisible());
        setTooltipsVisible(dvirtualConfig.isTooltipsVisible());

        setDatabaseConfig(dvirtualConfig.getDatabaseConfig());
        setApplicationConfig(dvirtualConfig.getApplicationConfig());
        setApplicationsGroupConfig(dvirtualConfig.getApplicationsGroupConfig());
        setServerConfig(dvirtualConfig.getServerConfig());
        setServersGroupConfig(dvirtualConfig.getServersGroupConfig());
        setUserConfig(dvirtualConfig.getUserConfig());

        // The values above are copied before this check, so they remain even when initialization
        // fails.
        if (!dvirtualConfig.isInitialized()) {
            new DialogErrorUtil("Cannot continue, dVirtual not initialized!").open();

            stopAllServices();

            return;
        }

        // logOutUser sets the logout flag before calling virtualUI.logOut, so repeated calls while
        // the flag is set trigger only one logout.
        virtualUtil = new VirtualUtil() {
            private static final long serialVersionUID = 1587656168684238070L;

            @Override
            public void logOutUser() {
                if (!isUserLogOut()) {
                    setUserLogOut(true);

                    virtualUI.logOut();
                }
            }
        };

        // Set before any login handling because the info dialog below uses
        // virtualUtil.getTranslation.
        virtualUtil.setMouseMoveThrottlePeriod(getMouseMoveThrottlePeriod());
        virtualUtil.setTranslationLocale(getTranslationLocale());

        // The key must be set before any password is encrypted in the login listeners.
        virtualUtil.setSecureIV(dvirtualConfig.getSaltIV());
        virtualUtil.setSecretKeySpec(dvirtualConfig.getSalt(), dvirtualConfig.getSaltKey());

        // stopAllServices reaches the utilities through virtualUI.getVirtualUtil(), so services
        // can only be stopped through it once this link exists.
        virtualUI.setVirtualUtil(virtualUtil);

        if ((StringUtils.isBlank(getConfigFolder())) || (StringUtils.isBlank(getDatabaseConfig()))) {
            new DialogErrorUtil("Cannot continue, dVirtual not initialized!").open();

            stopAllServices();

            return;
        }

        // The database is opened from the configured folder and database config; the attach ends
        // here if it reports not initialized.
        final Database database = new Database(getConfigFolder(), getDatabaseConfig());

        if (database.isNotInitialized()) {
            new DialogErrorUtil("Cannot continue, dVirtual not initialized!").open();

            stopAllServices();

            return;
        }

        virtualUI.setDatabase(database);

        final Config config = new Config(getConfigFolder(), getServerConfig(), getServersGroupConfig(),
                getApplicationConfig(), getApplicationsGroupConfig(), getUserConfig());

        // Loads the server, servers group, application, applications group and user XML files into
        // the database before any login is checked.
        config.importData(virtualUI.getDatabase());

        // Applies the title and locale from the main config to the current form, keeping its
        // credentials.
        userLogin.setTitle(getLoginTitle());
        userLogin.setTranslationLocale(getTranslationLocale());

        if (userLogin.isLoginEnabled()) {
            // A fresh form per attach, so listeners from an earlier attach are not carried over.
            userLogin = new UserLogin(userLogin.getUsername(), userLogin.getPassword());
            // The new instance needs the title and locale again; the credentials passed from
            // setUserLoginData carry over into it.
            userLogin.setTitle(getLoginTitle());
            userLogin.setTranslationLocale(getTranslationLocale());
            userLogin.setError(false);
            userLogin.setSignIn(false);

            // Same decision as the logout listener: a regular user match first, then the setup
            // account fallback, otherwise an error on the form.
            userLogin.addLoginListener(loginEvent -> {
                userLogin.setUsername("");
                userLogin.setPassword("");

                virtualUtil.setSetupFileDeleted(true);
                virtualUtil.setSetupUserActive(false);

                virtualUI.setUserData(loginEvent.getUsername(), loginEvent.getPassword());

                if ((!userLogin.isSignIn()) && (Objects.nonNull(virtualUI.getUserData()))) {
                    if (virtualUI.getUserData().isAdministrator()) {
                        final DVirtualSetupConfig dVirtualSetupConfig
                                = new DVirtualSetupConfig(configFolder, DVIRTUAL_SETUP_CONFIG);

                        // setupFileDeleted is true for an administrator when the setup config is
                        // not initialized.
                        virtualUtil.setSetupFileDeleted(!dVirtualSetupConfig.isInitialized());
                    }

                    userLogin.setError(false);
                    userLogin.setEnabled(true);
                    userLogin.setSignIn(true);

                    getThis().removeAll();
                    getThis().add(virtualUI.getLayout());
                } else {
                    final DVirtualSetupConfig dVirtualSetupConfig
                            = new DVirtualSetupConfig(configFolder, DVIRTUAL_SETUP_CONFIG);

                    if (dVirtualSetupConfig.isInitialized()
                            && (StringUtils.equals(loginEvent.getUsername(), dVirtualSetupConfig.getUsername()))
                            && (StringUtils.equals(loginEvent.getPassword(), dVirtualSetupConfig.getPassword()))) {
                        userLogin.setError(false);
                        userLogin.setEnabled(true);
                        userLogin.setSignIn(true);

                        // A successful setup login marks the setup file as present and the setup
                        // user as active, and stores the password encrypted.
                        virtualUtil.setSetupFileDeleted(false);
                        virtualUtil.setSetupUserActive(true);
                        virtualUtil.setUserName(loginEvent.getUsername());
                        virtualUtil.setUserPassword(EncryptionUtil.encrypt(loginEvent.getPassword(),
                                virtualUtil.getSecretKeySpec(), virtualUtil.getSecureIV()));

                        getThis().removeAll();
                        getThis().add(virtualUI.getLayout());
                    } else {
                        // The form stays shown with its error state set; no credentials are
                        // stored.
                        userLogin.setError(true);
                    }

                    // The setup config is reset after every fallback check.
                    dVirtualSetupConfig.reset();
                }
            });

            final VerticalLayout userLoginLayout = new VerticalLayout(userLogin);
            userLoginLayout.setAlignItems(FlexComponent.Alignment.CENTER);
            userLoginLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.CENTER);
            userLoginLayout.setMargin(false);
            userLoginLayout.setPadding(false);
            userLoginLayout.setSpacing(false);
            userLoginLayout.setSizeFull();

            removeAll();
            add(userLoginLayout);
        } else {
            // No form is shown, so the credentials preset through setUserLoginData are checked
            // directly.
            virtualUI.setUserData(userLogin.getUsername(), userLogin.getPassword());

            if (Objects.nonNull(virtualUI.getUserData())) {
                userLogin.setEnabled(true);
                userLogin.setSignIn(true);

                // Adds the desktop without calling removeAll first, unlike the listener paths.
                add(virtualUI.getLayout());
            } else {
                userLogin.setSignIn(false);

                // Failed preset credentials leave the component empty and show a translated info
                // dialog.
                new DialogInfoUtil(virtualUtil.getTranslation("login.error.message"),
                        virtualUtil.getTranslation("button.close")).open();
            }
        }

        virtualUtil.setMouseMoveThrottlePeriod(getMouseMoveThrottlePeriod());
        virtualUtil.setTranslationLocale(getTranslationLocale());

        virtualUtil.setApplicationLocale(getApplicationLocale());
        virtualUtil.setKeyboardLayout(getKeyboardLayout());

        virtualUtil.setAllRunningInSameInstance(isAllRunningInSameInstance());
        virtualUtil.setApplicationsBarVisible(isApplicationsBarVisible());
        virtualUtil.setStartupNotificationsVisible(isStartupNotificationsVisible());
        virtualUtil.setTooltipsVisible(isTooltipsVisible());

        // Passes the already multiplied value, for example 1800000 for the default of 1800.
        virtualUI.setSessionTimeout(getSessionTimeout());

        // Container expiry is turned off; the configured timeout is only passed to virtualUI
        // above.
        VaadinSession.getCurrent().getSession().setMaxInactiveInterval(MAX_INACTIVE_SESSION_INTERVAL);
    }

    // Does nothing until virtualUI has a VirtualUtil, so the early error returns in init can call
    // it before that link exists; the database is closed only after the services are stopped.
    private void stopAllServices() {
        if (Objects.nonNull(virtualUI) && (Objects.nonNull(virtualUI.getVirtualUtil()))) {
            virtualUI.getVirtualUtil().stopAllStartedServices();
            if (Objects.nonNull(virtualUI.getDatabase())) {
                virtualUI.getDatabase().close();
            }
        }
    }

    // Reports the current form's state; the form is replaced on attach and logout, which resets
    // this to false.
    public boolean isUserSignIn() {
        return userLogin.isSignIn();
    }

    public int getMouseMoveThrottlePeriod() {
        return mouseMoveThrottlePeriod;
    }

    // Null or non-positive input falls back to the default: 0 gives 200, -5 gives 200, 50 gives
    // 50.
    public void setMouseMoveThrottlePeriod(Integer mouseMoveThrottlePeriod) {
        this.mouseMoveThrottlePeriod = ((Objects.isNull(mouseMoveThrottlePeriod))
                || (mouseMoveThrottlePeriod <= 0))
                ? DEFAULT_MOUSE_MOVE_THROTTLE_PERIOD : mouseMoveThrottlePeriod;
    }

    public int getSessionTimeout() {
        return sessionTimeout;
    }

    // The stored value is 1000 times the argument: null or 0 gives 1800000, 60 gives 60000; an
    // argument above 2147483 overflows the int product.
    public void setSessionTimeout(Integer sessionTimeout) {
        this.sessionTimeout = ((Objects.isNull(sessionTimeout)) || (sessionTimeout <= 0))
                ? DEFAULT_SESSION_TIMEOUT : sessionTimeout;
        this.sessionTimeout *= 1000;
    }

    public ApplicationLocale getApplicationLocale() {
        return applicationLocale;
    }

    // Null is ignored, so the locale set in the constructor stays in place.
    public void setApplicationLocale(ApplicationLocale applicationLocale) {
        if (Objects.nonNull(applicationLocale)) {
            this.applicationLocale = applicationLocale;
        }
    }

    public void setApplicationLocale(String applicationLocale) {
        if (StringUtils.isNotBlank(applicationLocale)) {
            this.applicationLocale = ApplicationLocale.getApplicationLocale(applicationLocale);
        }
    }

    public TranslationLocale getTranslationLocale() {
        return translationLocale;
    }

    // Even with a null argument the current locale is pushed again to the login form and to
    // virtualUtil when they exist.
    public void setTranslationLocale(TranslationLocale translationLocale) {
        if (Objects.nonNull(translationLocale)) {
            this.translationLocale = translationLocale;
        }

        if (Objects.nonNull(userLogin)) {
            userLogin.setTranslationLocale(this.translationLocale);
        }

        if ((Objects.nonNull(virtualUI)) && (Objects.nonNull(virtualUI.getVirtualUtil()))) {
            virtualUI.getVirtualUtil().setTranslationLocale(this.translationLocale);
        }
    }

    // Delegates to the object setter, so the login form and virtualUtil also receive the new
    // locale.
    public void setTranslationLocale(String translationLocale) {
        if (StringUtils.isNotBlank(translationLocale)) {
            setTranslationLocale(TranslationLocale.getTranslationLocale(translationLocale));
        }
    }

    public KeyboardLayout getKeyboardLayout() {
        return keyboardLayout;
    }

    public void setKeyboardLayout(KeyboardLayout keyboardLayout) {
        if (Objects.nonNull(keyboardLayout)) {
            this.keyboardLayout = keyboardLayout;
        }
    }

    // Blank names are ignored; otherwise the lookup result is stored as returned.
    public void setKeyboardLayout(String keyboardLayout) {
        if (StringUtils.isNotBlank(keyboardLayout)) {
            this.keyboardLayout = KeyboardLayout.getKeyboardLayout(keyboardLayout);
        }
    }

    public String getLoginTitle() {
        return loginTitle;
    }

    public void setLoginTitle(String loginTitle) {
        if (StringUtils.isNotBlank(loginTitle)) {
            this.loginTitle = loginTitle;
        }
    }

    public String getConfigFolder() {
        return configFolder;
    }

    // Blank values are ignored here and in the other config name setters, so a name cannot be
    // cleared once set.
    public void setConfigFolder(String configFolder) {
        if (StringUtils.isNotBlank(configFolder)) {
            this.configFolder = configFolder;
        }
    }

    public String getApplicationConfig() {
        return applicationConfig;
    }

    public void setApplicationConfig(String applicationConfig) {
        if (StringUtils.isNotBlank(applicationConfig)) {
            this.applicationConfig = applicationConfig;
        }
    }

    public String getApplicationsGroupConfig() {
        return applicationsGroupConfig;
    }

    public void setApplicationsGroupConfig(String applicationsGroupConfig) {
        if (StringUtils.isNotBlank(applicationsGroupConfig)) {
            this.applicationsGroupConfig = applicationsGroupConfig;
        }
    }

    public String getDatabaseConfig() {
        return databaseConfig;
    }

    public void setDatabaseConfig(String databaseConfig) {
        if (StringUtils.isNotBlank(databaseConfig)) {
            this.databaseConfig = databaseConfig;
        }
    }

    public String getDvirtualConfig() {
        return dvirtualConfig;
    }

    public void setDvirtualConfig(String dvirtualConfig) {
        if (StringUtils.isNotBlank(dvirtualConfig)) {
            this.dvirtualConfig = dvirtualConfig;
        }
    }

    public String getServerConfig() {
        return serverConfig;
    }

    public void setServerConfig(String serverConfig) {
        if (StringUtils.isNotBlank(serverConfig)) {
            this.serverConfig = serverConfig;
        }
    }

    public String getServersGroupConfig() {
        return serversGroupConfig;
    }

    public void setServersGroupConfig(String serversGroupConfig) {
        if (StringUtils.isNotBlank(serversGroupConfig)) {
            this.serversGroupConfig = serversGroupConfig;
        }
    }

    public String getUserConfig() {
        return userConfig;
    }

    public void setUserConfig(String userConfig) {
        if (StringUtils.isNotBlank(userConfig)) {
            this.userConfig = userConfig;
        }
    }

    public boolean isUserLoginFormEnabled() {
        return userLogin.isLoginEnabled();
    }

    // Acts on the current form; setUserLoginData copies this flag into the new form it creates.
    public void setUserLoginFormEnabled(boolean loginEnabled) {
        userLogin.setLoginEnabled(loginEnabled);
    }

    // Creates a new form with the preset credentials, carrying over only the enabled flag from the
    // old one together with the current title and locale.
    public void setUserLoginData(String userName, String userPassword) {
        final boolean loginEnabled = userLogin.isLoginEnabled();

        userLogin = new UserLogin(userName, userPassword);
        userLogin.setTitle(getLoginTitle());
        userLogin.setTranslationLocale(getTranslationLocale());
        userLogin.setLoginEnabled(loginEnabled);
    }

    // init sets the title again from getLoginTitle() on attach.
    public void setUserLoginFormTitle(String title) {
        userLogin.setTitle(title);
    }

    public boolean isAllRunningInSameInstance() {
        return allRunningInSameInstance;
    }

    // Null is ignored; when virtualUtil already exists the new value is forwarded to it, otherwise
    // init copies it later.
    public void setAllRunningInSameInstance(Boolean allRunningInSameInstance) {
        if (Objects.nonNull(allRunningInSameInstance)) {
            this.allRunningInSameInstance = allRunningInSameInstance;

            if (Objects.nonNull(virtualUtil)) {
                virtualUtil.setAllRunningInSameInstance(isAllRunningInSameInstance());
            }
        }
    }

    public boolean isApplicationsBarVisible() {
        return applicationsBarVisible;
    }

    public void setApplicationsBarVisible(Boolean applicationsBarVisible) {
        if (Objects.nonNull(applicationsBarVisible)) {
            this.applicationsBarVisible = applicationsBarVisible;

            if (Objects.nonNull(virtualUtil)) {
                virtualUtil.setApplicationsBarVisible(isApplicationsBarVisible());
            }
        }
    }

    public boolean isStartupNotificationsVisible() {
        return startupNotificationsVisible;
    }

    public void setStartupNotificationsVisible(Boolean startupNotificationsVisible) {
        if (Objects.nonNull(startupNotificationsVisible)) {
            this.startupNotificationsVisible = startupNotificationsVisible;

            if (Objects.nonNull(virtualUtil)) {
                virtualUtil.setStartupNotificationsVisible(startupNotificationsVisible);
            }
        }
    }

    public boolean isTooltipsVisible() {
        return tooltipsVisible;
    }

    public void setTooltipsVisible(Boolean tooltipsVisible) {
        if (Objects.nonNull(tooltipsVisible)) {
            this.tooltipsVisible = tooltipsVisible;

            if (Objects.nonNull(virtualUtil)) {
                virtualUtil.setTooltipsVisible(tooltipsVisible);
            }
        }
    }

    // init runs on every attach, so virtualUI, virtualUtil and the database are rebuilt each time
    // the component is attached.
    @Override
    protected void onAttach(AttachEvent attachEvent) {
        init();
    }

    @Override
    protected void onDetach(DetachEvent detachEvent) {
        // virtualUI is created at the start of init, so it is non-null once the component has been
        // attached.
        stopAllServices();

        userLogin.setSignIn(false);

        virtualUI.removeAll();

        // virtualUtil is null if init returned early, hence the check before clearing the
        // credentials.
        if (Objects.nonNull(virtualUtil)) {
            virtualUtil.setUserName(null);
            virtualUtil.setUserPassword(null);
        }
    }

}
