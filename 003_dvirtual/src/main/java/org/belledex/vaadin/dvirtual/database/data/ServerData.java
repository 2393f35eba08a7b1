/*
 * One server that applications are started on: an address and SSH port to reach it, a range of
 * xpra ports, a user limit and an enabled flag. Text setters strip whitespace, except the one for
 * the xpra version. Every column takes part in equality and hash, so a change to any one of them
 * makes an object differ from its earlier copy.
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

import org.apache.commons.lang3.StringUtils;

/**
 * Stored in table dv_server. The field names must match the attribute names in ServerData_ for
 * typed queries.
 */
@Entity (name = "ServerData")
@Table (name = "dv_server")
public class ServerData implements Serializable {
	private static final long serialVersionUID = 3159126442617028390L;
	
	// Boxed constant, read only by the no-argument constructor.
	public static final Boolean DEFAULT_ENABLED = true;
	
	@Id
	@GeneratedValue (strategy = GenerationType.AUTO)
	private Long id;
	
	@Column (name = "name", length = 100, nullable = false)
	private String name;
	
	@Column (name = "note", length = 200, nullable = true)
	private String note;
	
	@Column (name = "address", length = 200, nullable = false)
	private String address;
	
	// Boxed so the field can stay null on a new object. The column is not nullable, so a value is
	// needed before storing.
	@Column (name = "ssh_port", nullable = false)
	private Integer sshPort;
	
	// Lower end of the xpra port range; xpraMaxPort below is the upper end. Both are stored
	// exactly as given.
	@Column (name = "xpra_min_port", nullable = false)
	private Integer xpraMinPort;
	
	@Column (name = "xpra_max_port", nullable = false)
	private Integer xpraMaxPort;
	
	// Read from the server when an application starts on it.
	@Column (name = "xpra_version", length = 100, nullable = true)
	private String xpraVersion;
	
	// Stored as given, boxed like the ports, and required by the column before storing.
	@Column (name = "max_users", nullable = false)
	private Integer maxUsers;
	
	@Column (name = "enabled", nullable = false)
	private Boolean enabled;
	
	// Applies the default above. The ports and maxUsers stay null until set.
	public ServerData() {
		setEnabled(DEFAULT_ENABLED);
	}
	
	// Unlike the group constructors, the numbers and enabled arrive boxed, so null values pass
	// straight through to the fields.
	public ServerData(final long id, final String name, final String note, final String address, final Integer sshPort,
	final Integer xpraMinPort, final Integer xpraMaxPort, final String xpraVersion, final Integer maxUsers, final Boolean enabled) {
		setId(id);
		setName(name);
		setNote(note);
		setAddress(address);
		setSshPort(sshPort);
		setXpraMinPort(xpraMinPort);
		setXpraMaxPort(xpraMaxPort);
		setXpraVersion(xpraVersion);
		setMaxUsers(maxUsers);
		setEnabled(enabled);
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
	
	// stripToEmpty trims and maps null to "", so " alpha " becomes "alpha".
	public void setName(final String name) {
		this.name = StringUtils.stripToEmpty(name);
	}
	
	public String getNote() {
		return note;
	}
	
	public void setNote(final String note) {
		this.note = StringUtils.stripToEmpty(note);
	}
	
	public String getAddress() {
		return address;
	}
	
	// The address is trimmed in the same way, so stray spaces typed around it are not stored.
	public void setAddress(final String address) {
		this.address = StringUtils.stripToEmpty(address);
	}
	
	public Integer getSshPort() {
		return sshPort;
	}
	
	public void setSshPort(final Integer sshPort) {
		this.sshPort = sshPort;
	}
	
	public Integer getXpraMinPort() {
		return xpraMinPort;
	}
	
	public void setXpraMinPort(final Integer xpraMinPort) {
		this.xpraMinPort = xpraMinPort;
	}
	
	public Integer getXpraMaxPort() {
		return xpraMaxPort;
	}
	
	public void setXpraMaxPort(final Integer xpraMaxPort) {
		this.xpraMaxPort = xpraMaxPort;
	}
	
	public String getXpraVersion() {
		return xpraVersion;
	}
	
	// Not stripped, unlike name, note and address, so the text is kept as it was read.
	public void setXpraVersion(final String xpraVersion) {
		this.xpraVersion = xpraVersion;
	}
	
	public Integer getMaxUsers() {
		return maxUsers;
	}
	
	public void setMaxUsers(final Integer maxUsers) {
		this.maxUsers = maxUsers;
	}
	
	public Boolean isEnabled() {
		return enabled;
	}
	
	public void setEnabled(final Boolean enabled) {
		this.enabled = enabled;
	}
	
	// All ten fields go into the hash, matching the fields compared by equals.
	@Override
	public int hashCode() {
		return Objects.hash(address, enabled, id, maxUsers, name, note, sshPort, xpraMaxPort,
			xpraMinPort, xpraVersion);
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (!(obj instanceof ServerData)) {
			return false;
		}
		
		final ServerData other = (ServerData) obj;
		
		// Because xpraVersion is compared, a copy taken before the version was read is no longer
		// equal to one taken after.
		return Objects.equals(address, other.address) && Objects.equals(enabled, other.enabled) &&
			Objects.equals(id, other.id) && Objects.equals(maxUsers, other.maxUsers) &&
			Objects.equals(name, other.name) && Objects.equals(note, other.note) &&
			Objects.equals(sshPort, other.sshPort) && Objects.equals(xpraMaxPort, other.xpraMaxPort) &&
			Objects.equals(xpraMinPort, other.xpraMinPort) && Objects.equals(xpraVersion, other.xpraVersion);
	}
}
