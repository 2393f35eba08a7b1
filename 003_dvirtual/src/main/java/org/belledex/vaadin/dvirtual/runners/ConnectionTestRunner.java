/*
 * Tests a server from a background thread. It pings the address, opens a TCP socket to the port,
 * logs in over SSH with the decrypted password, and repeatedly runs a shell command that looks for
 * xpra until some output comes back. Each outcome, including failure, becomes a translated message
 * that is set on the label through the UI's access method, because components are touched from
 * outside the request thread. The finally block closes any channel and session still open, then
 * re-enables the close button and pushes under the session lock, so the button comes back on every
 * path.
 */
package org.belledex.vaadin.dvirtual.runners;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.html.Label;
import com.vaadin.flow.server.Command;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.belledex.vaadin.dvirtual.utils.EncryptionUtil;
import org.belledex.vaadin.dvirtual.utils.LoggerUtil;
import org.belledex.vaadin.dvirtual.utils.SshUtil;
import org.belledex.vaadin.dvirtual.utils.VirtualUtil;
import org.slf4j.Logger;

public class ConnectionTestRunner implements Runnable {

    private static final Logger LOGGER = LoggerUtil.getLogger();

    /**
     * Size of the buffer that each read of the command output fills: 8 KiB.
     */
    private static final int BYTES_LENGTH = 8 * 1024;
    /**
     * Upper bound in milliseconds for two things: the wait for one command's channel to close and
     * the outer retry counter. With SLEEP_INTERVAL at 100, each allows 50 steps.
     */
    private static final int MAX_WAIT_INTERVAL = 5000;
    private static final int NO_STREAM_VALUE = -1;
    /**
     * Milliseconds allowed for the reachability check and for the socket connect.
     */
    private static final int PING_INTERVAL = 5000;
    private static final int SLEEP_INTERVAL = 100;
    private static final int SOCKET_SLEEP_INTERVAL = 1000;

    private final Integer port;
    private final String address;
    private final Button closeButton;
    private final Label label;
    private final UI ui;

    /**
     * Supplies the credentials, the decryption key and IV, and the translations.
     */
    private VirtualUtil virtualUtil = null;

    public ConnectionTestRunner(UI ui, Button closeButton, Label label,
            String address, Integer port, VirtualUtil virtualUtil) {

        this.ui = ui;
        this.closeButton = closeButton;
        this.label = label;
        this.address = address;
        this.port = port;

        this.virtualUtil = virtualUtil;
    }

    @Override
    public void run() {
        // The session lock is taken only at the end, to re-enable the close button and push.
        Channel channel = null;
        Session session = null;
        // The socket only proves that the port accepts TCP connections, and try-with-resources
        // closes it on every exit path. The SSH session makes its own connection.
        try (final Socket socket = new Socket()) {
            // Waits one second before probing.
            TimeUnit.MILLISECONDS.sleep(SOCKET_SLEEP_INTERVAL);
            final InetAddress host = InetAddress.getByName(address);
            // Reachability is checked first, so an unreachable host gets the responding error
            // without any connect attempt.
            final boolean reachableHost = host.isReachable(PING_INTERVAL);
            if (reachableHost) {
                socket.setReuseAddress(true);
                final SocketAddress socketAddress = new InetSocketAddress(address,
                        port);
                socket.connect(socketAddress, PING_INTERVAL);
                if (socket.isConnected()) {
                    // The password is stored encrypted and is decrypted with the key and IV from
                    // virtualUtil only for this session.
                    session = SshUtil.createSession(virtualUtil.getUserName(),
                            EncryptionUtil.decrypt(virtualUtil.getUserPassword(),
                            virtualUtil.getSecretKeySpec(),
                            virtualUtil.getSecureIV()), address, port);
                    session.connect();
                    byte[] tempInputStreamValue = null;
                    String inputStreamValue = null;
                    // Probe the server for the application until it answers or time runs out
                    for (int timer = 0; timer < MAX_WAIT_INTERVAL;
                            timer += SLEEP_INTERVAL) {
                        // True only if the string "xpra" contains the platform separator. In that
                        // case the command tests that the path exists and echoes "true"; otherwise
                        // "command -v" prints where the command is found. In both cases, no output
                        // means not found.
                        final boolean applicationWithPath =
                                StringUtils.contains("xpra",
                                File.separator);
                        tempInputStreamValue = new byte[BYTES_LENGTH];
                        // A new exec channel is opened on every attempt, because an exec channel
                        // runs a single command.
                        channel = session.openChannel("exec");
                        ((ChannelExec) channel).setCommand(
                                String.format(applicationWithPath ?
                                        "test -e %s && echo \"true\"" : "command -v %s",
                                        "xpra"));
                        // The stream is taken before connect so that output written as soon as the
                        // command starts is buffered for reading.
                        final InputStream inputStream = channel.getInputStream();
                        channel.connect();
                        // Polls every 100 ms, for up to about 5 s, until the remote command
                        // finishes and closes the channel. If this times out, the read below still
                        // runs.
                        for (int t = 0; t < MAX_WAIT_INTERVAL;
                                t += SLEEP_INTERVAL) {
                            TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);
                            if (channel.isClosed()) {
                                break;
                            }
                        }
                        int length = NO_STREAM_VALUE;
                        inputStreamValue = null;
                        // Reads until end of stream (-1), keeping the first chunk that is not
                        // blank and skipping zero-length reads. For "/usr/bin/xpra\n" the first
                        // read returns that text and the loop stops.
                        while ((length = inputStream.read(tempInputStreamValue, 0,
                                BYTES_LENGTH)) > NO_STREAM_VALUE) {
                            if (length <= 0) {
                                continue;
                            }
                            inputStreamValue = new String(tempInputStreamValue,
                                    0, length);
                            if (StringUtils.isNotBlank(inputStreamValue)) {
                                break;
                            }
                        }
                        inputStream.close();
                        channel.disconnect();
                        // A non-blank answer ends the retries. Otherwise another attempt follows,
                        // up to 50 attempts, since the counter rises by 100 toward 5000.
                        if (StringUtils.isNotBlank(inputStreamValue)) {
                            break;
                        }
                    }
                    // The session is closed before the UI update, so the finally block skips it
                    // because it is no longer connected.
                    session.disconnect();
                    // Without any output the server has no xpra.
                    final String message = StringUtils.isNotBlank(inputStreamValue)
                            ? virtualUtil.getTranslation("server.responding")
                            : virtualUtil.getTranslation("application.test.error.xpra", address);
                    // The message is final so the lambda can capture it, and the intersection cast
                    // also makes the command Serializable.
                    ui.access((Command & Serializable) () -> label.setText(message));
                } else {
                    // A socket that does not report as connected gets the same message as an
                    // unreachable host.
                    ui.access((Command & Serializable) () ->
                            label.setText(virtualUtil.getTranslation("server.error.responding")));
                }
            } else {
                ui.access((Command & Serializable) () ->
                        label.setText(virtualUtil.getTranslation("server.error.responding")));
            }
        } catch (InterruptedException | JSchException exception) {
            // Interrupts and SSH errors, such as a failed login or a refused session, both show
            // the login error.
            ui.access((Command & Serializable) () ->
                    label.setText(virtualUtil.getTranslation("server.error.login")));
            LOGGER.info(exception.getMessage());
            Thread.currentThread().interrupt();
        } catch (SecurityException exception) {
            // Thrown by the lookup, ping or socket calls when a security manager refuses them.
            ui.access((Command & Serializable) () ->
                    label.setText(virtualUtil.getTranslation("server.error.security")));
            LOGGER.info(exception.getMessage());
            Thread.currentThread().interrupt();
        } catch (IOException exception) {
            // Covers an unknown host name, a failed or timed-out connect, and stream failures.
            ui.access((Command & Serializable) () ->
                    label.setText(virtualUtil.getTranslation("server.error.responding")));
            LOGGER.info(exception.getMessage());
            Thread.currentThread().interrupt();
        } finally {
            // Closes whatever the try block left open, for example a channel left mid-attempt by
            // an exception.
            if (Objects.nonNull(channel) && channel.isConnected()) {
                channel.disconnect();
            }
            if (Objects.nonNull(session) && session.isConnected()) {
                session.disconnect();
            }
            // The lock is released in the inner finally so that a failure in setEnabled or push
            // cannot leave the session locked.
            ui.getSession().lock();
            try {
                closeButton.setEnabled(true);
                ui.push();
            } finally {
                ui.getSession().unlock();
            }
        }
    }
}
