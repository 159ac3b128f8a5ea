/*
 * The GATT service and characteristic UUIDs, each parsed once into a UUID when the enum loads.
 */
package com.lannedex.ble.lib.mesh;

import java.util.UUID;

/**
 * The mesh light's GATT service and the characteristics MeshController uses.
 */
public enum MeshUuid {
    SERVICE("00010203-0405-0607-0809-0a0b0c0d1910"),
    CHARACTERISTIC_NOTIFY("00010203-0405-0607-0809-0a0b0c0d1911"),
    CHARACTERISTIC_COMMAND("00010203-0405-0607-0809-0a0b0c0d1912"),
    CHARACTERISTIC_PAIR("00010203-0405-0607-0809-0a0b0c0d1914");

    public final UUID value;

    MeshUuid(String uuid) {
        // UUID.fromString throws IllegalArgumentException on a malformed string, so a bad constant
        // fails when the enum class first loads.
        this.value = UUID.fromString(uuid);
    }
}
