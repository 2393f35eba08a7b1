/*
 * Builds names for the threads an executor creates, in the form "dVirtual-<id>-..."; when a
 * counter is on, each new thread gets the next number in its name.
 */
package org.belledex.vaadin.dvirtual.runners.factory;

import java.util.concurrent.ThreadFactory;

public class RunnerFactory implements ThreadFactory {

	// Constant
	public static final String BROWSER = "BrowserHealth";
	public static final String CONNECTOR = "Connector";
	public static final String DOWNLOAD = "DownloadFile";
	public static final String IMPORT = "ImportData";
	public static final String KEYBOARD_EVENT = "KeyboardEvent";
	public static final String UPLOAD = "UploadFile";

	// Attribute
	private static final String ID = "dVirtual-%s-%s";
	private static final String ID_COUNTER = "%s";

	// Variable
	private String name = null;
	private int counter = 0;

	// Constructor
	public RunnerFactory(String name, String id) {
		// Every thread from this factory shares one name: id "UploadFile" and name "a" give
		// "dVirtual-UploadFile-a".
		this.name = String.format(ID, id, name);
	}

	public RunnerFactory(String id, boolean withCounter) {
		this.name = String.format(ID, id, ID_COUNTER);
		this.counter = this.counter + (withCounter ? 1 : 0);
	}

	@Override
	public Thread newThread(final Runnable runnable) {
		if (counter == 0) {
			return new Thread(runnable, name);
		} else {
			// Fills the "%s" kept in the name with the current count, then increments it, giving
			// "dVirtual-Connector-1", then "dVirtual-Connector-2".
			return new Thread(runnable, String.format(name, counter++));
		}
	}
}
