/*
 * About screen that, on creation, hands itself to a new VersionControlService and starts a version
 * check.
 */
package com.symeza.symeza.cn_zsdc_10298.main.options;

import android.os.Bundle;

import com.symeza.symeza.cn_zsdc_10298.base.BaseActivity;
import com.symeza.symeza.cn_zsdc_10298.base.VersionControlService;

/**
 * 关于: checks for a newer version when it opens.
 */
public class MoreAboutSymezaAvtivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VersionControlService versionControlService = new VersionControlService();
		// The activity is set before checkVersion is called.
		versionControlService.activity = this;
		versionControlService.checkVersion();
	}
}
