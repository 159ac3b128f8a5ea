/*
 * Extends CoreConstant with the names of two inner task queues, two user-info keys for device
 * pairing and ticket data, and integer codes marking a task as unknown, local or cloud.
 */
package cn.aldevia.sdk.v5.constant;

import cn.aldevia.sdk.core.constant.CoreConstant;

public class XLinkConstant extends CoreConstant {

    public static final String DEFAULT_TASK_QUEUE_INNER = "QUEUE_INNER_TASK_QUEUE";
    public static final String DEFAULT_TASK_QUEUE_INNER_SERIAL = "QUEUE_INNER_SERIAL_TASK_QUEUE";


    public static final String USER_INFO_KEY_DEVICE_PAIRING_INFO = "PAIRING_INFO";
    public static final String USER_INFO_KEY_DEVICE_TICKET_INFO = "TICKET_INFO";

    public static final int TASK_UNKNOWN = 0;
    public static final int TASK_LOCAL = 1;
    public static final int TASK_CLOUD = 2;

}
