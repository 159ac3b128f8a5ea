/*
 * Describes one selectable dynamic lighting mode as a drawable resource, a string resource and a
 * numeric mode id, stored in the Dynamic table through xUtils DB annotations. The static factories
 * build fresh lists of these entries for different pickers: general defaults with ids 1 to 4,
 * bunch modes 17 to 20 and belt modes 33 to 40. Because the class is Serializable, an entry can be
 * passed between screens alongside the BUNDLE_DYNAMIC key.
 */
package com.lannedex.mesh.ble.bean;

import com.lannedex.mesh.ble.R;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Table(name = "Dynamic")
public class Dynamic implements Serializable{

    public static final String BUNDLE_DYNAMIC = "bundle_dynamic";

    /**
     * Column names are kept as constants so the annotations below and any query against the table
     * use the same spelling.
     */
    public static final String COLUMN_DYNAMIC_RES_ID  = "dynamic_res_id";
    public static final String COLUMN_DYNAMIC_NAME_ID = "dynamic_name_id";
    public static final String COLUMN_DYNAMIC_MODE_ID = "dynamic_mode_id";

    /**
     * Primary key; it stays 0 after construction until set, since the constructor never assigns
     * it.
     */
    @Id
    private int id;

    @Column(column = COLUMN_DYNAMIC_RES_ID)
    private int imgResId;

    @Column(column = COLUMN_DYNAMIC_NAME_ID)
    private int nameId;

    @Column(column = COLUMN_DYNAMIC_MODE_ID)
    private int modeId;

    public Dynamic(int imgResId, int nameId, int modeId) {
        this.imgResId = imgResId;
        this.nameId = nameId;
        this.modeId = modeId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getImgResId() {
        return imgResId;
    }

    public void setImgResId(int imgResId) {
        this.imgResId = imgResId;
    }

    public int getNameId() {
        return nameId;
    }

    public void setNameId(int nameId) {
        this.nameId = nameId;
    }

    public int getModeId() {
        return modeId;
    }

    public void setModeId(int modeId) {
        this.modeId = modeId;
    }

    /**
     * With showAll false the list holds only mode 1; with true it holds the same four entries, in
     * the same order, as getDefaults(). Each call returns a new mutable list of new objects.
     */
    public static List<Dynamic> getDefaults(boolean showAll) {
        List<Dynamic> dynamics = new ArrayList<>();
        dynamics.add(new Dynamic(R.drawable.selector_btn_dynamic1, R.string.lable_dynamic1, 1));

        if (showAll) {
            dynamics.add(new Dynamic(R.drawable.selector_btn_dynamic2, R.string.lable_dynamic2, 2));
            dynamics.add(new Dynamic(R.drawable.selector_btn_dynamic3, R.string.lable_dynamic3, 3));
            dynamics.add(new Dynamic(R.drawable.selector_btn_dynamic4, R.string.lable_dynamic4, 4));
        }

        return dynamics;
    }

    public static List<Dynamic> getDefaults() {
        List<Dynamic> dynamics = new ArrayList<>();
        dynamics.add(new Dynamic(R.drawable.selector_btn_dynamic1, R.string.lable_dynamic1, 1));
        dynamics.add(new Dynamic(R.drawable.selector_btn_dynamic2, R.string.lable_dynamic2, 2));
        dynamics.add(new Dynamic(R.drawable.selector_btn_dynamic3, R.string.lable_dynamic3, 3));
        dynamics.add(new Dynamic(R.drawable.selector_btn_dynamic4, R.string.lable_dynamic4, 4));
        return dynamics;
    }

    public static List<Dynamic> getBunchModes() {
        List<Dynamic> dynamics = new ArrayList<>();
        // Display order is 18, 17, 19, 20, so list position does not follow mode id order.
        dynamics.add(new Dynamic(R.drawable.icon_dynamic_mode_smooth, R.string.dynamic_mode_smooth, 18));
        dynamics.add(new Dynamic(R.drawable.icon_dynamic_mode_jump, R.string.dynamic_mode_jump, 17));
        dynamics.add(new Dynamic(R.drawable.icon_dynamic_mode_random, R.string.dynamic_mode_random, 19));
        dynamics.add(new Dynamic(R.drawable.icon_dynamic_mode_bunch_sparklers, R.string.dynamic_mode_bunch_sparklers, 20));
        return dynamics;
    }

    public static List<Dynamic> getBeltModes() {
        List<Dynamic> dynamics = new ArrayList<>();
        dynamics.add(new Dynamic(R.drawable.icon_dynamic_mode_belt_marquee, R.string.dynamic_mode_belt_marquee, 33));
        dynamics.add(new Dynamic(R.drawable.icon_dynamic_mode_belt_wave, R.string.dynamic_mode_belt_interlace, 34));
        dynamics.add(new Dynamic(R.drawable.icon_dynamic_mode_belt_gap, R.string.dynamic_mode_belt_color, 35));
        dynamics.add(new Dynamic(R.drawable.icon_dynamic_mode_belt_meteor, R.string.dynamic_mode_belt_meteor, 36));
        // Smooth and jump reuse the bunch icons and labels but carry ids 37 and 38 instead of 18
        // and 17, so the same label maps to a different id depending on which list it came from.
        dynamics.add(new Dynamic(R.drawable.icon_dynamic_mode_smooth, R.string.dynamic_mode_smooth, 37));
        dynamics.add(new Dynamic(R.drawable.icon_dynamic_mode_jump, R.string.dynamic_mode_jump, 38));
        dynamics.add(new Dynamic(R.drawable.icon_dynamic_mode_belt_pile, R.string.dynamic_mode_belt_pile, 39));
        dynamics.add(new Dynamic(R.drawable.icon_dynamic_mode_random, R.string.dynamic_mode_belt_random, 40));
        return dynamics;
    }
}
