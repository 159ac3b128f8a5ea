/*
 * Application subclass that owns the app database, the mesh Bluetooth manager and one private
 * preferences file. createDb must run before createMeshBle, because createMeshBle starts XLink and
 * fetches the AppMesh singleton. It then copies two flags from preferences into it, hands it appDb
 * and starts it. destoryMeshBle tears both down. The preferences hold simple values, the PUK name
 * and key, three feature flags, and Serializable objects stored as Base64 text.
 */
package com.lannedex.mesh.ble;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.lannedex.mesh.ble.bean.rhythm.RhythmInfo;
import com.lannedex.utils.LeLogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * AppContext
 */
public class AppContext extends Application {

    private static final String KEY_PFE = "com.lannedex.mesh.ble";
    private static final String KEY_RHYTHMINFO = "rhythminfo";

    /**
     * Loaded by createDb, so getRhythmInfo returns null until then.
     */
    private RhythmInfo rhythmInfo;
    public AppDb appDb;


    @Override
    public void onCreate() {
        super.onCreate();
        LeLogUtils.openDebug(AppConfig.isDebug);
    }

    public void createDb() {
        appDb = new AppDb(getApplicationContext());
        rhythmInfo = appDb.findRhythmInfo();
    }

    public void initXLink() {
        new AppXLink().init(getApplicationContext());
        AppXLink.start();
    }

    //蓝牙
    public AppMesh meshBle;

    public AppMesh createMeshBle() {
        initXLink();
        meshBle = AppMesh.getInstance(getApplicationContext());
        // These flags are read only here, so a later change takes effect on the next
        // createMeshBle.
        meshBle.isTestHandTiming = enableTimingByHand();
        meshBle.isTestCollectCommand = enableCollectCommand();
        meshBle.setDbFile(appDb);
        meshBle.start();
        return meshBle;
    }

    public void destoryMeshBle() {
        if (meshBle != null) {
            meshBle.detory();
            meshBle = null;
        }
        AppXLink.stop();
    }

    /**
     * Writes one value by its runtime type. Null arguments, and types other than Boolean, String,
     * Integer, Float and Long, are ignored without error.
     */
    private void put(SharedPreferences.Editor editor, String key, Object object) {
        if (editor == null || key == null || object == null)
            return;
        if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof String) {
            editor.putString(key, String.valueOf(object));
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putFloat(key, (Long) object);
        }
    }

    private SharedPreferences getSharedPreferences() {
        return getSharedPreferences(KEY_PFE, Context.MODE_PRIVATE);
    }

    /**
     * Uses apply, so the write is queued asynchronously and no failure reaches the caller.
     */
    public void set(String key, Object object) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        put(editor, key, object);
        editor.apply();
    }

    //PUK
    public String getPukName() {
        return getSharedPreferences().getString(AppConfig.KEY_PUK_N, null);
    }

    public void setPukName(String name) {
        set(AppConfig.KEY_PUK_N, name);
    }

    public String getPukKey() {
        return getSharedPreferences().getString(AppConfig.KEY_PUK_K, null);
    }

    public void setPuk(String value) {
        set(AppConfig.KEY_PUK_K, value);
    }

    /**
     * 保存可序列化对象到缓存
     */
    public <T extends Serializable> void putObject(Context activity, String key, T object) {
        try {
            put(activity, key, object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The cast is unchecked, so a stored object of another type is not caught here. The
     * ClassCastException appears where the caller assigns the result.
     */
    public <T extends Serializable> T getObject(Context activity, String key) {
        try {
            return (T) get(activity, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 保存对象(必须实现Serializable接口)
     */
    public void put(Context activity, String key, Object object) throws IOException {
        if (object == null) {
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(object);
        String objectVal = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
        baos.close();
        oos.close();
        set(key, objectVal);
    }

    /**
     * 读取对象
     */
    public Object get(Context activity, String key) throws IOException, ClassNotFoundException {
        String wordBase64 = getSharedPreferences().getString(key, null);
        if (TextUtils.isEmpty(wordBase64))
            return null;
        byte[] objBytes = Base64.decode(wordBase64.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream bais = new ByteArrayInputStream(objBytes);
        ObjectInputStream ois = new ObjectInputStream(bais);
        // 返回反序列化得到的对象
        Object readObject = ois.readObject();
        bais.close();
        ois.close();
        return readObject;
    }


    //rhythm info
    public RhythmInfo getRhythmInfo() {
        return rhythmInfo;
    }

    private static final String KEY_MODIFY_DEVICE_TYPE = "key_modify_device_type";

    /**
     * These three flags all default to false when never set.
     */
    public boolean enableModifyDeviceType() {
        return getSharedPreferences().getBoolean(KEY_MODIFY_DEVICE_TYPE, false);
    }

    public void changeModifyDeviceType(boolean value) {
        set(KEY_MODIFY_DEVICE_TYPE, value);
    }

    private static final String KEY_COLLECT_COMMAND = "key_collect_command";

    public boolean enableCollectCommand() {
        return getSharedPreferences().getBoolean(KEY_COLLECT_COMMAND, false);
    }

    public void changeCollectCommand(boolean value) {
        set(KEY_COLLECT_COMMAND, value);
    }

    private static final String KEY_TIMING_HAND = "key_timing_hand";

    public boolean enableTimingByHand() {
        return getSharedPreferences().getBoolean(KEY_TIMING_HAND, false);
    }

    public void changeTimingByHand(boolean value) {
        set(KEY_TIMING_HAND, value);
    }
}
