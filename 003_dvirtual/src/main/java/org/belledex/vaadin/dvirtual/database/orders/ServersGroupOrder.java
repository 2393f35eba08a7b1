/*
 * Converts sort keys from the servers group columns into JPA orders on a servers group query,
 * supporting enabled, name and note in either direction. Keys are applied in list order as
 * primary, secondary and later sort levels. With no keys, the result is ordered by name ascending.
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
import org.belledex.vaadin.dvirtual.database.columns.ServersGroupColumns;
import org.belledex.vaadin.dvirtual.database.data.ServersGroupData;
import org.belledex.vaadin.dvirtual.database.data.ServersGroupData_;

public class ServersGroupOrder implements Serializable {

    private static final long serialVersionUID = 1844343669649842526L;

    /**
     * Replaces the query's existing ordering and returns the same query. For [ENABLED descending,
     * NOTE ascending], the orders are enabled DESC, then note ASC.
     */
    public final static CriteriaQuery<ServersGroupData> addOrder(final CriteriaBuilder criteriaBuilder,
            final CriteriaQuery<ServersGroupData> criteriaQuery, final Root<ServersGroupData> serversGroup,
            final List<String> orders) {
        if (CollectionUtils.isNotEmpty(orders)) {
            final List<Order> criteriaOrders = new ArrayList<>();

            // Strings that match no key, including keys from other column sets, are skipped
            // silently. Duplicates add a second, redundant Order.
            for (final String order : orders) {
                if (StringUtils.equals(order, ServersGroupColumns.ENABLED.getSortAscending())) {
                    criteriaOrders.add(criteriaBuilder.asc(serversGroup.get(ServersGroupData_.enabled)));
                } else if (StringUtils.equals(order, ServersGroupColumns.ENABLED.getSortDescending())) {
                    criteriaOrders.add(criteriaBuilder.desc(serversGroup.get(ServersGroupData_.enabled)));
                } else if (StringUtils.equals(order, ServersGroupColumns.NAME.getSortAscending())) {
                    criteriaOrders.add(criteriaBuilder.asc(serversGroup.get(ServersGroupData_.name)));
                } else if (StringUtils.equals(order, ServersGroupColumns.NAME.getSortDescending())) {
                    criteriaOrders.add(criteriaBuilder.desc(serversGroup.get(ServersGroupData_.name)));
                } else if (StringUtils.equals(order, ServersGroupColumns.NOTE.getSortAscending())) {
                    criteriaOrders.add(criteriaBuilder.asc(serversGroup.get(ServersGroupData_.note)));
                } else if (StringUtils.equals(order, ServersGroupColumns.NOTE.getSortDescending())) {
                    criteriaOrders.add(criteriaBuilder.desc(serversGroup.get(ServersGroupData_.note)));
                }
            }

            // If nothing matched, this passes an empty list and the query ends up unordered.
            return criteriaQuery.orderBy(criteriaOrders);
        }

        return criteriaQuery.orderBy(criteriaBuilder.asc(serversGroup.get(ServersGroupData_.name)));
    }
}
