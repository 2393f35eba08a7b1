/*
 * Holds the group and name under which the current query is saved, both prefilled, followed by six
 * small buttons. The one listener given to addClickListener serves every button, so it must
 * compare the clicked button's caption with the BUTTON_ constants to decide what to do.
 */
package org.belledex.vaadin.dquery.ui;

import com.vaadin.server.FontAwesome;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.TextField;
import com.vaadin.ui.themes.ValoTheme;

/**
 * The actions on the query: the group and name it is saved under, and buttons told apart by their caption.
 */
public class SqlMenu extends HorizontalLayout {

	private static final long serialVersionUID = 6093413946004420216L;

	public static final String BUTTON_CLEAR = "New";
	public static final String BUTTON_EXPORT = "Export JSON";
	public static final String BUTTON_FUNCTIONS = "Functions";
	public static final String BUTTON_IMPORT = "Import JSON";
	public static final String BUTTON_REMOVE = "Remove query";
	public static final String BUTTON_SAVE = "Save query";

	private final TextField queryGroup = new TextField();
	private final TextField queryName = new TextField();

	public SqlMenu() {
		setSpacing(true);
		setMargin(true);
		queryGroup.setInputPrompt("Group");
		queryGroup.setValue("queries");
		queryName.setInputPrompt("Name");
		queryName.setValue("query");
		// The two fields are added before any button, which lets addClickListener skip exactly the
		// first two components.
		for (TextField field : new TextField[] { queryGroup, queryName }) {
			field.addStyleName(ValoTheme.TEXTFIELD_SMALL);
			addComponent(field);
		}
		addButton(BUTTON_SAVE, FontAwesome.SAVE);
		addButton(BUTTON_REMOVE, FontAwesome.TRASH);
		addButton(BUTTON_CLEAR, FontAwesome.FILE_O);
		addButton(BUTTON_FUNCTIONS, FontAwesome.CALCULATOR);
		addButton(BUTTON_EXPORT, FontAwesome.DOWNLOAD);
		addButton(BUTTON_IMPORT, FontAwesome.UPLOAD);
	}

	private void addButton(String caption, FontAwesome icon) {
		Button button = new Button(caption, icon);
		button.addStyleName(ValoTheme.BUTTON_SMALL);
		addComponent(button);
		setComponentAlignment(button, Alignment.MIDDLE_LEFT);
	}

	public String getQueryGroup() {
		return queryGroup.getValue();
	}

	public String getQueryName() {
		return queryName.getValue();
	}

	public void setQuery(String group, String name) {
		queryGroup.setValue(group);
		queryName.setValue(name);
	}

	/**
	 * Adds the listener to every button.
	 */
	public void addClickListener(Button.ClickListener clickListener) {
		// Starts at index 2 to pass over the group and name fields; every later component is cast
		// to Button, so anything added after the buttons must be a button too.
		for (int index = 2; index < getComponentCount(); index++) {
			((Button) getComponent(index)).addClickListener(clickListener);
		}
	}
}
