package com.quavanix.shooter;

/**
 * One stored contact: the table's columns as DataBaseHandler reads them, and the selected flag
 * that the list screen draws, toggles and counts.
 */
public class ContactsController {
	private int id;
	private String name;
	private String phoneNo;
	private String salutation;
	private String checkedStatus;
	private boolean selected;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public void setSalutation(String salutation) {
		this.salutation = salutation;
	}

	/** The check column's stored text. */
	public String getCheckedStatus() {
		return checkedStatus;
	}

	public void setCheckedStatus(String checkedStatus) {
		this.checkedStatus = checkedStatus;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void toggleSelected() {
		selected = !selected;
	}

	/** The name, which ArrayAdapter's filter matches against. */
	@Override
	public String toString() {
		return name;
	}
}
