package com.symeza.symeza.cn_zsdc_10298.main.taxi.realtime;

import com.symeza.symeza.cn_zsdc_10298.base.BaseActivity;

/**
 * 出租车新派单: a screen that this code only opens; its work lies outside this code.
 */
public class RealTimeTaxiNewDispatchActivity extends BaseActivity {
}
