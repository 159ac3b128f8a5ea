/*
 * Int constants for music loop modes, enforced through IntDef; the four values are distinct powers
 * of two, from 1 to 8.
 */
package com.lannedex.mesh.ble.bean.music;

import android.support.annotation.IntDef;

@IntDef({MusicLoopMode.LOOP_MODE_IDLE, MusicLoopMode.LOOP_MODE_SINGLE, MusicLoopMode.LOOP_MODE_RANDOM, MusicLoopMode.LOOP_MODE_LIST})
public @interface MusicLoopMode {
    //不循环
    int LOOP_MODE_IDLE = 1;
    //单首循环
    int LOOP_MODE_SINGLE = 2;
    //随机播放
    int LOOP_MODE_RANDOM = 4;
    //顺序播放
    int LOOP_MODE_LIST = 8;
}
