/*
 * Turns exceptions into the SDK's numeric error codes and looks up readable names for codes. Names
 * come from ErrorCodeInterceptor instances held in a shared static set, asked in registration
 * order, with a fixed unknown descriptor as the fallback. HttpException bodies can carry their own
 * code, and wrapXLinkCoreException attaches the derived code to a new XLinkCoreException.
 */
package cn.aldevia.sdk.core.error;

import cn.aldevia.restful.XLinkRestfulError;
import cn.aldevia.sdk.common.http.HttpCancelException;
import cn.aldevia.sdk.common.http.HttpException;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.task.exception.CancellationException;
import cn.aldevia.sdk.task.exception.DependenceTimeoutException;
import cn.aldevia.sdk.task.exception.TimeoutException;

import java.net.SocketTimeoutException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public class XLinkErrorCodeHelper {

    //错误码 = 类型 * 100000 + 模块 * 100 + 模块内错误编号
    //类型：1本地，2云端，3任务，4公共，5工厂，>=10 内部Api
    private static final Set<ErrorCodeInterceptor> interceptors = new CopyOnWriteArraySet<>();

    public static final int TYPE_LOCAL = 1;
    public static final int TYPE_CLOUD = 2;
    public static final int TYPE_TASK = 3;
    public static final int TYPE_COMMON = 4;
    public static final int TYPE_FACTORY = 5;
    public static final int TYPE_API = 10;

    public static final int RESULT_CODE_SUCCESS = 0;

    /**
     * Null is ignored, and an interceptor that is already present is not added twice, so it keeps
     * its original place in lookup order.
     */
    public static void registerErrorCodeInterceptor(ErrorCodeInterceptor interceptor) {
        if (interceptor != null && !interceptors.contains(interceptor)) {
            interceptors.add(interceptor);
        }
    }

    public static void unregisterErrorCodeInterceptor(ErrorCodeInterceptor interceptor) {
        if (interceptor != null && interceptors.contains(interceptor)) {
            interceptors.remove(interceptor);
        }
    }

    public static boolean containsErrorCode(int errorCode) {
        for(ErrorCodeInterceptor interceptor : interceptors) {
            if (interceptor.containsErrorCode(errorCode)) {
                return true;
            }
        }
        return false;
    }



    private static final XLinkErrorDesc unknownErrorDesc = new XLinkErrorDesc("ERROR_UNKNOWN", "未知错误");


    @NotNull
    public static XLinkErrorDesc getErrorCodeDesc(int errorCode) {
        XLinkErrorDesc errorDesc = null;
        // The first interceptor that returns a non-null descriptor wins, so when two interceptors
        // claim the same code, the one registered earlier decides.
        for(ErrorCodeInterceptor interceptor : interceptors) {
            errorDesc = interceptor.getErrorDesc(errorCode);
            if (errorDesc != null) {
                break;
            }
        }
        if (errorDesc == null) {
            errorDesc = unknownErrorDesc;
        }
        return errorDesc;
    }

    @NotNull
    public static String getErrorCodeName(int errorCode) {
        return getErrorCodeDesc(errorCode).mErrorName;
    }

    @NotNull
    public static String getErrorCodeDescStr(int errorCode) {
        return getErrorCodeDesc(errorCode).mErrorDesc;
    }

    public static int getErrorTypeFromCode(int errorCode) {
        // Integer division drops the module and index: 300101 / 100000 = 3 (task), while 1234567
        // gives 12, which is folded into TYPE_API.
        int type = errorCode / 100000;
        if (type >= 10) {
            type = TYPE_API;
        }
        return type;
    }

    public static int getResultCodeFromCode(int errorCode) {
        // Only the last two digits come back, so an index of 100 or more passed to
        // generateErrorCode carries into the module part and is lost here.
        return errorCode % 100;
    }

    private static final XLinkCoreException unknownErrorException = new XLinkCoreException("ERROR_UNKNOW", 400101);

    public static int getErrorCodeFromException(@Nullable Throwable exception) {
        int errorCode;
        if (exception != null) {
            // Branches are tested in order and the first match decides, so reordering them can
            // change the code for an exception that matches several types.
            if (exception instanceof TimeoutException) {
                errorCode = 300101;
            }
            else if (exception instanceof DependenceTimeoutException) {
                errorCode = 300103;
            }
            else if (exception instanceof CancellationException) {
                errorCode = 300102;
            }
            else if (exception instanceof HttpCancelException) {
                errorCode = 300102;
            }
            else if (exception instanceof SocketTimeoutException) {
                errorCode = 400104;
            }
            else if (exception instanceof IllegalArgumentException) {
                errorCode = 400601;
            }
            else if (exception instanceof NullPointerException) {
                errorCode = 400602;
            }
            else if (exception instanceof XLinkCoreException) {
                errorCode = ((XLinkCoreException)exception).getErrorCode();
            }
            else if (exception instanceof XLinkRestfulError.ErrorWrapper.Error) {
                errorCode = ((XLinkRestfulError.ErrorWrapper.Error)exception).code;
            }
            else if (exception instanceof HttpException) {
                // An HttpException defaults to 400102. A SocketTimeoutException cause turns it
                // into 400104, and any other cause keeps 400102. With no cause, the message is
                // read as a JSON body: {"error":{"code":4001007}} gives 4001007.
                errorCode = 400102;
                if (exception.getCause() != null) {
                    if (exception.getCause() instanceof SocketTimeoutException) {
                        errorCode = 400104;
                    }
                }
                else {
                    String errorMsg = exception.getMessage();
                    try {
                        JSONObject jo = new JSONObject(errorMsg);
                        if (jo.has("error")) {
                            JSONObject joError = jo.getJSONObject("error");
                            if (joError.has("code")) {
                                errorCode = joError.getInt("code");
                            }
                        }
                    } catch (Exception e) {
                        // message is not a JSON error body; keep the default code
                    }
                }
            }
            else {
                errorCode = 400103;
            }
        }
        else {
            // Null maps to 400101, the same code that unknownErrorException carries.
            errorCode = 400101;
        }
        return errorCode;
    }

    @NotNull
    public static XLinkCoreException wrapXLinkCoreException(@Nullable Throwable throwable) {
        XLinkCoreException e;
        if (throwable == null) {
            // Every null input returns this one shared instance rather than a new exception.
            e = unknownErrorException;
        }
        else if (throwable instanceof XLinkCoreException) {
            e = (XLinkCoreException)throwable;
        }
        else {
            // Any other throwable is wrapped with the derived code and kept as the cause, with
            // null passed as the first constructor argument.
            int errorCode = getErrorCodeFromException(throwable);
            e = new XLinkCoreException(null, errorCode, throwable);
        }
        return e;
    }

    public static int generateErrorCode(int errorType, short moduleCode, short errorIndex) {
        // For example, type 2, module 3 and index 7 give 200000 + 300 + 7 = 200307. A type of
        // 21475 or more overflows int, because 21475 * 100000 already exceeds Integer.MAX_VALUE.
        return errorType * 100000 + moduleCode * 100 + errorIndex;
    }

}
