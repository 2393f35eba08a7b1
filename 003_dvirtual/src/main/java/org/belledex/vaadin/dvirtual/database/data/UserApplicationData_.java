/*
 * Static metamodel for UserApplicationData. The user and the application appear as single-valued
 * entity references rather than raw ids, so criteria queries can join through them.
 */
package org.belledex.vaadin.dvirtual.database.data;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel (UserApplicationData.class)
public abstract class UserApplicationData_ {
	public static volatile SingularAttribute<UserApplicationData, Long> id;
	public static volatile SingularAttribute<UserApplicationData, UserData> userData;
	public static volatile SingularAttribute<UserApplicationData, ApplicationData> applicationData;
}
