/*
 * Base for edit dialogs: the dialog sizes itself to its content and closes on Esc. It also keeps a
 * form layout slot that subclasses fill through the protected accessors. The slot starts null and
 * is not added to the dialog here, so a subclass must both set it and place it.
 */
package org.belledex.vaadin.dvirtual.utils.dialog;

import com.vaadin.flow.component.formlayout.FormLayout;

import org.belledex.vaadin.dvirtual.utils.dialog.common.DialogUtil;

public class DialogEditUtil extends DialogUtil {

	private static final long serialVersionUID = 4986112828653158864L;

	private static final String DIALOG_HEIGHT = "auto";
	private static final String DIALOG_WIDTH = "auto";

	private FormLayout formLayout = null;

	public DialogEditUtil() {
		super();

		setCloseOnEsc(true);
		setWidth(DIALOG_WIDTH);
		setHeight(DIALOG_HEIGHT);
	}

	protected FormLayout getFormLayout() {
		return formLayout;
	}

	protected void setFormLayout(FormLayout formLayout) {
		this.formLayout = formLayout;
	}
}
