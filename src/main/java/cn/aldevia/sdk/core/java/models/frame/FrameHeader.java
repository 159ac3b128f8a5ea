/*
 * Base for frames with a 1-byte frameType and a 2-byte frameLen. The self type T lets the setters
 * and build return the subclass, so calls can be chained. toString renders the JSON that putJson
 * and its overrides fill in.
 */
package cn.aldevia.sdk.core.java.models.frame;

import cn.aldevia.sdk.common.JsonBuilder;

import org.jetbrains.annotations.NotNull;

public abstract class FrameHeader<T extends FrameHeader> {
    public byte frameType;
    public short frameLen;

    public T setFrameType(byte type) {
        this.frameType = type;
        return (T) this;
    }

    public T setFrameLen(short length) {
        this.frameLen = length;
        return (T) this;
    }

    protected void putJson(@NotNull JsonBuilder builder) {
        builder.put("frameType", frameType).put("frameLen", frameLen);
    }

    @Override
    public String toString() {
        JsonBuilder builder = new JsonBuilder();
        putJson(builder);
        return builder.toString();
    }

    /**
     * 包头长度
     */
    public int getLength() {
        // 1 byte for frameType plus 2 for frameLen.
        return 3;
    }

    public T build() {
        return (T) this;
    }

}
