/*
 * Concrete subclass of D that adds no members.
 */
package com.lannedex.mesh.ble.bean.test;

public class A extends D {
}
