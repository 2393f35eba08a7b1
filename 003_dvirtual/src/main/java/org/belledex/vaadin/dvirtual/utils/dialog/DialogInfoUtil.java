/*
 * Informational dialog: a blue exclamation icon sits next to an HTML message, with one centred
 * close button below that has focus and closes the dialog. The public constructor builds the whole
 * tree. The protected one only sizes the dialog and enables Esc, leaving messageDiv and
 * buttonsLayout null for subclasses. setMessage swaps the message after construction, and
 * setButtonsVisible hides or shows the button row together with Esc closing.
 */
package org.belledex.vaadin.dvirtual.utils.dialog;

import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.icon.Icon;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;

import java.util.Objects;

import org.belledex.vaadin.dvirtual.utils.dialog.common.DialogUtil;

public class DialogInfoUtil extends DialogUtil {

	private static final long serialVersionUID = -2197890898611448857L;

	private static final String ATTRIBUTE_THEME = "theme";
	private static final String ATTRIBUTE_THEME_VALUE = "dark";

	private static final String INNER_HTML = "innerHTML";

	private static final String DIALOG_HEIGHT = "auto";
	private static final String DIALOG_WIDTH = "auto";

	private static final String STYLE_COLOR = "color";
	private static final String STYLE_COLOR_VALUE = "rgb(42, 127, 239)";

	private static final String STYLE_FONT_SIZE = "font-size";
	private static final String STYLE_FONT_SIZE_VALUE = "16px";
	private static final String STYLE_ICON_SIZE = "42px";

	private static final String STYLE_MARGIN_BOTTOM = "margin-bottom";
	private static final String STYLE_MARGIN_LEFT = "margin-left";
	private static final String STYLE_MARGIN_RIGHT = "margin-right";
	private static final String STYLE_MARGIN_VALUE = "0px";

	private static final String STYLE_PADDING_BOTTOM = "padding-bottom";
	private static final String STYLE_PADDING_LEFT = "padding-left";
	private static final String STYLE_PADDING_RIGHT = "padding-right";
	private static final String STYLE_PADDING_VALUE = "0px";

	private static final String STYLE_WIDTH_100PERCENT_VALUE = "100%";

	/**
	 * Both fields are set only by the public constructor; they stay null when a subclass goes
	 * through the protected constructor.
	 */
	private HorizontalLayout buttonsLayout = null;
	private Div messageDiv = null;

	protected DialogInfoUtil() {
		super();

		setCloseOnEsc(true);
		setWidth(DIALOG_WIDTH);
		setHeight(DIALOG_HEIGHT);
	}

	public DialogInfoUtil(String message, String closeButtonText) {
		this();

		Icon icon = new Icon(VaadinIcon.EXCLAMATION_CIRCLE_O);
		icon.setSize(STYLE_ICON_SIZE);
		icon.getElement().getStyle()//
			.set(STYLE_COLOR, STYLE_COLOR_VALUE);

		messageDiv = new Div();
		messageDiv.getElement().getStyle()//
			.set(STYLE_FONT_SIZE, STYLE_FONT_SIZE_VALUE);
		// The message is written as innerHTML, so markup in it is rendered rather than shown as
		// literal text.
		messageDiv.getElement().setProperty(INNER_HTML, message);

		HorizontalLayout messageDivLayout = new HorizontalLayout(icon, messageDiv);
		messageDivLayout.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.CENTER);
		messageDivLayout.setSizeFull();

		HorizontalLayout messageLayout = new HorizontalLayout();
		messageLayout.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.CENTER);
		messageLayout.setSizeFull();
		messageLayout.add(icon, messageDivLayout);

		Button closeButton = new Button(closeButtonText, event -> close());
		// With focus on the only button, Enter or Space closes the dialog straight after it opens.
		closeButton.setAutofocus(true);
		closeButton.getElement().setAttribute(ATTRIBUTE_THEME, ATTRIBUTE_THEME_VALUE);

		buttonsLayout = new HorizontalLayout(closeButton);
		buttonsLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.CENTER);
		buttonsLayout.setMargin(true);
		buttonsLayout.setPadding(true);
		buttonsLayout.setSpacing(true);
		buttonsLayout.setWidth(STYLE_WIDTH_100PERCENT_VALUE);
		// Margin and padding are first switched on, then zeroed on the bottom, left and right, so
		// only the top spacing separates the button row from the message.
		buttonsLayout.getElement().getStyle()//
			.set(STYLE_MARGIN_BOTTOM, STYLE_MARGIN_VALUE)//
			.set(STYLE_MARGIN_LEFT, STYLE_MARGIN_VALUE)//
			.set(STYLE_MARGIN_RIGHT, STYLE_MARGIN_VALUE)//
			.set(STYLE_PADDING_BOTTOM, STYLE_PADDING_VALUE)//
			.set(STYLE_PADDING_LEFT, STYLE_PADDING_VALUE)//
			.set(STYLE_PADDING_RIGHT, STYLE_PADDING_VALUE);

		VerticalLayout mainLayout = new VerticalLayout();
		mainLayout.setMargin(false);
		mainLayout.setPadding(false);
		mainLayout.setSpacing(true);
		mainLayout.setSizeUndefined();
		mainLayout.setWidth(STYLE_WIDTH_100PERCENT_VALUE);
		mainLayout.add(messageLayout, buttonsLayout);

		add(mainLayout);
	}

	/**
	 * Hiding the buttons also turns off Esc, so the keyboard cannot dismiss the dialog while the
	 * close button is gone; showing them turns Esc back on. The null check covers subclasses built
	 * without the button row, where only the Esc setting changes.
	 */
	public void setButtonsVisible(boolean visible) {
		setCloseOnEsc(visible);
		if (Objects.nonNull(buttonsLayout))
			buttonsLayout.setVisible(visible);
	}

	/**
	 * Depends on messageDiv, which only the public constructor creates. The new text replaces the
	 * previous content and is rendered as HTML.
	 */
	public void setMessage(String message) {
		messageDiv.getElement().setProperty(INNER_HTML, message);
	}
}
