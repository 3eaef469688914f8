package com.symeza.symeza.cn_zsdc_10298.main.realtime.rider;

import com.symeza.symeza.cn_zsdc_10298.base.BaseMapActivity;
import com.symeza.symeza.cn_zsdc_10298.websocket.CoreService;

/**
 * 乘客等待抢单地图: its work lies outside this code. CONTENT_STATUS tells the push service whether it is
 * in front, in the background or not shown yet.
 */
public class RealTimeRiderWaitingGrabedMapActivity extends BaseMapActivity {
	/**
	 * Static and shared by all instances; ON_PROGRESS until the first onResume.
	 */
	public static int CONTENT_STATUS = CoreService.STATUS_ON_PROGRESS;

	@Override
	protected void onResume() {
		super.onResume();
		CONTENT_STATUS = CoreService.STATUS_FRONT;
	}

	@Override
	protected void onPause() {
		// Marked background before super.onPause runs.
		CONTENT_STATUS = CoreService.STATUS_BACKGROUND;
		super.onPause();
	}
}
