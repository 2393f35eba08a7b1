/*
 * Static metamodel for ServerData, giving criteria queries typed handles for the server's scalar
 * columns. Its attribute names match the property strings in ServerColumns, such as maxUsers and
 * xpraMinPort. The provider assigns these fields at initialization, so reading them earlier yields
 * null.
 */
package org.belledex.vaadin.dvirtual.database.data;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ServerData.class)
public abstract class ServerData_ {
	public static volatile SingularAttribute<ServerData, Long> id;
	public static volatile SingularAttribute<ServerData, String> name;
	public static volatile SingularAttribute<ServerData, String> note;
	public static volatile SingularAttribute<ServerData, String> address;
	public static volatile SingularAttribute<ServerData, Integer> sshPort;
	public static volatile SingularAttribute<ServerData, Integer> xpraMinPort;
	public static volatile SingularAttribute<ServerData, Integer> xpraMaxPort;
	public static volatile SingularAttribute<ServerData, String> xpraVersion;
	public static volatile SingularAttribute<ServerData, Integer> maxUsers;
	public static volatile SingularAttribute<ServerData, Boolean> enabled;
}
