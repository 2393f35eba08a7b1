/*
 * Typed attribute handles for the servers group id and server id of ServersGroupServerData, for
 * criteria queries.
 */
package org.belledex.vaadin.dvirtual.database.data;

import javax.persistence.metamodel.SingularAttribute;

public abstract class ServersGroupServerData_ {
	public static volatile SingularAttribute<ServersGroupServerData, Long> serversGroupId;
	public static volatile SingularAttribute<ServersGroupServerData, Long> serverId;
}
