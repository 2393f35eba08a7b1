/*
 * Shows the servers in a single-selection grid with a text filter per column, and passes the
 * chosen servers to the subclass through setSelectedServers before closing. The select button
 * sends the selected row, a double click sends the clicked row, and the auto button sends the
 * whole list in random order. The constructor copies the incoming list once, and the grid's data
 * provider and the auto button share that copy. Attaching and detaching the dialog run page
 * scripts around the clipboard and the bars.
 */
package org.belledex.vaadin.dvirtual.ui.bars.applications;

import com.vaadin.flow.component.AbstractField;
import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.ClickEvent;
import com.vaadin.flow.component.ComponentEventListener;
import com.vaadin.flow.component.DetachEvent;
import com.vaadin.flow.component.HasValue;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.formlayout.FormLayout;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.grid.HeaderRow;
import com.vaadin.flow.component.grid.ItemDoubleClickEvent;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.data.provider.ListDataProvider;
import com.vaadin.flow.data.selection.SelectionListener;
import com.vaadin.flow.data.value.ValueChangeMode;
import com.vaadin.flow.function.SerializablePredicate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.belledex.vaadin.dvirtual.database.data.ServerData;
import org.belledex.vaadin.dvirtual.utils.VirtualUtil;
import org.belledex.vaadin.dvirtual.utils.dialog.common.DialogUtil;

/**
 * The Class SelectServerDialog.
 */
public abstract class SelectServerDialog extends DialogUtil {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 2888747991258404837L;

	/** The Constant FORM_COLUMNS. */
	private static final int FORM_COLUMNS = 1;

	/** The Constant GRID_PAGE_SIZE. */
	private static final int GRID_PAGE_SIZE = 50;

	/** The Constant ATTRIBUTE_CLASS_BUTTON_VALUE. */
	private static final String ATTRIBUTE_CLASS_BUTTON_VALUE = "primary";

	/** The Constant ATTRIBUTE_THEME. */
	private static final String ATTRIBUTE_THEME = "theme";

	/** The Constant ATTRIBUTE_THEME_VALUE. */
	private static final String ATTRIBUTE_THEME_VALUE = "dark";

	/** The Constant DIALOG_CLASS. */
	private static final String DIALOG_CLASS = "edit-dialog";

	/** The Constant DIALOG_HEIGHT. */
	private static final String DIALOG_HEIGHT = "auto";

	/** The Constant DIALOG_WIDTH. */
	private static final String DIALOG_WIDTH = "auto";

	/** The Constant FORM_MINIMAL_WIDTH. */
	private static final String FORM_MINIMAL_WIDTH = "0";

	/** The Constant STYLE_DISPLAY. */
	private static final String STYLE_DISPLAY = "display";

	/** The Constant STYLE_DISPLAY_VALUE. */
	private static final String STYLE_DISPLAY_VALUE = "grid";

	/** The Constant STYLE_MARGIN_BOTTOM. */
	private static final String STYLE_MARGIN_BOTTOM = "margin-bottom";

	/** The Constant STYLE_MARGIN_LEFT. */
	private static final String STYLE_MARGIN_LEFT = "margin-left";

	/** The Constant STYLE_MARGIN_RIGHT. */
	private static final String STYLE_MARGIN_RIGHT = "margin-right";

	/** The Constant STYLE_MARGIN_0PX_VALUE. */
	private static final String STYLE_MARGIN_0PX_VALUE = "0px";

	/** The Constant STYLE_MARGIN_1PX_VALUE. */
	private static final String STYLE_MARGIN_1PX_VALUE = "1px";

	/** The Constant STYLE_PADDING_BOTTOM. */
	private static final String STYLE_PADDING_BOTTOM = "padding-bottom";

	/** The Constant STYLE_PADDING_LEFT. */
	private static final String STYLE_PADDING_LEFT = "padding-left";

	/** The Constant STYLE_PADDING_RIGHT. */
	private static final String STYLE_PADDING_RIGHT = "padding-right";

	/** The Constant STYLE_PADDING_VALUE. */
	private static final String STYLE_PADDING_VALUE = "0px";

	/** The Constant STYLE_WIDTH_100PERCENT_VALUE. */
	private static final String STYLE_WIDTH_100PERCENT_VALUE = "100%";

	/** The Constant STYLE_WIDTH_150PX_VALUE. */
	private static final String STYLE_WIDTH_150PX_VALUE = "150px";

	/** The server datas. */
	private transient List<ServerData> serverDatas = null;

	/** The form layout. */
	private FormLayout formLayout = null;

	/** The server grid. */
	private Grid<ServerData> serverGrid = null;

	/** The data provider. */
	private ListDataProvider<ServerData> dataProvider = null;

	/**
	 * Instantiates a new select server dialog.
	 */
	private SelectServerDialog() {
		// Esc closes the dialog without calling setSelectedServers, just like the close button.
		// This constructor is reached only through this() in the public constructor.
		setCloseOnEsc(true);
		setWidth(DIALOG_WIDTH);
		setHeight(DIALOG_HEIGHT);
	}

	/**
	 * Instantiates a new select server dialog.
	 *
	 * @param serverDatas the server datas list
	 * @param virtualUtil the virtual instance basic helper
	 */
	public SelectServerDialog(List<ServerData> serverDatas, VirtualUtil virtualUtil) {
		// Applies the Esc handling and the automatic size before any content is built.
		this();
		final Button autoSelectServerButton = new Button(virtualUtil.getTranslation("button.apllications.server.auto"),
				(ComponentEventListener<ClickEvent<Button>> & Serializable) event -> {
					// Shuffles the dialog's own copy in place, so the caller's list keeps its
					// order. The column filters are not applied, so servers hidden by a filter are
					// still passed on. For example, [a, b, c] may arrive as [c, a, b].
					Collections.shuffle(this.serverDatas);
					setSelectedServers(this.serverDatas);
					close();
				});
		// Disabling on click stops a quick second click from calling setSelectedServers twice
		// before close takes effect.
		autoSelectServerButton.setDisableOnClick(true);
		autoSelectServerButton.getElement().setAttribute(ATTRIBUTE_THEME, ATTRIBUTE_THEME_VALUE);
		final Button closeButton = new Button(virtualUtil.getTranslation("button.close"),
				(ComponentEventListener<ClickEvent<Button>> & Serializable) event -> {
					close();
				});
		closeButton.setDisableOnClick(true);
		closeButton.getElement().setAttribute(ATTRIBUTE_THEME, ATTRIBUTE_THEME_VALUE);
		final Button selectServerButton = new Button(virtualUtil.getTranslation("button.apllications.server"),
				(ComponentEventListener<ClickEvent<Button>> & Serializable) event -> {
					// Single selection mode makes this list hold at most one server. The selection
					// listener keeps the button disabled while it would be empty.
					setSelectedServers(new ArrayList<>(serverGrid.getSelectedItems()));
					close();
				});
		selectServerButton.setDisableOnClick(true);
		// Starts disabled because nothing is selected yet. The selection listener enables it.
		selectServerButton.setEnabled(false);
		selectServerButton.addClassName(ATTRIBUTE_CLASS_BUTTON_VALUE);
		selectServerButton.getElement().setAttribute(ATTRIBUTE_THEME, ATTRIBUTE_THEME_VALUE);
		selectServerButton.getStyle().set(STYLE_MARGIN_LEFT, STYLE_MARGIN_0PX_VALUE);
		final HorizontalLayout buttonsLayout = new HorizontalLayout(selectServerButton, autoSelectServerButton,
				closeButton);
		buttonsLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.CENTER);
		buttonsLayout.setMargin(true);
		buttonsLayout.setPadding(true);
		buttonsLayout.setSpacing(true);
		buttonsLayout.setWidth(STYLE_WIDTH_100PERCENT_VALUE);
		buttonsLayout.getStyle().set(STYLE_MARGIN_BOTTOM, STYLE_MARGIN_0PX_VALUE)
				.set(STYLE_MARGIN_LEFT, STYLE_MARGIN_0PX_VALUE).set(STYLE_MARGIN_RIGHT, STYLE_MARGIN_0PX_VALUE)
				.set(STYLE_PADDING_BOTTOM, STYLE_PADDING_VALUE).set(STYLE_PADDING_LEFT, STYLE_PADDING_VALUE)
				.set(STYLE_PADDING_RIGHT, STYLE_PADDING_VALUE);
		// The defensive copy lets the shuffle above reorder servers without touching the list the
		// caller passed in. The data provider is built on this same copy.
		this.serverDatas = new ArrayList<>(serverDatas);
		dataProvider = new ListDataProvider<>(this.serverDatas);
		serverGrid = new Grid<>();
		serverGrid.setDataProvider(dataProvider);
		serverGrid.setPageSize(GRID_PAGE_SIZE);
		// Single mode is what limits the select button and the double click to one server each.
		serverGrid.setSelectionMode(Grid.SelectionMode.SINGLE);
		serverGrid.getStyle().set(STYLE_DISPLAY, STYLE_DISPLAY_VALUE)
				.set(STYLE_MARGIN_LEFT, STYLE_MARGIN_1PX_VALUE)
				.set(STYLE_MARGIN_RIGHT, STYLE_MARGIN_1PX_VALUE);
		serverGrid.addItemDoubleClickListener(
				(ComponentEventListener<ItemDoubleClickEvent<ServerData>> & Serializable) event -> {
					// A double click skips the selection and the button state, and sends a
					// one-element list that is built directly from the clicked row.
					setSelectedServers(new ArrayList<>(Arrays.asList(event.getItem())));
					close();
				});
		serverGrid.addSelectionListener((SelectionListener<Grid<ServerData>, ServerData> & Serializable) event -> {
			// The button is enabled exactly while the selection is non-empty, so deselecting the
			// row disables it again.
			selectServerButton.setEnabled(CollectionUtils.isNotEmpty(event.getAllSelectedItems()));
		});
		final Grid.Column<ServerData> nameColumn = serverGrid.addColumn(ServerData::getName).setFlexGrow(1)
				.setWidth(STYLE_WIDTH_150PX_VALUE).setResizable(false).setHeader(virtualUtil.getTranslation("field.name"));
		final Grid.Column<ServerData> addressColumn = serverGrid.addColumn(ServerData::getAddress).setFlexGrow(1)
				.setWidth(STYLE_WIDTH_150PX_VALUE).setResizable(false)
				.setHeader(virtualUtil.getTranslation("field.address"));
		// The appended header row sits under the column titles and holds one filter field per
		// column.
		final HeaderRow filterRow = serverGrid.appendHeaderRow();
		final TextField nameFilter = new TextField();
		// EAGER mode fires the listener on every keystroke rather than on blur or Enter.
		nameFilter.setValueChangeMode(ValueChangeMode.EAGER);
		nameFilter.setPlaceholder(virtualUtil.getTranslation("field.filter"));
		nameFilter.setSizeFull();
		nameFilter.addValueChangeListener(
				(HasValue.ValueChangeListener<AbstractField.ComponentValueChangeEvent<TextField, String>> & Serializable) event -> {
					// Each value change adds one more predicate to the provider instead of
					// replacing the last one. Each predicate reads the field's current text when
					// it is tested, so all of them check the same text.
					// StringUtils.containsIgnoreCase returns true for empty search text, so
					// clearing the field shows every name again. It returns false for a null name,
					// so a server without a name stays hidden once any predicate has been added.
					dataProvider.addFilter((SerializablePredicate<ServerData> & Serializable) serverData -> StringUtils
							.containsIgnoreCase(serverData.getName(), nameFilter.getValue()));
				});
		filterRow.getCell(nameColumn).setComponent(nameFilter);
		final TextField addressFilter = new TextField();
		addressFilter.setValueChangeMode(ValueChangeMode.EAGER);
		addressFilter.setPlaceholder(virtualUtil.getTranslation("field.filter"));
		addressFilter.setSizeFull();
		addressFilter.addValueChangeListener(
				(HasValue.ValueChangeListener<AbstractField.ComponentValueChangeEvent<TextField, String>> & Serializable) event -> {
					// Address predicates are added to the same provider as the name predicates, so
					// a row shows only if it passes both. For example, a name filter of "web" plus
					// an address filter of "10." shows only servers matching both.
					dataProvider.addFilter((SerializablePredicate<ServerData> & Serializable) serverData -> StringUtils
							.containsIgnoreCase(serverData.getAddress(), addressFilter.getValue()));
				});
		filterRow.getCell(addressColumn).setComponent(addressFilter);
		final VerticalLayout serverGridLayout = new VerticalLayout(serverGrid);
		serverGridLayout.setMargin(false);
		serverGridLayout.setPadding(false);
		serverGridLayout.setSpacing(false);
		serverGridLayout.setSizeFull();
		// The grid and the button row are the only two form items.
		formLayout = new FormLayout(serverGridLayout, buttonsLayout);
		formLayout.setClassName(DIALOG_CLASS);
		// One column from width 0 up stacks the grid above the buttons at every dialog width.
		formLayout.setResponsiveSteps(new FormLayout.ResponsiveStep(FORM_MINIMAL_WIDTH, FORM_COLUMNS,
				FormLayout.ResponsiveStep.LabelsPosition.TOP));
		formLayout.setWidth(STYLE_WIDTH_100PERCENT_VALUE);
		add(formLayout);
	}

	/**
	 * Sets the selected servers.
	 *
	 * @param servers the new servers list selected
	 */
	public abstract void setSelectedServers(List<ServerData> servers);

	/**
	 * Turns the clipboard off while the dialog is shown.
	 */
	@Override
	protected void onAttach(AttachEvent attachEvent) {
		// The $0 placeholder passes false as the argument to a function called clipboardActive,
		// which must already exist on the page.
		attachEvent.getUI().getPage().executeJs("clipboardActive($0)", false);
	}

	/**
	 * Re-enables the bars and the clipboard when the dialog goes away.
	 */
	@Override
	protected void onDetach(DetachEvent detachEvent) {
		// Detach follows every way of closing, including Esc, the close button and the three
		// selection paths. So these two calls run once the dialog has gone, whichever way it was
		// dismissed.
		detachEvent.getUI().getPage().executeJs("disableBars($0)", false);
		detachEvent.getUI().getPage().executeJs("clipboardActive($0)", true);
	}
}
