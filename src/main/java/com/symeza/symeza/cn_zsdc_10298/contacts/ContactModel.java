package com.symeza.symeza.cn_zsdc_10298.contacts;

/**
 * One phone number of a device contact; isselect is "1" when chosen, "0" when not.
 */
public class ContactModel {
	private String name;
	private String phone;
	private String isselect;

	/**
	 * isselect stays text, so compare it with "1" rather than treat it as a boolean.
	 */
	public ContactModel(String name, String phone, String isselect) {
		this.name = name;
		this.phone = phone;
		this.isselect = isselect;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getIsselect() {
		return isselect;
	}

	/**
	 * Only the selection can change; name and phone are fixed once built.
	 */
	public void setIsselect(String isselect) {
		this.isselect = isselect;
	}
}
