/*
 * Bridges xpra window events to a Vaadin page: the inherited Client side reports events through
 * virtualClientAction, which moves onto the UI thread with ui.access, dispatches to a private
 * handler and pushes the changes. Each handler calls a browser function from Command.JS on the
 * canvas div and most then forward the event to the abstract virtualUiAction for the subclass to
 * update its own UI. connect must run before window events arrive, because createNewWindow,
 * recreateNewChildWindow and startChildrenApplication use the runner it creates; detachServer,
 * disconnect and stopServer tear the connector down in different degrees. Three flags carry state
 * between events: whether the closing dialog may show, whether old windows must first be removed,
 * and whether windows were closed by the user.
 */
package org.belledex.vaadin.dvirtual.client;

import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.UIDetachedException;
import com.vaadin.flow.component.html.Div;

import java.util.Objects;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.belledex.vaadin.dvirtual.database.Database;
import org.belledex.vaadin.dvirtual.database.data.UserSessionData;
import org.belledex.vaadin.dvirtual.info.ClientProperties;
import org.belledex.vaadin.dvirtual.runners.ClosingApplicationRunner;
import org.belledex.vaadin.dvirtual.runners.VirtualClientRunner;
import org.belledex.vaadin.dvirtual.ui.VirtualUI.VirtualUiAction;
import org.belledex.vaadin.dvirtual.utils.CanvasImageUtil;
import org.belledex.vaadin.dvirtual.utils.VirtualUtil;
import org.belledex.vaadin.dvirtual.utils.dialog.DialogConnectingUtil;
import org.belledex.vaadin.dvirtual.xpra.client.Client;
import org.belledex.vaadin.dvirtual.xpra.connector.Connector;
import org.belledex.vaadin.dvirtual.xpra.packets.base.WindowType;
import org.belledex.vaadin.dvirtual.xpra.window.Cursor;
import org.belledex.vaadin.dvirtual.xpra.window.Window;

public abstract class VirtualClient extends Client {

    public enum VirtualClientAction {
        CLIPBOARD_DATA, CLOSE_ALL_WINDOWS, CLOSE_APPLICATION, CLOSE_WINDOW, CREATE_NEW_OVERRIDE_REDIRECT,
        CREATE_NEW_WINDOW, DRAW_CANVAS, DRAW_CURSOR, DRAW_WINDOW_ICON, MOVE_RESIZE_WINDOW, NEW_WINDOW_FOCUS,
        NEW_WINDOW_TITLE, RECREATE_NEW_CHILD_WINDOW, RECREATE_NEW_WINDOW, RESIZE_WINDOW, START_CHILD_APPLICATION,
        UPDATE_WINDOWS_FOCUS;
    }

    private static final long serialVersionUID = -6456049864286958418L;

    /**
     * Id used for events not tied to one window; the recreate, child start and focus update
     * handlers act only when given exactly this value.
     */
    private static final int UNDEFINED_WINDOW = -1;

    /**
     * Set to false by detachServer so the next CLOSE_APPLICATION skips the dialog;
     * closeApplication sets it back to true every time, so the suppression lasts for one close
     * only.
     */
    private boolean closingApplicationDialogVisible = true;

    /**
     * While false, the next create or close event first asks the browser to remove old windows;
     * both handlers set it back to true afterwards.
     */
    private boolean oldRunningApplicationDetached = true;

    private boolean windowClosedByUser = false;

    /**
     * Transient, so it is not serialized with the session; null until connect and again after
     * detachServer or stopServer.
     */
    private transient Connector connector = null;

    private Div canvasDiv = null;

    private VirtualUtil virtualUtil = null;

    private transient VirtualClientRunner virtualClientRunner = null;

    protected VirtualClient(Div canvasDiv, ClientProperties clientProperties, VirtualUtil virtualUtil) {
        super(clientProperties, virtualUtil);
        this.canvasDiv = canvasDiv;
        this.virtualUtil = virtualUtil;
    }

    public abstract void virtualUiAction(Integer windowId, VirtualUiAction virtualUiAction, Object... data);

    /**
     * Acts only when exactly one value is given; a null value is sent as an empty string.
     */
    private void clipboardData(UI ui, Object... data) {
        if (ArrayUtils.isNotEmpty(data) && data.length == 1) {
            ui.getPage().executeJs(Command.JS.CLIPBOARD_DATA, Objects.toString(data[0], StringUtils.EMPTY));
        }
    }

    /**
     * Only the disconnect reasons checked here close the browser windows; other reasons, such as a
     * server shutdown, leave them. The error and detach cases also ask the subclass to close the
     * application, with no window id.
     */
    private void closeAllWindows(UI ui) {
        // ---- If client disconnect his server, remove all the windows
        if (isDisconnectedByClientRequest()) {
            ui.getPage().executeJs(Command.JS.CLOSE_ALL_WINDOWS, canvasDiv.getElement());
            setWindowClosedByUser(true);
        } else if (isDisconnectedBySecurityError() || isDisconnectedByServerDetach() || isDisconnectedByServerError()) {
            ui.getPage().executeJs(Command.JS.CLOSE_ALL_WINDOWS, canvasDiv.getElement());
            setWindowClosedByUser(true);
            virtualUiAction(UNDEFINED_WINDOW, VirtualUiAction.CLOSE_APPLICATION);
        }
    }

    /**
     * The stop dialog is shown with its buttons hidden and handed to a ClosingApplicationRunner
     * together with the current connector, which may be null after detachServer or stopServer.
     */
    private void closeApplication() {
        if (isClosingApplicationDialogVisible() && virtualUtil.isRunningApplicationInClosingProcess()) {
            final DialogConnectingUtil dialogConnectingUtil = new DialogConnectingUtil(
                    virtualUtil.getTranslation("application.stop"), StringUtils.EMPTY);
            dialogConnectingUtil.setButtonsVisible(false);
            dialogConnectingUtil.open();
            final ClosingApplicationRunner closingApplicationRunner = new ClosingApplicationRunner(virtualUtil,
                    connector, dialogConnectingUtil);
            virtualUtil.startRunnerService(closingApplicationRunner);
        }
        setClosingApplicationDialogVisible(true);

    }

    /**
     * data must hold exactly one Boolean telling whether the window is a normal one; only normal
     * windows are reported to the subclass.
     */
    private void closeWindow(UI ui, Integer windowId, Object... data) {
        if (ArrayUtils.isNotEmpty(data) && data.length == 1) {
            // ---- If XPRA server disconnect, remove all the windows
            if (isDisconnectedByServerError() || isDisconnectedByServerShutdown()) {
                setWindowClosedByUser(true);
            }

            if (Objects.nonNull(windowId)) {
                // When old windows are still pending removal, this event removes them instead of
                // closing the single window.
                if (!isOldRunningApplicationDetached()) {
                    ui.getPage().executeJs(Command.JS.REMOVE_OLD_WINDOWS, canvasDiv.getElement());
                } else {
                    final boolean isNormalWindow = (boolean) data[0];
                    ui.getPage().executeJs(Command.JS.CLOSE_WINDOW, canvasDiv.getElement(), windowId);
                    if (isNormalWindow) {
                        virtualUiAction(windowId, VirtualUiAction.CLOSE_WINDOW);
                    }
                }
                setOldRunningApplicationDetached(true);
            }
        }
    }

    /**
     * Does nothing unless the id refers to a window the client knows.
     */
    private void createNewWindow(UI ui, Integer windowId) {

        if (Objects.nonNull(windowId) && Objects.nonNull(getWindow(windowId))) {

            final Window window = getWindow(windowId);
            final WindowType windowType = window.getWindowType();

            // Normal windows with a blank title get the translated placeholder text; other windows
            // keep their title as is, even if blank.
            window.setTitle(isNormalWindow(window)
                    ? StringUtils.defaultIfBlank(window.getTitle(), virtualUtil.getTranslation("application.title.empty"))
                    : window.getTitle());

            if (!isOldRunningApplicationDetached()) {
                ui.getPage().executeJs(Command.JS.REMOVE_OLD_WINDOWS, canvasDiv.getElement());
            }

            ui.getPage().executeJs(Command.JS.CREATE_NEW_WINDOW, canvasDiv.getElement(),
                    windowId,
                    window.getParentId(),
                    window.getTitle(),
                    window.getX(),
                    window.getY(),
                    window.getWidth(),
                    window.getHeight(),
                    windowType.toString(),
                    window.isOverrideRedirect(),
                    window.isClipboardEnabled(),
                    window.isAutoCenterEnabled());

            // Override-redirect windows never reset the runner's waits or reach the subclass; of
            // the rest, only DEFAULT, DIALOG and NORMAL windows are reported.
            if (window.isNotOverrideRedirect()) {
                virtualClientRunner.resetWaitIntervals();
                switch (windowType) {
                case DEFAULT:
                case DIALOG:
                case NORMAL:
                    virtualUiAction(windowId, VirtualUiAction.CREATE_NEW_WINDOW);
                    break;
                default:
                    break;
                }
            }
            setOldRunningApplicationDetached(true);
        }
    }

    /**
     * Needs a window id and exactly one data value, the image text, with null sent as empty; it
     * pushes right after the draw call as well as after the dispatch.
     */
    private void drawCanvas(UI ui, Integer windowId, Object... data) {
        if (Objects.nonNull(windowId) && ArrayUtils.isNotEmpty(data) && data.length == 1) {
            ui.getUI().ifPresent(u -> {
                u.access(() -> {
                    u.getPage().executeJs(Command.JS.DRAW_CANVAS, canvasDiv.getElement(), windowId, Objects.toString(data[0], StringUtils.EMPTY));
                    u.push();
                });
            });
        }
    }

    /**
     * Sends the client's current cursor position, image and encoding; nothing is sent while no
     * cursor is known.
     */
    private void drawCursor(UI ui, Integer windowId) {
        if (Objects.nonNull(windowId) && Objects.nonNull(getCursor())) {
            final Cursor cursor = getCursor();
            ui.getPage().executeJs(Command.JS.DRAW_CURSOR, canvasDiv.getElement(), windowId, cursor.getX(), cursor.getY(), cursor.getImage(), cursor.getPictureEncodingType());
        }
    }

    /**
     * Splash windows get no icon. The browser gets the icon as Base64 text, while the subclass
     * gets the raw icon with the title and maximized state.
     */
    private void drawWindowIcon(UI ui, Integer windowId) {
        if (Objects.nonNull(windowId) && Objects.nonNull(getWindow(windowId))) {
            final Window window = getWindow(windowId);
            if (isNotSplashWindow(window)) {
                ui.getPage().executeJs(Command.JS.DRAW_WINDOW_ICON, canvasDiv.getElement(), windowId, CanvasImageUtil.toBase64(window.getIcon()));
                virtualUiAction(windowId, VirtualUiAction.DRAW_WINDOW_ICON, window.getTitle(), window.getIcon(), window.isMaximized());
            }
        }
    }

    /**
     * Skipped entirely while force update is enabled.
     */
    private void moveResizeWindow(UI ui, Integer windowId) {

        if (Objects.nonNull(windowId) && Objects.nonNull(getWindow(windowId)) && !isForceUpdateEnabled()) {

            final Window window = getWindow(windowId);

            // A normal window that is not visible is not moved; every other known window is.
            if (window.isVisible() || isNotNormalWindow(window)) {

                ui.getPage().executeJs(Command.JS.MOVE_RESIZE_WINDOW, canvasDiv.getElement(), windowId, window.getX(), window.getY(), window.getWidth(), window.getHeight(), window.isMaximized());

                if (isNormalWindow(window)) {
                    // The geometry of a normal, non-maximized window is stored as its restored
                    // size, so a later restore returns to the last unmaximized place and size.
                    if (!window.isMaximized()) {
                        window.setRestoredWindowDimension(window.getX(), window.getY(), window.getWidth(), window.getHeight());
                    }
                    virtualUiAction(windowId, VirtualUiAction.NEW_WINDOW_FOCUS, window.isMaximized());
                }
            }
        }
    }

    private void newWindowFocus(UI ui, Integer windowId) {
        if (Objects.nonNull(windowId) && Objects.nonNull(getWindow(windowId))) {
            ui.getPage().executeJs(Command.JS.NEW_WINDOW_FOCUS, canvasDiv.getElement(), windowId);
            virtualUiAction(windowId, VirtualUiAction.NEW_WINDOW_FOCUS, getWindow(windowId).isMaximized());
        }
    }

    private void newWindowTitle(UI ui, Integer windowId) {
        if (Objects.nonNull(windowId) && Objects.nonNull(getWindow(windowId))) {
            final Window window = getWindow(windowId);
            window.setTitle(isNormalWindow(window)
                    ? StringUtils.defaultIfBlank(window.getTitle(), virtualUtil.getTranslation("application.title.empty"))
                    : window.getTitle());
            ui.getPage().executeJs(Command.JS.NEW_WINDOW_TITLE, canvasDiv.getElement(), windowId, window.getTitle());
            virtualUiAction(windowId, VirtualUiAction.NEW_WINDOW_TITLE, window.getTitle(), window.getIcon(), window.isMaximized());
        }
    }

    /**
     * Same as recreateNewMainWindow but also resets the runner's waits first, so the runner must
     * already exist.
     */
    private void recreateNewChildWindow(Integer windowId) {
        if (Objects.nonNull(windowId) && windowId == UNDEFINED_WINDOW) {
            virtualClientRunner.resetWaitIntervals();
            virtualUiAction(windowId, VirtualUiAction.RECREATE_NEW_WINDOW);
        }
    }

    private void recreateNewMainWindow(Integer windowId) {
        if (Objects.nonNull(windowId) && windowId == UNDEFINED_WINDOW) {
            virtualUiAction(windowId, VirtualUiAction.RECREATE_NEW_WINDOW);
        }
    }

    /**
     * data must be exactly [x, y, width, height, maximized]; the values are sent to the browser as
     * given and the stored window is not changed, unlike moveResizeWindow.
     */
    private void resizeWindow(UI ui, Integer windowId, Object... data) {
        if (Objects.nonNull(windowId) && !isForceUpdateEnabled() && ArrayUtils.isNotEmpty(data) && data.length == 5) {
            final boolean isMaximized = (boolean) data[4];
            final int height = (int) data[3];
            final int width = (int) data[2];
            final int x = (int) data[0];
            final int y = (int) data[1];
            ui.getPage().executeJs(Command.JS.RESIZE_WINDOW, canvasDiv.getElement(), windowId, x, y, width, height, isMaximized);
        }
    }

    /**
     * The child-start flag is set before the subclass is told, so the check in connect's
     * windowCreated callback sees it set on later windows.
     */
    private void startChildrenApplication(Integer windowId) {
        if (Objects.nonNull(virtualClientRunner) && windowId == UNDEFINED_WINDOW) {
            virtualClientRunner.resetWaitIntervals();
            virtualUtil.setChildApplicationCanStarted(true);
            virtualUiAction(windowId, VirtualUiAction.START_CHILD_APPLICATION);
        }
    }

    private void updateWindowFocus(Integer windowId) {
        if (Objects.nonNull(windowId) && windowId == UNDEFINED_WINDOW) {
            virtualUiAction(windowId, VirtualUiAction.UPDATE_WINDOWS_FOCUS);
        }
    }

    /**
     * Hook for subclasses, called by the runner after a window creation attempt with the
     * connector's error message, or null when there is no connector; empty by default.
     */
    protected void windowCreatedProcessor(boolean windowCreated, String errorMessage) {
    }

    public Connector getConnector() {
        return connector;
    }

    public boolean isClosingApplicationDialogVisible() {
        return closingApplicationDialogVisible;
    }

    public void setClosingApplicationDialogVisible(boolean closingApplicationDialogVisible) {
        this.closingApplicationDialogVisible = closingApplicationDialogVisible;
    }

    public boolean isOldRunningApplicationDetached() {
        return oldRunningApplicationDetached;
    }

    public void setOldRunningApplicationDetached(boolean oldRunningApplicationDetached) {
        this.oldRunningApplicationDetached = oldRunningApplicationDetached;
    }

    public boolean isWindowClosedByUser() {
        return windowClosedByUser;
    }

    public boolean isNotWindowClosedByUser() {
        return !windowClosedByUser;
    }

    public void setWindowClosedByUser(boolean windowClosedByUser) {
        this.windowClosedByUser = windowClosedByUser;
    }

    /**
     * Replaces any earlier connector and runner without disconnecting them, then starts the new
     * runner through virtualUtil.
     */
    public void connect(String host, int xpraPort, Database database, UserSessionData userSessionData, DialogConnectingUtil dialogConnectingUtil) {
        connector = new Connector(this, host, xpraPort, dialogConnectingUtil, virtualUtil);
        connector.setUserSessionData(database, userSessionData);

        virtualClientRunner = new VirtualClientRunner(connector, canvasDiv) {
            @Override
            public void windowCreated(boolean windowCreated) {
                // Runs on the runner's thread; the child start is routed through
                // virtualClientAction so that it reaches the UI thread.
                VirtualClient.this.windowCreatedProcessor(windowCreated, Objects.isNull(connector) ? null : connector.getErrorMessage());
                if (windowCreated) {
                    // ---- Unloading xpra server session due to user logout
                    if (VirtualClient.this.virtualUtil.isLogOutInProcess()) {
                        VirtualClient.this.virtualUiAction(UNDEFINED_WINDOW, VirtualUiAction.CLOSE_APPLICATION);
                    }
                    // ---- Xpra server session has running child applications
                    else if (VirtualClient.this.virtualUtil.haveToStartChildApplication()
                            && VirtualClient.this.virtualUtil.canNotChildApplicationStarted()) {
                        VirtualClient.this.virtualClientAction(UNDEFINED_WINDOW, VirtualClientAction.START_CHILD_APPLICATION);
                    }
                }
            }
        };
        virtualClientRunner.setVirtualUtil(virtualUtil);
        virtualClientRunner.setServerData(database, userSessionData);

        virtualUtil.startRunnerService(virtualClientRunner);
    }

    public void resetReconnectCounter() {
        if (Objects.nonNull(connector)) {
            connector.resetReconnectCounter();
        }
    }

    /**
     * Drops the connector without stopping the xpra server, and hides the closing dialog for the
     * next close. The three teardown methods share this object's lock, so they do not interleave.
     */
    public synchronized void detachServer() {
        if (Objects.nonNull(connector)) {
            setClosingApplicationDialogVisible(false);
            connector.disconnect();
            connector = null;
        }
    }

    /**
     * Only disconnects a running connector and keeps the reference, unlike detachServer and
     * stopServer.
     */
    public synchronized void disconnect() {
        if (Objects.nonNull(connector) && connector.isRunning()) {
            connector.disconnect();
        }
    }

    /**
     * Disconnects first, then asks the connector to stop the server, then forgets it.
     */
    public synchronized void stopServer() {
        if (Objects.nonNull(connector)) {
            connector.disconnect();

            connector.stopServer();
            connector = null;
        }
    }

    @Override
    public void virtualClientAction(Integer windowId, VirtualClientAction virtualClientAction, Object... data) {
        // Events are dropped while the canvas div is not attached to a UI.
        canvasDiv.getUI().ifPresent(ui -> {
            try {
                if (Objects.nonNull(ui)) {
                    // access runs the handler while holding the session lock, so the handlers can
                    // change the page from the caller's thread; push then sends the changes to the
                    // browser.
                    ui.access(() -> {
                        switch (virtualClientAction) {

                        case CLIPBOARD_DATA:
                            clipboardData(ui, data);
                            break;
                        case CLOSE_ALL_WINDOWS:
                            closeAllWindows(ui);
                            break;
                        case CLOSE_APPLICATION:
                            closeApplication();
                            break;
                        case CLOSE_WINDOW:
                            closeWindow(ui, windowId, data);
                            break;
                        case CREATE_NEW_OVERRIDE_REDIRECT:
                        case CREATE_NEW_WINDOW:
                            createNewWindow(ui, windowId);
                            break;
                        case DRAW_CANVAS:
                            drawCanvas(ui, windowId, data);
                            break;
                        case DRAW_CURSOR:
                            drawCursor(ui, windowId);
                            break;
                        case DRAW_WINDOW_ICON:
                            drawWindowIcon(ui, windowId);
                            break;
                        case MOVE_RESIZE_WINDOW:
                            moveResizeWindow(ui, windowId);
                            break;
                        case NEW_WINDOW_FOCUS:
                            newWindowFocus(ui, windowId);
                            break;
                        case NEW_WINDOW_TITLE:
                            newWindowTitle(ui, windowId);
                            break;
                        case RECREATE_NEW_CHILD_WINDOW:
                            recreateNewChildWindow(windowId);
                            break;
                        case RECREATE_NEW_WINDOW:
                            recreateNewMainWindow(windowId);
                            break;
                        case RESIZE_WINDOW:
                            resizeWindow(ui, windowId, data);
                            break;
                        case START_CHILD_APPLICATION:
                            startChildrenApplication(windowId);
                            break;
                        case UPDATE_WINDOWS_FOCUS:
                            updateWindowFocus(windowId);
                            break;
                        default:
                            break;
                        }
                        ui.push();
                    });
                }
            } catch (UIDetachedException e) {
                // Nothing to do
            }
        });
    }
}
