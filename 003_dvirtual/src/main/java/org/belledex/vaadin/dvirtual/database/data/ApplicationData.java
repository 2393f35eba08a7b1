/*
 * JPA entity for one row of dv_application: a named command with options, a note, three flags, an
 * integer instance mode, an optional icon and a list of servers groups loaded eagerly. Setters for
 * name, command and note strip surrounding whitespace and turn null into an empty string, while
 * command options are stored as given. The instance mode becomes a single-instance flag by
 * comparison with ONE_INSTANCE_DISABLED. Equality and hashing use the scalar columns including the
 * id, but not the icon or the servers groups.
 */
package org.belledex.vaadin.dvirtual.database.data;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.apache.commons.lang3.StringUtils;

@Entity (name = "ApplicationData")
@Table (name = "dv_application")
public class ApplicationData implements Serializable {
	private static final long serialVersionUID = 8205623811038463763L;
	
	public static final long NEW_APPLICATION = 0;
	public static final long UNDEFINED_APPLICATION = -1;
	
	// Defaults written by the no-argument constructor. DEFAULT_ONE_INSTANCE is 0, which is below
	// ONE_INSTANCE_DISABLED, so isOneInstance reports true for a fresh instance.
	public static final Boolean DEFAULT_ENABLED = true;
	public static final Boolean DEFAULT_SAME_INSTANCE = false;
	public static final Boolean DEFAULT_SERVER_AUTO_SELECT = true;
	public static final Integer DEFAULT_ONE_INSTANCE = 0;
	
	// Instance modes read by isOneInstance: modes below ONE_INSTANCE_DISABLED, here 1 and 2, count
	// as single-instance, while 3 and above do not.
	public static final Integer ONE_INSTANCE_DISABLED = 3;
	public static final Integer ONE_INSTANCE_ENABLED = 2;
	public static final Integer ONE_INSTANCE_ENABLED_LOCKED = 1;
	
	public static final String NEW_DATA = "";
	
	// Assigned by the persistence provider using the AUTO strategy; it stays null on a no-argument
	// instance until the provider sets it.
	@Id
	@GeneratedValue (strategy = GenerationType.AUTO)
	private Long id;
	
	// Length limits here are schema settings only; no setter checks them.
	@Column (name = "name", length = 100, nullable = false)
	private String name;
	
	@Column (name = "command", length = 200, nullable = false)
	private String command;
	
	@Column (name = "command_options", length = 200, nullable = true)
	private String commandOptions;
	
	@Column (name = "note", length = 200, nullable = true)
	private String note;
	
	@Column (name = "server_auto_select", nullable = false)
	private Boolean serverAutoSelect;
	
	// Stored as an integer mode rather than a flag; isOneInstance shows how it is read.
	@Column (name = "one_instance", nullable = false)
	private Integer oneInstance;
	
	@Column (name = "same_instance", nullable = false)
	private Boolean sameInstance;
	
	@Column (name = "enabled", nullable = false)
	private Boolean enabled;
	
	// Optional icon whose column allows null; it is left out of equals and hashCode.
	@ManyToOne
	@JoinColumn (name = "icon_id", referencedColumnName = "id", nullable = true)
	private IconData iconData;
	
	// Loaded eagerly with the application through the join table, which links application_id to
	// servers_group_id; it is not part of equals or hashCode.
	@ManyToMany (fetch = FetchType.EAGER)
	@JoinTable (
		name = "dv_application_servers_group",
		joinColumns = @JoinColumn (name = "application_id", referencedColumnName = "id"),
		inverseJoinColumns = @JoinColumn (name = "servers_group_id", referencedColumnName = "id")
	)
	private List<ServersGroupData> serversGroupDatas;
	
	// Sets only the four flag and mode defaults, leaving id, name, command, options, note, icon
	// and groups null.
	public ApplicationData() {
		setServerAutoSelect(DEFAULT_SERVER_AUTO_SELECT);
		setOneInstance(DEFAULT_ONE_INSTANCE);
		setSameInstance(DEFAULT_SAME_INSTANCE);
		setEnabled(DEFAULT_ENABLED);
	}
	
	// Routes every argument through its setter, so name, command and note are stripped here too.
	// The id and flags arrive as primitives and are boxed, so none of them can be null through
	// this constructor.
	public ApplicationData(final long id, final String name, final String command, final String commandOptions, final String note,
	final boolean serverAutoSelect, final int oneInstance, final boolean sameInstance, final boolean enabled, final IconData iconData,
	final List<ServersGroupData> serversGroupDatas) {
		setId(id);
		setName(name);
		setCommand(command);
		setCommandOptions(commandOptions);
		setNote(note);
		setServerAutoSelect(serverAutoSelect);
		setOneInstance(oneInstance);
		setSameInstance(sameInstance);
		setEnabled(enabled);
		setIconData(iconData);
		setServersGroupDatas(serversGroupDatas);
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
		// Strips leading and trailing whitespace and maps null to an empty string, so "  run  " is
		// stored as "run".
		this.name = StringUtils.stripToEmpty(name);
	}
	
	public String getCommand() {
		return command;
	}
	
	public void setCommand(final String command) {
		this.command = StringUtils.stripToEmpty(command);
	}
	
	public String getCommandOptions() {
		return commandOptions;
	}

	public void setCommandOptions(final String commandOptions) {
		// Stored without stripping, so null and surrounding spaces are kept as given.
		this.commandOptions = commandOptions;
	}
	
	public String getNote() {
		return note;
	}
	
	public void setNote(final String note) {
		this.note = StringUtils.stripToEmpty(note);
	}
	
	public Boolean isServerAutoSelect() {
		return serverAutoSelect;
	}
	
	public void setServerAutoSelect(final Boolean serverAutoSelect) {
		this.serverAutoSelect = serverAutoSelect;
	}
	
	public Integer getOneInstance() {
		return oneInstance;
	}
	
	// True when the mode is below ONE_INSTANCE_DISABLED: modes 0, 1 and 2 give true, and 3 gives
	// false. A null mode throws NullPointerException on unboxing.
	public Boolean isOneInstance() {
		return getOneInstance() < ONE_INSTANCE_DISABLED;
	}
	
	public Boolean isNotOneInstance() {
		return !isOneInstance();
	}
	
	public void setOneInstance(final Integer oneInstance) {
		this.oneInstance = oneInstance;
	}
	
	public Boolean isSameInstance() {
		return sameInstance;
	}
	
	// Negates the field directly, so a null sameInstance throws NullPointerException.
	public Boolean isNotSameInstance() {
		return !sameInstance;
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
	
	public IconData getIconData() {
		return iconData;
	}
	
	public void setIconData(final IconData iconData) {
		this.iconData = iconData;
	}
	
	public List<ServersGroupData> getServersGroupDatas() {
		return serversGroupDatas;
	}
	
	public void setServersGroupDatas(final List<ServersGroupData> serversGroupDatas) {
		this.serversGroupDatas = serversGroupDatas;
	}
	
	// Mixes the nine scalar fields, counting null as 0, in the same set that equals compares, so
	// equal objects hash alike; the icon and the servers groups are excluded.
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((command == null) ? 0 : command.hashCode());
		result = prime * result + ((commandOptions == null) ? 0 : commandOptions.hashCode());
		result = prime * result + ((enabled == null) ? 0 : enabled.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((note == null) ? 0 : note.hashCode());
		result = prime * result + ((oneInstance == null) ? 0 : oneInstance.hashCode());
		result = prime * result + ((sameInstance == null) ? 0 : sameInstance.hashCode());
		result = prime * result + ((serverAutoSelect == null) ? 0 : serverAutoSelect.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (obj == null) {
			return false;
		}
		
		// Because instanceof admits subclasses, each scalar field is then compared with null-safe
		// equality in turn, and the first mismatch returns false.
		if (!(obj instanceof ApplicationData)) {
			return false;
		}
		
		final ApplicationData other = (ApplicationData) obj;

		if (command == null) {
			if (other.command != null) {
				return false;
			}
		}
		else if (!command.equals(other.command)) {
			return false;
		}
		
		if (commandOptions == null) {
			if (other.commandOptions != null) {
				return false;
			}
		}
		else if (!commandOptions.equals(other.commandOptions)) {
			return false;
		}
		
		if (enabled == null) {
			if (other.enabled != null) {
				return false;
			}
		}
		else if (!enabled.equals(other.enabled)) {
			return false;
		}
		
		// Two instances with null ids and equal values compare equal, but once their ids differ
		// they never do.
		if (id == null) {
			if (other.id != null) {
				return false;
			}
		}
		else if (!id.equals(other.id)) {
			return false;
		}
		
		if (name == null) {
			if (other.name != null) {
				return false;
			}
		}
		else if (!name.equals(other.name)) {
			return false;
		}
		
		if (note == null) {
			if (other.note != null) {
				return false;
			}
		}
		else if (!note.equals(other.note)) {
			return false;
		}
		
		if (oneInstance == null) {
			if (other.oneInstance != null) {
				return false;
			}
		}
		else if (!oneInstance.equals(other.oneInstance)) {
			return false;
		}
		
		if (sameInstance == null) {
			if (other.sameInstance != null) {
				return false;
			}
		}
		else if (!sameInstance.equals(other.sameInstance)) {
			return false;
		}
		
		if (serverAutoSelect == null) {
			if (other.serverAutoSelect != null) {
				return false;
			}
		}
		else if (!serverAutoSelect.equals(other.serverAutoSelect)) {
			return false;
		}
		
		return true;
	}
}
