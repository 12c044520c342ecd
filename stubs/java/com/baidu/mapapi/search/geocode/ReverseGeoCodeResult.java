/*
 * Stand-in for the Baidu map SDK's ReverseGeoCodeResult: the app's listeners only name the type.
 */
package com.baidu.mapapi.search.geocode;

public class ReverseGeoCodeResult {
}
