/*
 * Stand-in for the Baidu map SDK 1.x, which no package registry serves: the map view type that map
 * screens hold. It draws no map.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
