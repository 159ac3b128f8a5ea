/*
 * Adds payload encryption to local MQTT request tasks whose core device reports supported encrypt
 * type 1. interceptRequest encrypts the outgoing payload in place, and interceptResponse decrypts
 * the incoming one. Both use the cipher from getEncryptor and the key from the subclass's
 * getEncryptorKey. Any failure records an XLinkCoreException and returns null. onRetry refuses
 * retries for a fixed set of error codes and otherwise defers to XLinkLocalMQTTTask.
 */
package cn.aldevia.sdk.core.java.local;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.common.CommonUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.error.XLinkErrorCodeHelper;
import cn.aldevia.sdk.core.java.encrypt.DataCipher2;
import cn.aldevia.sdk.core.java.encrypt.EncryptManager;
import cn.aldevia.sdk.core.java.mqtt.XLinkMQTTRepReqTask;
import cn.aldevia.sdk.task.Task;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 本地加密请求任务.
 */
public abstract class XLinkLocalEncryptMQTTTask<T> extends XLinkLocalMQTTTask<T> {

    private static final String LOG_TAG2 = "XLinkLocalEncryptMQTTTask";

    protected XLinkLocalEncryptMQTTTask(XLinkLocalEncryptMQTTTask.Builder builder) {
        super(builder);
    }

    @Override
    public void onStart(Task<T> self) {
        super.onStart(self);
    }

    @Override
    protected byte[] interceptResponse(byte[] payload) {
        // A null reply payload is an error even for devices without encryption, since this check
        // runs first.
        if (payload == null) {
            XLog.e(LOG_TAG2, "weired!!!, response payload from client is null");
            setError(new XLinkCoreException("payload is null", 400602));
            return null;
        }
        if (isEncryptSupported()) {
            try {
                final byte[] decrypted = getEncryptor().decrypt(payload, getEncryptorKey());
                // A null from decrypt is treated as failure with the same code, 400303, as a
                // thrown exception.
                if (decrypted == null) {
                    XLog.e(LOG_TAG2, "local response encrypt fail");
                    setError(new XLinkCoreException("decrypt fail", 400303));
                    return null;
                }
                return decrypted;
            } catch (Exception e) {
                e.printStackTrace();
                setError(new XLinkCoreException("decrypt fail", 400303, e));
                return null;
            }
        }
        // Devices without encryption get the parent's handling unchanged.
        return super.interceptResponse(payload);
    }

    @Override
    protected XLinkMQTTRepReqTask.Request interceptRequest(XLinkMQTTRepReqTask.Request request) {
        // Unencrypted devices, a null request and an empty payload are all passed to the parent as
        // they are. Only a non-empty payload is encrypted.
        if (!isEncryptSupported() || request == null || CommonUtil.isEmpty(request.payload)) {
            return super.interceptRequest(request);
        }
        try {
            final byte[] key = getEncryptorKey();
            XLog.d(LOG_TAG2, "before doEncrypt: topic=" + request.topic + " payload=" + ByteUtil.bytesToHex(request.payload));
            // Overwrites the payload on the same Request object, so the plaintext is replaced. A
            // null result is reported with code 400302.
            request.payload = getEncryptor().encrypt(request.payload, key);
            if (request.payload == null) {
                XLog.e(LOG_TAG2, "local request encrypt fail");
                setError(new XLinkCoreException("encrypt fail", 400302));
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            setError(new XLinkCoreException("encrypt fail", 400302, e));
            return null;
        }
        return request;
    }

    @Override
    public boolean onRetry(Task.Result<T> result) {
        if (result.error != null) {
            // The code is extracted through XLinkErrorCodeHelper, so the 400302 and 400303 errors
            // set by the interceptors above are among those that stop retries.
            final int errorCode = XLinkErrorCodeHelper.getErrorCodeFromException(result.error);
            // errors that a retry cannot fix
            switch (errorCode) {
                case 400202:
                case 400302:
                case 400303:
                case 400312:
                    return false;
            }
        }
        return super.onRetry(result);
    }

    private boolean isEncryptSupported() {
        // True only when a core device exists and its supported encrypt type equals 1, and it is
        // checked again on every call.
        return getCoreDevice() != null && getCoreDevice().getSuppertedEncryptType() == 1;
    }

    @NotNull
    protected DataCipher2 getEncryptor() {
        // Returns the shared default cipher. The method is protected, so a subclass can supply a
        // different one.
        return EncryptManager.defaultCipher;
    }

    @Nullable
    protected abstract byte[] getEncryptorKey();

    public static abstract class Builder<T extends XLinkLocalEncryptMQTTTask<V>, B extends XLinkLocalEncryptMQTTTask.Builder, V> extends XLinkLocalMQTTTask.Builder<T, B, V> {
        protected Builder() {
        }
    }

}
