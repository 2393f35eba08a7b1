/*
 * Static metamodel for ServersGroupData: scalar columns are singular attributes and member servers
 * are a list attribute of ServerData. The provider fills these fields when it initializes.
 */
package org.belledex.vaadin.dvirtual.database.data;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ServersGroupData.class)
public abstract class ServersGroupData_ {
	public static volatile SingularAttribute<ServersGroupData, Long> id;
	public static volatile SingularAttribute<ServersGroupData, String> name;
	public static volatile SingularAttribute<ServersGroupData, String> note;
	public static volatile SingularAttribute<ServersGroupData, Boolean> enabled;
	public static volatile ListAttribute<ServersGroupData, ServerData> serverDatas;
}
