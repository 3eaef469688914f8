package com.symeza.symeza.cn_zsdc_10298;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
