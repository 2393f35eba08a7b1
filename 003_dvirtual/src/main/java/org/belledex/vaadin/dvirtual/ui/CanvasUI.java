/*
 * Builds a full-size layout with a centred logo image above an expanding div that has a random
 * numeric id; callers read the div and its id back through the getters.
 */
package org.belledex.vaadin.dvirtual.ui;

import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Image;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;

public class CanvasUI extends VerticalLayout {

	// Constant
	private static final long serialVersionUID = -4925143653707285512L;
	private static final int RANDOM_STRING_LENGTH = 12;
	private static final String ATTRIBUTE_CONTEXT_MENU = "oncontextmenu";
	private static final String ATTRIBUTE_CONTEXT_MENU_VALUE = "return false;";
	private static final String CANVAS_TESTING_ID = "testing-";
	private static final String CLASS_CANVAS_DIV = "canvas-div";
	private static final String CLASS_CANVAS_UI = "canvas-ui";
	private static final String IMAGE = "frontend/img/dVirtual.png";
	private static final String IMAGE_ALT = "";

	// Variable
	private String canvasId = null;
	private Div canvasDiv = null;

	// Constructor
	public CanvasUI(boolean testing) {
		super();
		// Margin, padding and spacing are turned off so the div reaches the layout's edges.
		setMargin(false);
		setPadding(false);
		setSpacing(false);
		addClassName(CLASS_CANVAS_UI);

		Image image = new Image(IMAGE, IMAGE_ALT);
		add(image);
		setHorizontalComponentAlignment(Alignment.CENTER, image);
		setJustifyContentMode(JustifyContentMode.CENTER);

		// The id is twelve random digits; in testing mode it becomes "testing-" followed by those
		// twelve digits.
		canvasId = RandomStringUtils.randomNumeric(RANDOM_STRING_LENGTH);
		canvasId = testing ? StringUtils.join(CANVAS_TESTING_ID, canvasId) : canvasId;

		canvasDiv = new Div();
		canvasDiv.setId(canvasId);
		canvasDiv.setSizeFull();
		
		// Setting oncontextmenu to "return false;" stops the browser's right-click menu from
		// opening over the div.
		canvasDiv.getElement().setAttribute(ATTRIBUTE_CONTEXT_MENU, ATTRIBUTE_CONTEXT_MENU_VALUE);
		canvasDiv.addClassName(CLASS_CANVAS_DIV);

		add(canvasDiv);
		// expand makes the div take all the height left below the image.
		expand(canvasDiv);
	}

	// Getter
	public Div getCanvasDiv() {
		return canvasDiv;
	}

	public String getCanvasId() {
		return canvasId;
	}
}
