/*
 * Manages one xpra remote-application connection. run() executes on VirtualUtil's connector
 * service after connect(). It first checks over SSH, with `xpra list`, that a live session exists
 * on xpraPort. It then opens a TCP socket to that port and passes each packet list it reads to the
 * Client until the thread is interrupted or the client reports a server disconnect. An empty read
 * sends suspend and disconnect packets and starts a new socket pass. stopApplication() closes the
 * client's windows, disconnects the client, stops the xpra session over SSH and removes the user
 * session records. It relies on setUserSessionData or setSessionCommandData having been called
 * first.
 */
package org.belledex.vaadin.dvirtual.xpra.connector;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.belledex.vaadin.dvirtual.database.Database;
import org.belledex.vaadin.dvirtual.database.data.UserSessionData;
import org.belledex.vaadin.dvirtual.utils.EncryptionUtil;
import org.belledex.vaadin.dvirtual.utils.LoggerUtil;
import org.belledex.vaadin.dvirtual.utils.SshUtil;
import org.belledex.vaadin.dvirtual.utils.VirtualUtil;
import org.belledex.vaadin.dvirtual.utils.dialog.DialogConnectingUtil;
import org.belledex.vaadin.dvirtual.xpra.client.Client;
import org.belledex.vaadin.dvirtual.xpra.io.PacketReader;
import org.belledex.vaadin.dvirtual.xpra.io.Sender;
import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientCloseWindowPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientDisconnectPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientSuspendPacket;
import org.belledex.vaadin.dvirtual.xpra.window.Window;
import org.slf4j.Logger;

public class Connector implements Runnable, Serializable {

	private static final long serialVersionUID = 2161543333379208686L;

	private static final Logger LOGGER = LoggerUtil.getLogger();

	/**
	 * Chunk size for reading `xpra list` output; each chunk is matched on its own.
	 */
	private static final int BYTES_LENGTH = 8192;

	/**
	 * Wait bound for `xpra stop`: at most 200 polls of 50 ms.
	 */
	private static final int MAX_CLOSE_WAIT_INTERVAL = 10000;

	/**
	 * run() keeps retrying while reconnectCounter is at most this value, so the 21st counted
	 * failure ends the loop.
	 */
	private static final int MAX_RECONNECTIONS_ALLOWED = 20;

	/**
	 * Wait bound for an `xpra list` channel to close: with 50 ms steps, that is at most 600 polls.
	 */
	private static final int MAX_WAIT_INTERVAL = 30000;

	private static final int NO_STREAM_VALUE = -1;

	private static final int SLEEP_ERROR_INTERVAL = 1000;

	private static final int SLEEP_INTERVAL = 50;

	private static final int SLEEP_MAX_INTERVAL = 5000;

	private static final int SLEEP_STEP_INTERVAL = 1000;

	private static final String APPLICATION_STOPPING = "Stoping application: {} on server {}:{}";

	private static final String CONNECTION_CLOSED = "Connection to the server is closed.";

	private static final String CONNECTION_CLOSING = "Closing a connection: {}:{}";

	private static final String CONNECTION_ERROR = "Connection error, trying to recconect!";

	private static final String CONNECTION_OPENING = "Opening a connection: {}:{}";

	private static final String SECURITY_ERROR = "Security error!";

	private static final String SERVER_STARTING = "Starting the server...";

	private static final String SERVER_STOPPED = "The server is stopped.";

	private static final String SERVER_STOPPING = "Stopping the server: {}:{}";

	private static final String THREAD_ERROR = "Thread error!";

	public static final int SSH_DEFAULT_PORT = 22;

	/**
	 * Set by stopServer() and never cleared here; callers read it through haveToStopServer().
	 */
	private boolean stopServer = false;

	/**
	 * Counts only the general exceptions caught in run(); reconnects after empty reads leave it
	 * unchanged.
	 */
	private int reconnectCounter = 0;

	private int sshPort = SSH_DEFAULT_PORT;

	private int xpraPort = 0;

	/**
	 * Stays 0 unless setUserSessionData is called; it is used only by the database cleanup in
	 * stopApplication().
	 */
	private long userSessionId = 0L;

	private String command = null;

	private String errorMessage = null;

	private String host = null;

	private Client client = null;

	private Database database = null;

	private DialogConnectingUtil dialogConnectingUtil = null;

	private VirtualUtil virtualUtil = null;

	/**
	 * Builds its own connecting dialog with the buttons hidden; unlike the other constructor, it
	 * leaves the progress bar visibility unchanged.
	 */
	public Connector(final Client client, final String host, final int xpraPort, final VirtualUtil virtualUtil) {
		this.client = client;
		this.host = host;
		this.xpraPort = xpraPort;
		this.virtualUtil = virtualUtil;
		dialogConnectingUtil = new DialogConnectingUtil(virtualUtil.getTranslation("application.connect"),
				virtualUtil.getTranslation("button.close"));
		dialogConnectingUtil.setButtonsVisible(false);
	}

	public Connector(final Client client, final String host, final int xpraPort,
			final DialogConnectingUtil dialogConnectingUtil, final VirtualUtil virtualUtil) {
		// Logs the start message unless the dialog passed in has a message equal to the translated
		// connect text.
		if (Objects.isNull(dialogConnectingUtil) || !StringUtils.equals(dialogConnectingUtil.getMessage(),
				virtualUtil.getTranslation("application.connect"))) {
			LOGGER.info(SERVER_STARTING);
		}
		this.client = client;
		this.host = host;
		this.xpraPort = xpraPort;
		this.dialogConnectingUtil = dialogConnectingUtil;
		this.virtualUtil = virtualUtil;
		if (Objects.isNull(this.dialogConnectingUtil)) {
			this.dialogConnectingUtil = new DialogConnectingUtil(virtualUtil.getTranslation("application.connect"),
					virtualUtil.getTranslation("button.close"));
			this.dialogConnectingUtil.setButtonsVisible(false);
			this.dialogConnectingUtil.setProgressBarVisible(false);
		}
	}

	/**
	 * Returns true when `xpra list`, run over SSH with the decrypted user password, reports a live
	 * session on xpraPort; an SSH or I/O error or an interrupt gives false.
	 */
	private boolean applicationRunning() {
		boolean applicationRunning = false;
		Channel channel = null;
		Session session = null;
		try {
			session = SshUtil.createSession(virtualUtil.getUserName(), EncryptionUtil.decrypt(
					virtualUtil.getUserPassword(), virtualUtil.getSecretKeySpec(), virtualUtil.getSecureIV()), host,
					sshPort);
			session.connect();
			channel = session.openChannel("exec");
			((ChannelExec) channel).setCommand("xpra list");
			final InputStream inputStream = channel.getInputStream();
			channel.connect();
			// Polls every 50 ms until the command's channel closes, for at most 30000 ms, so the
			// output is complete before it is read.
			for (int timer = 0; timer < MAX_WAIT_INTERVAL; timer += SLEEP_INTERVAL) {
				TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);
				if (channel.isClosed()) {
					break;
				}
			}
			int length = NO_STREAM_VALUE;
			final byte[] temporaryValue = new byte[BYTES_LENGTH];
			// Searches each chunk for "LIVE session at :" plus the port and a newline; for
			// example, port 14500 needs "LIVE session at :14500\n".
			while ((length = inputStream.read(temporaryValue, 0, BYTES_LENGTH)) > NO_STREAM_VALUE) {
				if (length <= 0) {
					continue;
				}
				final String status = new String(temporaryValue, 0, length);
				if (StringUtils.isNotBlank(status)
						&& status.contains(String.format("LIVE session at :%s\n", xpraPort))) {
					applicationRunning = true;
					break;
				}
			}
			inputStream.close();
			channel.disconnect();
			session.disconnect();
		} catch (InterruptedException exception) {
			// Restores the interrupt flag so the calling thread still sees it; the result stays
			// false.
			Thread.currentThread().interrupt();
		} catch (IOException | JSchException exception) {
			LOGGER.error("Checking the application failed.", exception);
		} finally {
			// Covers the paths where an exception skipped the disconnects above.
			if (Objects.nonNull(channel) && channel.isConnected()) {
				channel.disconnect();
			}
			if (Objects.nonNull(session) && session.isConnected()) {
				session.disconnect();
			}
		}
		return applicationRunning;
	}

	protected void onPacketReceived(final List<Object> packetList) {
		getClient().onPacketReceived(packetList);
	}

	/**
	 * Must be called before stopApplication(), whose log line and SSH login use these values.
	 */
	public void setSessionCommandData(final String command, final int sshPort) {
		this.command = command;
		this.sshPort = sshPort;
	}

	/**
	 * Also stores the database and the session id, which enable the session cleanup at the end of
	 * stopApplication().
	 */
	public void setUserSessionData(final Database database, final UserSessionData userSessionData) {
		this.database = database;
		userSessionId = userSessionData.getId();
		setSessionCommandData(userSessionData.getApplicationData().getCommand(),
				userSessionData.getServerData().getSshPort());
	}

	public DialogConnectingUtil getDialogConnectingUtil() {
		return dialogConnectingUtil;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(final String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void resetErrorMessage() {
		errorMessage = null;
	}

	public Client getClient() {
		return client;
	}

	public boolean isRunning() {
		return virtualUtil.isConnectorServiceUp();
	}

	/**
	 * Restarts the connector service with this instance as its task. A rejected submission is
	 * stored as the error message and reported as false.
	 */
	public synchronized boolean connect() {
		try {
			virtualUtil.resetConnectorService();
			virtualUtil.startConnectorService(this);
			return true;
		} catch (final RejectedExecutionException exception) {
			setErrorMessage(exception.getMessage());
			LOGGER.error(THREAD_ERROR, exception);
			return false;
		}
	}

	public synchronized void disconnect() {
		// When the service is up or no browser is open, a disconnect packet goes out, but only if
		// the client has a sender.
		if (virtualUtil.isConnectorServiceUp() || virtualUtil.isNotBrowserOpened()) {
			if (Objects.nonNull(getClient()) && Objects.nonNull(getClient().getSender())) {
				getClient().getSender().onSend(new ClientDisconnectPacket());
			}
		}
		// Stops the connector, download, upload and import services only while a browser is open.
		if (virtualUtil.isBrowserOpened()) {
			virtualUtil.stopConnectorService();
			virtualUtil.stopFileDownloadService();
			virtualUtil.stopFileUploadService();
			virtualUtil.stopImportDataService();
		}
	}

	public void stopApplication() {
		LOGGER.info(APPLICATION_STOPPING, command, host, xpraPort);
		Channel channel = null;
		Session session = null;
		try {
			// Sends a close packet for every window, iterating over a copy of the client's window
			// list.
			final List<Window> windows = new ArrayList<>(getClient().getWindows());
			for (Window window : windows) {
				getClient().getSender().onSend(new ClientCloseWindowPacket(window.getId()));
			}
			// Gives the server 5 s to close the windows, then disconnects the client and waits
			// another second before checking over SSH.
			TimeUnit.MILLISECONDS.sleep(SLEEP_MAX_INTERVAL);
			LOGGER.info(SERVER_STOPPING, host, xpraPort);
			getClient().onDisconnect();
			TimeUnit.MILLISECONDS.sleep(SLEEP_STEP_INTERVAL);
			session = SshUtil.createSession(virtualUtil.getUserName(), EncryptionUtil.decrypt(
					virtualUtil.getUserPassword(), virtualUtil.getSecretKeySpec(), virtualUtil.getSecureIV()), host,
					sshPort);
			session.connect();
			// Starts true, so `xpra stop` is still issued when `xpra list` prints nothing.
			boolean serverRunning = true;
			final byte[] temporaryValue = new byte[BYTES_LENGTH];
			channel = session.openChannel("exec");
			((ChannelExec) channel).setCommand("xpra list");
			final InputStream inputStream = channel.getInputStream();
			channel.connect();
			for (int t = 0; t < MAX_WAIT_INTERVAL; t += SLEEP_INTERVAL) {
				TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);
				if (channel.isClosed()) {
					break;
				}
			}
			int length = NO_STREAM_VALUE;
			// Only the first non-empty chunk decides whether the session is still live.
			while ((length = inputStream.read(temporaryValue, 0, BYTES_LENGTH)) > NO_STREAM_VALUE) {
				if (length > 0) {
					final String status = new String(temporaryValue, 0, length);
					serverRunning = StringUtils.contains(status, String.format("LIVE session at :%s\n", xpraPort));
					break;
				}
			}
			inputStream.close();
			channel.disconnect();
			if (serverRunning) {
				channel = session.openChannel("exec");
				((ChannelExec) channel).setCommand(String.format("xpra stop :%s", xpraPort));
				channel.connect();
				for (int timer = 0; timer < MAX_CLOSE_WAIT_INTERVAL; timer += SLEEP_INTERVAL) {
					TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);
					if (channel.isClosed()) {
						break;
					}
				}
				channel.disconnect();
			}
			session.disconnect();
			LOGGER.info(SERVER_STOPPED);
		} catch (InterruptedException exception) {
			// After an interrupt, the finally block still disconnects, and the database cleanup
			// below still runs.
			Thread.currentThread().interrupt();
		} catch (IllegalThreadStateException | IOException | JSchException exception) {
			LOGGER.error("Stopping the application failed.", exception);
			return;
		} finally {
			if (Objects.nonNull(channel) && channel.isConnected()) {
				channel.disconnect();
			}
			if (Objects.nonNull(session) && session.isConnected()) {
				session.disconnect();
			}
		}
		// Skipped when an SSH, I/O or thread state error occurred in the stop steps above.
		if (Objects.nonNull(database)) {
			// Removes the session's application first, looking the session up by id, then deletes
			// the session itself.
			database.removeUserSessionApplication(database.getUserSession(userSessionId));
			database.removeUserSession(userSessionId);
		}
	}

	public void stopServer() {
		stopServer = true;
	}

	public boolean haveToStopServer() {
		return stopServer;
	}

	public void resetReconnectCounter() {
		reconnectCounter = 0;
	}

	/**
	 * Does nothing but mark a server error when applicationRunning() finds no live session.
	 * Otherwise each loop pass opens one socket, and the loop repeats while reconnect is set and
	 * no more than 20 general failures have been counted.
	 */
	@Override
	public void run() {
		LOGGER.info(CONNECTION_OPENING, host, xpraPort);
		boolean init = false;
		if (applicationRunning()) {
			boolean reconnect;
			do {
				// init stays true after a pass only when that pass asked to reconnect while the
				// client had no sender, so the next pass first detaches the locked server.
				if (init) {
					virtualUtil.detachLockedServer(virtualUtil.getUserName(), host, sshPort, xpraPort);
					init = false;
				}
				reconnect = false;
				try (Socket socket = new Socket(host, xpraPort)) {
					socket.setKeepAlive(true);
					final InputStream inputStream = socket.getInputStream();
					final OutputStream outputStream = socket.getOutputStream();
					// The client writes through a Sender that wraps this socket's output stream.
					getClient().onConnect(new Sender(outputStream));
					final int socketPort = socket.getPort();
					final String hostName = socket.getInetAddress().getHostName();
					final String hostAddress = socket.getInetAddress().getHostAddress();
					final PacketReader reader = new PacketReader(inputStream);
					while (!Thread.interrupted() && !getClient().isDisconnectedByServer()) {
						final List<Object> packetData = reader.readList();
						// A non-empty packet reaches the client only when the remote host name or
						// address matches host, ignoring case, and the port equals xpraPort; other
						// non-empty packets are dropped.
						if (CollectionUtils.isNotEmpty(packetData)
								&& (StringUtils.equalsIgnoreCase(hostName, host)
										|| StringUtils.equalsIgnoreCase(hostAddress, host))
								&& socketPort == xpraPort) {
							onPacketReceived(packetData);
							continue;
						}
						if (!CollectionUtils.isEmpty(packetData)) {
							continue;
						}
						// No data received: suspend, disconnect and try to reconnect
						TimeUnit.MILLISECONDS.sleep(SLEEP_ERROR_INTERVAL);
						getClient().getSender().onSend(new ClientSuspendPacket());
						getClient().getSender().send(new ClientDisconnectPacket());
						getClient().setForceUpdateEnabled(true);
						// This reconnect is not counted toward the retry limit.
						reconnect = true;
						break;
					}
					// Shuts down both directions before try-with-resources closes the socket.
					socket.shutdownInput();
					socket.shutdownOutput();
				} catch (final SecurityException exception) {
					LOGGER.warn(SECURITY_ERROR, exception);
					setErrorMessage(exception.getMessage());
					getClient().setDisconnectedBySecurityError(true);
					getDialogConnectingUtil().setShowDialog(true);
					stopServer();
				} catch (final NullPointerException exception) {
					LOGGER.warn(CONNECTION_ERROR);
					setErrorMessage(exception.getMessage());
					getClient().setDisconnectedByServerError(true);
					getDialogConnectingUtil().setShowDialog(false);
					reconnect = false;
					continue;
				} catch (final Exception exception) {
					LOGGER.warn(CONNECTION_ERROR);
					++reconnectCounter;
					reconnect = true;
				} finally {
					// With a client sender, a reconnect keeps that sender open and re-enables
					// forced update; otherwise the sender is closed.
					init = true;
					if (Objects.nonNull(getClient()) && Objects.nonNull(getClient().getSender())) {
						if (reconnect) {
							getClient().setForceUpdateEnabled(true);
							init = false;
						} else {
							getClient().getSender().close();
							reconnect = false;
						}
					}
				}
			} while (reconnect && reconnectCounter <= MAX_RECONNECTIONS_ALLOWED);
		} else {
			getClient().setDisconnectedByServerError(true);
		}
		// Set when the application was not running or a null-pointer failure occurred; either case
		// raises the stop flag.
		if (getClient().isDisconnectedByServerError()) {
			stopServer();
		}
		LOGGER.info(CONNECTION_CLOSING, host, xpraPort);
		if (getClient().getVirtualUtil().isNotBrowserOpened()) {
			LOGGER.info(CONNECTION_CLOSED);
		}
		// Marks the server as not connected however the loop ended.
		virtualUtil.setServerConnected(false);
		// Only after the retry limit is exceeded does the user get the translated connection
		// error, and the service is stopped.
		if (reconnectCounter > MAX_RECONNECTIONS_ALLOWED) {
			LOGGER.info(CONNECTION_CLOSED);
			setErrorMessage(virtualUtil.getTranslation("application.error.connection"));
			virtualUtil.stopConnectorService();
		}
	}

}
