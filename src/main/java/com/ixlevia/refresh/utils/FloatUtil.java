package com.ixlevia.refresh.utils;

public class FloatUtil {
    private static final float EPSILON = 0.00001f;

    public static boolean compareFloats(float f1, float f2) {
        // Absolute tolerance, wider than one float step for values up to about 100.
        return (Math.abs(f1 - f2) <= EPSILON);
    }
}
