/*
 * Int constants for tune types, enforced through IntDef: with music, without music, template and
 * auto, as powers of two from 1 to 8.
 */
package com.lannedex.mesh.ble.bean.tune;

import android.support.annotation.IntDef;

@IntDef({IMeshTuneMode.TYPE_MESH_TUNE_HAS_MUSIC, IMeshTuneMode.TYPE_MESH_TUNE_NO_MUSIC, IMeshTuneMode.TYPE_MESH_TUNE_TEMPLATE, IMeshTuneMode.TYPE_MESH_TUNE_AUTO})
public @interface IMeshTuneMode {
    int TYPE_MESH_TUNE_HAS_MUSIC = 1;
    int TYPE_MESH_TUNE_NO_MUSIC = 2;
    int TYPE_MESH_TUNE_TEMPLATE = 4;
    int TYPE_MESH_TUNE_AUTO = 8;
}
