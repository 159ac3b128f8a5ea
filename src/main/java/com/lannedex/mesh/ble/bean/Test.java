/*
 * Holds four private float limits: a maximum weight and three maximum edge dimensions.
 */
package com.lannedex.mesh.ble.bean;

public class Test {

	private final static float MAX_WEIGHT = 20;

	private final static float MAX_EDGE_LENGTH = 18;

	private final static float MAX_EDGE_WIDTH = 14;

	private final static float MAX_EDGE_HEIGHT = 8;

}
