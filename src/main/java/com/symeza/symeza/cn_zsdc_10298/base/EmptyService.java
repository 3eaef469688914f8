package com.symeza.symeza.cn_zsdc_10298.base;

import android.app.Activity;
import android.os.Bundle;

/**
 * Tap target of notifications that should lead nowhere: it closes at once.
 */
public class EmptyService extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Finishing in onCreate means nothing is ever shown.
		finish();
	}
}
