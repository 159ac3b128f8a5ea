/*
 * The shared base of tune rows, keeping the timestamp column that ties a tune to its elements and
 * effects.
 */
package com.lannedex.mesh.ble.bean.tune;

import com.lannedex.mesh.ble.bean.BaseBean;
import com.lidroid.xutils.db.annotation.Column;

/**
 * Common row of the tune tables: a tune, its elements and their effects all carry the tune's
 * timestamp, which keys them together.
 */
public abstract class MeshTuneBase extends BaseBean {

    /**
     * Subclasses must set the same value on every row belonging to one tune.
     */
    @Column(column = "mesh_tune_timestamp")
    protected long timestamp;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
