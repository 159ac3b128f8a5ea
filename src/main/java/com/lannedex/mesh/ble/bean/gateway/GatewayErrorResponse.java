/*
 * Pairs a text string with a nested Error holding a code and a message.
 */
package com.lannedex.mesh.ble.bean.gateway;

public class GatewayErrorResponse {
    public String text;
    public Error error;
}
