/*
 * Lets pluggable sources say which error codes they know and supply a name and description for
 * each one.
 */
package cn.aldevia.sdk.core.error;

import cn.aldevia.sdk.core.XLinkInterceptor;

import org.jetbrains.annotations.Nullable;

public interface ErrorCodeInterceptor extends XLinkInterceptor {

    boolean containsErrorCode(int errorCode);

    @Nullable
    XLinkErrorDesc getErrorDesc(int errorCode);

}
