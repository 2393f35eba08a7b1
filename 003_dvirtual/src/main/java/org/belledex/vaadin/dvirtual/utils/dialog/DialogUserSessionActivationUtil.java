/*
 * Lists a user's active sessions grouped by canvas id and lets the user reconnect to one. The
 * constructor collects the distinct canvas ids of the non-null sessions into a grid. Each row
 * shows every application sharing that canvas id, plus a connect button. Double-clicking a row or
 * pressing its connect button disables cancel and hands the canvas id to activateSession, which
 * subclasses implement. All visible texts come from the translations of the supplied VirtualUtil.
 */
package org.belledex.vaadin.dvirtual.utils.dialog;

import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Image;
import com.vaadin.flow.component.html.Label;
import com.vaadin.flow.component.icon.IronIcon;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.data.provider.ListDataProvider;
import com.vaadin.flow.data.renderer.ComponentRenderer;
import com.vaadin.flow.server.StreamResource;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.belledex.vaadin.dvirtual.database.data.IconData;
import org.belledex.vaadin.dvirtual.database.data.UserSessionData;
import org.belledex.vaadin.dvirtual.utils.VirtualUtil;
import org.belledex.vaadin.dvirtual.utils.dialog.common.DialogUtil;

public abstract class DialogUserSessionActivationUtil extends DialogUtil {

	private static final long serialVersionUID = 6416047241427562050L;

	private static final String ATTRIBUTE_THEME = "theme";
	private static final String ATTRIBUTE_THEME_VALUE = "dark";

	private static final String CLASS_ACTIVE_SESSIONS = "active-sessions";
	private static final String CLASS_ICON = "icon";
	private static final String CLASS_LABEL = "label";

	private static final String DIALOG_HEIGHT = "auto";
	private static final String DIALOG_WIDTH = "auto";

	private static final String ICON_NAME_SEPARATOR = ":";

	private static final String INNER_HTML = "innerHTML";

	private static final String STYLE_FONT_SIZE = "font-size";
	private static final String STYLE_FONT_SIZE_VALUE = "var(--lumo-font-size-l)";

	private static final String STYLE_MARGIN_BOTTOM = "margin-bottom";
	private static final String STYLE_MARGIN_LEFT = "margin-left";
	private static final String STYLE_MARGIN_RIGHT = "margin-right";
	private static final String STYLE_MARGIN_VALUE = "0px";

	private static final String STYLE_PADDING_BOTTOM = "padding-bottom";
	private static final String STYLE_PADDING_RIGHT = "padding-right";
	private static final String STYLE_PADDING_VALUE = "0px";

	private static final String STYLE_WIDTH_100PERCENT_VALUE = "100%";
	private static final String STYLE_WIDTH_150PX_VALUE = "150px";

	/**
	 * Assigned near the end of the constructor; the grid listeners read it only when clicked, and
	 * by then it is set.
	 */
	private Button cancelButton = null;

	public DialogUserSessionActivationUtil(List<UserSessionData> userSessionDatas, VirtualUtil virtualUtil) {
		super();

		setCloseOnEsc(true);
		setWidth(DIALOG_WIDTH);
		setHeight(DIALOG_HEIGHT);

		Div messageDiv = new Div();
		messageDiv.getElement().getStyle()//
			.set(STYLE_FONT_SIZE, STYLE_FONT_SIZE_VALUE);
		// The translated text is inserted as HTML.
		messageDiv.getElement().setProperty(INNER_HTML, //
			virtualUtil.getTranslation("users_session.active"));

		// Null entries are skipped; each remaining session contributes its canvas id, duplicates
		// included.
		var userSessionCanvasIds = new ArrayList<String>();
		userSessionDatas.stream()
			.filter(Objects::nonNull)
			.forEach(userSessionData -> userSessionCanvasIds.add(userSessionData.getCanvasId()));

		// distinct keeps first-occurrence order, so sessions A(c1), B(c2) and C(c1) yield the rows
		// c1 and c2.
		var existingUserSessionCanvasIds = userSessionCanvasIds.stream()
			.distinct()
			.collect(Collectors.toList());

		var dataProvider = new ListDataProvider<>(existingUserSessionCanvasIds);

		Grid<String> userSessionsGrid = new Grid<>();
		userSessionsGrid.setDataProvider(dataProvider);
		userSessionsGrid.addClassName(CLASS_ACTIVE_SESSIONS);
		// A double click activates the row's canvas id and disables cancel, so the dialog cannot
		// be closed from that button while activation runs.
		userSessionsGrid.addItemDoubleClickListener(event -> {
			cancelButton.setEnabled(false);
			activateSession(event.getItem());
		});

		// For each row the renderer rescans the full session list and adds one block per session
		// with that canvas id. With A(c1), B(c2) and C(c1), row c1 gets blocks for A and C.
		userSessionsGrid.addColumn(new ComponentRenderer<Div, String>(Div::new, (userSessionsDiv, userSessionCanvasId) -> {
			userSessionDatas.stream()
				.filter(Objects::nonNull)
				.filter(userSessionData -> StringUtils.equals(userSessionData.getCanvasId(), userSessionCanvasId))
				.forEach(userSessionData -> {
					Div userSessionDiv = new Div();

					// The application's icon is optional; without one, only the name label is
					// shown.
					IconData iconData = userSessionData.getApplicationData().getIconData();
					if (Objects.nonNull(iconData)) {
						// Without stored bytes the icon is drawn by name as an iron icon; with
						// bytes, they are served as an image resource named after the icon.
						if (Objects.isNull(iconData.getIcon())) {
							// icon name is either "collection:icon" or a single name used for both parts
							String iconName = iconData.getName();
							// For example, "vaadin:user" becomes collection "vaadin" and icon
							// "user", while "user" alone becomes "user" and "user".
							IronIcon ironIcon = new IronIcon(//
								iconName.contains(ICON_NAME_SEPARATOR) ? iconName.split(ICON_NAME_SEPARATOR)[0] : iconName,
								iconName.contains(ICON_NAME_SEPARATOR) ? iconName.split(ICON_NAME_SEPARATOR)[1] : iconName);
							ironIcon.addClassName(CLASS_ICON);
							userSessionDiv.add(ironIcon);
						} else {
							// The supplier opens a fresh stream over the same byte array on each
							// request, so the image can be fetched more than once.
							StreamResource streamResource = new StreamResource(iconData.getName(), //
								() -> new ByteArrayInputStream(iconData.getIcon()));
							Image image = new Image(streamResource, iconData.getName());
							image.addClassName(CLASS_ICON);
							userSessionDiv.add(image);
						}
					}

					Label label = new Label(userSessionData.getApplicationData().getName());
					label.addClassName(CLASS_LABEL);
					userSessionDiv.add(label);

					userSessionsDiv.add(userSessionDiv);
				});
		})).setFlexGrow(1).setResizable(false);

		// The connect column is fixed at 150px and does not grow, so the application column takes
		// the remaining width.
		userSessionsGrid.addColumn(new ComponentRenderer<>(userSessionCanvasId -> {
			Button connectButton = new Button(virtualUtil.getTranslation("button.connect"), //
				event -> {
					cancelButton.setEnabled(false);
					activateSession(userSessionCanvasId);
				});
			// Disabling on click blocks repeated activation requests from the same row's button.
			connectButton.setDisableOnClick(true);
			connectButton.setWidth(STYLE_WIDTH_100PERCENT_VALUE);

			HorizontalLayout layout = new HorizontalLayout(connectButton);
			layout.setMargin(false);
			layout.setPadding(false);
			layout.setSpacing(false);
			layout.setSizeUndefined();

			return layout;
		})).setFlexGrow(0).setWidth(STYLE_WIDTH_150PX_VALUE).setResizable(false);

		// Cancel only closes the dialog, and it disables itself on click so a repeat click is
		// ignored.
		cancelButton = new Button("", event -> close());
		cancelButton.setDisableOnClick(true);
		cancelButton.setText(virtualUtil.getTranslation("button.cancel"));
		cancelButton.getElement().setAttribute(ATTRIBUTE_THEME, ATTRIBUTE_THEME_VALUE);

		HorizontalLayout buttonsLayout = new HorizontalLayout(cancelButton);
		buttonsLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.CENTER);
		buttonsLayout.setMargin(true);
		buttonsLayout.setPadding(true);
		buttonsLayout.setSpacing(true);
		buttonsLayout.setWidth(STYLE_WIDTH_100PERCENT_VALUE);
		// Bottom, left and right margins and bottom and right padding are zeroed; the top margin
		// and the top and left padding remain.
		buttonsLayout.getStyle()//
			.set(STYLE_MARGIN_BOTTOM, STYLE_MARGIN_VALUE)//
			.set(STYLE_MARGIN_LEFT, STYLE_MARGIN_VALUE)//
			.set(STYLE_MARGIN_RIGHT, STYLE_MARGIN_VALUE)//
			.set(STYLE_PADDING_BOTTOM, STYLE_PADDING_VALUE)//
			.set(STYLE_PADDING_RIGHT, STYLE_PADDING_VALUE);

		VerticalLayout mainLayout = new VerticalLayout(messageDiv, userSessionsGrid, buttonsLayout);
		mainLayout.setMargin(false);
		mainLayout.setPadding(false);
		mainLayout.setSpacing(true);
		mainLayout.setSizeUndefined();
		mainLayout.setWidth(STYLE_WIDTH_100PERCENT_VALUE);

		add(mainLayout);
	}

	/**
	 * Receives the chosen canvas id after cancel has been disabled. The implementation decides
	 * what connecting does and when the dialog closes.
	 */
	public abstract void activateSession(String userSessionCanvasId);
}
