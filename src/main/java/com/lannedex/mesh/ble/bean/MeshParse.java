/*
 * Two-way byte contract: parse fills an object and toParams serializes it back.
 */
package com.lannedex.mesh.ble.bean;

public interface MeshParse {
    void parse(byte ...values);

    byte[] toParams();
}
