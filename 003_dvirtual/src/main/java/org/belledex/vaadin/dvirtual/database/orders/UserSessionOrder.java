/*
 * Applies sort keys from the user session columns, in list order, to a criteria query rooted at
 * user sessions. The ACTIVE keys sort by the session's locked attribute, and NAME_FULL follows the
 * userData association to the user's fullName. The UPDATED keys sort by updated. A null or empty
 * list falls back to updated ascending.
 */
package org.belledex.vaadin.dvirtual.database.orders;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Root;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.belledex.vaadin.dvirtual.database.columns.UserSessionColumns;
import org.belledex.vaadin.dvirtual.database.data.UserData_;
import org.belledex.vaadin.dvirtual.database.data.UserSessionData;
import org.belledex.vaadin.dvirtual.database.data.UserSessionData_;

public class UserSessionOrder implements Serializable {

    private static final long serialVersionUID = -826868651833634702L;

    /**
     * The method is generic in the query's result type T, so it can order a query that selects
     * something other than UserSessionData, as long as userSession is a root of that query. The
     * query is changed in place and returned, replacing any earlier ordering.
     */
    public final static <T> CriteriaQuery<T> addOrder(final CriteriaBuilder criteriaBuilder, final CriteriaQuery<T> criteriaQuery,
            final Root<UserSessionData> userSession, final List<String> orders) {
        if (CollectionUtils.isNotEmpty(orders)) {
            final List<Order> criteriaOrders = new ArrayList<>();

            for (final String order : orders) {
                if (StringUtils.equals(order, UserSessionColumns.ACTIVE.getSortAscending())) {
                    criteriaOrders.add(criteriaBuilder.asc(userSession.get(UserSessionData_.locked)));
                } else if (StringUtils.equals(order, UserSessionColumns.ACTIVE.getSortDescending())) {
                    criteriaOrders.add(criteriaBuilder.desc(userSession.get(UserSessionData_.locked)));
                } else if (StringUtils.equals(order, UserSessionColumns.NAME_FULL.getSortAscending())) {
                    // Ordering by userSession.userData.fullName navigates the association, so the
                    // generated query joins each session to its user.
                    criteriaOrders.add(criteriaBuilder.asc(userSession.get(UserSessionData_.userData).get(UserData_.fullName)));
                } else if (StringUtils.equals(order, UserSessionColumns.NAME_FULL.getSortDescending())) {
                    criteriaOrders.add(criteriaBuilder.desc(userSession.get(UserSessionData_.userData).get(UserData_.fullName)));
                } else if (StringUtils.equals(order, UserSessionColumns.UPDATED.getSortAscending())) {
                    criteriaOrders.add(criteriaBuilder.asc(userSession.get(UserSessionData_.updated)));
                } else if (StringUtils.equals(order, UserSessionColumns.UPDATED.getSortDescending())) {
                    criteriaOrders.add(criteriaBuilder.desc(userSession.get(UserSessionData_.updated)));
                }
            }

            // If every key misses, this list is empty and the query has no ordering, rather than
            // the updated default.
            return criteriaQuery.orderBy(criteriaOrders);
        }

        return criteriaQuery.orderBy(criteriaBuilder.asc(userSession.get(UserSessionData_.updated)));
    }
}
