package com.symeza.symeza.cn_zsdc_10298.main.offline.model;

/**
 * Its fields are filled by code outside this part of the app.
 */
public class OfficeModel {
}
