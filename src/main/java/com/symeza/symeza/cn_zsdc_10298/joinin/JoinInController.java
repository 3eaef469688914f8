package com.symeza.symeza.cn_zsdc_10298.joinin;

import com.symeza.symeza.cn_zsdc_10298.base.BaseActivity;

/**
 * 注册: a screen that this code only opens; its work lies outside this code.
 */
public class JoinInController extends BaseActivity {
}
