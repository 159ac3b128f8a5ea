package cn.aldevia.sdk.v5.manager;

/**
 * A simple <code>Pair</code> class.
 * @param <F> the first parameter type
 * @param <S> the second parameter type
 */
public final class Pair <F, S> {

    /**
     * Public mutable fields. The no-arg constructor leaves both null.
     */
    public F first;
    public S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public Pair() { }

}
