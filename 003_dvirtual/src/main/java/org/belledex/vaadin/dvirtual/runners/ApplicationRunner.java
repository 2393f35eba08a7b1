/*
 * Launches a configured application on one of several remote hosts over SSH, inside an Xpra
 * session, and reports progress to a Vaadin UI. run probes each entry of availableServerDatas in
 * order for the application command, the user's locale and the xpra binary. On the first server
 * that has all three, it picks a random free TCP port in that server's Xpra range and records a
 * user session in the Database. It then prepares a per-user, per-port directory and xpra.conf on
 * that server, starts xpra with the application as its child, and polls xpra list until the
 * session is LIVE. On success it stores the reported Xpra version and calls the subclass's
 * applicationStarted; on failure it stops the display through stopServer, deletes the session
 * record and shows an error in the connecting dialog. The probe phase, the start phase and
 * stopServer share xpraServerData, freeXpraPort and userSessionId.
 */
package org.belledex.vaadin.dvirtual.runners;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.vaadin.flow.component.DetachEvent;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.notification.NotificationVariant;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.file.Path;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.belledex.vaadin.dvirtual.database.Database;
import org.belledex.vaadin.dvirtual.database.data.ApplicationData;
import org.belledex.vaadin.dvirtual.database.data.ServerData;
import org.belledex.vaadin.dvirtual.database.data.UserData;
import org.belledex.vaadin.dvirtual.database.data.UserSessionData;
import org.belledex.vaadin.dvirtual.info.ApplicationLocale;
import org.belledex.vaadin.dvirtual.utils.EncryptionUtil;
import org.belledex.vaadin.dvirtual.utils.LoggerUtil;
import org.belledex.vaadin.dvirtual.utils.NotificationUtil;
import org.belledex.vaadin.dvirtual.utils.SshUtil;
import org.belledex.vaadin.dvirtual.utils.VirtualUtil;
import org.belledex.vaadin.dvirtual.utils.dialog.DialogConnectingUtil;
import org.slf4j.Logger;

/**
 * Subclasses supply only applicationStarted; the probing and launching all happen in run.
 * setAvailableServerDatas must be called before run, because run iterates that list directly. One
 * instance holds the state of one launch: the chosen server, port and session id are fields that
 * run fills in and stopServer reads.
 */
public abstract class ApplicationRunner implements Runnable {

    /**
     * Logger.
     */
    private static final Logger LOGGER = LoggerUtil.getLogger();

    /**
     * Bytes length.
     */
    private static final int BYTES_LENGTH = 8192;

    /**
     * Max wait interval.
     */
    private static final int MAX_WAIT_INTERVAL = 60000;

    /**
     * No stream value.
     */
    private static final int NO_STREAM_VALUE = -1;

    /**
     * Ping interval.
     */
    private static final int PING_INTERVAL = 5000;

    /**
     * Show dialog sleep interval.
     */
    private static final int SHOW_DIALOG_SLEEP_INTERVAL = 1000;

    /**
     * Sleep interval.
     */
    private static final int SLEEP_INTERVAL = 50;

    /**
     * SSH sleep interval.
     */
    private static final int SSH_SLEEP_INTERVAL = 10000;

    /**
     * Status sleep interval.
     */
    private static final int STATUS_SLEEP_INTERVAL = 1000;

    /**
     * Error message value when an application is not installed or wrong command.
     */
    private static final String ERROR_APPLICATION = "Application is not installed or wrong command.";

    /**
     * Error message value when there are no free ports on the Xpra servers.
     */
    private static final String ERROR_FREE_PORTS = "No free ports on the Xpra servers.";

    /**
     * Error message value when a locale is not installed.
     */
    private static final String ERROR_LOCALE = "Locale is not installed.";

    /**
     * Error message value when there are no available servers.
     */
    private static final String ERROR_SERVERS = "No available servers.";

    /**
     * Error message value when an application Xpra is not installed or wrong
     * command.
     */
    private static final String ERROR_XPRA = "Application Xpra is not installed or wrong command.";

    /**
     * Error message value when there are no available Xpra servers.
     */
    private static final String ERROR_XPRA_SERVERS = "No available Xpra servers.";

    /**
     * File separator value.
     */
    private static final String FILE_SEPARATOR = File.separator;

    /**
     * String minus value.
     */
    private static final String STRING_MINUS = "-";

    /**
     * String regex value.
     */
    private static final String STRING_REGEX_VALUE = "[^\\d]";

    /**
     * String space value.
     */
    private static final String STRING_SPACE = " ";

    /**
     * Temp directory value.
     */
    private static final String TEMP_DIR = System.getProperty("java.io.tmpdir");

    /**
     * Available {@link ServerData} list.
     */
    private List<ServerData> availableServerDatas = null;

    /**
     * {@link ApplicationData} id.
     */
    private long applicationId = 0;

    /**
     * Canvas id.
     */
    private String canvasId = "";

    /**
     * {@link Database} instance.
     */
    private Database database = null;

    /**
     * Free xpra port.
     */
    private int freeXpraPort = 0;

    /**
     * {@link NotificationUtil} 100% progress instance.
     */
    private NotificationUtil notification100percentUtil = null;

    /**
     * {@link NotificationUtil} 20% progress instance.
     */
    private NotificationUtil notification20percentUtil = null;

    /**
     * {@link NotificationUtil} 5% progress instance.
     */
    private NotificationUtil notification5percentUtil = null;

    /**
     * {@link NotificationUtil} 60% progress instance.
     */
    private NotificationUtil notification60percentUtil = null;

    /**
     * {@link NotificationUtil} 90% progress instance.
     */
    private NotificationUtil notification90percentUtil = null;

    /**
     * {@link NotificationUtil} error instance.
     */
    private NotificationUtil notificationErrorUtil = null;

    /**
     * {@link UI} instance.
     */
    private UI ui = null;

    /**
     * Server {@link ServerData} instance.
     */
    private ServerData xpraServerData = null;

    /**
     * {@link UserSessionData} id.
     */
    private long userSessionId = 0;

    /**
     * {@link VirtualUtil} instance.
     */
    private VirtualUtil virtualUtil = null;

    /**
     * Constructor.
     *
     * @param ui Instance {@link UI}
     * @param database Instance {@link Database}
     * @param applicationId Instance {@link ApplicationData} id
     * @param canvasId Instance canvas id
     * @param virtualUtil Instance {@link VirtualUtil}
     */
    protected ApplicationRunner(final UI ui, final Database database, final long applicationId,
            final String canvasId, final VirtualUtil virtualUtil) {
        // Stores collaborators only; no SSH or UI work happens until run. canvasId is passed
        // unchanged into the user session record that run creates.
        this.ui = ui;
        this.database = database;
        this.applicationId = applicationId;
        this.canvasId = canvasId;
        this.virtualUtil = virtualUtil;
    }

    /**
     * Allows to process {@link ApplicationRunner}.
     *
     * @param userSessionId Instance {@link UserSessionData} id
     * @param dialogConnectingUtil Instance {@link DialogConnectingUtil}
     */
    public abstract void applicationStarted(long userSessionId, DialogConnectingUtil dialogConnectingUtil);

    /**
     * Allows to close all notifications.
     */
    private void closeAllNotifications() {
        // Every notification field is null until run creates it, so this may only run after run
        // has built all six. It is reached from the detach listeners of the 100% and error
        // notifications and from the error branch of run.
        notification5percentUtil.close();
        notification20percentUtil.close();
        notification60percentUtil.close();
        notification90percentUtil.close();
        notification100percentUtil.close();
        notificationErrorUtil.close();
        // Hides the client-side notification area; run turns it on with the same function and true
        // once probing starts.
        ui.getPage().executeJs("showNotifications($0)", false);
    }

    /**
     * Allows to stop {@link ServerData} SSH instance.
     */
    private void stopServer() {
        // Does nothing until run has chosen a server and a port, so failures during probing never
        // send xpra stop to any host.
        if (Objects.nonNull(xpraServerData) && freeXpraPort != 0) {

            Channel channel = null;
            Session session = null;

            try {

                // Opens its own SSH session rather than reusing run's, because run's session may
                // already be closed. The password is decrypted again with the key and IV held by
                // virtualUtil.
                session = SshUtil.createSession(virtualUtil.getUserName(),
                        EncryptionUtil.decrypt(virtualUtil.getUserPassword(), virtualUtil.getSecretKeySpec(),
                                virtualUtil.getSecureIV()),
                        xpraServerData.getAddress(),
                        xpraServerData.getSshPort());

                session.connect();

                channel = session.openChannel("exec");
                ((ChannelExec) channel).setCommand(String.format("xpra stop :%s", freeXpraPort));
                channel.connect();

                // Polls every 50 ms for the remote command to exit, for at most 60000 ms (1200
                // sleeps). The channel is disconnected afterwards whether or not it closed.
                for (int i = 0; i < MAX_WAIT_INTERVAL; i += SLEEP_INTERVAL) {

                    TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);

                    if (channel.isClosed()) {
                        break;
                    }

                }

                channel.disconnect();

                // Second command on the same session: kills, by exact process name, every
                // pulseaudio process owned by the SSH user on that host.
                channel = session.openChannel("exec");
                ((ChannelExec) channel).setCommand(String.format("pkill -TERM -u %s -x pulseaudio", virtualUtil.getUserName()));
                channel.connect();

                for (int i = 0; i < MAX_WAIT_INTERVAL; i += SLEEP_INTERVAL) {

                    TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);

                    if (channel.isClosed()) {
                        break;
                    }

                }

                channel.disconnect();

                session.disconnect();

            } catch (final IllegalThreadStateException | InterruptedException | JSchException exception) {

                Thread.currentThread().interrupt();

            } finally {

                // Cleanup only touches objects that are still connected, so the normal path's own
                // disconnects are not repeated, and an exception part way through still releases
                // the channel and session.
                if (Objects.nonNull(channel) && channel.isConnected()) {
                    channel.disconnect();
                }

                if (Objects.nonNull(session) && session.isConnected()) {
                    session.disconnect();
                }

            }

        }
    }

    /**
     * Allows to return available {@link ServerData} list.
     *
     * @return Instance {@link ServerData} list
     */
    public List<ServerData> getAvailableServerDatas() {
        return availableServerDatas;
    }

    /**
     * Allows to set available {@link ServerData} list.
     *
     * @param availableServerDatas Instance {@link ServerData} list
     */
    public void setAvailableServerDatas(final List<ServerData> availableServerDatas) {
        // Must be given a non-null list before run, since run loops over it directly. An empty
        // list makes run skip probing and end with the no-servers error.
        this.availableServerDatas = availableServerDatas;
    }

    /**
     * Allows to obtain a platform for the asynchronous task.
     */
    @SuppressWarnings("CallToThreadRun")
    @Override
    public void run() {

        // The dialog starts with its buttons hidden; they are shown only once an error outcome is
        // reached, which lets the user close it.
        final DialogConnectingUtil dialogConnectingUtil = new DialogConnectingUtil(
                virtualUtil.getTranslation("application.start"), virtualUtil.getTranslation("button.close"));

        dialogConnectingUtil.setButtonsVisible(false);

        // Reads the notification fields when the dialog detaches, not when it is created. These
        // fields are assigned just below, so the listener relies on the dialog detaching only
        // after that point. Detaching gives the final notifications a timed close instead of
        // leaving them open.
        dialogConnectingUtil.addDetachListener((final DetachEvent event) -> {
            notification100percentUtil.setDuration(NotificationUtil.NOTIFICATION_CLOSE_DELAY);
            notificationErrorUtil.setDuration(NotificationUtil.NOTIFICATION_CLOSE_LONG_DELAY);
        });

        // Each UI change in run follows this pattern: lock the Vaadin session, queue the change
        // with ui.access, push it to the client at once, then unlock.
        ui.getSession().lock();
        ui.access(() -> {
            dialogConnectingUtil.open();
            ui.push();
        });
        ui.getSession().unlock();

        // All progress notifications are built up front but opened only when
        // isStartupNotificationsVisible is true at the matching step.
        notification5percentUtil = new NotificationUtil(
                virtualUtil.getTranslation("application.notification.user"));

        notification20percentUtil = new NotificationUtil(
                virtualUtil.getTranslation("application.notification.instance.preparing"));

        notification60percentUtil = new NotificationUtil(
                virtualUtil.getTranslation("application.notification.instance.starting"));

        notification90percentUtil = new NotificationUtil(
                virtualUtil.getTranslation("application.notification.starting"));

        notification100percentUtil = new NotificationUtil(
                virtualUtil.getTranslation("application.notification.running"));

        notification100percentUtil.addThemeVariants(NotificationVariant.LUMO_CONTRAST);

        // Closing the success or error notification closes every other notification too and hides
        // the notification area.
        notification100percentUtil.addDetachListener((final DetachEvent event) -> {
            closeAllNotifications();
        });

        notificationErrorUtil = new NotificationUtil(
                virtualUtil.getTranslation("application.notification.error"));

        notificationErrorUtil.addThemeVariants(NotificationVariant.LUMO_ERROR);

        notificationErrorUtil.addDetachListener((final DetachEvent event) -> {
            closeAllNotifications();
        });

        try {
            // Waits one second so the dialog is visible before the slow SSH work begins. An
            // interrupt only restores the flag; run continues.
            TimeUnit.MILLISECONDS.sleep(SHOW_DIALOG_SLEEP_INTERVAL);
        } catch (final InterruptedException exception) {
            Thread.currentThread().interrupt();
        }

        // The user and application are loaded once. Their data drives the command probe and the
        // Xpra command line, and both are stored in the session record.
        final UserData userData = database.getUser(virtualUtil.getUserName());
        final ApplicationData applicationData = database.getApplication(applicationId);

        // The first progress step and the notification area are shown only if there is at least
        // one server; isNotEmpty also treats null as empty.
        if (CollectionUtils.isNotEmpty(getAvailableServerDatas())) {

            ui.getSession().lock();
            ui.access(() -> {

                dialogConnectingUtil.setProgressValue(DialogConnectingUtil.PROGRESS_5PERCENT);

                if (virtualUtil.isStartupNotificationsVisible()) {
                    notification5percentUtil.open();
                }

                ui.getPage().executeJs("showNotifications($0)", true);

                ui.push();
            });
            ui.getSession().unlock();

        }

        // The flags are declared outside the loop, so after it they describe only the last server
        // probed. The error selection below depends on this.
        int serversCounter = 0;

        boolean applicationInstalled = false;
        boolean localeInstalled = false;
        boolean xpraInstalled = false;

        for (final ServerData serverData : getAvailableServerDatas()) {

            serversCounter++;

            // Reset per server, so one server's partial success never carries over to the next.
            applicationInstalled = false;
            localeInstalled = false;
            xpraInstalled = false;

            // The fraction of servers tried so far. With 3 servers the dialog gets
            // PROGRESS_10PERCENT plus 1/3, then 2/3, then 1.0.
            final double serversProgress = (double) serversCounter / getAvailableServerDatas().size();

            ui.getSession().lock();
            ui.access(() -> {

                dialogConnectingUtil.setProgressValue(DialogConnectingUtil.PROGRESS_10PERCENT + serversProgress);

                ui.push();
            });
            ui.getSession().unlock();

            Channel channel = null;
            Session session = null;

            InputStream inputStream = null;

            String inputStreamValue = null;
            byte[] tempInputStreamValue = null;

            int length = NO_STREAM_VALUE;

            // The plain socket only checks that the SSH port accepts connections;
            // try-with-resources closes it for every server.
            try (final Socket socket = new Socket()) {

                final InetAddress host = InetAddress.getByName(serverData.getAddress());

                // An unreachable host is skipped with all three flags false. isReachable waits up
                // to 5000 ms.
                final boolean reachableHost = host.isReachable(PING_INTERVAL);

                if (reachableHost) {

                    final SocketAddress socketAddress = new InetSocketAddress(serverData.getAddress(),
                            serverData.getSshPort());

                    // Connect timeout is 5000 ms. A refused or timed-out port throws IOException,
                    // which is logged, and the loop moves on to the next server.
                    socket.connect(socketAddress, PING_INTERVAL);

                    if (socket.isConnected()) {

                        session = SshUtil.createSession(virtualUtil.getUserName(),
                                EncryptionUtil.decrypt(virtualUtil.getUserPassword(),
                                        virtualUtil.getSecretKeySpec(), virtualUtil.getSecureIV()),
                                serverData.getAddress(),
                                serverData.getSshPort());

                        session.connect();

                        // Up to 200 attempts (10000 / 50), with no pause between them beyond the
                        // wait for each command. The loop stops at the first non-blank output.
                        for (int i = 0; i < SSH_SLEEP_INTERVAL; i += SLEEP_INTERVAL) {

                            // A command containing the local file separator is checked as a path
                            // with test -e. Otherwise command -v resolves it through the remote
                            // PATH. For example, "/opt/app/run" is tested as a file, while "app"
                            // is looked up by name.
                            final boolean applicationWithPath = StringUtils.contains(applicationData.getCommand(),
                                    FILE_SEPARATOR);

                            tempInputStreamValue = new byte[BYTES_LENGTH];

                            channel = session.openChannel("exec");
                            ((ChannelExec) channel).setCommand(String.format(
                                    applicationWithPath ? "test -e %s && echo \"true\"" : "command -v %s",
                                    applicationData.getCommand()));
                            // The input stream is fetched before connect so that no output
                            // produced during connect is missed.
                            inputStream = channel.getInputStream();
                            channel.connect();

                            for (int j = 0; j < MAX_WAIT_INTERVAL; j += SLEEP_INTERVAL) {

                                TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);

                                if (channel.isClosed()) {
                                    break;
                                }

                            }

                            // Reads until end of stream or the first non-blank chunk. Zero-length
                            // reads are skipped.
                            while ((length = inputStream.read(tempInputStreamValue, 0, tempInputStreamValue.length)) > NO_STREAM_VALUE) {

                                if (length <= 0) {
                                    continue;
                                }

                                inputStreamValue = new String(tempInputStreamValue, 0, length);

                                if (StringUtils.isNotBlank(inputStreamValue)) {
                                    break;
                                }

                            }
                            
                            inputStream.close();
                            channel.disconnect();

                            // Any non-blank output counts as installed. Both probes print nothing
                            // when the command is absent, so blank output sends the loop to
                            // another attempt.
                            if (StringUtils.isNotBlank(inputStreamValue)) {

                                applicationInstalled = true;

                                break;

                            }

                        }

                        // Cleared so the application probe's output cannot pass the locale test
                        // below.
                        inputStreamValue = null;
                        
                        for (int i = 0; i < SSH_SLEEP_INTERVAL; i += SLEEP_INTERVAL) {

                            tempInputStreamValue = new byte[BYTES_LENGTH];

                            channel = session.openChannel("exec");
                            ((ChannelExec) channel).setCommand("locale -a");
                            inputStream = channel.getInputStream();
                            channel.connect();

                            for (int j = 0; j < MAX_WAIT_INTERVAL; j += SLEEP_INTERVAL) {

                                TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);

                                if (channel.isClosed()) {
                                    break;
                                }

                            }

                            final StringBuilder stringBuilder = new StringBuilder();

                            // available() only counts bytes already buffered, which is why the
                            // channel is first allowed to close. Chunks are appended because
                            // locale -a output can exceed one 8192-byte buffer.
                            while (inputStream.available() > 0) {
                                
                                length = inputStream.read(tempInputStreamValue, 0, tempInputStreamValue.length);
                                
                                if (length > 0) {
                                    stringBuilder.append(new String(tempInputStreamValue, 0, length));
                                }
                                
                            }

                            inputStreamValue = stringBuilder.toString();
                            
                            inputStream.close();
                            channel.disconnect();

                            if (StringUtils.isNotBlank(inputStreamValue)) {
                                break;
                            }

                        }

                        final ApplicationLocale applicationLocale = virtualUtil.getApplicationLocale();

                        if (StringUtils.containsIgnoreCase(inputStreamValue, applicationLocale.getLocale())
                                || StringUtils.containsIgnoreCase(inputStreamValue, applicationLocale.getLocale().replaceFirst("(@\\w+)?\\.UTF-8", ".UTF8$1"))) {
                            localeInstalled = true;
                        }

                        // Cleared so the locale list cannot count as a found xpra binary.
                        inputStreamValue = null;
                        
                        for (int i = 0; i < SSH_SLEEP_INTERVAL; i += SLEEP_INTERVAL) {

                            final boolean applicationWithPath = StringUtils.contains("xpra", FILE_SEPARATOR);

                            tempInputStreamValue = new byte[BYTES_LENGTH];

                            // The same probe used for the application, applied to xpra.
                            channel = session.openChannel("exec");
                            ((ChannelExec) channel).setCommand(String.format(
                                    applicationWithPath ? "test -e %s && echo \"true\"" : "command -v %s", "xpra"));
                            inputStream = channel.getInputStream();
                            channel.connect();

                            for (int j = 0; j < MAX_WAIT_INTERVAL; j += SLEEP_INTERVAL) {

                                TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);

                                if (channel.isClosed()) {
                                    break;
                                }

                            }

                            while ((length = inputStream.read(tempInputStreamValue, 0, tempInputStreamValue.length)) > NO_STREAM_VALUE) {

                                if (length <= 0) {
                                    continue;
                                }

                                inputStreamValue = new String(tempInputStreamValue, 0, length);

                                if (StringUtils.isNotBlank(inputStreamValue)) {
                                    break;
                                }

                            }
                            
                            inputStream.close();
                            channel.disconnect();

                            if (StringUtils.isNotBlank(inputStreamValue)) {

                                xpraInstalled = true;

                                break;
                            }

                        }

                        // A port is searched for only on a server that has all three
                        // prerequisites, and only while no port has been chosen yet.
                        if (applicationInstalled && localeInstalled && xpraInstalled && freeXpraPort == 0) {

                            for (int i = 0; i < SSH_SLEEP_INTERVAL; i += SLEEP_INTERVAL) {

                                tempInputStreamValue = new byte[BYTES_LENGTH];

                                channel = session.openChannel("exec");
                                ((ChannelExec) channel).setCommand(String.format("comm -23 <(seq %s %s | sort) <(ss -tan | awk '{print $4}' | cut -d':' -f2 | grep \"[0-9]\\{1,5\\}\" | sort -u) | shuf | head -n 2", serverData.getXpraMinPort(), serverData.getXpraMaxPort()));
                                inputStream = channel.getInputStream();
                                channel.connect();

                                for (int j = 0; j < MAX_WAIT_INTERVAL; j += SLEEP_INTERVAL) {

                                    TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);

                                    if (channel.isClosed()) {
                                        break;
                                    }

                                }
                                
                                while ((length = inputStream.read(tempInputStreamValue, 0, tempInputStreamValue.length)) > NO_STREAM_VALUE) {

                                    if (length <= 0) {
                                        continue;
                                    }

                                    final String value = new String(tempInputStreamValue, 0, length);

                                    if (StringUtils.isNotBlank(value)) {

                                        // Keeps the first line and strips non-digits.
                                        // "40123\n40456\n" gives "40123", so freeXpraPort becomes
                                        // 40123.
                                        final String intValue = StringUtils.split(value, virtualUtil.getLineSeparator())[0];

                                        freeXpraPort = Integer.parseInt(intValue.replaceAll(STRING_REGEX_VALUE, StringUtils.EMPTY));

                                        xpraServerData = serverData;

                                        // Any older session record for the same server and port is
                                        // deleted before the new one is added. userSessionId is
                                        // later used to delete the record if the launch fails.
                                        database.removeUserSession(database
                                                .getUserSession(xpraServerData.getId(), freeXpraPort));

                                        userSessionId = database.addUserSession(userData, xpraServerData,
                                                freeXpraPort, applicationData, null, canvasId,
                                                virtualUtil.getDesktopWidth(), virtualUtil.getDesktopHeight(),
                                                -1,
                                                UserSessionData.DEFAULT_LOCKED);

                                        break;
                                    }
                                    
                                }
                                
                                inputStream.close();
                                channel.disconnect();

                                // A chosen port ends the retries. A port of zero means the output
                                // was blank, so the command is tried again.
                                if (freeXpraPort != 0) {
                                    break;
                                }

                            }

                        }

                        // The probe session is closed; the start phase opens a new one to the
                        // chosen server.
                        session.disconnect();

                    }

                }

            } catch (final IOException | JSchException exception) {

                // SSH and network failures only skip the current server; the loop goes on with the
                // next one.
                LOGGER.warn(exception.getMessage(), exception);

            } catch (final InterruptedException exception) {

                Thread.currentThread().interrupt();

            } finally {

                if (Objects.nonNull(channel) && channel.isConnected()) {
                    channel.disconnect();
                }

                if (Objects.nonNull(session) && session.isConnected()) {
                    session.disconnect();
                }

            }

            // Stops at the first server where every check passed and a port was reserved.
            // Otherwise the next server is probed from scratch.
            if (applicationInstalled && localeInstalled && xpraInstalled && Objects.nonNull(xpraServerData) && freeXpraPort != 0) {
                break;
            }

        }

        // Only the first matching error is kept, because each later check requires errorMessage to
        // be blank. Order: no servers, locale, no server chosen, then application, xpra, ports.
        // Example: if the last server probed lacked both the locale and the application, the
        // locale error wins.
        String errorMessage = null;

        if (CollectionUtils.isEmpty(getAvailableServerDatas())) {
            errorMessage = ERROR_SERVERS;
        }

        if (!localeInstalled && StringUtils.isBlank(errorMessage)) {
            errorMessage = ERROR_LOCALE;
        }

        if (Objects.isNull(xpraServerData) && StringUtils.isBlank(errorMessage)) {
            errorMessage = ERROR_XPRA_SERVERS;
        }

        // The 30% step is shown even when an error has already been found, before the error branch
        // runs.
        ui.getSession().lock();
        ui.access(() -> {

            dialogConnectingUtil.setProgressValue(DialogConnectingUtil.PROGRESS_30PERCENT);

            if (virtualUtil.isStartupNotificationsVisible()) {
                notification20percentUtil.open();
            }

            ui.push();
        });
        ui.getSession().unlock();

        if (!applicationInstalled && StringUtils.isBlank(errorMessage)) {
            errorMessage = ERROR_APPLICATION;
        }

        if (!xpraInstalled && StringUtils.isBlank(errorMessage)) {
            errorMessage = ERROR_XPRA;
        }

        if (freeXpraPort == 0 && StringUtils.isBlank(errorMessage)) {
            errorMessage = ERROR_FREE_PORTS;
        }

        // On error, the reserved session is deleted (userSessionId is still 0 if none was
        // created). The dialog shows a message, its close button appears, all notifications close,
        // and run ends.
        if (StringUtils.isNotBlank(errorMessage)) {

            database.removeUserSession(userSessionId);

            LOGGER.warn(errorMessage);

            ui.getSession().lock();
            ui.access(() -> {
                dialogConnectingUtil
                        .setMessage(virtualUtil.getTranslation("application.run.error.instance.free"));
                dialogConnectingUtil.setButtonsVisible(true);
                closeAllNotifications();
                ui.push();
            });
            ui.getSession().unlock();

            return;
        }

        ui.getSession().lock();
        ui.access(() -> {

            dialogConnectingUtil.setProgressValue(DialogConnectingUtil.PROGRESS_50PERCENT);

            ui.push();
        });
        ui.getSession().unlock();

        Channel channel = null;
        Session session = null;

        String inputStreamValue = null;

        byte[] tempInputStreamValue = null;

        int length = NO_STREAM_VALUE;

        boolean applicationStarted = false;

        // Start phase: runs only when a server and port were chosen in the probe loop.
        try {

            if (Objects.isNull(xpraServerData)) {
                throw new NullPointerException();
            }

            // New SSH session to the chosen server, using the same credentials as the probes.
            session = SshUtil.createSession(virtualUtil.getUserName(),
                    EncryptionUtil.decrypt(virtualUtil.getUserPassword(),
                            virtualUtil.getSecretKeySpec(), virtualUtil.getSecureIV()),
                    xpraServerData.getAddress(),
                    xpraServerData.getSshPort());

            session.connect();

            tempInputStreamValue = new byte[BYTES_LENGTH];

            // Only the last chunk read is kept in status. It is checked below for the message xpra
            // prints when the user has no sessions.
            channel = session.openChannel("exec");
            ((ChannelExec) channel).setCommand("xpra list");
            InputStream inputStream = channel.getInputStream();
            channel.connect();

            for (int i = 0; i < MAX_WAIT_INTERVAL; i += SLEEP_INTERVAL) {

                TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);

                if (channel.isClosed()) {
                    break;
                }

            }

            String status = "";

            while ((length = inputStream.read(tempInputStreamValue, 0, tempInputStreamValue.length)) > NO_STREAM_VALUE) {

                if (length <= 0) {
                    continue;
                }

                status = new String(tempInputStreamValue, 0, length);

            }
            
            inputStream.close();
            channel.disconnect();

            // With no Xpra sessions for this user, kills every process the user has owned for more
            // than three minutes, found through the modification time of their /proc directories.
            if (StringUtils.containsIgnoreCase(status, "no xpra sessions found")) {

                channel = session.openChannel("exec");
                ((ChannelExec) channel).setCommand(String.format(
                        "find /proc -maxdepth 1 -user %s -regex '/proc/[0-9]*' -type d -mmin +3 | cut -d '/' -f 3 | xargs kill",
                        virtualUtil.getUserName()));
                channel.connect();

                for (int i = 0; i < MAX_WAIT_INTERVAL; i += SLEEP_INTERVAL) {

                    TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);

                    if (channel.isClosed()) {
                        break;
                    }

                }

                channel.disconnect();

            }

            // Finds zombie processes owned by the user and force-kills their parent processes,
            // whose ids are taken from the ppid column.
            channel = session.openChannel("exec");
            ((ChannelExec) channel).setCommand(String.format("ps -U %s -o state=,ppid= | grep Z | grep -v PID | awk '{ print $2 }' | xargs kill -9", virtualUtil.getUserName()));
            channel.connect();

            for (int i = 0; i < MAX_WAIT_INTERVAL; i += SLEEP_INTERVAL) {

                TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);

                if (channel.isClosed()) {
                    break;
                }

            }

            channel.disconnect();

            // A local temp-directory path reused as a path on the remote host. With TEMP_DIR
            // "/tmp", user "user1" and port 40123 it is "/tmp/xpra-user1-40123", so each user and
            // port get their own directory.
            final String tmpDir = StringUtils.join(Path.of(TEMP_DIR, "xpra"), STRING_MINUS,
                    virtualUtil.getUserName(), STRING_MINUS, freeXpraPort);

            // Creates the directory readable only by the SSH user; -p makes reruns harmless.
            channel = session.openChannel("exec");
            ((ChannelExec) channel).setCommand(String.format("mkdir -m 700 -p %s", tmpDir));
            channel.connect();

            for (int i = 0; i < MAX_WAIT_INTERVAL; i += SLEEP_INTERVAL) {

                TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);

                if (channel.isClosed()) {
                    break;
                }

            }

            channel.disconnect();

            // Ensures xpra.conf exists so the grep checks below have a file to read.
            channel = session.openChannel("exec");
            ((ChannelExec) channel).setCommand(String.format("touch %s/xpra.conf", tmpDir));
            channel.connect();

            for (int i = 0; i < MAX_WAIT_INTERVAL; i += SLEEP_INTERVAL) {

                TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);

                if (channel.isClosed()) {
                    break;
                }

            }

            channel.disconnect();

            // Each of the four settings (socket-dirs, socket-dir, log-dir, bind) is appended only
            // if that exact line is not already present, so repeated launches never duplicate
            // lines. The sixteen tmpDir arguments fill the sixteen placeholders in order.
            channel = session.openChannel("exec");
            ((ChannelExec) channel).setCommand(
                    String.format("grep -qxF 'socket-dirs = %s'" +
                                  " %s/xpra.conf" +
                                  " || echo 'socket-dirs = %s'" +
                                  " >> %s/xpra.conf" +
                                  "; grep -qxF 'socket-dir = %s'" +
                                  " %s/xpra.conf" +
                                  " || echo 'socket-dir = %s'" +
                                  " >> %s/xpra.conf" +
                                  "; grep -qxF 'log-dir = %s'" +
                                  " %s/xpra.conf" +
                                  " || echo 'log-dir = %s'" +
                                  " >> %s/xpra.conf" +
                                  "; grep -qxF 'bind = %s/'" +
                                  " %s/xpra.conf" +
                                  " || echo 'bind = %s/'" +
                                  " >> %s/xpra.conf" +
                                  "; ", tmpDir, tmpDir, tmpDir, tmpDir, tmpDir, tmpDir, tmpDir, tmpDir, tmpDir,
                            tmpDir, tmpDir, tmpDir, tmpDir, tmpDir, tmpDir, tmpDir));
            channel.connect();

            for (int i = 0; i < MAX_WAIT_INTERVAL; i += SLEEP_INTERVAL) {

                TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);

                if (channel.isClosed()) {
                    break;
                }

            }

            channel.disconnect();

            // 70% step, reached only after the remote cleanup and config steps.
            ui.getSession().lock();
            ui.access(() -> {

                dialogConnectingUtil.setProgressValue(DialogConnectingUtil.PROGRESS_70PERCENT);

                if (virtualUtil.isStartupNotificationsVisible()) {
                    notification60percentUtil.open();
                }

                ui.push();
            });
            ui.getSession().unlock();

            final ApplicationLocale applicationLocale = virtualUtil.getApplicationLocale();

            channel = session.openChannel("exec");
            ((ChannelExec) channel).setCommand(String.format(
                    "xpra start :%s --bind-tcp=%s:%s --tcp-auth=none --pulseaudio=no --webcam=no " +
                    "--start-new-commands=yes --env=LANG=%s --env=XDG_RUNTIME_DIR=%s --exit-with-children=yes --start-child=\"%s\"", freeXpraPort,
                    xpraServerData.getAddress(), freeXpraPort, applicationLocale.getLocale().replaceFirst("(@\\w+)(\\.UTF-8)", "$2$1"), tmpDir,
                    StringUtils.stripToEmpty(StringUtils.join(applicationData.getCommand(), STRING_SPACE, applicationData.getCommandOptions()))));
            channel.connect();

            // Only waits for the xpra start command itself to return; whether the session is live
            // is checked below.
            for (int i = 0; i < MAX_WAIT_INTERVAL; i += SLEEP_INTERVAL) {

                TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);

                if (channel.isClosed()) {
                    break;
                }

            }

            channel.disconnect();

            ui.getSession().lock();
            ui.access(() -> {

                dialogConnectingUtil.setProgressValue(DialogConnectingUtil.PROGRESS_90PERCENT);

                if (virtualUtil.isStartupNotificationsVisible()) {
                    notification90percentUtil.open();
                }

                ui.push();
            });
            ui.getSession().unlock();

            tempInputStreamValue = new byte[BYTES_LENGTH];

            // Polls xpra list up to 60 times (60000 / 1000), with one second between attempts on
            // top of each command's own wait.
            for (int i = 0; i < MAX_WAIT_INTERVAL; i += STATUS_SLEEP_INTERVAL) {

                channel = session.openChannel("exec");
                ((ChannelExec) channel).setCommand("xpra list");
                inputStream = channel.getInputStream();
                channel.connect();

                for (int j = 0; j < MAX_WAIT_INTERVAL; j += SLEEP_INTERVAL) {

                    TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);

                    if (channel.isClosed()) {
                        break;
                    }

                }

                while ((length = inputStream.read(tempInputStreamValue, 0, tempInputStreamValue.length)) > NO_STREAM_VALUE) {

                    if (length <= 0) {
                        continue;
                    }

                    status = new String(tempInputStreamValue, 0, length);

                    // The session counts as started only when a chunk contains the exact line for
                    // this display, such as "LIVE session at :40123" followed by a newline.
                    if (StringUtils.contains(status,
                            String.format("LIVE session at :%s\n", freeXpraPort))) {

                        applicationStarted = true;

                        break;
                    }

                }

                inputStream.close();
                channel.disconnect();

                if (applicationStarted) {

                    // Up to 200 attempts to read the version. A chunk is accepted if it has at
                    // least five characters and contains at least one digit. "12.34" passes, while
                    // "ok" fails because stripping non-digits leaves an empty string.
                    for (int j = 0; j < SSH_SLEEP_INTERVAL; j += SLEEP_INTERVAL) {

                        tempInputStreamValue = new byte[BYTES_LENGTH];

                        channel = session.openChannel("exec");
                        ((ChannelExec) channel).setCommand(String.format("xpra version :%s", freeXpraPort));
                        OutputStream outputStream = channel.getOutputStream();
                        inputStream = channel.getInputStream();
                        channel.connect();

                        for (int k = 0; k < MAX_WAIT_INTERVAL; k += SLEEP_INTERVAL) {

                            TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);

                            if (channel.isClosed()) {
                                break;
                            }

                        }

                        inputStreamValue = "";

                        while ((length = inputStream.read(tempInputStreamValue, 0, tempInputStreamValue.length)) > NO_STREAM_VALUE) {

                            if (length <= 0) {
                                continue;
                            }

                            final String version = new String(tempInputStreamValue, 0, length);

                            if (StringUtils.isNotBlank(version) && version.length() >= 5 && StringUtils.isNumeric(version.replaceAll("[^\\d]", StringUtils.EMPTY))) {

                                inputStreamValue = version;

                                break;

                            }

                        }
                        
                        outputStream.close();
                        inputStream.close();
                        channel.disconnect();

                        if (StringUtils.isNotBlank(inputStreamValue)) {

                            // The trimmed version is saved on the server record and persisted.
                            xpraServerData.setXpraVersion(inputStreamValue.trim());

                            database.updateServer(xpraServerData);

                            break;

                        }

                    }

                    // The subclass hook runs inside ui.access while the session lock is held,
                    // before the dialog progress stops and the success notification opens.
                    ui.getSession().lock();
                    ui.access(() -> {

                        applicationStarted(userSessionId, dialogConnectingUtil);

                        dialogConnectingUtil.setProgressValue(DialogConnectingUtil.PROGRESS_STOP);

                        if (virtualUtil.isStartupNotificationsVisible()) {
                            notification100percentUtil.open();
                        }

                        ui.push();
                    });
                    ui.getSession().unlock();

                    break;
                }

                // One-second pause before the next xpra list poll.
                TimeUnit.MILLISECONDS.sleep(STATUS_SLEEP_INTERVAL);
            }

            // If no LIVE line appeared within the polling window, the started display is stopped.
            if (!applicationStarted) {
                stopServer();
            }

            session.disconnect();

        } catch (final IllegalThreadStateException | IOException | NullPointerException | JSchException exception) {

            // Any failure after the display may have started is logged and the display stopped, so
            // no Xpra server is left running on the reserved port.
            LOGGER.warn(exception.getMessage(), exception);

            stopServer();

        } catch (final InterruptedException exception) {

            // Stops the display first, then restores the interrupt flag for the caller.
            stopServer();

            Thread.currentThread().interrupt();

        } finally {

            if (Objects.nonNull(channel) && channel.isConnected()) {
                channel.disconnect();
            }

            if (Objects.nonNull(session) && session.isConnected()) {
                session.disconnect();
            }

        }

        // Every path that did not reach a LIVE session ends here. The session record is deleted,
        // the dialog shows the start error with its close button, and the error notification opens
        // if startup notifications are enabled.
        if (!applicationStarted) {

            database.removeUserSession(userSessionId);

            ui.getSession().lock();
            ui.access(() -> {
                dialogConnectingUtil.setMessage(virtualUtil.getTranslation("application.run.error.start"));
                dialogConnectingUtil.setButtonsVisible(true);
                if (virtualUtil.isStartupNotificationsVisible()) {
                    notificationErrorUtil.open();
                }
                ui.push();
            });
            ui.getSession().unlock();

        }

    }

}
