package org.belledex.vaadin.dquery.utils;

import com.vaadin.server.Page;
import com.vaadin.ui.Notification;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Shows an error message to the user; without a current page (a test, a background import) the message is
 * only logged.
 */
public class ErrorUtil implements Serializable {

	private static final long serialVersionUID = -4391503655730458571L;

	private final String message;

	public ErrorUtil(String message) {
		this.message = message;
	}

	public void show() {
		Logger.getLogger(ErrorUtil.class.getName()).log(Level.WARNING, message);
		if (SharedUtil.isNotNull(Page.getCurrent())) {
			Notification.show(message, Notification.Type.ERROR_MESSAGE);
		}
	}
}
