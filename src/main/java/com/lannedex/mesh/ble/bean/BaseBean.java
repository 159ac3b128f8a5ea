/*
 * Base for serializable beans. It has a long id that xUtils maps as the key column. Two @Transient
 * fields, a delay id and a delay start time in milliseconds, both 0 by default, stay in memory and
 * are not stored as columns.
 */
package com.lannedex.mesh.ble.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;

/**
 * 数据库
 */
public abstract class BaseBean implements Serializable {

    @Id
    protected long id;

    @Transient
    protected int delayId = 0;

    @Transient
    protected long delayStartMillisecond = 0;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getDelayId() {
        return delayId;
    }

    public void setDelayId(int delayId) {
        this.delayId = delayId;
    }

    public long getDelayStartMillisecond() {
        return delayStartMillisecond;
    }

    public void setDelayStartMillisecond(long delayStartMillisecond) {
        this.delayStartMillisecond = delayStartMillisecond;
    }
}
