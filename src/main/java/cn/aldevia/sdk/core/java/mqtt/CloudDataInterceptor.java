/*
 * Declares one hook for raw cloud data that takes a product id, a topic and a body and answers
 * with a boolean.
 */
package cn.aldevia.sdk.core.java.mqtt;

import cn.aldevia.sdk.core.XLinkInterceptor;

public interface CloudDataInterceptor extends XLinkInterceptor {

    boolean handleDataFromCloudDevice(int productId, String topic, byte[] body);
}
