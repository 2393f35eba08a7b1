/*
 * Turns user grid sort keys into the ORDER BY of a user criteria query. Each key from the user
 * columns is matched against both sort directions of ten columns and mapped to an entity
 * attribute. Several keys map to attributes with other names: APPLICATION_MAX to maxApplications,
 * FILE_SIZE to maxFileSize and FULLNAME to fullName. Matches are added in list order, unmatched
 * keys are ignored, and without keys users sort by userName ascending.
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
import org.belledex.vaadin.dvirtual.database.columns.UserColumns;
import org.belledex.vaadin.dvirtual.database.data.UserData;
import org.belledex.vaadin.dvirtual.database.data.UserData_;

public class UserOrder implements Serializable {

    private static final long serialVersionUID = 5897873737265061748L;

    /**
     * user must come from criteriaQuery, which is modified and returned with any earlier ordering
     * replaced. Example: [ADMINISTRATOR descending, USERNAME ascending] gives administrator DESC,
     * then userName ASC, so users with equal administrator values are listed by userName.
     */
    public final static CriteriaQuery<UserData> addOrder(final CriteriaBuilder criteriaBuilder,
            final CriteriaQuery<UserData> criteriaQuery, final Root<UserData> user, final List<String> orders) {
        // A null list counts as empty and reaches the userName default.
        if (CollectionUtils.isNotEmpty(orders)) {
            final List<Order> criteriaOrders = new ArrayList<>();

            // The chain stops at the first equal key, so each entry adds at most one Order.
            // Repeating a key, or giving both directions for one column, leaves the later entry
            // with no effect on the result.
            for (final String order : orders) {
                // Matching is exact, case-sensitive string equality against each column's sort
                // strings.
                if (StringUtils.equals(order, UserColumns.ADMINISTRATOR.getSortAscending())) {
                    criteriaOrders.add(criteriaBuilder.asc(user.get(UserData_.administrator)));
                } else if (StringUtils.equals(order, UserColumns.ADMINISTRATOR.getSortDescending())) {
                    criteriaOrders.add(criteriaBuilder.desc(user.get(UserData_.administrator)));
                } else if (StringUtils.equals(order, UserColumns.APPLICATION_MAX.getSortAscending())) {
                    criteriaOrders.add(criteriaBuilder.asc(user.get(UserData_.maxApplications)));
                } else if (StringUtils.equals(order, UserColumns.APPLICATION_MAX.getSortDescending())) {
                    criteriaOrders.add(criteriaBuilder.desc(user.get(UserData_.maxApplications)));
                } else if (StringUtils.equals(order, UserColumns.DOWNLOAD.getSortAscending())) {
                    criteriaOrders.add(criteriaBuilder.asc(user.get(UserData_.download)));
                } else if (StringUtils.equals(order, UserColumns.DOWNLOAD.getSortDescending())) {
                    criteriaOrders.add(criteriaBuilder.desc(user.get(UserData_.download)));
                } else if (StringUtils.equals(order, UserColumns.ENABLED.getSortAscending())) {
                    criteriaOrders.add(criteriaBuilder.asc(user.get(UserData_.enabled)));
                } else if (StringUtils.equals(order, UserColumns.ENABLED.getSortDescending())) {
                    criteriaOrders.add(criteriaBuilder.desc(user.get(UserData_.enabled)));
                } else if (StringUtils.equals(order, UserColumns.FILE_SIZE.getSortAscending())) {
                    criteriaOrders.add(criteriaBuilder.asc(user.get(UserData_.maxFileSize)));
                } else if (StringUtils.equals(order, UserColumns.FILE_SIZE.getSortDescending())) {
                    criteriaOrders.add(criteriaBuilder.desc(user.get(UserData_.maxFileSize)));
                } else if (StringUtils.equals(order, UserColumns.FULL_SCREEN.getSortAscending())) {
                    // FULL_SCREEN and FULLNAME are different column keys: this branch orders by
                    // fullScreen, and the FULLNAME branch orders by fullName.
                    criteriaOrders.add(criteriaBuilder.asc(user.get(UserData_.fullScreen)));
                } else if (StringUtils.equals(order, UserColumns.FULL_SCREEN.getSortDescending())) {
                    criteriaOrders.add(criteriaBuilder.desc(user.get(UserData_.fullScreen)));
                } else if (StringUtils.equals(order, UserColumns.FULLNAME.getSortAscending())) {
                    criteriaOrders.add(criteriaBuilder.asc(user.get(UserData_.fullName)));
                } else if (StringUtils.equals(order, UserColumns.FULLNAME.getSortDescending())) {
                    criteriaOrders.add(criteriaBuilder.desc(user.get(UserData_.fullName)));
                } else if (StringUtils.equals(order, UserColumns.SCREENSHOT.getSortAscending())) {
                    criteriaOrders.add(criteriaBuilder.asc(user.get(UserData_.screenshot)));
                } else if (StringUtils.equals(order, UserColumns.SCREENSHOT.getSortDescending())) {
                    criteriaOrders.add(criteriaBuilder.desc(user.get(UserData_.screenshot)));
                } else if (StringUtils.equals(order, UserColumns.UPLOAD.getSortAscending())) {
                    criteriaOrders.add(criteriaBuilder.asc(user.get(UserData_.upload)));
                } else if (StringUtils.equals(order, UserColumns.UPLOAD.getSortDescending())) {
                    criteriaOrders.add(criteriaBuilder.desc(user.get(UserData_.upload)));
                } else if (StringUtils.equals(order, UserColumns.USERNAME.getSortAscending())) {
                    criteriaOrders.add(criteriaBuilder.asc(user.get(UserData_.userName)));
                } else if (StringUtils.equals(order, UserColumns.USERNAME.getSortDescending())) {
                    criteriaOrders.add(criteriaBuilder.desc(user.get(UserData_.userName)));
                }
            }

            // A list whose keys are all unmatched ends here with an empty order list, which
            // removes ordering instead of falling back to userName.
            return criteriaQuery.orderBy(criteriaOrders);
        }

        // This default applies only to a null or empty orders list.
        return criteriaQuery.orderBy(criteriaBuilder.asc(user.get(UserData_.userName)));
    }

}
