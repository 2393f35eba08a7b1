/*
 * Base for subclass dialogs: 600 by 300 pixels, not closable by Escape or an outside click, and on
 * each attach it runs the page script fullScreenFinal().
 */
package org.belledex.vaadin.dvirtual.utils.dialog.common;

import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.dialog.Dialog;

public class DialogUtil extends Dialog {

	private static final long serialVersionUID = -4304868952658667477L;

	private static final String DEFAULT_HEIGHT = "300px";

	private static final String DEFAULT_WIDTH = "600px";

	protected DialogUtil() {
		setCloseOnEsc(false);
		setCloseOnOutsideClick(false);
		setWidth(DEFAULT_WIDTH);
		setHeight(DEFAULT_HEIGHT);
	}

	@Override
	protected void onAttach(final AttachEvent e) {
		e.getUI().getPage().executeJs("fullScreenFinal()");
	}

}
