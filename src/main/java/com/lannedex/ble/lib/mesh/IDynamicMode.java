/*
 * Holds integer action codes for dynamic modes as annotation constants. The codes fall into three
 * ranges: 1 to 5, 17 to 20 and 33 to 40. The annotation declares no elements, so it only serves as
 * a holder for these values.
 */
package com.lannedex.ble.lib.mesh;

public @interface IDynamicMode {
    int ACTION_DYNAMIC_MODE_KFR = 5;
    int ACTION_DYNAMIC_MODE_COLOR_RANDOM = 4;
    int ACTION_DYNAMIC_MODE_RBG = 2;
    int ACTION_DYNAMIC_MODE_COLOR_FUL = 3;
    int ACTION_DYNAMIC_MODE_COLOR_SINGLE = 1;

    int ACTION_DYNAMIC_MODE_BUNCH_SPARKLERS = 20;
    int ACTION_DYNAMIC_MODE_BUNCH_RANDOM = 19;
    int ACTION_DYNAMIC_MODE_BUNCH_SMOOTH = 18;
    int ACTION_DYNAMIC_MODE_BUNCH_JUMP = 17;

    int ACTION_DYNAMIC_MODE_BELT_MARQUEE = 33;
    int ACTION_DYNAMIC_MODE_BELT_INTERLACE = 34;
    int ACTION_DYNAMIC_MODE_BELT_COLORS = 35;
    int ACTION_DYNAMIC_MODE_BELT_METEOR = 36;

    int ACTION_DYNAMIC_MODE_BELT_SMOOTH = 37;
    int ACTION_DYNAMIC_MODE_BELT_JUMP = 38;
    int ACTION_DYNAMIC_MODE_BELT_PILE = 39;
    int ACTION_DYNAMIC_MODE_BELT_RANDOM = 40;
}
