package com.symeza.symeza.cn_zsdc_10298.main.realtime.rider;

import com.symeza.symeza.cn_zsdc_10298.base.BaseActivity;

/**
 * 乘客给司机评价: a screen that this code only opens; its work lies outside this code.
 */
public class RealTimeRiderRateForDriverActivity extends BaseActivity {
}
