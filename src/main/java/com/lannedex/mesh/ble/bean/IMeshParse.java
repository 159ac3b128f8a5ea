package com.lannedex.mesh.ble.bean;

/**
 * MESH_DATE_KEY is an interface constant, so the same array instance is shared by every
 * implementation.
 */
public interface IMeshParse<T> {
        // 256-byte mesh data key table
        byte[] MESH_DATE_KEY = new byte[256];
        /**
         * Implementations take a value of type T through encrypt and produce one through encode.
         */
        void encrypt(T t);
        T encode();
}
