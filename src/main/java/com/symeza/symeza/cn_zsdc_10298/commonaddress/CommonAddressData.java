/*
 * ORMLite entity for a saved common address: a generated id, its name, and the province and city
 * used to filter it.
 */
package com.symeza.symeza.cn_zsdc_10298.commonaddress;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class CommonAddressData {
	@DatabaseField(generatedId = true)
	public int id;
	@DatabaseField
	public String placeName;
	@DatabaseField
	public String province;
	@DatabaseField
	public String city;
}
