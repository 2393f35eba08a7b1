/*
 * Confirmation dialog for removing an application: it sets the given message and translated button
 * texts, and its remove button calls the subclass's savingData before closing the dialog.
 */
package org.belledex.vaadin.dvirtual.ui.applications;

import org.belledex.vaadin.dvirtual.utils.VirtualUtil;
import org.belledex.vaadin.dvirtual.utils.dialog.DialogRemoveUtil;

public abstract class ApplicationRemoveDialog extends DialogRemoveUtil {

	private static final long serialVersionUID = -8470555752877541909L;

	public ApplicationRemoveDialog(final String message, final VirtualUtil virtualUtil) {
		super();
		setMessage(message);
		setCloseButtonText(virtualUtil.getTranslation("button.cancel"));
		setRemoveButtonText(virtualUtil.getTranslation("button.remove.application"));
		setDeleteButtonClickListener(event -> {
			savingData();
			close();
		});
	}

	public abstract void savingData();

}
