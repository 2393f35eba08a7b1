/*
 * Narrows a JPA criteria query over servers-group rows from a map of column keys to user-typed
 * text, one predicate per entry, all combined with AND. Name, note and member server names match
 * as case-insensitive substrings, and the enabled flag reads the text as a boolean. It only sets
 * the where clause and returns the same query.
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
import org.belledex.vaadin.dvirtual.database.columns.ServersGroupColumns;
import org.belledex.vaadin.dvirtual.database.data.ServerData_;
import org.belledex.vaadin.dvirtual.database.data.ServersGroupData;
import org.belledex.vaadin.dvirtual.database.data.ServersGroupData_;

public class ServersGroupFilter implements Serializable {

	private static final long serialVersionUID = -6432256097960958237L;

	/**
	 * A value "db" becomes the LIKE pattern "%db%".
	 */
	private static final String FILTER = "%%%s%%";

	public static final <T> CriteriaQuery<T> addFilter(final CriteriaBuilder criteriaBuilder, final CriteriaQuery<T> criteriaQuery,
	final Root<ServersGroupData> serversGroup, final Map<ServersGroupColumns, String> filterMap) {
		// For a null or empty map, the query comes back unchanged.
		if (MapUtils.isNotEmpty(filterMap)) {
			final List<Predicate> predicates = new ArrayList<>();
			for (final Entry<ServersGroupColumns, String> filter : filterMap.entrySet()) {
				switch (filter.getKey()) {
					case ENABLED:
						// Anything other than "true" in any letter case, null included, filters
						// for disabled groups.
						final Boolean enabled = Boolean.parseBoolean(filter.getValue());
						if (enabled) {
							predicates.add(criteriaBuilder.isTrue(serversGroup.get(ServersGroupData_.enabled)));
						} else {
							predicates.add(criteriaBuilder.isFalse(serversGroup.get(ServersGroupData_.enabled)));
						}
						break;
					case NAME:
						// The column is lowered in SQL and the value in Java so case is ignored.
						// Text values must be non-null.
						predicates.add(criteriaBuilder.like(criteriaBuilder.lower(serversGroup.get(ServersGroupData_.name)), String.format(ServersGroupFilter.FILTER, filter.getValue().toLowerCase())));
						break;
					case NOTE:
						predicates.add(criteriaBuilder.like(criteriaBuilder.lower(serversGroup.get(ServersGroupData_.note)), String.format(ServersGroupFilter.FILTER, filter.getValue().toLowerCase())));
						break;
					case SERVER:
						// Inner join to the member servers: groups without servers never match,
						// and several matching servers repeat the group row.
						predicates.add(criteriaBuilder.like(criteriaBuilder.lower(serversGroup.join(ServersGroupData_.serverDatas).get(ServerData_.name)),
							String.format(ServersGroupFilter.FILTER, filter.getValue().toLowerCase())));
						break;
					default:
						break;
				}
			}

			// where replaces prior restrictions. No predicates means an always-true conjunction.
			return criteriaQuery.where(criteriaBuilder.and(predicates.toArray(Predicate[]::new)));
		}

		return criteriaQuery;
	}

}
