/*
 * Obtains the ticket bytes for one gateway sub-device, asking either the gateway locally or the
 * cloud. doLocal and doCloud each build a lower-level ticket task for a one-element list holding
 * the target sub-device. Its reply goes to setTaskResult with error code 400316, while lower-level
 * errors pass straight through. setTaskResult parses the raw reply and keeps the first entry whose
 * MAC and product id both match the target and whose ticket is non-empty.
 */
package cn.aldevia.sdk.v5.module.connection;

import cn.aldevia.sdk.common.CommonUtil;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.java.cloud.XLinkGatewayCloudGetSubDeviceTicketTask;
import cn.aldevia.sdk.core.java.local.XLinkGatewayLocalGetSubDeviceTicketTask;
import cn.aldevia.sdk.core.java.model.gateway.SubDeviceTicketInfo;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.core.model.XLinkCoreSubDeviceTicketResult;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListenerAdapter;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.module.XLinkGatewaySendPolicyTask;
import cn.aldevia.sdk.v5.util.XLinkGatewayDeviceHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 网关获取子设备Ticket任务
 */
public class XLinkGatewayGetSubDeviceTicketTask extends XLinkGatewaySendPolicyTask<byte[]> {
    private static final String TAG = "XLinkGatewayGetSubDeviceTicketTask";
    private XDevice mSubDevice;

    public XLinkGatewayGetSubDeviceTicketTask(Builder builder) {
        super(builder);
        // The target comes from the builder and is read again when matching the reply, not only
        // when building the request.
        this.mSubDevice = builder.getTargetDevice();
    }

    @Override
    protected Task doLocal(@NotNull XLinkCoreDevice coreDevice) {
        // The request names only this one sub-device, yet the reply is still scanned for a match
        // rather than taking its first entry.
        XLinkGatewayLocalGetSubDeviceTicketTask.Builder builder = XLinkGatewayLocalGetSubDeviceTicketTask.newBuilder()
                .setTargetDevices(Collections.singletonList(mSubDevice)).
                        setCoreDevice(coreDevice);
        return builder.setListener(new TaskListenerAdapter<List<SubDeviceTicketInfo>>() {
            @Override
            public void onComplete(Task<List<SubDeviceTicketInfo>> task, List<SubDeviceTicketInfo> result) {
                setTaskResult(result, 400316);
            }

            @Override
            public void onError(Task<List<SubDeviceTicketInfo>> task, Throwable error) {
                setError(error);
            }
        }).build();
    }

    @Override
    protected Task doCloud(@NotNull XLinkCoreDevice coreDevice) {
        XLinkGatewayCloudGetSubDeviceTicketTask.Builder builder = XLinkGatewayCloudGetSubDeviceTicketTask.newBuilder()
                .setTargetDevices(Collections.singletonList(mSubDevice)).
                        setCoreDevice(coreDevice);
        return builder.setListener(new TaskListenerAdapter<List<SubDeviceTicketInfo>>() {
            @Override
            public void onComplete(Task<List<SubDeviceTicketInfo>> task, List<SubDeviceTicketInfo> result) {
                setTaskResult(result, 400316);
            }

            @Override
            public void onError(Task<List<SubDeviceTicketInfo>> task, Throwable error) {
                setError(error);
            }
        }).build();
    }

    /**
     * Picks this sub-device's ticket from the reply by matching both MAC bytes and product id. An
     * empty list, no matching entry or an empty ticket ends in an error with the given code.
     */
    private void setTaskResult(List<SubDeviceTicketInfo> subDeviceTicketInfoList, int errorCode) {
        // Parsing runs before the emptiness check, so it also runs on an empty reply; that check
        // looks at the raw list, not the parsed one.
        List<XLinkCoreSubDeviceTicketResult> list = XLinkGatewayDeviceHelper.parseSubDeviceTicketPacket(subDeviceTicketInfoList);
        if (subDeviceTicketInfoList.size() != 0) {
            for (XLinkCoreSubDeviceTicketResult mResult : list) {
                // Arrays.equals compares MAC contents byte by byte. For example, an entry with the
                // same MAC but a different product id is skipped. A matching entry with an empty
                // ticket also lets the loop move on, so a later match can still supply the ticket.
                if (Arrays.equals(mResult.getMac(), mSubDevice.getMac()) && mResult.getPid().equals(mSubDevice.getProductId())) {
                    // A matching entry with an empty ticket ends in the error below.
                    if (!CommonUtil.isEmpty(mResult.getTicket())) {
                        setResult(mResult.getTicket());
                        return;
                    }
                }
            }
        }
        setError(new XLinkCoreException("get ticket success but result is null", errorCode));
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends XLinkGatewaySendPolicyTask.Builder<XLinkGatewayGetSubDeviceTicketTask, XLinkGatewayGetSubDeviceTicketTask.Builder, byte[]> {
        private Builder() {
        }

        @Override
        public XLinkGatewayGetSubDeviceTicketTask build() {
            return new XLinkGatewayGetSubDeviceTicketTask(this);
        }
    }
}
