/*
 * Checks whether a command can run in a remote Xpra session, then measures how it behaves when
 * launched twice. run probes each enabled server over SSH for the command, the locale and xpra. It
 * then picks one server, prepares an Xpra config directory, and starts a first and then a second
 * xpra display on free ports. It compares window counts read through getNumberOfWindows and
 * getWindowType to decide oneInstanceLocked and sameInstance. Progress and errors go to the Vaadin
 * UI through NotificationUtil, and subclasses are told of each stage through the abstract
 * callbacks.
 */
package org.belledex.vaadin.dvirtual.runners;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.server.Command;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.belledex.vaadin.dvirtual.database.data.ServerData;
import org.belledex.vaadin.dvirtual.info.ApplicationLocale;
import org.belledex.vaadin.dvirtual.utils.EncryptionUtil;
import org.belledex.vaadin.dvirtual.utils.NotificationUtil;
import org.belledex.vaadin.dvirtual.utils.SshUtil;
import org.belledex.vaadin.dvirtual.utils.VirtualUtil;
import org.belledex.vaadin.dvirtual.xpra.packets.base.WindowType;

/**
 * Subclasses supply the four callbacks; run drives the whole test on whatever thread executes this
 * Runnable and updates the UI only through ui.access.
 */
public abstract class TestApplicationRunner implements Runnable {

	/**
	 * Size of the read buffer for each remote command's output; larger output is read in several
	 * chunks by the available() loops.
	 */
	private static final int                BYTES_LENGTH                     = 8192;
	private static final int                COMPLETE_TESTING_SLEEP_INTERVAL  = 3000;
	private static final int                FREE_PORT_INTERVAL               = 1000;
	/**
	 * Each wait loop sleeps SLEEP_INTERVAL per pass up to this total, so a remote command gets at
	 * most 100 checks of 100 ms (about 10 s) to finish.
	 */
	private static final int                MAX_WAIT_INTERVAL                = 10000;
	private static final int                NO_WINDOWS                       = 0;
	private static final int                ONLY_ONE_WINDOW                  = 1;
	private static final int                PING_INTERVAL                    = 5000;
	private static final int                SLEEP_INTERVAL                   = 100;
	/**
	 * Used as a retry budget stepped by SLEEP_INTERVAL rather than as a time, giving 4000 / 100 =
	 * 40 attempts for each remote check.
	 */
	private static final int                SSH_SLEEP_INTERVAL               = 4000;
	private static final int                STATUS_SLEEP_INTERVAL            = 1000;
	private static final int                XPRA_FIRST_INSTANCE_SLEEP_INTERVAL       = 2000;
	private static final String             FILE_SEPARATOR                   = File.separator;
	private static final String             STRING_COMMA                     = ", ";
	private static final String             STRING_MINUS                     = "-";
	/**
	 * Removes every non-digit, so xpra output such as "=3\n" parses as 3.
	 */
	private static final String             STRING_REGEX_NUMBER_VALUE        = "[^\\d]";
	/**
	 * Matches any character that is not an ASCII letter or digit; used to turn the command into an
	 * icon name.
	 */
	private static final String             STRING_REGEX_STRING_VALUE        = "[^A-Za-z0-9]";
	private static final String             STRING_SPACE                     = " ";
	private static final String             STRING_UNDERLINE                 = "_";
	/**
	 * The local JVM temp directory; it is reused as a path on the remote host when the Xpra
	 * directory is built.
	 */
	private static final String             TEMP_DIR                         = System.getProperty("java.io.tmpdir");

	/**
	 * Starts as true; run recomputes it from window counts once both xpra instances are up and
	 * passes it to updatingApplicationData.
	 */
	boolean oneInstanceLocked = true;
	/**
	 * Set only in the single-instance check of run, where it is true when the second display's
	 * window count did not change during polling.
	 */
	boolean sameInstance      = false;

	/**
	 * Zero means no port has been chosen yet; fatalError and the end of run stop an xpra instance
	 * only for a non-zero port.
	 */
	private int freeXpraPortForFirstInstance = 0;
	/**
	 * Chosen only after the first instance is running, from the second line of a fresh free-port
	 * query.
	 */
	private int freeXpraPortForSecondInstance = 0;

	private String        command        = null;
	private String        commandOptions = null;
	private List<ServerData> serverDatas    = null;

	private VirtualUtil      virtualUtil      = null;
	private NotificationUtil notificationUtil = null;

	/**
	 * The randomly picked server that hosts both xpra instances; getNumberOfWindows, getWindowType
	 * and fatalError all read it, so it must be set before they are called.
	 */
	private ServerData xpraServerData = null;

	private UI  ui  = null;

	public TestApplicationRunner(UI ui, final String command, final String commandOptions,
			final List<ServerData> serverDatas, final NotificationUtil notificationUtil, final VirtualUtil virtualUtil) {

		this.ui = ui;

		this.command        = command;
		this.commandOptions = commandOptions;
		this.serverDatas    = serverDatas;

		this.notificationUtil = notificationUtil;

		this.virtualUtil = virtualUtil;

	}

	/**
	 * Called once the first xpra instance reports at least one window, with the chosen server and
	 * the port that is also its display number.
	 */
	public abstract void applicationStarted(ServerData xpraServerData, int xpraPort);

	/**
	 * First call made by run, before any server is checked.
	 */
	public abstract void applicationTestingStarted();

	/**
	 * Called before each return of run, including early exits on errors and on a user stop.
	 */
	public abstract void applicationTestingStopped();

	/**
	 * Reached only when both instances started and no check failed; the icon name is the command
	 * with each non-alphanumeric character replaced by an underscore.
	 */
	public abstract void updatingApplicationData(String iconName, boolean oneInstanceLocked, boolean sameInstance);

	/**
	 * Wraps the value in single quotes and turns each embedded quote into '\'' so the shell reads
	 * it literally; for example it's becomes 'it'\''s', and null becomes ''.
	 */
	private static String quoteShellArgument(final String value) {
		return "'" + StringUtils.replace(StringUtils.defaultString(value), "'", "'\\''") + "'";
	}

	/**
	 * Opens its own SSH session on xpraServerData for each call, so every poll in run costs a
	 * fresh connection. Any SSH or I/O failure, or an interrupt, yields 0.
	 */
	private int getNumberOfWindows(int xpraPort) {

		int numberOfWindows = NO_WINDOWS;

		Channel       channel             = null;
		Session       session             = null;
		InputStream   inputStream         = null;
		byte[]        tempInputStreamValue    = null;
		try {
			session = SshUtil.createSession(virtualUtil.getUserName(),
					EncryptionUtil.decrypt(virtualUtil.getUserPassword(), virtualUtil.getSecretKeySpec(), virtualUtil.getSecureIV()),
					xpraServerData.getAddress(), xpraServerData.getSshPort());
			session.connect();

			tempInputStreamValue = new byte[BYTES_LENGTH];

			channel = session.openChannel("exec");
			((ChannelExec) channel).setCommand(String.format("xpra info :%s | grep 'state.windows' | cut -f 2 -d '='", xpraPort));
			inputStream = channel.getInputStream();
			channel.connect();

			/** Wait to execute the command. */
			for (int t = 0; t < MAX_WAIT_INTERVAL; t+=SLEEP_INTERVAL) {
				TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);
				if (channel.isClosed()) {
					break;
				}
			}

			while (inputStream.available() > 0) {
				final int length = inputStream.read(tempInputStreamValue, 0, BYTES_LENGTH);
				if (length <= 0) {
					continue;
				}
				final String value = new String(tempInputStreamValue, 0, length);
				if (StringUtils.isNotBlank(value)) {
					// Stripping non-digits turns "=2\n"-style leftovers into "2"; only the first
					// non-blank chunk is parsed.
					numberOfWindows = Integer.parseInt(value.replaceAll(STRING_REGEX_NUMBER_VALUE, StringUtils.EMPTY));
					break;
				}
			}

			inputStream.close();
			channel.disconnect();

			session.disconnect();

		} catch (InterruptedException exception) {
			/** Restore interrupted state... */
			Thread.currentThread().interrupt();
		} catch (IOException | JSchException exception) {
			// An SSH or I/O error leaves the count at 0.
		} finally {
			if (Objects.nonNull(channel) && channel.isConnected()) {
				channel.disconnect();
			}
			if (Objects.nonNull(session) && session.isConnected()) {
				session.disconnect();
			}
		}

		return numberOfWindows;

	}

	/**
	 * Works like getNumberOfWindows but returns the raw window-type text after '=', or an empty
	 * string on failure, and the caller only searches that text for a substring.
	 */
	private String getWindowType(int xpraPort) {

		String windowType = StringUtils.EMPTY;

		Channel       channel             = null;
		Session       session             = null;
		InputStream   inputStream         = null;
		byte[]        tempInputStreamValue    = null;
		try {
			session = SshUtil.createSession(virtualUtil.getUserName(),
					EncryptionUtil.decrypt(virtualUtil.getUserPassword(), virtualUtil.getSecretKeySpec(), virtualUtil.getSecureIV()),
					xpraServerData.getAddress(), xpraServerData.getSshPort());
			session.connect();

			tempInputStreamValue = new byte[BYTES_LENGTH];

			channel = session.openChannel("exec");
			((ChannelExec) channel).setCommand(String.format("xpra info :%s | grep 'window-type' | cut -f 2 -d '='", xpraPort));
			inputStream = channel.getInputStream();
			channel.connect();

			/** Wait to execute the command. */
			for (int t = 0; t < MAX_WAIT_INTERVAL; t+=SLEEP_INTERVAL) {
				TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);
				if (channel.isClosed()) {
					break;
				}
			}

			while (inputStream.available() > 0) {
				final int length = inputStream.read(tempInputStreamValue, 0, BYTES_LENGTH);
				if (length <= 0) {
					continue;
				}
				final String value = new String(tempInputStreamValue, 0, length);
				if (StringUtils.isNotBlank(value)) {
					windowType = value;
					break;
				}
			}

			inputStream.close();
			channel.disconnect();

			session.disconnect();

		} catch (InterruptedException exception) {
			/** Restore interrupted state... */
			Thread.currentThread().interrupt();
		} catch (IOException | JSchException exception) {
			// An SSH or I/O error leaves the window type empty.
		} finally {
			if (Objects.nonNull(channel) && channel.isConnected()) {
				channel.disconnect();
			}
			if (Objects.nonNull(session) && session.isConnected()) {
				session.disconnect();
			}
		}

		return windowType;

	}

	/**
	 * Marks the test as failed and stops each xpra instance whose port was already assigned. It
	 * then replaces the progress display with the fatal error message.
	 */
	private void fatalError() {

		virtualUtil.setApplicationTestingError(true);

		// The session is held while access is queued, and the command runs under that session
		// lock; ui.push sends the changes to the browser from this background thread.
		ui.getSession().lock();
		ui.access((Command & Serializable) () -> {

			if (freeXpraPortForFirstInstance != 0) {
				final StopServerRunner stopServerRunner = new StopServerRunner(xpraServerData, freeXpraPortForFirstInstance, virtualUtil);
				virtualUtil.startRunnerService(stopServerRunner);
			}

			if (freeXpraPortForSecondInstance != 0) {
				final StopServerRunner stopServerRunner = new StopServerRunner(xpraServerData, freeXpraPortForSecondInstance, virtualUtil);
				virtualUtil.startRunnerService(stopServerRunner);
			}

			notificationUtil.setMessage(virtualUtil.getTranslation("application.test.error.fatal"));
			notificationUtil.setProgressValue(NotificationUtil.PROGRESS_STOP);
			notificationUtil.setProgressBarVisible(false);
			notificationUtil.setStatusVisible(false);

			ui.push();
		});
		ui.getSession().unlock();

	}

	@Override
	public void run() {

		applicationTestingStarted();

		// Duplicates are removed before nulls are dropped, and only enabled servers remain; a new
		// list is built so the later shuffle leaves serverDatas untouched.
		final List<ServerData> availableServerDatas = serverDatas.stream().distinct().filter(Objects::nonNull).filter(ServerData::isEnabled).collect(Collectors.toList());

		if (CollectionUtils.isEmpty(availableServerDatas)) {
			virtualUtil.setApplicationTestingError(true);
			ui.getSession().lock();
			ui.access((Command & Serializable) () -> {
				notificationUtil.setMessage(virtualUtil.getTranslation("application.test.error.servers"));
				notificationUtil.setProgressValue(NotificationUtil.PROGRESS_STOP);
				notificationUtil.setProgressBarVisible(false);
				notificationUtil.setStatusVisible(false);
				ui.push();
			});
			ui.getSession().unlock();
			applicationTestingStopped();
			return;
		}

		final List<String> missingApplicationsDatas       = new ArrayList<>();
		final List<String> missingLocaleDatas       = new ArrayList<>();
		final List<String> missingXpraApplicationDatas    = new ArrayList<>();
		final List<String> sshServerDatas       = new ArrayList<>();

		for (final ServerData serverData : availableServerDatas) {

			// Index comes from the position in the unfiltered serverDatas list, so progress and
			// the "n of total" status count disabled servers too.
			final int    index           = serverDatas.indexOf(serverData) + 1;
			// For example, the third of ten listed servers gives 3 / 10.0 * 2 = 0.6 as the
			// progress value.
			final double serversProgress = index / (double) serverDatas.size() * 2;

			// The progress bar and status are switched on only for the server at the top of the
			// full list, followed by a 1 s pause.
			if (index == 1) {
				ui.getSession().lock();
				ui.access((Command & Serializable) () -> {
					notificationUtil.setProgressValue(NotificationUtil.PROGRESS_START);
					notificationUtil.setStatus(virtualUtil.getTranslation("application.test.status"));
					notificationUtil.setProgressBarVisible(true);
					notificationUtil.setStatusVisible(true);
					ui.push();
				});
				ui.getSession().unlock();

				/** Sleep thread... */
				try {
					TimeUnit.MILLISECONDS.sleep(STATUS_SLEEP_INTERVAL);
				} catch (InterruptedException exception) {
					/** Restore interrupted state... */
					Thread.currentThread().interrupt();
				}
			}

			ui.getSession().lock();
			ui.access((Command & Serializable) () -> {
				notificationUtil.setProgressValue(serversProgress);
				notificationUtil.setStatus(virtualUtil.getTranslation("application.test.status.running", index, serverDatas.size()));
				ui.push();
			});
			ui.getSession().unlock();

			Channel       channel             = null;
			Session       session             = null;
			InputStream   inputStream         = null;
			byte[]        tempInputStreamValue    = null;
			// The socket is only used to test that the SSH port accepts a TCP connection;
			// try-with-resources closes it after every server.
			try (final Socket socket = new Socket()) {

				final InetAddress host = InetAddress.getByName(serverData.getAddress());
				// If the ping fails within 5 s the socket stays unconnected, and the server is
				// skipped without being added to any result list.
				final boolean reachableHost = host.isReachable(PING_INTERVAL);
				if (reachableHost) {

					socket.setReuseAddress(true);
					final SocketAddress socketAddress = new InetSocketAddress(serverData.getAddress(), serverData.getSshPort());

					// A refused or timed-out connection throws IOException before the name reaches
					// sshServerDatas, so the catch below does not mark it as missing the
					// application.
					socket.connect(socketAddress, PING_INTERVAL);
				}

				if (socket.isConnected()) {

					// Recorded before any SSH command runs, so the catch block can tell reachable
					// servers from unreachable ones.
					sshServerDatas.add(serverData.getName());

					session = SshUtil.createSession(virtualUtil.getUserName(),
							EncryptionUtil.decrypt(virtualUtil.getUserPassword(), virtualUtil.getSecretKeySpec(), virtualUtil.getSecureIV()),
							serverData.getAddress(), serverData.getSshPort());
					session.connect();

					String inputStreamValue = null;

					// Each attempt runs the check again on the same session and stops at the first
					// non-blank output or when the user presses stop.
					for (int timer = 0; timer < SSH_SLEEP_INTERVAL && notificationUtil.isNotStopped(); timer+=SLEEP_INTERVAL) {

						// A command that contains the separator is tested as a file path with test
						// -e; a bare name is resolved through the shell's command -v.
						final boolean applicationWithPath = StringUtils.contains(command, FILE_SEPARATOR);

						tempInputStreamValue = new byte[BYTES_LENGTH];

						channel = session.openChannel("exec");
						((ChannelExec) channel).setCommand(String.format(applicationWithPath ? "test -e %s && echo \"true\"" : "command -v %s", quoteShellArgument(command)));
						inputStream = channel.getInputStream();
						channel.connect();

						/** Wait to execute the command. */
						for (int i = 0; i < MAX_WAIT_INTERVAL && notificationUtil.isNotStopped(); i+=SLEEP_INTERVAL) {
							TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);
							if (channel.isClosed()) {
								break;
							}
						}

						while (inputStream.available() > 0) {
							final int length = inputStream.read(tempInputStreamValue, 0, BYTES_LENGTH);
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
							break;
						}

					}

					// No output after all attempts means the command was not found on this server.
					if (StringUtils.isBlank(inputStreamValue)) {
						missingApplicationsDatas.add(serverData.getName());
					}

					inputStreamValue = null;

					/** Locale */
					for (int timer = 0; timer < SSH_SLEEP_INTERVAL && notificationUtil.isNotStopped(); timer+=SLEEP_INTERVAL) {

						tempInputStreamValue = new byte[BYTES_LENGTH];

						channel = session.openChannel("exec");
						((ChannelExec) channel).setCommand("locale -a");
						inputStream = channel.getInputStream();
						channel.connect();

						/** Wait to execute the command. */
						for (int i = 0; i < MAX_WAIT_INTERVAL && notificationUtil.isNotStopped(); i+=SLEEP_INTERVAL) {
							TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);
							if (channel.isClosed()) {
								break;
							}
						}

						final StringBuilder stringBuilder = new StringBuilder();
						while (inputStream.available() > 0) {
							final int length = inputStream.read(tempInputStreamValue, 0, BYTES_LENGTH);

							if (length <= 0) {
								continue;
							}

							stringBuilder.append(new String(tempInputStreamValue, 0, length));
						}

						inputStreamValue = stringBuilder.toString();

						inputStream.close();
						channel.disconnect();

						if (StringUtils.isNotBlank(inputStreamValue)) {
							break;
						}

					}

					final ApplicationLocale applicationLocale = virtualUtil.getApplicationLocale();

					// The server passes if its list contains the application's locale string, or
					// the enum name followed by ".UTF8", ignoring case.
					if (StringUtils.isBlank(inputStreamValue) ||
							(!StringUtils.containsIgnoreCase(inputStreamValue, applicationLocale.getLocale()) &&
									!StringUtils.containsIgnoreCase(inputStreamValue, StringUtils.join(applicationLocale.name(), ".UTF8")))) {
						missingLocaleDatas.add(serverData.getName());
					}
					/** Locale */

					/** Xpra */
					for (int timer = 0; timer < SSH_SLEEP_INTERVAL && notificationUtil.isNotStopped(); timer+=SLEEP_INTERVAL) {

						// The literal "xpra" contains no separator, so this always evaluates to
						// false and the check below runs command -v xpra.
						final boolean applicationWithPath = StringUtils.contains("xpra", FILE_SEPARATOR);

						tempInputStreamValue = new byte[BYTES_LENGTH];

						channel = session.openChannel("exec");
						((ChannelExec) channel).setCommand(String.format(applicationWithPath ? "test -e %s && echo \"true\"" : "command -v %s", "xpra"));
						inputStream = channel.getInputStream();
						channel.connect();

						/** Wait to execute the command. */
						for (int i = 0; i < MAX_WAIT_INTERVAL && notificationUtil.isNotStopped(); i+=SLEEP_INTERVAL) {
							TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);
							if (channel.isClosed()) {
								break;
							}
						}

						while (inputStream.available() > 0) {
							final int length = inputStream.read(tempInputStreamValue, 0, BYTES_LENGTH);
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
							break;
						}

					}

					if (StringUtils.isBlank(inputStreamValue)) {
						missingXpraApplicationDatas.add(serverData.getName());
					}
					/** Xpra */

					inputStreamValue = null;

					session.disconnect();
				}

			} catch (InterruptedException exception) {
				/** Restore interrupted state... */
				Thread.currentThread().interrupt();
			} catch (IOException | JSchException exception) {
				// A reachable server whose checks could not complete counts as missing the application.
				if (sshServerDatas.contains(serverData.getName()) && !missingApplicationsDatas.contains(serverData.getName())) {
					missingApplicationsDatas.add(serverData.getName());
				}
			} finally {
				if (Objects.nonNull(channel) && channel.isConnected()) {
					channel.disconnect();
				}
				if (Objects.nonNull(session) && session.isConnected()) {
					session.disconnect();
				}
			}

			// A user stop ends the server scan at once; the checks below then skip straight to the
			// stopped branch.
			if (notificationUtil.isStopped()) {
				break;
			}

		}

		// Every enabled server failed the ping or port check, so nothing could be tested.
		if(notificationUtil.isNotStopped() && CollectionUtils.isEmpty(sshServerDatas)) {
			virtualUtil.setApplicationTestingError(true);
			ui.getSession().lock();
			ui.access((Command & Serializable) () -> {
				notificationUtil.setMessage(virtualUtil.getTranslation("application.test.error.servers.ssh"));
				notificationUtil.setProgressValue(NotificationUtil.PROGRESS_STOP);
				notificationUtil.setProgressBarVisible(false);
				notificationUtil.setStatusVisible(false);
				ui.push();
			});
			ui.getSession().unlock();
			applicationTestingStopped();
			return;
		}

		ui.getSession().lock();
		ui.access((Command & Serializable) () -> {
			notificationUtil.setProgressValue(NotificationUtil.PROGRESS_20PERCENT);
			ui.push();
		});
		ui.getSession().unlock();

		// Only the first non-empty category is reported, in this order: missing application,
		// missing locale, missing xpra. Names are sorted inside access before they are joined with
		// commas.
		if(notificationUtil.isNotStopped() && CollectionUtils.isNotEmpty(missingApplicationsDatas)) {
			virtualUtil.setApplicationTestingError(true);
			ui.getSession().lock();
			ui.access((Command & Serializable) () -> {
				Collections.sort(missingApplicationsDatas);
				notificationUtil.setMessage(virtualUtil.getTranslation("application.test.error.install", StringUtils.join(missingApplicationsDatas, STRING_COMMA)));
				notificationUtil.setProgressValue(NotificationUtil.PROGRESS_STOP);
				notificationUtil.setProgressBarVisible(false);
				notificationUtil.setStatusVisible(false);
				ui.push();
			});
			ui.getSession().unlock();
			applicationTestingStopped();
			return;
		} else if(notificationUtil.isNotStopped() && CollectionUtils.isNotEmpty(missingLocaleDatas)) {
			virtualUtil.setApplicationTestingError(true);
			ui.getSession().lock();
			ui.access((Command & Serializable) () -> {
				Collections.sort(missingLocaleDatas);
				notificationUtil.setMessage(virtualUtil.getTranslation("application.test.error.locale", virtualUtil.getApplicationLocale().getLocale(), StringUtils.join(missingLocaleDatas, STRING_COMMA)));
				notificationUtil.setProgressValue(NotificationUtil.PROGRESS_STOP);
				notificationUtil.setProgressBarVisible(false);
				notificationUtil.setStatusVisible(false);
				ui.push();
			});
			ui.getSession().unlock();
			applicationTestingStopped();
			return;
		} else if(notificationUtil.isNotStopped() && CollectionUtils.isNotEmpty(missingXpraApplicationDatas)) {
			virtualUtil.setApplicationTestingError(true);
			ui.getSession().lock();
			ui.access((Command & Serializable) () -> {
				Collections.sort(missingXpraApplicationDatas);
				notificationUtil.setMessage(virtualUtil.getTranslation("application.test.error.xpra", StringUtils.join(missingXpraApplicationDatas, STRING_COMMA)));
				notificationUtil.setProgressValue(NotificationUtil.PROGRESS_STOP);
				notificationUtil.setProgressBarVisible(false);
				notificationUtil.setStatusVisible(false);
				ui.push();
			});
			ui.getSession().unlock();
			applicationTestingStopped();
			return;
		} else if(notificationUtil.isStopped()) {
			applicationTestingStopped();
			return;
		}

		ui.getSession().lock();
		ui.access((Command & Serializable) () -> {
			notificationUtil.setProgressValue(NotificationUtil.PROGRESS_30PERCENT);
			notificationUtil.setStatus(virtualUtil.getTranslation("application.test.status.starting"));
			// The dialog button becomes a disabled Close button while the xpra instances are being
			// started.
			notificationUtil.getButton().setEnabled(false);
			notificationUtil.getButton().setText(virtualUtil.getTranslation("button.close"));
			ui.push();
		});
		ui.getSession().unlock();

		boolean          xpraFirstInstanceStarted  = false;
		boolean          xpraSecondInstanceStarted = false;
		Channel          channel        = null;
		Session          session        = null;

		final ApplicationLocale applicationLocale = virtualUtil.getApplicationLocale();

		try {

			// Shuffling picks a random enabled server to host both xpra instances; it is not
			// limited to the servers that passed the checks.
			Collections.shuffle(availableServerDatas);
			xpraServerData = availableServerDatas.get(0);

			// For a temp dir of /tmp this gives /tmp/xpra- followed by the user name, used as the
			// Xpra socket, log and runtime directory.
			final String tmpDir = StringUtils.join(Path.of(TEMP_DIR, "xpra"), STRING_MINUS, virtualUtil.getUserName());

			if (Objects.nonNull(xpraServerData)) {

				/** Ssh */
				session = SshUtil.createSession(virtualUtil.getUserName(),
						EncryptionUtil.decrypt(virtualUtil.getUserPassword(), virtualUtil.getSecretKeySpec(), virtualUtil.getSecureIV()),
						xpraServerData.getAddress(), xpraServerData.getSshPort());
				session.connect();
				/** Ssh */

				/** Xpra tmp dir */
				channel = session.openChannel("exec");
				((ChannelExec) channel).setCommand(String.format("mkdir -m 700 -p %s", tmpDir));
				channel.connect();

				for (int t = 0; t < MAX_WAIT_INTERVAL; t+=SLEEP_INTERVAL) {
					TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);
					if (channel.isClosed()) {
						break;
					}
				}

				channel.disconnect();
				/** Xpra tmp dir */

				/** Xpra conf file */
				channel = session.openChannel("exec");
				((ChannelExec) channel).setCommand(String.format("touch %s/xpra.conf", tmpDir));
				channel.connect();

				for (int t = 0; t < MAX_WAIT_INTERVAL; t+=SLEEP_INTERVAL) {
					TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);
					if (channel.isClosed()) {
						break;
					}
				}

				channel.disconnect();
				/** Xpra conf file */

				/** Xpra conf properties */
				channel = session.openChannel("exec");
				((ChannelExec) channel).setCommand(String.format("grep -qxF 'socket-dirs = %s' %s/xpra.conf || echo 'socket-dirs = %s' >> %s/xpra.conf; "
						+ "grep -qxF 'socket-dir = %s' %s/xpra.conf || echo 'socket-dir = %s' >> %s/xpra.conf; "
						+ "grep -qxF 'log-dir = %s' %s/xpra.conf || echo 'log-dir = %s' >> %s/xpra.conf; "
						+ "grep -qxF 'bind = %s/' %s/xpra.conf || echo 'bind = %s/' >> %s/xpra.conf; ", tmpDir, tmpDir, tmpDir, tmpDir, tmpDir, tmpDir, tmpDir, tmpDir, tmpDir, tmpDir, tmpDir, tmpDir,
						tmpDir, tmpDir, tmpDir, tmpDir));
				channel.connect();

				for (int t = 0; t < MAX_WAIT_INTERVAL; t+=SLEEP_INTERVAL) {
					TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);
					if (channel.isClosed()) {
						break;
					}
				}

				channel.disconnect();
				/** Xpra conf properties */

				/** Xpra get first free port */
				for (int timer = 0; timer < SSH_SLEEP_INTERVAL; timer+=SLEEP_INTERVAL) {

					final byte[] currentTempInputStreamValue = new byte[BYTES_LENGTH];

					channel = session.openChannel("exec");
					((ChannelExec) channel).setCommand(String.format("comm -23 <(seq %s %s | sort) <(ss -tan | awk '{print $4}' | cut -d':' -f2 | grep \"[0-9]\\{1,5\\}\" | sort -u) | shuf | head -n 2", xpraServerData.getXpraMinPort() - FREE_PORT_INTERVAL, xpraServerData.getXpraMinPort()));
					final InputStream currentInputStream = channel.getInputStream();
					channel.connect();

					/** Wait to execute the command. */
					for (int t = 0; t < MAX_WAIT_INTERVAL && notificationUtil.isNotStopped(); t+=SLEEP_INTERVAL) {
						TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);
						if (channel.isClosed()) {
							break;
						}
					}

					while (currentInputStream.available() > 0) {
						final int length = currentInputStream.read(currentTempInputStreamValue, 0, BYTES_LENGTH);
						if (length <= 0) {
							continue;
						}
						final String value = new String(currentTempInputStreamValue, 0, length);
						if (StringUtils.isNotBlank(value)) {
							final String[] intValues = StringUtils.split(value, virtualUtil.getLineSeparator());
							freeXpraPortForFirstInstance = Integer.parseInt(intValues[0].replaceAll(STRING_REGEX_NUMBER_VALUE, StringUtils.EMPTY));
							break;
						}
					}

					currentInputStream.close();
					channel.disconnect();

				}
				/** Xpra get first free port */

				/** Kill zombies */
				channel = session.openChannel("exec");
				((ChannelExec) channel).setCommand(String.format("ps -U %s -xaw -o state,ppid | grep Z | grep -v PID | awk '{ print $2 }' | xargs kill -9", virtualUtil.getUserName()));
				channel.connect();

				for (int t = 0; t < MAX_WAIT_INTERVAL; t+=SLEEP_INTERVAL) {
					TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);
					if (channel.isClosed()) {
						break;
					}
				}

				channel.disconnect();
				/** Kill zombies */

				/** Xpra session */
				channel = session.openChannel("exec");

				((ChannelExec) channel).setCommand(String.format("xpra start :%s --bind-tcp=%s:%s --readonly=yes --tcp-auth=none "
						+ "--pulseaudio=no --webcam=no --start-new-commands=yes "
						+ " --env=LANG=%s --env=XDG_RUNTIME_DIR=%s "
						+ "--exit-with-children=yes --start-child=%s",
						freeXpraPortForFirstInstance,
						xpraServerData.getAddress(), freeXpraPortForFirstInstance,
						applicationLocale.getLocale(), tmpDir,
						quoteShellArgument(StringUtils.stripToEmpty(StringUtils.join(new String[] { command, commandOptions }, STRING_SPACE)))));
				channel.connect();

				for (int t = 0; t < MAX_WAIT_INTERVAL; t+=SLEEP_INTERVAL) {
					TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);
					if (channel.isClosed()) {
						break;
					}
				}

				channel.disconnect();

				ui.getSession().lock();
				ui.access((Command & Serializable) () -> {
					notificationUtil.setProgressValue(NotificationUtil.PROGRESS_40PERCENT);
					notificationUtil.setStatus(virtualUtil.getTranslation("application.test.status.starting"));
					ui.push();
				});
				ui.getSession().unlock();

				ui.getSession().lock();
				ui.access((Command & Serializable) () -> {
					notificationUtil.setProgressValue(NotificationUtil.PROGRESS_50PERCENT);
					notificationUtil.setStatus(virtualUtil.getTranslation("application.test.status.starting"));
					ui.push();
				});
				ui.getSession().unlock();

				byte[] temporaryValue = new byte[BYTES_LENGTH];
				// Polls xpra list up to ten times, stepping by the 1 s status interval, until the
				// new display is LIVE and has at least one window.
				for (int timer = 0; timer < MAX_WAIT_INTERVAL; timer+=STATUS_SLEEP_INTERVAL) {

					channel = session.openChannel("exec");
					((ChannelExec) channel).setCommand("xpra list");
					final InputStream input = channel.getInputStream();
					channel.connect();

					/** Wait to execute the command. */
					for (int t = 0; t < MAX_WAIT_INTERVAL; t+=SLEEP_INTERVAL) {
						TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);
						if (channel.isClosed()) {
							break;
						}
					}

					while (input.available() > 0) {

						final int length = input.read(temporaryValue, 0, BYTES_LENGTH);

						if (length <= 0) {
							continue;
						}

						final String status = new String(temporaryValue, 0, length);

						/** First instance */
						if (StringUtils.contains(status, String.format("LIVE session at :%s\n", freeXpraPortForFirstInstance))) {
							final int windows = getNumberOfWindows(freeXpraPortForFirstInstance);
							if (windows > NO_WINDOWS) {
								xpraFirstInstanceStarted = true;
								break;
							}
						}
					}

					input.close();
					channel.disconnect();

					/** Break the loop when the process are ready. */
					if (xpraFirstInstanceStarted) {
						break;
					}

				}

				session.disconnect();

			}

			if (xpraFirstInstanceStarted) {

				boolean breakOut = false;

				applicationStarted(xpraServerData, freeXpraPortForFirstInstance);

				// Waits up to 10 s for drawing to start or for the connection to drop; once
				// drawing starts it pauses a further 2 s before continuing.
				for (int t = 0; t < MAX_WAIT_INTERVAL; t+=SLEEP_INTERVAL) {

					TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);

					if (virtualUtil.isDrawingStarted()) {
						TimeUnit.MILLISECONDS.sleep(XPRA_FIRST_INSTANCE_SLEEP_INTERVAL);
						breakOut = true;
					} else if (virtualUtil.isNotConnectionToServerActive()) {
						breakOut = true;
					}

					if (breakOut) {
						break;
					}
				}

			}

			// Covers both a first instance that never showed a window and one whose drawing did
			// not begin within the wait.
			if (virtualUtil.isNotDrawingStarted()) {
				virtualUtil.setApplicationTestingError(true);
				ui.getSession().lock();
				ui.access((Command & Serializable) () -> {
					final StopServerRunner stopServerRunner = new StopServerRunner(xpraServerData, freeXpraPortForFirstInstance, virtualUtil);
					virtualUtil.startRunnerService(stopServerRunner);
					notificationUtil.setMessage(virtualUtil.getTranslation("application.test.error.application"));
					notificationUtil.setProgressValue(NotificationUtil.PROGRESS_STOP);
					notificationUtil.setProgressBarVisible(false);
					notificationUtil.setStatusVisible(false);
					ui.push();
				});
				ui.getSession().unlock();
				applicationTestingStopped();
				return;
			} else if (virtualUtil.isNotConnectionToServerActive()) {
				fatalError();
				applicationTestingStopped();
				return;
			} else {
				ui.getSession().lock();
				ui.access((Command & Serializable) () -> {
					notificationUtil.setProgressValue(NotificationUtil.PROGRESS_60PERCENT);
					ui.push();
				});
				ui.getSession().unlock();
			}

			// Baseline window count of the first display, taken after a 1 s pause; later
			// comparisons measure against this value.
			int numberOfWindowsXpraFirstInstance = NO_WINDOWS;

			if (xpraFirstInstanceStarted && Objects.nonNull(xpraServerData)) {

				TimeUnit.MILLISECONDS.sleep(STATUS_SLEEP_INTERVAL);

				numberOfWindowsXpraFirstInstance = getNumberOfWindows(freeXpraPortForFirstInstance);

				session = SshUtil.createSession(virtualUtil.getUserName(),
						EncryptionUtil.decrypt(virtualUtil.getUserPassword(), virtualUtil.getSecretKeySpec(), virtualUtil.getSecureIV()),
						xpraServerData.getAddress(), xpraServerData.getSshPort());
				session.connect();

				/** Xpra get second free port */
				for (int timer = 0; timer < SSH_SLEEP_INTERVAL && notificationUtil.isNotStopped(); timer+=SLEEP_INTERVAL) {

					final byte[] currentTempInputStreamValue = new byte[BYTES_LENGTH];

					channel = session.openChannel("exec");
					((ChannelExec) channel).setCommand(String.format("comm -23 <(seq %s %s | sort) <(ss -tan | awk '{print $4}' | cut -d':' -f2 | grep \"[0-9]\\{1,5\\}\" | sort -u) | shuf | head -n 2", xpraServerData.getXpraMinPort() - FREE_PORT_INTERVAL, xpraServerData.getXpraMinPort()));
					final InputStream currentInputStream = channel.getInputStream();
					channel.connect();

					/** Wait to execute the command. */
					for (int t = 0; t < MAX_WAIT_INTERVAL; t+=SLEEP_INTERVAL) {
						TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);
						if (channel.isClosed()) {
							break;
						}
					}

					while (currentInputStream.available() > 0) {
						final int length = currentInputStream.read(currentTempInputStreamValue, 0, BYTES_LENGTH);
						if (length <= 0) {
							continue;
						}
						final String value = new String(currentTempInputStreamValue, 0, length);
						if (StringUtils.isNotBlank(value)) {
							final String[] intValues = StringUtils.split(value, virtualUtil.getLineSeparator());
							// This relies on head -n 2 having printed two lines.
							freeXpraPortForSecondInstance = Integer.parseInt(intValues[1].replaceAll(STRING_REGEX_NUMBER_VALUE, StringUtils.EMPTY));
							break;
						}
					}

					currentInputStream.close();
					channel.disconnect();

				}
				/** Xpra get second free port */

				/** Xpra session */
				channel = session.openChannel("exec");

				((ChannelExec) channel).setCommand(String.format("xpra start :%s --bind-tcp=%s:%s --readonly=yes --tcp-auth=none "
						+ "--pulseaudio=no --webcam=no --start-new-commands=yes "
						+ " --env=LANG=%s --env=XDG_RUNTIME_DIR=%s "
						+ "--exit-with-children=yes --start-child=%s",
						freeXpraPortForSecondInstance,
						xpraServerData.getAddress(), freeXpraPortForSecondInstance,
						applicationLocale.getLocale(), tmpDir,
						quoteShellArgument(StringUtils.stripToEmpty(StringUtils.join(new String[] { command, commandOptions }, STRING_SPACE)))));

				channel.connect();

				for (int t = 0; t < MAX_WAIT_INTERVAL; t+=SLEEP_INTERVAL) {
					TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);
					if (channel.isClosed()) {
						break;
					}
				}

				channel.disconnect();

				if (virtualUtil.isNotConnectionToServerActive()) {
					fatalError();
					applicationTestingStopped();
					return;
				} else {
					ui.getSession().lock();
					ui.access((Command & Serializable) () -> {
						notificationUtil.setProgressValue(NotificationUtil.PROGRESS_70PERCENT);
						notificationUtil.setStatus(virtualUtil.getTranslation("application.test.status.starting"));
						ui.push();
					});
					ui.getSession().unlock();
				}

				byte[] temporaryValue = new byte[BYTES_LENGTH];
				// Unlike the first instance, a LIVE line alone marks the second instance as
				// started; its windows are awaited separately below.
				for (int timer = 0; timer < MAX_WAIT_INTERVAL; timer+=STATUS_SLEEP_INTERVAL) {

					channel = session.openChannel("exec");
					((ChannelExec) channel).setCommand("xpra list");
					final InputStream input = channel.getInputStream();
					channel.connect();

					/** Wait to execute the command. */
					for (int t = 0; t < MAX_WAIT_INTERVAL; t+=SLEEP_INTERVAL) {
						TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);
						if (channel.isClosed()) {
							break;
						}
					}

					while (input.available() > 0) {

						final int length = input.read(temporaryValue, 0, BYTES_LENGTH);

						if (length <= 0) {
							continue;
						}

						final String status = new String(temporaryValue, 0, length);

						/** Second instance */
						if (StringUtils.contains(status, String.format("LIVE session at :%s\n", freeXpraPortForSecondInstance))) {
							xpraSecondInstanceStarted = true;
							break;
						}
					}

					input.close();
					channel.disconnect();

					/** Break the loop when the process are ready. */
					if (xpraSecondInstanceStarted) {
						break;
					}

				}

				session.disconnect();

				/** Poll until the second instance shows a window. */
				for (int timer = 0; (timer < MAX_WAIT_INTERVAL && getNumberOfWindows(freeXpraPortForSecondInstance) <= NO_WINDOWS); timer+=FREE_PORT_INTERVAL);

			}

			if (virtualUtil.isNotConnectionToServerActive()) {
				fatalError();
				applicationTestingStopped();
				return;
			} else {
				ui.getSession().lock();
				ui.access((Command & Serializable) () -> {
					notificationUtil.setProgressValue(NotificationUtil.PROGRESS_80PERCENT);
					ui.push();
				});
				ui.getSession().unlock();
			}

			if (xpraFirstInstanceStarted && xpraSecondInstanceStarted) {

				// A zero baseline means the first display lost its windows or never reported them,
				// so both instances are stopped and the test fails.
				if (numberOfWindowsXpraFirstInstance == NO_WINDOWS) {
					virtualUtil.setApplicationTestingError(true);
					ui.getSession().lock();
					ui.access((Command & Serializable) () -> {
						final StopServerRunner stopServerRunner = new StopServerRunner(xpraServerData, freeXpraPortForFirstInstance, virtualUtil);
						virtualUtil.startRunnerService(stopServerRunner);
						virtualUtil.startRunnerService(new StopServerRunner(xpraServerData, freeXpraPortForSecondInstance, virtualUtil));
						notificationUtil.setMessage(virtualUtil.getTranslation("application.test.error.application"));
						notificationUtil.setProgressValue(NotificationUtil.PROGRESS_STOP);
						notificationUtil.setProgressBarVisible(false);
						notificationUtil.setStatusVisible(false);
						ui.push();
					});
					ui.getSession().unlock();
					applicationTestingStopped();
					return;
				}

				for (int t = 0; t < MAX_WAIT_INTERVAL; t+=SLEEP_INTERVAL) {
					final int tt = t;
					ui.getSession().lock();
					ui.access((Command & Serializable) () -> {
						// Progress advances from the 80 percent mark by t / 10000, adding less
						// than one unit over the whole wait.
						notificationUtil.setProgressValue(NotificationUtil.PROGRESS_80PERCENT + (tt / (double) MAX_WAIT_INTERVAL));
						ui.push();
					});
					ui.getSession().unlock();

					TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);

					final int numberOfWindowsFirstInstance = getNumberOfWindows(freeXpraPortForFirstInstance);
					final int numberOfWindowsSecondInstance = getNumberOfWindows(freeXpraPortForSecondInstance);

					// Locked when launching again added a window to the first display, or left the
					// first unchanged while the second stayed empty. With baseline 1: counts (2,
					// 0) or (1, 0) give true, and (1, 1) gives false.
					oneInstanceLocked = numberOfWindowsFirstInstance > numberOfWindowsXpraFirstInstance ||
							(numberOfWindowsFirstInstance == numberOfWindowsXpraFirstInstance && numberOfWindowsSecondInstance == NO_WINDOWS);

					// Stops once the result is clear: locked, or the second display has as many
					// windows as the first had at baseline, meaning it runs independently.
					if(oneInstanceLocked || numberOfWindowsSecondInstance == numberOfWindowsXpraFirstInstance) {
						break;
					}

					if (virtualUtil.isNotConnectionToServerActive()) {
						fatalError();
						applicationTestingStopped();
						return;
					}

				}

				ui.getSession().lock();
				ui.access((Command & Serializable) () -> {
					notificationUtil.setProgressValue(NotificationUtil.PROGRESS_90PERCENT);
					ui.push();
				});
				ui.getSession().unlock();

				if (!oneInstanceLocked) {

					int numberOfWindowsXpraSecondInstance = getNumberOfWindows(freeXpraPortForSecondInstance);

					// Runs the command once more on the second display through virtualUtil's
					// runner service; the loop below watches how that display's window count
					// reacts.
					final ChildApplicationRunner childApplicationRunner = new ChildApplicationRunner(virtualUtil.getUserName(), command,
							xpraServerData.getAddress(), freeXpraPortForSecondInstance, xpraServerData.getSshPort(), null, virtualUtil);

					virtualUtil.startRunnerService(childApplicationRunner);

					// Polls every 100 ms while the second display has no windows, then every 500
					// ms once it has some.
					for (int t = 0; t < MAX_WAIT_INTERVAL; t+=numberOfWindowsXpraSecondInstance == NO_WINDOWS ? SLEEP_INTERVAL : SLEEP_INTERVAL * 5) {
						final int tt = t;
						ui.getSession().lock();
						ui.access((Command & Serializable) () -> {
							notificationUtil.setProgressValue(NotificationUtil.PROGRESS_90PERCENT + (tt / (double) MAX_WAIT_INTERVAL));
							ui.push();
						});
						ui.getSession().unlock();

						TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);

						if (numberOfWindowsXpraSecondInstance > 0) {

							final String windowType = getWindowType(freeXpraPortForSecondInstance);

							final int currentNumberOfWindows = getNumberOfWindows(freeXpraPortForSecondInstance);

							// An unchanged window count after the child runner started is read as
							// the same instance handling the launch.
							sameInstance = currentNumberOfWindows == numberOfWindowsXpraSecondInstance;

							// Ends the wait either when the count changed, leaving locked false,
							// or when exactly one unchanged window is a dialog, leaving locked
							// true. For example, counts 1 to 2 give sameInstance false and locked
							// false.
							if ((sameInstance && numberOfWindowsXpraSecondInstance == ONLY_ONE_WINDOW && StringUtils.contains(windowType, WindowType.DIALOG.toString()))
									|| !sameInstance) {
								oneInstanceLocked = sameInstance && numberOfWindowsXpraSecondInstance == ONLY_ONE_WINDOW && StringUtils.contains(windowType, WindowType.DIALOG.toString());
								break;
							}

						} else {
							numberOfWindowsXpraSecondInstance = getNumberOfWindows(freeXpraPortForSecondInstance);
						}

						if (virtualUtil.isNotConnectionToServerActive()) {
							fatalError();
							applicationTestingStopped();
							return;
						}

					}

					// The second display never showed a window, so both instances are stopped and
					// the instance error is shown.
					if (numberOfWindowsXpraSecondInstance == NO_WINDOWS) {
						virtualUtil.setApplicationTestingError(true);
						ui.getSession().lock();
						ui.access((Command & Serializable) () -> {
							final StopServerRunner stopServerRunner = new StopServerRunner(xpraServerData, freeXpraPortForFirstInstance, virtualUtil);
							virtualUtil.startRunnerService(stopServerRunner);
							virtualUtil.startRunnerService(new StopServerRunner(xpraServerData, freeXpraPortForSecondInstance, virtualUtil));
							notificationUtil.setMessage(virtualUtil.getTranslation("application.test.error.instance"));
							notificationUtil.setProgressValue(NotificationUtil.PROGRESS_STOP);
							notificationUtil.setProgressBarVisible(false);
							notificationUtil.setStatusVisible(false);
							ui.push();
						});
						ui.getSession().unlock();
						applicationTestingStopped();
						return;
					}

				}

				ui.getSession().lock();
				ui.access((Command & Serializable) () -> {
					notificationUtil.setProgressValue(9.999);
					notificationUtil.setStatus(virtualUtil.getTranslation("application.test.status.started"));
					ui.push();
				});
				ui.getSession().unlock();

				// For example /usr/bin/gedit becomes _usr_bin_gedit.
				final String iconName = command.replaceAll(STRING_REGEX_STRING_VALUE, STRING_UNDERLINE);

				updatingApplicationData(iconName, oneInstanceLocked, sameInstance);
			}

		} catch (IllegalThreadStateException | InterruptedException | IOException | JSchException exception) {
			/** Restore interrupted state... */
			Thread.currentThread().interrupt();
		} finally {
			if (Objects.nonNull(channel) && channel.isConnected()) {
				channel.disconnect();
			}
			if (Objects.nonNull(session) && session.isConnected()) {
				session.disconnect();
			}
		}

		// The second display is stopped once the measurement is over; on the success path the
		// first instance is left running.
		if (xpraSecondInstanceStarted) {
			final StopServerRunner stopServerRunner = new StopServerRunner(xpraServerData, freeXpraPortForSecondInstance, virtualUtil);
			virtualUtil.startRunnerService(stopServerRunner);
		}

		// Success requires both instances; the completion message is shown after a 3 s sleep that
		// runs inside the access command.
		if (xpraFirstInstanceStarted && xpraSecondInstanceStarted) {
			ui.getSession().lock();
			ui.access((Command & Serializable) () -> {
				try {
					TimeUnit.MILLISECONDS.sleep(COMPLETE_TESTING_SLEEP_INTERVAL);
					notificationUtil.setMessage(virtualUtil.getTranslation("application.test.complete"));
					notificationUtil.setProgressValue(NotificationUtil.PROGRESS_STOP);
					notificationUtil.setProgressBarVisible(false);
					notificationUtil.setStatusVisible(false);
					ui.push();
				} catch (InterruptedException exception) {
					/** Restore interrupted state... */
					Thread.currentThread().interrupt();
				}
			});
			ui.getSession().unlock();
		} else {
			// On failure, every first instance with an assigned port is stopped, and the second
			// only if it never reached LIVE, since the block above already stops a started one.
			if (freeXpraPortForFirstInstance != 0) {
				virtualUtil.startRunnerService(new StopServerRunner(xpraServerData, freeXpraPortForFirstInstance, virtualUtil));
			}
			if (freeXpraPortForSecondInstance != 0 && !xpraSecondInstanceStarted) {
				virtualUtil.startRunnerService(new StopServerRunner(xpraServerData, freeXpraPortForSecondInstance, virtualUtil));
			}
			virtualUtil.setApplicationTestingError(true);
			ui.getSession().lock();
			ui.access((Command & Serializable) () -> {
				notificationUtil.setMessage(virtualUtil.getTranslation("application.test.error.user"));
				notificationUtil.setProgressValue(NotificationUtil.PROGRESS_STOP);
				notificationUtil.setProgressBarVisible(false);
				notificationUtil.setStatusVisible(false);
				ui.push();
			});
			ui.getSession().unlock();
		}

		applicationTestingStopped();

	}

}
