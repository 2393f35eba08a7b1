/*
 * Builds a logout confirmation dialog that shows a warning icon beside a translated message, with
 * three buttons: close the applications, leave them running, or cancel. The two application
 * buttons pass true or false to the subclass's closeAllAplications hook and then close the dialog.
 * Cancel only closes it. All labels are read from virtualUtil translations once, while the
 * constructor runs, so they stay fixed after the dialog is built. Subclasses supply only the hook.
 */
package org.belledex.vaadin.dvirtual.logout;

import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.icon.Icon;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;

import org.belledex.vaadin.dvirtual.utils.VirtualUtil;
import org.belledex.vaadin.dvirtual.utils.dialog.common.DialogUtil;

public abstract class LogOutUserDialog extends DialogUtil {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 6510571351815496003L;

	/**
	 * Added to the close-applications button as a CSS class name, not as a theme attribute value.
	 */
	private static final String ATTRIBUTE_CLASS_BUTTON_VALUE = "primary";

	private static final String ATTRIBUTE_THEME = "theme";
	
	private static final String ATTRIBUTE_THEME_VALUE = "dark";

	private static final String DIALOG_HEIGHT = "auto";

	private static final String DIALOG_WIDTH = "auto";

	private static final String INNER_HTML = "innerHTML";

	private static final String STYLE_COLOR = "color";

	private static final String STYLE_COLOR_VALUE = "rgb(42, 127, 239)";

	private static final String STYLE_FONT_SIZE = "font-size";

	private static final String STYLE_FONT_SIZE_VALUE = "var(--lumo-font-size-l)";

	private static final String STYLE_ICON_SIZE = "42px";

	private static final String STYLE_MARGIN_BOTTOM = "margin-bottom";

	private static final String STYLE_MARGIN_LEFT = "margin-left";

	private static final String STYLE_MARGIN_RIGHT = "margin-right";

	private static final String STYLE_MARGIN_VALUE = "0px";

	private static final String STYLE_MAX_WIDTH = "max-width";

	private static final String STYLE_PADDING_BOTTOM = "padding-bottom";

	private static final String STYLE_PADDING_RIGHT = "padding-right";

	private static final String STYLE_PADDING_VALUE = "0px";

	private static final String STYLE_WIDTH = "width";

	private static final String STYLE_WIDTH_100PERCENT_VALUE = "100%";
	
	private static final String STYLE_WIDTH_50PX_VALUE = "50px";

	private static final String STYLE_WIDTH_600PX_VALUE = "600px";

	
	/**
	 * Instantiates a new log out user dialog.
	 *
	 * @param virtualUtil the virtual util
	 */
	public LogOutUserDialog(final VirtualUtil virtualUtil) {
		setCloseOnEsc(true);
		setWidth(DIALOG_WIDTH);
		setHeight(DIALOG_HEIGHT);
		
		Icon icon = new Icon(VaadinIcon.EXCLAMATION_CIRCLE_O);
		// setSize makes the icon 42px wide and 42px high. The width style set next replaces the
		// width, so the icon ends up 50px wide and 42px high.
		icon.setSize(STYLE_ICON_SIZE);
		icon.getStyle()
				.set(STYLE_COLOR, STYLE_COLOR_VALUE)
				.set(STYLE_WIDTH, STYLE_WIDTH_50PX_VALUE);
		
		Div messageDiv = new Div();
		messageDiv.getElement()
				.getStyle()
				.set(STYLE_FONT_SIZE, STYLE_FONT_SIZE_VALUE);
		// The translation is set as the innerHTML property, so any markup it contains is rendered
		// as HTML instead of shown as plain text.
		messageDiv.getElement()
				.setProperty(INNER_HTML, virtualUtil.getTranslation("logut.applications"));
		
		HorizontalLayout messageLayout = new HorizontalLayout(icon, messageDiv);
		messageLayout.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.CENTER);
		messageLayout.setSizeFull();
		
		// Cancel calls only close(), so closeAllAplications is never invoked on this path.
		Button cancelButton = new Button(virtualUtil.getTranslation("button.cancel"),
										  event -> close());

		cancelButton.getElement().setAttribute(ATTRIBUTE_THEME, ATTRIBUTE_THEME_VALUE);
		
		Button closeApplicationsButton = new Button(virtualUtil.getTranslation("button.apllications.close"),
													event -> { 
																// The hook runs before close(), so it executes while
																// the dialog is still open. Passing true asks it to
																// close the applications.
																closeAllAplications(true); 
																close();
															 });
		closeApplicationsButton.addClassName(ATTRIBUTE_CLASS_BUTTON_VALUE);
		closeApplicationsButton.setAutofocus(true);
		// Disabling on click stops a second click from calling closeAllAplications again. The
		// cancel button has no such guard.
		closeApplicationsButton.setDisableOnClick(true);
		closeApplicationsButton.getElement().setAttribute(ATTRIBUTE_THEME, ATTRIBUTE_THEME_VALUE);
		closeApplicationsButton.getStyle().set(STYLE_MARGIN_LEFT, STYLE_MARGIN_VALUE);

		Button leaveApplicationsButton = new Button(virtualUtil.getTranslation("button.apllications.leave"),
													event -> { 
																// Passing false here is the only difference from the
																// close button's handler.
																closeAllAplications(false);
																close();
															 });
		leaveApplicationsButton.setDisableOnClick(true);
		leaveApplicationsButton.getElement().setAttribute(ATTRIBUTE_THEME, ATTRIBUTE_THEME_VALUE);
		
		// The buttons appear left to right as close, leave, cancel, centered in the row.
		HorizontalLayout buttonsLayout = new HorizontalLayout(closeApplicationsButton, leaveApplicationsButton, cancelButton);
		buttonsLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.CENTER);
		buttonsLayout.setMargin(true);
		buttonsLayout.setPadding(true);
		buttonsLayout.setSpacing(true);
		buttonsLayout.setWidth(STYLE_WIDTH_100PERCENT_VALUE);
		// setMargin(true) and setPadding(true) apply theme spacing on every side. These styles
		// then set the bottom, left and right margin and the bottom and right padding to zero.
		// Only the top margin and the top and left padding remain.
		buttonsLayout.getStyle()
					 .set(STYLE_MARGIN_BOTTOM, STYLE_MARGIN_VALUE)
					 .set(STYLE_MARGIN_LEFT, STYLE_MARGIN_VALUE)
					 .set(STYLE_MARGIN_RIGHT, STYLE_MARGIN_VALUE)
					 .set(STYLE_PADDING_BOTTOM, STYLE_PADDING_VALUE)
					 .set(STYLE_PADDING_RIGHT, STYLE_PADDING_VALUE);

		VerticalLayout mainLayout = new VerticalLayout(messageLayout, buttonsLayout);
		mainLayout.setMargin(false);
		mainLayout.setPadding(false);
		mainLayout.setSpacing(true);
		mainLayout.setSizeUndefined();
		mainLayout.setWidth(STYLE_WIDTH_100PERCENT_VALUE);
		// The dialog width is auto, so the content takes 100% width up to a 600px cap. Longer
		// messages wrap instead of widening the dialog past 600px.
		mainLayout.getStyle()
				  .set(STYLE_MAX_WIDTH, STYLE_WIDTH_600PX_VALUE);

		add(mainLayout);
	}

	/**
	 * Close all aplications.
	 *
	 * @param closeApplications the close applications
	 */
	public abstract void closeAllAplications(boolean closeApplications);
}
