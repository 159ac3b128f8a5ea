package com.ixlevia.refresh.utils;

public class FloatUtil {
    private static final float EPSILON = 0.00000001f;

    public static boolean compareFloats(float f1, float f2) {
        // Absolute tolerance only; values larger than about 1 differ by more than this per ulp, so
        // nearly equal floats still compare false.
        return (Math.abs(f1 - f2) <= EPSILON);
    }
}
