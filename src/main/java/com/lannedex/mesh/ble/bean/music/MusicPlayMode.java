/*
 * Int constants for playback actions, enforced through IntDef; values run from -1 for idle to 4,
 * so an int left at zero reads as play.
 */
package com.lannedex.mesh.ble.bean.music;

import android.support.annotation.IntDef;

@IntDef({MusicPlayMode.ACTION_PLAY, MusicPlayMode.ACTION_PLAYING, MusicPlayMode.ACTION_PAUSE, MusicPlayMode.ACTION_STOP, MusicPlayMode.ACTION_SUSPEND, MusicPlayMode.ACTION_IDLE})
public @interface MusicPlayMode {
    int ACTION_IDLE = -1;
    int ACTION_PLAY = 0;
    int ACTION_PLAYING = 1;
    int ACTION_PAUSE = 2;
    int ACTION_STOP = 3;
    int ACTION_SUSPEND = 4;
}
