/*
 * Confirmation dialog for removing one user. The message is the translated user.remove text filled
 * in with the user's name, and the remove button hands that same UserData to the subclass's
 * savingData before closing.
 */
package org.belledex.vaadin.dvirtual.ui.users;

import com.vaadin.flow.component.ClickEvent;
import com.vaadin.flow.component.ComponentEventListener;
import com.vaadin.flow.component.button.Button;

import java.io.Serializable;

import org.belledex.vaadin.dvirtual.database.data.UserData;
import org.belledex.vaadin.dvirtual.utils.VirtualUtil;
import org.belledex.vaadin.dvirtual.utils.dialog.DialogRemoveUtil;

public abstract class UserRemoveDialog extends DialogRemoveUtil {

	private static final long serialVersionUID = -4125530744751406739L;

	public UserRemoveDialog(UserData userData, VirtualUtil virtualUtil) {
		// getUserName is called during construction, so userData must be non-null when the dialog
		// is built. The lambda below captures the same object.
		setMessage(virtualUtil.getTranslation("user.remove", userData.getUserName()));
		setCloseButtonText(virtualUtil.getTranslation("button.cancel"));
		setRemoveButtonText(virtualUtil.getTranslation("button.remove.user"));
		setDeleteButtonClickListener((ComponentEventListener<ClickEvent<Button>> & Serializable) event -> {
			savingData(userData);
			close();
		});
	}

	public abstract void savingData(UserData userData);
	
}
