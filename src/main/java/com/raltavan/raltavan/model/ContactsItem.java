/*
 * Plain holder for a phone contact's name, number, sort key and a selection flag, with no parsing
 * or logic; each field starts null or false until it is set.
 */
package com.raltavan.raltavan.model;

/**
 * 手机通讯录联系人
 */
public class ContactsItem {

	private String name;
	private String phone;
	private String sortkey;// 排序键
	private boolean selected;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSortkey() {
		return sortkey;
	}

	public void setSortkey(String sortkey) {
		this.sortkey = sortkey;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
