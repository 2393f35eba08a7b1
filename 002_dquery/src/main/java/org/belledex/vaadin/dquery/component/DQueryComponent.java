/*
 * Builds the dQuery root layout, a vertical layout with margins and spacing off, full width, and
 * height that follows its content. It creates its data source menu, SQL menu, SQL tabs,
 * dropped-table container and JSON builder up front, and subclasses reach them through protected
 * getters. It also keeps display flags per data source and per query group and name. Each setter
 * records a flag and then pushes it to matching DroppedTable children already in the container, so
 * tables added later are not touched by the setter. Version lookups read manifest attributes.
 */
package org.belledex.vaadin.dquery.component;

import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.ui.Component;
import com.vaadin.ui.VerticalLayout;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.belledex.vaadin.dquery.base.ui.DroppedTable;
import org.belledex.vaadin.dquery.client.state.QueryState;
import org.belledex.vaadin.dquery.enums.TableType;
import org.belledex.vaadin.dquery.helper.ManifestHelper;
import org.belledex.vaadin.dquery.json.JsonBuilder;
import org.belledex.vaadin.dquery.sql.builder.SqlBuilder;
import org.belledex.vaadin.dquery.ui.DataSourcesMenu;
import org.belledex.vaadin.dquery.ui.DroppedTableContainer;
import org.belledex.vaadin.dquery.ui.SqlMenu;
import org.belledex.vaadin.dquery.ui.SqlTabs;
import org.belledex.vaadin.dquery.utils.JdbcUtil;
import org.belledex.vaadin.dquery.utils.SharedUtil;

@SuppressWarnings({ "deprecation", "unused" })
public class DQueryComponent extends VerticalLayout {

	private static final long serialVersionUID = 8504642832573585503L;

	private static final String DQUERY = "dquery";
	private static final String GIT_VERSION = "Git-Version";
	private static final String VERSION = "Implementation-Version";

	protected static final String CONTENT = "content";
	protected static final String DATA_SOURCE_MENU = "data-source-menu";
	protected static final String DATA_SOURCES_ALREADY_HAVE_THIS_IDENTIFIER = "Data sources already have this identifier: {0}.";
	protected static final String FIELDS = "fields";
	protected static final String IDENTIFIER_IS_EMPTY = "Identifier is empty.";
	protected static final String SQL_MENU = "sql-menu";
	protected static final String TABLES = "tables";

	// Keyed by data source id; a LinkedHashMap, so iteration follows registration order.
	private Map<String, JdbcUtil> dataSources = null;
	// Keyed by data source id; missing entries read as false.
	private Map<String, Boolean> showDroppedTableData = null;
	// Keyed by "group/name", with the group defaulting to "queries".
	private Map<String, Boolean> showQueryData = null;

	private DataSourcesMenu dataSourcesMenu = null;
	private DroppedTableContainer droppedTableContainer = null;
	private JsonBuilder jsonBuilder = null;
	// Left null by the constructor; getSqlBuilder returns null until resetSqlBuilder has run.
	private SqlBuilder sqlBuilder = null;
	private SqlMenu sqlMenu = null;
	private SqlTabs sqlTabs = null;

	public DQueryComponent() {
		super();
		setMargin(false);
		setSpacing(false);
		// Full size, then undefined height: the layout spans its parent's width while its height
		// grows with its content.
		setSizeFull();
		setHeightUndefined();
		addStyleName(DQUERY);

		dataSources = new LinkedHashMap<>();
		showDroppedTableData = new HashMap<>();
		showQueryData = new HashMap<>();

		dataSourcesMenu = new DataSourcesMenu();
		dataSourcesMenu.setCenteredTabs(true);
		dataSourcesMenu.setFloatingMenuLockEnabled(true);
		dataSourcesMenu.setTabNotSorted("DATA SOURCES");
		dataSourcesMenu.setTabsSortEnabled(true);

		droppedTableContainer = new DroppedTableContainer();
		jsonBuilder = new JsonBuilder();
		sqlMenu = new SqlMenu();

		sqlTabs = new SqlTabs();
		sqlTabs.setCenteredTabs(true);
	}

	// Ignores the argument, so margins stay off whatever callers pass.
	@Override
	public void setMargin(boolean enabled) {
		super.setMargin(false);
	}

	/**
	 * The margin is always disabled, whatever is passed in.
	 */
	@Override
	public void setMargin(MarginInfo marginInfo) {
		super.setMargin(new MarginInfo(false));
	}

	// Returns Implementation-Version from the manifest, or null when ManifestHelper yields no
	// manifest or the attribute is absent.
	public static String getVersion() {
		return !SharedUtil.isNull(ManifestHelper.getManifest())
				? ManifestHelper.getManifest().getMainAttributes().getValue(VERSION)
				: null;
	}

	public static String getGitVersion() {
		return !SharedUtil.isNull(ManifestHelper.getManifest())
				? ManifestHelper.getManifest().getMainAttributes().getValue(GIT_VERSION)
				: null;
	}

	// Narrows the inherited state to QueryState so subclasses reach the dQuery fields directly;
	// the cast fails if the state object is of another type.
	@Override
	protected QueryState getState() {
		return (QueryState) super.getState();
	}

	@Override
	protected QueryState getState(boolean markAsDirty) {
		return (QueryState) super.getState(markAsDirty);
	}

	protected Map<String, JdbcUtil> getDataSources() {
		return dataSources;
	}

	protected DataSourcesMenu getDataSourcesMenu() {
		return dataSourcesMenu;
	}

	protected DroppedTableContainer getDroppedTableContainer() {
		return droppedTableContainer;
	}

	protected JsonBuilder getJsonBuilder() {
		return jsonBuilder;
	}

	protected SqlBuilder getSqlBuilder() {
		return sqlBuilder;
	}

	// Replaces any existing builder with a new one, discarding what it held.
	protected void resetSqlBuilder() {
		sqlBuilder = new SqlBuilder();
	}

	protected SqlMenu getSqlMenu() {
		return sqlMenu;
	}

	protected SqlTabs getSqlTabs() {
		return sqlTabs;
	}

	protected Map<String, Boolean> getShowDroppedTableDataEnabled() {
		return showDroppedTableData;
	}

	// False for a null or empty id and for ids never set. For example, after
	// setShowDroppedTableDataEnabled("db1", true), "db1" gives true and "db2" gives false.
	protected boolean isShowDroppedTableDataEnabled(String dataSourceId) {
		return SharedUtil.isNotNullAndNotEmpty(dataSourceId) && showDroppedTableData.containsKey(dataSourceId)
				? showDroppedTableData.get(dataSourceId)
				: false;
	}

	// The flag is stored for any non-empty id, even one not in dataSources, but it is pushed to
	// tables only when the id is a registered data source.
	protected void setShowDroppedTableDataEnabled(String dataSourceId, boolean showTableData) {
		if (SharedUtil.isNotNullAndNotEmpty(dataSourceId)) {
			showDroppedTableData.put(dataSourceId, showTableData);

			if (dataSources.containsKey(dataSourceId)
					&& 0 < droppedTableContainer.getContainer().getComponentCount()) {
				for (Iterator<Component> iterator = droppedTableContainer.getContainer().iterator(); iterator
						.hasNext();) {
					Component component = iterator.next();
					if (component instanceof DroppedTable) {
						DroppedTable droppedTable = (DroppedTable) component;

						// Only plain TABLE entries from the same data source change; QUERY tables
						// are handled by setShowQueryDataEnabled.
						if (TableType.TABLE.equals(droppedTable.getTableType())
								&& dataSourceId.equals(droppedTable.getDataSourceId())) {
							droppedTable.setShowTableDataEnabled(showTableData);
						}
					}
				}
			}
		}
	}

	protected Map<String, Boolean> getShowQueryDataEnabled() {
		return showQueryData;
	}

	// Builds the same "group/name" key as the setter: group null and name "orders" gives
	// "queries/orders". An empty name always returns false.
	protected boolean isShowQueryDataEnabled(String group, String name) {

		String queryGroup = group;
		if (SharedUtil.isNullOrEmpty(group)) {
			queryGroup = "queries";
		}
		String queryName = name;
		if (SharedUtil.isNullOrEmpty(name)) {
			queryName = "query";
		}
		String queryGroupName = MessageFormat.format("{0}/{1}", queryGroup, queryName);

		return SharedUtil.isNotNullAndNotEmpty(name) && showQueryData.containsKey(queryGroupName)
				? showQueryData.get(queryGroupName)
				: false;
	}

	protected void setShowQueryDataEnabled(String group, String name, boolean showQueryData) {

		String queryGroup = group;
		if (SharedUtil.isNullOrEmpty(group)) {
			queryGroup = "queries";
		}

		// Only the group is defaulted here; a null name would yield "queries/null", but the check
		// below stops it being stored.
		String queryName = MessageFormat.format("{0}/{1}", queryGroup, name);

		if (SharedUtil.isNotNullAndNotEmpty(name)) {
			this.showQueryData.put(queryName, showQueryData);

			if (0 < droppedTableContainer.getContainer().getComponentCount()) {
				for (Iterator<Component> iterator = droppedTableContainer.getContainer().iterator(); iterator
						.hasNext();) {
					Component component = iterator.next();
					if (component instanceof DroppedTable) {
						DroppedTable droppedTable = (DroppedTable) component;
						// Dots become slashes, so a query table named "reports.sales" matches
						// group "reports" and name "sales". Every dot is replaced, so "a.b.c"
						// becomes "a/b/c".
						String tableName = droppedTable.getTableName().replace(".", "/");

						if (TableType.QUERY.equals(droppedTable.getTableType()) && queryName.equals(tableName)) {
							droppedTable.setShowQueryDefinitionEnabled(showQueryData);
						}
					}
				}
			}
		}
	}

}
