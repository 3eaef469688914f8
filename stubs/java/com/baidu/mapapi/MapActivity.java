/*
 * Stand-in for the Baidu map SDK 1.x, which no package registry serves: the base class of map
 * screens, with the one member that the app's screens override.
 */
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
