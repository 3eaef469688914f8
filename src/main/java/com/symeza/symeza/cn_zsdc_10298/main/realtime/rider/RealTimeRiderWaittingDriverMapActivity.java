package com.symeza.symeza.cn_zsdc_10298.main.realtime.rider;

import com.symeza.symeza.cn_zsdc_10298.base.BaseMapActivity;

/**
 * 乘客等待司机地图: a screen that this code only opens; its work lies outside this code.
 */
public class RealTimeRiderWaittingDriverMapActivity extends BaseMapActivity {
}
