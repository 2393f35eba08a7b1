/*
 * Builds a dialog that tests a connection to an address and port: a blue icon, a translated
 * message label and a close button that starts disabled. The constructor only assembles the layout
 * and stores the target. The test begins in onAttach, which hands the button, the label, the
 * target and the attaching UI to a ConnectionTestRunner and starts it through VirtualUtil. The
 * button and label fields are the runner's only way into the dialog's content.
 */
package org.belledex.vaadin.dvirtual.ui.servers;

import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.ClickEvent;
import com.vaadin.flow.component.ComponentEventListener;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.html.Label;
import com.vaadin.flow.component.icon.Icon;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;

import java.io.Serializable;

import org.belledex.vaadin.dvirtual.runners.ConnectionTestRunner;
import org.belledex.vaadin.dvirtual.utils.VirtualUtil;
import org.belledex.vaadin.dvirtual.utils.dialog.common.DialogUtil;

public class ServerTestDialog extends DialogUtil {

	private static final long serialVersionUID = -8763133134153019764L;
	
	private static final String ATTRIBUTE_THEME = "theme";
	private static final String ATTRIBUTE_THEME_VALUE = "dark";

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
	 * Set by the public constructor and read only in onAttach, where they are passed on to the
	 * runner.
	 */
	private Integer port = null;
	private String address = null;
	
	/**
	 * These are fields rather than locals because onAttach, which runs after construction, passes
	 * these same instances to the runner.
	 */
	private Button closeButton = null;
	private Label messageLabel = null;

	private VirtualUtil virtualUtil = null;

	/**
	 * Setup shared through this(). The sizes are left automatic so the dialog fits its content.
	 */
	private ServerTestDialog() {
		setCloseOnEsc(false);
		setWidth(DIALOG_WIDTH);
		setHeight(DIALOG_HEIGHT);
	}

	public ServerTestDialog(String address, Integer port, VirtualUtil virtualUtil) {
		this();
		
		this.address = address;
		this.port = port;
		this.virtualUtil = virtualUtil;

		Icon icon = new Icon(VaadinIcon.EXCLAMATION_CIRCLE_O);
		icon.setSize(STYLE_ICON_SIZE);
		icon.getStyle().set(STYLE_COLOR, STYLE_COLOR_VALUE);

		messageLabel = new Label(virtualUtil.getTranslation("server.test"));
		messageLabel.getStyle().set(STYLE_FONT_SIZE, STYLE_FONT_SIZE_VALUE);

		HorizontalLayout messageLayout = new HorizontalLayout();
		messageLayout.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.CENTER);
		messageLayout.setSizeFull();
		messageLayout.add(icon, messageLabel);

		closeButton = new Button(virtualUtil.getTranslation("button.close"),
				(ComponentEventListener<ClickEvent<Button>> & Serializable) event -> {
					close();
				});
		// Esc closing is off and this button starts disabled, so neither way dismisses the dialog
		// until the button is enabled again.
		closeButton.setEnabled(false);
		closeButton.getElement().setAttribute("theme", "dark");

		HorizontalLayout buttonsLayout = new HorizontalLayout(closeButton);
		buttonsLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.CENTER);
		// Margin and padding are switched on here, but the style below sets the bottom, left and
		// right sides to zero. Only the top margin and top padding remain to separate the button
		// from the message.
		buttonsLayout.setMargin(true);
		buttonsLayout.setPadding(true);
		buttonsLayout.setSpacing(true);
		buttonsLayout.setWidth(STYLE_WIDTH_100PERCENT_VALUE);
		buttonsLayout.getStyle()
			.set(STYLE_MARGIN_BOTTOM, STYLE_MARGIN_VALUE)
			.set(STYLE_MARGIN_LEFT, STYLE_MARGIN_VALUE)
			.set(STYLE_MARGIN_RIGHT, STYLE_MARGIN_VALUE)
			.set(STYLE_PADDING_BOTTOM, STYLE_PADDING_VALUE)
			.set(STYLE_PADDING_LEFT, STYLE_PADDING_VALUE)
			.set(STYLE_PADDING_RIGHT, STYLE_PADDING_VALUE);

		VerticalLayout mainLayout = new VerticalLayout();
		mainLayout.setMargin(false);
		mainLayout.setPadding(false);
		mainLayout.setSpacing(true);
		// The width set next replaces the undefined width, so the layout ends up full width with
		// an undefined height.
		mainLayout.setSizeUndefined();
		mainLayout.setWidth(STYLE_WIDTH_100PERCENT_VALUE);
		mainLayout.add(messageLayout, buttonsLayout);
		add(mainLayout);
	}

	/**
	 * This runs on every attach, so opening the same dialog again starts a fresh runner. The UI is
	 * taken from the attach event, which is why the runner is built here and not in the
	 * constructor.
	 */
	@Override
	protected void onAttach(AttachEvent attachEvent) {
		ConnectionTestRunner connectionTestRunner = new ConnectionTestRunner(attachEvent.getUI(), closeButton,
				messageLabel, address, port, virtualUtil);
		virtualUtil.startRunnerService(connectionTestRunner);
	}
	
}
