/*
 * Send-policy task variant that stops retrying when XLinkErrorCodeHelper maps an error to type 6,
 * and otherwise keeps the parent's retry rules. Its builder also carries a target sub-device,
 * resolved through getRealDevice.
 */
package cn.aldevia.sdk.v5.module;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.error.XLinkErrorCodeHelper;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.v5.model.XDevice;

public abstract class XLinkGatewaySendPolicyTask<T> extends XLinkSendPolicyTask<T> {


    public XLinkGatewaySendPolicyTask(Builder builder) {
        super(builder);
    }

    @Override
    public boolean onRetry(Task.Result<T> result) {
        if (result.error != null) {
            XLinkCoreException xe = XLinkErrorCodeHelper.wrapXLinkCoreException(result.error);
            int errorType = XLinkErrorCodeHelper.getErrorTypeFromCode(xe.getErrorCode());
            // Type 6 ends retries even where the parent would retry the same code.
            if (errorType == 6) {
                return false;
            }
        }

        return super.onRetry(result);
    }

    public static abstract class Builder<T extends XLinkGatewaySendPolicyTask<V>, B extends XLinkGatewaySendPolicyTask.Builder, V> extends XLinkSendPolicyTask.Builder<T, B, V> {
        /**
         * Set only through setTargetDevice; separate from the device used for local or cloud
         * routing.
         */
        protected XDevice mSubDevice;

        protected Builder() {
            super();
        }

        public XDevice getTargetDevice() {
            return mSubDevice;
        }

        public B setTargetDevice(XDevice device) {
            mSubDevice = getRealDevice(device);
            return (B) this;
        }


    }
}
