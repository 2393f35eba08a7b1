/*
 * Shows one tab per running window in a horizontal bar: a desktop or laptop icon, then a Tabs
 * component whose tabs each hold an optional icon image, an abbreviated title and restore,
 * maximize and close buttons. Each tab's id is the window id as a decimal string, and findTab
 * locates tabs by that string. Button clicks and tab selection changes are forwarded to the
 * abstract windowsBarAction, which a subclass implements. The public methods let that owner
 * create, update, maximize, focus and close tabs. Two fields are shared state: windowsVisible
 * decides whether new tabs are shown, and selectedTabId remembers the focused window's id.
 */
package org.belledex.vaadin.dvirtual.ui.bars.running;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Image;
import com.vaadin.flow.component.html.Label;
import com.vaadin.flow.component.icon.Icon;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.tabs.Tab;
import com.vaadin.flow.component.tabs.Tabs;
import com.vaadin.flow.server.StreamResource;

import dev.mett.vaadin.tooltip.Tooltips;

import java.io.ByteArrayInputStream;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.belledex.vaadin.dvirtual.icons.JqueryuiIcon;
import org.belledex.vaadin.dvirtual.runners.TooltipRunner;
import org.belledex.vaadin.dvirtual.utils.VirtualUtil;
import org.belledex.vaadin.dvirtual.xpra.packets.base.WindowType;

@SuppressWarnings("serial")
public abstract class WindowsBar extends HorizontalLayout {

	private static final long serialVersionUID = 1573860901284763189L;

	/**
	 * Tab count meaning no tabs. As the string "0" it is also the sentinel getSelectedTabId
	 * returns when no visible tab is selected, so a window with id 0 is never forwarded from a
	 * selection change.
	 */
	public static final int NO_WINDOWS = 0;

	public static final int ONLY_ONE_WINDOW = 1;

	
	/**
	 * Titles longer than this are cut by StringUtils.abbreviate to 47 characters plus "...", so a
	 * 60-character title shows 50 characters. When tooltips are on, titles of this length or more
	 * also get a full-text tooltip.
	 */
	private static final int TITLE_MAX_WIDTH = 50;
	
	private static final String ATTRIBUTE_THEME = "theme";
	private static final String ATTRIBUTE_THEME_VALUE = "small";

	/**
	 * "disabled" marks a button div as inactive, and "selected" is added only to the disabled
	 * buttons of the focused tab.
	 */
	private static final String CLASS_DISABLED = "disabled";
	private static final String CLASS_DISABLED_SELECTED = "selected";
	private static final String CLASS_ICON = "icon";
	private static final String CLASS_ICON_CLOSE = "close";
	private static final String CLASS_ICON_MAXIMIZE = "maximize";
	private static final String CLASS_ICON_RESTORE = "restore";
	private static final String CLASS_WINDOWS_BAR = "windows-bar";

	/**
	 * New tabs take this visibility. It is false from construction, and again after
	 * closeAllWindows, until setAllWindowsVisible sets it, so tabs created in between are hidden.
	 */
	private boolean windowsVisible = false;

	/**
	 * Id of the focused window as a string, or empty when none. createTab also sets it to the new
	 * tab's id, and setWindowMaximized reads it to decide whether to mark disabled buttons
	 * selected.
	 */
	private String selectedTabId = "";

	private VirtualUtil virtualUtil = null;

	private Tabs tabs = null;


	protected WindowsBar(VirtualUtil virtualUtil) {

		this.setMargin(false);
		this.setPadding(false);
		this.setSpacing(false);

		this.setSizeUndefined();
		
		this.addClassName(CLASS_WINDOWS_BAR);

		this.virtualUtil = virtualUtil;

		// Start tabs component

		Icon icon = new Icon(virtualUtil.isAllRunningInSameInstance() ? VaadinIcon.DESKTOP : VaadinIcon.LAPTOP);

		this.setVerticalComponentAlignment(Alignment.CENTER, icon);
		
		this.add(icon);

		this.tabs = new Tabs();
		
		this.setVerticalComponentAlignment(Alignment.CENTER, tabs);

		// The small theme attribute is set on the element so the Tabs web component renders
		// compactly.
		this.tabs.getElement().setAttribute(ATTRIBUTE_THEME, ATTRIBUTE_THEME_VALUE);
		
		// The selection is ignored when getSelectedTabId yields the "0" sentinel, that is when no
		// tab or a hidden tab is selected. Otherwise the owner is told first, and then
		// setNewWindowFocus updates the selected styling and selectedTabId.
		this.tabs.addSelectedChangeListener(event -> {

			String newSelectedTabId = this.getSelectedTabId();
			
			if (!StringUtils.equals(newSelectedTabId, Integer.toString(NO_WINDOWS))) {

				// Select the tab, that is select the window which belong to the tab
				
				this.windowsBarAction(Integer.parseInt(newSelectedTabId), WindowsBarAction.NEW_WINDOW_FOCUS);
				
				this.setNewWindowFocus(Integer.parseInt(newSelectedTabId));
			}

		});

		// Outside layout add tabs

		this.add(tabs);
	}

	/**
	 * Builds a tab whose only child is a div holding, in order, an optional image, the label, and
	 * the restore, maximize and close button divs. The lookups rely on the div being the first
	 * child and on the image, when present, coming first. The restore button starts disabled.
	 * Tooltips are registered through runners started by virtualUtil. As a side effect,
	 * selectedTabId becomes this id.
	 */
	private Tab createTab(int id, String title, byte[] icon) {

		// Start tab component

		Div div = new Div();

		// Create and add icon

		if (Objects.nonNull(icon) && icon.length > 0) {

			// An image is added only for a non-null, non-empty icon; otherwise the label becomes
			// the div's first child, which updateWindow checks to decide whether to rebuild the
			// tab. The supplier opens a new stream over the same array on each request.
			StreamResource streamResource = new StreamResource(StringUtils.EMPTY,
					() -> new ByteArrayInputStream(icon));

			Image image = new Image(streamResource, StringUtils.EMPTY);

			image.addClassName(CLASS_ICON);

			div.add(image);
		}

		// Create and add label

		Label label = new Label(StringUtils.abbreviate(title, TITLE_MAX_WIDTH));

		div.add(label);

		// The title tooltip is only added when the label may be cut. A null title has length 0 and
		// never gets one.
		if (virtualUtil.isTooltipsVisible() && (StringUtils.length(title) >= TITLE_MAX_WIDTH)) {

			TooltipRunner tooltipRunner = new TooltipRunner(label, title, UI.getCurrent());

			virtualUtil.startRunnerService(tooltipRunner);
		}

		// Create and add restore div

		Icon restoreIcon = JqueryuiIcon.UI_ICON_WINDOWS.create();

		Div restoreDiv = new Div(restoreIcon);
		
		restoreDiv.addClassNames(CLASS_ICON_RESTORE, CLASS_DISABLED);

		// Each button reports its own action, with the window id captured in the lambda.
		restoreDiv.addClickListener(event -> this.windowsBarAction(id, WindowsBarAction.RESTORE_WINDOW));

		div.add(restoreDiv);

		if (virtualUtil.isTooltipsVisible()) {

			TooltipRunner tooltipRunner = new TooltipRunner(restoreDiv,
					virtualUtil.getTranslation("button.window.restore"), UI.getCurrent());

			virtualUtil.startRunnerService(tooltipRunner);
		}

		// Create and add maximize div

		Icon maximizeIcon = JqueryuiIcon.UI_ICON_ACTION.create();

		Div maximizeDiv = new Div(maximizeIcon);
		
		maximizeDiv.addClassNames(CLASS_ICON_MAXIMIZE);

		maximizeDiv.addClickListener(event -> this.windowsBarAction(id, WindowsBarAction.MAXIMIZE_WINDOW));

		div.add(maximizeDiv);

		if (virtualUtil.isTooltipsVisible()) {

			TooltipRunner tooltipRunner = new TooltipRunner(maximizeDiv,
					virtualUtil.getTranslation("button.window.maximize"), UI.getCurrent());

			virtualUtil.startRunnerService(tooltipRunner);
		}

		// Create and add close div
		
		Icon closeIcon = JqueryuiIcon.UI_ICON_CLOSETHICK.create();

		Div closeDiv = new Div(closeIcon);

		closeDiv.addClassNames(CLASS_ICON_CLOSE);
		
		closeDiv.addClickListener(event -> this.windowsBarAction(id, WindowsBarAction.CLOSE_WINDOW));

		div.add(closeDiv);

		if (virtualUtil.isTooltipsVisible()) {

			TooltipRunner tooltipRunner = new TooltipRunner(closeDiv,
					virtualUtil.getTranslation("button.window.close"), UI.getCurrent());

			virtualUtil.startRunnerService(tooltipRunner);
		}

		// The tab id is the window id as text, the key that findTab compares.
		Tab tab = new Tab(div);

		tab.setId(Integer.toString(id));

		tab.setVisible(windowsVisible);

		selectedTabId = Integer.toString(id);

		return tab;
	}

	/**
	 * Toggles the disabled class on the button div carrying the given class name: passing true
	 * removes "disabled" and passing false adds it. setWindowMaximized passes the negated state
	 * for the maximize button. Divs without the name are left alone.
	 */
	private void setButtonDisabled(Tab tab, String iconDivName, boolean disabled) {

		Div div = (Div) tab.getChildren().filter(Objects::nonNull)
				.findFirst().orElse(null);

		if (Objects.nonNull(div)) {

			div.getChildren().filter(Objects::nonNull).forEach(component -> {

				if (component instanceof Div) {

					Div iconDiv = (Div) component;

					if (iconDiv.hasClassName(iconDivName)) {

						// Disabled

						if (disabled) {

							iconDiv.removeClassName(CLASS_DISABLED);
						} else {
							iconDiv.addClassName(CLASS_DISABLED);
						}
					}
				}
			});
		}
	}

	/**
	 * Adds or removes "selected" only on button divs that carry "disabled" at the time of the
	 * call, so it must run after setButtonDisabled for the styling to match the current maximize
	 * state.
	 */
	private void setDisabledButtonSelected(Tab tab, boolean selected) {

		Div div = (Div) tab.getChildren().findFirst().orElse(null);

		if (Objects.nonNull(div)) {

			div.getChildren().filter(Objects::nonNull).forEach(component -> {

				if (component instanceof Div) {

					Div iconDiv = (Div) component;

					if (iconDiv.hasClassName(CLASS_DISABLED)) {

						if (selected) {

							iconDiv.addClassName(CLASS_DISABLED_SELECTED);
						} else {
							iconDiv.removeClassName(CLASS_DISABLED_SELECTED);
						}
					}
				}
			});
		}
	}

	/**
	 * A disabled maximize button means the window is shown as maximized. updateWindow reads this
	 * to carry the state into a rebuilt tab.
	 */
	private boolean isMaximizeButtonDisabled(Tab tab) {

		Div div = (Div) tab.getChildren().findFirst().orElse(null);

		return Objects.nonNull(div) && div.getChildren().anyMatch(component -> component instanceof Div
				&& ((Div) component).hasClassName(CLASS_ICON_MAXIMIZE)
				&& ((Div) component).hasClassName(CLASS_DISABLED));
	}

	/**
	 * Linear scan comparing each tab id with the decimal id. Returns the first match, or null when
	 * there is none; a tab without an id never matches.
	 */
	private Tab findTab(int id) {
		
		Tab tab = null;
		
		String tempId = null;
		
		for (int index = 0; index < tabs.getComponentCount(); index++) {
			
			tempId =  ((Tab)tabs.getComponentAt(index)).getId().orElse(StringUtils.EMPTY);
			
			if (StringUtils.equals(tempId, Integer.toString(id))) {
				
				tab = (Tab) tabs.getComponentAt(index);
				
				break;
			}
		}
		
		return tab;
	}
	
	/**
	 * Returns the selected tab's id only if that tab is visible. Otherwise, including while
	 * windows are hidden, it returns the "0" sentinel.
	 */
	private String getSelectedTabId() {
		
		String tabId = null;
		
		Tab tab = tabs.getSelectedTab();
		
		if (Objects.nonNull(tab) && tab.isVisible()) {
		
			tabId = tab.getId().orElse(Integer.toString(NO_WINDOWS));

		} else {
			
			tabId = Integer.toString(NO_WINDOWS);
		}
		
		return tabId;
	}
	
	/**
	 * Implemented by the owner to act on a window when one of its buttons is clicked or its tab is
	 * selected.
	 */
	public abstract void windowsBarAction(int id, WindowsBarAction windowsBarAction);
	
	/**
	 * Counts all tabs, hidden ones included.
	 */
	public boolean isEmpty() {

		return tabs.getComponentCount() == NO_WINDOWS;
	}

	public boolean isNotEmpty() {

		return !isEmpty();
	}

	public boolean isOnlyOneWindow() {

		return tabs.getComponentCount() == ONLY_ONE_WINDOW;
	}

	public boolean isNotOnlyOneWindow() {

		return !isOnlyOneWindow();
	}

	/**
	 * The emptiness check only skips the scan; the result equals findTab finding a tab.
	 */
	public boolean windowExists(int id) {

		boolean windowExists = false;
		
		if (isNotEmpty()) {
			
			Tab tab = findTab(id);
			
			windowExists = Objects.nonNull(tab);
		}
		
		return windowExists;
	}

	/**
	 * Takes effect once: after the flag is set, later calls do nothing until closeAllWindows
	 * clears it.
	 */
	public void setAllWindowsVisible() {
		
		if (!windowsVisible) {
			
			windowsVisible = true;

			Tab tab = null;
			
			for (int index = 0; index < tabs.getComponentCount(); index++) {
				
				tab = (Tab) tabs.getComponentAt(index);
				
				if (Objects.nonNull(tab)) {
				
					tab.setVisible(true);
				}
			}
		}
	}

	/**
	 * Removes tooltips from each label and button div, and from the tab itself, before the tabs
	 * are dropped; images are skipped. Afterwards no window is selected and new tabs start hidden
	 * again.
	 */
	public void closeAllWindows() {

		Tab tab = null;
		
		Div div = null;
		
		Component component = null;

		for (int index = 0; index < tabs.getComponentCount(); index++) {

			tab = (Tab) tabs.getComponentAt(index);
			
			div = (Div) tab.getChildren().findFirst().orElse(null);

			if (Objects.nonNull(div)) {
				
				component = (Component) div.getChildren().findFirst().orElse(null);

				// Label and button tooltips are removed for every tab.
				if (Objects.nonNull(component)) {

					div.getChildren().filter(comp -> comp instanceof Label || comp instanceof Div)
					.forEach(comp -> {
					
						if (comp instanceof Label) {
						
							// Remove the component tooltip
						
							Tooltips.getCurrent().removeTooltip((Label)comp);
						} else if (comp instanceof Div) {

							Tooltips.getCurrent().removeTooltip((Div)comp);
						}
					});
				}
			}

			// Remove the tab tooltip
			Tooltips.getCurrent().removeTooltip(tab);
		}
		
		// Reset tabs

		selectedTabId = StringUtils.EMPTY;

		windowsVisible = false;
		
		tabs.removeAll();
	}

	/**
	 * Returns false and changes nothing when no tab has this id. selectedTabId is not cleared,
	 * even if the closed window was the focused one.
	 */
	public boolean closeWindow(int id) {

		boolean closed = false;
		
		Tab tab = findTab(id);

		if (Objects.nonNull(tab)) {

			Div div = (Div) tab.getChildren().findFirst().orElse(null);

			if (Objects.nonNull(div)) {

				Component component = (Component) div.getChildren().findFirst().orElse(null);

				if (Objects.nonNull(component)) {

					div.getChildren().filter(comp -> comp instanceof Label || comp instanceof Div)
					.forEach(comp -> {
					
						if (comp instanceof Label) {
						
							// Remove the component tooltip
						
							Tooltips.getCurrent().removeTooltip((Label)comp);
						} else if (comp instanceof Div) {

							Tooltips.getCurrent().removeTooltip((Div)comp);
						}
					});
				}
			}

			tabs.remove(tab);

			closed = true;

			// Remove the tab tooltip
			Tooltips.getCurrent().removeTooltip(tab);
		}
		
		return closed;
	}

	/**
	 * Only DEFAULT, NORMAL and UTILITY windows get a tab; any other type returns false with no
	 * change. An existing id is not checked, so a duplicate id adds a second tab while findTab
	 * keeps returning the first.
	 */
	public boolean createNewWindow(int id, String title, WindowType windowType, byte[] icon, boolean maximized) {

		boolean created = false;
		
		switch (windowType) {
		case DEFAULT:
		case NORMAL:
		case UTILITY:

			tabs.add(createTab(id, title, icon));

			// createTab has just set selectedTabId to this id, so this also marks the new tab's
			// disabled button as selected. For example, a window that opens unmaximized gets its
			// restore button marked.
			setWindowMaximized(id, maximized);

			created = true;
			
			break;
		default:
			break;
		}
		
		return created;
	}

	/**
	 * First clears the selected styling on every tab so only one tab shows it, then selects the
	 * target. If the target is hidden, getSelectedTabId yields "0", and that value is stored. When
	 * no tab matches, selectedTabId is emptied and false is returned.
	 */
	public boolean setNewWindowFocus(int id) {

		boolean focused = false;
		
		Tab tab = null;
		
		// Remove the window focus to all others windows
		
		for (int index = 0; index < tabs.getComponentCount(); index++) {
			
			tab = (Tab) tabs.getComponentAt(index);
			
			if (Objects.nonNull(tab)) {

				setDisabledButtonSelected(tab, false);
			}
		}
		
		tab = findTab(id);
		
		if (Objects.nonNull(tab)) {
			
			tabs.setSelectedTab(tab);
			
			setDisabledButtonSelected(tab, true);
			
			selectedTabId = getSelectedTabId();
			
			focused = true;
			
		} else {
			
			selectedTabId = StringUtils.EMPTY;
		}

		return focused;
	}

	/**
	 * When maximized, the maximize button is disabled and the restore button enabled; when not
	 * maximized, the reverse. Returns false when the id is unknown.
	 */
	public boolean setWindowMaximized(int id, boolean maximized) {
		
		boolean maximize = false;
		
		Tab tab = findTab(id);

		if (Objects.nonNull(tab)) {

			setButtonDisabled(tab, CLASS_ICON_MAXIMIZE, !maximized);

			setButtonDisabled(tab, CLASS_ICON_RESTORE, maximized);

			// Disabled buttons are marked selected only for the focused window, judged by the
			// remembered id rather than by the Tabs selection.
			setDisabledButtonSelected(tab, StringUtils.equals(selectedTabId, Integer.toString(id)));
			
			maximize = true;
		}
		
		return maximize;
	}

	/**
	 * Updates the tab in place when its first child is an image, and rebuilds it otherwise.
	 * Returns false for an unknown id.
	 */
	public boolean updateWindow(int id, String title, byte[] icon) {

		boolean updated = false;
		
		Tab tab = findTab(id);

		if (Objects.nonNull(tab)) {

			boolean tabSelected = tab.isSelected();

			Div div = (Div) tab.getChildren().findFirst().orElse(null);

			if (Objects.nonNull(div)) {
				
				Component component = (Component) div.getChildren().findFirst().orElse(null);

				// In place, a null or empty icon keeps the old image and a blank title keeps the
				// old label text, so either part can be updated alone.
				if (component instanceof Image) {

					div.getChildren().filter(comp -> comp instanceof Image || comp instanceof Label)
					.forEach(comp -> {
					
						if (comp instanceof Image && Objects.nonNull(icon) && icon.length > 0) {
							
							StreamResource streamResource = new StreamResource(StringUtils.EMPTY,
									() -> new ByteArrayInputStream(icon));

							Image image = (Image)comp;

							image.setSrc(streamResource);
								
						} else if (comp instanceof Label && StringUtils.isNotBlank(title)) {
					
							Label label = (Label)comp;
							
							label.setText(StringUtils.abbreviate(title, TITLE_MAX_WIDTH));
							
							// The old tooltip is dropped before a new one may be added, so a
							// shortened title does not keep the previous tooltip text.
							if (virtualUtil.isTooltipsVisible()) {
								
								// Remove the component tooltip
								
								Tooltips.getCurrent().removeTooltip(label);
								
								// Add the tooltip if is necessary

								if (StringUtils.length(title) >= TITLE_MAX_WIDTH) {

									TooltipRunner tooltipRunner = new TooltipRunner(label, title, UI.getCurrent());

									virtualUtil.startRunnerService(tooltipRunner);
								}
							}
							
						} 
					});
					
				} else {
					
					// The rebuilt tab takes its visibility from windowsVisible and keeps the
					// remembered selection and the maximized state of the tab it replaces.
					boolean maximized = isMaximizeButtonDisabled(tab);

					String previousSelectedTabId = selectedTabId;

					Tab newTab = createTab(id, title, icon);

					// Restored because createTab overwrote it with this id.
					selectedTabId = previousSelectedTabId;
					
					tabs.replace(tab, newTab);

					// Reapplied after replace, because findTab must now find the new tab.
					setWindowMaximized(id, maximized);
				}
			}

			// The selection flag was read before any rebuild, so focus is restored on whichever
			// tab is now in the bar.
			if (tabSelected) {

				setNewWindowFocus(id);
			}
			
			updated = true;
		}

		return updated;
	}	
	
	/**
	 * Kinds of request passed to windowsBarAction together with the window id.
	 */
	public enum WindowsBarAction {

		// Button close action
		CLOSE_WINDOW,

		// Button maximize action
		MAXIMIZE_WINDOW,

		// A window was selected in the windows bar
		NEW_WINDOW_FOCUS,

		// Button restore action
		RESTORE_WINDOW

	}
}
