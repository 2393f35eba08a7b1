/*
 * Confirmation dialog for removing an applications group: it sets the message and translated
 * button labels, and a click on the remove button runs the subclass's savingData before the dialog
 * closes.
 */
package org.belledex.vaadin.dvirtual.ui.applicationgroups;

import com.vaadin.flow.component.ClickEvent;
import com.vaadin.flow.component.ComponentEventListener;
import com.vaadin.flow.component.button.Button;

import java.io.Serializable;

import org.belledex.vaadin.dvirtual.utils.VirtualUtil;
import org.belledex.vaadin.dvirtual.utils.dialog.DialogRemoveUtil;

public abstract class ApplicationsGroupRemoveDialog extends DialogRemoveUtil {

	private static final long serialVersionUID = -8720667727710838942L;

	// Constructor
	public ApplicationsGroupRemoveDialog(String message, VirtualUtil virtualUtil) {
		super();

		setMessage(message);

		setCloseButtonText(virtualUtil.getTranslation("button.cancel"));
		setRemoveButtonText(virtualUtil.getTranslation("button.remove.applications_group"));
		// The intersection cast makes the listener lambda Serializable, to match the serializable
		// component that holds it.
		setDeleteButtonClickListener((ComponentEventListener<ClickEvent<Button>> & Serializable) event -> {
			savingData();

			close();
		});
	}

	/**
	 * Runs on each remove click, before the dialog closes.
	 */
	public abstract void savingData();
}
