/*
 * Runnable whose run simply calls the subclass-implemented openDialogWindow.
 */
package org.belledex.vaadin.dvirtual.runners;

public abstract class OpenDialogWindowRunner implements Runnable {

	public abstract void openDialogWindow();

	@Override
	public void run() {
		openDialogWindow();
	}
}
