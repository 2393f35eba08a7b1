/*
 * Holds one running session of a user: required links to the user and the server, the port, an
 * optional application link, the browser canvas and desktop size it was opened with, the window
 * status string, the first window id, a lock flag and the last update time. The no-argument
 * constructor only sets locked to its default. The long constructor passes every value through the
 * setters, so updated is converted from a Date. Equality and hashing cover every field, the linked
 * entities included.
 */
package org.belledex.vaadin.dvirtual.database.data;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Stored in table dv_user_session: one xpra server that a user runs on a server port, shown in the
 * browser canvas with canvasId. The field names must match the attribute names in UserSessionData_
 * for typed queries.
 */
@Entity (name = "UserSessionData")
@Table (name = "dv_user_session")
public class UserSessionData implements Serializable {
	private static final long serialVersionUID = -1862235902458617205L;
	
	// Applied by the no-argument constructor, so locked is false until set.
	public static final Boolean DEFAULT_LOCKED = false;
	
	@Id
	@GeneratedValue (strategy = GenerationType.AUTO)
	private Long id;
	
	@ManyToOne
	@JoinColumn (name = "user_id", referencedColumnName = "id", nullable = false)
	private UserData userData;
	
	@ManyToOne
	@JoinColumn (name = "server_id", referencedColumnName = "id", nullable = false)
	private ServerData serverData;
	
	// The xpra port on that server.
	@Column (name = "port", nullable = false)
	private Integer port;
	
	// Nullable, unlike the user and server links, so a session can be saved without an
	// application.
	@ManyToOne
	@JoinColumn (name = "application_id", referencedColumnName = "id", nullable = true)
	private ApplicationData applicationData;
	
	// The window list of the session, e.g. "-3;+5;".
	@Column (name = "status", length = 4000, nullable = true)
	private String status;
	
	// Matches the canvas of the desktop that shows the session; VirtualUI compares it with its own
	// canvas id to tell its sessions from those on another desktop, and rewrites it when it takes
	// one over.
	@Column (name = "canvas_id", length = 100, nullable = false)
	private String canvasId;
	
	// VirtualUI fills the width and height from the desktop size read from the browser.
	@Column (name = "desktop_width", nullable = false)
	private Integer desktopWidth;
	
	@Column (name = "desktop_height", nullable = false)
	private Integer desktopHeight;
	
	// Null while the session has no window.
	@Column (name = "window_id", nullable = true)
	private Integer windowId;
	
	@Column (name = "locked", nullable = false)
	private Boolean locked;
	
	// Nullable; VirtualUI sets it to the current time on each status change.
	@Column (name = "updated", nullable = true)
	private Timestamp updated;
	
	public UserSessionData() {
		setLocked(DEFAULT_LOCKED);
	}
	
	// Unlike the other flags, locked is a Boolean here and is stored as passed, so a null replaces
	// the false default; updated goes through setUpdated.
	public UserSessionData(final long id, final UserData userData, final ServerData serverData, final Integer port,
	final ApplicationData applicationData, final String status, final String canvasId, final Integer desktopWidth,
	final Integer desktopHeight, final Integer windowId, final Boolean locked, final Date updated) {
		setId(id);
		setUserData(userData);
		setServerData(serverData);
		setPort(port);
		setApplicationData(applicationData);
		setStatus(status);
		setCanvasId(canvasId);
		setDesktopWidth(desktopWidth);
		setDesktopHeight(desktopHeight);
		setWindowId(windowId);
		setLocked(locked);
		setUpdated(updated);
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
	
	public ServerData getServerData() {
		return serverData;
	}
	
	public void setServerData(final ServerData serverData) {
		this.serverData = serverData;
	}
	
	public Integer getPort() {
		return port;
	}
	
	public void setPort(final Integer port) {
		this.port = port;
	}
	
	public ApplicationData getApplicationData() {
		return applicationData;
	}
	
	public void setApplicationData(final ApplicationData applicationData) {
		this.applicationData = applicationData;
	}
	
	public String getStatus() {
		return status;
	}
	
	public void setStatus(final String status) {
		this.status = status;
	}
	
	public String getCanvasId() {
		return canvasId;
	}
	
	public void setCanvasId(final String canvasId) {
		this.canvasId = canvasId;
	}
	
	public Integer getDesktopWidth() {
		return desktopWidth;
	}
	
	public void setDesktopWidth(final Integer desktopWidth) {
		this.desktopWidth = desktopWidth;
	}
	
	public Integer getDesktopHeight() {
		return desktopHeight;
	}
	
	public void setDesktopHeight(final Integer desktopHeight) {
		this.desktopHeight = desktopHeight;
	}
	
	public Integer getWindowId() {
		return windowId;
	}
	
	public void setWindowId(final Integer windowId) {
		this.windowId = windowId;
	}
	
	public Boolean isLocked() {
		return locked;
	}
	
	public void setLocked(final Boolean locked) {
		this.locked = locked;
	}
	
	// Returns the stored Timestamp itself, so changes to it change this session.
	public Timestamp getUpdated() {
		return updated;
	}
	
	// Takes any date, e.g. new Date(), and keeps it as a timestamp. Null stays null.
	public void setUpdated(final Date updated) {
		// A new Timestamp is built, so later changes to the passed Date do not reach this field.
		this.updated = Objects.isNull(updated) ? null : new Timestamp(updated.getTime());
	}
	
	@Override
	public int hashCode() {
		// Includes status, windowId and updated, so each status write changes the hash; a session
		// kept in a hash set must be removed before such a change.
		return Objects.hash(applicationData, canvasId, desktopHeight, desktopWidth, id, locked, port,
			serverData, status, updated, userData, windowId);
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (!(obj instanceof UserSessionData)) {
			return false;
		}
		
		final UserSessionData other = (UserSessionData) obj;
		
		// Compares all twelve fields; the linked UserData is compared without its sets, as its
		// equals leaves them out.
		return Objects.equals(applicationData, other.applicationData) &&
			Objects.equals(canvasId, other.canvasId) && Objects.equals(desktopHeight, other.desktopHeight) &&
			Objects.equals(desktopWidth, other.desktopWidth) && Objects.equals(id, other.id) &&
			Objects.equals(locked, other.locked) && Objects.equals(port, other.port) &&
			Objects.equals(serverData, other.serverData) && Objects.equals(status, other.status) &&
			Objects.equals(updated, other.updated) && Objects.equals(userData, other.userData) &&
			Objects.equals(windowId, other.windowId);
	}
}
