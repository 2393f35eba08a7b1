/*
 * Narrows a JPA criteria query over applications-group rows from a map of column keys to
 * user-typed text, one predicate per entry, all joined with AND. Name, note and member application
 * names match as case-insensitive substrings, while the enabled and same-instance flags read the
 * text as a boolean. The caller supplies a root built from the same query and gets that query back
 * with only its where clause set.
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
import org.belledex.vaadin.dvirtual.database.columns.ApplicationsGroupColumns;
import org.belledex.vaadin.dvirtual.database.data.ApplicationData_;
import org.belledex.vaadin.dvirtual.database.data.ApplicationsGroupData;
import org.belledex.vaadin.dvirtual.database.data.ApplicationsGroupData_;

public class ApplicationsGroupFilter implements Serializable {

	private static final long serialVersionUID = 6414749083179072565L;

	/**
	 * Doubled percents print literal ones, so "mail" becomes "%mail%", which matches the text
	 * anywhere in the column.
	 */
	private static final String FILTER = "%%%s%%";

	public static final <T> CriteriaQuery<T> addFilter(final CriteriaBuilder criteriaBuilder, final CriteriaQuery<T> criteriaQuery,
	final Root<ApplicationsGroupData> applicationsGroup, final Map<ApplicationsGroupColumns, String> filterMap) {
		// A null or empty map leaves the query without any where clause.
		if (MapUtils.isNotEmpty(filterMap)) {
			final List<Predicate> predicates = new ArrayList<>();
			for (final Entry<ApplicationsGroupColumns, String> filter : filterMap.entrySet()) {
				switch (filter.getKey()) {
					case APPLICATION:
						// Inner join to the member applications: a group with no applications
						// never matches, and a group with several matching names comes back once
						// per match.
						predicates.add(criteriaBuilder.like(criteriaBuilder.lower(applicationsGroup.join(ApplicationsGroupData_.applicationDatas).get(ApplicationData_.name)),
							String.format(ApplicationsGroupFilter.FILTER, filter.getValue().toLowerCase())));
						break;
					case ENABLED:
						// Only "true" in any letter case counts as true. Other text, including
						// null, filters for groups where the flag is false; the same-instance case
						// below follows the same rule.
						final Boolean enabled = Boolean.parseBoolean(filter.getValue());
						if (enabled) {
							predicates.add(criteriaBuilder.isTrue(applicationsGroup.get(ApplicationsGroupData_.enabled)));
						} else {
							predicates.add(criteriaBuilder.isFalse(applicationsGroup.get(ApplicationsGroupData_.enabled)));
						}
						break;
					case NAME:
						predicates.add(criteriaBuilder.like(criteriaBuilder.lower(applicationsGroup.get(ApplicationsGroupData_.name)),
							String.format(ApplicationsGroupFilter.FILTER, filter.getValue().toLowerCase())));
						break;
					case NOTE:
						predicates.add(criteriaBuilder.like(criteriaBuilder.lower(applicationsGroup.get(ApplicationsGroupData_.note)),
							String.format(ApplicationsGroupFilter.FILTER, filter.getValue().toLowerCase())));
						break;
					case SAME_INSTANCE:
						final Boolean sameInstance = Boolean.parseBoolean(filter.getValue());
						if (sameInstance) {
							predicates.add(criteriaBuilder.isTrue(applicationsGroup.get(ApplicationsGroupData_.sameInstance)));
						} else {
							predicates.add(criteriaBuilder.isFalse(applicationsGroup.get(ApplicationsGroupData_.sameInstance)));
						}
						break;
					default:
						break;
				}
			}

			// where replaces earlier restrictions. When all keys hit default, the empty list gives
			// an always-true conjunction.
			return criteriaQuery.where(criteriaBuilder.and(predicates.toArray(Predicate[]::new)));
		}

		return criteriaQuery;
	}

}
