package cn.aldevia.sdk.core.java.inner;

/**
 * Mutable holder of two strings in public fields; the no-argument constructor leaves both null.
 */
public final class StringPair {
    public String first;
    public String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public StringPair() {
    }
}
