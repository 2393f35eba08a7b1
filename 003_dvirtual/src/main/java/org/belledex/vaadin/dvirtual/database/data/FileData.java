package org.belledex.vaadin.dvirtual.database.data;

import java.io.Serializable;
import java.util.Objects;

/**
 * One row of a remote folder listing in the file dialogs, read from a line of "ls -l": the name,
 * the size in bytes, and the month, day and year or time of the last change.
 */
public class FileData implements Serializable {
	private static final long serialVersionUID = -4470173019365582710L;
	
	private String name;
	
	private String size;
	
	private String month;
	
	private String day;
	
	private String yearOrTime;
	
	public FileData() {
	}
	
	public FileData(final String name, final String size, final String month, final String day, final String yearOrTime) {
		setName(name);
		setSize(size);
		setMonth(month);
		setDay(day);
		setYearOrTime(yearOrTime);
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(final String name) {
		this.name = name;
	}
	
	public String getSize() {
		return size;
	}
	
	public void setSize(final String size) {
		this.size = size;
	}
	
	public String getMonth() {
		return month;
	}
	
	public void setMonth(final String month) {
		this.month = month;
	}
	
	public String getDay() {
		return day;
	}
	
	public void setDay(final String day) {
		this.day = day;
	}
	
	public String getYearOrTime() {
		return yearOrTime;
	}
	
	public void setYearOrTime(final String yearOrTime) {
		this.yearOrTime = yearOrTime;
	}
	
	@Override
	public int hashCode() {
		return Objects.hash(day, month, name, size, yearOrTime);
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (!(obj instanceof FileData)) {
			return false;
		}
		
		final FileData other = (FileData) obj;
		
		return Objects.equals(day, other.day) && Objects.equals(month, other.month) &&
			Objects.equals(name, other.name) && Objects.equals(size, other.size) &&
			Objects.equals(yearOrTime, other.yearOrTime);
	}
}
