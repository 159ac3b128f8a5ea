/*
 * Holds two int ids, a name id and an illustration image id, given at construction and changeable
 * through setters; it extends BaseBean.
 */
package com.lannedex.mesh.ble.bean;

public class MeshIllustrate extends BaseBean {


    private int nameId;
    private int illustrateImageId;

    public MeshIllustrate(int nameId, int illustrateImageId) {
        this.nameId = nameId;
        this.illustrateImageId = illustrateImageId;

    }

    public int getNameId() {
        return nameId;
    }

    public void setNameId(int nameId) {
        this.nameId = nameId;
    }


    public int getIllustrateImageId() {
        return illustrateImageId;
    }

    public void setIllustrateImageId(int illustrateImageId) {
        this.illustrateImageId = illustrateImageId;
    }
}
