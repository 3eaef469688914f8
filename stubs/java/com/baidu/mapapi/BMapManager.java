/*
 * Stand-in for the Baidu map SDK 1.x, which no package registry serves: the map engine manager that
 * the application creates once and starts. It runs no map engine.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	public BMapManager(Context context) {
	}

	public boolean start() {
		return true;
	}
}
