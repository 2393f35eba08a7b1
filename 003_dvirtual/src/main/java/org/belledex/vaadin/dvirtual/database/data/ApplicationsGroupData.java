/*
 * An applications group holds a name, a note, two flags and the applications that belong to it.
 * The no-argument constructor sets both flags from the defaults. The full constructor routes every
 * value through the setters, so name and note are stripped there too. Equality and hash cover the
 * columns only, so editing the application list leaves a group equal to its earlier copy.
 */
package org.belledex.vaadin.dvirtual.database.data;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

import org.apache.commons.lang3.StringUtils;

/**
 * Stored in table dv_applications_group. The field names must match the attribute names in
 * ApplicationsGroupData_ for typed queries.
 */
@Entity (name = "ApplicationsGroupData")
@Table (name = "dv_applications_group")
public class ApplicationsGroupData implements Serializable {
	private static final long serialVersionUID = 6113590416329248471L;
	
	// Boxed constants, read only by the no-argument constructor, so the two non-nullable flag
	// columns start with a value.
	public static final Boolean DEFAULT_ENABLED = true;
	public static final Boolean DEFAULT_SAME_INSTANCE = false;
	
	@Id
	@GeneratedValue (strategy = GenerationType.AUTO)
	private Long id;
	
	@Column (name = "name", length = 100, nullable = false)
	private String name;
	
	@Column (name = "note", length = 200, nullable = true)
	private String note;
	
	// The applications of a group flagged so run in one shared instance.
	@Column (name = "same_instance", nullable = false)
	private Boolean sameInstance;
	
	@Column (name = "enabled", nullable = false)
	private Boolean enabled;
	
	// Loaded eagerly with the group, through the join table dv_applications_group_application that
	// ApplicationsGroupApplicationData maps.
	@ManyToMany (fetch = FetchType.EAGER)
	@JoinTable (
		name = "dv_applications_group_application",
		joinColumns = @JoinColumn (name = "applications_group_id", referencedColumnName = "id"),
		inverseJoinColumns = @JoinColumn (name = "application_id", referencedColumnName = "id")
	)
	private List<ApplicationData> applicationDatas;
	
	// Used for new groups; id, name, note and applicationDatas stay null until they are set.
	public ApplicationsGroupData() {
		setSameInstance(DEFAULT_SAME_INSTANCE);
		setEnabled(DEFAULT_ENABLED);
	}
	
	// Primitive flags mean the two non-nullable columns can never be given null through this
	// constructor; the long id is boxed by setId.
	public ApplicationsGroupData(final long id, final String name, final String note, final boolean sameInstance, final boolean enabled,
	final List<ApplicationData> applicationDatas) {
		setId(id);
		setName(name);
		setNote(note);
		setSameInstance(sameInstance);
		setEnabled(enabled);
		setApplicationDatas(applicationDatas);
	}
	
	public Long getId() {
		return id;
	}
	
	public void setId(final Long id) {
		this.id = id;
	}
	
	public String getName() {
		return name;
	}
	
	// stripToEmpty trims surrounding whitespace and turns null into "", so "  Office " is stored
	// as "Office" and null as "".
	public void setName(final String name) {
		this.name = StringUtils.stripToEmpty(name);
	}
	
	public String getNote() {
		return note;
	}
	
	// Once set, the note is never null even though its column allows null, because an absent note
	// becomes "".
	public void setNote(final String note) {
		this.note = StringUtils.stripToEmpty(note);
	}
	
	// Returns the boxed value, so a caller that unboxes it gets an exception if
	// setSameInstance(null) was called.
	public Boolean isSameInstance() {
		return sameInstance;
	}
	
	public void setSameInstance(final Boolean sameInstance) {
		this.sameInstance = sameInstance;
	}
	
	public Boolean isEnabled() {
		return enabled;
	}
	
	public void setEnabled(final Boolean enabled) {
		this.enabled = enabled;
	}
	
	public List<ApplicationData> getApplicationDatas() {
		return applicationDatas;
	}
	
	// Keeps the given list itself, so later changes to that list show up in the group.
	public void setApplicationDatas(final List<ApplicationData> applicationDatas) {
		this.applicationDatas = applicationDatas;
	}
	
	// Covers id and the scalar columns but not applicationDatas, matching equals.
	@Override
	public int hashCode() {
		return Objects.hash(enabled, id, name, note, sameInstance);
	}
	
	@Override
	public boolean equals(final Object obj) {
		// The same scalar fields as hashCode are compared, so two unsaved groups with null ids and
		// equal columns count as equal.
		if (this == obj) {
			return true;
		}
		
		if (!(obj instanceof ApplicationsGroupData)) {
			return false;
		}
		
		final ApplicationsGroupData other = (ApplicationsGroupData) obj;
		
		return Objects.equals(enabled, other.enabled) && Objects.equals(id, other.id) &&
			Objects.equals(name, other.name) && Objects.equals(note, other.note) &&
			Objects.equals(sameInstance, other.sameInstance);
	}
}
