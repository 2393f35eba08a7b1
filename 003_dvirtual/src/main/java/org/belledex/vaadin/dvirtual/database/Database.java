/*
 * Provides one data-access object over Hibernate for icons, servers, server groups, applications,
 * application groups, users, user-to-application and user-to-group assignments, user sessions and
 * the application windows open in them. Queries and writes open a short-lived Hibernate session
 * from the factory held by HibernateUtil, build a JPA criteria query, run it and close the session
 * again, so every entity handed back is detached. Errors inside these database calls are logged as
 * warnings and turned into an empty list, null, zero, false or -1 instead of being thrown. Adds
 * and updates first look the entity up and go ahead only when it is absent or present, and several
 * removes bulk-delete link rows before the entity in one transaction.
 */
package org.belledex.vaadin.dvirtual.database;

import com.vaadin.flow.component.icon.VaadinIcon;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaDelete;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.belledex.vaadin.dvirtual.database.columns.ApplicationColumns;
import org.belledex.vaadin.dvirtual.database.columns.ApplicationsGroupColumns;
import org.belledex.vaadin.dvirtual.database.columns.ServerColumns;
import org.belledex.vaadin.dvirtual.database.columns.ServersGroupColumns;
import org.belledex.vaadin.dvirtual.database.columns.UserColumns;
import org.belledex.vaadin.dvirtual.database.columns.UserSessionColumns;
import org.belledex.vaadin.dvirtual.database.data.ApplicationData;
import org.belledex.vaadin.dvirtual.database.data.ApplicationData_;
import org.belledex.vaadin.dvirtual.database.data.ApplicationServersGroupData;
import org.belledex.vaadin.dvirtual.database.data.ApplicationServersGroupData_;
import org.belledex.vaadin.dvirtual.database.data.ApplicationsGroupApplicationData;
import org.belledex.vaadin.dvirtual.database.data.ApplicationsGroupApplicationData_;
import org.belledex.vaadin.dvirtual.database.data.ApplicationsGroupData;
import org.belledex.vaadin.dvirtual.database.data.ApplicationsGroupData_;
import org.belledex.vaadin.dvirtual.database.data.IconData;
import org.belledex.vaadin.dvirtual.database.data.IconData_;
import org.belledex.vaadin.dvirtual.database.data.ServerData;
import org.belledex.vaadin.dvirtual.database.data.ServerData_;
import org.belledex.vaadin.dvirtual.database.data.ServersGroupData;
import org.belledex.vaadin.dvirtual.database.data.ServersGroupData_;
import org.belledex.vaadin.dvirtual.database.data.ServersGroupServerData;
import org.belledex.vaadin.dvirtual.database.data.ServersGroupServerData_;
import org.belledex.vaadin.dvirtual.database.data.UserApplicationData;
import org.belledex.vaadin.dvirtual.database.data.UserApplicationData_;
import org.belledex.vaadin.dvirtual.database.data.UserApplicationsGroupData;
import org.belledex.vaadin.dvirtual.database.data.UserApplicationsGroupData_;
import org.belledex.vaadin.dvirtual.database.data.UserData;
import org.belledex.vaadin.dvirtual.database.data.UserData_;
import org.belledex.vaadin.dvirtual.database.data.UserSessionApplicationData;
import org.belledex.vaadin.dvirtual.database.data.UserSessionApplicationData_;
import org.belledex.vaadin.dvirtual.database.data.UserSessionData;
import org.belledex.vaadin.dvirtual.database.data.UserSessionData_;
import org.belledex.vaadin.dvirtual.database.filters.ApplicationFilter;
import org.belledex.vaadin.dvirtual.database.filters.ApplicationsGroupFilter;
import org.belledex.vaadin.dvirtual.database.filters.ServerFilter;
import org.belledex.vaadin.dvirtual.database.filters.ServersGroupFilter;
import org.belledex.vaadin.dvirtual.database.filters.UserFilter;
import org.belledex.vaadin.dvirtual.database.filters.UserSessionFilter;
import org.belledex.vaadin.dvirtual.database.orders.ApplicationOrder;
import org.belledex.vaadin.dvirtual.database.orders.ApplicationsGroupOrder;
import org.belledex.vaadin.dvirtual.database.orders.ServerOrder;
import org.belledex.vaadin.dvirtual.database.orders.ServersGroupOrder;
import org.belledex.vaadin.dvirtual.database.orders.UserOrder;
import org.belledex.vaadin.dvirtual.utils.HibernateUtil;
import org.belledex.vaadin.dvirtual.utils.LoggerUtil;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.slf4j.Logger;

/**
 * Keeps only the initialization flag and the HibernateUtil instance between calls; no Hibernate
 * session survives a method, so a caller who changes a returned object must pass it back to an
 * update method for the change to reach the database.
 */
public class Database implements Serializable {

  private static final long serialVersionUID = 7245982258980972923L;

  private static final Logger LOGGER = LoggerUtil.getLogger();

  public static final String ORDER_DESCENDING = "-";

  public static final String PROPERTIES = "properties";

  /**
   * Index read by the single-entity getters, which take this row only after checking that exactly
   * ONE_ELEMENT row came back.
   */
  private static final int FIRST_ELEMENT = 0;
  /**
   * Row count a single-entity lookup must see; zero rows, two or more rows, or a failed query all
   * yield null instead.
   */
  private static final int ONE_ELEMENT = 1;
  /**
   * Ids at or below this value mark an entity that is not stored yet: lookups then match by name
   * instead of id, and adds replace such an id with null so Hibernate assigns a new key.
   */
  private static final long NEW_ELEMENT = 0;

  /**
   * Starting value of every row count; it is kept when the count query throws, so a failed count
   * reads as zero.
   */
  private static final long NO_ELEMENTS = 0L;

  /**
   * Element attribute that addApplication reads from a newly created Vaadin icon to get the name
   * under which the default icon is looked up and stored.
   */
  private static final String ATTRIBUTE_ICON = "icon";

  /**
   * Icon given to an application that is added without one; see addApplication.
   */
  private static final VaadinIcon DEFAULT_ICON = VaadinIcon.AREA_SELECT;

  /**
   * Set once from HibernateUtil in the constructor and never changed afterwards, not even by
   * close().
   */
  private boolean initialized = false;

  /**
   * Source of the session factory that every query and write in this class opens its sessions
   * from.
   */
  private HibernateUtil hibernateUtil = null;

  public Database(String configFolder, String configFile) {
    // Builds the Hibernate setup from the given configuration folder and file, then copies its
    // success flag so isInitialized and close can check it without asking HibernateUtil again.
    hibernateUtil = new HibernateUtil(configFolder, configFile);
    initialized = hibernateUtil.isInitialized();
  }

  /**
   * Turns id varargs into the value list of an IN clause: a null or empty array gives an empty
   * list, null entries are dropped and repeats removed while keeping first-seen order, e.g. (3,
   * null, 3, 7) gives [3, 7]. Callers treat an empty result as no restriction at all, so a call
   * holding only nulls selects every row.
   */
  private List<Long> getValues(Long... values) {
    List<Long> longs = new ArrayList<Long>();
    // ArrayUtils.isNotEmpty is false for a null array as well as an empty one, so a null varargs
    // array ends up as an empty list rather than a NullPointerException.
    if (ArrayUtils.isNotEmpty(values)) {
      longs.addAll(Arrays.asList(values));
      longs.removeIf(Objects::isNull);
    }
    // The LinkedHashSet drops repeats while keeping insertion order, so the IN list keeps the
    // caller's order.
    List<Long> list = new ArrayList<Long>(new LinkedHashSet<Long>(longs));
    return list;
  }

  /**
   * Name version of the id cleaner: null, empty and whitespace-only entries are dropped, but kept
   * names are not trimmed, so (" a", "", "a") gives [" a", "a"] and both spellings are queried as
   * given.
   */
  private List<String> getValues(String... values) {
    List<String> strings = new ArrayList<String>();
    if (ArrayUtils.isNotEmpty(values)) {
      strings.addAll(Arrays.asList(values));
      // stripToNull turns whitespace-only text into null, which isBlank then rejects; the value
      // kept in the list is the untouched original.
      strings.removeIf(value -> StringUtils.isBlank(StringUtils.stripToNull(value)));
    }
    List<String> list = new ArrayList<String>(new LinkedHashSet<String>(strings));
    return list;
  }

  public boolean isInitialized() {
    boolean isInitialized = initialized;
    return isInitialized;
  }

  public boolean isNotInitialized() {
    boolean isNotInitialized = !initialized;
    return isNotInitialized;
  }

  /**
   * Closes the shared session factory only when setup succeeded, so this belongs after the last
   * database call made through this object.
   */
  public void close() {
    if (isInitialized()) {
      try {
        hibernateUtil.getSessionFactory().close();
      } catch (HibernateException hibernateException) {
        // No action necessary
      }
    }
  }

  /**
   * Counts applications with a null filter map and compares the count with zero; because a failed
   * count stays at NO_ELEMENTS, a database error also makes this report the table as empty.
   */
  public boolean isApplicationsDatabaseEmpty() {
    boolean isApplicationsDatabaseEmpty = getApplicationRows(null) == 0;
    return isApplicationsDatabaseEmpty;
  }

  /**
   * Same pattern for servers, so a failed query also returns true here.
   */
  public boolean isServersDatabaseEmpty() {
    boolean isServersDatabaseEmpty = getServerRows(null) == 0;
    return isServersDatabaseEmpty;
  }

  public boolean isServerGroupsDatabaseEmpty() {
    boolean isServersGroupsDatabaseEmpty = getServerGroupsRows(null) == 0;
    return isServersGroupsDatabaseEmpty;
  }

  /**
   * Same pattern for users, counted through getUsersRows with no filter map.
   */
  public boolean isUsersDatabaseEmpty() {
    boolean isUsersDatabaseEmpty = getUsersRows(null) == 0;
    return isUsersDatabaseEmpty;
  }

  /**
   * Passes an explicit empty Long array because a bare getIcons() call would be ambiguous between
   * the Long and String varargs overloads; the empty array leaves the query without a WHERE
   * clause, so every icon is returned.
   */
  public List<IconData> getAllIcons() {
    List<IconData> iconDatas = getIcons(new Long[] {});
    return iconDatas;
  }

  /**
   * Loads the icons whose id is in the cleaned id list, or all icons when that list is empty;
   * returns an empty list when the query fails.
   */
  public List<IconData> getIcons(Long... iconIds) {
    List<IconData> iconDatas = new ArrayList<IconData>();

    // Try-with-resources closes the session on every path, and an exception thrown while opening
    // it is handled by the same catch clause below.
    try (Session session = hibernateUtil.getSessionFactory().openSession()) {
      CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();

      CriteriaQuery<IconData> criteriaQuery = criteriaBuilder.createQuery(IconData.class);

      Root<IconData> icon = criteriaQuery.from(IconData.class);

      criteriaQuery = criteriaQuery.select(icon);

      List<Long> values = getValues(iconIds);
      // Skipping the restriction for an empty list is what makes getAllIcons return everything,
      // and it also means a call with only null ids returns every icon.
      if (CollectionUtils.isNotEmpty(values)) {
        // Each remaining id becomes one value of a single IN predicate, e.g. ids [3, 7] turn into
        // id IN (3, 7).
        CriteriaBuilder.In<Long> inRestriction = criteriaBuilder.in(icon.get(IconData_.id));
        values.forEach(value -> {
          inRestriction.value(value);
        });
        criteriaQuery = criteriaQuery.where(inRestriction);
      }

      // Replaces the empty default only on success; no ORDER BY is added, so row order is whatever
      // the database returns.
      iconDatas = session.createQuery(criteriaQuery).getResultList();
    } catch (Exception exception) {
      LOGGER.warn(exception.getMessage());
    }

    return iconDatas;
  }

  /**
   * Same as the id overload but compares the name column with each cleaned name exactly; because
   * blank names are dropped first, an all-blank call returns every icon.
   */
  public List<IconData> getIcons(String... iconNames) {
    List<IconData> iconDatas = new ArrayList<IconData>();

    try (Session session = hibernateUtil.getSessionFactory().openSession()) {
      CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();

      CriteriaQuery<IconData> criteriaQuery = criteriaBuilder.createQuery(IconData.class);

      Root<IconData> icon = criteriaQuery.from(IconData.class);

      criteriaQuery = criteriaQuery.select(icon);

      List<String> values = getValues(iconNames);
      if (CollectionUtils.isNotEmpty(values)) {
        CriteriaBuilder.In<String> inRestriction = criteriaBuilder.in(icon.get(IconData_.name));
        values.forEach(value -> {
          inRestriction.value(value);
        });
        criteriaQuery = criteriaQuery.where(inRestriction);
      }

      iconDatas = session.createQuery(criteriaQuery).getResultList();
    } catch (Exception exception) {
      LOGGER.warn(exception.getMessage());
    }

    return iconDatas;
  }

  /**
   * Returns the icon only when the id query yields exactly one row; no match, several rows or a
   * failed query all give null.
   */
  public IconData getIcon(long iconId) {
    IconData iconData = null;
    List<IconData> iconDatas = getIcons(iconId);
    if (CollectionUtils.size(iconDatas) == ONE_ELEMENT) {
      iconData = iconDatas.get(FIRST_ELEMENT);
    }
    return iconData;
  }

  /**
   * The blank check matters: getValues would drop a blank name, leaving no restriction, and the
   * exactly-one test would then succeed whenever the table holds a single icon.
   */
  public IconData getIcon(String iconName) {
    IconData iconData = null;
    if (StringUtils.isNotBlank(iconName)) {
      List<IconData> iconDatas = getIcons(iconName);
      if (CollectionUtils.size(iconDatas) == ONE_ELEMENT) {
        iconData = iconDatas.get(FIRST_ELEMENT);
      }
    }
    return iconData;
  }

  /**
   * Finds the stored copy of an icon: a positive id decides alone, and the name is consulted only
   * when the id is null, zero or negative. A positive id with no stored row returns null even if
   * an icon with that name exists; null input also returns null.
   */
  public IconData getIcon(IconData iconData) {
    IconData oldIconData = null;
    if (Objects.nonNull(iconData)) {
      if (Objects.nonNull(iconData.getId()) && iconData.getId() > NEW_ELEMENT) {
        oldIconData = getIcon(iconData.getId());
      } else if (StringUtils.isNotBlank(StringUtils.stripToNull(iconData.getName()))) {
        oldIconData = getIcon(iconData.getName());
      }
    }
    return oldIconData;
  }

  /**
   * Writes the given detached icon over its stored row when getIcon(IconData) finds a stored
   * match; returns false for null input, no match or a failed write. No fields of the icon are
   * checked beyond what that lookup needs.
   */
  public boolean updateIcon(IconData iconData) {
    boolean iconUpdated = false;
    if (Objects.nonNull(getIcon(iconData))) {
      try (Session session = hibernateUtil.getSessionFactory().openSession()) {
        // The transaction covers only this update, and the session is closed by try-with-resources
        // whether or not the commit succeeds.
        Transaction transaction = session.beginTransaction();

        // session.update attaches the passed object to this session; its state is written to the
        // database when the transaction commits.
        session.update(iconData);

        // If commit throws, iconUpdated stays false and only a warning is logged.
        transaction.commit();

        iconUpdated = true;
      } catch (Exception exception) {
        LOGGER.warn(exception.getMessage());
      }
    }
    return iconUpdated;
  }

  /**
   * The id must name a stored icon; with an id of zero or less the existence check looks the icon
   * up by name instead.
   */
  public boolean updateIcon(long id, String name, byte[] icon) {
    boolean iconUpdated = updateIcon(new IconData(id, name, icon));
    return iconUpdated;
  }

  /**
   * Saves a new icon and returns its generated id, or -1 when the input or its id field is null,
   * when an icon with the same positive id or (for other ids) the same name is already stored, or
   * when the save fails.
   */
  public long addIcon(IconData iconData) {
    long iconId = -1;
    if (Objects.nonNull(iconData) && Objects.nonNull(iconData.getId())
        && Objects.isNull(getIcon(iconData))) {
      try (Session session = hibernateUtil.getSessionFactory().openSession()) {
        Transaction transaction = session.beginTransaction();

        // Null ids were rejected above, so this only maps zero or negative ids to null, letting
        // Hibernate generate the key; the 0L used by the convenience overload becomes null here.
        iconData.setId(Objects.isNull(iconData.getId()) || iconData.getId() <= NEW_ELEMENT ? null
            : iconData.getId());

        // save returns the identifier assigned to the entity, cast to Long for the return value.
        iconId = (Long) session.save(iconData);

        transaction.commit();
      } catch (Exception exception) {
        // Reset because save may already have produced an id before the commit failed, and that id
        // was never stored.
        iconId = -1;
        LOGGER.warn(exception.getMessage());
      }
    }
    return iconId;
  }

  public long addIcon(String iconName, byte[] icon) {
    // Uses 0L as the id so the existence check goes by name and the key is generated on save.
    long iconId = addIcon(new IconData(0L, iconName, icon));
    return iconId;
  }

  /**
   * Reloads the icon by id and deletes that fresh copy; returns false when no single icon has the
   * id or the delete fails. No link rows are cleared before the delete.
   */
  public boolean removeIcon(long iconId) {
    boolean iconRemoved = false;

    IconData iconData = getIcon(iconId);
    if (Objects.nonNull(iconData)) {
      try (Session session = hibernateUtil.getSessionFactory().openSession()) {
        Transaction transaction = session.beginTransaction();

        session.delete(iconData);

        transaction.commit();

        iconRemoved = true;
      } catch (Exception exception) {
        LOGGER.warn(exception.getMessage());
      }
    }
    return iconRemoved;
  }

  /**
   * Requires a non-null id and delegates, so an icon known only by name cannot be removed through
   * this overload.
   */
  public boolean removeIcon(IconData iconData) {
    boolean iconRemoved = false;

    if (Objects.nonNull(iconData) && Objects.nonNull(iconData.getId())) {
      iconRemoved = removeIcon(iconData.getId());
    }

    return iconRemoved;
  }

  /**
   * Explicit empty array for the same overload ambiguity as getAllIcons; returns every server.
   */
  public List<ServerData> getAllServers() {
    List<ServerData> serverDatas = getServers(new Long[] {});
    return serverDatas;
  }

  /**
   * Servers by id, with the same cleaning and empty-means-all rule as getIcons(Long...).
   */
  public List<ServerData> getServers(Long... serverIds) {
    List<ServerData> serverDatas = new ArrayList<ServerData>();

    try (Session session = hibernateUtil.getSessionFactory().openSession()) {
      CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();

      CriteriaQuery<ServerData> criteriaQuery = criteriaBuilder.createQuery(ServerData.class);

      Root<ServerData> server = criteriaQuery.from(ServerData.class);

      criteriaQuery = criteriaQuery.select(server);

      List<Long> values = getValues(serverIds);
      if (CollectionUtils.isNotEmpty(values)) {
        CriteriaBuilder.In<Long> inRestriction = criteriaBuilder.in(server.get(ServerData_.id));
        values.forEach(value -> {
          inRestriction.value(value);
        });
        criteriaQuery = criteriaQuery.where(inRestriction);
      }

      serverDatas = session.createQuery(criteriaQuery).getResultList();
    } catch (Exception exception) {
      LOGGER.warn(exception.getMessage());
    }

    return serverDatas;
  }

  /**
   * Servers by exact name; an argument list with only blank names returns every server.
   */
  public List<ServerData> getServers(String... serverNames) {
    List<ServerData> serverDatas = new ArrayList<ServerData>();

    try (Session session = hibernateUtil.getSessionFactory().openSession()) {
      CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();

      CriteriaQuery<ServerData> criteriaQuery = criteriaBuilder.createQuery(ServerData.class);

      Root<ServerData> server = criteriaQuery.from(ServerData.class);

      criteriaQuery = criteriaQuery.select(server);

      List<String> values = getValues(serverNames);
      if (CollectionUtils.isNotEmpty(values)) {
        CriteriaBuilder.In<String> inRestriction = criteriaBuilder.in(server.get(ServerData_.name));
        values.forEach(value -> {
          inRestriction.value(value);
        });
        criteriaQuery = criteriaQuery.where(inRestriction);
      }

      serverDatas = session.createQuery(criteriaQuery).getResultList();
    } catch (Exception exception) {
      LOGGER.warn(exception.getMessage());
    }

    return serverDatas;
  }

  /**
   * Returns the ids of servers whose count of distinct users with sessions on them has reached the
   * server's maxUsers, optionally limited to the given server ids. Example: maxUsers 2 with
   * sessions from users A, A and B counts 2 distinct users, so the server is listed; sessions from
   * A and A alone count 1 and it is not.
   */
  public List<Long> getServerWithMaxUsersIds(Long... serverIds) {
    List<Long> servIds = new ArrayList<Long>();

    try (Session session = hibernateUtil.getSessionFactory().openSession()) {
      CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();

      CriteriaQuery<Object[]> criteriaQuery = criteriaBuilder.createQuery(Object[].class);

      // Rows come from user sessions joined to their server, an inner join, so a server without
      // any session never appears, even when its maxUsers is zero.
      Root<UserSessionData> userSession = criteriaQuery.from(UserSessionData.class);

      Path<ServerData> serverPath = userSession.join(UserSessionData_.serverData);

      // Selecting id and maxUsers makes each result row an Object[] whose first entry is the
      // server id.
      criteriaQuery = criteriaQuery.multiselect(serverPath.get(ServerData_.id),
          serverPath.get(ServerData_.maxUsers));

      // An empty id list leaves the query over the sessions of all servers.
      List<Long> values = getValues(serverIds);
      if (CollectionUtils.isNotEmpty(values)) {
        CriteriaBuilder.In<Long> inRestriction = criteriaBuilder.in(serverPath.get(ServerData_.id));
        values.forEach(value -> {
          inRestriction.value(value);
        });
        criteriaQuery = criteriaQuery.where(inRestriction);
      }

      // maxUsers is grouped as well because it is selected and compared in HAVING next to the
      // aggregate.
      criteriaQuery = criteriaQuery.groupBy(serverPath.get(ServerData_.id),
          serverPath.get(ServerData_.maxUsers));

      // countDistinct on the user association makes several sessions of one user count once toward
      // the limit.
      criteriaQuery =
          criteriaQuery.having(criteriaBuilder.ge(
              criteriaBuilder.countDistinct(userSession.get(UserSessionData_.userData)),
              serverPath.get(ServerData_.maxUsers)));

      // Keeps only the id column of each group row, in database order.
      servIds = session.createQuery(criteriaQuery).getResultList().stream()
          .map(data -> (Long) data[FIRST_ELEMENT]).collect(Collectors.toList());
    } catch (Exception exception) {
      LOGGER.warn(exception.getMessage());
    }

    return servIds;
  }

  /**
   * Returns one page of servers: ServerFilter adds the filter map and ServerOrder the order
   * strings, then skipRows rows are skipped and at most limit rows returned. Unlike the other
   * paged getters, this one adds no GROUP BY on the entity.
   */
  public List<ServerData> getServers(int skipRows, int limit, Map<ServerColumns, String> filterMap,
      List<String> orders) {
    List<ServerData> serverDatas = new ArrayList<ServerData>();

    try (Session session = hibernateUtil.getSessionFactory().openSession()) {
      CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();

      CriteriaQuery<ServerData> criteriaQuery = criteriaBuilder.createQuery(ServerData.class);

      Root<ServerData> server = criteriaQuery.from(ServerData.class);

      criteriaQuery = criteriaQuery.select(server);

      // Each helper returns the query it changed, which is reassigned so later steps build on it.
      criteriaQuery = ServerFilter.addFilter(criteriaBuilder, criteriaQuery, server, filterMap);

      criteriaQuery = ServerOrder.addOrder(criteriaBuilder, criteriaQuery, server, orders);

      // setFirstResult and setMaxResults page the query in the database; e.g. skipRows 20 and
      // limit 10 return rows 21 to 30 of the ordered result.
      serverDatas =
          session.createQuery(criteriaQuery).setFirstResult(skipRows).setMaxResults(limit)
              .getResultList();
    } catch (Exception exception) {
      LOGGER.warn(exception.getMessage());
    }

    return serverDatas;
  }

  /**
   * Counts distinct servers with the same ServerFilter used by the paged getter, so a count and a
   * page agree for one filter map; returns 0 when the query fails.
   */
  public Long getServerRows(Map<ServerColumns, String> filterMap) {
    Long serverRows = NO_ELEMENTS;

    try (Session session = hibernateUtil.getSessionFactory().openSession()) {
      CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();

      CriteriaQuery<Long> criteriaQuery = criteriaBuilder.createQuery(Long.class);

      Root<ServerData> server = criteriaQuery.from(ServerData.class);

      // multiselect with a single count expression makes the query return one Long, read below
      // with getSingleResult.
      criteriaQuery = criteriaQuery.multiselect(criteriaBuilder.countDistinct(server));

      criteriaQuery = ServerFilter.addFilter(criteriaBuilder, criteriaQuery, server, filterMap);

      serverRows = session.createQuery(criteriaQuery).getSingleResult();
    } catch (Exception exception) {
      LOGGER.warn(exception.getMessage());
    }

    return serverRows;
  }

  /**
   * Exactly-one lookup by id on top of getServers(Long...); null otherwise.
   */
  public ServerData getServer(long serverId) {
    ServerData serverData = null;
    List<ServerData> serverDatas = getServers(serverId);
    if (CollectionUtils.size(serverDatas) == ONE_ELEMENT) {
      serverData = serverDatas.get(FIRST_ELEMENT);
    }
    return serverData;
  }

  /**
   * Blank names return null here instead of falling into the unrestricted all-rows query.
   */
  public ServerData getServer(String serverName) {
    ServerData serverData = null;
    if (StringUtils.isNotBlank(serverName)) {
      List<ServerData> serverDatas = getServers(serverName);
      if (CollectionUtils.size(serverDatas) == ONE_ELEMENT) {
        serverData = serverDatas.get(FIRST_ELEMENT);
      }
    }
    return serverData;
  }

  /**
   * Same resolution as getIcon(IconData): a positive id first, otherwise a non-blank name.
   */
  public ServerData getServer(ServerData serverData) {
    ServerData oldServerData = null;
    if (Objects.nonNull(serverData)) {
      if (Objects.nonNull(serverData.getId()) && serverData.getId() > NEW_ELEMENT) {
        oldServerData = getServer(serverData.getId());
      } else if (StringUtils.isNotBlank(StringUtils.stripToNull(serverData.getName()))) {
        oldServerData = getServer(serverData.getName());
      }
    }
    return oldServerData;
  }

  /**
   * Writes a detached server back only when it has a non-blank name and address, a non-null id,
   * non-null xpraMinPort, xpraMaxPort, maxUsers and sshPort, and a stored match; returns false
   * otherwise or when the write fails. The lookup is the last condition, so input that fails a
   * field check costs no query.
   */
  public boolean updateServer(ServerData serverData) {
    boolean serverUpdated = false;
    if (Objects.nonNull(serverData) && StringUtils.isNotBlank(serverData.getName())
        && StringUtils.isNotBlank(serverData.getAddress()) && Objects.nonNull(serverData.getId())
        && Objects.nonNull(serverData.getXpraMinPort())
        && Objects.nonNull(serverData.getXpraMaxPort()) && Objects.nonNull(serverData.getMaxUsers())
        && Objects.nonNull(serverData.getSshPort()) && Objects.nonNull(getServer(serverData))) {
      try (Session session = hibernateUtil.getSessionFactory().openSession()) {
        Transaction transaction = session.beginTransaction();

        // Replaces the stored row with this object's values when the transaction commits.
        session.update(serverData);

        transaction.commit();

        serverUpdated = true;
      } catch (Exception exception) {
        LOGGER.warn(exception.getMessage());
      }
    }
    return serverUpdated;
  }

  /**
   * An id of zero or less makes the existence check in updateServer look the server up by name
   * instead.
   */
  public boolean updateServer(int id, String name, String note, String address, int sshPort,
      int xpraMinPort, int xpraMaxPort, String xpraVersion, int maxUsers, boolean enabled) {
    boolean serverUpdated = updateServer(new ServerData(id, name, note, address, sshPort,
        xpraMinPort, xpraMaxPort, xpraVersion, maxUsers, enabled));
    return serverUpdated;
  }

  /**
   * Saves a new server and returns its generated id, or -1 when a required field is missing, a
   * server with the same positive id or name is already stored, or the save fails. Unlike addIcon,
   * a null id is accepted here.
   */
  public long addServer(ServerData serverData) {
    long serverId = -1;
    if (Objects.nonNull(serverData) && StringUtils.isNotBlank(serverData.getName())
        && StringUtils.isNotBlank(serverData.getAddress())
        && Objects.nonNull(serverData.getXpraMinPort())
        && Objects.nonNull(serverData.getXpraMaxPort()) && Objects.nonNull(serverData.getMaxUsers())
        && Objects.nonNull(serverData.getSshPort()) && Objects.isNull(getServer(serverData))) {
      try (Session session = hibernateUtil.getSessionFactory().openSession()) {
        Transaction transaction = session.beginTransaction();

        // Null, zero and negative ids all become null so Hibernate generates the key.
        serverData.setId(Objects.isNull(serverData.getId()) || serverData.getId() <= NEW_ELEMENT
            ? null : serverData.getId());

        serverId = (Long) session.save(serverData);

        transaction.commit();
      } catch (Exception exception) {
        // Reset because the value from save refers to a row whose commit failed.
        serverId = -1;
        LOGGER.warn(exception.getMessage());
      }
    }
    return serverId;
  }

  public long addServer(String name, String note, String address, int sshPort, int xpraMinPort,
      int xpraMaxPort, String xpraVersion, int maxUsers, boolean enabled) {
    long serverId =
        addServer(new ServerData(0L, name, note, address, sshPort, xpraMinPort, xpraMaxPort,
            xpraVersion, maxUsers, enabled));
    return serverId;
  }

  /**
   * Deletes a server together with its rows in the ServersGroupServerData link table, both in one
   * transaction; returns false when no single server has the id or any step fails.
   */
  public boolean removeServer(long serverId) {
    boolean serverRemoved = false;

    ServerData serverData = getServer(serverId);
    if (Objects.nonNull(serverData)) {
      try (Session session = hibernateUtil.getSessionFactory().openSession()) {
        CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();

        CriteriaDelete<ServersGroupServerData> criteriaDelete =
            criteriaBuilder.createCriteriaDelete(ServersGroupServerData.class);

        Root<ServersGroupServerData> serversGroupServerData =
            criteriaDelete.from(ServersGroupServerData.class);

        // Link rows are matched on their scalar serverId column, not through an association.
        Predicate serverIdPredicate = criteriaBuilder
            .equal(serversGroupServerData.get(ServersGroupServerData_.serverId), serverData.getId());

        criteriaDelete = criteriaDelete.where(serverIdPredicate);

        // The transaction starts only after the delete criteria are built, and it covers both
        // statements that follow.
        Transaction transaction = session.beginTransaction();

        // The bulk delete runs before the entity delete; if either throws, the commit is skipped,
        // so neither change is committed.
        session.createQuery(criteriaDelete).executeUpdate();

        session.delete(serverData);

        transaction.commit();

        serverRemoved = true;
      } catch (Exception exception) {
        LOGGER.warn(exception.getMessage());
      }
    }
    return serverRemoved;
  }

  /**
   * Requires a non-null id and delegates to the id overload.
   */
  public boolean removeServer(ServerData serverData) {
    boolean serverRemoved = false;

    if (Objects.nonNull(serverData) && Objects.nonNull(serverData.getId())) {
      serverRemoved = removeServer(serverData.getId());
    }

    return serverRemoved;
  }

  /**
   * Explicit empty array again; returns every server group.
   */
  public List<ServersGroupData> getAllServerGroups() {
    List<ServersGroupData> serversGroupDatas = getServerGroups(new Long[] {});
    return serversGroupDatas;
  }

  public List<ServersGroupData> getServerGroups(Long... serversGroupIds) {
    List<ServersGroupData> serversGroupDatas = new ArrayList<ServersGroupData>();

    try (Session session = hibernateUtil.getSessionFactory().openSession()) {
      CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();

      CriteriaQuery<ServersGroupData> criteriaQuery =
          criteriaBuilder.createQuery(ServersGroupData.class);

      Root<ServersGroupData> serversGroup = criteriaQuery.from(ServersGroupData.class);

      criteriaQuery = criteriaQuery.select(serversGroup);

      List<Long> values = getValues(serversGroupIds);
      if (CollectionUtils.isNotEmpty(values)) {
        CriteriaBuilder.In<Long> inRestriction =
            criteriaBuilder.in(serversGroup.get(ServersGroupData_.id));
        values.forEach(value -> {
          inRestriction.value(value);
        });
        criteriaQuery = criteriaQuery.where(inRestriction);
      }

      serversGroupDatas = session.createQuery(criteriaQuery).getResultList();
    } catch (Exception exception) {
      LOGGER.warn(exception.getMessage());
    }

    return serversGroupDatas;
  }

  public List<ServersGroupData> getServerGroups(String... serversGroupNames) {
    List<ServersGroupData> serversGroupDatas = new ArrayList<ServersGroupData>();

    try (Session session = hibernateUtil.getSessionFactory().openSession()) {
      CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();

      CriteriaQuery<ServersGroupData> criteriaQuery =
          criteriaBuilder.createQuery(ServersGroupData.class);

      Root<ServersGroupData> serversGroup = criteriaQuery.from(ServersGroupData.class);

      criteriaQuery = criteriaQuery.select(serversGroup);

      List<String> values = getValues(serversGroupNames);
      if (CollectionUtils.isNotEmpty(values)) {
        CriteriaBuilder.In<String> inRestriction =
            criteriaBuilder.in(serversGroup.get(ServersGroupData_.name));
        values.forEach(value -> {
          inRestriction.value(value);
        });
        criteriaQuery = criteriaQuery.where(inRestriction);
      }

      serversGroupDatas = session.createQuery(criteriaQuery).getResultList();
    } catch (Exception exception) {
      LOGGER.warn(exception.getMessage());
    }

    return serversGroupDatas;
  }

  /**
   * Returns the server groups that contain the given server, matched by its positive id or else by
   * its non-blank name; a null server, or one with neither, leaves the query unrestricted and
   * returns all groups.
   */
  public List<ServersGroupData> getServerGroups(ServerData serverData) {
    List<ServersGroupData> serversGroupDatas = new ArrayList<ServersGroupData>();

    try (Session session = hibernateUtil.getSessionFactory().openSession()) {
      CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();

      CriteriaQuery<ServersGroupData> criteriaQuery =
          criteriaBuilder.createQuery(ServersGroupData.class);

      Root<ServersGroupData> serversGroup = criteriaQuery.from(ServersGroupData.class);

      criteriaQuery = criteriaQuery.select(serversGroup);

      if (Objects.nonNull(serverData)) {
        if (Objects.nonNull(serverData.getId()) && serverData.getId() > NEW_ELEMENT) {
          // Joining the serverDatas collection keeps only groups with a member server of that id.
          Predicate serverPredicate = criteriaBuilder.equal(serversGroup
              .join(ServersGroupData_.serverDatas).get(ServerData_.id), serverData.getId());

          criteriaQuery = criteriaQuery.where(serverPredicate);
        } else if (StringUtils.isNotBlank(StringUtils.stripToNull(serverData.getName()))) {
          Predicate serverPredicate = criteriaBuilder.equal(serversGroup
              .join(ServersGroupData_.serverDatas).get(ServerData_.name), serverData.getName());

          criteriaQuery = criteriaQuery.where(serverPredicate);
        }
      }

      serversGroupDatas = session.createQuery(criteriaQuery).getResultList();
    } catch (Exception exception) {
      LOGGER.warn(exception.getMessage());
    }

    return serversGroupDatas;
  }

  /**
   * Paged server groups using ServersGroupFilter and ServersGroupOrder; the GROUP BY on the group
   * entity folds rows that belong to one group into a single result.
   */
  public List<ServersGroupData> getServerGroups(int skipRows, int limit,
      Map<ServersGroupColumns, String> filterMap, List<String> orders) {
    List<ServersGroupData> serversGroupDatas = new ArrayList<ServersGroupData>();

    try (Session session = hibernateUtil.getSessionFactory().openSession()) {
      CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();

      CriteriaQuery<ServersGroupData> criteriaQuery =
          criteriaBuilder.createQuery(ServersGroupData.class);

      Root<ServersGroupData> serversGroup = criteriaQuery.from(ServersGroupData.class);

      criteriaQuery = criteriaQuery.select(serversGroup);

      criteriaQuery = ServersGroupFilter.addFilter(criteriaBuilder, criteriaQuery, serversGroup,
          filterMap);

      criteriaQuery = ServersGroupOrder.addOrder(criteriaBuilder, criteriaQuery, serversGroup,
          orders);

      criteriaQuery = criteriaQuery.groupBy(serversGroup);

      serversGroupDatas =
          session.createQuery(criteriaQuery).setFirstResult(skipRows).setMaxResults(limit)
              .getResultList();
    } catch (Exception exception) {
      LOGGER.warn(exception.getMessage());
    }

    return serversGroupDatas;
  }

  /**
   * Counts distinct server groups for a filter map; 0 when the query fails.
   */
  public Long getServerGroupsRows(Map<ServersGroupColumns, String> filterMap) {
    Long serversGroupRows = NO_ELEMENTS;

    try (Session session = hibernateUtil.getSessionFactory().openSession()) {
      CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();

      CriteriaQuery<Long> criteriaQuery = criteriaBuilder.createQuery(Long.class);

      Root<ServersGroupData> serversGroup = criteriaQuery.from(ServersGroupData.class);

      criteriaQuery = criteriaQuery.multiselect(criteriaBuilder.countDistinct(serversGroup));

      criteriaQuery = ServersGroupFilter.addFilter(criteriaBuilder, criteriaQuery, serversGroup,
          filterMap);

      serversGroupRows = session.createQuery(criteriaQuery).getSingleResult();
    } catch (Exception exception) {
      LOGGER.warn(exception.getMessage());
    }

    return serversGroupRows;
  }

  /**
   * Exactly-one lookup by id; null for zero or several rows.
   */
  public ServersGroupData getServersGroup(long serversGroupId) {
    ServersGroupData serversGroupData = null;

    List<ServersGroupData> serversGroupDatas = getServerGroups(serversGroupId);
    if (CollectionUtils.size(serversGroupDatas) == ONE_ELEMENT) {
      serversGroupData = serversGroupDatas.get(FIRST_ELEMENT);
    }

    return serversGroupData;
  }

  public ServersGroupData getServersGroup(String serversGroupName) {
    ServersGroupData serversGroupData = null;

    // Blank names return null instead of matching every group.
    if (StringUtils.isNotBlank(serversGroupName)) {
      List<ServersGroupData> serversGroupDatas = getServerGroups(serversGroupName);
      if (CollectionUtils.size(serversGroupDatas) == ONE_ELEMENT) {
        serversGroupData = serversGroupDatas.get(FIRST_ELEMENT);
      }
    }

    return serversGroupData;
  }

  /**
   * Same id-then-name resolution as the other single-entity getters.
   */
  public ServersGroupData getServersGroup(ServersGroupData serversGroupData) {
    ServersGroupData oldServersGroupData = null;

    if (Objects.nonNull(serversGroupData)) {
      if (Objects.nonNull(serversGroupData.getId()) && serversGroupData.getId() > NEW_ELEMENT) {
        oldServersGroupData = getServersGroup(serversGroupData.getId());
      } else if (StringUtils.isNotBlank(StringUtils.stripToNull(serversGroupData.getName()))) {
        oldServersGroupData = getServersGroup(serversGroupData.getName());
      }
    }

    return oldServersGroupData;
  }

  /**
   * Updates a server group only when it has a non-blank name, a non-null id, at least one server
   * in serverDatas and a stored match; a group with no servers is refused by this method.
   */
  public boolean updateServersGroup(ServersGroupData serversGroupData) {
    boolean serversGroupUpdated = false;

    if (Objects.nonNull(serversGroupData) && StringUtils.isNotBlank(serversGroupData.getName())
        && Objects.nonNull(serversGroupData.getId())
        && CollectionUtils.isNotEmpty(serversGroupData.getServerDatas())
        && Objects.nonNull(getServersGroup(serversGroupData))) {
      try (Session session = hibernateUtil.getSessionFactory().openSession()) {
        Transaction transaction = session.beginTransaction();

        session.update(serversGroupData);

        transaction.commit();

        serversGroupUpdated = true;
      } catch (Exception exception) {
        LOGGER.warn(exception.getMessage());
      }
    }

    return serversGroupUpdated;
  }

  public boolean updateServersGroup(int id, String name, String note, boolean enabled,
      List<ServerData> serverDatas) {
    boolean serversGroupUpdated =
        updateServersGroup(new ServersGroupData(id, name, note, enabled, serverDatas));
    return serversGroupUpdated;
  }

  /**
   * Adds a server group that has a non-blank name and at least one server and whose positive id or
   * name is not stored yet; returns the new id or -1.
   */
  public long addServersGroup(ServersGroupData serversGroupData) {
    long serversGroupId = -1;
    if (Objects.nonNull(serversGroupData) && StringUtils.isNotBlank(serversGroupData.getName())
        && CollectionUtils.isNotEmpty(serversGroupData.getServerDatas())
        && Objects.isNull(getServersGroup(serversGroupData))) {
      try (Session session = hibernateUtil.getSessionFactory().openSession()) {
        Transaction transaction = session.beginTransaction();

        serversGroupData
            .setId(Objects.isNull(serversGroupData.getId()) || serversGroupData.getId() <= NEW_ELEMENT
                ? null
                : serversGroupData.getId());

        serversGroupId = (Long) session.save(serversGroupData);

        transaction.commit();
      } catch (Exception exception) {
        serversGroupId = -1;
        LOGGER.warn(exception.getMessage());
      }
    }
    return serversGroupId;
  }

  public long addServersGroup(String name, String note, boolean enabled,
      List<ServerData> serverDatas) {
    long serversGroupId =
        addServersGroup(new ServersGroupData(0L, name, note, enabled, serverDatas));
    return serversGroupId;
  }

  /**
   * Deletes a server group after removing the ApplicationServersGroupData rows that link
   * applications to it, all in one transaction; its ServersGroupServerData membership rows are not
   * touched by a bulk statement here.
   */
  public boolean removeServersGroup(long serversGroupId) {
    boolean serversGroupRemoved = false;

    ServersGroupData serversGroupData = getServersGroup(serversGroupId);
    if (Objects.nonNull(serversGroupData)) {
      try (Session session = hibernateUtil.getSessionFactory().openSession()) {
        CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();

        CriteriaDelete<ApplicationServersGroupData> criteriaDelete =
            criteriaBuilder.createCriteriaDelete(ApplicationServersGroupData.class);

        Root<ApplicationServersGroupData> applicationServersGroup =
            criteriaDelete.from(ApplicationServersGroupData.class);

        // Links are matched on the scalar serversGroupId column.
        Predicate serverGroupIdPredicate =
            criteriaBuilder.equal(
                applicationServersGroup.get(ApplicationServersGroupData_.serversGroupId),
                serversGroupData.getId());

        criteriaDelete = criteriaDelete.where(serverGroupIdPredicate);

        Transaction transaction = session.beginTransaction();

        // A failure in either statement skips the commit, so the link deletion is not committed on
        // its own.
        session.createQuery(criteriaDelete).executeUpdate();

        session.delete(serversGroupData);

        transaction.commit();

        serversGroupRemoved = true;
      } catch (Exception exception) {
        LOGGER.warn(exception.getMessage());
      }
    }

    return serversGroupRemoved;
  }

  public boolean removeServersGroup(ServersGroupData serversGroupData) {
    boolean serversGroupRemoved = false;

    if (Objects.nonNull(serversGroupData) && Objects.nonNull(serversGroupData.getId())) {
      serversGroupRemoved = removeServersGroup(serversGroupData.getId());
    }

    return serversGroupRemoved;
  }

  /**
   * Counts the ServersGroupServerData rows for a server, which shows whether it belongs to any
   * group; returns 0 when the server or its id is null, or the query fails.
   */
  public Long getServersGroupServerRows(ServerData serverData) {
    Long serversGroupServerRows = NO_ELEMENTS;

    if (Objects.nonNull(serverData) && Objects.nonNull(serverData.getId())) {
      try (Session session = hibernateUtil.getSessionFactory().openSession()) {
        CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();

        CriteriaQuery<Long> criteriaQuery = criteriaBuilder.createQuery(Long.class);

        Root<ServersGroupServerData> serversGroupServer =
            criteriaQuery.from(ServersGroupServerData.class);

        criteriaQuery =
            criteriaQuery
                .multiselect(criteriaBuilder.countDistinct(serversGroupServer));

        Predicate serverPredicate = criteriaBuilder.equal(
            serversGroupServer.get(ServersGroupServerData_.serverId), serverData.getId());

        criteriaQuery = criteriaQuery.where(serverPredicate);

        serversGroupServerRows = session.createQuery(criteriaQuery).getSingleResult();
      } catch (Exception exception) {
        LOGGER.warn(exception.getMessage());
      }
    }

    return serversGroupServerRows;
  }

  /**
   * Explicit empty array for the overload choice; returns every application.
   */
  public List<ApplicationData> getAllApplications() {
    List<ApplicationData> applicationDatas = getApplications(new Long[] {});
    return applicationDatas;
  }

  public List<ApplicationData> getApplications(Long... applicationIds) {
    List<ApplicationData> applicationDatas = new ArrayList<ApplicationData>();

    try (Session session = hibernateUtil.getSessionFactory().openSession()) {
      CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();

      CriteriaQuery<ApplicationData> criteriaQuery =
          criteriaBuilder.createQuery(ApplicationData.class);

      Root<ApplicationData> application = criteriaQuery.from(ApplicationData.class);

      criteriaQuery = criteriaQuery.select(application);

      List<Long> values = getValues(applicationIds);
      if (CollectionUtils.isNotEmpty(values)) {
        CriteriaBuilder.In<Long> inRestriction =
            criteriaBuilder.in(application.get(ApplicationData_.id));
        values.forEach(value -> {
          inRestriction.value(value);
        });
        criteriaQuery = criteriaQuery.where(inRestriction);
      }

      applicationDatas = session.createQuery(criteriaQuery).getResultList();
    } catch (Exception exception) {
      LOGGER.warn(exception.getMessage());
    }

    return applicationDatas;
  }

  public List<ApplicationData> getApplications(String... applicationNames) {
    List<ApplicationData> applicationDatas = new ArrayList<ApplicationData>();

    try (Session session = hibernateUtil.getSessionFactory().openSession()) {
      CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();

      CriteriaQuery<ApplicationData> criteriaQuery =
          criteriaBuilder.createQuery(ApplicationData.class);

      Root<ApplicationData> application = criteriaQuery.from(ApplicationData.class);

      criteriaQuery = criteriaQuery.select(application);

      List<String> values = getValues(applicationNames);
      if (CollectionUtils.isNotEmpty(values)) {
        CriteriaBuilder.In<String> inRestriction =
            criteriaBuilder.in(application.get(ApplicationData_.name));
        values.forEach(value -> {
          inRestriction.value(value);
        });
        criteriaQuery = criteriaQuery.where(inRestriction);
      }

      applicationDatas = session.createQuery(criteriaQuery).getResultList();
    } catch (Exception exception) {
      LOGGER.warn(exception.getMessage());
    }

    return applicationDatas;
  }

  /**
   * Paged applications filtered by ApplicationFilter and ordered by ApplicationOrder, grouped on
   * the application entity so each one appears as a single row of the page.
   */
  public List<ApplicationData> getApplications(int skipRows, int limit,
      Map<ApplicationColumns, String> filterMap, List<String> orders) {
    List<ApplicationData> applicationDatas = new ArrayList<ApplicationData>();

    try (Session session = hibernateUtil.getSessionFactory().openSession()) {
      CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();

      CriteriaQuery<ApplicationData> criteriaQuery =
          criteriaBuilder.createQuery(ApplicationData.class);

      Root<ApplicationData> application = criteriaQuery.from(ApplicationData.class);

      criteriaQuery = criteriaQuery.select(application);

      criteriaQuery = ApplicationFilter.addFilter(criteriaBuilder, criteriaQuery, application,
          filterMap);

      criteriaQuery = ApplicationOrder.addOrder(criteriaBuilder, criteriaQuery, application, orders);

      criteriaQuery = criteriaQuery.groupBy(application);

      applicationDatas = session.createQuery(criteriaQuery).setFirstResult(skipRows)
          .setMaxResults(limit).getResultList();
    } catch (Exception exception) {
      LOGGER.warn(exception.getMessage());
    }

    return applicationDatas;
  }

  /**
   * Counts distinct applications for a filter map with the same ApplicationFilter; 0 on failure.
   */
  public Long getApplicationRows(Map<ApplicationColumns, String> filterMap) {
    Long applicationRows = NO_ELEMENTS;

    try (Session session = hibernateUtil.getSessionFactory().openSession()) {
      CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();

      CriteriaQuery<Long> criteriaQuery = criteriaBuilder.createQuery(Long.class);

      Root<ApplicationData> application = criteriaQuery.from(ApplicationData.class);

      criteriaQuery = criteriaQuery.multiselect(criteriaBuilder.countDistinct(application));

      criteriaQuery = ApplicationFilter.addFilter(criteriaBuilder, criteriaQuery, application,
          filterMap);

      applicationRows = session.createQuery(criteriaQuery).getSingleResult();
    } catch (Exception exception) {
      LOGGER.warn(exception.getMessage());
    }

    return applicationRows;
  }

  /**
   * Copies the result into a fresh list before the exactly-one check; the outcome is the same as
   * checking the returned list directly.
   */
  public ApplicationData getApplication(long applicationId) {
    ApplicationData applicationData = null;

    List<ApplicationData> applicationDatas = new ArrayList<ApplicationData>();
    applicationDatas.addAll(getApplications(applicationId));
    if (CollectionUtils.size(applicationDatas) == ONE_ELEMENT) {
      applicationData = applicationDatas.get(FIRST_ELEMENT);
    }

    return applicationData;
  }

  /**
   * Returns the application only when the name query yields exactly one row.
   */
  public ApplicationData getApplication(String applicationName) {
    ApplicationData applicationData = null;

    List<ApplicationData> applicationDatas = new ArrayList<ApplicationData>();
    applicationDatas.addAll(getApplications(applicationName));
    if (CollectionUtils.size(applicationDatas) == ONE_ELEMENT) {
      applicationData = applicationDatas.get(FIRST_ELEMENT);
    }

    return applicationData;
  }

  /**
   * Same id-then-name resolution as getIcon(IconData).
   */
  public ApplicationData getApplication(ApplicationData applicationData) {
    ApplicationData oldApplicationData = null;

    if (Objects.nonNull(applicationData)) {
      if (Objects.nonNull(applicationData.getId()) && applicationData.getId() > NEW_ELEMENT) {
        oldApplicationData = getApplication(applicationData.getId());
      } else if (StringUtils.isNotBlank(StringUtils.stripToNull(applicationData.getName()))) {
        oldApplicationData = getApplication(applicationData.getName());
      }
    }

    return oldApplicationData;
  }

  /**
   * Updates an application that has a non-blank name and command, a non-null id, at least one
   * servers group and a stored match. Before writing, an icon that looks unsaved is swapped for
   * the stored icon with the same name, or is saved first and then used.
   */
  public boolean updateApplication(ApplicationData applicationData) {
    boolean applicationUpdated = false;

    if (Objects.nonNull(applicationData) && StringUtils.isNotBlank(applicationData.getName())
        && StringUtils.isNotBlank(applicationData.getCommand())
        && Objects.nonNull(applicationData.getId())
        && CollectionUtils.isNotEmpty(applicationData.getServersGroupDatas())
        && Objects.nonNull(getApplication(applicationData))) {
      IconData iconData = applicationData.getIconData();
      // The icon counts as unsaved when its id is null or zero, or when no stored icon has its
      // name; a null icon is left unchanged.
      if (Objects.nonNull(iconData) && (Objects.isNull(iconData.getId())
          || iconData.getId() == NEW_ELEMENT || Objects.isNull(getIcon(iconData.getName())))) {
        // Example: an icon with id 0 and name "folder" that is already stored as id 4 is replaced
        // by stored icon 4, so no second icon with that name is added.
        IconData data = getIcon(iconData.getName());
        if (Objects.isNull(data)) {
          // When the name is unknown, the icon is added and read back by its new id, so the
          // application refers to the copy that was just stored.
          long id = addIcon(iconData);
          data = getIcon(id);
        }
        applicationData.setIconData(data);
      }

      // The icon, if it had to be added, was committed in its own earlier session and stays stored
      // even if this update then fails.
      try (Session session = hibernateUtil.getSessionFactory().openSession()) {
        Transaction transaction = session.beginTransaction();

        // The icon swap made above is written as part of this update.
        session.update(applicationData);

        transaction.commit();

        applicationUpdated = true;
      } catch (Exception exception) {
        LOGGER.warn(exception.getMessage());
      }
    }

    return applicationUpdated;
  }

  public boolean updateApplication(int id, String name, String command, String commandOptions,
      String note, boolean serverAutoSelect, int oneInstance, boolean sameInstance, boolean enabled,
      IconData iconData, List<ServersGroupData> serversGroupDatas) {
    boolean applicationUpdated = updateApplication(
        new ApplicationData(id, name, command, commandOptions, note, serverAutoSelect, oneInstance,
            sameInstance, enabled, iconData, serversGroupDatas));
    return applicationUpdated;
  }

  /**
   * Adds an application with a non-blank name and command and at least one servers group, provided
   * no stored application has its positive id or, failing that, its name; returns the new id or
   * -1.
   */
  public long addApplication(ApplicationData applicationData) {
    long applicationId = -1;

    if (Objects.nonNull(applicationData) && StringUtils.isNotBlank(applicationData.getName())
        && StringUtils.isNotBlank(applicationData.getCommand())
        && CollectionUtils.isNotEmpty(applicationData.getServersGroupDatas())
        && Objects.isNull(getApplication(applicationData))) {
      // Creates a Vaadin icon component only to read its icon attribute, whose value becomes the
      // name of the default icon.
      String iconName = DEFAULT_ICON.create().getElement().getAttribute(ATTRIBUTE_ICON);

      IconData iconData = applicationData.getIconData();

      // A missing icon is replaced by a new, unsaved IconData with that default name and no image
      // bytes.
      iconData = Objects.requireNonNullElse(iconData, new IconData(0L, iconName, null));

      // Same rule as in updateApplication; here iconData is never null, so an application added
      // without an icon gets the default one, which is stored on first use and found again by name
      // afterwards.
      if (Objects.isNull(iconData.getId()) || iconData.getId() == NEW_ELEMENT
          || Objects.isNull(getIcon(iconData.getName()))) {
        IconData data = getIcon(iconData.getName());
        if (Objects.isNull(data)) {
          long id = addIcon(iconData);
          data = getIcon(id);
        }
        applicationData.setIconData(data);
      }

      // An icon added above was committed separately, so it stays stored even if this save fails.
      try (Session session = hibernateUtil.getSessionFactory().openSession()) {
        Transaction transaction = session.beginTransaction();

        applicationData
            .setId(Objects.isNull(applicationData.getId()) || applicationData.getId() <= NEW_ELEMENT
                ? null
                : applicationData.getId());

        applicationId = (Long) session.save(applicationData);

        transaction.commit();
      } catch (Exception exception) {
        applicationId = -1;
        LOGGER.warn(exception.getMessage());
      }
    }
    return applicationId;
  }

  public long addApplication(String name, String command, String commandOptions, String note,
      boolean serverAutoSelect, int oneInstance, boolean sameInstance, boolean enabled,
      IconData iconData, List<ServersGroupData> serversGroupDatas) {
    long applicationId = addApplication(
        new ApplicationData(0L, name, command, commandOptions, note, serverAutoSelect, oneInstance,
            sameInstance, enabled, iconData, serversGroupDatas));
    return applicationId;
  }

  /**
   * Deletes an application after clearing three kinds of link rows: its servers-group links, its
   * application-group memberships and its user assignments, all in one transaction; returns false
   * when no single application has the id or any step fails.
   */
  public boolean removeApplication(long applicationId) {
    boolean applicationRemoved = false;

    ApplicationData applicationData = getApplication(applicationId);
    if (Objects.nonNull(applicationData)) {
      try (Session session = hibernateUtil.getSessionFactory().openSession()) {
        CriteriaBuilder criteria1Builder = session.getCriteriaBuilder();

        CriteriaDelete<ApplicationServersGroupData> criteria1Delete =
            criteria1Builder.createCriteriaDelete(ApplicationServersGroupData.class);

        Root<ApplicationServersGroupData> applicationServersGroup =
            criteria1Delete.from(ApplicationServersGroupData.class);

        // The first two link tables are matched on a scalar applicationId column.
        Predicate criteria1Predicate =
            criteria1Builder.equal(
                applicationServersGroup.get(ApplicationServersGroupData_.applicationId),
                applicationData.getId());

        criteria1Delete = criteria1Delete.where(criteria1Predicate);

        CriteriaBuilder criteria2Builder = session.getCriteriaBuilder();

        CriteriaDelete<ApplicationsGroupApplicationData> criteria2Delete =
            criteria2Builder.createCriteriaDelete(ApplicationsGroupApplicationData.class);

        Root<ApplicationsGroupApplicationData> applicationsGroupApplication =
            criteria2Delete.from(ApplicationsGroupApplicationData.class);

        Predicate criteria2Predicate =
            criteria2Builder.equal(
                applicationsGroupApplication.get(ApplicationsGroupApplicationData_.applicationId),
                applicationData.getId());

        criteria2Delete = criteria2Delete.where(criteria2Predicate);

        CriteriaBuilder criteria3Builder = session.getCriteriaBuilder();

        CriteriaDelete<UserApplicationData> criteria3Delete =
            criteria3Builder.createCriteriaDelete(UserApplicationData.class);

        Root<UserApplicationData> userApplication = criteria3Delete.from(UserApplicationData.class);

        // User assignments hold an association to the application entity, so the entity itself is
        // compared, which JPA resolves to its id.
        Predicate criteria3Predicate =
            criteria3Builder.equal(userApplication.get(UserApplicationData_.applicationData),
                applicationData);

        criteria3Delete = criteria3Delete.where(criteria3Predicate);

        // All three criteria are built before the transaction starts; the statements then run in
        // the order written, followed by the entity delete.
        Transaction transaction = session.beginTransaction();

        session.createQuery(criteria1Delete).executeUpdate();

        session.createQuery(criteria2Delete).executeUpdate();

        session.createQuery(criteria3Delete).executeUpdate();

        // If any statement throws, commit is skipped, so none of the link deletions is committed
        // either.
        session.delete(applicationData);

        transaction.commit();

        applicationRemoved = true;
      } catch (Exception exception) {
        LOGGER.warn(exception.getMessage());
      }
    }
    return applicationRemoved;
  }

  public boolean removeApplication(ApplicationData applicationData) {
    boolean applicationRemoved = false;

    if (Objects.nonNull(applicationData) && Objects.nonNull(applicationData.getId())) {
      applicationRemoved = removeApplication(applicationData.getId());
    }

    return applicationRemoved;
  }

  /**
   * Counts the application links that point at a servers group; 0 for a null group or id, or a
   * failed query.
   */
  public Long getApplicationServersGroupRows(ServersGroupData serversGroupData) {
    Long applicationServersGroupRows = NO_ELEMENTS;

    if (Objects.nonNull(serversGroupData) && Objects.nonNull(serversGroupData.getId())) {
      try (Session session = hibernateUtil.getSessionFactory().openSession()) {
        CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();

        CriteriaQuery<Long> criteriaQuery = criteriaBuilder.createQuery(Long.class);

        Root<ApplicationServersGroupData> applicationServersGroup =
            criteriaQuery.from(ApplicationServersGroupData.class);

        criteriaQuery =
            criteriaQuery.multiselect(criteriaBuilder.countDistinct(applicationServersGroup));

        Predicate serverGroupPredicate = criteriaBuilder.equal(
            applicationServersGroup.get(ApplicationServersGroupData_.serversGroupId),
            serversGroupData.getId());

        criteriaQuery = criteriaQuery.where(serverGroupPredicate);

        applicationServersGroupRows = session.createQuery(criteriaQuery).getSingleResult();
      } catch (Exception exception) {
        LOGGER.warn(exception.getMessage());
      }
    }

    return applicationServersGroupRows;
  }

  /**
   * Explicit empty array; returns every application group.
   */
  public List<ApplicationsGroupData> getAllApplicationGroups() {
    List<ApplicationsGroupData> applicationsGroupDatas = getApplicationGroups(new Long[] {});
    return applicationsGroupDatas;
  }

  public List<ApplicationsGroupData> getApplicationGroups(Long... applicationsGroupIds) {
    List<ApplicationsGroupData> applicationsGroupDatas = new ArrayList<ApplicationsGroupData>();

    try (Session session = hibernateUtil.getSessionFactory().openSession()) {
      CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();

      CriteriaQuery<ApplicationsGroupData> criteriaQuery =
          criteriaBuilder.createQuery(ApplicationsGroupData.class);

      Root<ApplicationsGroupData> applicationsGroup =
          criteriaQuery.from(ApplicationsGroupData.class);

      criteriaQuery = criteriaQuery.select(applicationsGroup);

      List<Long> values = getValues(applicationsGroupIds);
      if (CollectionUtils.isNotEmpty(values)) {
        CriteriaBuilder.In<Long> inRestriction =
            criteriaBuilder.in(applicationsGroup.get(ApplicationsGroupData_.id));
        values.forEach(value -> {
          inRestriction.value(value);
        });
        criteriaQuery = criteriaQuery.where(inRestriction);
      }

      applicationsGroupDatas = session.createQuery(criteriaQuery).getResultList();
    } catch (Exception exception) {
      LOGGER.warn(exception.getMessage());
    }

    return applicationsGroupDatas;
  }

  /**
   * Returns the application groups that contain the given application, by its positive id or else
   * its non-blank name. A null argument returns an empty list, whereas an application with neither
   * id nor name leaves the query unrestricted and returns all groups.
   */
  public List<ApplicationsGroupData> getApplicationGroups(ApplicationData applicationData) {
    List<ApplicationsGroupData> applicationsGroupDatas = new ArrayList<ApplicationsGroupData>();

    if (Objects.nonNull(applicationData)) {
      try (Session session = hibernateUtil.getSessionFactory().openSession()) {
        CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();

        CriteriaQuery<ApplicationsGroupData> criteriaQuery =
            criteriaBuilder.createQuery(ApplicationsGroupData.class);

        Root<ApplicationsGroupData> applicationsGroup =
            criteriaQuery.from(ApplicationsGroupData.class);

        criteriaQuery = criteriaQuery.select(applicationsGroup);

        if (Objects.nonNull(applicationData.getId()) && applicationData.getId() > NEW_ELEMENT) {
          Predicate applicationPredicate = criteriaBuilder.equal(applicationsGroup
              .join(ApplicationsGroupData_.applicationDatas).get(ApplicationData_.id),
              applicationData.getId());

          criteriaQuery = criteriaQuery.where(applicationPredicate);
        } else if (StringUtils.isNotBlank(StringUtils.stripToNull(applicationData.getName()))) {
          Predicate applicationPredicate = criteriaBuilder.equal(applicationsGroup
              .join(ApplicationsGroupData_.applicationDatas).get(ApplicationData_.name),
              applicationData.getName());

          criteriaQuery = criteriaQuery.where(applicationPredicate);
        }

        // Folds the join rows back into one row per group.
        criteriaQuery = criteriaQuery.groupBy(applicationsGroup);

        applicationsGroupDatas = session.createQuery(criteriaQuery).getResultList();
      } catch (Exception exception) {
        LOGGER.warn(exception.getMessage());
      }
    }

    return applicationsGroupDatas;
  }

  public List<ApplicationsGroupData> getApplicationGroups(String... applicationsGroupNames) {
    List<ApplicationsGroupData> applicationsGroupDatas = new ArrayList<ApplicationsGroupData>();

    try (Session session = hibernateUtil.getSessionFactory().openSession()) {
      CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();

      CriteriaQuery<ApplicationsGroupData> criteriaQuery =
          criteriaBuilder.createQuery(ApplicationsGroupData.class);

      Root<ApplicationsGroupData> applicationsGroup =
          criteriaQuery.from(ApplicationsGroupData.class);

      criteriaQuery = criteriaQuery.select(applicationsGroup);

      List<String> values = getValues(applicationsGroupNames);
      if (CollectionUtils.isNotEmpty(values)) {
        CriteriaBuilder.In<String> inRestriction =
            criteriaBuilder.in(applicationsGroup.get(ApplicationsGroupData_.name));
        values.forEach(value -> {
          inRestriction.value(value);
        });
        criteriaQuery = criteriaQuery.where(inRestriction);
      }

      applicationsGroupDatas = session.createQuery(criteriaQuery).getResultList();
    } catch (Exception exception) {
      LOGGER.warn(exception.getMessage());
    }

    return applicationsGroupDatas;
  }

  /**
   * Paged application groups; filter, order and grouping follow the same steps as the paged
   * application getter.
   */
  public List<ApplicationsGroupData> getApplicationGroups(int skipRows, int limit,
      Map<ApplicationsGroupColumns, String> filterMap, List<String> orders) {
    List<ApplicationsGroupData> applicationsGroupDatas = new ArrayList<ApplicationsGroupData>();

    try (Session session = hibernateUtil.getSessionFactory().openSession()) {
      CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();

      CriteriaQuery<ApplicationsGroupData> criteriaQuery =
          criteriaBuilder.createQuery(ApplicationsGroupData.class);

      Root<ApplicationsGroupData> applicationsGroup =
          criteriaQuery.from(ApplicationsGroupData.class);

      criteriaQuery = criteriaQuery.select(applicationsGroup);

      criteriaQuery = ApplicationsGroupFilter.addFilter(criteriaBuilder, criteriaQuery,
          applicationsGroup, filterMap);

      criteriaQuery = ApplicationsGroupOrder.addOrder(criteriaBuilder, criteriaQuery,
          applicationsGroup, orders);

      criteriaQuery = criteriaQuery.groupBy(applicationsGroup);

      applicationsGroupDatas = session.createQuery(criteriaQuery).setFirstResult(skipRows)
          .setMaxResults(limit).getResultList();
    } catch (Exception exception) {
      LOGGER.warn(exception.getMessage());
    }

    return applicationsGroupDatas;
  }

  /**
   * Counts distinct application groups for a filter map; 0 on failure.
   */
  public Long getApplicationsGroupRows(Map<ApplicationsGroupColumns, String> filterMap) {
    Long applicationsGroupsRows = NO_ELEMENTS;

    try (Session session = hibernateUtil.getSessionFactory().openSession()) {
      CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();

      CriteriaQuery<Long> criteriaQuery = criteriaBuilder.createQuery(Long.class);

      Root<ApplicationsGroupData> applicationsGroup =
          criteriaQuery.from(ApplicationsGroupData.class);

      criteriaQuery = criteriaQuery.multiselect(criteriaBuilder.countDistinct(applicationsGroup));

      criteriaQuery = ApplicationsGroupFilter.addFilter(criteriaBuilder, criteriaQuery,
          applicationsGroup, filterMap);

      applicationsGroupsRows = session.createQuery(criteriaQuery).getSingleResult();
    } catch (Exception exception) {
      LOGGER.warn(exception.getMessage());
    }

    return applicationsGroupsRows;
  }

  public ApplicationsGroupData getApplicationsGroup(long applicationsGroupId) {
    ApplicationsGroupData applicationsGroupData = null;

    List<ApplicationsGroupData> applicationsGroupDatas =
        getApplicationGroups(applicationsGroupId);
    if (CollectionUtils.size(applicationsGroupDatas) == ONE_ELEMENT) {
      applicationsGroupData = applicationsGroupDatas.get(FIRST_ELEMENT);
    }

    return applicationsGroupData;
  }

  public ApplicationsGroupData getApplicationsGroup(String applicationsGroupName) {
    ApplicationsGroupData applicationsGroupData = null;

    // Blank names return null rather than matching every group.
    if (StringUtils.isNotBlank(applicationsGroupName)) {
      List<ApplicationsGroupData> applicationsGroupDatas =
          getApplicationGroups(applicationsGroupName);
      if (CollectionUtils.size(applicationsGroupDatas) == ONE_ELEMENT) {
        applicationsGroupData = applicationsGroupDatas.get(FIRST_ELEMENT);
      }
    }

    return applicationsGroupData;
  }

  public ApplicationsGroupData getApplicationsGroup(
      ApplicationsGroupData applicationsGroupData) {
    ApplicationsGroupData oldApplicationsGroupData = null;

    if (Objects.nonNull(applicationsGroupData)) {
      if (Objects.nonNull(applicationsGroupData.getId())
          && applicationsGroupData.getId() > NEW_ELEMENT) {
        oldApplicationsGroupData = getApplicationsGroup(applicationsGroupData.getId());
      } else if (StringUtils.isNotBlank(StringUtils.stripToNull(applicationsGroupData.getName()))) {
        oldApplicationsGroupData = getApplicationsGroup(applicationsGroupData.getName());
      }
    }

    return oldApplicationsGroupData;
  }

  /**
   * Finds the application groups that have sameInstance set and contain an application with the
   * same name as the given one; the argument's id is ignored, and a null argument returns an empty
   * list.
   */
  public List<ApplicationsGroupData> getApplicationGroupsWithSameInstance(
      ApplicationData applicationData) {
    List<ApplicationsGroupData> applicationsGroupDatas = new ArrayList<ApplicationsGroupData>();

    if (Objects.nonNull(applicationData)) {
      try (Session session = hibernateUtil.getSessionFactory().openSession()) {
        CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();

        CriteriaQuery<ApplicationsGroupData> criteriaQuery =
            criteriaBuilder.createQuery(ApplicationsGroupData.class);

        Root<ApplicationsGroupData> applicationsGroup =
            criteriaQuery.from(ApplicationsGroupData.class);

        Predicate applicationPredicate =
            criteriaBuilder.equal(applicationsGroup
                .join(ApplicationsGroupData_.applicationDatas).get(ApplicationData_.name),
                applicationData.getName());

        // Only groups whose sameInstance flag is TRUE qualify; both predicates are combined with
        // AND below.
        Predicate sameInstancePredicate =
            criteriaBuilder.equal(applicationsGroup.get(ApplicationsGroupData_.sameInstance),
                Boolean.TRUE);

        criteriaQuery = criteriaQuery.select(applicationsGroup);

        criteriaQuery = criteriaQuery.where(criteriaBuilder.and(applicationPredicate,
            sameInstancePredicate));

        criteriaQuery = criteriaQuery.groupBy(applicationsGroup);

        applicationsGroupDatas = session.createQuery(criteriaQuery).getResultList();
      } catch (Exception exception) {
        LOGGER.warn(exception.getMessage());
      }
    }

    return applicationsGroupDatas;
  }

  /**
   * Returns true when no application group has sameInstance set. It loads the matching groups and
   * tests the list rather than counting, so a failed query also returns true.
   */
  public boolean isApplicationGroupsWithSameInstanceEmpty() {
    List<ApplicationsGroupData> applicationsGroupDatas = new ArrayList<ApplicationsGroupData>();

    try (Session session = hibernateUtil.getSessionFactory().openSession()) {
      CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();

      CriteriaQuery<ApplicationsGroupData> criteriaQuery =
          criteriaBuilder.createQuery(ApplicationsGroupData.class);

      Root<ApplicationsGroupData> applicationsGroup =
          criteriaQuery.from(ApplicationsGroupData.class);

      criteriaQuery = criteriaQuery.select(applicationsGroup);

      criteriaQuery =
          criteriaQuery.where(criteriaBuilder.equal(
              applicationsGroup.get(ApplicationsGroupData_.sameInstance), Boolean.TRUE));

      criteriaQuery = criteriaQuery.groupBy(applicationsGroup);

      applicationsGroupDatas = session.createQuery(criteriaQuery).getResultList();
    } catch (Exception exception) {
      LOGGER.warn(exception.getMessage());
    }

    return CollectionUtils.isEmpty(applicationsGroupDatas);
  }

  /**
   * Updates an application group that has a non-blank name, a non-null id, at least one
   * application and a stored match.
   */
  public boolean updateApplicationsGroup(ApplicationsGroupData applicationsGroupData) {
    boolean applicationsGroupUpdated = false;

    if (Objects.nonNull(applicationsGroupData)
        && StringUtils.isNotBlank(applicationsGroupData.getName())
        && Objects.nonNull(applicationsGroupData.getId())
        && CollectionUtils.isNotEmpty(applicationsGroupData.getApplicationDatas())
        && Objects.nonNull(getApplicationsGroup(applicationsGroupData))) {
      try (Session session = hibernateUtil.getSessionFactory().openSession()) {
        Transaction transaction = session.beginTransaction();

        session.update(applicationsGroupData);

        transaction.commit();

        applicationsGroupUpdated = true;
      } catch (Exception exception) {
        LOGGER.warn(exception.getMessage());
      }
    }

    return applicationsGroupUpdated;
  }

  /**
   * Takes a long id, unlike the int ids of the server, application and user update wrappers.
   */
  public boolean updateApplicationsGroup(long id, String name, String note, boolean sameInstance,
      boolean enabled, List<ApplicationData> applicationDatas) {
    boolean applicationsGroupUpdated = updateApplicationsGroup(
        new ApplicationsGroupData(id, name, note, sameInstance, enabled, applicationDatas));
    return applicationsGroupUpdated;
  }

  /**
   * Adds an application group with a non-blank name and at least one application whose positive id
   * or name is not stored yet; returns the new id or -1.
   */
  public long addApplicationsGroup(ApplicationsGroupData applicationsGroupData) {
    long applicationsGroupId = -1;

    if (Objects.nonNull(applicationsGroupData)
        && StringUtils.isNotBlank(applicationsGroupData.getName())
        && CollectionUtils.isNotEmpty(applicationsGroupData.getApplicationDatas())
        && Objects.isNull(getApplicationsGroup(applicationsGroupData))) {
      try (Session session = hibernateUtil.getSessionFactory().openSession()) {
        Transaction transaction = session.beginTransaction();

        applicationsGroupData
            .setId(Objects.isNull(applicationsGroupData.getId())
                || applicationsGroupData.getId() <= NEW_ELEMENT ? null
                    : applicationsGroupData.getId());

        applicationsGroupId = (Long) session.save(applicationsGroupData);

        transaction.commit();
      } catch (Exception exception) {
        applicationsGroupId = -1;
        LOGGER.warn(exception.getMessage());
      }
    }
    return applicationsGroupId;
  }

  public long addApplicationsGroup(String name, String note, boolean sameInstance, boolean enabled,
      List<ApplicationData> applicationDatas) {
    long applicationsGroupId = addApplicationsGroup(
        new ApplicationsGroupData(0L, name, note, sameInstance, enabled, applicationDatas));
    return applicationsGroupId;
  }

  /**
   * Deletes an application group after removing its application memberships and the user
   * assignments to it, all in one transaction; returns false when no single group has the id or
   * any step fails.
   */
  public boolean removeApplicationsGroup(long applicationsGroupId) {
    boolean applicationsGroupRemoved = false;

    ApplicationsGroupData applicationsGroupData = getApplicationsGroup(applicationsGroupId);
    if (Objects.nonNull(applicationsGroupData)) {
      try (Session session = hibernateUtil.getSessionFactory().openSession()) {
        CriteriaBuilder criteria1Builder = session.getCriteriaBuilder();

        CriteriaDelete<ApplicationsGroupApplicationData> criteria1Delete =
            criteria1Builder.createCriteriaDelete(ApplicationsGroupApplicationData.class);

        Root<ApplicationsGroupApplicationData> applicationsGroupApplication =
            criteria1Delete.from(ApplicationsGroupApplicationData.class);

        // Memberships are matched on the scalar applicationsGroupId column.
        Predicate criteria1Predicate =
            criteria1Builder.equal(
                applicationsGroupApplication.get(
                    ApplicationsGroupApplicationData_.applicationsGroupId),
                applicationsGroupData.getId());

        criteria1Delete = criteria1Delete.where(criteria1Predicate);

        CriteriaBuilder criteria2Builder = session.getCriteriaBuilder();

        CriteriaDelete<UserApplicationsGroupData> criteria2Delete =
            criteria2Builder.createCriteriaDelete(UserApplicationsGroupData.class);

        Root<UserApplicationsGroupData> userApplicationsGroup =
            criteria2Delete.from(UserApplicationsGroupData.class);

        // User assignments reference the group entity, so the loaded group object itself is
        // compared.
        Predicate criteria2Predicate =
            criteria2Builder.equal(
                userApplicationsGroup.get(UserApplicationsGroupData_.applicationsGroupData),
                applicationsGroupData);

        criteria2Delete = criteria2Delete.where(criteria2Predicate);

        Transaction transaction = session.beginTransaction();

        session.createQuery(criteria1Delete).executeUpdate();

        session.createQuery(criteria2Delete).executeUpdate();

        session.delete(applicationsGroupData);

        transaction.commit();

        applicationsGroupRemoved = true;
      } catch (Exception exception) {
        LOGGER.warn(exception.getMessage());
      }
    }
    return applicationsGroupRemoved;
  }

  public boolean removeApplicationsGroup(ApplicationsGroupData applicationsGroupData) {
    boolean applicationsGroupRemoved = false;

    if (Objects.nonNull(applicationsGroupData)
        && Objects.nonNull(applicationsGroupData.getId())) {
      applicationsGroupRemoved = removeApplicationsGroup(applicationsGroupData.getId());
    }

    return applicationsGroupRemoved;
  }

  /**
   * Counts the group memberships of one application; 0 for null input, a null id or a failed
   * query.
   */
  public Long getApplicationsGroupApplicationRows(ApplicationData applicationData) {
    Long applicationsGroupApplicationRows = NO_ELEMENTS;

    if (Objects.nonNull(applicationData) && Objects.nonNull(applicationData.getId())) {
      try (Session session = hibernateUtil.getSessionFactory().openSession()) {
        CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();

        CriteriaQuery<Long> criteriaQuery = criteriaBuilder.createQuery(Long.class);

        Root<ApplicationsGroupApplicationData> applicationsGroupApplication =
            criteriaQuery.from(ApplicationsGroupApplicationData.class);

        criteriaQuery =
            criteriaQuery.multiselect(criteriaBuilder.countDistinct(applicationsGroupApplication));

        Predicate applicationPredicate = criteriaBuilder.equal(
            applicationsGroupApplication.get(ApplicationsGroupApplicationData_.applicationId),
            applicationData.getId());

        criteriaQuery = criteriaQuery.where(applicationPredicate);

        applicationsGroupApplicationRows = session.createQuery(criteriaQuery).getSingleResult();
      } catch (Exception exception) {
        LOGGER.warn(exception.getMessage());
      }
    }

    return applicationsGroupApplicationRows;
  }

  /**
   * Explicit empty array; returns every user.
   */
  public List<UserData> getAllUsers() {
    List<UserData> userDatas = getUsers(new Long[] {});
    return userDatas;
  }

  public List<UserData> getUsers(Long... userIds) {
    List<UserData> userDatas = new ArrayList<UserData>();

    try (Session session = hibernateUtil.getSessionFactory().openSession()) {
      CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();

      CriteriaQuery<UserData> criteriaQuery = criteriaBuilder.createQuery(UserData.class);

      Root<UserData> user = criteriaQuery.from(UserData.class);

      criteriaQuery = criteriaQuery.select(user);

      List<Long> values = getValues(userIds);
      if (CollectionUtils.isNotEmpty(values)) {
        CriteriaBuilder.In<Long> inRestriction = criteriaBuilder.in(user.get(UserData_.id));
        values.forEach(value -> {
          inRestriction.value(value);
        });
        criteriaQuery = criteriaQuery.where(inRestriction);
      }

      userDatas = session.createQuery(criteriaQuery).getResultList();
    } catch (Exception exception) {
      LOGGER.warn(exception.getMessage());
    }

    return userDatas;
  }

  /**
   * Users are matched on userName; fullName plays no part in this lookup.
   */
  public List<UserData> getUsers(String... userNames) {
    List<UserData> userDatas = new ArrayList<UserData>();

    try (Session session = hibernateUtil.getSessionFactory().openSession()) {
      CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();

      CriteriaQuery<UserData> criteriaQuery = criteriaBuilder.createQuery(UserData.class);

      Root<UserData> user = criteriaQuery.from(UserData.class);

      criteriaQuery = criteriaQuery.select(user);

      List<String> values = getValues(userNames);
      if (CollectionUtils.isNotEmpty(values)) {
        CriteriaBuilder.In<String> inRestriction = criteriaBuilder.in(user.get(UserData_.userName));
        values.forEach(value -> {
          inRestriction.value(value);
        });
        criteriaQuery = criteriaQuery.where(inRestriction);
      }

      userDatas = session.createQuery(criteriaQuery).getResultList();
    } catch (Exception exception) {
      LOGGER.warn(exception.getMessage());
    }

    return userDatas;
  }

  /**
   * Paged users through UserFilter and UserOrder, grouped on the user entity.
   */
  public List<UserData> getUsers(int skipRows, int limit, Map<UserColumns, String> filterMap,
      List<String> orders) {
    List<UserData> userDatas = new ArrayList<UserData>();

    try (Session session = hibernateUtil.getSessionFactory().openSession()) {
      CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();

      CriteriaQuery<UserData> criteriaQuery = criteriaBuilder.createQuery(UserData.class);

      Root<UserData> user = criteriaQuery.from(UserData.class);

      criteriaQuery = criteriaQuery.select(user);

      criteriaQuery = UserFilter.addFilter(criteriaBuilder, criteriaQuery, user, filterMap);

      criteriaQuery = UserOrder.addOrder(criteriaBuilder, criteriaQuery, user, orders);

      criteriaQuery = criteriaQuery.groupBy(user);

      userDatas =
          session.createQuery(criteriaQuery).setFirstResult(skipRows).setMaxResults(limit)
              .getResultList();
    } catch (Exception exception) {
      LOGGER.warn(exception.getMessage());
    }

    return userDatas;
  }

  /**
   * Counts distinct users for a filter map; 0 on failure.
   */
  public Long getUsersRows(Map<UserColumns, String> filterMap) {
    Long userRows = NO_ELEMENTS;

    try (Session session = hibernateUtil.getSessionFactory().openSession()) {
      CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();

      CriteriaQuery<Long> criteriaQuery = criteriaBuilder.createQuery(Long.class);

      Root<UserData> user = criteriaQuery.from(UserData.class);

      criteriaQuery = criteriaQuery.multiselect(criteriaBuilder.countDistinct(user));

      criteriaQuery = UserFilter.addFilter(criteriaBuilder, criteriaQuery, user, filterMap);

      userRows = session.createQuery(criteriaQuery).getSingleResult();
    } catch (Exception exception) {
      LOGGER.warn(exception.getMessage());
    }

    return userRows;
  }

  public UserData getUser(long userId) {
    UserData userData = null;

    List<UserData> userDatas = getUsers(userId);
    if (CollectionUtils.size(userDatas) == ONE_ELEMENT) {
      userData = userDatas.get(FIRST_ELEMENT);
    }

    return userData;
  }

  public UserData getUser(String userName) {
    UserData userData = null;

    // Blank user names return null rather than matching every user.
    if (StringUtils.isNotBlank(userName)) {
      List<UserData> userDatas = getUsers(userName);
      if (CollectionUtils.size(userDatas) == ONE_ELEMENT) {
        userData = userDatas.get(FIRST_ELEMENT);
      }
    }

    return userData;
  }

  /**
   * Resolves a user by positive id, else by non-blank userName.
   */
  public UserData getUser(UserData userData) {
    UserData oldUserData = null;

    if (Objects.nonNull(userData)) {
      if (Objects.nonNull(userData.getId()) && userData.getId() > NEW_ELEMENT) {
        oldUserData = getUser(userData.getId());
      } else if (StringUtils.isNotBlank(StringUtils.stripToNull(userData.getUserName()))) {
        oldUserData = getUser(userData.getUserName());
      }
    }

    return oldUserData;
  }

  /**
   * Updates a user that has a non-blank userName, a non-null id and maxApplications, and a stored
   * match.
   */
  public boolean updateUser(UserData userData) {
    boolean userUpdated = false;

    if (Objects.nonNull(userData) && StringUtils.isNotBlank(userData.getUserName())
        && Objects.nonNull(userData.getId()) && Objects.nonNull(userData.getMaxApplications())
        && Objects.nonNull(getUser(userData))) {
      try (Session session = hibernateUtil.getSessionFactory().openSession()) {
        Transaction transaction = session.beginTransaction();

        session.update(userData);

        transaction.commit();

        userUpdated = true;
      } catch (Exception exception) {
        LOGGER.warn(exception.getMessage());
      }
    }

    return userUpdated;
  }

  public boolean updateUser(int id, String userName, String fullName, int maxApplications,
      int maxFileSize, boolean administrator, boolean screenshot, boolean upload, boolean download,
      boolean fullScreen, boolean enabled) {
    boolean userUpdated =
        updateUser(new UserData(id, userName, fullName, maxApplications, maxFileSize, administrator,
            screenshot, upload, download, fullScreen, enabled));
    return userUpdated;
  }

  /**
   * Adds a user whose positive id or userName is not yet stored; userName must be non-blank and
   * maxApplications set. Returns the new id or -1.
   */
  public long addUser(UserData userData) {
    long userId = -1;

    if (Objects.nonNull(userData) && StringUtils.isNotBlank(userData.getUserName())
        && Objects.nonNull(userData.getMaxApplications()) && Objects.isNull(getUser(userData))) {
      try (Session session = hibernateUtil.getSessionFactory().openSession()) {
        Transaction transaction = session.beginTransaction();

        userData.setId(Objects.isNull(userData.getId()) || userData.getId() <= NEW_ELEMENT ? null
            : userData.getId());

        userId = (Long) session.save(userData);

        transaction.commit();
      } catch (Exception exception) {
        userId = -1;
        LOGGER.warn(exception.getMessage());
      }
    }
    return userId;
  }

  public long addUser(String userName, String fullName, int maxApplications, int maxFileSize,
      boolean administrator, boolean screenshot, boolean upload, boolean download,
      boolean fullScreen, boolean enabled) {
    long userId = addUser(new UserData(0L, userName, fullName, maxApplications, maxFileSize,
        administrator, screenshot, upload, download, fullScreen, enabled));
    return userId;
  }

  /**
   * Deletes only the user row; assignment, session and session-application rows that refer to the
   * user are not removed here.
   */
  public boolean removeUser(long userId) {
    boolean userRemoved = false;

    UserData userData = getUser(userId);
    if (Objects.nonNull(userData)) {
      try (Session session = hibernateUtil.getSessionFactory().openSession()) {
        Transaction transaction = session.beginTransaction();

        session.delete(userData);

        transaction.commit();

        userRemoved = true;
      } catch (Exception exception) {
        LOGGER.warn(exception.getMessage());
      }
    }
    return userRemoved;
  }

  public boolean removeUser(UserData userData) {
    boolean userRemoved = false;

    if (Objects.nonNull(userData) && Objects.nonNull(userData.getId())) {
      userRemoved = removeUser(userData.getId());
    }

    return userRemoved;
  }

  /**
   * The zero-argument call can only bind to the Long varargs overload, which with no ids returns
   * every user application.
   */
  public List<UserApplicationData> getAllUserApplications() {
    List<UserApplicationData> userApplicationDatas = getUserApplications();
    return userApplicationDatas;
  }

  public List<UserApplicationData> getUserApplications(Long... userApplicationIds) {
    List<UserApplicationData> userApplicationDatas = new ArrayList<UserApplicationData>();

    try (Session session = hibernateUtil.getSessionFactory().openSession()) {
      CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();

      CriteriaQuery<UserApplicationData> criteriaQuery =
          criteriaBuilder.createQuery(UserApplicationData.class);

      Root<UserApplicationData> userApplication =
          criteriaQuery.from(UserApplicationData.class);

      criteriaQuery = criteriaQuery.select(userApplication);

      List<Long> values = getValues(userApplicationIds);
      if (CollectionUtils.isNotEmpty(values)) {
        CriteriaBuilder.In<Long> inRestriction =
            criteriaBuilder.in(userApplication.get(UserApplicationData_.id));
        values.forEach(value -> {
          inRestriction.value(value);
        });
        criteriaQuery = criteriaQuery.where(inRestriction);
      }

      userApplicationDatas = session.createQuery(criteriaQuery).getResultList();
    } catch (Exception exception) {
      LOGGER.warn(exception.getMessage());
    }
    return userApplicationDatas;
  }

  /**
   * Looks an assignment up by its id alone; null input or a null id gives an empty list.
   */
  public List<UserApplicationData> getUserApplications(UserApplicationData userApplicationData) {
    List<UserApplicationData> userApplicationDatas = new ArrayList<UserApplicationData>();

    if (Objects.nonNull(userApplicationData) && Objects.nonNull(userApplicationData.getId())) {
      userApplicationDatas = getUserApplications(userApplicationData.getId());
    }

    return userApplicationDatas;
  }

  /**
   * Assignments of one user, compared through the userData association; a user with a null id
   * gives an empty list.
   */
  public List<UserApplicationData> getUserApplications(UserData userData) {
    List<UserApplicationData> userApplicationDatas = new ArrayList<UserApplicationData>();

    if (Objects.nonNull(userData) && Objects.nonNull(userData.getId())) {
      try (Session session = hibernateUtil.getSessionFactory().openSession()) {
        CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();

        CriteriaQuery<UserApplicationData> criteriaQuery =
            criteriaBuilder.createQuery(UserApplicationData.class);

        Root<UserApplicationData> userApplication =
            criteriaQuery.from(UserApplicationData.class);

        criteriaQuery = criteriaQuery.select(userApplication);

        Predicate userPredicate =
            criteriaBuilder.equal(userApplication.get(UserApplicationData_.userData), userData);

        criteriaQuery = criteriaQuery.where(userPredicate);

        userApplicationDatas = session.createQuery(criteriaQuery).getResultList();
      } catch (Exception exception) {
        LOGGER.warn(exception.getMessage());
      }
    }

    return userApplicationDatas;
  }

  public UserApplicationData getUserApplication(long userApplicationId) {
    UserApplicationData userApplicationData = null;

    List<UserApplicationData> userApplicationDatas = getUserApplications(userApplicationId);
    if (CollectionUtils.size(userApplicationDatas) == ONE_ELEMENT) {
      userApplicationData = userApplicationDatas.get(FIRST_ELEMENT);
    }

    return userApplicationData;
  }

  /**
   * Add and update use this as their existence check, which looks only at the id, not at the user
   * and application pair.
   */
  public UserApplicationData getUserApplication(UserApplicationData userApplicationData) {
    UserApplicationData oldUserApplicationData = null;

    List<UserApplicationData> userApplicationDatas = getUserApplications(userApplicationData);
    if (CollectionUtils.size(userApplicationDatas) == ONE_ELEMENT) {
      oldUserApplicationData = userApplicationDatas.get(FIRST_ELEMENT);
    }

    return oldUserApplicationData;
  }

  /**
   * Counts how many assignments reference an application; 0 for null input, a null id or a failed
   * query.
   */
  public Long getUserApplicationRows(ApplicationData applicationData) {
    Long applicationRows = NO_ELEMENTS;

    if (Objects.nonNull(applicationData) && Objects.nonNull(applicationData.getId())) {
      try (Session session = hibernateUtil.getSessionFactory().openSession()) {
        CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();

        CriteriaQuery<Long> criteriaQuery = criteriaBuilder.createQuery(Long.class);

        Root<UserApplicationData> userApplication =
            criteriaQuery.from(UserApplicationData.class);

        criteriaQuery =
            criteriaQuery.multiselect(criteriaBuilder.countDistinct(userApplication));

        Predicate applicationPredicate = criteriaBuilder.equal(
            userApplication.get(UserApplicationData_.applicationData), applicationData);

        criteriaQuery = criteriaQuery.where(applicationPredicate);

        applicationRows = session.createQuery(criteriaQuery).getSingleResult();
      } catch (Exception exception) {
        LOGGER.warn(exception.getMessage());
      }
    }

    return applicationRows;
  }

  /**
   * Updates an assignment that has a non-null id, application and user, and whose id is already
   * stored.
   */
  public boolean updateUserApplication(UserApplicationData userApplicationData) {
    boolean userApplicationUpdated = false;

    if (Objects.nonNull(userApplicationData) && Objects.nonNull(userApplicationData.getId())
        && Objects.nonNull(userApplicationData.getApplicationData())
        && Objects.nonNull(userApplicationData.getUserData())
        && Objects.nonNull(getUserApplication(userApplicationData))) {
      try (Session session = hibernateUtil.getSessionFactory().openSession()) {
        Transaction transaction = session.beginTransaction();

        session.update(userApplicationData);

        transaction.commit();

        userApplicationUpdated = true;
      } catch (Exception exception) {
        LOGGER.warn(exception.getMessage());
      }
    }

    return userApplicationUpdated;
  }

  public boolean updateUserApplication(long id, UserData userData,
      ApplicationData applicationData) {
    boolean userApplicationUpdated =
        updateUserApplication(new UserApplicationData(id, userData, applicationData));
    return userApplicationUpdated;
  }

  /**
   * Saves a new assignment and returns its id, or -1. The id must be non-null and not stored: the
   * wrapper passes 0L, which is replaced by null before save. Since the check uses the id alone, a
   * second assignment of the same user and application is not detected.
   */
  public long addUserApplication(UserApplicationData userApplicationData) {
    long userApplicationId = -1;

    if (Objects.nonNull(userApplicationData) && Objects.nonNull(userApplicationData.getId())
        && Objects.nonNull(userApplicationData.getApplicationData())
        && Objects.nonNull(userApplicationData.getUserData())
        && Objects.isNull(getUserApplication(userApplicationData))) {
      try (Session session = hibernateUtil.getSessionFactory().openSession()) {
        Transaction transaction = session.beginTransaction();

        userApplicationData.setId(
            Objects.isNull(userApplicationData.getId()) || userApplicationData.getId() <= NEW_ELEMENT
                ? null
                : userApplicationData.getId());

        userApplicationId = (Long) session.save(userApplicationData);

        transaction.commit();
      } catch (Exception exception) {
        userApplicationId = -1;
        LOGGER.warn(exception.getMessage());
      }
    }
    return userApplicationId;
  }

  public long addUserApplication(UserData userData, ApplicationData applicationData) {
    long userApplicationId =
        addUserApplication(new UserApplicationData(0L, userData, applicationData));
    return userApplicationId;
  }

  /**
   * Deletes the passed assignment directly without reloading it, so its id alone selects the row;
   * returns false for null input or id, or when the delete fails.
   */
  public boolean removeUserApplication(UserApplicationData userApplicationData) {
    boolean userApplicationRemoved = false;

    if (Objects.nonNull(userApplicationData) && Objects.nonNull(userApplicationData.getId())) {
      try (Session session = hibernateUtil.getSessionFactory().openSession()) {
        Transaction transaction = session.beginTransaction();

        session.delete(userApplicationData);

        transaction.commit();

        userApplicationRemoved = true;
      } catch (Exception exception) {
        LOGGER.warn(exception.getMessage());
      }
    }

    return userApplicationRemoved;
  }

  /**
   * Builds a fresh object with the given id for the delete; the user and application only fill the
   * object.
   */
  public boolean removeUserApplication(long id, UserData userData,
      ApplicationData applicationData) {
    boolean userApplicationRemoved =
        removeUserApplication(new UserApplicationData(id, userData, applicationData));
    return userApplicationRemoved;
  }

  /**
   * Zero arguments bind to the Long varargs overload, which returns every user application group.
   */
  public List<UserApplicationsGroupData> getAllUserApplicationGroups() {
    List<UserApplicationsGroupData> userApplicationsGroupDatas = getUserApplicationGroups();
    return userApplicationsGroupDatas;
  }

  public List<UserApplicationsGroupData> getUserApplicationGroups(
      Long... userApplicationsGroupIds) {
    List<UserApplicationsGroupData> userApplicationsGroupDatas =
        new ArrayList<UserApplicationsGroupData>();

    try (Session session = hibernateUtil.getSessionFactory().openSession()) {
      CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();

      CriteriaQuery<UserApplicationsGroupData> criteriaQuery =
          criteriaBuilder.createQuery(UserApplicationsGroupData.class);

      Root<UserApplicationsGroupData> userApplicationsGroup =
          criteriaQuery.from(UserApplicationsGroupData.class);

      criteriaQuery = criteriaQuery.select(userApplicationsGroup);

      List<Long> values = getValues(userApplicationsGroupIds);
      if (CollectionUtils.isNotEmpty(values)) {
        CriteriaBuilder.In<Long> inRestriction =
            criteriaBuilder.in(userApplicationsGroup.get(UserApplicationsGroupData_.id));
        values.forEach(value -> {
          inRestriction.value(value);
        });
        criteriaQuery = criteriaQuery.where(inRestriction);
      }

      userApplicationsGroupDatas = session.createQuery(criteriaQuery).getResultList();
    } catch (Exception exception) {
      LOGGER.warn(exception.getMessage());
    }

    return userApplicationsGroupDatas;
  }

  /**
   * Looks a group assignment up by its id alone; null input or id gives an empty list.
   */
  public List<UserApplicationsGroupData> getUserApplicationGroups(
      UserApplicationsGroupData userApplicationsGroupData) {
    List<UserApplicationsGroupData> userApplicationsGroupDatas =
        new ArrayList<UserApplicationsGroupData>();

    if (Objects.nonNull(userApplicationsGroupData)
        && Objects.nonNull(userApplicationsGroupData.getId())) {
      userApplicationsGroupDatas = getUserApplicationGroups(userApplicationsGroupData.getId());
    }

    return userApplicationsGroupDatas;
  }

  /**
   * Assignments to one application group, compared through the group association.
   */
  public List<UserApplicationsGroupData> getUserApplicationGroups(
      ApplicationsGroupData applicationsGroupData) {
    List<UserApplicationsGroupData> userApplicationsGroupDatas =
        new ArrayList<UserApplicationsGroupData>();

    if (Objects.nonNull(applicationsGroupData) && Objects.nonNull(applicationsGroupData.getId())) {
      try (Session session = hibernateUtil.getSessionFactory().openSession()) {
        CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();

        CriteriaQuery<UserApplicationsGroupData> criteriaQuery =
            criteriaBuilder.createQuery(UserApplicationsGroupData.class);

        Root<UserApplicationsGroupData> userApplicationsGroup =
            criteriaQuery.from(UserApplicationsGroupData.class);

        criteriaQuery = criteriaQuery.select(userApplicationsGroup);

        Predicate applicationsGroupPredicate = criteriaBuilder.equal(
            userApplicationsGroup.get(UserApplicationsGroupData_.applicationsGroupData),
            applicationsGroupData);

        criteriaQuery = criteriaQuery.where(applicationsGroupPredicate);

        userApplicationsGroupDatas = session.createQuery(criteriaQuery).getResultList();
      } catch (Exception exception) {
        LOGGER.warn(exception.getMessage());
      }
    }

    return userApplicationsGroupDatas;
  }

  /**
   * Assignments of one user, compared through the userData association.
   */
  public List<UserApplicationsGroupData> getUserApplicationGroups(UserData userData) {
    List<UserApplicationsGroupData> userApplicationsGroupDatas =
        new ArrayList<UserApplicationsGroupData>();

    if (Objects.nonNull(userData) && Objects.nonNull(userData.getId())) {
      try (Session session = hibernateUtil.getSessionFactory().openSession()) {
        CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();

        CriteriaQuery<UserApplicationsGroupData> criteriaQuery =
            criteriaBuilder.createQuery(UserApplicationsGroupData.class);

        Root<UserApplicationsGroupData> userApplicationsGroup =
            criteriaQuery.from(UserApplicationsGroupData.class);

        criteriaQuery = criteriaQuery.select(userApplicationsGroup);

        Predicate applicationsGroupPredicate = criteriaBuilder.equal(
            userApplicationsGroup.get(UserApplicationsGroupData_.userData), userData);

        criteriaQuery = criteriaQuery.where(applicationsGroupPredicate);

        userApplicationsGroupDatas = session.createQuery(criteriaQuery).getResultList();
      } catch (Exception exception) {
        LOGGER.warn(exception.getMessage());
      }
    }

    return userApplicationsGroupDatas;
  }

  public UserApplicationsGroupData getUserApplicationsGroup(long userApplicationsGroupId) {
    UserApplicationsGroupData userApplicationsGroupData = null;

    List<UserApplicationsGroupData> userApplicationsGroupDatas =
        getUserApplicationGroups(userApplicationsGroupId);
    if (CollectionUtils.size(userApplicationsGroupDatas) == ONE_ELEMENT) {
      userApplicationsGroupData = userApplicationsGroupDatas.get(FIRST_ELEMENT);
    }

    return userApplicationsGroupData;
  }

  /**
   * Add and update use this id-only lookup as their existence check.
   */
  public UserApplicationsGroupData getUserApplicationsGroup(
      UserApplicationsGroupData userApplicationsGroupData) {
    UserApplicationsGroupData oldUserApplicationsGroupData = null;

    List<UserApplicationsGroupData> userApplicationsGroupDatas =
        getUserApplicationGroups(userApplicationsGroupData);
    if (CollectionUtils.size(userApplicationsGroupDatas) == ONE_ELEMENT) {
      oldUserApplicationsGroupData = userApplicationsGroupDatas.get(FIRST_ELEMENT);
    }

    return oldUserApplicationsGroupData;
  }

  /**
   * Counts how many assignments reference an application group; 0 for null input or failure.
   */
  public Long getUserApplicationsGroupRows(ApplicationsGroupData applicationsGroupData) {
    Long applicationRows = NO_ELEMENTS;

    if (Objects.nonNull(applicationsGroupData) && Objects.nonNull(applicationsGroupData.getId())) {
      try (Session session = hibernateUtil.getSessionFactory().openSession()) {
        CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();

        CriteriaQuery<Long> criteriaQuery = criteriaBuilder.createQuery(Long.class);

        Root<UserApplicationsGroupData> userApplicationsGroup =
            criteriaQuery.from(UserApplicationsGroupData.class);

        criteriaQuery =
            criteriaQuery.multiselect(criteriaBuilder.countDistinct(userApplicationsGroup));

        Predicate applicationPredicate = criteriaBuilder.equal(
            userApplicationsGroup.get(UserApplicationsGroupData_.applicationsGroupData),
            applicationsGroupData);

        criteriaQuery = criteriaQuery.where(applicationPredicate);

        applicationRows = session.createQuery(criteriaQuery).getSingleResult();
      } catch (Exception exception) {
        LOGGER.warn(exception.getMessage());
      }
    }

    return applicationRows;
  }

  /**
   * Updates a group assignment that has a non-null id, group and user, and whose id is already
   * stored.
   */
  public boolean updateUserApplicationsGroup(
      UserApplicationsGroupData userApplicationsGroupData) {
    boolean userApplicationsGroupUpdated = false;

    if (Objects.nonNull(userApplicationsGroupData)
        && Objects.nonNull(userApplicationsGroupData.getId())
        && Objects.nonNull(userApplicationsGroupData.getApplicationsGroupData())
        && Objects.nonNull(userApplicationsGroupData.getUserData())
        && Objects.nonNull(getUserApplicationsGroup(userApplicationsGroupData))) {
      try (Session session = hibernateUtil.getSessionFactory().openSession()) {
        Transaction transaction = session.beginTransaction();

        session.update(userApplicationsGroupData);

        transaction.commit();

        userApplicationsGroupUpdated = true;
      } catch (Exception exception) {
        LOGGER.warn(exception.getMessage());
      }
    }

    return userApplicationsGroupUpdated;
  }

  public boolean updateUserApplicationsGroup(long id, UserData userData,
      ApplicationsGroupData applicationsGroupData) {
    boolean userApplicationsGroupUpdated =
        updateUserApplicationsGroup(new UserApplicationsGroupData(id, userData, applicationsGroupData));
    return userApplicationsGroupUpdated;
  }

  /**
   * Saves a new group assignment; the id must be non-null and not stored, and zero or negative ids
   * are replaced by null before save. Returns the new id or -1.
   */
  public long addUserApplicationsGroup(UserApplicationsGroupData userApplicationsGroupData) {
    long userApplicationsGroupId = -1;

    if (Objects.nonNull(userApplicationsGroupData)
        && Objects.nonNull(userApplicationsGroupData.getId())
        && Objects.nonNull(userApplicationsGroupData.getApplicationsGroupData())
        && Objects.nonNull(userApplicationsGroupData.getUserData())
        && Objects.isNull(getUserApplicationsGroup(userApplicationsGroupData))) {
      try (Session session = hibernateUtil.getSessionFactory().openSession()) {
        Transaction transaction = session.beginTransaction();

        userApplicationsGroupData.setId(
            Objects.isNull(userApplicationsGroupData.getId())
                || userApplicationsGroupData.getId() <= NEW_ELEMENT ? null
                    : userApplicationsGroupData.getId());

        userApplicationsGroupId = (Long) session.save(userApplicationsGroupData);

        transaction.commit();
      } catch (Exception exception) {
        userApplicationsGroupId = -1;
        LOGGER.warn(exception.getMessage());
      }
    }

    return userApplicationsGroupId;
  }

  public long addUserApplicationsGroup(UserData userData,
      ApplicationsGroupData applicationsGroupData) {
    long userApplicationsGroupId = addUserApplicationsGroup(
        new UserApplicationsGroupData(0L, userData, applicationsGroupData));
    return userApplicationsGroupId;
  }

  /**
   * Deletes the passed group assignment without reloading it; its id decides the row.
   */
  public boolean removeUserApplicationsGroup(
      UserApplicationsGroupData userApplicationsGroupData) {
    boolean userApplicationsGroupRemoved = false;

    if (Objects.nonNull(userApplicationsGroupData)
        && Objects.nonNull(userApplicationsGroupData.getId())) {
      try (Session session = hibernateUtil.getSessionFactory().openSession()) {
        Transaction transaction = session.beginTransaction();

        session.delete(userApplicationsGroupData);

        transaction.commit();

        userApplicationsGroupRemoved = true;
      } catch (Exception exception) {
        LOGGER.warn(exception.getMessage());
      }
    }

    return userApplicationsGroupRemoved;
  }

  public boolean removeUserApplicationsGroup(long id, UserData userData,
      ApplicationsGroupData applicationsGroupData) {
    boolean userApplicationsGroupRemoved = removeUserApplicationsGroup(
        new UserApplicationsGroupData(id, userData, applicationsGroupData));
    return userApplicationsGroupRemoved;
  }

  /**
   * Loads the sessions of the given user ids, or every session when the cleaned id list is empty.
   */
  public List<UserSessionData> getAllUsersSessions(Long... usersId) {
    List<UserSessionData> userSessionDatas = new ArrayList<UserSessionData>();

    try (Session session = hibernateUtil.getSessionFactory().openSession()) {
      CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();

      CriteriaQuery<UserSessionData> criteriaQuery =
          criteriaBuilder.createQuery(UserSessionData.class);

      Root<UserSessionData> userSession = criteriaQuery.from(UserSessionData.class);

      criteriaQuery = criteriaQuery.select(userSession);

      List<Long> values = getValues(usersId);
      if (CollectionUtils.isNotEmpty(values)) {
        // Reading the id through the userData association restricts sessions by their owning user.
        CriteriaBuilder.In<Long> inRestriction =
            criteriaBuilder.in(userSession.get(UserSessionData_.userData).get(UserData_.id));
        values.forEach(value -> {
          inRestriction.value(value);
        });
        criteriaQuery = criteriaQuery.where(inRestriction);
      }

      userSessionDatas = session.createQuery(criteriaQuery).getResultList();
    } catch (Exception exception) {
      LOGGER.warn(exception.getMessage());
    }

    return userSessionDatas;
  }

  /**
   * The long is boxed into a one-element Long array for the varargs overload.
   */
  public List<UserSessionData> getAllUserSessions(long userId) {
    List<UserSessionData> userSessionDatas = getAllUsersSessions(userId);
    return userSessionDatas;
  }

  public List<UserSessionData> getAllUserSessions(UserData userData) {
    List<UserSessionData> userSessionDatas = new ArrayList<UserSessionData>();
    // A null user or id returns an empty list instead of every session.
    if (Objects.nonNull(userData) && Objects.nonNull(userData.getId())) {
      userSessionDatas = getAllUserSessions(userData.getId());
    }
    return userSessionDatas;
  }

  /**
   * Sessions whose canvasId is in the cleaned list; an all-blank call returns every session.
   */
  public List<UserSessionData> getAllUserSessions(String... canvasIds) {
    List<UserSessionData> userSessionDatas = new ArrayList<UserSessionData>();

    try (Session session = hibernateUtil.getSessionFactory().openSession()) {
      CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();

      CriteriaQuery<UserSessionData> criteriaQuery =
          criteriaBuilder.createQuery(UserSessionData.class);

      Root<UserSessionData> userSession = criteriaQuery.from(UserSessionData.class);

      criteriaQuery = criteriaQuery.select(userSession);

      List<String> values = getValues(canvasIds);
      if (CollectionUtils.isNotEmpty(values)) {
        CriteriaBuilder.In<String> inRestriction =
            criteriaBuilder.in(userSession.get(UserSessionData_.canvasId));
        values.forEach(value -> {
          inRestriction.value(value);
        });
        criteriaQuery = criteriaQuery.where(inRestriction);
      }

      userSessionDatas = session.createQuery(criteriaQuery).getResultList();
    } catch (Exception exception) {
      LOGGER.warn(exception.getMessage());
    }

    return userSessionDatas;
  }

  /**
   * Sessions matching the UserSessionFilter map and, when any non-blank canvas ids are given, also
   * one of those ids.
   */
  public List<UserSessionData> getAllUserSessions(
      Map<UserSessionColumns, String> filterMap, String... canvasIds) {
    List<UserSessionData> userSessionDatas = new ArrayList<UserSessionData>();

    try (Session session = hibernateUtil.getSessionFactory().openSession()) {
      CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();

      CriteriaQuery<UserSessionData> criteriaQuery =
          criteriaBuilder.createQuery(UserSessionData.class);

      Root<UserSessionData> userSession = criteriaQuery.from(UserSessionData.class);

      criteriaQuery = criteriaQuery.select(userSession);

      criteriaQuery =
          UserSessionFilter.addFilter(criteriaBuilder, criteriaQuery, userSession, filterMap);

      List<String> values = getValues(canvasIds);
      if (CollectionUtils.isNotEmpty(values)) {
        CriteriaBuilder.In<String> inRestriction =
            criteriaBuilder.in(userSession.get(UserSessionData_.canvasId));
        values.forEach(value -> {
          inRestriction.value(value);
        });
        // Added to the filter's restriction, if there is one, rather than replacing it.
        criteriaQuery = Objects.isNull(criteriaQuery.getRestriction())
            ? criteriaQuery.where(inRestriction)
            : criteriaQuery.where(criteriaQuery.getRestriction(), inRestriction);
      }

      userSessionDatas = session.createQuery(criteriaQuery).getResultList();
    } catch (Exception exception) {
      LOGGER.warn(exception.getMessage());
    }

    return userSessionDatas;
  }

  /**
   * Returns one page of distinct canvas ids of the sessions matching the filter; distinct(true)
   * folds sessions that share a canvas id into one entry, and paging applies to those entries.
   */
  public List<String> getAllUserSessionCanvasIds(int skipRows, int limit,
      Map<UserSessionColumns, String> filterMap) {
    List<String> canvasIds = new ArrayList<String>();

    try (Session session = hibernateUtil.getSessionFactory().openSession()) {
      CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();

      CriteriaQuery<String> criteriaQuery = criteriaBuilder.createQuery(String.class);

      Root<UserSessionData> userSession = criteriaQuery.from(UserSessionData.class);

      // Selecting one string column with a String result type makes each result a plain string.
      criteriaQuery =
          criteriaQuery.multiselect(userSession.get(UserSessionData_.canvasId)).distinct(true);

      criteriaQuery =
          UserSessionFilter.addFilter(criteriaBuilder, criteriaQuery, userSession, filterMap);

      canvasIds = session.createQuery(criteriaQuery).setFirstResult(skipRows).setMaxResults(limit)
          .getResultList();
    } catch (Exception exception) {
      LOGGER.warn(exception.getMessage());
    }

    return canvasIds;
  }

  /**
   * Counts the distinct canvas ids by loading them all and taking the list size, so the total
   * matches the unpaged result of the paged getter; 0 on failure.
   */
  public Integer getAllUserSessionCanvasIdsRows(Map<UserSessionColumns, String> filterMap) {
    Integer usersSessionsRows = Integer.valueOf(0);

    try (Session session = hibernateUtil.getSessionFactory().openSession()) {
      CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();

      CriteriaQuery<String> criteriaQuery = criteriaBuilder.createQuery(String.class);

      Root<UserSessionData> userSession = criteriaQuery.from(UserSessionData.class);

      criteriaQuery =
          criteriaQuery.multiselect(userSession.get(UserSessionData_.canvasId)).distinct(true);

      criteriaQuery =
          UserSessionFilter.addFilter(criteriaBuilder, criteriaQuery, userSession, filterMap);

      usersSessionsRows = session.createQuery(criteriaQuery).getResultList().size();
    } catch (Exception exception) {
      LOGGER.warn(exception.getMessage());
    }

    return usersSessionsRows;
  }

  /**
   * Fetches one session by id with its own query; the exactly-one check sits after the try, so a
   * failed query also yields null.
   */
  public UserSessionData getUserSession(long userSessionId) {
    UserSessionData userSessionData = null;

    List<UserSessionData> userSessionDatas = new ArrayList<UserSessionData>();

    try (Session session = hibernateUtil.getSessionFactory().openSession()) {
      CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();

      CriteriaQuery<UserSessionData> criteriaQuery =
          criteriaBuilder.createQuery(UserSessionData.class);

      Root<UserSessionData> userSession = criteriaQuery.from(UserSessionData.class);

      criteriaQuery = criteriaQuery.select(userSession);

      CriteriaBuilder.In<Long> inRestriction =
          criteriaBuilder.in(userSession.get(UserSessionData_.id));

      // An IN with a single value behaves like an equality test on the id.
      criteriaQuery = criteriaQuery.where(inRestriction.value(userSessionId));

      userSessionDatas = session.createQuery(criteriaQuery).getResultList();
    } catch (Exception exception) {
      LOGGER.warn(exception.getMessage());
    }

    if (CollectionUtils.size(userSessionDatas) == ONE_ELEMENT) {
      userSessionData = userSessionDatas.get(FIRST_ELEMENT);
    }

    return userSessionData;
  }

  public UserSessionData getUserSession(UserSessionData userSessionData) {
    UserSessionData oldUserSessionData = null;
    if (Objects.nonNull(userSessionData) && Objects.nonNull(userSessionData.getId())) {
      oldUserSessionData = getUserSession(userSessionData.getId());
    }
    return oldUserSessionData;
  }

  /**
   * Finds the session that uses a given port on a given server; returns it only when exactly one
   * session matches the pair.
   */
  public UserSessionData getUserSession(long serverId, int port) {
    UserSessionData userSessionData = null;

    List<UserSessionData> userSessionDatas = new ArrayList<UserSessionData>();

    try (Session session = hibernateUtil.getSessionFactory().openSession()) {
      CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();

      CriteriaQuery<UserSessionData> criteriaQuery =
          criteriaBuilder.createQuery(UserSessionData.class);

      Root<UserSessionData> userSession = criteriaQuery.from(UserSessionData.class);

      Predicate serverIdPredicate =
          criteriaBuilder.equal(
              userSession.get(UserSessionData_.serverData).get(ServerData_.id), serverId);

      Predicate portPredicate =
          criteriaBuilder.equal(userSession.get(UserSessionData_.port), port);

      criteriaQuery = criteriaQuery.select(userSession);

      criteriaQuery =
          criteriaQuery.where(criteriaBuilder.and(serverIdPredicate, portPredicate));

      userSessionDatas = session.createQuery(criteriaQuery).getResultList();
    } catch (Exception exception) {
      LOGGER.warn(exception.getMessage());
    }

    if (CollectionUtils.size(userSessionDatas) == ONE_ELEMENT) {
      userSessionData = userSessionDatas.get(FIRST_ELEMENT);
    }

    return userSessionData;
  }

  /**
   * Updates a session that has a non-null id, user, server, port, desktop width and height, a
   * non-blank canvasId and a stored match by id. The updated timestamp is not refreshed here.
   */
  public boolean updateUserSession(UserSessionData userSessionData) {
    boolean userSessionUpdated = false;

    if (Objects.nonNull(userSessionData) && Objects.nonNull(userSessionData.getId())
        && Objects.nonNull(userSessionData.getUserData())
        && Objects.nonNull(userSessionData.getServerData())
        && Objects.nonNull(userSessionData.getPort())
        && Objects.nonNull(userSessionData.getDesktopWidth())
        && Objects.nonNull(userSessionData.getDesktopHeight())
        && StringUtils.isNotBlank(userSessionData.getCanvasId())
        && Objects.nonNull(getUserSession(userSessionData))) {
      try (Session session = hibernateUtil.getSessionFactory().openSession()) {
        Transaction transaction = session.beginTransaction();

        session.update(userSessionData);

        transaction.commit();

        userSessionUpdated = true;
      } catch (Exception exception) {
        LOGGER.warn(exception.getMessage());
      }
    }

    return userSessionUpdated;
  }

  /**
   * Adds a session on the given port of the given server unless one already holds that pair, and
   * returns its id; returns -1 when the pair is taken or the add fails. A user or server id that
   * matches nothing leaves a null reference, which addUserSession refuses.
   */
  public long addDemoUserSession(long userId, long serverId, long applicationId, int port) {
    long userSessionId = -1;

    UserSessionData userSessionData = getUserSession(serverId, port);
    if (Objects.isNull(userSessionData)) {
      UserData userData = getUser(userId);
      ServerData serverData = getServer(serverId);
      ApplicationData applicationData = getApplication(applicationId);
      // Arguments in constructor order: status "", canvasId "__canvas__", desktopWidth 600,
      // desktopHeight 500, windowId 0, locked false, and null for the last field.
      userSessionData =
          new UserSessionData(0L, userData, serverData, port, applicationData, "", "__canvas__", 600,
              500, 0, false, null);
      // Overrides the window id 0 with null, the same stored value addUserSession gives to -1.
      userSessionData.setWindowId(null);
      userSessionId = addUserSession(userSessionData);
    }

    return userSessionId;
  }

  /**
   * Saves a new session with a user, server, port, desktop size and non-blank canvasId, provided
   * no session with the same id is stored; returns the new id or -1. This method does not check
   * whether the server and port pair is already in use.
   */
  public long addUserSession(UserSessionData userSessionData) {
    long userSessionId = -1;

    if (Objects.nonNull(userSessionData) && Objects.nonNull(userSessionData.getUserData())
        && Objects.nonNull(userSessionData.getServerData())
        && Objects.nonNull(userSessionData.getPort())
        && Objects.nonNull(userSessionData.getDesktopWidth())
        && Objects.nonNull(userSessionData.getDesktopHeight())
        && StringUtils.isNotBlank(userSessionData.getCanvasId())
        && Objects.isNull(getUserSession(userSessionData))) {
      try (Session session = hibernateUtil.getSessionFactory().openSession()) {
        Transaction transaction = session.beginTransaction();

        userSessionData.setId(Objects.isNull(userSessionData.getId())
            || userSessionData.getId() <= NEW_ELEMENT ? null : userSessionData.getId());

        // a window id of -1 is stored as no window
        userSessionData.setWindowId(Objects.isNull(userSessionData.getWindowId())
            || -1 == userSessionData.getWindowId() ? null : userSessionData.getWindowId());

        // The updated timestamp is set to the current time when the session is inserted.
        userSessionData.setUpdated(new Date());

        userSessionId = (Long) session.save(userSessionData);

        transaction.commit();
      } catch (Exception exception) {
        userSessionId = -1;
        LOGGER.warn(exception.getMessage());
      }
    }
    return userSessionId;
  }

  /**
   * A blank canvasId returns -1 before any object is built; a windowId of -1 ends up stored as
   * null.
   */
  public long addUserSession(UserData userData, ServerData serverData, int port,
      ApplicationData applicationData, String status, String canvasId, int desktopWidth,
      int desktopHeight, int windowId, boolean locked) {
    if (StringUtils.isNotBlank(canvasId)) {
      long userSessionId =
          addUserSession(new UserSessionData(0L, userData, serverData, port, applicationData, status,
              canvasId, desktopWidth, desktopHeight, windowId, locked, null));
      return userSessionId;
    } else {
      return -1;
    }
  }

  /**
   * Reloads the session by id and deletes it; its session-application rows are not removed by this
   * method.
   */
  public boolean removeUserSession(long userSessionId) {
    boolean userSessionRemoved = false;

    UserSessionData userSessionData = getUserSession(userSessionId);
    if (Objects.nonNull(userSessionData)) {
      try (Session session = hibernateUtil.getSessionFactory().openSession()) {
        Transaction transaction = session.beginTransaction();

        session.delete(userSessionData);

        transaction.commit();

        userSessionRemoved = true;
      } catch (Exception exception) {
        LOGGER.warn(exception.getMessage());
      }
    }

    return userSessionRemoved;
  }

  public boolean removeUserSession(UserSessionData userSessionData) {
    boolean userSessionRemoved = false;

    if (Objects.nonNull(userSessionData) && Objects.nonNull(userSessionData.getId())) {
      userSessionRemoved = removeUserSession(userSessionData.getId());
    }

    return userSessionRemoved;
  }

  /**
   * Zero arguments bind to the Long varargs overload, which returns every session application.
   */
  public List<UserSessionApplicationData> getAllUserSessionApplications() {
    List<UserSessionApplicationData> userSessionApplicationDatas = getUserSessionApplications();
    return userSessionApplicationDatas;
  }

  public List<UserSessionApplicationData> getUserSessionApplications(
      Long... userSessionApplicationIds) {
    List<UserSessionApplicationData> userSessionApplicationDatas =
        new ArrayList<UserSessionApplicationData>();

    try (Session session = hibernateUtil.getSessionFactory().openSession()) {
      CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();

      CriteriaQuery<UserSessionApplicationData> criteriaQuery =
          criteriaBuilder.createQuery(UserSessionApplicationData.class);

      Root<UserSessionApplicationData> userSessionApplication =
          criteriaQuery.from(UserSessionApplicationData.class);

      criteriaQuery = criteriaQuery.select(userSessionApplication);

      List<Long> values = getValues(userSessionApplicationIds);
      if (CollectionUtils.isNotEmpty(values)) {
        CriteriaBuilder.In<Long> inRestriction =
            criteriaBuilder.in(userSessionApplication.get(UserSessionApplicationData_.id));
        values.forEach(value -> {
          inRestriction.value(value);
        });
        criteriaQuery = criteriaQuery.where(inRestriction);
      }

      userSessionApplicationDatas = session.createQuery(criteriaQuery).getResultList();
    } catch (Exception exception) {
      LOGGER.warn(exception.getMessage());
    }

    return userSessionApplicationDatas;
  }

  /**
   * Application windows of one session, matched on the scalar userSessionId column; a null session
   * or id gives an empty list.
   */
  public List<UserSessionApplicationData> getUserSessionApplications(
      UserSessionData userSessionData) {
    List<UserSessionApplicationData> userSessionApplicationDatas =
        new ArrayList<UserSessionApplicationData>();

    if (Objects.nonNull(userSessionData) && Objects.nonNull(userSessionData.getId())) {
      try (Session session = hibernateUtil.getSessionFactory().openSession()) {
        CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();

        CriteriaQuery<UserSessionApplicationData> criteriaQuery =
            criteriaBuilder.createQuery(UserSessionApplicationData.class);

        Root<UserSessionApplicationData> userSessionApplication =
            criteriaQuery.from(UserSessionApplicationData.class);

        criteriaQuery = criteriaQuery.select(userSessionApplication);

        Predicate userSessionPredicate = criteriaBuilder.equal(
            userSessionApplication.get(UserSessionApplicationData_.userSessionId),
            userSessionData.getId());

        criteriaQuery = criteriaQuery.where(userSessionPredicate);

        userSessionApplicationDatas = session.createQuery(criteriaQuery).getResultList();
      } catch (Exception exception) {
        LOGGER.warn(exception.getMessage());
      }
    }

    return userSessionApplicationDatas;
  }

  /**
   * Application windows of one user across all sessions, matched on the scalar userId column.
   */
  public List<UserSessionApplicationData> getUserSessionApplications(UserData userData) {
    List<UserSessionApplicationData> userSessionApplicationDatas =
        new ArrayList<UserSessionApplicationData>();

    if (Objects.nonNull(userData) && Objects.nonNull(userData.getId())) {
      try (Session session = hibernateUtil.getSessionFactory().openSession()) {
        CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();

        CriteriaQuery<UserSessionApplicationData> criteriaQuery =
            criteriaBuilder.createQuery(UserSessionApplicationData.class);

        Root<UserSessionApplicationData> userSessionApplication =
            criteriaQuery.from(UserSessionApplicationData.class);

        criteriaQuery = criteriaQuery.select(userSessionApplication);

        Predicate userSessionPredicate = criteriaBuilder.equal(
            userSessionApplication.get(UserSessionApplicationData_.userId), userData.getId());

        criteriaQuery = criteriaQuery.where(userSessionPredicate);

        userSessionApplicationDatas = session.createQuery(criteriaQuery).getResultList();
      } catch (Exception exception) {
        LOGGER.warn(exception.getMessage());
      }
    }

    return userSessionApplicationDatas;
  }

  public UserSessionApplicationData getUserSessionApplication(long userSessionApplicationId) {
    UserSessionApplicationData userSessionApplicationData = null;

    List<UserSessionApplicationData> userSessionApplicationDatas =
        getUserSessionApplications(userSessionApplicationId);
    if (CollectionUtils.size(userSessionApplicationDatas) == ONE_ELEMENT) {
      userSessionApplicationData = userSessionApplicationDatas.get(FIRST_ELEMENT);
    }

    return userSessionApplicationData;
  }

  /**
   * One application window of a session, by session id and window id; null unless exactly one row
   * matches.
   */
  public UserSessionApplicationData getUserSessionApplication(long userSessionId, int windowId) {
    UserSessionApplicationData userSessionApplicationData = null;

    List<UserSessionApplicationData> userSessionApplicationDatas = new ArrayList<UserSessionApplicationData>();

    try (Session session = hibernateUtil.getSessionFactory().openSession()) {
      CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();

      CriteriaQuery<UserSessionApplicationData> criteriaQuery =
          criteriaBuilder.createQuery(UserSessionApplicationData.class);

      Root<UserSessionApplicationData> userSessionApplication =
          criteriaQuery.from(UserSessionApplicationData.class);

      Predicate userSessionPredicate = criteriaBuilder.equal(
          userSessionApplication.get(UserSessionApplicationData_.userSessionId), userSessionId);

      Predicate windowIdPredicate =
          criteriaBuilder.equal(
              userSessionApplication.get(UserSessionApplicationData_.windowId), windowId);

      criteriaQuery =
          criteriaQuery
              .select(userSessionApplication)
              .where(criteriaBuilder.and(userSessionPredicate, windowIdPredicate));

      userSessionApplicationDatas = session.createQuery(criteriaQuery).getResultList();
    } catch (Exception exception) {
      LOGGER.warn(exception.getMessage());
    }

    if (CollectionUtils.size(userSessionApplicationDatas) == ONE_ELEMENT) {
      userSessionApplicationData = userSessionApplicationDatas.get(FIRST_ELEMENT);
    }

    return userSessionApplicationData;
  }

  public UserSessionApplicationData getUserSessionApplication(
      UserSessionApplicationData userSessionApplicationData) {
    UserSessionApplicationData oldUserSessionApplicationData = null;

    if (Objects.nonNull(userSessionApplicationData)
        && Objects.nonNull(userSessionApplicationData.getId())) {
      oldUserSessionApplicationData =
          getUserSessionApplication(userSessionApplicationData.getId());
    }

    return oldUserSessionApplicationData;
  }

  /**
   * Saves a new session application with non-null session, application, window and user ids,
   * provided its id is not already stored; zero or negative ids become null before save. Returns
   * the new id or -1.
   */
  public long addUserSessionApplication(UserSessionApplicationData userSessionApplicationData) {
    long userSessionApplicationId = -1;

    if (Objects.nonNull(userSessionApplicationData)
        && Objects.nonNull(userSessionApplicationData.getUserSessionId())
        && Objects.nonNull(userSessionApplicationData.getApplicationId())
        && Objects.nonNull(userSessionApplicationData.getWindowId())
        && Objects.nonNull(userSessionApplicationData.getUserId())
        && Objects.isNull(getUserSessionApplication(userSessionApplicationData))) {
      try (Session session = hibernateUtil.getSessionFactory().openSession()) {
        Transaction transaction = session.beginTransaction();

        userSessionApplicationData.setId(Objects.isNull(userSessionApplicationData.getId())
            || userSessionApplicationData.getId() <= NEW_ELEMENT ? null
            : userSessionApplicationData.getId());

        userSessionApplicationId = (Long) session.save(userSessionApplicationData);

        transaction.commit();
      } catch (Exception exception) {
        userSessionApplicationId = -1;
        LOGGER.warn(exception.getMessage());
      }
    }

    return userSessionApplicationId;
  }

  public long addUserSessionApplication(long userSessionId, long applicationId, int windowId,
      long userId) {
    long userSessionApplicationId = addUserSessionApplication(
        new UserSessionApplicationData(0L, userSessionId, applicationId, windowId, userId));
    return userSessionApplicationId;
  }

  /**
   * Reloads the row by id and deletes it; false when none is found or the delete fails.
   */
  public boolean removeUserSessionApplication(long userSessionApplicationId) {
    boolean userSessionApplicationRemoved = false;

    UserSessionApplicationData userSessionApplicationData =
        getUserSessionApplication(userSessionApplicationId);
    if (Objects.nonNull(userSessionApplicationData)) {
      try (Session session = hibernateUtil.getSessionFactory().openSession()) {
        Transaction transaction = session.beginTransaction();

        session.delete(userSessionApplicationData);

        transaction.commit();

        userSessionApplicationRemoved = true;
      } catch (Exception exception) {
        LOGGER.warn(exception.getMessage());
      }
    }

    return userSessionApplicationRemoved;
  }

  public boolean removeUserSessionApplication(
      UserSessionApplicationData userSessionApplicationData) {
    boolean userSessionApplicationRemoved = false;

    if (Objects.nonNull(userSessionApplicationData)
        && Objects.nonNull(userSessionApplicationData.getId())) {
      userSessionApplicationRemoved =
          removeUserSessionApplication(userSessionApplicationData.getId());
    }

    return userSessionApplicationRemoved;
  }

  /**
   * Deletes every application row of one session in a single transaction; returns false when the
   * session has none, so false does not by itself mean a failure.
   */
  public boolean removeUserSessionApplication(UserSessionData userSessionData) {
    boolean userSessionApplicationRemoved = false;

    List<UserSessionApplicationData> userSessionApplicationDatas =
        getUserSessionApplications(userSessionData);
    if (CollectionUtils.isNotEmpty(userSessionApplicationDatas)) {
      try (Session session = hibernateUtil.getSessionFactory().openSession()) {
        Transaction transaction = session.beginTransaction();

        // The rows were loaded through another session; delete takes them here as detached
        // instances.
        userSessionApplicationDatas
            .forEach(userSessionApplicationData -> { session.delete(userSessionApplicationData); });

        transaction.commit();

        userSessionApplicationRemoved = true;
      } catch (Exception exception) {
        LOGGER.warn(exception.getMessage());
      }
    }

    return userSessionApplicationRemoved;
  }

  /**
   * Deletes the one window row matching session and window id; false when none or several match.
   */
  public boolean removeUserSessionApplication(long userSessionId, int windowId) {
    boolean userSessionApplicationRemoved = false;

    UserSessionApplicationData userSessionApplicationData =
        getUserSessionApplication(userSessionId, windowId);
    if (Objects.nonNull(userSessionApplicationData)) {
      try (Session session = hibernateUtil.getSessionFactory().openSession()) {
        Transaction transaction = session.beginTransaction();

        session.delete(userSessionApplicationData);

        transaction.commit();

        userSessionApplicationRemoved = true;
      } catch (Exception exception) {
        LOGGER.warn(exception.getMessage());
      }
    }

    return userSessionApplicationRemoved;
  }

  /**
   * Deletes the session-application rows of a user that are not tied to one of the user's current
   * sessions; returns true whenever the bulk delete commits, even when it removed nothing.
   */
  public boolean removeUserSessionUnactiveApplications(long userId) {
    boolean userSessionApplicationRemoved = false;

    if (Objects.nonNull(userId)) {
      try (Session session = hibernateUtil.getSessionFactory().openSession()) {
        // The user's sessions are read through a separate Hibernate session before the delete
        // criteria are built.
        List<UserSessionData> userSessionDatas = getAllUsersSessions(userId);

        CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();

        CriteriaDelete<UserSessionApplicationData> criteriaDelete =
            criteriaBuilder.createCriteriaDelete(UserSessionApplicationData.class);

        Root<UserSessionApplicationData> userSessionApplication =
            criteriaDelete.from(UserSessionApplicationData.class);

        // With no current sessions, every application row of the user is deleted.
        if (CollectionUtils.isEmpty(userSessionDatas)) {
          criteriaDelete =
              criteriaDelete.where(criteriaBuilder.equal(
                  userSessionApplication.get(UserSessionApplicationData_.userId), userId));
        } else {
          // delete applications that belong to none of the user's current sessions
          CriteriaBuilder.In<Long> inRestriction =
              criteriaBuilder.in(userSessionApplication
                  .get(UserSessionApplicationData_.userSessionId));

          userSessionDatas.forEach(userSessionData -> {
            inRestriction.value(userSessionData.getId());
          });

          // Example: user 5 with sessions 10 and 11 keeps the rows for sessions 10 and 11 and
          // loses a row for session 12.
          criteriaDelete = criteriaDelete.where(criteriaBuilder.and(
              criteriaBuilder.equal(
                  userSessionApplication.get(UserSessionApplicationData_.userId), userId),
              inRestriction.not()));
        }

        Transaction transaction = session.beginTransaction();

        // executeUpdate runs one bulk DELETE in the database without loading the rows first.
        session.createQuery(criteriaDelete).executeUpdate();

        transaction.commit();

        userSessionApplicationRemoved = true;
      } catch (Exception exception) {
        LOGGER.warn(exception.getMessage());
      }
    }

    return userSessionApplicationRemoved;
  }

}
