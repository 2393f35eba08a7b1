/*
 * Each instance is one link row, one application paired with one servers group. Both ids must be
 * set before it is stored, because neither column is nullable. Equality and hash use only those
 * two ids, so separately loaded copies of the same link compare equal and can share a hash-based
 * set.
 */
package org.belledex.vaadin.dvirtual.database.data;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Maps dv_application_servers_group, the join table of ApplicationData's serversGroupDatas, so that
 * its rows can be counted and deleted by criteria queries. The two ids together are the key.
 */
@Entity (name = "ApplicationServersGroupData")
@Table (name = "dv_application_servers_group")
public class ApplicationServersGroupData implements Serializable {
	private static final long serialVersionUID = 8129536634781920557L;
	
	// Together with serversGroupId this forms the composite key, so both values identify the row.
	@Id
	@Column (name = "application_id", nullable = false)
	private Long applicationId;
	
	@Id
	@Column (name = "servers_group_id", nullable = false)
	private Long serversGroupId;
	
	public Long getApplicationId() {
		return applicationId;
	}
	
	public void setApplicationId(final Long applicationId) {
		this.applicationId = applicationId;
	}
	
	public Long getServersGroupId() {
		return serversGroupId;
	}
	
	public void setServersGroupId(final Long serversGroupId) {
		this.serversGroupId = serversGroupId;
	}
	
	// Built from the same two fields that equals compares, which keeps equal pairs in the same
	// hash bucket.
	@Override
	public int hashCode() {
		return Objects.hash(applicationId, serversGroupId);
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		
		// instanceof returns false for null and accepts subclass instances.
		if (!(obj instanceof ApplicationServersGroupData)) {
			return false;
		}
		
		final ApplicationServersGroupData other = (ApplicationServersGroupData) obj;
		
		// Two pairs whose ids are both still null compare equal, since Objects.equals treats two
		// nulls as equal.
		return Objects.equals(applicationId, other.applicationId) &&
			Objects.equals(serversGroupId, other.serversGroupId);
	}
}
