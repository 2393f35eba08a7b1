package org.belledex.vaadin.dvirtual.runners;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.belledex.vaadin.dvirtual.client.VirtualClient;
import org.belledex.vaadin.dvirtual.database.data.UserSessionData;
import org.belledex.vaadin.dvirtual.info.ApplicationLocale;
import org.belledex.vaadin.dvirtual.utils.EncryptionUtil;
import org.belledex.vaadin.dvirtual.utils.SshUtil;
import org.belledex.vaadin.dvirtual.utils.VirtualUtil;

/**
 * Runnable {@link ChildApplicationRunner}.
 *
 */
public class ChildApplicationRunner implements Runnable {
	
	/**
	 * Progress is reported as 10 * timer / max, which ranges from 0 to 10. For example, timer 3000
	 * against a 6000 maximum gives 5.0.
	 */
	private static final double SLEEP_INTERVAL_FACTOR = 10.0d;

	/** The Constant BYTES_LENGTH. */
	private static final int BYTES_LENGTH = 8192;

	/** The Constant NO_STREAM_VALUE. */
	private static final int NO_STREAM_VALUE = -1;

	/** The Constant MAX_WAIT_INTERVAL. */
	private static final long MAX_WAIT_INTERVAL = 30000;

	/** The Constant MAX_SLEEP_INTERVAL. */
	private static final long MAX_SLEEP_INTERVAL = 3000 * 2;

	/** The Constant SLEEP_INTERVAL. */
	private static final long SLEEP_INTERVAL = 50;

	/** The Constant START_RECREATE_WINDOW_INTERVAL. */
	private static final long START_RECREATE_WINDOW_INTERVAL = 250 * 30;

	/** The Constant START_SLEEP_INTERVAL. */
	private static final long START_SLEEP_INTERVAL = 50 * 40;

	/** The Constant STRING_MINUS. */
	private static final String STRING_MINUS = "-";

	/** The Constant TEMP_DIR. */
	private static final String TEMP_DIR = System.getProperty("java.io.tmpdir");

	/** The Constant WAIT_INTERVAL. */
	private static final long WAIT_INTERVAL = 500;

	/** Is the child application installed. */
	boolean childApplicationInstalled = false;

	/** Is the child application started. */
	boolean childApplicationStarted = false;

	/** The ssh port. */
	private int sshPort = 0;

	/** The xpra port. */
	private int xpraPort = 0;

	/** The timer. */
	private long timer = 0;

	/** The user name. */
	private String userName = null;

	/** The application which will be started. */
	private String command = null;

	/** The xpra address. */
	private String xpraAddress = null;

	/** The virtual client. */
	private VirtualClient virtualClient = null;

	/** The virtual util. */
	private VirtualUtil virtualUtil = null;

	/**
	 * Constructs a new start application runner.
	 *
	 * @param userSessionData the session ssh data
	 * @param command         the command
	 * @param virtualClient   the virtual client
	 * @param virtualUtil     the virtual util
	 */
	public ChildApplicationRunner(final UserSessionData userSessionData, final String command,
			final VirtualClient virtualClient, final VirtualUtil virtualUtil) {
		this(userSessionData.getUserData().getUserName(), command, userSessionData.getServerData().getAddress(),
				userSessionData.getPort(), userSessionData.getServerData().getSshPort(), virtualClient, virtualUtil);
	}

	/**
	 * Constructs a new start application runner.
	 *
	 * @param userName      the user name
	 * @param command       the command
	 * @param xpraAddress   the xpra address
	 * @param xpraPort      the port
	 * @param sshPort       the ssh port
	 * @param virtualClient the virtual client
	 * @param virtualUtil   the virtual util
	 */
	public ChildApplicationRunner(final String userName, final String command, final String xpraAddress, final int xpraPort,
			final int sshPort, final VirtualClient virtualClient, final VirtualUtil virtualUtil) {
		this.userName = userName;
		this.command = command;
		this.xpraAddress = xpraAddress;
		this.xpraPort = xpraPort;
		this.sshPort = sshPort;
		this.virtualClient = virtualClient;
		this.virtualUtil = virtualUtil;

	}

	/**
	 * Quotes a value as a single shell word.
	 *
	 * @param value the value
	 * @return the quoted value
	 */
	private static String shellQuote(final String value) {
		// Wraps the value in single quotes and turns each embedded ' into '"'"' so it stays one
		// shell word. For example, a'b becomes 'a'"'"'b'. A null value becomes 'null'.
		return "'" + String.valueOf(value).replace("'", "'\"'\"'") + "'";
	}

	/**
	 * Sets the application started mode.
	 */
	public void applicationStarted() {
	}

	/**
	 * Connection progres.
	 *
	 * @param progressValue the progress value
	 */
	public void connectionProgress(final double progressValue) {
	}

	/**
	 * Try start finished.
	 */
	public void startError() {
	}

	/**
	 * Any connect, I/O or interrupt failure calls startError, and an interrupt also restores
	 * the interrupt flag. The finally block disconnects whatever is still connected.
	 */
	@Override
	public void run() {
		Channel channel = null;
		Session session = null;
		try {
			session = SshUtil.createSession(this.userName,
											EncryptionUtil.decrypt(virtualUtil.getUserPassword(),
																   virtualUtil.getSecretKeySpec(),
																   virtualUtil.getSecureIV()),
											this.xpraAddress,
											this.sshPort);

			session.connect();

			// Detect if the application is installed.
			if (timer == 0) {
				InputStream inputStream = null;
				byte[] tempInputStreamValue = null;
				// timer goes up 50 per attempt up to 6000, so there are at most 121 attempts. Each
				// attempt can also wait up to 30 s for its channel, so timer counts attempts, not
				// wall time.
				while (timer <= MAX_SLEEP_INTERVAL) {
					// A command containing a separator is checked as a path, otherwise it is
					// looked up on PATH. Both print something only when found, so non-blank output
					// means installed.
					boolean applicationWithPath = StringUtils.contains(command, File.separator);
					tempInputStreamValue = new byte[BYTES_LENGTH];
					channel = session.openChannel("exec");
					((ChannelExec) channel).setCommand(String.format(applicationWithPath ? "test -e %s && echo \"true\""
																						 : "command -v %s"
																	, shellQuote(this.command)));
					inputStream = channel.getInputStream();
					channel.connect();
					
					// Wait for prepare the ouput stream of command and possible errors
					for (int waited = 0; waited < MAX_WAIT_INTERVAL; waited+=SLEEP_INTERVAL) {
						TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);
						if (channel.isClosed()) {
							break;
						}
					}

					// Read the command output
					int length = NO_STREAM_VALUE;
					String inputStreamValue = null;
					// Read the bytes representation of an inputStream by length
					while ((length = inputStream.read(tempInputStreamValue, 0, BYTES_LENGTH)) > NO_STREAM_VALUE) {
						// Skip empty reads
						if (length > 0) {
							// Converting bytes into a String
							inputStreamValue = new String(tempInputStreamValue, 0, length);
							if (StringUtils.isNotBlank(inputStreamValue)) {
								break;
							}
						}
					}

					inputStream.close();
					channel.disconnect();

					// 10%
					if (timer >= START_SLEEP_INTERVAL && timer % WAIT_INTERVAL == 0) {
						connectionProgress((SLEEP_INTERVAL_FACTOR * timer) / MAX_SLEEP_INTERVAL);
					}

					// Break if installed
					if (StringUtils.isNotBlank(inputStreamValue)) {
						childApplicationInstalled = true;
						break;
					}
					timer += SLEEP_INTERVAL;
				}
			}

			if (childApplicationInstalled) {
				final ApplicationLocale applicationLocale = this.virtualUtil.getApplicationLocale();
				// Per-user runtime directory, for example /tmp plus user u1 gives /tmp/xpra-u1.
				final String tmpDir = String.join("", Path.of(TEMP_DIR, "xpra").toString(), STRING_MINUS, virtualUtil.getUserName());
				// Starts the command as a child of xpra display :xpraPort, with the locale as LANG
				// and the per-user directory as XDG_RUNTIME_DIR.
				channel = session.openChannel("exec");
				((ChannelExec) channel).setCommand(String.format("xpra control :%s --pulseaudio=no --env=LANG=%s --env=XDG_RUNTIME_DIR=%s start-child %s",
																 this.xpraPort, 
																 applicationLocale.getLocale(), 
																 shellQuote(tmpDir), 
																 shellQuote(this.command)));

				// Without this, timer carries over from detection. For example, stopping at 1500
				// leaves 28500 of waiting, while recreate starts at 7500 and leaves 22500.
				if (virtualUtil.isRecreateNewWindowEnabled()) {
					timer = START_RECREATE_WINDOW_INTERVAL;
				}
				channel.connect();
				// Wait for application to appear
				while (timer <= MAX_WAIT_INTERVAL) {
					TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);
					
					// 10%
					if (timer >= START_SLEEP_INTERVAL && timer % WAIT_INTERVAL == 0) {
						// For example, timer 15000 gives 10 * 15000 / 30000 = 5.0.
						connectionProgress((SLEEP_INTERVAL_FACTOR * timer) / MAX_WAIT_INTERVAL);
					}

					// Success needs both the control command finished and drawing started. A
					// closed channel without drawing keeps waiting until the limit.
					if (channel.isClosed()) {
						// Command finished and drawing started
						if (virtualUtil.isDrawingStarted() ||
							Objects.nonNull(virtualClient) && virtualClient.isDrawingStartedInAllDialogOrNormalWindows()) {
							virtualUtil.setChildApplicationCanStarted(false);
							childApplicationStarted = true;
							break;
						}
					}
					timer += SLEEP_INTERVAL;
				}
				channel.disconnect();

				if (childApplicationStarted) {
					applicationStarted();
				} else {
					TimeUnit.MILLISECONDS.sleep(WAIT_INTERVAL);
					startError();
				}
			} else {
				// Uses up the wait budget. timer stays nonzero, so a later run of this instance
				// skips detection.
				timer = MAX_WAIT_INTERVAL;
				TimeUnit.MILLISECONDS.sleep(WAIT_INTERVAL);
				startError();
			}
			session.disconnect();
		} catch (IllegalThreadStateException | InterruptedException | IOException | JSchException e) {
			// re-interrupt the thread.
			if (e instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
			startError();
		} finally {
			// It might happen that an error is thrown before we could disconect sessions
			if (Objects.nonNull(channel) && channel.isConnected()) {
				channel.disconnect();
			}

			if (Objects.nonNull(session) && session.isConnected()) {
				session.disconnect();
			}
		}
	}
}
