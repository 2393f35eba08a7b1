/*
 * Static metamodel for UserSessionApplicationData. Unlike UserSessionData_, it refers to the
 * session, application and user by plain Long ids rather than entity references, so criteria
 * queries compare ids instead of joining.
 */
package org.belledex.vaadin.dvirtual.database.data;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel (UserSessionApplicationData.class)
public abstract class UserSessionApplicationData_ {
	public static volatile SingularAttribute<UserSessionApplicationData, Long> id;
	public static volatile SingularAttribute<UserSessionApplicationData, Long> userSessionId;
	public static volatile SingularAttribute<UserSessionApplicationData, Long> applicationId;
	public static volatile SingularAttribute<UserSessionApplicationData, Integer> windowId;
	public static volatile SingularAttribute<UserSessionApplicationData, Long> userId;
}
