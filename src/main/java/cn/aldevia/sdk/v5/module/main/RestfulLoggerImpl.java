package cn.aldevia.sdk.v5.module.main;

import cn.aldevia.restful.Logger;

/**
 * Sends the REST client's log to XLog; the methods are TaskLoggerImpl's, which has the same shape.
 */
class RestfulLoggerImpl extends TaskLoggerImpl implements Logger.ILogger {
}
