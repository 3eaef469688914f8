package com.symeza.symeza.cn_zsdc_10298;

import android.app.Application;

import com.baidu.mapapi.BMapManager;

public class SymeZaApplication extends Application {
	static SymeZaApplication instance;
	private BMapManager mapManager;

	@Override
	public void onCreate() {
		super.onCreate();
		// Application.onCreate runs before any activity, service or receiver, so static readers
		// such as getClientAppVersion can use instance.
		instance = this;
	}

	/**
	 * 初始化地图管理: the map engine manager is created once for the whole app.
	 */
	public void initMapManager() {
		// Later calls reuse the started manager; it is never stopped here.
		if (mapManager == null) {
			mapManager = new BMapManager(this);
			mapManager.start();
		}
	}
}
