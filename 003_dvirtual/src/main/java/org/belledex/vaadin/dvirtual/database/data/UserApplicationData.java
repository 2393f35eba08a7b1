/*
 * Holds one grant of an application to a user as its own entity: a generated id and two required
 * many-to-one links, one to the user row and one to the application row. The empty constructor
 * leaves all three null for the persistence provider; the other sets them through the setters.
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
 * Stored in table dv_user_application, the join table of UserData's applicationDatas: grants an
 * application to a user. The id is a sequence value, not an identity column, because the join
 * table's key is the pair.
 */
@Entity (name = "UserApplicationData")
@Table (name = "dv_user_application")
public class UserApplicationData implements Serializable {
	private static final long serialVersionUID = -5247339826176190524L;
	
	@Id
	@GeneratedValue (strategy = GenerationType.AUTO)
	private Long id;
	
	@ManyToOne
	@JoinColumn (name = "user_id", referencedColumnName = "id", nullable = false)
	private UserData userData;
	
	@ManyToOne
	@JoinColumn (name = "application_id", referencedColumnName = "id", nullable = false)
	private ApplicationData applicationData;
	
	public UserApplicationData() {
	}
	
	// The id arrives as a primitive long, so this constructor always sets a non-null id.
	public UserApplicationData(final long id, final UserData userData, final ApplicationData applicationData) {
		setId(id);
		setUserData(userData);
		setApplicationData(applicationData);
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
	
	public ApplicationData getApplicationData() {
		return applicationData;
	}
	
	public void setApplicationData(final ApplicationData applicationData) {
		this.applicationData = applicationData;
	}
	
	@Override
	public int hashCode() {
		// Hashes the linked user and application as well; UserData's hashCode leaves out its eager
		// sets, so the user side stays on scalar columns.
		return Objects.hash(applicationData, id, userData);
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (!(obj instanceof UserApplicationData)) {
			return false;
		}
		
		final UserApplicationData other = (UserApplicationData) obj;
		
		// Equal only when id, user and application all match; two unsaved grants with null ids
		// match on the links alone.
		return Objects.equals(applicationData, other.applicationData) && Objects.equals(id, other.id) &&
			Objects.equals(userData, other.userData);
	}
}
