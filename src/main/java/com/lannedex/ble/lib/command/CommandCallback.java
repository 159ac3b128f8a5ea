/*
 * Callback contract for a command on a peripheral: success with a result, error with an id, or
 * timeout.
 */
package com.lannedex.ble.lib.command;

import com.lannedex.ble.lib.bluetooth.Peripheral;

public interface CommandCallback {
    void success(Peripheral peripheral, Command command, Object result);



    void error(Peripheral peripheral, Command command, int errorId);



    boolean timeout(Peripheral peripheral, Command command);
}
