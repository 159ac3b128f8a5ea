/*
 * Holds a null-tolerant byte array comparison for payloads that must match element by element.
 */
package com.lannedex.utils;

public class LeArrays {
    /**
     * 比较两个byte数组是否相同，如果两个数组都是null，则返回true
     *
     * @param array1
     * @param array2
     * @return 是否相同
     */
    public static boolean equals(byte[] array1, byte[] array2) {
        // The same reference, including both being null, returns true before any length check.
        if(array1 == array2) {
            return true;
        }
        if(array1 == null || array2 == null) {
            return false;
        }
        if(array1.length != array2.length) {
            return false;
        }
        int len = array1.length;
        for(int i = 0; i < len; i++) {
            if(array1[i] !=array2[i]) {
                return false;
            }
        }
        return true;
    }

}
