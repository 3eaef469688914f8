/*
 * Opens an SQLite database through ORMLite, using a raw config resource, and stores
 * CommonAddressData rows for saved places. Callers query rows by province and city, add single
 * rows, and delete lists of rows. All three go through one cached RuntimeExceptionDao with its
 * object cache turned off. onCreate builds the table the first time the database is created. close
 * drops the cached runtime DAO, so the next call builds it again.
 */
package com.symeza.symeza.cn_zsdc_10298.commonaddress;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.symeza.symeza.cn_zsdc_10298.SymeZaUtil;
import com.symeza.symeza.cn_zsdc_10298.R;
import com.symeza.symeza.cn_zsdc_10298.StringUtil;

import java.sql.SQLException;
import java.util.List;

public class CommonAddressDaoHelper extends OrmLiteSqliteOpenHelper{
	
	private static final String TAG = CommonAddressDaoHelper.class.getSimpleName();

	/**
	 * 默认类型
	 */
	public static final String DEFAULT_TYPE = "1";
	/**
	 * 默认类型的最大记录数
	 */
	private static final int MAX_FAVORITE_PLACE_COUNT_DEFAULT_TYPE = 20;
	
	private static final String DATABASE_NAME = "commonaddress.db";
	
	private Dao<CommonAddressData, Integer> commonAddressDao = null;
	
	private RuntimeExceptionDao<CommonAddressData, Integer> commonAddressRuntimeDao = null;
	
	private static final int DATABASE_VERSION = 1;
	
	public CommonAddressDaoHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.commonaddress_db_config);
	}
	/**
	 * 获取常用地点
	 * @param province
	 * @param city
	 * @return
	 */
	public List<CommonAddressData> getCommonPlace(String province, String city){
		// Stays null if the DAO is missing or the query throws, so callers must tell null apart
		// from an empty list.
		List<CommonAddressData> resultList = null;
		if(getCommonAddressDataDao() != null){
			try {
				QueryBuilder<CommonAddressData, Integer> queryBuilder = getCommonAddressDataDao().queryBuilder();
				Where<CommonAddressData, Integer> where = queryBuilder.where();
				where.eq("province", province);
				where.and();
				where.eq("city", city);
				PreparedQuery<CommonAddressData> preparedQuery = queryBuilder.prepare();
				resultList = getCommonAddressDataDao().query(preparedQuery);
			} catch (Exception e) {
				Log.e(TAG, "getCommonPlace error : " + e.getMessage());
			}
		}else{
			Log.e(TAG, "getCommonAddresssDataDao is null!");
		}
		
		return resultList;
	}
	/**
	 * 保存常用地点
	 * @param data
	 */
	public void saveCommonPlace(CommonAddressData data){
		// Rows that are null or have an empty placeName are silently not stored.
		if(data == null){
			return;
		}
		if(StringUtil.isEmpty(data.placeName)){
			return;
		}
		if(getCommonAddressDataDao() == null){
			return;
		}
		try {
			// The DAO wraps SQLException in a runtime exception, and the broad catch here logs it
			// instead of letting it reach the caller.
			getCommonAddressDataDao().create(data);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}
	/**
	 * 删除历史记录
	 * @param resultList
	 */
	public void deleteRecord(List<CommonAddressData> resultList) {
		if(getCommonAddressDataDao() == null){
			return;
		}
		
		if(resultList == null){
			return;
		}
		
		try {
			// Deletes the given rows by their Integer id. An empty list passes through to the DAO.
			getCommonAddressDataDao().delete(resultList);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		
	}
	
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			if(SymeZaUtil.isDebug){
				Log.e(TAG, "oncreate");
			}
			TableUtils.createTable(this.connectionSource, CommonAddressData.class);
		} catch (SQLException e) {
			Log.e(TAG, "Can't create database", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		
	}

	/**
	 * Caches the checked-exception DAO separately from the runtime one. close does not reset this
	 * cache.
	 */
	public Dao<CommonAddressData, Integer> getDao() throws SQLException{
		if(commonAddressDao == null){
			commonAddressDao = getDao(CommonAddressData.class);
		}
		return commonAddressDao;
	}

	public RuntimeExceptionDao<CommonAddressData, Integer> getCommonAddressDataDao(){
		if(commonAddressRuntimeDao == null){
			commonAddressRuntimeDao = getRuntimeExceptionDao(CommonAddressData.class);
			// With the object cache off, each query builds fresh objects instead of reusing
			// earlier instances.
			commonAddressRuntimeDao.setObjectCache(false);
		}
		return commonAddressRuntimeDao;
	}
	
	/**
	 * Close the database connections and clear the cached runtime DAO.
	 */
	@Override
	public void close() {
		super.close();
		commonAddressRuntimeDao = null;
	}
	

}
