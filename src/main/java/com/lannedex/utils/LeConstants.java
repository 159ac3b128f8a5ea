/*
 * Defines a shared string constant that other code refers to by name.
 */
package com.lannedex.utils;

public class LeConstants {

    public static final String ILUX_LIGHT = "iLuxLight";

}
