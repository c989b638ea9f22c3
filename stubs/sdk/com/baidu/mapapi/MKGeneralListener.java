// Stand-in for the Baidu map SDK interface com.baidu.mapapi.MKGeneralListener.
package com.baidu.mapapi;

/**
 * The listener type BMapManager.init takes; the stand-in never calls it.
 */
public interface MKGeneralListener {
}
