/*
 * Defines models that parse from and write to a ByteBuffer, report their full and minimum lengths,
 * add nested parserables to a given collection, and build a T.
 */
package cn.aldevia.sdk.core.java.model.parse;

import java.nio.ByteBuffer;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public interface Parserable<T> {
    void parseModel(@NotNull ByteBuffer byteBuffer) throws Exception;
    int getPacketLength();
    void getSubParserables(@NotNull Collection<Parserable> builders);
    int getLeastLength();
    T build();
    void toByte(@NotNull ByteBuffer byteBuffer) throws Exception;
}
