package org.belledex.vaadin.dvirtual.runners;

import java.util.concurrent.TimeUnit;

import org.belledex.vaadin.dvirtual.client.VirtualClient;

/**
 * Runnable {@link CloseDialogChildAppConnectingUtilRunner}.
 *
 */
public abstract class CloseDialogChildAppConnectingUtilRunner implements Runnable {

	/** The Constant MAX_WAIT_INTERVAL. */
	private static final int MAX_WAIT_INTERVAL = 30000; // 30 s

	/** The Constant SLEEP_INTERVAL. */
	private static final int SLEEP_INTERVAL = 50; // 50 ms

	/** The Constant SLEEP_MAX_INTERVAL. */
	private static final int SLEEP_MAX_INTERVAL = 1500; // 1.5 s

	/** The virtual client. */
	private VirtualClient virtualClient = null;

	/**
	 * Constructs a new close dialog application connection util.
	 *
	 * @param virtualClient the virtual client
	 */
	public CloseDialogChildAppConnectingUtilRunner(final VirtualClient virtualClient) {
		this.virtualClient = virtualClient;
	}

	/**
	 * Close dialog...
	 */
	public abstract void closeDialog();

	@Override
	public void run() {
		try {
			int timer = 0;
			// Polls every 50 ms for up to 30 s. Setting the flag makes drawing visible to later
			// isDrawingStarted checks, even when only the client detected it. virtualClient must
			// not be null.
			while (timer < MAX_WAIT_INTERVAL) {
				TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);
				// Stop waiting once drawing started
				if (virtualClient.getVirtualUtil().isDrawingStarted() ||
					virtualClient.isDrawingStartedInAllDialogOrNormalWindows()) {
					virtualClient.getVirtualUtil().setDrawingStarted(Boolean.TRUE);
					break;
				}
				timer += SLEEP_INTERVAL;
			}
			// An extra 1.5 s always passes before closing, including after a timeout.
			TimeUnit.MILLISECONDS.sleep(SLEEP_MAX_INTERVAL);
		} catch (InterruptedException e) {
			// re-interrupt the thread.
			Thread.currentThread().interrupt();
		}
		// closeDialog runs even after an interruption.
		closeDialog();
	}
}
