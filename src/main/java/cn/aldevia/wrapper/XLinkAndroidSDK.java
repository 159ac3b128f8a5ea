/*
 * Exposes static entry points that guard the core SDK lifecycle. init installs the Android handler
 * helper into XLinkHandlerHelper and then passes the config to XLinkSDK.init. start and stop
 * forward to the SDK only once it reports itself initialized. Each returns whether the forwarded
 * call was made, so a repeated init returns false and does nothing. defaultLogConfig builds a log
 * configuration and has no part in this lifecycle.
 */
package cn.aldevia.wrapper;

import android.content.Context;
import android.support.annotation.NonNull;

import cn.aldevia.sdk.common.BaseLog;
import cn.aldevia.sdk.common.handler.XLinkHandlerHelper;
import cn.aldevia.sdk.v5.module.main.XLinkConfig;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;
import cn.aldevia.wrapper.handler.XLinkXHMLHelperImp;
import cn.aldevia.wrapper.util.AndroidLogger;

/**
 * XLink Android SDK 初始化接口
 */
public class XLinkAndroidSDK {

    /**
     * 获取默认的BaseLog Config
     * @return 默认的BaseLog Config
     */
    public static BaseLog.Config defaultLogConfig(@NonNull Context context){
        // The package name becomes the log file prefix, log files go to a fixed path, and level 3
        // is used for both the buffer and the debug level.
        String packName = context.getPackageName();
        return new BaseLog.Config()
                .setBufferLevel(3)
                .setDebugLevel(3)
                .setEnableLogFile(true)
                .setLogoutPath("/sdcard/xlink/")
                .setLogPreFix(packName)
                .setLoggable(new AndroidLogger());
    }

    /**
     * 初始化SDK
     *
     * @param config XLink SDK Config
     * @see XLinkSDK#init(XLinkConfig)
     */
    public static boolean init(XLinkConfig config){
        boolean result = false;
        // Only the first call made while the SDK is uninitialized returns true; later calls leave
        // the existing handler helper and config in place.
        if(!XLinkSDK.isInitialized()){
            //Android中采用XLinkwarpper中的Handler实现
            XLinkHandlerHelper.getInstance().setHandlerHelperable(XLinkXHMLHelperImp.getInstance());
            XLinkSDK.init(config);
            result = true;
        }
        return result;
    }

    /**
     * 启动SDK
     * @see XLinkSDK#start()
     */
    public static boolean start(){
        // Calling start or stop before init returns false and never touches XLinkSDK.
        if(XLinkSDK.isInitialized()){
            XLinkSDK.start();
            return true;
        }
        return false;
    }

    /**
     * 停止XLink SDK
     * @see XLinkSDK#stop()
     */
    public static boolean stop(){
        if(XLinkSDK.isInitialized()){
            XLinkSDK.stop();
            return true;
        }
        return false;
    }


}
