/*
 * Models a light group: the group id, name and sharing user are stored through xUtils columns,
 * while the member short addresses live in a @Transient list that starts empty after construction
 * or loading. Groups use base type 2 and always start on at level 0x7F. Ids 0x8001 to 0x8008 are
 * the numbered groups that getGroups creates and that getName(Context) numbers. getAllMeshGroup
 * makes an entry with id 0xFFFF that shows the all-lights icon.
 */
package com.lannedex.mesh.ble.bean;

import android.content.Context;

import com.lannedex.mesh.ble.R;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Table(name = "MeshGroup")
public class MeshGroup extends BaseDevice {

    public static final String TABLE_MESH_GROUP = "MeshGroup";
    public static final String COLUMN_MESHGROUP_ID = "meshgroup_id";
    public static final String COLUMN_MESHGROUP_NAME = "meshgroup_name";


    /***
     * 分享用户
     */
    @Column(column = "mesh_share_user_name")
    private String fromUsername;
    @Column(column = COLUMN_MESHGROUP_ID)
    private int groupId;
    @Transient
    private List<Integer> deviceArray = new ArrayList<>();
    @Column(column = COLUMN_MESHGROUP_NAME)
    private String groupName;

    /**
     * The argument is not read; every group starts with state 1 and level 0x7F.
     */
    public MeshGroup(int state) {
        super(2);
        this.state = 1;
        this.level = 0x7F;
        deviceArray = new ArrayList<>();
        groupName = null;
    }

    public MeshGroup() {
        this(0);
    }

    public int getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * Creates eight groups with ids 0x8001 to 0x8008, all on at level 0x7F and tagged with the
     * given user name.
     */
    public static List<MeshGroup> getGroups(String userName) {
        List<MeshGroup> groupList = new ArrayList<>();
        for (int index = 0; index < 8; index++) {
            MeshGroup group = new MeshGroup();
            group.setGroupId(0x8000 + 0x01 + index);
            group.setLevel(0x7F);
            group.setState(1);
            group.setFromUsername(userName);
            groupList.add(group);
        }
        return groupList;
    }

    public List<Integer> getDeviceArray() {
        return deviceArray;
    }

    public void setDeviceArray(List<Integer> deviceArray) {
        this.deviceArray = deviceArray;
    }

    /**
     * Copies the list into a new int array; the length is 0 when the list is empty.
     */
    public int[] getDeviceArrays() {
        int[] deviceArray = new int[this.deviceArray.size()];
        for (int index = 0; index < this.deviceArray.size(); index++) {
            deviceArray[index] = this.deviceArray.get(index);
        }
        return deviceArray;
    }

    public void addDeviceAddr(int shortAddr) {
        deviceArray.add(shortAddr);
    }

    /**
     * Integer.valueOf makes this remove(Object), which removes the first entry equal to the
     * address; an int argument would instead remove by index.
     */
    public void removeDeviceAddr(int shortAddr) {
        deviceArray.remove(Integer.valueOf(shortAddr));
    }

    /**
     * Recreates the list if setDeviceArray left it null, so later adds do not fail.
     */
    public void clearDevices() {
        if (deviceArray == null)
            deviceArray = new ArrayList<>();
        deviceArray.clear();
    }

    public String getFromUsername() {
        return fromUsername;
    }

    public void setFromUsername(String fromUsername) {
        this.fromUsername = fromUsername;
    }

    /**
     * Appends the group number to the group label for ids 0x8001 to 0x8008, so 0x8003 becomes the
     * label followed by "3". Any other id gets the plain label.
     */
    @Override
    public String getName(Context context) {
        String group = context.getResources().getString(R.string.lable_group);
        if (groupId >= (0x8000 + 0x01) &&
                groupId <= (0x8000 + 0x08)) {
            group = String.format(Locale.getDefault(), "%s%d", group, (groupId - 0x8000));
        }
        return group;
    }

    /**
     * Builds the group entry with id 0xFFFF, which keeps the plain label from getName(Context).
     */
    public static MeshGroup getAllMeshGroup() {
        MeshGroup group = new MeshGroup();
        group.setType(2);
        group.setState(1);
        group.setLevel(0x7F);
        group.setGroupId(0xFFFF);
        return group;
    }

    /**
     * Every group shows the all-lights icon, whatever its id.
     */
    @Override
    public int getIcon() {
        return R.drawable.icon_light_all;
    }
}
