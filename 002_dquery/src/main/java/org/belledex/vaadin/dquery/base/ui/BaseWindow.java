package org.belledex.vaadin.dquery.base.ui;

import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;
import com.vaadin.ui.themes.ValoTheme;

/**
 * Modal window with a context layout and OK / Cancel buttons; a click on {@link #cancelButton} closes the
 * window<br>
 *
 */
public abstract class BaseWindow extends Window {

	private static final long serialVersionUID = -3679543606821257638L;

	private static final String BUTTON_CANCEL = "Cancel";
	private static final String BUTTON_OK = "OK";
	private static final String MODAL = "modal";
	private static final String MODAL_BUTTONS = "modal-buttons";

	private Button okButton = null;
	private Button cancelButton = null;
	private HorizontalLayout buttonLayout = null;
	private VerticalLayout context = null;

	public BaseWindow() {

		// The window has no close control, so it closes only through the cancel button or a call
		// to close().
		setWidth(60, Unit.PERCENTAGE);
		setClosable(false);
		setResizable(false);
		setModal(true);
		center();

		addStyleName(MODAL);

		VerticalLayout content = new VerticalLayout();
		content.setMargin(true);
		content.setSpacing(false);
		setContent(content);

		context = new VerticalLayout();
		// MarginInfo order is top, right, bottom, left, so only a bottom margin separates the
		// fields from the buttons.
		context.setMargin(new MarginInfo(false, false, true, false));
		context.setSpacing(true);
		content.addComponent(context);

		okButton = new Button(BUTTON_OK);
		// It stays disabled until a caller enables it, and no listener is attached here.
		okButton.setEnabled(false);
		okButton.addStyleName(ValoTheme.BUTTON_SMALL);

		cancelButton = new Button(BUTTON_CANCEL);
		cancelButton.addStyleName(ValoTheme.BUTTON_SMALL);

		buttonLayout = new HorizontalLayout(okButton, cancelButton);
		buttonLayout.setWidthUndefined();
		buttonLayout.setMargin(false);
		buttonLayout.setSpacing(true);
		buttonLayout.addStyleName(MODAL_BUTTONS);

		content.addComponent(buttonLayout);

		// This listener stays when more are added through getCancelButton, so cancel always closes
		// the window besides running any added action.
		cancelButton.addClickListener(new Button.ClickListener() {

			private static final long serialVersionUID = 5329565533594945156L;

			@Override
			public void buttonClick(Button.ClickEvent event) {

				close();
			}
		});
	}

	/**
	 * Get the {@link #okButton} used as confirm option, disabled by default<br>
	 *
	 * @return {@code Button} {@link #okButton}
	 */
	public Button getOkButton() {

		return okButton;
	}

	/**
	 * Get the {@link #cancelButton} used as cancel option, default listener closes this {@link Window}<br>
	 *
	 * @return {@code Button} {@link #cancelButton}
	 */
	public Button getCancelButton() {

		return cancelButton;
	}

	/**
	 * The context of fields for processing<br>
	 *
	 * @return {@code VerticalLayout} {@link #context}
	 */
	public VerticalLayout getContext() {

		return context;
	}

	/**
	 * Add a new {@link Component} to the context<br>
	 *
	 * @param component {@link Component}
	 */
	public void addContextComponent(Component component) {

		context.addComponent(component);
	}
}
