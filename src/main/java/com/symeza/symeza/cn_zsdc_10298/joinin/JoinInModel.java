package com.symeza.symeza.cn_zsdc_10298.joinin;

/**
 * Its fields are filled by code outside this part of the app.
 */
public class JoinInModel {
}
