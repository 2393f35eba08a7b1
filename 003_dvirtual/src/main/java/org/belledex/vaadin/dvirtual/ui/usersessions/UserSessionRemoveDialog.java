/*
 * Confirmation dialog for removing user sessions that only sets the translated message, cancel and
 * remove texts. Unlike the server and user dialogs, it registers no remove click listener of its
 * own.
 */
package org.belledex.vaadin.dvirtual.ui.usersessions;

import org.belledex.vaadin.dvirtual.utils.VirtualUtil;
import org.belledex.vaadin.dvirtual.utils.dialog.DialogRemoveUtil;

public class UserSessionRemoveDialog extends DialogRemoveUtil {

	private static final long serialVersionUID = 1329706882442338173L;

	public UserSessionRemoveDialog(VirtualUtil virtualUtil) {
		setMessage(virtualUtil.getTranslation("users_session.remove"));
		setCloseButtonText(virtualUtil.getTranslation("button.cancel"));
		setRemoveButtonText(virtualUtil.getTranslation("button.remove.users_session"));
	}

}
