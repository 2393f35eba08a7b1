/*
 * Turns a list of sort keys from the application column definitions into JPA ordering on an
 * application criteria query. Each key is compared with the ascending and descending key of every
 * sortable column, and a match adds an asc or desc Order on the mapped attribute. Orders follow
 * list order, so the first key becomes the primary sort. Without keys, the query falls back to
 * ascending name order.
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
import org.belledex.vaadin.dvirtual.database.columns.ApplicationColumns;
import org.belledex.vaadin.dvirtual.database.data.ApplicationData;
import org.belledex.vaadin.dvirtual.database.data.ApplicationData_;

/**
 * Holds no state; its single static method is called without creating an instance.
 */
public class ApplicationOrder implements Serializable {

    private static final long serialVersionUID = 8235225648999394805L;

    /**
     * Changes the given query and returns it, replacing any ordering set before, and application
     * must be a root of this query. Example: orders of [NAME descending key, ENABLED ascending
     * key] give name DESC, then enabled ASC for rows with equal names.
     */
    public final static CriteriaQuery<ApplicationData> addOrder(final CriteriaBuilder criteriaBuilder, final CriteriaQuery<ApplicationData> criteriaQuery,
            final Root<ApplicationData> application, final List<String> orders) {
        // A null list and an empty list both take the default branch below, because isNotEmpty is
        // null-safe.
        if (CollectionUtils.isNotEmpty(orders)) {
            final List<Order> criteriaOrders = new ArrayList<>();

            // Each key runs through an if-else chain where the first matching branch wins, and a
            // key that matches no branch is skipped without error. Duplicate keys, or both
            // directions of one column, each add an Order, and only the earlier one affects the
            // result.
            for (final String order : orders) {
                // StringUtils.equals is null-safe and case-sensitive, so a null entry does not
                // throw and a key must match a column's sort string exactly.
                if (StringUtils.equals(order, ApplicationColumns.COMMAND.getSortAscending())) {
                    criteriaOrders.add(criteriaBuilder.asc(application.get(ApplicationData_.command)));
                } else if (StringUtils.equals(order, ApplicationColumns.COMMAND.getSortDescending())) {
                    criteriaOrders.add(criteriaBuilder.desc(application.get(ApplicationData_.command)));
                } else if (StringUtils.equals(order, ApplicationColumns.COMMAND_OPTIONS.getSortAscending())) {
                    criteriaOrders.add(criteriaBuilder.asc(application.get(ApplicationData_.commandOptions)));
                } else if (StringUtils.equals(order, ApplicationColumns.COMMAND_OPTIONS.getSortDescending())) {
                    criteriaOrders.add(criteriaBuilder.desc(application.get(ApplicationData_.commandOptions)));
                } else if (StringUtils.equals(order, ApplicationColumns.ENABLED.getSortAscending())) {
                    criteriaOrders.add(criteriaBuilder.asc(application.get(ApplicationData_.enabled)));
                } else if (StringUtils.equals(order, ApplicationColumns.ENABLED.getSortDescending())) {
                    criteriaOrders.add(criteriaBuilder.desc(application.get(ApplicationData_.enabled)));
                } else if (StringUtils.equals(order, ApplicationColumns.NAME.getSortAscending())) {
                    criteriaOrders.add(criteriaBuilder.asc(application.get(ApplicationData_.name)));
                } else if (StringUtils.equals(order, ApplicationColumns.NAME.getSortDescending())) {
                    criteriaOrders.add(criteriaBuilder.desc(application.get(ApplicationData_.name)));
                } else if (StringUtils.equals(order, ApplicationColumns.NOTE.getSortAscending())) {
                    criteriaOrders.add(criteriaBuilder.asc(application.get(ApplicationData_.note)));
                } else if (StringUtils.equals(order, ApplicationColumns.NOTE.getSortDescending())) {
                    criteriaOrders.add(criteriaBuilder.desc(application.get(ApplicationData_.note)));
                } else if (StringUtils.equals(order, ApplicationColumns.ONE_INSTANCE.getSortAscending())) {
                    criteriaOrders.add(criteriaBuilder.asc(application.get(ApplicationData_.oneInstance)));
                } else if (StringUtils.equals(order, ApplicationColumns.ONE_INSTANCE.getSortDescending())) {
                    criteriaOrders.add(criteriaBuilder.desc(application.get(ApplicationData_.oneInstance)));
                } else if (StringUtils.equals(order, ApplicationColumns.SERVER_AUTO_SELECT.getSortAscending())) {
                    criteriaOrders.add(criteriaBuilder.asc(application.get(ApplicationData_.serverAutoSelect)));
                } else if (StringUtils.equals(order, ApplicationColumns.SERVER_AUTO_SELECT.getSortDescending())) {
                    criteriaOrders.add(criteriaBuilder.desc(application.get(ApplicationData_.serverAutoSelect)));
                }
            }

            // If no key matched, this list is empty and orderBy removes all ordering, so results
            // come back in no defined order rather than by name.
            return criteriaQuery.orderBy(criteriaOrders);
        }

        return criteriaQuery.orderBy(criteriaBuilder.asc(application.get(ApplicationData_.name)));
    }
}
