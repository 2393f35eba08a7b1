/*
 * Builds the ORDER BY of a server criteria query from sort keys defined by the server columns.
 * Each key is compared with the ascending and descending key of every sortable column, which map
 * to address, enabled, maxUsers, name, note, sshPort, xpraMaxPort, xpraMinPort and xpraVersion. A
 * match appends the matching JPA Order, so the key's position in the list sets its priority. Keys
 * that match nothing are dropped, and a null or empty list sorts by name ascending.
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
import org.belledex.vaadin.dvirtual.database.columns.ServerColumns;
import org.belledex.vaadin.dvirtual.database.data.ServerData;
import org.belledex.vaadin.dvirtual.database.data.ServerData_;

public class ServerOrder implements Serializable {

    private static final long serialVersionUID = 1844343669649842526L;

    /**
     * server must be the root taken from criteriaQuery. The query is changed in place and
     * returned, with any earlier ordering replaced. Example: [MAX_USERS descending key, NAME
     * ascending key] gives maxUsers DESC, name ASC, so servers with the same maxUsers come out
     * sorted by name.
     */
    public final static CriteriaQuery<ServerData> addOrder(final CriteriaBuilder criteriaBuilder,
            final CriteriaQuery<ServerData> criteriaQuery, final Root<ServerData> server,
            final List<String> orders) {
        // isNotEmpty treats null as empty, so callers may pass null to get the default ordering.
        if (CollectionUtils.isNotEmpty(orders)) {
            final List<Order> criteriaOrders = new ArrayList<>();

            // Only the first matching branch runs for a key. A key equal to neither direction of
            // any listed column adds nothing.
            for (final String order : orders) {
                // Comparison is exact and case-sensitive, so a key must equal the column's sort
                // string exactly.
                if (StringUtils.equals(order, ServerColumns.ADDRESS.getSortAscending())) {
                    criteriaOrders.add(criteriaBuilder.asc(server.get(ServerData_.address)));
                } else if (StringUtils.equals(order, ServerColumns.ADDRESS.getSortDescending())) {
                    criteriaOrders.add(criteriaBuilder.desc(server.get(ServerData_.address)));
                } else if (StringUtils.equals(order, ServerColumns.ENABLED.getSortAscending())) {
                    criteriaOrders.add(criteriaBuilder.asc(server.get(ServerData_.enabled)));
                } else if (StringUtils.equals(order, ServerColumns.ENABLED.getSortDescending())) {
                    criteriaOrders.add(criteriaBuilder.desc(server.get(ServerData_.enabled)));
                } else if (StringUtils.equals(order, ServerColumns.MAX_USERS.getSortAscending())) {
                    criteriaOrders.add(criteriaBuilder.asc(server.get(ServerData_.maxUsers)));
                } else if (StringUtils.equals(order, ServerColumns.MAX_USERS.getSortDescending())) {
                    criteriaOrders.add(criteriaBuilder.desc(server.get(ServerData_.maxUsers)));
                } else if (StringUtils.equals(order, ServerColumns.NAME.getSortAscending())) {
                    criteriaOrders.add(criteriaBuilder.asc(server.get(ServerData_.name)));
                } else if (StringUtils.equals(order, ServerColumns.NAME.getSortDescending())) {
                    criteriaOrders.add(criteriaBuilder.desc(server.get(ServerData_.name)));
                } else if (StringUtils.equals(order, ServerColumns.NOTE.getSortAscending())) {
                    criteriaOrders.add(criteriaBuilder.asc(server.get(ServerData_.note)));
                } else if (StringUtils.equals(order, ServerColumns.NOTE.getSortDescending())) {
                    criteriaOrders.add(criteriaBuilder.desc(server.get(ServerData_.note)));
                } else if (StringUtils.equals(order, ServerColumns.SSH_PORT.getSortAscending())) {
                    criteriaOrders.add(criteriaBuilder.asc(server.get(ServerData_.sshPort)));
                } else if (StringUtils.equals(order, ServerColumns.SSH_PORT.getSortDescending())) {
                    criteriaOrders.add(criteriaBuilder.desc(server.get(ServerData_.sshPort)));
                } else if (StringUtils.equals(order, ServerColumns.XPRA_MAX_PORT.getSortAscending())) {
                    // Minimum and maximum port are separate keys, so ordering by both needs two
                    // entries in the list, for example xpraMinPort first and then xpraMaxPort.
                    criteriaOrders.add(criteriaBuilder.asc(server.get(ServerData_.xpraMaxPort)));
                } else if (StringUtils.equals(order, ServerColumns.XPRA_MAX_PORT.getSortDescending())) {
                    criteriaOrders.add(criteriaBuilder.desc(server.get(ServerData_.xpraMaxPort)));
                } else if (StringUtils.equals(order, ServerColumns.XPRA_MIN_PORT.getSortAscending())) {
                    criteriaOrders.add(criteriaBuilder.asc(server.get(ServerData_.xpraMinPort)));
                } else if (StringUtils.equals(order, ServerColumns.XPRA_MIN_PORT.getSortDescending())) {
                    criteriaOrders.add(criteriaBuilder.desc(server.get(ServerData_.xpraMinPort)));
                } else if (StringUtils.equals(order, ServerColumns.XPRA_VERSION.getSortAscending())) {
                    criteriaOrders.add(criteriaBuilder.asc(server.get(ServerData_.xpraVersion)));
                } else if (StringUtils.equals(order, ServerColumns.XPRA_VERSION.getSortDescending())) {
                    criteriaOrders.add(criteriaBuilder.desc(server.get(ServerData_.xpraVersion)));
                }
            }

            // This list is empty when no key matched, and the query then has no ordering at all,
            // unlike the null or empty case.
            return criteriaQuery.orderBy(criteriaOrders);
        }

        // This default applies only when orders is null or empty.
        return criteriaQuery.orderBy(criteriaBuilder.asc(server.get(ServerData_.name)));
    }
}
