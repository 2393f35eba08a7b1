/*
 * Static metamodel for UserData, giving criteria queries typed handles. Numeric limits and
 * permission flags appear as singular attributes, and the user's applications groups and
 * applications as set attributes. The provider assigns these fields at initialization, so they are
 * null before then.
 */
package org.belledex.vaadin.dvirtual.database.data;

import javax.persistence.metamodel.SetAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(UserData.class)
public abstract class UserData_ {
	public static volatile SingularAttribute<UserData, Long> id;
	public static volatile SingularAttribute<UserData, String> userName;
	public static volatile SingularAttribute<UserData, String> fullName;
	public static volatile SingularAttribute<UserData, Integer> maxApplications;
	public static volatile SingularAttribute<UserData, Integer> maxFileSize;
	public static volatile SingularAttribute<UserData, Boolean> administrator;
	public static volatile SingularAttribute<UserData, Boolean> screenshot;
	public static volatile SingularAttribute<UserData, Boolean> upload;
	public static volatile SingularAttribute<UserData, Boolean> download;
	public static volatile SingularAttribute<UserData, Boolean> fullScreen;
	public static volatile SingularAttribute<UserData, Boolean> enabled;
	/**
	 * Set attributes, unlike the list attributes in the group metamodels, so criteria queries
	 * treat these collections as sets.
	 */
	public static volatile SetAttribute<UserData, ApplicationsGroupData> applicationsGroupDatas;
	public static volatile SetAttribute<UserData, ApplicationData> applicationDatas;
}
