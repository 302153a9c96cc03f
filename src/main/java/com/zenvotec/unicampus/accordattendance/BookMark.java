/*
 * Holds a class name and a section name as a mutable pair; both stay null until their setters are
 * called.
 */
package com.zenvotec.unicampus.accordattendance;

/** A bookmarked class and section. */
public class BookMark {

	private String className, sectionName;

	public String getClassName() { return className; }
	public void setClassName(String className) { this.className = className; }
	public String getSectionName() { return sectionName; }
	public void setSectionName(String sectionName) { this.sectionName = sectionName; }
}
