package org.belledex.vaadin.dvirtual.runners;

import java.util.Calendar;

/**
 * {@link CheckBrowserHealthRunner} checks if the browser is alive and closes
 * the browser when the browser health-check timed out or the session expired.
 *
 */
public abstract class CheckBrowserHealthRunner implements Runnable {

	/** The check browser timeout. */
	private static final int CHECK_BROWSER_TIMEOUT = 15000; // 15 seconds

	/** The browser time. */
	private long browserTime = 0;

	/** The browser timeout. */
	private long browserTimeout = 0;

	/** The session time. */
	private long sessionTime = 0;

	/** The session timeout. */
	private long sessionTimeout = 0;

	/**
	 * Instantiates a new {@link CheckBrowserHealthRunner}.
	 *
	 * @param sessionTimeout the session timeout
	 */
	public CheckBrowserHealthRunner(long sessionTimeout) {
		// Both reference times start at construction. Unless setBrowserTime moves browserTime
		// forward, run closes the browser once more than 15000 ms have passed.
		final Calendar calendar = Calendar.getInstance();
		setBrowserTime(calendar.getTimeInMillis());
		setBrowserTimeout(CHECK_BROWSER_TIMEOUT);
		setSessionTime(calendar.getTimeInMillis());
		// The timeout is compared with millisecond differences, so sessionTimeout is in
		// milliseconds. For example, 1800000 means 30 minutes.
		setSessionTimeout(sessionTimeout);
	}

	public abstract void checkBrowser();

	/**
	 * Close Browser.
	 *
	 * @param sessionExpired whether the session expired
	 */
	public abstract void closeBrowser(boolean sessionExpired);

	/**
	 * The browser check comes first, so a stale browser reports sessionExpired false even when the
	 * session has also expired. Math.abs makes a clock set backwards count as elapsed time.
	 * checkBrowser runs only when both limits hold.
	 */
	@Override
	public void run() {
		final Calendar currentTime = Calendar.getInstance();
		if (Math.abs(currentTime.getTimeInMillis() - getBrowserTime()) > getBrowserTimeout()) {
			// No browser health-check after given time
			closeBrowser(Boolean.FALSE);
		} else if (Math.abs(currentTime.getTimeInMillis() - getSessionTime()) > getSessionTimeout()) {
			// Session expired
			closeBrowser(Boolean.TRUE);
		} else {
			checkBrowser();
		}
	}

	/**
	 * Gets the browser time.
	 *
	 * @return the browser time
	 */
	public long getBrowserTime() {
		return browserTime;
	}

	/**
	 * Sets the browser time.
	 *
	 * @param browserTime the new browser time
	 */
	public void setBrowserTime(long browserTime) {
		this.browserTime = browserTime;
	}

	/**
	 * Gets the browser timeout.
	 *
	 * @return the browser timeout
	 */
	public long getBrowserTimeout() {
		return browserTimeout;
	}

	/**
	 * Sets the browser timeout.
	 *
	 * @param browserTimeout the new browser timeout
	 */
	public void setBrowserTimeout(long browserTimeout) {
		this.browserTimeout = browserTimeout;
	}

	/**
	 * Gets the session time.
	 *
	 * @return the session time
	 */
	public long getSessionTime() {
		return sessionTime;
	}

	/**
	 * Sets the session time.
	 *
	 * @param sessionTime the new session time
	 */
	public void setSessionTime(long sessionTime) {
		this.sessionTime = sessionTime;
	}

	/**
	 * Gets the session timeout.
	 *
	 * @return the session timeout
	 */
	public long getSessionTimeout() {
		return sessionTimeout;
	}

	/**
	 * Sets the session timeout.
	 *
	 * @param sessionTimeout the new session timeout
	 */
	public void setSessionTimeout(long sessionTimeout) {
		this.sessionTimeout = sessionTimeout;
	}
}
