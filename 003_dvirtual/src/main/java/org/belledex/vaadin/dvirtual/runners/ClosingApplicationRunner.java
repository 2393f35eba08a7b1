package org.belledex.vaadin.dvirtual.runners;

import com.vaadin.flow.server.Command;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.belledex.vaadin.dvirtual.utils.VirtualUtil;
import org.belledex.vaadin.dvirtual.utils.dialog.DialogConnectingUtil;
import org.belledex.vaadin.dvirtual.xpra.connector.Connector;

/**
 * {@link ClosingApplicationRunner} waits for the running application to finish
 * closing, shows the progress and closes the dialog.
 *
 */
public class ClosingApplicationRunner implements Runnable {

	/** The Constant MAX_WAIT_INTERVAL. */
	private static final int MAX_WAIT_INTERVAL = 30000; // 30 s

	/** The Constant SLEEP_INTERVAL. */
	private static final int SLEEP_INTERVAL = 100; // 100 ms

	/** The Constant SLEEP_INTERVAL_CLOSE. */
	private static final int SLEEP_INTERVAL_CLOSE = 500; //ms

	/** The connector. */
	private Connector connector = null;

	/** The application connecting util. */
	private DialogConnectingUtil dialogConnectingUtil = null;

	/** The virtual util. */
	private VirtualUtil virtualUtil = null;

	/**
	 * Constructs a new closing application runner.
	 *
	 * @param virtualUtil           the virtual util
	 * @param connector             the connector
	 * @param dialogConnectingUtil the application connecting util
	 */
	public ClosingApplicationRunner(final VirtualUtil virtualUtil, 
									final Connector connector,
									final DialogConnectingUtil dialogConnectingUtil) {
		this.connector = connector;
		this.virtualUtil = virtualUtil;
		this.dialogConnectingUtil = dialogConnectingUtil;
	}

	@Override
	public void run() {
		// The closed flag is false only while this waits. It becomes true at the end whatever the
		// outcome, and the closing-process flag is cleared last.
		this.virtualUtil.setRunningApplicationClosed(Boolean.FALSE);
		int timer = 0;
		try {
			while (timer < MAX_WAIT_INTERVAL) {
				TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);
				// While closing, progress is 10 * timer / 30000, for example 5.0 at 15000. Once
				// closing ends, progress is set to 10, which ends the loop on that pass.
				if (this.virtualUtil.isRunningApplicationInClosingProcess()) {
					// 10%
					final double timerProgress = (10.0 * timer) / MAX_WAIT_INTERVAL;
					// The session is locked around each UI update and unlocked before the next
					// sleep. No lock or update happens when the dialog has no UI.
					this.dialogConnectingUtil.getUI().ifPresent(ui -> 
					   VirtualUtil.access(ui, (Command) () -> {
							this.dialogConnectingUtil.setProgressValue(timerProgress);
							ui.push();
					}));
				} else {
					// 10%
					this.dialogConnectingUtil.getUI().ifPresent(ui -> 
					   VirtualUtil.access(ui, (Command) () -> {
						   this.dialogConnectingUtil.setProgressValue(DialogConnectingUtil.PROGRESS_STOP);
							ui.push();
					}));
				}
				// Reaching the full value of 10 ends the wait early.
				if (this.dialogConnectingUtil.getProgressValue() >= 10) {
					break;
				}
				timer += SLEEP_INTERVAL;
			}
			TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL_CLOSE);
			
			// The application is stopped only if it is still closing after the wait and a
			// connector was given.
			if (this.virtualUtil.isRunningApplicationInClosingProcess() && Objects.nonNull(this.connector)) {
				this.connector.stopApplication();
			}

			this.dialogConnectingUtil.getUI().ifPresent(ui -> 
			   VirtualUtil.access(ui, (Command) () -> {
				   this.dialogConnectingUtil.close();
				   ui.push();
			}));
		} catch (InterruptedException e) {
			// re-interrupt the thread.
			Thread.currentThread().interrupt();
		}
		// Release the dialog reference
		this.dialogConnectingUtil = null;
		// These flags are set even after an interruption, so waiters polling them are released.
		this.virtualUtil.setRunningApplicationClosed(Boolean.TRUE);
		this.virtualUtil.setRunningApplicationInClosingProcess(Boolean.FALSE);
	}
}
