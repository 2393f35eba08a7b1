/*
 * Static metamodel for UserApplicationsGroupData, exposing its user and its applications group as
 * single-valued entity references beside its own id, so criteria queries can reach either side.
 */
package org.belledex.vaadin.dvirtual.database.data;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel (UserApplicationsGroupData.class)
public abstract class UserApplicationsGroupData_ {
	public static volatile SingularAttribute<UserApplicationsGroupData, Long> id;
	public static volatile SingularAttribute<UserApplicationsGroupData, UserData> userData;
	public static volatile SingularAttribute<UserApplicationsGroupData, ApplicationsGroupData> applicationsGroupData;
}
