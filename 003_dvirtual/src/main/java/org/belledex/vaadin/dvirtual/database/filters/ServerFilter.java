/*
 * Narrows a JPA criteria query over server rows from a map of column keys to user-typed text, one
 * predicate per entry, joined with AND. Text columns match as case-insensitive substrings, and the
 * enabled flag reads the text as a boolean. The numeric user and port columns are cast to strings,
 * so the text matches part of their digits. Only the where clause is set, and the same query is
 * returned.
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
import org.belledex.vaadin.dvirtual.database.columns.ServerColumns;
import org.belledex.vaadin.dvirtual.database.data.ServerData;
import org.belledex.vaadin.dvirtual.database.data.ServerData_;

public class ServerFilter implements Serializable {

	private static final long serialVersionUID = 2040576211148100098L;

	/**
	 * Formats a value into a substring LIKE pattern, for example "srv" into "%srv%".
	 */
	private static final String FILTER = "%%%s%%";
	
	public static final <T> CriteriaQuery<T> addFilter(final CriteriaBuilder criteriaBuilder, final CriteriaQuery<T> criteriaQuery, final Root<ServerData> server,
			final Map<ServerColumns, String> filterMap) {
		// Null and empty maps both skip filtering.
		if (MapUtils.isNotEmpty(filterMap)) {
			final List<Predicate> predicates = new ArrayList<>();
			for (final Entry<ServerColumns, String> filter : filterMap.entrySet()) {
				// Keys with no case here add no predicate.
				switch (filter.getKey()) {
				case ADDRESS:
					predicates.add(criteriaBuilder.like(criteriaBuilder.lower(server.get(ServerData_.address)), String.format(ServerFilter.FILTER, filter.getValue().toLowerCase())));
					break;
				case ENABLED:
					// parseBoolean is true only for "true" in any letter case. Other text or null
					// filters for disabled servers.
					final Boolean enabled = Boolean.parseBoolean(filter.getValue());
					if (enabled) {
						predicates.add(criteriaBuilder.isTrue(server.get(ServerData_.enabled)));
					} else {
						predicates.add(criteriaBuilder.isFalse(server.get(ServerData_.enabled)));
					}
					break;
				case MAX_USERS:
					// Cast to text, the number matches on any run of digits: a value "80" keeps
					// servers with 80, 180 or 8080.
					predicates.add(criteriaBuilder.like(server.get(ServerData_.maxUsers).as(String.class), String.format(ServerFilter.FILTER, filter.getValue())));
					break;
				case NAME:
					predicates.add(criteriaBuilder.like(criteriaBuilder.lower(server.get(ServerData_.name)), String.format(ServerFilter.FILTER, filter.getValue().toLowerCase())));
					break;
				case NOTE:
					predicates.add(criteriaBuilder.like(criteriaBuilder.lower(server.get(ServerData_.note)), String.format(ServerFilter.FILTER, filter.getValue().toLowerCase())));
					break;
				case SSH_PORT:
					// Same digit-substring match as for the user limit, applied here to the SSH
					// port and to the port bounds below.
					predicates.add(criteriaBuilder.like(server.get(ServerData_.sshPort).as(String.class), String.format(ServerFilter.FILTER, filter.getValue())));
					break;
				case XPRA_MAX_PORT:
					predicates.add(criteriaBuilder.like(server.get(ServerData_.xpraMaxPort).as(String.class), String.format(ServerFilter.FILTER, filter.getValue())));
					break;
				case XPRA_MIN_PORT:
					predicates.add(criteriaBuilder.like(server.get(ServerData_.xpraMinPort).as(String.class), String.format(ServerFilter.FILTER, filter.getValue())));
					break;
				case XPRA_VERSION:
					predicates.add(criteriaBuilder.like(criteriaBuilder.lower(server.get(ServerData_.xpraVersion)), String.format(ServerFilter.FILTER, filter.getValue().toLowerCase())));
					break;
				}
			}

			// where replaces any earlier restriction. With no predicates, the empty AND is always
			// true.
			return criteriaQuery.where(criteriaBuilder.and(predicates.toArray(Predicate[]::new)));
		}

		return criteriaQuery;
	}

}
