/*
 * Runs one remote-application session for a Vaadin view on a background thread. The connector is
 * connected, and then the thread polls every half second while the connector runs. On each poll it
 * pings the server, decides when the application window is ready, and asks the client to recreate
 * windows after set timeouts. A progress bar advances until a one-minute limit stops the session.
 * Afterwards it reports errors in the connecting dialog, disconnects, and may start a
 * StopServerRunner. Shared VirtualUtil flags carry state between this loop and UI callbacks, and
 * setVirtualUtil must be called before run because run uses the field unguarded.
 */
package org.belledex.vaadin.dvirtual.runners;

import com.vaadin.flow.component.ComponentEventListener;
import com.vaadin.flow.component.DetachEvent;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.server.Command;

import java.io.Serializable;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.belledex.vaadin.dvirtual.client.VirtualClient;
import org.belledex.vaadin.dvirtual.database.Database;
import org.belledex.vaadin.dvirtual.database.data.ServerData;
import org.belledex.vaadin.dvirtual.database.data.UserSessionData;
import org.belledex.vaadin.dvirtual.utils.LoggerUtil;
import org.belledex.vaadin.dvirtual.utils.VirtualUtil;
import org.belledex.vaadin.dvirtual.utils.dialog.DialogConnectingUtil;
import org.belledex.vaadin.dvirtual.xpra.client.Client;
import org.belledex.vaadin.dvirtual.xpra.connector.Connector;
import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientFocusPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientPingPacket;
import org.slf4j.Logger;

/**
 * Subclasses decide what happens once a window is ready or has failed by implementing
 * windowCreated, which this base class calls from inside UI access blocks.
 */
public abstract class VirtualClientRunner implements Runnable {

    private static final Logger LOGGER = LoggerUtil.getLogger();
    /**
     * Only counted once waitInterval reaches it, so with 500 ms steps the child-window branch
     * first fires on the fourteenth poll (14 × 500 = 7000).
     */
    public static final long MAX_WAIT_CHILD_WINDOW_CREATED_INTERVAL = 7000L; // 7 seconds interval waiting for children's
                                                                             // window creation
    public static final long MAX_WAIT_WINDOW_CREATED_FIRST_INTERVAL = 20000L; // 20 seconds interval waiting for main
                                                                              // window creation
    private static final int ONLY_ONE_WINDOW = 1;
    /**
     * Passed as the window id to client actions that apply to no particular window.
     */
    private static final int UNDEFINED_WINDOW = -1;
    /**
     * Measured by closeWaitInterval, which grows only after drawing starts, so the dialog can
     * close from the second poll after drawing begins (2 × 500 = 1000).
     */
    private static final long MAX_CLOSE_WINDOW_WAIT_INTERVAL = 1000L; // a second
    /**
     * Upper bound for every recreate and focus branch, and the point at which the progress value
     * reaches 10.0 and the session is stopped.
     */
    private static final long MAX_WAIT_INTERVAL = 60000L; // a minute to wait for creating main window
    private static final long MAX_WAIT_WINDOW_CREATED_SECOND_INTERVAL = 40000L; // 40 seconds interval waiting for main
                                                                                // window creation
    private static final long NO_SLEEP_STEP_INTERVAL = 0L;
    /**
     * The progress bar stays hidden for the first ten polls, until waitInterval reaches 5000.
     */
    private static final long PROGRESS_SHOW_INTERVAL = 5000L; // 5 seconds to visualize the waiting progress
    /**
     * Used as a modulus of pingTimeCounter, which moves in 500 ms steps, so a ping goes out on
     * every tenth eligible poll: counters 0, 5000, 10000 and so on.
     */
    private static final long SLEEP_PING_INTERVAL = 5000L;
    private static final long SLEEP_STEP_INTERVAL = 500L; // 0.5 seconds
    private static final String CANNOT_STOP_SERVER = "Cannot stop the server: {}:{} (xpra port {})";
    private static final String CONNECTION_CLOSED = "Connection to the server is closed.";
    private static final String CONNECTION_OPEN = "Opening a connection to the server...";
    /**
     * Half-second steps accumulated only while drawing has started; compared with
     * MAX_CLOSE_WINDOW_WAIT_INTERVAL.
     */
    private long closeWaitInterval = NO_SLEEP_STEP_INTERVAL;
    /**
     * Half-second steps accumulated on every poll; drives all the window timeouts and the progress
     * bar.
     */
    private long waitInterval = NO_SLEEP_STEP_INTERVAL;
    private Connector connector = null;
    private Div canvasDiv = null;
    private Database database = null;
    private VirtualUtil virtualUtil = null;
    private UserSessionData userSessionData = null;

    protected VirtualClientRunner(Connector connector, Div canvasDiv) {
        this.connector = connector;
        this.canvasDiv = canvasDiv;
    }

    public abstract void windowCreated(boolean success);

    /**
     * Called at the end of run, so a runner reused for another run starts its timeouts from zero.
     */
    public void resetWaitIntervals() {
        this.closeWaitInterval = NO_SLEEP_STEP_INTERVAL;
        this.waitInterval = NO_SLEEP_STEP_INTERVAL;
    }

    /**
     * Both values are optional, but without them the server is not stopped when the session ends.
     * If only the database is missing, the address is logged instead.
     */
    public void setServerData(Database database, UserSessionData data) {
        this.database = database;
        this.userSessionData = data;
    }

    public VirtualUtil getVirtualUtil() {
        return virtualUtil;
    }

    public void setVirtualUtil(VirtualUtil vUtil) {
        this.virtualUtil = vUtil;
    }

    @Override
    public void run() {
        LOGGER.info(CONNECTION_OPEN);
        // These flags are set before the guard below, so they are raised even when the guard then
        // skips the whole session.
        virtualUtil.setServerConnected(true);
        virtualUtil.setConnectionToServerActive(true);
        // All three objects are needed by the loop and the error handling, so when any is null the
        // whole session body, including the cleanup, is skipped.
        if (Objects.nonNull(connector) && Objects.nonNull(connector.getClient())
                && Objects.nonNull(connector.getDialogConnectingUtil())) {
            DialogConnectingUtil dialogConnectingUtil = connector.getDialogConnectingUtil();
            try {
                // ****** Show connecting progress with a progress bar/dialog ******
                canvasDiv.getUI().ifPresent(ui -> ui.access((Command & Serializable) () -> {
                    dialogConnectingUtil.open();
                    ui.push();
                }));
                // *****************************************************************
                // ********** Connect to the X11 server and start application **********
                if (connector.connect() && Objects.isNull(connector.getErrorMessage())) {
                    // Starts at zero, so the first eligible poll sends a ping right away.
                    long pingTimeCounter = NO_SLEEP_STEP_INTERVAL;
                    while (connector.isRunning()) {
                        // ****** Start increasing waiting intervals ******
                        closeWaitInterval += (virtualUtil.isDrawingStarted()) ? SLEEP_STEP_INTERVAL
                                : NO_SLEEP_STEP_INTERVAL;
                        waitInterval += SLEEP_STEP_INTERVAL;
                        // Read again on every poll rather than once before the loop.
                        Client client = connector.getClient();
                        // ****** Sleep till some period ******
                        TimeUnit.MILLISECONDS.sleep(SLEEP_STEP_INTERVAL);
                        // While the application is closing or no sender exists, pings and window
                        // decisions are skipped, but the progress block below still runs.
                        if (virtualUtil.isNotRunningApplicationInClosingProcess()
                                && Objects.nonNull(client.getSender())) {
                            // ****** Periodically send ping to server ******
                            if (pingTimeCounter % SLEEP_PING_INTERVAL == NO_SLEEP_STEP_INTERVAL) {
                                client.getSender().onSend(new ClientPingPacket());
                            }
                            // Advances only on eligible polls, so pings keep their tenth-poll
                            // rhythm even after skipped polls.
                            pingTimeCounter += SLEEP_STEP_INTERVAL;
                            // ****** Web GUI update while server working and application launching ******
                            if (closeWaitInterval >= MAX_CLOSE_WINDOW_WAIT_INTERVAL && client.isWindowCreated()
                                    && virtualUtil.isDrawingStarted() && dialogConnectingUtil.isOpened()) {
                                // Closes the connecting dialog once a window exists, drawing has
                                // started for at least a second, and the dialog is still open.
                                canvasDiv.getUI().ifPresent(ui -> ui.access((Command & Serializable) () -> {
                                    // In normal mode windowCreated is called only while the dialog
                                    // shows a start or connect message. In testing mode those
                                    // messages, and the testing one, just close the dialog, and
                                    // any other message calls windowCreated.
                                    if (virtualUtil.isNotApplicationTesting()) {
                                        // ****** Close dialog ******
                                        if (StringUtils.equals(dialogConnectingUtil.getMessage(),
                                                virtualUtil.getTranslation("application.start"))
                                                || StringUtils.equals(dialogConnectingUtil.getMessage(),
                                                        virtualUtil.getTranslation("application.connect"))) {
                                            windowCreated(true);
                                        }
                                    } else {
                                        if (StringUtils.equals(dialogConnectingUtil.getMessage(),
                                                virtualUtil.getTranslation("application.start"))
                                                || StringUtils.equals(dialogConnectingUtil.getMessage(),
                                                        virtualUtil.getTranslation("application.connect"))
                                                || StringUtils.equals(dialogConnectingUtil.getMessage(),
                                                        virtualUtil.getTranslation("application.testing"))) {
                                            // Close dialog
                                            dialogConnectingUtil.close();
                                        } else {
                                            windowCreated(true);
                                        }
                                    }
                                    ui.push();
                                }));
                            }
                            // ****** Open web GUI for second and others child windows ******
                            else {
                                // Checked first, so between 7 and 60 seconds a pending child
                                // application gets one recreate request. The flag set next blocks
                                // repeats and also blocks the first main-window attempt.
                                if (waitInterval >= MAX_WAIT_CHILD_WINDOW_CREATED_INTERVAL
                                        && waitInterval < MAX_WAIT_INTERVAL && virtualUtil.haveToStartChildApplication()
                                        && virtualUtil.canChildApplicationStarted()
                                        && virtualUtil.isNotRecreateNewWindowEnabled()) {
                                    virtualUtil.setRecreateNewWindowEnabled(true);
                                    client.virtualClientAction(UNDEFINED_WINDOW,
                                            VirtualClient.VirtualClientAction.RECREATE_NEW_CHILD_WINDOW);
                                }
                                // ****** Open web GUI for main window ******
                                else if (waitInterval >= MAX_WAIT_WINDOW_CREATED_FIRST_INTERVAL
                                        && waitInterval < MAX_WAIT_INTERVAL
                                        && client.getDialogAndNormalAndSplashWindowsCounter() >= ONLY_ONE_WINDOW
                                        && virtualUtil.isNotDrawingStarted()
                                        && virtualUtil.isNotRecreateNewWindowEnabled()) {
                                    // With no dialog or splash window, the main window is
                                    // recreated. Clearing the "again" flag leaves the 40-second
                                    // retry free to run once.
                                    if (client.getDialogWindowsCounter() < ONLY_ONE_WINDOW
                                            && client.getSplashWindowsCounter() < ONLY_ONE_WINDOW) {
                                        virtualUtil.setRecreateNewWindowEnabled(true);
                                        virtualUtil.setRecreateNewWindowAgainEnabled(false);
                                        client.virtualClientAction(UNDEFINED_WINDOW,
                                                VirtualClient.VirtualClientAction.RECREATE_NEW_WINDOW);
                                    }
                                    // ****** If settings window opened - close it ******
                                    else {
                                        // A dialog or splash window is treated as the visible
                                        // window: it is marked as drawn and reported as created.
                                        virtualUtil.setDrawingStarted(true);
                                        windowCreated(true);
                                    }
                                }
                                // ****** The second try to open web GUI ******
                                else if (waitInterval >= MAX_WAIT_WINDOW_CREATED_SECOND_INTERVAL
                                        && waitInterval < MAX_WAIT_INTERVAL
                                        && client.getDialogAndNormalAndSplashWindowsCounter() >= ONLY_ONE_WINDOW
                                        && virtualUtil.isNotDrawingStarted()
                                        && virtualUtil.isNotRecreateNewWindowAgainEnabled()) {
                                    if (client.getDialogWindowsCounter() < ONLY_ONE_WINDOW
                                            && client.getSplashWindowsCounter() < ONLY_ONE_WINDOW) {
                                        virtualUtil.setRecreateNewWindowAgainEnabled(true);
                                        client.virtualClientAction(UNDEFINED_WINDOW,
                                                VirtualClient.VirtualClientAction.RECREATE_NEW_WINDOW);
                                    }
                                    // ****** If settings window opened - close it ******
                                    else {
                                        virtualUtil.setDrawingStarted(true);
                                        windowCreated(true);
                                    }
                                }
                                // ****** Open web GUI in case applications without main window, ******
                                // ****** but with several another windows ******
                                else {
                                    // Covers applications that show several normal windows (more
                                    // than one) without a created window: the last window is
                                    // focused and reported as created.
                                    if (waitInterval >= MAX_WAIT_WINDOW_CREATED_FIRST_INTERVAL
                                            && waitInterval < MAX_WAIT_INTERVAL
                                            && client.getNormalWindowsCounter() > ONLY_ONE_WINDOW
                                            && client.isNotWindowCreated()) {
                                        client.getSender()
                                                .onSend(new ClientFocusPacket(client.getLastWindowId().intValue()));
                                        windowCreated(true);
                                    }
                                    // ****** Try another approach in case of error ******
                                    else if (waitInterval >= MAX_WAIT_INTERVAL && client.isNotWindowCreated()) {
                                        if (dialogConnectingUtil.isProgressBarVisible()) {
                                            // Lock the Vaadin session to update the UI from another thread
                                            canvasDiv.getUI().ifPresent(ui -> VirtualUtil.access(ui, (Command & Serializable) () -> {
                                                // Show alarming state of progres bar
                                                dialogConnectingUtil.setProgressValue(DialogConnectingUtil.PROGRESS_STOP);
                                                ui.push();
                                            }));
                                        }
                                        connector.setErrorMessage(
                                                virtualUtil.getTranslation("application.error.execute"));
                                        connector.stopApplication();
                                    }
                                }
                            }
                        }
                        // ******* Show waiting progress ******
                        if (waitInterval >= PROGRESS_SHOW_INTERVAL && dialogConnectingUtil.isOpened()) {
                            // Lock the Vaadin session to update the UI from another thread
                            canvasDiv.getUI().ifPresent(ui -> VirtualUtil.access(ui, (Command & Serializable) () -> {
                                // Calculate progress percentage
                                double progress = (waitInterval / (MAX_WAIT_INTERVAL * 1.0))
                                        * 10.0;
                                dialogConnectingUtil.setProgressBarVisible(true);
                                dialogConnectingUtil.setProgressValue(progress);
                                ui.push();
                            }));
                            // A full bar marks the one-minute limit. After one more half-second
                            // pause the execution error is set and the connector service is
                            // stopped.
                            if (dialogConnectingUtil.getProgressValue() >= 10.0) {
                                TimeUnit.MILLISECONDS.sleep(SLEEP_STEP_INTERVAL);
                                connector.setErrorMessage(
                                        virtualUtil.getTranslation("application.error.execute"));
                                virtualUtil.stopConnectorService();
                            }
                        }
                    }
                }
                // Reached after the loop ends or when connect failed, and it handles both paths
                // the same way.
                if (Objects.nonNull(connector.getErrorMessage())) {
                    // Copied to a local before queuing the UI task, because resetErrorMessage
                    // below may run before the task does.
                    String errorMessage = connector.getErrorMessage();
                    canvasDiv.getUI().ifPresent(ui -> ui.access((Command & Serializable) () -> {
                        // Defaults to the generic connect message. Only the connection and
                        // execution errors get their own text.
                        String message = virtualUtil.getTranslation("application.error.connect");
                        // ****** Show possible error connection message ******
                        if (StringUtils.equals(errorMessage,
                                virtualUtil.getTranslation("application.error.connection"))) {
                            message = virtualUtil.getTranslation("application.error.connection");
                            // Show dialog with error of connection
                            dialogConnectingUtil.setOpened(true);
                        }
                        // ****** Show possible error execution message ******
                        else if (StringUtils.equals(errorMessage,
                                virtualUtil.getTranslation("application.error.execute"))) {
                            message = virtualUtil.getTranslation("application.error.execute");
                        }
                        // In testing mode the error goes to windowCreated(false) instead of
                        // showing dialog buttons.
                        if (virtualUtil.isNotApplicationTesting()) {
                            // Set the close button visible
                            dialogConnectingUtil.setButtonsVisible(true);
                            dialogConnectingUtil.setMessage(message);
                        } else {
                            windowCreated(false);
                        }
                        ui.push();
                    }));
                    // ****** Stop connector with child windows in case of error ******
                    connector.resetErrorMessage();
                    // The message is reset before stopping, so no later check of the connector
                    // sees this error again.
                    connector.stopServer();
                }
            } catch (InterruptedException ex) {
                // The interrupt flag is restored, and the disconnect and server-stop steps below
                // still run.
                LOGGER.warn("Interrupted exception:", ex);
                Thread.currentThread().interrupt();
            }
            // ******* Disconnect from the server ******
            if (virtualUtil.isNotBrowserOpened()) {
                connector.disconnect();
            }
            // ****** Wait for closing of application window ******
            else {
                LOGGER.info(CONNECTION_CLOSED);
            }
            // ******** Stop server, if it can be stopped ********
            if (connector.haveToStopServer() && Objects.nonNull(database) && Objects.nonNull(userSessionData)) {
                StopServerRunner stopServerRunner = new StopServerRunner(database, userSessionData.getId(),
                        userSessionData.getServerData(), userSessionData.getPort(), virtualUtil);
                // The stop runs as its own task through the runner service, so this thread goes on
                // to update the dialog.
                virtualUtil.startRunnerService(stopServerRunner);
                if (dialogConnectingUtil.isOpened() || dialogConnectingUtil.haveToShowDialog()) {
                    Client client = connector.getClient();
                    canvasDiv.getUI().ifPresent(ui -> ui.access((Command & Serializable) () -> {
                        // A server error shows the instance message. A security error shows the
                        // run error and reopens the dialog. Any other disconnect is marked as a
                        // server error and shows the connect message.
                        if (client.isDisconnectedByServerError()) {
                            dialogConnectingUtil
                                    .setMessage(virtualUtil.getTranslation("application.error.instance"));
                        } else {
                            if (client.isDisconnectedBySecurityError()) {
                                dialogConnectingUtil
                                        .setMessage(virtualUtil.getTranslation("application.run.error.instance"));
                                dialogConnectingUtil.setOpened(true);
                            } else {
                                client.setDisconnectedByServerError(true);
                                dialogConnectingUtil
                                        .setMessage(virtualUtil.getTranslation("application.error.connect"));
                            }
                        }
                        dialogConnectingUtil.setButtonsVisible(true);
                        // When the dialog is removed from the UI, all client windows are closed.
                        dialogConnectingUtil
                                .addDetachListener((ComponentEventListener<DetachEvent> & Serializable) event -> {
                                    client.virtualClientAction(UNDEFINED_WINDOW,
                                            VirtualClient.VirtualClientAction.CLOSE_ALL_WINDOWS);
                                });
                        ui.push();
                    }));
                }
            } else if (connector.haveToStopServer() && Objects.nonNull(userSessionData)) {
                ServerData serverData = userSessionData.getServerData();
                LOGGER.info(CANNOT_STOP_SERVER, serverData.getAddress(), serverData.getSshPort(),
                        userSessionData.getPort());
            }
            // Runs on every path through the guarded body, so the connection flag and the wait
            // counters are cleared for the next run.
            virtualUtil.setConnectionToServerActive(false);
            resetWaitIntervals();
        }
    }
}
