/*
 * Part of the Paho MQTT-SN gateway stand-in: the gateway's log, written through the LogImpl the
 * SDK sets (nothing is written without one). Level 1 logs info, warnings and errors; 2 warnings
 * and errors; 3 errors only.
 */
package org.eclipse.paho.mqttsn.gateway.utils;

public final class GatewayLogger {
    public interface LogImpl {
        void info(String msg);

        void warn(String msg);

        void error(String msg);
    }

    private static volatile LogImpl logImpl;
    private static volatile int logLevel = 1;

    private GatewayLogger() {
    }

    public static void setLogImpl(LogImpl impl) {
        logImpl = impl;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void info(String msg) {
        LogImpl impl = logImpl;
        if (impl != null && logLevel <= 1) {
            impl.info(msg);
        }
    }

    public static void warn(String msg) {
        LogImpl impl = logImpl;
        if (impl != null && logLevel <= 2) {
            impl.warn(msg);
        }
    }

    public static void error(String msg) {
        LogImpl impl = logImpl;
        if (impl != null) {
            impl.error(msg);
        }
    }
}
