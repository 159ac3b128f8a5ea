/*
 * Pairing data made of an id and a key; toString joins them into brace-delimited text with id and
 * key labels.
 */
package cn.aldevia.sdk.v5.model;

import org.jetbrains.annotations.NotNull;

/**
 * 配网信息
 */
public class Pairing {
    public String id;
    public String key;

    public Pairing() {

    }

    public Pairing(@NotNull String id, @NotNull String key) {
        this.id = id;
        this.key = key;
    }

    @Override
    public String toString() {
        return "{\"id\":" + id + ",\"key\":" + key + "}";
    }
}
