/*
 * Confirmation dialog for removals: a blue question icon sits beside an HTML message, above a
 * remove button and a close button, all capped at 600px wide. The constructor builds the layout
 * with empty button texts. Callers then supply the message, both labels and the remove action
 * through the setters before opening it. Close always closes the dialog, while remove only runs
 * the listeners added to it. Both buttons disable themselves on click, so a second click cannot
 * fire while the first is handled.
 */
package org.belledex.vaadin.dvirtual.utils.dialog;

import com.vaadin.flow.component.ClickEvent;
import com.vaadin.flow.component.ComponentEventListener;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.icon.Icon;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;

import org.belledex.vaadin.dvirtual.utils.dialog.common.DialogUtil;

public abstract class DialogRemoveUtil extends DialogUtil {

	private static final long serialVersionUID = 2884930698429525948L;

	private static final String ATTRIBUTE_CLASS_BUTTON_VALUE = "primary";
	private static final String ATTRIBUTE_THEME = "theme";
	private static final String ATTRIBUTE_THEME_VALUE = "dark";

	private static final String DIALOG_HEIGHT = "auto";
	private static final String DIALOG_WIDTH = "auto";

	private static final String INNER_HTML = "innerHTML";

	private static final String STYLE_COLOR = "color";
	private static final String STYLE_COLOR_VALUE = "rgb(42, 127, 239)";

	private static final String STYLE_FONT_SIZE = "font-size";
	private static final String STYLE_FONT_SIZE_VALUE = "16px";

	private static final String STYLE_ICON_SIZE = "42px";

	private static final String STYLE_MARGIN_BOTTOM = "margin-bottom";
	private static final String STYLE_MARGIN_LEFT = "margin-left";
	private static final String STYLE_MARGIN_RIGHT = "margin-right";
	private static final String STYLE_MARGIN_VALUE = "0px";

	private static final String STYLE_MAX_WIDTH = "max-width";

	private static final String STYLE_PADDING_BOTTOM = "padding-bottom";
	private static final String STYLE_PADDING_LEFT = "padding-left";
	private static final String STYLE_PADDING_RIGHT = "padding-right";
	private static final String STYLE_PADDING_VALUE = "0px";

	private static final String STYLE_WIDTH = "width";
	private static final String STYLE_WIDTH_100PERCENT_VALUE = "100%";
	private static final String STYLE_WIDTH_50PX_VALUE = "50px";
	private static final String STYLE_WIDTH_600PX_VALUE = "600px";

	/**
	 * Kept as fields so the setters can fill in text and listeners after construction.
	 */
	private Button closeButton = null;
	private Button removeButton = null;
	private Div messageDiv = null;

	public DialogRemoveUtil() {
		super();

		setCloseOnEsc(true);
		setWidth(DIALOG_WIDTH);
		setHeight(DIALOG_HEIGHT);

		Icon icon = new Icon(VaadinIcon.QUESTION_CIRCLE_O);
		icon.setSize(STYLE_ICON_SIZE);
		icon.getStyle()//
			.set(STYLE_COLOR, STYLE_COLOR_VALUE)//
			.set(STYLE_WIDTH, STYLE_WIDTH_50PX_VALUE);

		messageDiv = new Div();
		messageDiv.getElement().getStyle()//
			.set(STYLE_FONT_SIZE, STYLE_FONT_SIZE_VALUE);

		HorizontalLayout messageLayout = new HorizontalLayout(icon, messageDiv);
		messageLayout.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.CENTER);
		messageLayout.setSizeFull();

		removeButton = new Button();
		// Autofocus on remove means pressing Enter right after opening confirms the removal rather
		// than cancelling.
		removeButton.addClassName(ATTRIBUTE_CLASS_BUTTON_VALUE);
		removeButton.setAutofocus(true);
		// After one click the button stays disabled until code re-enables it, so each opening
		// allows one removal attempt unless a handler turns it back on.
		removeButton.setDisableOnClick(true);
		removeButton.getElement().setAttribute(ATTRIBUTE_THEME, ATTRIBUTE_THEME_VALUE);
		removeButton.getStyle()//
			.set(STYLE_MARGIN_LEFT, STYLE_MARGIN_VALUE);

		closeButton = new Button();
		closeButton.setDisableOnClick(true);
		closeButton.getElement().setAttribute(ATTRIBUTE_THEME, ATTRIBUTE_THEME_VALUE);
		// Only close gets a listener here; remove gets none, so removing does not close the dialog
		// unless the supplied listener does.
		closeButton.addClickListener(event -> DialogRemoveUtil.this.close());

		HorizontalLayout buttonsLayout = new HorizontalLayout(removeButton, closeButton);
		buttonsLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.CENTER);
		buttonsLayout.setMargin(true);
		buttonsLayout.setPadding(true);
		buttonsLayout.setSpacing(true);
		buttonsLayout.setWidth(STYLE_WIDTH_100PERCENT_VALUE);
		// As in the info dialog, bottom, left and right margins and padding are zeroed, leaving
		// only the top gap above the buttons.
		buttonsLayout.getStyle()//
			.set(STYLE_MARGIN_BOTTOM, STYLE_MARGIN_VALUE)//
			.set(STYLE_MARGIN_LEFT, STYLE_MARGIN_VALUE)//
			.set(STYLE_MARGIN_RIGHT, STYLE_MARGIN_VALUE)//
			.set(STYLE_PADDING_BOTTOM, STYLE_PADDING_VALUE)//
			.set(STYLE_PADDING_LEFT, STYLE_PADDING_VALUE)//
			.set(STYLE_PADDING_RIGHT, STYLE_PADDING_VALUE);

		VerticalLayout mainLayout = new VerticalLayout(messageLayout, buttonsLayout);
		mainLayout.setMargin(false);
		mainLayout.setPadding(false);
		mainLayout.setSpacing(true);
		mainLayout.setSizeUndefined();
		mainLayout.setWidth(STYLE_WIDTH_100PERCENT_VALUE);
		// Caps the content at 600px so long messages wrap instead of widening the auto-sized
		// dialog.
		mainLayout.getStyle()//
			.set(STYLE_MAX_WIDTH, STYLE_WIDTH_600PX_VALUE);

		add(mainLayout);
	}

	/**
	 * The message is set as innerHTML, so it may carry markup; until this is called the message
	 * area is empty.
	 */
	public void setMessage(String message) {
		messageDiv.getElement().setProperty(INNER_HTML, message);
	}

	public void setCloseButtonText(String text) {
		closeButton.setText(text);
	}

	/**
	 * Each call adds another listener rather than replacing one, so calling it twice makes one
	 * click run both.
	 */
	public void setDeleteButtonClickListener(ComponentEventListener<ClickEvent<Button>> listener) {
		removeButton.addClickListener(listener);
	}

	/**
	 * Both buttons start without text, so this and setCloseButtonText need calling before the
	 * dialog is shown.
	 */
	public void setRemoveButtonText(String text) {
		removeButton.setText(text);
	}
}
