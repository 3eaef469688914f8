package com.symeza.symeza.cn_zsdc_10298.login;

import com.symeza.symeza.cn_zsdc_10298.base.BaseActivity;

/**
 * 登录: a screen that this code only opens; its work lies outside this code.
 */
public class LoginController extends BaseActivity {
}
