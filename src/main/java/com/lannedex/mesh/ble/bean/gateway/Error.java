/*
 * Holds an error's numeric code and message text, nested inside GatewayErrorResponse.
 */
package com.lannedex.mesh.ble.bean.gateway;

public class Error {
    public int code;
    public String msg;
}
