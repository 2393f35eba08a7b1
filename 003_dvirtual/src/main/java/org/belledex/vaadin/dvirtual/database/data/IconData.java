package org.belledex.vaadin.dvirtual.database.data;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Stored in table dv_icon. The name is either an icon set name such as "vaadin:area-select", with
 * no image bytes, or the id of an uploaded image, whose bytes are held in icon.
 */
@Entity (name = "IconData")
@Table (name = "dv_icon")
public class IconData implements Serializable {
	private static final long serialVersionUID = -6402718891745620318L;
	
	@Id
	@GeneratedValue (strategy = GenerationType.AUTO)
	private Long id;
	
	@Column (name = "name", length = 200, nullable = false)
	private String name;
	
	// Plain bytes without @Lob, so they can be read outside a transaction. Uploaded images are at
	// most 1,000,000 bytes.
	@Column (name = "icon", length = 1048576, nullable = true)
	private byte[] icon;
	
	public IconData() {
	}
	
	public IconData(final long id, final String name, final byte[] icon) {
		setId(id);
		setName(name);
		setIcon(icon);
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
		this.name = name;
	}
	
	public byte[] getIcon() {
		return icon;
	}
	
	public void setIcon(final byte[] icon) {
		this.icon = icon;
	}
	
	@Override
	public int hashCode() {
		return 31 * Objects.hash(id, name) + Arrays.hashCode(icon);
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (!(obj instanceof IconData)) {
			return false;
		}
		
		final IconData other = (IconData) obj;
		
		return Arrays.equals(icon, other.icon) && Objects.equals(id, other.id) && Objects.equals(name, other.name);
	}
}
