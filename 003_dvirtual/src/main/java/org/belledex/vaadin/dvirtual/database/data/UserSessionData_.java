/*
 * Static metamodel for UserSessionData. The user, server and application are single-valued entity
 * references that criteria queries can join, while the other attributes are plain values such as
 * the port, the desktop dimensions and the update time. The provider assigns all these fields at
 * initialization.
 */
package org.belledex.vaadin.dvirtual.database.data;

import java.sql.Timestamp;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel (UserSessionData.class)
public abstract class UserSessionData_ {
	public static volatile SingularAttribute<UserSessionData, Long> id;
	public static volatile SingularAttribute<UserSessionData, UserData> userData;
	public static volatile SingularAttribute<UserSessionData, ServerData> serverData;
	public static volatile SingularAttribute<UserSessionData, Integer> port;
	public static volatile SingularAttribute<UserSessionData, ApplicationData> applicationData;
	public static volatile SingularAttribute<UserSessionData, String> status;
	public static volatile SingularAttribute<UserSessionData, String> canvasId;
	public static volatile SingularAttribute<UserSessionData, Integer> desktopWidth;
	public static volatile SingularAttribute<UserSessionData, Integer> desktopHeight;
	public static volatile SingularAttribute<UserSessionData, Integer> windowId;
	public static volatile SingularAttribute<UserSessionData, Boolean> locked;
	// Typed as java.sql.Timestamp, so criteria predicates on it take Timestamp values.
	public static volatile SingularAttribute<UserSessionData, Timestamp> updated;
}
