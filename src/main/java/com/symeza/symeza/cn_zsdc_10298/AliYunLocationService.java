/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.symeza.symeza.cn_zsdc_10298;

public class AliYunLocationService {

}
