/*
 * Carries a core error as two codes: the raw source code passed in, and a normalized code that
 * equals it when XLinkErrorCodeHelper recognizes it and is otherwise the generic 400101. The name
 * and description lookups all go through the helper with the normalized code. The source code can
 * later be replaced through its setter without changing the normalized one.
 */
package cn.aldevia.sdk.core;

import cn.aldevia.sdk.core.error.XLinkErrorCodeHelper;
import cn.aldevia.sdk.core.error.XLinkErrorDesc;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XLinkCoreException extends Throwable {

    private final Throwable mSrcThrowable;
    private final int mErrorCode;
    /**
     * The initial -1 is always overwritten by the constructor; afterwards only setSourceErrorCode
     * changes it, and mErrorCode is not recomputed when it does.
     */
    private int mSourceErrorCode = -1;

    public XLinkCoreException(String msg, int sourceErrorCode, Throwable srcThrowable) {
        super(msg);
        mSourceErrorCode = sourceErrorCode;
        mSrcThrowable = srcThrowable;
        if(!XLinkErrorCodeHelper.containsErrorCode(sourceErrorCode)) {
            // unknown source codes fall back to a generic error code
            mErrorCode = 400101;
        }else {
            mErrorCode = sourceErrorCode;
        }
    }

    public XLinkCoreException(int sourceErrorCode) {
        this(null, sourceErrorCode, null);
    }

    public XLinkCoreException(String msg, int sourceErrorCode) {
        this(msg, sourceErrorCode, null);
    }

    public void setSourceErrorCode(int errorCode) {
        this.mSourceErrorCode = errorCode;
    }

    @Nullable
    public Throwable getSrcThrowable() {
        return mSrcThrowable;
    }

    public int getErrorCode() {
        return mErrorCode;
    }


    /**
     * Last two decimal digits of the normalized code; for the fallback 400101 this gives 1.
     */
    public int getRetCode() {
        return mErrorCode % 100;
    }

    public int getValue() {
        return getErrorCode();
    }

    public int getSourceErrorCode() {
        return mSourceErrorCode;
    }

    @NotNull
    public XLinkErrorDesc getErrorDesc() {
        final XLinkErrorDesc errorCodeDesc = XLinkErrorCodeHelper.getErrorCodeDesc(mErrorCode);
        return errorCodeDesc;
    }

    @NotNull
    public String getErrorName() {
        return XLinkErrorCodeHelper.getErrorCodeName(mErrorCode);
    }

    @NotNull
    public String getErrorDescStr() {
        return XLinkErrorCodeHelper.getErrorCodeDescStr(mErrorCode);
    }

    @Override
    public String toString() {
        // Describes the normalized code, so an unrecognized source code is shown with the fallback
        // entry's name and description, while sourceErrorCode still shows the raw value.
        final XLinkErrorDesc errorDesc = XLinkErrorCodeHelper.getErrorCodeDesc(mErrorCode);
        return "{"
                + "\"errorCode\":" + mErrorCode
                + ",\"errorName\":" + errorDesc.mErrorName
                + ",\"errorDesc\":" + errorDesc.mErrorDesc
                + ",\"msg\":\"" + getMessage()
                + "\"sourceErrorCode\":" + mSourceErrorCode
                + "\",\"srcThrowable:\":\"" + mSrcThrowable
                + "\"}";
    }
}
