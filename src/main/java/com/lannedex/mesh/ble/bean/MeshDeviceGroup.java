/*
 * Holds a device address alongside a raw byte array of group ids, both public fields.
 */
package com.lannedex.mesh.ble.bean;

public class MeshDeviceGroup {
    public int addr;
    public byte[] groupIds;

    public MeshDeviceGroup(int addr, byte[] groupIds) {
        this.addr = addr;
        this.groupIds = groupIds;
    }
}
