/*
 * Routes data arriving from the cloud client to the SDK's managers. Event notifies are wrapped in
 * a message with id MSG_ID_EVENT_NOTIFY and handled by HandlerAction on the looper given to the
 * constructor. HandlerAction copies each one into an EventNotify for XLinkCloudConnectionManager.
 * Data points and system events are processed directly on the caller's thread.
 */
package cn.aldevia.sdk.v5.manager;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.common.handler.XHandlerable;
import cn.aldevia.sdk.common.handler.XLinkHandlerHelper;
import cn.aldevia.sdk.common.handler.XLooperable;
import cn.aldevia.sdk.common.handler.XMessageable;
import cn.aldevia.sdk.common.handler.XMsgHandleAction;
import cn.aldevia.sdk.core.model.KickOffPacket;
import cn.aldevia.sdk.core.model.KickOffPacketPacketParser;
import cn.aldevia.sdk.core.model.XLinkCoreDataPoint;
import cn.aldevia.sdk.core.model.XLinkCoreEventNotify;
import cn.aldevia.sdk.core.model.XLinkCoreSysEvent;
import cn.aldevia.sdk.v5.model.EventNotify;
import cn.aldevia.sdk.v5.model.XDevice;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class XLinkCloudDataDispatcher {
    private static final String TAG = "XLinkCloudDataDispatcher";
    /**
     * Handler bound to the constructor's looper; every queued event notify passes through it to
     * HandlerAction.
     */
    private XHandlerable handlerable;
    private static final int MSG_ID_EVENT_NOTIFY = 101;
    public XLinkCloudDataDispatcher(XLooperable looperable){
        handlerable = XLinkHandlerHelper.getInstance().getHandlerable(looperable);
        handlerable.setXHandleMsgAction(new HandlerAction());
        XLinkHandlerHelper.getInstance().prepareLooperable(handlerable,handlerable.getXLooper());
    }

    /**
     * Empty lists and devices unknown to XLinkDeviceManager are ignored. A known device whose
     * cloud state is not CONNECTED gets a cloud connect request, and its points are updated either
     * way.
     */
    public void handleCloudDataPoints(int messageType, String cloudDeviceUid, List<XLinkCoreDataPoint> datapoints) {
        XLog.d(TAG, "handleCloudSyncFromCloud dispatcher device id = " + messageType + " with dps = " + Arrays.toString(datapoints.toArray()));
        // datapoints must be non-null, since the log line above already calls toArray on it.
        if(datapoints.size()==0){
            return;
        }
        XDevice xDevice  = XLinkDeviceManager.getInstance().getDevice(cloudDeviceUid);
        if(xDevice == null){
            return;
        }
        if(xDevice.getCloudConnectionState() !=  XDevice.State.CONNECTED){
            XLinkDeviceManager.getInstance().connectDeviceCloud( xDevice);
        }
        XLinkDataPointManager.getInstance().updateDataPoints(xDevice, 1,datapoints);
    }


    /**
     * Null notifies are dropped; others are queued so that listeners are called on the handler's
     * looper rather than on the client's thread.
     */
    public void dispatchEventNotify(XLinkCoreEventNotify notify) {
        if (notify == null) return ;
        XMessageable msg = XLinkHandlerHelper.getInstance().getMessageable(MSG_ID_EVENT_NOTIFY,notify);
        this.handlerable.sendXMessage(msg);
    }


    public void dispatchSysEvent(XLinkCoreSysEvent sysEvent) {
        // Only events matching type 5 are examined, and only a parsed packet with reason 1
        // triggers singleSignKickOff; a payload that parses to null is ignored.
        if (sysEvent.matchEventType(5)) {
            KickOffPacket kickOffPacket = KickOffPacketPacketParser.parse(sysEvent.eventPayload);
            if (kickOffPacket != null) {
                if (kickOffPacket.reason == 1) {
                    XLog.d(TAG, "[warning]-------- recv cloud kick off event: " + ByteUtil.bytesToHex(sysEvent.eventPayload));
                    XLinkUserManager.getInstance().singleSignKickOff();
                }
            }
        }
    }

    private static class HandlerAction implements XMsgHandleAction{

        @Override
        public boolean handleMessage(@NotNull XHandlerable xHandlerable, @NotNull XMessageable xMessageable) {
            if(xMessageable.getMsgId() == MSG_ID_EVENT_NOTIFY){
                XLinkCoreEventNotify notify = (XLinkCoreEventNotify) xMessageable.getObj();
                // The five fields are copied by reference, so the payload object is shared with
                // the incoming notify.
                EventNotify dest = new EventNotify();
                dest.messageType = notify.messageType;
                dest.payload = notify.payload;
                dest.fromType = notify.fromType;
                dest.fromId = notify.fromId;
                dest.notifyFlags = notify.notifyFlags;
                XLinkCloudConnectionManager.getInstance().handleEventNotify(dest);
            }
            // Returns true for every message id, including ones it does not handle.
            return true;
        }
    }
}
