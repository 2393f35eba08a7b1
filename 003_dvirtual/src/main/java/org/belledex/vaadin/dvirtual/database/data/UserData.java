/*
 * Holds one user account: the sign-in name, a display name, two limits, the permission flags and
 * eagerly loaded sets of granted applications groups and applications. The no-argument constructor
 * fills every limit and flag from the DEFAULT_ constants, so a new instance has values for those
 * non-null columns before any name is set. The name setters strip whitespace, and equality and
 * hashing cover only the id and the scalar columns.
 */
package org.belledex.vaadin.dvirtual.database.data;

import java.io.Serializable;
import java.util.Objects;
import java.util.Set;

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
 * Stored in table dv_user. The user name is the account name the user signs in with on the
 * servers. The field names must match the attribute names in UserData_ for typed queries.
 */
@Entity (name = "UserData")
@Table (name = "dv_user")
public class UserData implements Serializable {
	private static final long serialVersionUID = 4417205386921738052L;
	
	// The DEFAULT_ values are what the no-argument constructor applies: a new user is not an
	// administrator, has screenshot, upload, download and full screen allowed, is enabled, and
	// gets a maxApplications of 2 and a maxFileSize of 10.
	public static final Boolean DEFAULT_ADMINISTRATOR = false;
	public static final Boolean DEFAULT_SCREENSHOT = true;
	public static final Boolean DEFAULT_UPLOAD = true;
	public static final Boolean DEFAULT_DOWNLOAD = true;
	public static final Boolean DEFAULT_FULL_SCREEN = true;
	public static final Boolean DEFAULT_ENABLED = true;
	public static final Integer DEFAULT_MAX_APPLICATIONS = 2;
	// In megabytes.
	public static final Integer DEFAULT_MAX_FILE_SIZE = 10;
	
	// Factor for getMaxFileSizeInBytes: 1024 * 1024 = 1048576.
	private static final int BYTES_IN_MEGABYTE = 1024 * 1024;
	
	@Id
	@GeneratedValue (strategy = GenerationType.AUTO)
	private Long id;
	
	// Non-null column of up to 100 characters; setUserName stores it stripped.
	@Column (name = "user_name", length = 100, nullable = false)
	private String userName;
	
	// The column allows null, but setFullName stores an empty string instead.
	@Column (name = "full_name", length = 200, nullable = true)
	private String fullName;
	
	@Column (name = "max_applications", nullable = false)
	private Integer maxApplications;
	
	// In megabytes.
	@Column (name = "max_file_size", nullable = false)
	private Integer maxFileSize;
	
	// VirtualUI.getLayout runs the setup guidance for users with this flag, and treats a user with
	// no record as one.
	@Column (name = "administrator", nullable = false)
	private Boolean administrator;
	
	@Column (name = "screenshot", nullable = false)
	private Boolean screenshot;
	
	@Column (name = "upload", nullable = false)
	private Boolean upload;
	
	@Column (name = "download", nullable = false)
	private Boolean download;
	
	@Column (name = "full_screen", nullable = false)
	private Boolean fullScreen;
	
	// VirtualUI.setUserData lets a user sign in only while this flag is true.
	@Column (name = "enabled", nullable = false)
	private Boolean enabled;
	
	// Written through UserApplicationsGroupData, which maps the same join table.
	@ManyToMany (fetch = FetchType.EAGER)
	@JoinTable (
		name = "dv_user_applications_group",
		joinColumns = @JoinColumn (name = "user_id", referencedColumnName = "id"),
		inverseJoinColumns = @JoinColumn (name = "applications_group_id", referencedColumnName = "id")
	)
	private Set<ApplicationsGroupData> applicationsGroupDatas;
	
	// Written through UserApplicationData, which maps the same join table.
	@ManyToMany (fetch = FetchType.EAGER)
	@JoinTable (
		name = "dv_user_application",
		joinColumns = @JoinColumn (name = "user_id", referencedColumnName = "id"),
		inverseJoinColumns = @JoinColumn (name = "application_id", referencedColumnName = "id")
	)
	private Set<ApplicationData> applicationDatas;
	
	// Fills only the limits and flags; id, names and both sets stay null until set.
	public UserData() {
		setMaxApplications(DEFAULT_MAX_APPLICATIONS);
		setMaxFileSize(DEFAULT_MAX_FILE_SIZE);
		setAdministrator(DEFAULT_ADMINISTRATOR);
		setScreenshot(DEFAULT_SCREENSHOT);
		setUpload(DEFAULT_UPLOAD);
		setDownload(DEFAULT_DOWNLOAD);
		setFullScreen(DEFAULT_FULL_SCREEN);
		setEnabled(DEFAULT_ENABLED);
	}
	
	// The six flags come in as primitives and cannot be null here, while the two Integer limits
	// are stored as passed.
	public UserData(final long id, final String userName, final String fullName, final Integer maxApplications, final Integer maxFileSize,
	final boolean administrator, final boolean screenshot, final boolean upload, final boolean download, final boolean fullScreen,
	final boolean enabled) {
		setId(id);
		setUserName(userName);
		setFullName(fullName);
		setMaxApplications(maxApplications);
		setMaxFileSize(maxFileSize);
		setAdministrator(administrator);
		setScreenshot(screenshot);
		setUpload(upload);
		setDownload(download);
		setFullScreen(fullScreen);
		setEnabled(enabled);
	}
	
	public Long getId() {
		return id;
	}
	
	public void setId(final Long id) {
		this.id = id;
	}
	
	public String getUserName() {
		return userName;
	}
	
	public void setUserName(final String userName) {
		// stripToEmpty trims leading and trailing whitespace and maps null to an empty string,
		// e.g. "  user1 " becomes "user1".
		this.userName = StringUtils.stripToEmpty(userName);
	}
	
	public String getFullName() {
		return fullName;
	}
	
	public void setFullName(final String fullName) {
		// Same stripping, so a missing full name is stored as an empty string rather than null.
		this.fullName = StringUtils.stripToEmpty(fullName);
	}
	
	public Integer getMaxApplications() {
		return maxApplications;
	}
	
	public void setMaxApplications(final Integer maxApplications) {
		this.maxApplications = maxApplications;
	}
	
	public Integer getMaxFileSize() {
		return maxFileSize;
	}
	
	public void setMaxFileSize(final Integer maxFileSize) {
		this.maxFileSize = maxFileSize;
	}
	
	// The limit the file dialogs apply, e.g. 10 MB gives 10485760.
	public Integer getMaxFileSizeInBytes() {
		// Multiplies in long and caps at Integer.MAX_VALUE, so 2048 MB (2147483648 bytes) gives
		// 2147483647 instead of a negative int; a null maxFileSize throws a NullPointerException
		// on unboxing.
		return (int) Math.min((long) getMaxFileSize() * BYTES_IN_MEGABYTE, Integer.MAX_VALUE);
	}
	
	// Returns the boxed flag as stored, so it is null only if it was set to null.
	public Boolean isAdministrator() {
		return administrator;
	}
	
	public void setAdministrator(final Boolean administrator) {
		this.administrator = administrator;
	}
	
	public Boolean isScreenshot() {
		return screenshot;
	}
	
	public void setScreenshot(final Boolean screenshot) {
		this.screenshot = screenshot;
	}
	
	public Boolean isUpload() {
		return upload;
	}
	
	public void setUpload(final Boolean upload) {
		this.upload = upload;
	}
	
	public Boolean isDownload() {
		return download;
	}
	
	public void setDownload(final Boolean download) {
		this.download = download;
	}
	
	public Boolean isFullScreen() {
		return fullScreen;
	}
	
	public void setFullScreen(final Boolean fullScreen) {
		this.fullScreen = fullScreen;
	}
	
	public Boolean isEnabled() {
		return enabled;
	}
	
	public void setEnabled(final Boolean enabled) {
		this.enabled = enabled;
	}
	
	// Loaded eagerly with the user; on a new instance it stays null until a setter or the provider
	// fills it.
	public Set<ApplicationsGroupData> getApplicationsGroupDatas() {
		return applicationsGroupDatas;
	}
	
	public void setApplicationsGroupDatas(final Set<ApplicationsGroupData> applicationsGroupDatas) {
		this.applicationsGroupDatas = applicationsGroupDatas;
	}
	
	public Set<ApplicationData> getApplicationDatas() {
		return applicationDatas;
	}
	
	public void setApplicationDatas(final Set<ApplicationData> applicationDatas) {
		this.applicationDatas = applicationDatas;
	}
	
	// Covers id and the scalar columns but not the two sets, matching equals.
	@Override
	public int hashCode() {
		return Objects.hash(administrator, download, enabled, fullName, fullScreen, id, maxApplications,
			maxFileSize, screenshot, upload, userName);
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (!(obj instanceof UserData)) {
			return false;
		}
		
		final UserData other = (UserData) obj;
		
		// Checks the same eleven fields that hashCode uses, so equal users hash alike; a user
		// whose name or flags changed is no longer equal to a copy loaded earlier, even with the
		// same id.
		return Objects.equals(administrator, other.administrator) && Objects.equals(download, other.download) &&
			Objects.equals(enabled, other.enabled) && Objects.equals(fullName, other.fullName) &&
			Objects.equals(fullScreen, other.fullScreen) && Objects.equals(id, other.id) &&
			Objects.equals(maxApplications, other.maxApplications) &&
			Objects.equals(maxFileSize, other.maxFileSize) && Objects.equals(screenshot, other.screenshot) &&
			Objects.equals(upload, other.upload) && Objects.equals(userName, other.userName);
	}
}
