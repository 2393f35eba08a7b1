/*
 * Fixed-size error dialog that shows a red bomb icon beside the given message on one vertically
 * centred row. The message goes into a Label, so it appears as plain text, unlike the message
 * areas of the sibling dialogs, which render HTML. No button is added here, so closing depends on
 * the inherited dialog behaviour or on the caller.
 */
package org.belledex.vaadin.dvirtual.utils.dialog;

import com.vaadin.flow.component.html.Label;
import com.vaadin.flow.component.icon.Icon;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;

import org.belledex.vaadin.dvirtual.utils.dialog.common.DialogUtil;

public class DialogErrorUtil extends DialogUtil {

	private static final long serialVersionUID = -8470555752877541909L;

	/**
	 * Ready-made message that callers can pass to the constructor when dVirtual is not
	 * initialized.
	 */
	public static final String ERROR_DVIRTUAL = "Cannot continue, dVirtual not initialized!";

	private static final String HEIGHT = "80px";
	private static final String ICON_SIZE = "42px";
	private static final String WIDTH = "400px";

	private static final String STYLE_COLOR = "color";
	private static final String STYLE_COLOR_VALUE = "red";

	private static final String STYLE_FONT_SIZE = "font-size";
	private static final String STYLE_FONT_SIZE_VALUE = "16px";

	public DialogErrorUtil(String errorMessage) {
		super();

		setWidth(WIDTH);
		setHeight(HEIGHT);

		Icon icon = new Icon(VaadinIcon.BOMB);
		icon.setSize(ICON_SIZE);
		icon.getElement().getStyle()//
			.set(STYLE_COLOR, STYLE_COLOR_VALUE);

		Label errorLabel = new Label(errorMessage);
		errorLabel.getElement().getStyle()//
			.set(STYLE_COLOR, STYLE_COLOR_VALUE)//
			.set(STYLE_FONT_SIZE, STYLE_FONT_SIZE_VALUE);

		HorizontalLayout errorLayout = new HorizontalLayout();
		// Vertical centring keeps the 42px icon and the 16px text on a shared midline.
		errorLayout.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.CENTER);
		errorLayout.setSizeFull();
		errorLayout.add(icon, errorLabel);

		add(errorLayout);
	}
}
