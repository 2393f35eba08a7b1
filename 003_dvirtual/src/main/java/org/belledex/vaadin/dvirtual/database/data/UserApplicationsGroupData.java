/*
 * Holds one grant of an applications group to a user as its own entity: a generated id and two
 * required many-to-one links, to the user row and to the applications group row. The empty
 * constructor leaves all three null for the persistence provider; the other fills them through the
 * setters, so it can build a row with a known id.
 */
package org.belledex.vaadin.dvirtual.database.data;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Stored in table dv_user_applications_group, the join table of UserData's applicationsGroupDatas:
 * grants an applications group to a user. The id is a sequence value, not an identity column,
 * because the join table's key is the pair.
 */
@Entity (name = "UserApplicationsGroupData")
@Table (name = "dv_user_applications_group")
public class UserApplicationsGroupData implements Serializable {
	private static final long serialVersionUID = 7702815196455237183L;
	
	@Id
	@GeneratedValue (strategy = GenerationType.AUTO)
	private Long id;
	
	@ManyToOne
	@JoinColumn (name = "user_id", referencedColumnName = "id", nullable = false)
	private UserData userData;
	
	@ManyToOne
	@JoinColumn (name = "applications_group_id", referencedColumnName = "id", nullable = false)
	private ApplicationsGroupData applicationsGroupData;
	
	public UserApplicationsGroupData() {
	}
	
	// The id is a primitive long, so this constructor never leaves it null.
	public UserApplicationsGroupData(final long id, final UserData userData, final ApplicationsGroupData applicationsGroupData) {
		setId(id);
		setUserData(userData);
		setApplicationsGroupData(applicationsGroupData);
	}
	
	public Long getId() {
		return id;
	}
	
	public void setId(final Long id) {
		this.id = id;
	}
	
	public UserData getUserData() {
		return userData;
	}
	
	public void setUserData(final UserData userData) {
		this.userData = userData;
	}
	
	public ApplicationsGroupData getApplicationsGroupData() {
		return applicationsGroupData;
	}
	
	public void setApplicationsGroupData(final ApplicationsGroupData applicationsGroupData) {
		this.applicationsGroupData = applicationsGroupData;
	}
	
	@Override
	public int hashCode() {
		// Hashes the linked group and user too, so the result changes if either linked object's
		// own hash changes after this grant was put in a hash set.
		return Objects.hash(applicationsGroupData, id, userData);
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (!(obj instanceof UserApplicationsGroupData)) {
			return false;
		}
		
		final UserApplicationsGroupData other = (UserApplicationsGroupData) obj;
		
		// All three must match; with null ids, two unsaved grants of the same group to the same
		// user are equal.
		return Objects.equals(applicationsGroupData, other.applicationsGroupData) &&
			Objects.equals(id, other.id) && Objects.equals(userData, other.userData);
	}
}
