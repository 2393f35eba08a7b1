package org.belledex.vaadin.dvirtual.runners;

import java.util.concurrent.TimeUnit;

import org.belledex.vaadin.dvirtual.utils.VirtualUtil;

/**
 * A runnable class that waits until the running application is no longer
 * closing and then notifies that the test application is closed.
 *
 */
public abstract class CloseTestApplicationRunner implements Runnable {

	/** The Constant MAX_WAIT_INTERVAL. */
	private static final int MAX_WAIT_INTERVAL = 30000;

	/** The Constant SLEEP_INTERVAL. */
	private static final int SLEEP_INTERVAL = 100;

	/** The virtual util. */
	private VirtualUtil virtualUtil = null;

	/**
	 * Constructs a new close test application runner.
	 *
	 * @param virtualUtil the virtual util
	 */
	public CloseTestApplicationRunner(final VirtualUtil virtualUtil) {
		this.virtualUtil = virtualUtil;
	}

	@Override
	public void run() {
		try {
			// An initial pause before polling, so the total wait is at most about 30.1 s.
			TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);
			int timer = 0;

			while (MAX_WAIT_INTERVAL > timer) {
				TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);
				if (this.virtualUtil.isNotRunningApplicationInClosingProcess()) {
					break;
				}
				timer += SLEEP_INTERVAL;
			}
		} catch (InterruptedException e) {
			// re-interrupt the thread.
			Thread.currentThread().interrupt();
		}
		// Called whether closing finished, timed out or was interrupted.
		testApplicatonClosed();
	}

	/**
	 * Called when the test application is closed.
	 */
	public abstract void testApplicatonClosed();
}
