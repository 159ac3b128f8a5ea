/*
 * Kinds of characteristic access a Command can request.
 */
package com.lannedex.ble.lib.command;

public enum CommandType {
    READ, WRITE, WRITE_NO_RESPONSE, ENABLE_NOTIFY, DISABLE_NOTIFY
}
