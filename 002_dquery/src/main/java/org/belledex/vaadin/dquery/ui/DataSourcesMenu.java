package org.belledex.vaadin.dquery.ui;

import com.google.gwt.event.shared.HandlerManager;
import com.google.gwt.event.shared.HandlerRegistration;
import com.vaadin.event.ItemClickEvent;
import com.vaadin.server.FontAwesome;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Panel;
import com.vaadin.ui.Tree;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.themes.ValoTheme;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.belledex.vaadin.dmenu.events.ActiveTabChangeEvent;
import org.belledex.vaadin.dmenu.events.ActiveTabChangeHandler;
import org.belledex.vaadin.dmenu.events.FloatingMenuChangeEvent;
import org.belledex.vaadin.dmenu.events.FloatingMenuChangeHandler;
import org.belledex.vaadin.dmenu.events.FloatingMenuItemChangeEvent;
import org.belledex.vaadin.dmenu.events.FloatingMenuItemChangeHandler;
import org.belledex.vaadin.dquery.enums.TableType;

/**
 * Tabs over a floating menu: a click on a tab opens its menu, a click on the open tab closes it, and the
 * lock keeps it open. A data source's menu is a tree of its databases with their tables and of its saved
 * query groups with their queries; the leaves, with ids dataSourceId.database.table.type, can be dragged.
 */
public class DataSourcesMenu extends VerticalLayout {

	private static final long serialVersionUID = -2419146826012413470L;

	private final HorizontalLayout tabBar = new HorizontalLayout();
	private final CheckBox lock = new CheckBox("Lock");
	private final Panel floatingMenu = new Panel();
	private final Map<String, Component> tabs = new LinkedHashMap<>();
	private final transient HandlerManager handlerManager = new HandlerManager(this);
	private ItemClickEvent.ItemClickListener itemClickListener = null;
	private String activeTab = null;
	private String tabNotSorted = null;
	private boolean tabsSortEnabled = false;

	public DataSourcesMenu() {
		lock.setIcon(FontAwesome.LOCK);
		lock.setVisible(false);
		HorizontalLayout bar = new HorizontalLayout(tabBar, lock);
		bar.setSpacing(true);
		bar.setComponentAlignment(lock, Alignment.MIDDLE_LEFT);
		floatingMenu.setVisible(false);
		floatingMenu.addStyleName(ValoTheme.PANEL_WELL);
		addComponents(bar, floatingMenu);
	}

	public void setCenteredTabs(boolean centeredTabs) {
		setComponentAlignment(getComponent(0), centeredTabs ? Alignment.TOP_CENTER : Alignment.TOP_LEFT);
	}

	public void setFloatingMenuLockEnabled(boolean floatingMenuLockEnabled) {
		lock.setVisible(floatingMenuLockEnabled);
	}

	/**
	 * The tab with this caption stays first when the tabs are sorted.
	 */
	public void setTabNotSorted(String tabCaption) {
		tabNotSorted = tabCaption;
		updateTabBar();
	}

	public void setTabsSortEnabled(boolean tabsSortEnabled) {
		this.tabsSortEnabled = tabsSortEnabled;
		updateTabBar();
	}

	/**
	 * Listens to clicks on the items of every data source's tree.
	 */
	public void setItemClickListener(ItemClickEvent.ItemClickListener itemClickListener) {
		for (Component content : tabs.values()) {
			if (content instanceof Tree) {
				if (this.itemClickListener != null) {
					((Tree) content).removeItemClickListener(this.itemClickListener);
				}
				if (itemClickListener != null) {
					((Tree) content).addItemClickListener(itemClickListener);
				}
			}
		}
		this.itemClickListener = itemClickListener;
	}

	public void addTab(String tabCaption, Component content) {
		tabs.put(tabCaption, content);
		updateTabBar();
	}

	/**
	 * Adds a tab with the tree of a data source's databases and tables.
	 */
	public void addDataSource(final String dataSourceId, Map<String, List<String>> tables) {
		final Tree tree = new Tree();
		tree.setDragMode(Tree.TreeDragMode.NODE);
		tree.addExpandListener(new Tree.ExpandListener() {

			private static final long serialVersionUID = -1928377373456163120L;

			@Override
			public void nodeExpand(Tree.ExpandEvent event) {
				handlerManager.fireEvent(new FloatingMenuItemChangeEvent(true));
			}
		});
		tree.addCollapseListener(new Tree.CollapseListener() {

			private static final long serialVersionUID = 7519425434766002411L;

			@Override
			public void nodeCollapse(Tree.CollapseEvent event) {
				handlerManager.fireEvent(new FloatingMenuItemChangeEvent(false));
			}
		});
		if (itemClickListener != null) {
			tree.addItemClickListener(itemClickListener);
		}
		for (Map.Entry<String, List<String>> database : tables.entrySet()) {
			for (String table : database.getValue()) {
				addLeaf(tree, dataSourceId + "." + database.getKey(), database.getKey(),
						dataSourceId + "." + database.getKey() + "." + table + "." + TableType.TABLE, table);
			}
		}
		addTab(dataSourceId, tree);
	}

	private static void addLeaf(Tree tree, String parentId, String parentCaption, String itemId, String caption) {
		if (!tree.containsId(parentId)) {
			tree.addItem(parentId);
			tree.setItemCaption(parentId, parentCaption);
			// a new database or query group is shown open
			tree.expandItem(parentId);
		}
		tree.addItem(itemId);
		tree.setItemCaption(itemId, caption);
		tree.setParent(itemId, parentId);
		tree.setChildrenAllowed(itemId, false);
	}

	/**
	 * Lists a saved query under its group in its data source's tree; the group's node id ends in ".QUERY".
	 */
	public void addQuery(String dataSourceId, String group, String name) {
		Tree tree = (Tree) tabs.get(dataSourceId);
		String itemId = dataSourceId + "." + group + "." + name + "." + TableType.QUERY;
		if (tree != null && !tree.containsId(itemId)) {
			addLeaf(tree, dataSourceId + "." + group + "." + TableType.QUERY, group, itemId, name);
		}
	}

	public void removeQuery(String dataSourceId, String group, String name) {
		Tree tree = (Tree) tabs.get(dataSourceId);
		if (tree != null) {
			tree.removeItem(dataSourceId + "." + group + "." + name + "." + TableType.QUERY);
		}
	}

	/**
	 * Opens the tab's menu, or closes it when the tab is already open.
	 */
	public void setActiveTab(String tabCaption) {
		if (tabCaption.equals(activeTab)) {
			setFloatingMenuVisible(!floatingMenu.isVisible());
			return;
		}
		activeTab = tabCaption;
		floatingMenu.setContent(tabs.get(tabCaption));
		updateTabBar();
		handlerManager.fireEvent(new ActiveTabChangeEvent(tabCaption));
		setFloatingMenuVisible(true);
	}

	/**
	 * Shows or hides the floating menu; a locked menu is not hidden.
	 */
	public void setFloatingMenuVisible(boolean visible) {
		if (visible != floatingMenu.isVisible() && (visible || !lock.getValue())) {
			floatingMenu.setVisible(visible);
			handlerManager.fireEvent(new FloatingMenuChangeEvent(visible));
		}
	}

	private void updateTabBar() {
		List<String> captions = new ArrayList<>(tabs.keySet());
		if (tabsSortEnabled) {
			Collections.sort(captions);
		}
		if (captions.remove(tabNotSorted)) {
			captions.add(0, tabNotSorted);
		}
		tabBar.removeAllComponents();
		for (final String caption : captions) {
			Button tab = new Button(caption, new Button.ClickListener() {

				private static final long serialVersionUID = 3320526387440734811L;

				@Override
				public void buttonClick(Button.ClickEvent event) {
					setActiveTab(caption);
				}
			});
			tab.addStyleName(caption.equals(activeTab) ? ValoTheme.BUTTON_PRIMARY : ValoTheme.BUTTON_BORDERLESS);
			tabBar.addComponent(tab);
		}
	}

	public HandlerRegistration addActiveTabChangeHandler(ActiveTabChangeHandler handler) {
		return handlerManager.addHandler(ActiveTabChangeEvent.getType(), handler);
	}

	public HandlerRegistration addFloatingMenuChangeHandler(FloatingMenuChangeHandler handler) {
		return handlerManager.addHandler(FloatingMenuChangeEvent.getType(), handler);
	}

	public HandlerRegistration addFloatingMenuItemChangeHandler(FloatingMenuItemChangeHandler handler) {
		return handlerManager.addHandler(FloatingMenuItemChangeEvent.getType(), handler);
	}
}
