/*
 * Each instance stands for one row linking an applications group to one application. The two
 * non-nullable ids form the key and must both be set before a store. Equality and hash look at the
 * ids alone, so two objects loaded for the same link are interchangeable in sets and maps.
 */
package org.belledex.vaadin.dvirtual.database.data;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Maps dv_applications_group_application, the join table of ApplicationsGroupData's
 * applicationDatas, so that its rows can be counted and deleted by criteria queries. The two ids
 * together are the key.
 */
@Entity (name = "ApplicationsGroupApplicationData")
@Table (name = "dv_applications_group_application")
public class ApplicationsGroupApplicationData implements Serializable {
	private static final long serialVersionUID = 1581607437992214486L;
	
	// First half of the composite key, and the group side of the link.
	@Id
	@Column (name = "applications_group_id", nullable = false)
	private Long applicationsGroupId;
	
	@Id
	@Column (name = "application_id", nullable = false)
	private Long applicationId;
	
	public Long getApplicationsGroupId() {
		return applicationsGroupId;
	}
	
	public void setApplicationsGroupId(final Long applicationsGroupId) {
		this.applicationsGroupId = applicationsGroupId;
	}
	
	public Long getApplicationId() {
		return applicationId;
	}
	
	public void setApplicationId(final Long applicationId) {
		this.applicationId = applicationId;
	}
	
	// The field order differs from the declarations, but that has no effect on equality; it only
	// changes the hash value.
	@Override
	public int hashCode() {
		return Objects.hash(applicationId, applicationsGroupId);
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		
		// A null argument fails this test, and subclass instances pass it.
		if (!(obj instanceof ApplicationsGroupApplicationData)) {
			return false;
		}
		
		final ApplicationsGroupApplicationData other = (ApplicationsGroupApplicationData) obj;
		
		// A pair with both ids null equals any other such pair, so unsaved rows are not told apart
		// here.
		return Objects.equals(applicationId, other.applicationId) &&
			Objects.equals(applicationsGroupId, other.applicationsGroupId);
	}
}
