/*
 * An immutable name-and-description pair for one error code. Its package-private constructor means
 * only classes in this package can create one.
 */
package cn.aldevia.sdk.core.error;

import org.jetbrains.annotations.NotNull;

public final class XLinkErrorDesc {
    public final String mErrorName;
    public final String mErrorDesc;
    XLinkErrorDesc(@NotNull String errorName, @NotNull String errorDesc) {
        mErrorName = errorName;
        mErrorDesc = errorDesc;
    }
}
