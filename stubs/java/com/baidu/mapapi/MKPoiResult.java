/*
 * Stand-in for the Baidu map SDK 1.x, which no package registry serves: the type of a place search
 * result that map screens are handed.
 */
package com.baidu.mapapi;

public class MKPoiResult {
}
