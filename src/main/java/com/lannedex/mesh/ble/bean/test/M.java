/*
 * Generic holder of one package-private field whose type extends D.
 */
package com.lannedex.mesh.ble.bean.test;

public class M<T extends D> {

    T targer;
}
