/*
 * Stores an atmosphere preset: a string resource id for its name, a color int, a level and a
 * drawable resource id. The xUtils annotations map it to the "Atmosphere" table, with id as the
 * key column. getDefaults builds the built-in presets. The class is Parcelable so presets can be
 * passed between components, with the id included.
 */
package com.lannedex.mesh.ble.bean;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.lannedex.mesh.ble.R;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.util.ArrayList;
import java.util.List;

@Table(name = "Atmosphere")
public class Atmosphere implements Parcelable {
    /**
     * Not set by either constructor, so it stays 0 until setId is called.
     */
    @Id
    private int id;
    /**
     * Holds a string resource id, not the text itself.
     */
    @Column(column = COLUMN_ATMOSPHERE_NAME_ID)
    private int nameId;
    @Column(column = COLUMN_ATMOSPHERE_COLOR)
    private int color;
    @Column(column = COLUMN_ATMOSPHERE_LEVEL)
    private int level;
    /**
     * Holds a drawable resource id.
     */
    @Column(column = COLUMN_ATMOSPHERE_RES_ID)
    private int resId;
    public static final String COLUMN_ATMOSPHERE_NAME_ID = "atmosphere_name_id";
    public static final String COLUMN_ATMOSPHERE_COLOR = "atmosphere_color";
    public static final String COLUMN_ATMOSPHERE_LEVEL = "atmosphere_level";
    public static final String COLUMN_ATMOSPHERE_RES_ID = "atmosphere_res_id";

    /**
     * Every field starts at 0; getDefaults fills presets in through the setters.
     */
    public Atmosphere() {
        this(0, 0, 0, 0);
    }

    /**
     * colorId is stored unchanged in color, so it takes a color int, not a resource id.
     */
    public Atmosphere(int nameId, int colorId, int level, int resId) {
        this.nameId = nameId;
        this.color = colorId;
        this.level = level;
        this.resId = resId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNameId() {
        return nameId;
    }

    public void setNameId(int nameId) {
        this.nameId = nameId;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    /**
     * Each call builds a new list of eight new instances, so a caller can edit them without
     * changing later results. Every preset has level 255.
     */
    public static List<Atmosphere> getDefaults() {
        List<Atmosphere> atmosphereList = new ArrayList<>();
        // The variable is reused, but each block assigns a fresh object first. Without that, the
        // same instance would be added eight times and end with the last block's values.
        Atmosphere atmosphere = new Atmosphere();
        atmosphere.setLevel(255);
        atmosphere.setNameId(R.string.lable_atmosphere1);
        // Color.parseColor turns "#RRGGBB" into an opaque ARGB int, for example "#01A0FA" becomes
        // 0xFF01A0FA.
        atmosphere.setColor(Color.parseColor("#01A0FA"));
        atmosphere.setResId(R.drawable.atmosphere1);
        atmosphereList.add(atmosphere);

        atmosphere = new Atmosphere();
        atmosphere.setLevel(255);
        atmosphere.setNameId(R.string.lable_atmosphere2);
        atmosphere.setColor(Color.parseColor("#FFA314"));
        atmosphere.setResId(R.drawable.atmosphere2);
        atmosphereList.add(atmosphere);

        atmosphere = new Atmosphere();
        atmosphere.setLevel(255);
        atmosphere.setNameId(R.string.lable_atmosphere3);
        atmosphere.setColor(Color.parseColor("#B0CF2B"));
        atmosphere.setResId(R.drawable.atmosphere3);
        atmosphereList.add(atmosphere);

        atmosphere = new Atmosphere();
        atmosphere.setLevel(255);
        atmosphere.setNameId(R.string.lable_atmosphere4);
        atmosphere.setColor(Color.parseColor("#FAB3B7"));
        atmosphere.setResId(R.drawable.atmosphere4);
        atmosphereList.add(atmosphere);

        atmosphere = new Atmosphere();
        atmosphere.setLevel(255);
        atmosphere.setNameId(R.string.lable_atmosphere5);
        atmosphere.setColor(Color.parseColor("#50C68C"));
        atmosphere.setResId(R.drawable.atmosphere5);
        atmosphereList.add(atmosphere);

        atmosphere = new Atmosphere();
        atmosphere.setLevel(255);
        atmosphere.setNameId(R.string.lable_atmosphere6);
        atmosphere.setColor(Color.parseColor("#EC0205"));
        atmosphere.setResId(R.drawable.atmosphere6);
        atmosphereList.add(atmosphere);

        atmosphere = new Atmosphere();
        atmosphere.setLevel(255);
        atmosphere.setNameId(R.string.lable_atmosphere7);
        atmosphere.setColor(Color.parseColor("#F15613"));
        atmosphere.setResId(R.drawable.atmosphere7);
        atmosphereList.add(atmosphere);

        atmosphere = new Atmosphere();
        atmosphere.setLevel(255);
        atmosphere.setNameId(R.string.lable_atmosphere8);
        atmosphere.setColor(Color.parseColor("#64b0e2"));
        atmosphere.setResId(R.drawable.atmosphere8);
        atmosphereList.add(atmosphere);


        return atmosphereList;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    /**
     * The database id is parcelled too, so an edited copy updates its own row. The write order here
     * must match the read order in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel order (id, nameId, resId, color, level) differs from the field declaration
        // order, so a new field must go into both methods at the same place.
        dest.writeInt(this.id);
        dest.writeInt(this.nameId);
        dest.writeInt(this.resId);
        dest.writeInt(this.color);
        dest.writeInt(this.level);
    }

    /**
     * Reads the fields in the same order writeToParcel wrote them: id, nameId, resId, color, level.
     */
    protected Atmosphere(Parcel in) {
        this.id = in.readInt();
        this.nameId = in.readInt();
        this.resId = in.readInt();
        this.color = in.readInt();
        this.level = in.readInt();
    }

    /**
     * Android looks up this public static CREATOR field to rebuild Atmosphere objects and arrays
     * from a Parcel.
     */
    public static final Parcelable.Creator<Atmosphere> CREATOR = new Parcelable.Creator<Atmosphere>() {
        @Override
        public Atmosphere createFromParcel(Parcel source) {
            return new Atmosphere(source);
        }

        @Override
        public Atmosphere[] newArray(int size) {
            return new Atmosphere[size];
        }
    };
}
