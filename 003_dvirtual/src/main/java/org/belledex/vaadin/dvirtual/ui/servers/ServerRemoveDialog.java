/*
 * Confirmation dialog for removing a server. It shows a message from the caller with translated
 * cancel and remove buttons, and the remove button runs the subclass's savingData and then closes
 * the dialog.
 */
package org.belledex.vaadin.dvirtual.ui.servers;

import com.vaadin.flow.component.ClickEvent;
import com.vaadin.flow.component.ComponentEventListener;
import com.vaadin.flow.component.button.Button;

import java.io.Serializable;

import org.belledex.vaadin.dvirtual.utils.VirtualUtil;
import org.belledex.vaadin.dvirtual.utils.dialog.DialogRemoveUtil;

public abstract class ServerRemoveDialog extends DialogRemoveUtil {

	private static final long serialVersionUID = -8470555752877541909L;

	public ServerRemoveDialog(String message, VirtualUtil virtualUtil) {
		setMessage(message);
		setCloseButtonText(virtualUtil.getTranslation("button.cancel"));
		setRemoveButtonText(virtualUtil.getTranslation("button.remove.server"));
		// The intersection cast makes the lambda serializable, like the dialog itself. If
		// savingData throws, close is never reached and the dialog stays open.
		setDeleteButtonClickListener((ComponentEventListener<ClickEvent<Button>> & Serializable) event -> {
			savingData();
			close();
		});
	}

	public abstract void savingData();

}
