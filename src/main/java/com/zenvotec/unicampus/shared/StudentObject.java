/*
 * A mutable holder for one student row, with no logic. Every field is read and written only
 * through its getter and setter. Strings stay null, selected stays false and checkedStatus stays 0
 * until set.
 */
package com.zenvotec.unicampus.shared;

/** A student row of the attendance screens. */
public class StudentObject {

	/**
	 * lowerName is a separate field, not derived from name, so callers set each one themselves.
	 */
	private String name, lowerName, number, id, admissionNo;
	private boolean selected;
	private int checkedStatus;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getLowerName() { return lowerName; }
	public void setLowerName(String lowerName) { this.lowerName = lowerName; }
	public String getNumber() { return number; }
	public void setNumber(String number) { this.number = number; }
	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getAdmissionNo() { return admissionNo; }
	public void setAdmissionNo(String admissionNo) { this.admissionNo = admissionNo; }
	public boolean isSelected() { return selected; }
	public void setSelected(boolean selected) { this.selected = selected; }
	public int getCheckedStatus() { return checkedStatus; }
	public void setCheckedStatus(int checkedStatus) { this.checkedStatus = checkedStatus; }
}
