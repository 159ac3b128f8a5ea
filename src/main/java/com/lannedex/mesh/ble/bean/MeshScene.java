/*
 * Persisted mesh scene record: a MeshScene table row holding a scene id, a display name and the
 * user name it was shared by. It builds on BaseDevice, passing 3 to its constructor. A byte
 * constructor fills the inherited state, level, color, cct and timing fields from a scene status
 * report, and a transient list tracks member light ids in memory only. getScenes supplies the
 * default scene set that MeshQrCode.decode renames from a shared payload.
 */
package com.lannedex.mesh.ble.bean;

import android.content.Context;

import com.lannedex.ble.lib.utils.ColorUtils;
import com.lannedex.mesh.ble.R;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.util.ArrayList;
import java.util.List;

@Table(name = MeshScene.TABLE_MESH_SCENE)
public class MeshScene extends BaseDevice {

    public static final String TABLE_MESH_SCENE = "MeshScene";
    public static final String COLUMN_MESHSCENE_ID = "meshscene_id";
    public static final String COLUMN_MESHSCENE_NAME = "meshscene_name";

    @Column(column = COLUMN_MESHSCENE_ID)
    private int sceneId;
    @Column(column = COLUMN_MESHSCENE_NAME)
    private String sceneName;
    @Column(column = "mesh_share_user_name")
    private String fromUsername;

    /**
     * Transient, so the member list is never stored with the row and is empty after loading. The
     * light methods recreate it if setDeviceArray left it null.
     */
    @Transient
    private List<Integer> deviceArray = new ArrayList<>();

    public MeshScene() {
        this(0);
    }


    public MeshScene(int sceneId) {
        super(3);
        this.sceneId = sceneId;
    }

    /**
     * Null or fewer than 10 bytes leaves a bare scene. Otherwise byte 0 becomes the inherited id,
     * and the type-specific values from byte 1 on are read only when byte 9 is 0.
     */
    public MeshScene(int deviceId, byte[] data) {
        super(3);

        if (data == null || data.length < 10) {
            return;
        }

        this.id = data[0] & 0xFF;

        if (data[9] == 0) {
            int type = data[1] & 0xFF;
            // Type 1 gives state only and type 2 adds level. Type 3 adds a color built from the
            // hue and saturation at bytes 4-5, with 0 as the third argument. Type 4 adds cct at
            // byte 4. Type 5 reads a little-endian switch time at bytes 3-4 (0x10, 0x02 gives 528)
            // and a fade time at byte 5.
            switch (type) {
                case 1:
                    this.state = data[2] & 0xFF;
                    break;
                case 2:
                    this.state = data[2] & 0xFF;
                    this.level = data[3] & 0xFF;
                    break;
                case 3:
                    this.state = data[2] & 0xFF;
                    this.level = data[3] & 0xFF;
                    int hue = data[4] & 0xFF;
                    int sat = data[5] & 0xFF;
                    this.color = ColorUtils.hsl2Color(hue, sat, 0);
                    break;
                case 4:
                    this.state = data[2] & 0xFF;
                    this.level = data[3] & 0xFF;
                    this.cct = data[4] & 0xFF;
                    break;
                case 5:
                    this.state = data[2] & 0xFF;
                    this.switchTime = (data[3] & 0xFF) + ((data[4] & 0xFF) << 8);
                    this.faddTime = data[5] & 0xFF;
                    break;
                default:
                    break;
            }
        }
    }


    public int getSceneId() {
        return sceneId;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public String getFromUsername() {
        return fromUsername;
    }

    public void setFromUsername(String fromUsername) {
        this.fromUsername = fromUsername;
    }

    public void clearLight() {
        if (deviceArray == null) {
            deviceArray = new ArrayList<>();
        }
        deviceArray.clear();
    }

    public void addLight(int deviceId) {
        if (deviceArray == null) {
            deviceArray = new ArrayList<>();
        }
        deviceArray.add(deviceId);
    }

    public void delLight(int deviceId) {
        if (deviceArray == null) {
            deviceArray = new ArrayList<>();
        }
        // Looks up the boxed id first, because remove with a plain int would remove by position
        // rather than by value. Only the first matching entry is removed.
        int index = deviceArray.indexOf(deviceId);
        if (index >= 0) {
            deviceArray.remove(index);
        }
    }

    public List<Integer> getDeviceArray() {
        return deviceArray;
    }

    public void setDeviceArray(List<Integer> deviceArray) {
        this.deviceArray = deviceArray;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public void setColor(int color) {
        this.color = color;
    }


    /**
     * Returns a fresh list of ten unnamed scenes for the user: ids Integer.MAX_VALUE and
     * Integer.MIN_VALUE, then 1 to 8.
     */
    public static List<MeshScene> getScenes(String fromUsername) {
        List<MeshScene> scenes = new ArrayList<>();

        MeshScene meshScene = new MeshScene(Integer.MAX_VALUE);
        meshScene.setFromUsername(fromUsername);
        scenes.add(meshScene);
        meshScene = new MeshScene(Integer.MIN_VALUE);
        meshScene.setFromUsername(fromUsername);
        scenes.add(meshScene);
        for (int i = 1; i <= 8; ++i) {
            meshScene = new MeshScene();
            meshScene.setSceneId(i);
            meshScene.setFromUsername(fromUsername);
            scenes.add(meshScene);
        }
        return scenes;
    }

    /**
     * Every scene shares the same localized tab label and icon, whatever its sceneName.
     */
    @Override
    public String getName(Context context) {
        return context.getResources().getString(R.string.tab_scene);
    }

    @Override
    public int getIcon() {

        return R.drawable.tab_scene_press;
    }
}
