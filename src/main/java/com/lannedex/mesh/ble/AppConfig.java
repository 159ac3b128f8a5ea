/*
 * Static settings: a debug switch, database name and version, UTF-8 name length bounds, an alpha
 * range, download paths and preference keys.
 */
package com.lannedex.mesh.ble;

import android.os.Environment;

public class AppConfig {
    /**
     * Debug Config
     */
    public static final boolean isDebug = true;
    /**
     * Data Config
     */
    public static final String DB_NAME = "mesh.ble.bin";
    public static final int DB_VERSION = 20181210;

    public static final String TAG_DEVICE = "tag_device";

    public static final String CHARSETNAME_UTF8 = "utf-8";
    public static final int NAME_UTF8_LENGTH_MIN = 9;
    public static final int NAME_UTF8_LENGTH_MAX = 12;

    /**
     * ALPHA
     */
    public static final float ALPHA_MIN = 0.4f;
    public static final float ALPHA_MAX = 1.0f;

    /**
     * TUNE Config
     */
    public static final String ILUX_APK = "temp.apk";
    /**
     * Built once at class initialization from the external storage root. It ends with "/MeshBle/",
     * so INSTALL_APK_PATH appends the file name directly.
     */
    public static final String FILE_SAVEPATH = Environment.getExternalStorageDirectory() + "/MeshBle/";
    public static final String INSTALL_APK_PATH = FILE_SAVEPATH + ILUX_APK;
    public static final int MAX_LOADING = 6000;

    public static final String PATH_ASSETS_TUNE = "tune";

    /**
     * Mesh Ble Config
     * pukN
     * pukK
     */
    public static final String KEY_PUK_N = "key_puk_n";
    public static final String KEY_PUK_K = "key_puk_k";


}
