/*
 * Declares one hook for raw local data that takes a source string and message bytes and answers
 * with a boolean.
 */
package cn.aldevia.sdk.core.java.mqtt;

import cn.aldevia.sdk.core.XLinkInterceptor;

public interface LocalDataInterceptor extends XLinkInterceptor {

    boolean handleDataFromLocalDevice(String from, byte[] message);
}
