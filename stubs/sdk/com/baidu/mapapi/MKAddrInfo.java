// Stand-in for the Baidu map SDK class com.baidu.mapapi.MKAddrInfo.
package com.baidu.mapapi;

/**
 * A result type of MKSearchListener; the stand-in never makes one.
 */
public class MKAddrInfo {
}
