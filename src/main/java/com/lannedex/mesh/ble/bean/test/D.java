/*
 * Empty abstract base that bounds the type parameter of M.
 */
package com.lannedex.mesh.ble.bean.test;

public abstract class D {
}
