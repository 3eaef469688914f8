/*
 * ORMLite entity for a favorite place: a generated id and the place name.
 */
package com.symeza.symeza.cn_zsdc_10298.favoriteplace;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class FavoritePlaceData {
	@DatabaseField(generatedId = true)
	public int id;
	@DatabaseField
	public String placeName;
}
