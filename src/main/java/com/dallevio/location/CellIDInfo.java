/*
 * Mutable record of one cell's identifiers, kept in public fields.
 */
package com.dallevio.location;

/**
 * 基站信息类
 */
public class CellIDInfo {

    public int cellId;
    public int locationAreaCode;
    public String mobileCountryCode;
    public String mobileNetworkCode;
    public String radioType;
}
