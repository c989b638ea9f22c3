/*
 * Holds a single public String field, mac, with no logic.
 */
package com.dallevio.location;

public class WifiInfo {
    public WifiInfo() {
    }

    public String mac;

}
