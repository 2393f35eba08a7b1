/*
 * Narrows a JPA criteria query over application rows from a map of column keys to user-typed text,
 * turning each entry into one predicate and joining them all with AND. Text columns match as
 * case-insensitive substrings, and flag columns read the text as a boolean. The one-instance
 * column is compared with ApplicationData.ONE_INSTANCE_DISABLED, and the servers-group key joins
 * to the groups to match their names. Only the where clause is set, and the same query is returned
 * for chaining.
 */
package org.belledex.vaadin.dvirtual.database.filters;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.commons.collections4.MapUtils;
import org.belledex.vaadin.dvirtual.database.columns.ApplicationColumns;
import org.belledex.vaadin.dvirtual.database.data.ApplicationData;
import org.belledex.vaadin.dvirtual.database.data.ApplicationData_;
import org.belledex.vaadin.dvirtual.database.data.ServersGroupData_;

public class ApplicationFilter implements Serializable {

  private static final long   serialVersionUID = -7963334568010547996L;

  /**
   * Each doubled percent prints a literal percent, so a value "Bash", lowered and formatted,
   * becomes "%bash%": a LIKE pattern that matches that text anywhere in the column.
   */
  private static final String FILTER           = "%%%s%%"; //$NON-NLS-1$

  public static final <T> CriteriaQuery<T> addFilter(final CriteriaBuilder criteriaBuilder, final CriteriaQuery<T> criteriaQuery,
      final Root<ApplicationData> application, final Map<ApplicationColumns, String> filterMap) {
    // MapUtils.isNotEmpty is false for a null map as well as an empty one, and both return the
    // query untouched.
    if (MapUtils.isNotEmpty(filterMap)) {
      final List<Predicate> predicates = new ArrayList<>();
      for (final Entry<ApplicationColumns, String> filter : filterMap.entrySet()) {
        switch (filter.getKey()) {
          case COMMAND:
            // Lowering the column in SQL and the value in Java makes the match ignore case. Text
            // values must be non-null, or toLowerCase throws.
            predicates.add(criteriaBuilder.like(criteriaBuilder.lower(application.get(ApplicationData_.command)), String.format(ApplicationFilter.FILTER, filter.getValue().toLowerCase())));
            break;
          case COMMAND_OPTIONS:
            predicates.add(criteriaBuilder.like(criteriaBuilder.lower(application.get(ApplicationData_.commandOptions)), String.format(ApplicationFilter.FILTER, filter.getValue().toLowerCase())));
            break;
          case ENABLED:
            // parseBoolean gives true only for "true" in any letter case. Any other text, null
            // included, selects rows where the flag is false.
            final Boolean enabled = Boolean.parseBoolean(filter.getValue());
            if (enabled) {
              predicates.add(criteriaBuilder.isTrue(application.get(ApplicationData_.enabled)));
            } else {
              predicates.add(criteriaBuilder.isFalse(application.get(ApplicationData_.enabled)));
            }
            break;
          case NAME:
            predicates.add(criteriaBuilder.like(criteriaBuilder.lower(application.get(ApplicationData_.name)), String.format(ApplicationFilter.FILTER, filter.getValue().toLowerCase())));
            break;
          case NOTE:
            predicates.add(criteriaBuilder.like(criteriaBuilder.lower(application.get(ApplicationData_.note)), String.format(ApplicationFilter.FILTER, filter.getValue().toLowerCase())));
            break;
          case ONE_INSTANCE:
            final Boolean oneInstance = Boolean.parseBoolean(filter.getValue());
            if (oneInstance) {
              // True keeps rows whose oneInstance is below ONE_INSTANCE_DISABLED, and false keeps
              // only rows equal to it. Rows above that value match neither choice.
              predicates.add(criteriaBuilder.lt(application.get(ApplicationData_.oneInstance), ApplicationData.ONE_INSTANCE_DISABLED));
            } else {
              predicates.add(criteriaBuilder.equal(application.get(ApplicationData_.oneInstance), ApplicationData.ONE_INSTANCE_DISABLED));
            }
            break;
          case SERVER_AUTO_SELECT:
            final Boolean serverAutoSelect = Boolean.parseBoolean(filter.getValue());
            if (serverAutoSelect) {
              predicates.add(criteriaBuilder.isTrue(application.get(ApplicationData_.serverAutoSelect)));
            } else {
              predicates.add(criteriaBuilder.isFalse(application.get(ApplicationData_.serverAutoSelect)));
            }
            break;
          case SERVERS_GROUP:
            // Each entry adds an inner join, so applications with no servers group never match,
            // and an application with several matching groups yields one row per match.
            predicates.add(criteriaBuilder.like(criteriaBuilder.lower(application.join(ApplicationData_.serversGroupDatas).get(ServersGroupData_.name)),
                String.format(ApplicationFilter.FILTER, filter.getValue().toLowerCase())));
            break;
          default:
            break;
        }
      }

      // where replaces any earlier restriction on this query. If every key fell to default, the
      // list is empty, and and() of nothing is always true.
      return criteriaQuery.where(criteriaBuilder.and(predicates.toArray(Predicate[]::new)));
    }

    return criteriaQuery;
  }

}
