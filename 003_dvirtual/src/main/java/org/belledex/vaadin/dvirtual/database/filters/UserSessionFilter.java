/*
 * Narrows a JPA criteria query over user-session rows from a map of column keys to user-typed
 * text, one predicate per entry, all combined with AND. Application, user full name and server
 * name are reached through the session's single-valued references and matched as case-insensitive
 * substrings. The ACTIVE key reads its text as a boolean against the session's locked flag. Only
 * the where clause is set, and the same query is returned.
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
import org.belledex.vaadin.dvirtual.database.columns.UserSessionColumns;
import org.belledex.vaadin.dvirtual.database.data.ApplicationData_;
import org.belledex.vaadin.dvirtual.database.data.ServerData_;
import org.belledex.vaadin.dvirtual.database.data.UserData_;
import org.belledex.vaadin.dvirtual.database.data.UserSessionData;
import org.belledex.vaadin.dvirtual.database.data.UserSessionData_;

public class UserSessionFilter implements Serializable {

	private static final long serialVersionUID = 1679099720435634373L;

	/**
	 * A value "editor" becomes the LIKE pattern "%editor%".
	 */
	private static final String FILTER = "%%%s%%";
	
	public static final <T> CriteriaQuery<T> addFilter(final CriteriaBuilder criteriaBuilder, final CriteriaQuery<T> criteriaQuery, final Root<UserSessionData> userSession,
			final Map<UserSessionColumns, String> filterMap) {
		// Null and empty maps both skip filtering.
		if (MapUtils.isNotEmpty(filterMap)) {
			final List<Predicate> predicates = new ArrayList<>();
			for (final Entry<UserSessionColumns, String> filter : filterMap.entrySet()) {
				// Keys with no case here add no predicate.
				switch (filter.getKey()) {
				case ACTIVE:
					// True only for "true" in any letter case. Other text or null filters for
					// sessions whose locked flag is false.
					final Boolean active = Boolean.parseBoolean(filter.getValue());
					if (active) {
						predicates.add(criteriaBuilder.isTrue(userSession.get(UserSessionData_.locked)));
					} else {
						predicates.add(criteriaBuilder.isFalse(userSession.get(UserSessionData_.locked)));
					}
					break;
				case APPLICATION:
					// Navigating a reference with get is an inner join in JPA, so sessions with no
					// application never match; the user and server cases below behave the same
					// way.
					predicates.add(criteriaBuilder.like(criteriaBuilder.lower(userSession.get(UserSessionData_.applicationData).get(ApplicationData_.name)),
							String.format(UserSessionFilter.FILTER, filter.getValue().toLowerCase())));
					break;
				case NAME_FULL:
					predicates.add(criteriaBuilder.like(criteriaBuilder.lower(userSession.get(UserSessionData_.userData).get(UserData_.fullName)),
							String.format(UserSessionFilter.FILTER, filter.getValue().toLowerCase())));
					break;
				case SERVER:
					predicates.add(criteriaBuilder.like(criteriaBuilder.lower(userSession.get(UserSessionData_.serverData).get(ServerData_.name)),
							String.format(UserSessionFilter.FILTER, filter.getValue().toLowerCase())));
					break;
				}
			}

			// where replaces prior restrictions. An empty list gives an always-true AND.
			return criteriaQuery.where(criteriaBuilder.and(predicates.toArray(Predicate[]::new)));
		}

		return criteriaQuery;
	}

}
