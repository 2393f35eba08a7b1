/*
 * Narrows a JPA criteria query over user rows from a map of column keys to user-typed text, each
 * entry adding one predicate, all combined with AND. Names match as case-insensitive substrings,
 * and the application and applications-group keys join to those collections to match their names.
 * The limit columns are cast to strings and matched on their digits, and the permission flags read
 * the text as a boolean. Only the where clause is set, and the same query is returned for
 * chaining.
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
import org.belledex.vaadin.dvirtual.database.columns.UserColumns;
import org.belledex.vaadin.dvirtual.database.data.ApplicationData_;
import org.belledex.vaadin.dvirtual.database.data.ApplicationsGroupData_;
import org.belledex.vaadin.dvirtual.database.data.UserData;
import org.belledex.vaadin.dvirtual.database.data.UserData_;

public class UserFilter implements Serializable {

	private static final long serialVersionUID = 2927987717129223023L;

	/**
	 * A value "Ann" is lowered and formatted to "%ann%", a substring LIKE pattern.
	 */
	private static final String FILTER = "%%%s%%";

	public static final <T> CriteriaQuery<T> addFilter(final CriteriaBuilder criteriaBuilder, final CriteriaQuery<T> criteriaQuery,
	final Root<UserData> user, final Map<UserColumns, String> filterMap) {
		// A null or empty map leaves the query without a where clause.
		if (MapUtils.isNotEmpty(filterMap)) {
			final List<Predicate> predicates = new ArrayList<>();
			for (final Entry<UserColumns, String> filter : filterMap.entrySet()) {
				switch (filter.getKey()) {
					case ADMINISTRATOR:
						// Boolean.parseBoolean is true only for "true" in any letter case. Any
						// other text, or null, filters for rows where the flag is false, and each
						// flag case below follows the same rule.
						final Boolean administrator = Boolean.parseBoolean(filter.getValue());
						if (administrator) {
							predicates.add(criteriaBuilder.isTrue(user.get(UserData_.administrator)));
						} else {
							predicates.add(criteriaBuilder.isFalse(user.get(UserData_.administrator)));
						}
						break;
					case APPLICATION:
						// Each entry adds an inner join: users with no applications never match,
						// and a user with several matching applications is returned once per
						// match.
						predicates.add(criteriaBuilder.like(criteriaBuilder.lower(user.join(UserData_.applicationDatas).get(ApplicationData_.name)),
							String.format(UserFilter.FILTER, filter.getValue().toLowerCase())));
						break;
					case APPLICATION_MAX:
						// The limit is cast to text, so "5" matches 5, 15 or 50. Lowering the
						// value changes nothing for digits.
						predicates.add(criteriaBuilder.like(user.get(UserData_.maxApplications).as(String.class), String.format(UserFilter.FILTER, filter.getValue().toLowerCase())));
						break;
					case APPLICATIONS_GROUP:
						// Same join rule as for applications: users with no applications group
						// drop out, and several matching groups repeat the user.
						predicates.add(criteriaBuilder.like(criteriaBuilder.lower(user.join(UserData_.applicationsGroupDatas).get(ApplicationsGroupData_.name)),
							String.format(UserFilter.FILTER, filter.getValue().toLowerCase())));
						break;
					case DOWNLOAD:
						final Boolean download = Boolean.parseBoolean(filter.getValue());
						if (download) {
							predicates.add(criteriaBuilder.isTrue(user.get(UserData_.download)));
						} else {
							predicates.add(criteriaBuilder.isFalse(user.get(UserData_.download)));
						}
						break;
					case ENABLED:
						final Boolean enabled = Boolean.parseBoolean(filter.getValue());
						if (enabled) {
							predicates.add(criteriaBuilder.isTrue(user.get(UserData_.enabled)));
						} else {
							predicates.add(criteriaBuilder.isFalse(user.get(UserData_.enabled)));
						}
						break;
					case FILE_SIZE:
						// Digit-substring match on the maximum file size, as for the application
						// limit, with the value used as typed.
						predicates.add(criteriaBuilder.like(user.get(UserData_.maxFileSize).as(String.class), String.format(UserFilter.FILTER, filter.getValue())));
						break;
					case FULLNAME:
						predicates.add(criteriaBuilder.like(criteriaBuilder.lower(user.get(UserData_.fullName)), String.format(UserFilter.FILTER, filter.getValue().toLowerCase())));
						break;
					case FULL_SCREEN:
						final Boolean fullSceen = Boolean.parseBoolean(filter.getValue());
						if (fullSceen) {
							predicates.add(criteriaBuilder.isTrue(user.get(UserData_.fullScreen)));
						} else {
							predicates.add(criteriaBuilder.isFalse(user.get(UserData_.fullScreen)));
						}
						break;
					case SCREENSHOT:
						final Boolean sceenshot = Boolean.parseBoolean(filter.getValue());
						if (sceenshot) {
							predicates.add(criteriaBuilder.isTrue(user.get(UserData_.screenshot)));
						} else {
							predicates.add(criteriaBuilder.isFalse(user.get(UserData_.screenshot)));
						}
						break;
					case UPLOAD:
						final Boolean upload = Boolean.parseBoolean(filter.getValue());
						if (upload) {
							predicates.add(criteriaBuilder.isTrue(user.get(UserData_.upload)));
						} else {
							predicates.add(criteriaBuilder.isFalse(user.get(UserData_.upload)));
						}
						break;
					case USERNAME:
						predicates.add(criteriaBuilder.like(criteriaBuilder.lower(user.get(UserData_.userName)), String.format(UserFilter.FILTER, filter.getValue().toLowerCase())));
						break;
					default:
						break;
				}
			}

			// where replaces prior restrictions. If every key reached default, the empty AND is
			// always true.
			return criteriaQuery.where(criteriaBuilder.and(predicates.toArray(Predicate[]::new)));
		}

		return criteriaQuery;
	}

}
