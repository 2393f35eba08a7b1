/*
 * Maps sort keys from the applications group columns onto ascending or descending JPA orders over
 * the group's enabled, name, sameInstance and note attributes. The position of each key in the
 * list sets its sort priority. Unknown keys are ignored, and with no keys the query is ordered by
 * name ascending.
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
import org.belledex.vaadin.dvirtual.database.columns.ApplicationsGroupColumns;
import org.belledex.vaadin.dvirtual.database.data.ApplicationsGroupData;
import org.belledex.vaadin.dvirtual.database.data.ApplicationsGroupData_;

public class ApplicationsGroupOrder implements Serializable {

    private static final long serialVersionUID = 7156157868785513951L;

    /**
     * Sets the ordering on the given query and returns it, replacing any earlier orderBy on that
     * query. For keys [SAME_INSTANCE descending, NAME ascending], groups sort by sameInstance
     * descending, and ties are broken by name.
     */
    public final static CriteriaQuery<ApplicationsGroupData> addOrder(final CriteriaBuilder criteriaBuilder,
            final CriteriaQuery<ApplicationsGroupData> criteriaQuery, final Root<ApplicationsGroupData> applicationsGroup,
            final List<String> orders) {
        // This check is null-safe: a null orders list behaves like an empty one and reaches the
        // name default.
        if (CollectionUtils.isNotEmpty(orders)) {
            final List<Order> criteriaOrders = new ArrayList<>();

            // Each key adds at most one Order. Repeated keys add repeats, which are redundant
            // after the first.
            for (final String order : orders) {
                if (StringUtils.equals(order, ApplicationsGroupColumns.ENABLED.getSortAscending())) {
                    criteriaOrders.add(criteriaBuilder.asc(applicationsGroup.get(ApplicationsGroupData_.enabled)));
                } else if (StringUtils.equals(order, ApplicationsGroupColumns.ENABLED.getSortDescending())) {
                    criteriaOrders.add(criteriaBuilder.desc(applicationsGroup.get(ApplicationsGroupData_.enabled)));
                } else if (StringUtils.equals(order, ApplicationsGroupColumns.NAME.getSortAscending())) {
                    criteriaOrders.add(criteriaBuilder.asc(applicationsGroup.get(ApplicationsGroupData_.name)));
                } else if (StringUtils.equals(order, ApplicationsGroupColumns.NAME.getSortDescending())) {
                    criteriaOrders.add(criteriaBuilder.desc(applicationsGroup.get(ApplicationsGroupData_.name)));
                } else if (StringUtils.equals(order, ApplicationsGroupColumns.SAME_INSTANCE.getSortAscending())) {
                    criteriaOrders.add(criteriaBuilder.asc(applicationsGroup.get(ApplicationsGroupData_.sameInstance)));
                } else if (StringUtils.equals(order, ApplicationsGroupColumns.SAME_INSTANCE.getSortDescending())) {
                    criteriaOrders.add(criteriaBuilder.desc(applicationsGroup.get(ApplicationsGroupData_.sameInstance)));
                } else if (StringUtils.equals(order, ApplicationsGroupColumns.NOTE.getSortAscending())) {
                    criteriaOrders.add(criteriaBuilder.asc(applicationsGroup.get(ApplicationsGroupData_.note)));
                } else if (StringUtils.equals(order, ApplicationsGroupColumns.NOTE.getSortDescending())) {
                    criteriaOrders.add(criteriaBuilder.desc(applicationsGroup.get(ApplicationsGroupData_.note)));
                }
            }

            // A list whose keys all miss produces an empty list here, which leaves the query with
            // no ordering instead of the name default.
            return criteriaQuery.orderBy(criteriaOrders);
        }

        return criteriaQuery.orderBy(criteriaBuilder.asc(applicationsGroup.get(ApplicationsGroupData_.name)));
    }
}
