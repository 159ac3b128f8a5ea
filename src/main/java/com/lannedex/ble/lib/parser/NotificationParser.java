/*
 * Base type that turns raw notification bytes into a typed value, identified by an int code.
 */
package com.lannedex.ble.lib.parser;

public abstract class NotificationParser<T> {
	
	public abstract int parserCode();
	
	public abstract T parser(byte[] value);
}
