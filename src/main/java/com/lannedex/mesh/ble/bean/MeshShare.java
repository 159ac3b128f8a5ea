/*
 * A stored mesh network row, read and written through the xUtils ORM by its column annotations;
 * only the grade and the enable flag carry logic here.
 */
package com.lannedex.mesh.ble.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

/**
 * A mesh network ("region"): its mesh name and password, the name the user gave it, when it was
 * last used, and the grade this phone holds in it (the owner holds the high grade; a low-grade
 * share came from a QR code that may not be shared on). Devices, groups, scenes and tunes refer to
 * it through the same mesh_share_user_name column.
 */
@Table(name = "MeshShare")
public class MeshShare extends BaseBean {

    public static final int GRADE_LOW = 0;
    public static final int GRADE_HIGH = 1;

    @Column(column = "mesh_share_user_name")
    private String userName;
    @Column(column = "mesh_share_user_key")
    private String userKey;
    @Column(column = "mesh_share_name")
    private String name;
    @Column(column = "mesh_share_timestamp")
    private long timestamp;
    @Column(column = "mesh_share_grade")
    private int grade = GRADE_HIGH;
    /**
     * Whether the scanner looks for this mesh; every stored share is searched.
     */
    @Transient
    private boolean enable = true;

    public MeshShare() {
    }

    public MeshShare(String userName, String userKey) {
        this.userName = userName;
        this.userKey = userKey;
        // Stamped at creation; setTimestamp lets a later use move it forward.
        this.timestamp = System.currentTimeMillis();
    }

    public String getUserName() {
        return userName;
    }

    public String getUserKey() {
        return userKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public boolean isHighGrade() {
        // Any value other than GRADE_HIGH, including unknown ones, counts as low.
        return grade == GRADE_HIGH;
    }

    public boolean isEnable() {
        return enable;
    }
}
