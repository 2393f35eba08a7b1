/*
 * Maps one link between a servers group and a server as an entity of its own, with no generated
 * key. The two id columns are its whole identity, and equals and hashCode use exactly that pair,
 * so two instances read for the same row compare equal.
 */
package org.belledex.vaadin.dvirtual.database.data;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Maps dv_servers_group_server, the join table of ServersGroupData's serverDatas, so that its rows
 * can be counted and deleted by criteria queries. The two ids together are the key.
 */
@Entity (name = "ServersGroupServerData")
@Table (name = "dv_servers_group_server")
public class ServersGroupServerData implements Serializable {
	private static final long serialVersionUID = -3906284711059927215L;
	
	@Id
	@Column (name = "servers_group_id", nullable = false)
	private Long serversGroupId;
	
	@Id
	@Column (name = "server_id", nullable = false)
	private Long serverId;
	
	public Long getServersGroupId() {
		return serversGroupId;
	}
	
	public void setServersGroupId(final Long serversGroupId) {
		this.serversGroupId = serversGroupId;
	}
	
	public Long getServerId() {
		return serverId;
	}
	
	public void setServerId(final Long serverId) {
		this.serverId = serverId;
	}
	
	@Override
	public int hashCode() {
		// Hashes the two ids, so instances whose ids are both still null all hash alike.
		return Objects.hash(serverId, serversGroupId);
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (!(obj instanceof ServersGroupServerData)) {
			return false;
		}
		
		final ServersGroupServerData other = (ServersGroupServerData) obj;
		
		// Objects.equals treats two nulls as equal, so instances with unset ids match each other.
		return Objects.equals(serverId, other.serverId) && Objects.equals(serversGroupId, other.serversGroupId);
	}
}
