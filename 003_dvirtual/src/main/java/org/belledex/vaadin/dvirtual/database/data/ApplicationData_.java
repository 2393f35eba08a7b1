/*
 * Static JPA metamodel for ApplicationData, giving criteria queries type-safe attribute handles.
 * The persistence provider fills these static fields when it initializes, so they are null before
 * that. Each field name matches an entity field: the servers groups are exposed as a list
 * attribute and the icon as a single-valued reference.
 */
package org.belledex.vaadin.dvirtual.database.data;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ApplicationData.class)
public abstract class ApplicationData_ {
	public static volatile SingularAttribute<ApplicationData, Long> id;
	public static volatile SingularAttribute<ApplicationData, String> name;
	public static volatile SingularAttribute<ApplicationData, String> command;
	public static volatile SingularAttribute<ApplicationData, String> commandOptions;
	public static volatile SingularAttribute<ApplicationData, String> note;
	public static volatile SingularAttribute<ApplicationData, Boolean> serverAutoSelect;
	public static volatile SingularAttribute<ApplicationData, Integer> oneInstance;
	public static volatile SingularAttribute<ApplicationData, Boolean> sameInstance;
	public static volatile SingularAttribute<ApplicationData, Boolean> enabled;
	public static volatile SingularAttribute<ApplicationData, IconData> iconData;
	public static volatile ListAttribute<ApplicationData, ServersGroupData> serversGroupDatas;
}
