/*
 * Models one element of a tune: a target (a group, scene or device) plus the list of effects
 * played on it. Only the element id, type code and short address are stored as table columns. The
 * target and effect list live in memory only. The timestamp field comes from MeshTuneBase. Effects
 * are looked up and removed by their unique key, and changeEffectId pushes the element's id down
 * into every effect it holds so that both stay in step.
 */
package com.lannedex.mesh.ble.bean.tune;

import com.lannedex.mesh.ble.bean.BaseBean;
import com.lannedex.mesh.ble.bean.MeshDevice;
import com.lannedex.mesh.ble.bean.MeshGroup;
import com.lannedex.mesh.ble.bean.MeshScene;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Table(name = "MeshTuneElement")
public class MeshTuneElement<T extends BaseBean> extends MeshTuneBase implements Serializable {

    public static final String COLUMN_MESH_TUNE_ELEMENT_ID = "mesh_tune_element_id";
    public static final String COLUMN_MESH_TUNE_ELEMENT_TYPE = "mesh_tune_element_type";
    public static final String COLUMN_MESH_TUNE_ELEMENT_ADDR = "mesh_tune_element_address";

    /**
     * Marked transient along with the effect list, so a row loaded from the table has no target
     * and no effects until they are set again.
     */
    @Transient
    private T target;

    @Transient
    private List<MeshTuneEffect> effectList;

    @Column(column = COLUMN_MESH_TUNE_ELEMENT_ID)
    private int elementId;

    @Column(column = COLUMN_MESH_TUNE_ELEMENT_TYPE)
    private int type;

    @Column(column = COLUMN_MESH_TUNE_ELEMENT_ADDR)
    private int shortAddr;

    /**
     * Keeps the given list as is, so a null list stays null until addEffect(MeshTuneEffect)
     * creates one.
     */
    public MeshTuneElement(T target, List<MeshTuneEffect> effectList, int elementId, int type, int shortAddr, long timestamp) {
        this.target = target;
        this.effectList = effectList;
        this.elementId = elementId;
        this.type = type;
        this.shortAddr = shortAddr;
        this.timestamp = timestamp;
    }

    /**
     * The type code and address follow the target's class: group gives 2 with the group id, scene
     * gives 3 with the scene id, device gives 0 with the device short address. For example, a
     * MeshGroup with group id 5 yields type 2 and shortAddr 5. A null or any other target leaves
     * both at 0.
     */
    public MeshTuneElement(T target, int elementId) {
        this(elementId);
        this.target = target;
        if (target instanceof MeshGroup) {
            type = 2;
            shortAddr = ((MeshGroup) target).getGroupId();
        } else if (target instanceof MeshScene) {
            type = 3;
            shortAddr = ((MeshScene) target).getSceneId();
        } else if (target instanceof MeshDevice) {
            type = 0;
            shortAddr = ((MeshDevice) target).getShortAddr();
        }
    }

    /**
     * Starts with an empty list, so findEffect, removeEffect and changeEffectId can iterate
     * without a null check.
     */
    public MeshTuneElement(int elementId) {
        this.elementId = elementId;
        this.effectList = new ArrayList<>();
    }

    public MeshTuneElement() {
        this(0);
    }

    public void addTarger(T t) {
        this.target = t;
    }

    public void addEffect(byte[] command) {
        if (effectList == null)
            effectList = new ArrayList<>();
    }

    public void addEffectScene(byte[] command) {
        if (effectList == null)
            effectList = new ArrayList<>();
    }

    /**
     * Null effects are ignored, and the list is created here if it was set to null.
     */
    public void addEffect(MeshTuneEffect effect) {
        if (effect == null) {
            return;
        }
        if (effectList == null)
            effectList = new ArrayList<>();

        effectList.add(effect);
    }

    public T getTarget() {
        return target;
    }

    public void setTarget(T target) {
        this.target = target;
    }

    public List<MeshTuneEffect> getEffectList() {
        return effectList;
    }

    public void setEffectList(List<MeshTuneEffect> effectList) {
        this.effectList = effectList;
    }

    public int getElementId() {
        return elementId;
    }

    public void setElementId(int elementId) {
        this.elementId = elementId;
    }

    /**
     * Walks from the end so that removing index i does not shift entries not yet visited. Every
     * effect with a matching key is removed, not just the first. Throws NullPointerException if
     * the list or an effect's key is null.
     */
    public void removeEffect(String uniqueKey) {
        for (int i = effectList.size() - 1; i >= 0; i--) {
            MeshTuneEffect effect = effectList.get(i);
            if (effect.getUniqueKey().equals(uniqueKey)) {
                effectList.remove(i);
            }
        }
    }

    /**
     * Returns the first effect with an equal key in list order, or null if none matches.
     */
    public MeshTuneEffect findEffect(String unionKey) {
        for (MeshTuneEffect effect : effectList) {
            if (effect.getUniqueKey().equals(unionKey)) {
                return effect;
            }
        }
        return null;
    }

    /**
     * MeshTuneFile calls this after building each element so that every effect's element id equals
     * its owner's id.
     */
    public void changeEffectId(int elementId) {
        this.setElementId(elementId);
        for (MeshTuneEffect effect : effectList) {
            effect.setElementId(elementId);
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getShortAddr() {
        return shortAddr;
    }

    public void setShortAddr(int shortAddr) {
        this.shortAddr = shortAddr;
    }
}
