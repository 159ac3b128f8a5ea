/*
 * Pairs a command with a callback; clear() sets both references to null.
 */
package com.lannedex.ble.lib.command;

public class CommandContext {
    public Command command;
    public CommandCallback callback;



    public CommandContext(CommandCallback callback, Command command) {
        this.callback = callback;
        this.command = command;
    }



    public void clear() {
        command = null;
        callback = null;
    }
}
