/*
 * Supplies crash reporting details: a directory for crash files, a file name built from a prefix
 * and a unique string, and a text dump of device build fields. The Context constructors resolve
 * the package name and a storage path through getFilePath, then delegate to the prefix and path
 * constructor. That constructor creates the directory up front, so a provider never exists with a
 * missing directory. The provider methods then return the stored path and prefix unchanged.
 */
package cn.aldevia.wrapper;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.common.crash.CrashInfoProviderable;

import java.io.File;

/**
 * XLink 自动异常捕捉,默认的异常信息提供者
 */
public class XLinkCrashInfoProvider implements CrashInfoProviderable {

    private String mStoragePath;
    private String mPackName;

    public XLinkCrashInfoProvider(@NonNull Context context) {
        this(context, null);
    }

    public XLinkCrashInfoProvider(@NonNull Context context,@Nullable String dir){
        // getFilePath runs before delegation, so a missing subdirectory is replaced by the default
        // one before the directory is created.
        this(context.getPackageName(),getFilePath(context,dir));
    }

    public XLinkCrashInfoProvider(@NonNull String prefix,@NonNull String storagePath){
        mStoragePath = storagePath;
        mPackName = prefix;
        File dir = new File(mStoragePath);
        // An existing directory is accepted as is; IllegalArgumentException is thrown only when
        // the directory is missing and mkdirs fails.
        if(!dir.exists()){//nonexistent
            if(!dir.mkdirs()){//make directory failed.
                throw new IllegalArgumentException("can't create storage directory,is file path enabled?" + mStoragePath );
            }
        }
    }

    /*
     * @see cn.aldevia.sdk.common.crash.CrashInfoProviderable#provideEnvironment()
     */
    @Override
    public String provideEnvironment() {
        /**
         * 默认环境信息
         */
        return dumpDeviceRomInfo();
    }

    /*
     * @see cn.aldevia.sdk.common.crash.CrashInfoProviderable#provideCrashFileStoragePath()
     */
    @Override
    public @NonNull String provideCrashFileStoragePath() {
        return mStoragePath;
    }

    /*
     * @see cn.aldevia.sdk.common.crash.CrashInfoProviderable#provideCrashFileName(java.lang.String)
     */
    @Override
    public String provideCrashFileName(@NonNull String unique) {
        // With prefix "cn.app" and unique "123" the result is "cn.app123_crash", with no separator
        // inserted. A null prefix, possible only through the String constructor, gives
        // "123_crash".
        if(mPackName != null){
            return mPackName.concat(unique).concat("_crash");
        }else{
            return unique.concat("_crash");
        }
    }

    /**
     * 获取默认的环境信息
     * @return 默认的环境信息
     */
    public static String dumpDeviceRomInfo(){
        // Each field is written as NAME:value on its own line with no trailing newline; 500 is
        // only the builder's initial capacity.
        return  new StringBuilder(500)
        .append("MODEL").append(':')
        .append(Build.MODEL)
        .append("\nRELEASE").append(':')
        .append(Build.VERSION.RELEASE)
        .append("\nPRODUCT").append(':')
        .append(Build.PRODUCT)
        .append("\nDISPLAY").append(':')
        .append(Build.DISPLAY)
        .append("\nBRAND").append(':')
        .append(Build.BRAND)
        .append("\nDEVICE").append(':')
        .append(Build.DEVICE)
        .append("\nCODENAME").append(':')
        .append(Build.VERSION.CODENAME)
        .append("\nSDK_INT").append(':')
        .append(Build.VERSION.SDK_INT)
        .append("\nCPU_ABI").append(':')
        .append(Build.CPU_ABI)
        .append("\nHARDWARE").append(':')
        .append(Build.HARDWARE)
        .append("\nHOST").append(':')
        .append(Build.HOST)
        .append("\nID").append(':')
        .append(Build.ID)
        .append("\nMANUFACTURER").append(':')
        .append(Build.MANUFACTURER)
        .toString();
    }

    /**
     * 获取闪退文件存储路径
     * @param context 安卓Context
     * @param dir 子路径
     * @return 闪退文件存储路径
     */
    public static @NonNull String getFilePath(@NonNull Context context, @Nullable String dir) {
        // For example, "logs" becomes "/logs", "/a" is kept as is, and an empty dir becomes
        // "/xlink/crash", so the subpath always starts with a slash before it is appended to a
        // root.
        if(StringUtil.isEmpty(dir)) {
            dir = "/xlink/crash";
        }else if(!dir.startsWith("/")){
            dir = "/".concat(dir);
        }
        String rootDir = null;
        //父路径
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            rootDir = Environment.getExternalStorageDirectory() + dir;
        } else {
            rootDir = context.getCacheDir() + dir;
        }
        return rootDir;
    }
}
