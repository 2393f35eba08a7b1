/*
 * A servers group holds a name, a note, an enabled flag and the servers that belong to it. New
 * groups start enabled. Both constructors pass through the setters, which strip name and note.
 * Equality and hash ignore the server list, so a group keeps the same hash while its members
 * change.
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
 * Stored in table dv_servers_group. The field names must match the attribute names in
 * ServersGroupData_ for typed queries.
 */
@Entity (name = "ServersGroupData")
@Table (name = "dv_servers_group")
public class ServersGroupData implements Serializable {
	private static final long serialVersionUID = -2750218306185733817L;
	
	// Read only by the no-argument constructor, so the non-nullable enabled column starts with a
	// value.
	public static final Boolean DEFAULT_ENABLED = true;
	
	@Id
	@GeneratedValue (strategy = GenerationType.AUTO)
	private Long id;
	
	@Column (name = "name", length = 100, nullable = false)
	private String name;
	
	@Column (name = "note", length = 200, nullable = true)
	private String note;
	
	@Column (name = "enabled", nullable = false)
	private Boolean enabled;
	
	// Loaded eagerly with the group, through the join table dv_servers_group_server that
	// ServersGroupServerData maps.
	@ManyToMany (fetch = FetchType.EAGER)
	@JoinTable (
		name = "dv_servers_group_server",
		joinColumns = @JoinColumn (name = "servers_group_id", referencedColumnName = "id"),
		inverseJoinColumns = @JoinColumn (name = "server_id", referencedColumnName = "id")
	)
	private List<ServerData> serverDatas;
	
	// Leaves id, name, note and serverDatas null until they are set.
	public ServersGroupData() {
		setEnabled(DEFAULT_ENABLED);
	}
	
	// The primitive enabled flag can't be null here; the long id is boxed by setId.
	public ServersGroupData(final long id, final String name, final String note, final boolean enabled,
	final List<ServerData> serverDatas) {
		setId(id);
		setName(name);
		setNote(note);
		setEnabled(enabled);
		setServerDatas(serverDatas);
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
	
	public void setName(final String name) {
		// Trims and maps null to "", so "  Rack A " becomes "Rack A".
		this.name = StringUtils.stripToEmpty(name);
	}
	
	public String getNote() {
		return note;
	}
	
	public void setNote(final String note) {
		// An absent note ends up as "", not null, once it has been set.
		this.note = StringUtils.stripToEmpty(note);
	}
	
	public Boolean isEnabled() {
		return enabled;
	}
	
	public void setEnabled(final Boolean enabled) {
		this.enabled = enabled;
	}
	
	public List<ServerData> getServerDatas() {
		return serverDatas;
	}
	
	// Stores the given list itself, so the caller and the group share it.
	public void setServerDatas(final List<ServerData> serverDatas) {
		this.serverDatas = serverDatas;
	}
	
	// Covers id and the scalar columns but not serverDatas, matching equals.
	@Override
	public int hashCode() {
		return Objects.hash(enabled, id, name, note);
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (!(obj instanceof ServersGroupData)) {
			return false;
		}
		
		final ServersGroupData other = (ServersGroupData) obj;
		
		// Two unsaved groups with null ids and the same name, note and flag compare equal.
		return Objects.equals(enabled, other.enabled) && Objects.equals(id, other.id) &&
			Objects.equals(name, other.name) && Objects.equals(note, other.note);
	}
}
