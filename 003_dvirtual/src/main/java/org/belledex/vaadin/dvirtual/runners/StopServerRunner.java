package org.belledex.vaadin.dvirtual.runners;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.belledex.vaadin.dvirtual.database.Database;
import org.belledex.vaadin.dvirtual.database.data.ServerData;
import org.belledex.vaadin.dvirtual.database.data.UserSessionData;
import org.belledex.vaadin.dvirtual.utils.EncryptionUtil;
import org.belledex.vaadin.dvirtual.utils.LoggerUtil;
import org.belledex.vaadin.dvirtual.utils.SshUtil;
import org.belledex.vaadin.dvirtual.utils.VirtualUtil;
import org.slf4j.Logger;

/**
 * Stops one xpra display on a remote host over SSH. If no xpra session is left, it also stops
 * pulseaudio and removes old fakexinerama files. It then removes the display's temp directory and
 * its session records.
 */
public class StopServerRunner implements Runnable {

	private static final Logger LOGGER = LoggerUtil.getLogger();

	private static final int BYTES_LENGTH = 8192;
	private static final int MAX_WAIT_INTERVAL = 10000;
	private static final int NO_STREAM_VALUE = -1;
	private static final int SLEEP_INTERVAL = 100;
	private static final int SLEEP_XPRA_MAX_INTERVAL = 5000;
	private static final int SLEEP_XPRA_MIN_INTERVAL = 1000;

	private static final String SERVER_STOPPED = "The server is stopped.";
	private static final String SERVER_STOPPING = "Stopping the server: {}:{}";
	private static final String STRING_MINUS = "-";
	private static final String TEMP_DIR = System.getProperty("java.io.tmpdir");

	private final int xpraPort;
	private long userSessionId = 0;
	private Database database = null;
	private VirtualUtil virtualUtil = null;
	private ServerData serverData = null;

	public StopServerRunner(ServerData serverData, int xpraPort, VirtualUtil virtualUtil) {
		this.serverData = serverData;
		this.xpraPort = xpraPort;
		this.virtualUtil = virtualUtil;
	}

	/**
	 * A userSessionId of 0 means the session record is looked up by server id and xpra port
	 * instead.
	 */
	public StopServerRunner(Database database, long userSessionId, ServerData serverData, int xpraPort, VirtualUtil virtualUtil) {
		this.database = database;
		this.userSessionId = userSessionId;
		this.serverData = serverData;
		this.xpraPort = xpraPort;
		this.virtualUtil = virtualUtil;
	}

	@Override
	public void run() {
		// Cleared again at the end of run, after the catch block.
		virtualUtil.setRunningApplicationInClosingProcess(true);

		Channel channel = null;
		Session session = null;
		boolean stopped = false;

		try {
			LOGGER.info(SERVER_STOPPING, serverData.getAddress(), xpraPort);

			String userPassword = EncryptionUtil.decrypt(
					virtualUtil.getUserPassword(),
					virtualUtil.getSecretKeySpec(),
					virtualUtil.getSecureIV());

			// The stored password is decrypted only to open this session.
			session = SshUtil.createSession(virtualUtil.getUserName(), userPassword, serverData.getAddress(), serverData.getSshPort());
			session.connect();

			Date startDate = new Date();

			// verify if the server xpra is running...
			boolean serverRunning = true;

			byte[] temporaryValue = new byte[BYTES_LENGTH];

			// execute a xpra list command...
			channel = session.openChannel("exec");
			((ChannelExec) channel).setCommand("xpra list");

			// wait for the command to finish.
			InputStream inputStream = channel.getInputStream();
			channel.connect();
			// Polls every 100 ms for at most 10000 ms (100 checks). Output is read even if the
			// command has not finished.
			for (int t = 0; t < MAX_WAIT_INTERVAL; t += SLEEP_INTERVAL) {
				TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);
				if (channel.isClosed()) {
					break;
				}
			}

			// read the output of xpra list command.
			int length = NO_STREAM_VALUE;
			// Only the first non-empty chunk is checked. Empty output leaves serverRunning true,
			// so the stop is attempted anyway.
			while ((length = inputStream.read(temporaryValue, 0, BYTES_LENGTH)) > NO_STREAM_VALUE) {
				if (length > 0) {
					String status = new String(temporaryValue, 0, length);
					// The trailing newline keeps port 10 from matching a line for port 100.
					serverRunning = StringUtils.contains(status, String.format("LIVE session at :%s\n", xpraPort));
					break;
				}
			}

			// close the handler.
			inputStream.close();
			channel.disconnect();

			// if the xpra server is running then try to stop.
			if (serverRunning) {
				// execute a terminate server command...
				channel = session.openChannel("exec");
				((ChannelExec) channel).setCommand(String.format("xpra stop :%s", xpraPort));
				channel.connect();
				for (int timer = 0; timer < MAX_WAIT_INTERVAL; timer += SLEEP_INTERVAL) {
					TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);
					if (channel.isClosed()) {
						break;
					}
				}
				channel.disconnect();

				// wait for the xpra server to stop.
				boolean serverStopped = false;

				temporaryValue = new byte[BYTES_LENGTH];
				// Up to 100 rounds of xpra list. Each round already waits in its inner poll, so
				// this counter limits rounds, not milliseconds.
				for (int timer = 0; timer < MAX_WAIT_INTERVAL; timer += SLEEP_INTERVAL) {
					// execute a xpra list command...
					channel = session.openChannel("exec");
					((ChannelExec) channel).setCommand("xpra list");

					// wait for the command to finish.
					inputStream = channel.getInputStream();
					channel.connect();
					for (int t = 0; t < MAX_WAIT_INTERVAL; t += SLEEP_INTERVAL) {
						TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);
						if (channel.isClosed()) {
							break;
						}
					}

					// read the output of xpra list command.
					length = NO_STREAM_VALUE;
					while ((length = inputStream.read(temporaryValue, 0, BYTES_LENGTH)) > NO_STREAM_VALUE) {
						if (length > 0) {
							String status = new String(temporaryValue, 0, length);
							// Stopped as soon as one chunk lacks the LIVE line for this port.
							if (!StringUtils.contains(status, String.format("LIVE session at :%s\n", xpraPort))) {
								serverStopped = true;
								break;
							}
						}
					}

					// close the handler.
					inputStream.close();
					channel.disconnect();

					if (serverStopped) {
						break;
					}
				}

			}

			// get the last date to count the end of the session.
			Date stopDate = new Date();

			// wait (milliseconds) to finish the xpra server.
			long stopStartDateDiff = stopDate.getTime() - startDate.getTime();
			// if the time difference is less than SLEEP_XPRA_MIN_INTERVAL (1 second) therefore it is changed to it.
			stopStartDateDiff = Math.max(stopStartDateDiff, SLEEP_XPRA_MIN_INTERVAL);
			// if the time difference is greater than SLEEP_XPRA_MAX_INTERVAL (5 seconds) therefore it is changed to it.
			stopStartDateDiff = Math.min(stopStartDateDiff, SLEEP_XPRA_MAX_INTERVAL);
			// Waits as long as the stop took, clamped to 1000..5000 ms: 300 ms elapsed sleeps
			// 1000, and 7200 ms sleeps 5000.
			TimeUnit.MILLISECONDS.sleep(stopStartDateDiff);

			// verify if another xpra session is running.
			temporaryValue = new byte[BYTES_LENGTH];
			// execute the xpra list command...
			channel = session.openChannel("exec");
			((ChannelExec) channel).setCommand("xpra list");

			// wait for the command to finish...
			inputStream = channel.getInputStream();
			channel.connect();

			for (int t = 0; t < MAX_WAIT_INTERVAL; t += SLEEP_INTERVAL) {
				TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);
				if (channel.isClosed()) {
					break;
				}
			}

			// read the output of xpra list command.
			length = NO_STREAM_VALUE;
			String status = StringUtils.EMPTY;
			// Reads to end of stream but keeps only the last non-empty chunk, so the "no xpra
			// sessions found" check sees only that chunk.
			while ((length = inputStream.read(temporaryValue, 0, BYTES_LENGTH)) > NO_STREAM_VALUE) {
				if (length > 0) {
					status = new String(temporaryValue, 0, length);
				}
			}

			// close the handler.
			inputStream.close();
			channel.disconnect();

			/* No xpra session left: stop pulseaudio and clean up ... */
			if (StringUtils.containsIgnoreCase(status, "no xpra sessions found")) {
				// execute a terminate pulseaudio server command...
				channel = session.openChannel("exec");
				((ChannelExec) channel).setCommand(String.format("pkill -TERM -u %s -x pulseaudio", virtualUtil.getUserName()));
				// Only reached when xpra reports no sessions. It sends SIGTERM to every pulseaudio
				// process of this user.
				channel.connect();
				for (int t = 0; t < MAX_WAIT_INTERVAL; t += SLEEP_INTERVAL) {
					TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);
					if (channel.isClosed()) {
						break;
					}
				}
				channel.disconnect();
				// execute the remove old fakexinerama command, and remove the temporary directory
				// that the test instances share (TestApplicationRunner), unused now...
				channel = session.openChannel("exec");
				((ChannelExec) channel).setCommand(String.format("find ~/ -maxdepth 1 -name \".:*fakexinerama\" -type f -mtime +14 -delete; rm -rf %s",
						StringUtils.join(Path.of(TEMP_DIR, "xpra"), STRING_MINUS, virtualUtil.getUserName())));
				// Deletes only top-level files in the home directory matching the pattern and
				// older than 14 days.
				channel.connect();
				for (int timer = 0; timer < MAX_WAIT_INTERVAL; timer += SLEEP_INTERVAL) {
					TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);
					if (channel.isClosed()) {
						break;
					}
				}
				channel.disconnect();
			}

			// Built from this JVM's java.io.tmpdir but removed on the remote host. For example,
			// "/tmp", user "u" and port 10000 give "/tmp/xpra-u-10000".
			String tmpDir = StringUtils.join(Path.of(TEMP_DIR, "xpra"), STRING_MINUS, virtualUtil.getUserName(), STRING_MINUS, xpraPort);
			// execute the remove temporary xpra directory command...
			channel = session.openChannel("exec");
			((ChannelExec) channel).setCommand(String.format("rm -rf %s", tmpDir));
			channel.connect();

			for (int timer = 0; timer < MAX_WAIT_INTERVAL; timer += SLEEP_INTERVAL) {
				TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);
				if (channel.isClosed()) {
					break;
				}
			}
			channel.disconnect();
			session.disconnect();

			if (Objects.nonNull(database)) {
				// 0 means no id was given to the constructor.
				UserSessionData userSessionData = userSessionId != 0 ?
						database.getUserSession(userSessionId) :
						database.getUserSession(serverData.getId(), xpraPort);
				if (Objects.nonNull(userSessionData)) {
					// Only runs when a database was passed to the constructor.
					database.removeUserSession(userSessionData);
					database.removeUserSessionApplication(userSessionData);
				}
			}
			stopped = true;

		} catch (IllegalThreadStateException | InterruptedException | IOException | JSchException exception) {
			// Any of these skips the remaining remote steps and the database cleanup.
			LOGGER.error(exception.getMessage(), exception);
			if (exception instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
		} finally {
			// Closes whatever an early exception left connected.
			if (Objects.nonNull(channel) && channel.isConnected()) {
				channel.disconnect();
			}
			if (Objects.nonNull(session) && session.isConnected()) {
				session.disconnect();
			}
		}

		if (stopped) {
			LOGGER.info(SERVER_STOPPED);
		}

		virtualUtil.setRunningApplicationInClosingProcess(false);
	}
}
