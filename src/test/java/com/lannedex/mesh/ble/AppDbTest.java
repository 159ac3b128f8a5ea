/*
 * Checks AppDb's storage rules on the database file under AppConfig.FILE_SAVEPATH, which setUp
 * deletes so each test starts without one. The rules covered are: the newest share, lookups by
 * name or by name and key, a device saved again (same mesh and MAC) being updated rather than
 * added, groups and scenes kept per share, a delete that takes only its share's rows, and a rename
 * that writes only the name. It also checks the upgrade of a first-version device table, and an
 * old internal database that is kept when it cannot be moved. The device and share helpers build
 * rows whose MAC bytes and MAC string agree.
 */
package com.lannedex.mesh.ble;

import android.database.sqlite.SQLiteDatabase;

import com.lannedex.mesh.ble.bean.MeshDevice;
import com.lannedex.mesh.ble.bean.MeshGroup;
import com.lannedex.mesh.ble.bean.MeshScene;
import com.lannedex.mesh.ble.bean.MeshShare;
import com.lidroid.xutils.db.table.TableInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** AppDb's storage rules, on the database file the app keeps in external storage. */
@RunWith(RobolectricTestRunner.class)
public class AppDbTest {

    /**
     * One path for all tests, so a file left by one test would reach the next without the delete
     * in setUp.
     */
    private final File dbFile = new File(AppConfig.FILE_SAVEPATH + AppConfig.DB_NAME);

    @Before
    public void setUp() {
        dbFile.delete();
    }

    /**
     * The MAC is 1A AB 00 01 FF followed by last, and the string uses %02X for the same byte: last
     * = 1 gives "1A:AB:00:01:FF:01", and last = 0x20 gives "...:FF:20".
     */
    private static MeshDevice device(String meshName, int last, int shortAddr) {
        MeshDevice device = new MeshDevice();
        device.setFromUsername(meshName);
        device.setAddr(new byte[]{0x1A, (byte) 0xAB, 0, 1, (byte) 0xFF, (byte) last});
        device.setMacs(String.format("1A:AB:00:01:FF:%02X", last));
        device.setShortAddr(shortAddr);
        device.setMainType(0x04);
        return device;
    }

    /**
     * The timestamp is what getNewMeshShare is checked against: the share saved with the larger
     * one must come back as newest.
     */
    private static MeshShare share(String name, String key, long timestamp) {
        MeshShare share = new MeshShare(name, key);
        share.setTimestamp(timestamp);
        return share;
    }

    @Test
    public void savesAndFindsAShareWithItsDevicesAndGroups() {
        AppDb db = new AppDb(RuntimeEnvironment.getApplication());
        db.saveMeshShare(share("Home01", "1234", 1000));
        db.saveMeshShare(share("Home02", "5678", 2000));
        db.addMeshDevice(device("Home02", 1, 1));
        // the same light again (same mesh, same MAC) only moves to its new address
        db.addMeshDevice(device("Home02", 1, 5));
        db.saveGroups(MeshGroup.getGroups("Home02"));

        // Home02 was saved with timestamp 2000 and Home01 with 1000, so Home02 is expected.
        assertEquals("Home02", db.getNewMeshShare().getUserName());
        assertEquals("5678", db.getMeshShare("Home02", "5678").getUserKey());
        // The name matches but the key does not, which gives null rather than the Home02 share.
        assertNull(db.getMeshShare("Home02", "1234"));
        List<MeshDevice> devices = db.getMeshDevices("Home02");
        assertEquals(1, devices.size());
        // Still one row, now holding short address 5 from the second add instead of 1 from the
        // first.
        assertEquals(5, devices.get(0).getShortAddr());
        assertEquals(8, db.getGroups("Home02").size());
        // Devices are looked up by mesh name, and all of them were added under Home02.
        assertTrue(db.getMeshDevices("Home01").isEmpty());
    }

    @Test
    public void deletingAShareDeletesItsDevicesGroupsAndScenesOnly() {
        AppDb db = new AppDb(RuntimeEnvironment.getApplication());
        for (String mesh : new String[]{"Home01", "Home02"}) {
            db.saveMeshShare(share(mesh, "1234", 1000));
            db.addMeshDevice(device(mesh, 1, 1));
            db.saveGroups(MeshGroup.getGroups(mesh));
            db.saveScenes(MeshScene.getScenes(mesh));
        }

        // The single-argument getMeshShare finds the share by name alone; deleteMeshShare reports
        // success with true.
        assertTrue(db.deleteMeshShare(db.getMeshShare("Home01")));

        assertNull(db.getMeshShare("Home01"));
        assertTrue(db.getMeshDevices("Home01").isEmpty());
        assertTrue(db.getGroups("Home01").isEmpty());
        assertTrue(db.getScenes("Home01").isEmpty());
        // Home02's device, its 8 groups and its 10 scenes are untouched by the delete.
        assertEquals(1, db.getMeshDevices("Home02").size());
        assertEquals(8, db.getGroups("Home02").size());
        assertEquals(10, db.getScenes("Home02").size());
    }

    @Test
    public void renamingAShareWritesOnlyItsName() {
        AppDb db = new AppDb(RuntimeEnvironment.getApplication());
        db.saveMeshShare(share("Home01", "1234", 1000));

        // The edit carries a new key and timestamp as well as the name; the checks below show that
        // only the name is written.
        MeshShare edited = share("Home01", "9999", 5000);
        edited.setName("Kitchen");
        db.updateMeshShareName(edited);

        MeshShare stored = db.getMeshShare("Home01");
        assertEquals("Kitchen", stored.getName());
        assertEquals(1000, stored.getTimestamp());
        assertEquals("1234", stored.getUserKey());
    }

    @Test
    public void upgradeFromTheFirstVersionAddsTheMacAndGatewayColumns() {
        // The current table's create statement with the two newer columns cut out rebuilds the
        // first-version table. The replaced text must match createSql's exact wording, or the
        // columns stay and the upgrade is never exercised.
        String create = TableInfo.get(MeshDevice.class).createSql()
                .replace(", meshdevice_mac_str TEXT", "").replace(", meshdevice_gateway_mac BLOB", "");
        dbFile.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        old.execSQL(create);
        // This row has MAC bytes but no MAC string, which the upgrade has to fill in.
        old.execSQL("insert into MeshDevice (mesh_share_user_name, meshdevice_shortaddr, meshdevice_mac) values (?, ?, ?)",
                new Object[]{"Home01", 3, new byte[]{0x1A, (byte) 0xAB, 0, 1, (byte) 0xFF, 0x10}});
        // Setting the old version makes AppDb's open run its upgrade path from this schema.
        old.setVersion(20170626);
        old.close();

        AppDb db = new AppDb(RuntimeEnvironment.getApplication());
        // The upgrade derives the string from the stored bytes: 1A AB 00 01 FF 10 gives
        // "1A:AB:00:01:FF:10".
        assertEquals("1A:AB:00:01:FF:10", db.getMeshDevices("Home01").get(0).getMacs());

        MeshDevice behindGateway = device("Home01", 0x20, 4);
        behindGateway.setGatewayMacAddress(new byte[]{1, 2, 3, 4, 5, 6});
        db.addMeshDevice(behindGateway);
        // The new row comes second, after the migrated one, and its bytes survive in the gateway
        // column the upgrade added.
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6}, db.getMeshDevices("Home01").get(1).getGatewayMacAddress());
    }

    @Test
    public void theOldDatabaseIsKeptWhenItCannotBeMovedToTheSaveFolder() throws Exception {
        // The older location: the app's internal database folder rather than the save folder.
        File old = RuntimeEnvironment.getApplication().getDatabasePath(AppConfig.DB_NAME);
        old.getParentFile().mkdirs();
        SQLiteDatabase oldDb = SQLiteDatabase.openOrCreateDatabase(old, null);
        oldDb.execSQL(TableInfo.get(MeshShare.class).createSql());
        oldDb.execSQL("insert into MeshShare (mesh_share_user_name, mesh_share_user_key) values ('Home01', '1234')");
        oldDb.setVersion(20181210);
        oldDb.close();
        // a plain file stands where the save folder should be, so the copy cannot be made
        File folder = dbFile.getParentFile();
        for (File left : folder.listFiles()) {  // what the app's other runs left there
            left.delete();
        }
        folder.delete();
        // With a plain file at the save folder's path, no directory and no database can be made
        // there.
        assertTrue(folder.createNewFile());
        try {
            // AppDb has to try the move and fail; whatever it throws for the unopenable new
            // database is ignored.
            new AppDb(RuntimeEnvironment.getApplication());
        } catch (RuntimeException cannotOpen) {
            // the new database cannot be opened either
        }
        // The folder is restored so the next AppDb can move the old database this time.
        assertTrue(folder.delete() && folder.mkdirs());

        // The failed move left the old file in place, and the second AppDb still finds the share
        // stored in it.
        assertTrue(old.exists());
        assertEquals("1234", new AppDb(RuntimeEnvironment.getApplication()).getMeshShare("Home01").getUserKey());
    }
}
