/*
 * Keeps a list of raw M holders, seeded with one empty M at construction; the setter replaces the
 * whole list.
 */
package com.lannedex.mesh.ble.bean.test;

import java.util.ArrayList;
import java.util.List;

public class Z {
    private List<M> arrayList = new ArrayList();

    public Z() {
        M m = new M();
        arrayList.add(m);
    }

    public List<M> getArrayList() {
        return arrayList;
    }

    public void setArrayList(List<M> arrayList) {
        this.arrayList = arrayList;
    }
}
