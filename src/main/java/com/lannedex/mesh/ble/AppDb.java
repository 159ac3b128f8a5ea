/*
 * Keeps the mesh app's local SQLite store through the xUtils DbUtils wrapper. It holds shares,
 * devices, groups, scenes, atmospheres, rhythm settings, one-key records, tune data and user
 * gateways. The constructor first moves a database file from the app's database path to
 * AppConfig.FILE_SAVEPATH, then createDb opens it there, creates missing tables and seeds
 * defaults; the data methods all use the db field that createDb sets. Most rows are scoped by the
 * mesh_share_user_name column, which ties a share's devices, groups and scenes together. The data
 * methods catch DbException, print it and return an empty list, null, false or nothing.
 */
package com.lannedex.mesh.ble;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lannedex.mesh.ble.bean.Atmosphere;
import com.lannedex.mesh.ble.bean.MeshDevice;
import com.lannedex.mesh.ble.bean.MeshGroup;
import com.lannedex.mesh.ble.bean.MeshOneKey;
import com.lannedex.mesh.ble.bean.MeshScene;
import com.lannedex.mesh.ble.bean.MeshShare;
import com.lannedex.mesh.ble.bean.gateway.UserGateway;
import com.lannedex.mesh.ble.bean.rhythm.RhythmInfo;
import com.lannedex.mesh.ble.bean.tune.MeshTune;
import com.lannedex.mesh.ble.bean.tune.MeshTuneEffect;
import com.lannedex.mesh.ble.bean.tune.MeshTuneElement;
import com.lannedex.utils.LeLogUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.DbModelSelector;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppDb {
    /**
     * Schema versions compared by the upgrade listener. VERSION is the one passed to
     * DbUtils.create, so opening a file stored at an older version calls onUpgrade with that
     * stored version as oldVersion.
     */
    private final static int VERSION_1 = 20170626;
    private final static int VERSION_2 = 20170926;
    private final static int VERSION = 20181210;
    /**
     * Null until createDb runs. The constructor calls createDb, and every method below relies on
     * this being set.
     */
    private DbUtils db = null;
    private Context mContext;

    public AppDb(Context context) {
        this.mContext = context;

        // 将旧位置的数据库移到保存目录
        File f = mContext.getDatabasePath("mesh.ble.bin");
        if (f != null && f.exists()) {
            File f2 = new File(AppConfig.FILE_SAVEPATH + "mesh.ble.bin");
            // FileOutputStream truncates an existing target, so any file already at the new path
            // is overwritten by the copy.
            copyFile(f.getPath(), f2.getPath());
            // The old file is removed only after a complete copy, so this branch runs once per
            // install unless the copy fails.
            if (f2.exists() && f2.length() == f.length()) {
                f.delete();
            }
        }

        // Runs after the move so DbUtils opens the relocated file at FILE_SAVEPATH rather than
        // creating a new empty one there.
        createDb();
    }

    /**
     * Copies oldPath to newPath in 1024-byte chunks and prints the running byte total after each
     * chunk. A missing source does nothing, and any error is printed and swallowed, so callers
     * must check the result themselves, as the constructor does by comparing lengths.
     */
    public void copyFile(String oldPath, String newPath) {
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) { //文件存在时
                InputStream inStream = new FileInputStream(oldPath); //读入原文件
                FileOutputStream fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1024];
                while ((byteread = inStream.read(buffer)) != -1) {
                    bytesum += byteread; //字节数 文件大小
                    System.out.println(bytesum);
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.close();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    private DbUtils.DbUpgradeListener mDbUpgradeListener = new DbUtils.DbUpgradeListener() {
        @Override
        public void onUpgrade(DbUtils dbUtils, int oldVersion, int newVersion) {
            // A database at VERSION_1 gets the text MAC column, filled from each device's address
            // bytes, when the target version is VERSION_2 or later.
            if (newVersion >= VERSION_2 && oldVersion == VERSION_1) {
                try {
                    dbUtils.execNonQuery("alter table MeshDevice add meshdevice_mac_str TEXT");

                    List<MeshDevice> devices = dbUtils.findAll(Selector.from(MeshDevice.class));
                    MeshDevice device;
                    for (int i = 0; i < devices.size(); i++) {
                        device = devices.get(i);
                        byte[] ems = device.getAddr();
                        if (ems != null) {
                            // Formats the first six address bytes as colon-separated upper-case
                            // hex. %X prints a byte unsigned, so bytes 0x0A and 0xF1 give
                            // "0A:F1:...". The address array must hold at least six bytes.
                            String macStr = String.format(Locale.getDefault(), "%02X:%02X:%02X:%02X:%02X:%02X",
                                    ems[0], ems[1], ems[2], ems[3], ems[4], ems[5]);
                            device.setMacs(macStr);
                            // Writes only the new column and leaves the rest of the row as stored.
                            dbUtils.update(device, "meshdevice_mac_str");
                        }
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }

            // A database at VERSION_2 or older lacks the gateway MAC column.
            if (oldVersion <= VERSION_2) {
                // VERSION_1 is below VERSION_2, so a VERSION_1 database runs both blocks. Old
                // version 20170626 gets the text MAC column and then the gateway column, while
                // 20170926 gets only the gateway column. Each block has its own try, so a failure
                // in the first does not stop the second.
                try {
                    dbUtils.execNonQuery("alter table MeshDevice add meshdevice_gateway_mac BLOB");
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Opens the database at FILE_SAVEPATH with VERSION and the upgrade listener, creates each
     * entity table that does not exist yet, then seeds rows. All steps share one try block, so a
     * failure on any table skips the remaining tables and the seeding.
     */
    public void createDb() {
        db = DbUtils.create(mContext, AppConfig.FILE_SAVEPATH, "mesh.ble.bin", VERSION, mDbUpgradeListener);
        try {
            db.createTableIfNotExist(Atmosphere.class);
            db.createTableIfNotExist(MeshShare.class);
            db.createTableIfNotExist(MeshDevice.class);
            db.createTableIfNotExist(MeshGroup.class);
            db.createTableIfNotExist(MeshScene.class);
            db.createTableIfNotExist(RhythmInfo.class);
            db.createTableIfNotExist(MeshOneKey.class);
            
            //以下为调色版调色所需表格
            db.createTableIfNotExist(MeshTune.class);
            db.createTableIfNotExist(MeshTuneElement.class);
            db.createTableIfNotExist(MeshTuneEffect.class);

            db.createTableIfNotExist(UserGateway.class);

            // Defaults are seeded only into an empty table, so they are not added again on each
            // start and atmospheres the user has edited are left alone.
            long count = db.count(Selector.from(Atmosphere.class));
            if (count <= 0) {
                db.saveAll(Atmosphere.getDefaults());
            }

            count = db.count(Selector.from(RhythmInfo.class));
            if (count <= 0) {
                // One default RhythmInfo row means findRhythmInfo has a row to return after the
                // first start.
                db.save(new RhythmInfo());
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes only the colour and level columns of the row that matches the atmosphere's key. A
     * null argument is ignored.
     */
    public void updateAtmosphere(Atmosphere atmosphere) {
        if (atmosphere == null) {
            return;
        }

        try {
            db.update(atmosphere, "atmosphere_color", "atmosphere_level");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns rows in the store's default order, while findAtmospheres orders them by id. On a
     * DbException both return the empty list they create first.
     */
    public List<Atmosphere> getAtmospheres() {
        List<Atmosphere> list = new ArrayList<>();
        try {
            list = db.findAll(Atmosphere.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<Atmosphere> findAtmospheres() {
        List<Atmosphere> list = new ArrayList<>();
        try {
            list = db.findAll(Selector.from(Atmosphere.class).orderBy("id"));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<MeshShare> getMeshShares() {
        List<MeshShare> list = new ArrayList<>();

        try {
            // The true flag sorts descending, so the newest share by timestamp comes first.
            list = db.findAll(Selector.from(MeshShare.class).orderBy("mesh_share_timestamp", true));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    public MeshShare getMeshShare(@NonNull String username, @NonNull String meshAddress) {
        MeshShare meshShare = null;
        // The meshAddress argument is matched against the mesh_share_user_key column, and both
        // conditions must hold.
        WhereBuilder where = WhereBuilder.b("mesh_share_user_name", "=", username).and("mesh_share_user_key", "=", meshAddress);
        try {
            meshShare = db.findFirst(Selector.from(MeshShare.class).where(where));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return meshShare;
    }

    /**
     * Collects the short address of every device row stored under fromUsername, reading only that
     * column through a DbModel query. A null result or a DbException gives an empty list.
     */
    public List<Integer> getShortAddrs(@NonNull String fromUsername, @NonNull String meshAddress) {
        List<Integer> list = new ArrayList<>();
        WhereBuilder meshshareWhere = WhereBuilder.b("mesh_share_user_name", "=", fromUsername);
        DbModelSelector statement = DbModelSelector.from(MeshDevice.class).select("meshdevice_shortaddr").where(meshshareWhere);

        try {
            List<DbModel> models = db.findDbModelAll(statement);
            if (models != null) {
                for (int i = 0; i < models.size(); i++) {
                    DbModel m = models.get(i);
                    int addr = m.getInt("meshdevice_shortaddr");
                    list.add(addr);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        return list;
    }

    public MeshShare getNewMeshShare() {
        MeshShare meshShare = null;
        try {
            // Uses the same descending order as getMeshShares, so it returns the most recent
            // share, or null when there is none.
            meshShare = db.findFirst(Selector.from(MeshShare.class).orderBy("mesh_share_timestamp", true));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return meshShare;
    }

    public MeshShare getMeshShare(@NonNull String username) {
        MeshShare meshShare = null;
        // Returns the first match, so if several shares carry the same user name only one of them
        // comes back.
        WhereBuilder where = WhereBuilder.b("mesh_share_user_name", "=", username);
        try {
            meshShare = db.findFirst(Selector.from(MeshShare.class).where(where));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return meshShare;
    }

    public void saveMeshShare(MeshShare meshShare) {
        if (meshShare == null) {
            return;
        }

        try {
            // Inserts without checking for an existing share with the same user name. The update
            // methods below match on user name, so every such row would be changed together.
            db.save(meshShare);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates only the timestamp column of every share row with this user name. It returns true
     * whenever no exception occurs, even if no row matched.
     */
    public boolean updateMeshShareTime(MeshShare meshShare) {
        if (meshShare != null) {
            WhereBuilder where = WhereBuilder.b("mesh_share_user_name", "=", meshShare.getUserName());
            try {
                db.update(meshShare, where, new String[]{"mesh_share_timestamp"});
                return true;
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Matches rows the same way as updateMeshShareTime, but writes only the name column.
     */
    public boolean updateMeshShareName(MeshShare meshShare) {
        if (meshShare != null) {
            WhereBuilder where = WhereBuilder.b("mesh_share_user_name", "=", meshShare.getUserName());
            try {
                db.update(meshShare, where, new String[]{"mesh_share_name"});
                return true;
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Removes the share together with the devices, groups and scenes stored under its user name.
     * The four deletes run one after another with no transaction here, so a failure partway leaves
     * the earlier deletes in effect and returns false. Tune, one-key and gateway rows are not
     * touched.
     */
    public boolean deleteMeshShare(MeshShare meshShare) {
        if (meshShare == null) {
            return false;
        }
        try {
            WhereBuilder where = WhereBuilder.b("mesh_share_user_name", "=", meshShare.getUserName());
            db.delete(MeshShare.class, where);
            db.delete(MeshDevice.class, where);
            db.delete(MeshGroup.class, where);
            db.delete(MeshScene.class, where);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    public List<MeshGroup> getGroups(@NonNull String username) {
        List<MeshGroup> list = new ArrayList<>();
        WhereBuilder where = WhereBuilder.b("mesh_share_user_name", "=", username);
        try {
            list = db.findAll(Selector.from(MeshGroup.class).where(where));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Inserts every group in the list without checking for stored rows with the same user name and
     * group id.
     */
    public void saveGroups(List<MeshGroup> groupList) {
        try {
            db.saveAll(groupList);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public boolean updateGroupName(MeshGroup meshGroup) {
        if (meshGroup != null) {
            // Matches on both user name and group id, since the same group id can appear under
            // different shares.
            WhereBuilder where = WhereBuilder.b("mesh_share_user_name", "=", meshGroup.getFromUsername()).and("meshgroup_id", "=", meshGroup.getGroupId());
            try {
                db.update(meshGroup, where, new String[]{"meshgroup_name"});
                return true;
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns null when no group matches or on a DbException.
     */
    public MeshGroup getMeshGroup(int groupId, @NonNull String username) {
        MeshGroup group = null;
        WhereBuilder where = WhereBuilder.b("mesh_share_user_name", "=", username).and("meshgroup_id", "=", groupId);
        try {
            group = db.findFirst(Selector.from(MeshGroup.class).where(where));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return group;
    }

    public List<MeshScene> getScenes(@NonNull String username) {
        List<MeshScene> list = new ArrayList<>();
        WhereBuilder where = WhereBuilder.b("mesh_share_user_name", "=", username);
        try {
            list = db.findAll(Selector.from(MeshScene.class).where(where));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void saveScenes(List<MeshScene> sceneList) {
        try {
            db.saveAll(sceneList);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scenes are matched by user name plus scene id, in the same way as groups.
     */
    public boolean updateSceneName(MeshScene meshScene) {
        if (meshScene != null) {
            WhereBuilder where = WhereBuilder.b("mesh_share_user_name", "=", meshScene.getFromUsername()).and("meshscene_id", "=", meshScene.getSceneId());
            try {
                db.update(meshScene, where, new String[]{"meshscene_name"});
                return true;
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public List<MeshDevice> getMeshDevices(String meshUsername) {
        List<MeshDevice> list = new ArrayList<>();
        // An empty or null user name returns the empty list without running a query.
        if (!TextUtils.isEmpty(meshUsername)) {
            WhereBuilder where = WhereBuilder.b("mesh_share_user_name", "=", meshUsername);
            try {
                list = db.findAll(Selector.from(MeshDevice.class).where(where));
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public void updateMeshDeviceName(MeshDevice dd) {
        // Matches on user name plus short address and writes only the name. The device must be
        // non-null.
        WhereBuilder where = WhereBuilder.b("mesh_share_user_name", "=", dd.getFromUsername()).and("meshdevice_shortaddr", "=", dd.getShortAddr());
        try {
            db.update(dd, where, "meshdevice_name");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void updateMeshDeviceShortAddr(MeshDevice dd) {
        // Matches on user name plus MAC string because the short address is the value being
        // changed. The log prints the new value in hex, so 26 appears as 0X1A.
        WhereBuilder where = WhereBuilder.b("mesh_share_user_name", "=", dd.getFromUsername()).and("meshdevice_mac_str", "=", dd.getMacs());
        try {
            db.update(dd, where, "meshdevice_shortaddr");
            LeLogUtils.i(String.format(Locale.getDefault(), "updateMeshDeviceShortAddr newShortAddr[0X%X]", dd.getShortAddr()));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Upserts a device keyed by user name and MAC string. A new device is inserted whole. For a
     * device already stored, only the short address and gateway MAC are copied onto the stored
     * row, so its stored name and other fields stay as they were. Null is ignored.
     */
    public void addMeshDevice(MeshDevice meshDevice) {
        if (meshDevice == null) {
            return;
        }
        WhereBuilder where = WhereBuilder.b("mesh_share_user_name", "=", meshDevice.getFromUsername()).and("meshdevice_mac_str", "=", meshDevice.getMacs());
        try {
            MeshDevice md = db.findFirst(Selector.from(MeshDevice.class).where(where));
            if (md == null) {
                db.save(meshDevice);
            } else {
                md.setShortAddr(meshDevice.getShortAddr());
                md.setGatewayMacAddress(meshDevice.getGatewayMacAddress());
                db.update(md, "meshdevice_shortaddr", "meshdevice_gateway_mac");
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void delMeshDevice(MeshDevice meshDevice) {
        if (meshDevice == null) {
            return;
        }
        WhereBuilder where = WhereBuilder.b("mesh_share_user_name", "=", meshDevice.getFromUsername()).and("meshdevice_mac_str", "=", meshDevice.getMacs());
        try {
            db.delete(MeshDevice.class, where);

            // For a one-key device the one-key record is removed as well. That delete matches only
            // the MAC, so it clears such records under any user name. The lookup first skips the
            // delete when no record exists.
            if (meshDevice.isOneKeyDevice() && findMeshOneKey(meshDevice.getMacs()) != null) {
                WhereBuilder where2 = WhereBuilder.b("meshdevice_mac_str", "=", meshDevice.getMacs());
                db.delete(MeshOneKey.class, where2);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the first rhythm row. createDb seeds one, so null appears only if that row is
     * removed or on a DbException.
     */
    public RhythmInfo findRhythmInfo() {
        RhythmInfo rhythmInfo = null;
        try {
            rhythmInfo = db.findFirst(Selector.from(RhythmInfo.class));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return rhythmInfo;
    }

    public void updateRhythmInfo(RhythmInfo rhythmInfo) {
        try {
            // saveOrUpdate updates the row when the object's key matches a stored one and inserts
            // it otherwise.
            db.saveOrUpdate(rhythmInfo);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps one record per MAC. Copying the stored record's id onto item makes saveOrUpdate
     * overwrite that row instead of inserting a second one. Null is ignored.
     */
    public void saveOrUpdateMeshOneKey(MeshOneKey item) {
        if (item == null) {
            return;
        }
        MeshOneKey temp = findMeshOneKey(item.getMacs());
        if (temp != null) {
            item.setId(temp.getId());
        }

        try {
            db.saveOrUpdate(item);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty or null MAC returns null without a query; otherwise the first record with that MAC
     * string is returned.
     */
    public MeshOneKey findMeshOneKey(String macs) {
        if (!TextUtils.isEmpty(macs)) {
            try {
                return db.findFirst(Selector.from(MeshOneKey.class).where("meshdevice_mac_str", "=", macs));
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Loads every tune and fills its element list, with each element's effects, using the tune
     * timestamp as the key shared by the three tables. This costs one query per tune plus one per
     * element.
     */
    public List<MeshTune> findMeshTune() {
        List<MeshTune> list = new ArrayList<>();
        try {
            list = db.findAll(MeshTune.class);

            if (list != null) {
                for (MeshTune tune : list) {
                    List<MeshTuneElement> elements = findMeshElements(tune.getTimestamp(), true);
                    tune.getElementList().addAll(elements);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * An element belongs to a tune when its mesh_tune_timestamp equals the tune's. With
     * containEffect false the elements' effect lists are left unfilled.
     */
    public List<MeshTuneElement> findMeshElements(long timestamp, boolean containEffect) {
        List<MeshTuneElement> list = new ArrayList<>();
        try {
            WhereBuilder where = WhereBuilder.b("mesh_tune_timestamp", "=", timestamp);
            list = db.findAll(Selector.from(MeshTuneElement.class).where(where));

            if (list != null) {
                if (containEffect) {
                    for (MeshTuneElement element : list) {
                        List<MeshTuneEffect> effects = findMeshEffects(timestamp, element.getElementId());
                        element.getEffectList().addAll(effects);
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * An effect belongs to one element of one tune, so it is matched by both the tune timestamp
     * and the element id.
     */
    public List<MeshTuneEffect> findMeshEffects(long timestamp, int elementId) {
        List<MeshTuneEffect> list = new ArrayList<>();
        try {
            WhereBuilder where = WhereBuilder.b("mesh_tune_timestamp", "=", timestamp).and("mesh_tune_element_id", "=", elementId);
            list = db.findAll(Selector.from(MeshTuneEffect.class).where(where));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns only the tune row, without its elements, or null.
     */
    public MeshTune findMeshTune(long timestamp) {
        WhereBuilder where = WhereBuilder.b("mesh_tune_timestamp", "=", timestamp);
        try {
            return db.findFirst(Selector.from(MeshTune.class).where(where));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the tunes of one share by user name, also without their elements.
     */
    public List<MeshTune> findMeshTune(String meshName) {
        List<MeshTune> list = new ArrayList<>();

        WhereBuilder where = WhereBuilder.b("mesh_share_user_name", "=", meshName);
        try {
            list = db.findAll(Selector.from(MeshTune.class).where(where));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Rewrites a tune under a new key. Rows with the tune's current timestamp are deleted first,
     * then the tune, its elements and their effects are inserted again under the current time. For
     * example, a tune stored under 1000 and saved again at 5000 ends up with all its rows under
     * 5000, and a caller still holding 1000 will no longer find it.
     */
    public void saveMeshTune(MeshTune tune) {
        if (tune == null) {
            return;
        }
        deleteMeshTune(tune.getTimestamp());

        try {
            long timestamp = System.currentTimeMillis();

            tune.setTimestamp(timestamp);
            db.save(tune);

            List<MeshTuneElement> elements = tune.getElementList();
            for (MeshTuneElement element : elements) {
                // Clears the row id carried over from an earlier load before inserting. The
                // element id that links effects to their element is kept.
                element.setId(0);
                element.setTimestamp(timestamp);
                db.save(element);

                List<MeshTuneEffect> effects = element.getEffectList();
                for (int i = 0; i < effects.size(); i++) {
                    MeshTuneEffect effect = effects.get(i);
                    effect.setId(0);
                    effect.setTimestamp(timestamp);
                    db.save(effect);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the tune, element and effect rows that share this timestamp, in that order. One
     * WHERE clause serves all three tables because each has the mesh_tune_timestamp column.
     */
    public void deleteMeshTune(long timestamp) {
        WhereBuilder where = WhereBuilder.b("mesh_tune_timestamp", "=", timestamp);
        findMeshTune(timestamp);
        try {
            db.delete(MeshTune.class, where);
            db.delete(MeshTuneElement.class, where);
            db.delete(MeshTuneEffect.class, where);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /////////////-网关-///////////////

    public UserGateway getUserGateway() {
        // Ascending timestamp order returns the oldest gateway record, or null when there is none.
        try {
            return db.findFirst(Selector.from(UserGateway.class).orderBy("timestamp"));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public UserGateway getUserGateway(String username) {
        UserGateway ugw = null;
        try {
            // The username is matched against the mail column.
            WhereBuilder where = WhereBuilder.b("mail", "=", username);
            ugw = db.findFirst(Selector.from(UserGateway.class).where(where));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return ugw;
    }

    public void saveUserGateway(UserGateway ugw) {
        if (ugw == null) {
            return;
        }
        try {
            // saveOrUpdate lets the same gateway object be saved repeatedly without inserting
            // duplicates by key. Null is ignored.
            db.saveOrUpdate(ugw);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes only the named columns of the row that matches the object's key, for any mapped
     * entity. Errors are printed and swallowed.
     */
    public void update(Object object, String... strings) {
        try {
            db.update(object, strings);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
