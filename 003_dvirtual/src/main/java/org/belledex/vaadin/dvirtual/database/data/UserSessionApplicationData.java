/*
 * Records one extra application window inside a user session as a flat row: every reference is a
 * bare id column, not a relation, so JPA loads no related entities with it. The empty constructor
 * is for the persistence provider; the other sets all fields from primitives, so none of them is
 * null afterwards. Equality and hashing compare all five fields.
 */
package org.belledex.vaadin.dvirtual.database.data;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Stored in table dv_user_session_application: a further application window that runs inside a
 * user session. It holds the plain ids of the session, the application and the user.
 */
@Entity (name = "UserSessionApplicationData")
@Table (name = "dv_user_session_application")
public class UserSessionApplicationData implements Serializable {
	private static final long serialVersionUID = 2953318520617940663L;
	
	@Id
	@GeneratedValue (strategy = GenerationType.AUTO)
	private Long id;
	
	// Plain ids rather than many-to-one links, so finding the session, application or user behind
	// a row takes a separate lookup.
	@Column (name = "user_session_id", nullable = false)
	private Long userSessionId;
	
	@Column (name = "application_id", nullable = false)
	private Long applicationId;
	
	// Integer, not Long, as the window id in UserSessionData is.
	@Column (name = "window_id", nullable = false)
	private Integer windowId;
	
	@Column (name = "user_id", nullable = false)
	private Long userId;
	
	public UserSessionApplicationData() {
	}
	
	// The primitive parameters are boxed by the setters, so a row built here has no null field,
	// the id included.
	public UserSessionApplicationData(final long id, final long userSessionId, final long applicationId, final int windowId,
	final long userId) {
		setId(id);
		setUserSessionId(userSessionId);
		setApplicationId(applicationId);
		setWindowId(windowId);
		setUserId(userId);
	}
	
	public Long getId() {
		return id;
	}
	
	public void setId(final Long id) {
		this.id = id;
	}
	
	public Long getUserSessionId() {
		return userSessionId;
	}
	
	public void setUserSessionId(final Long userSessionId) {
		this.userSessionId = userSessionId;
	}
	
	public Long getApplicationId() {
		return applicationId;
	}
	
	public void setApplicationId(final Long applicationId) {
		this.applicationId = applicationId;
	}
	
	public Integer getWindowId() {
		return windowId;
	}
	
	public void setWindowId(final Integer windowId) {
		this.windowId = windowId;
	}
	
	public Long getUserId() {
		return userId;
	}
	
	public void setUserId(final Long userId) {
		this.userId = userId;
	}
	
	@Override
	public int hashCode() {
		return Objects.hash(applicationId, id, userId, userSessionId, windowId);
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (!(obj instanceof UserSessionApplicationData)) {
			return false;
		}
		
		final UserSessionApplicationData other = (UserSessionApplicationData) obj;
		
		// All five fields must match, id included, so two records of the same window with
		// different ids are not equal.
		return Objects.equals(applicationId, other.applicationId) && Objects.equals(id, other.id) &&
			Objects.equals(userId, other.userId) && Objects.equals(userSessionId, other.userSessionId) &&
			Objects.equals(windowId, other.windowId);
	}
}
