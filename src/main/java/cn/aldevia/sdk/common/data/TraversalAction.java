package cn.aldevia.sdk.common.data;

/**
 * Called for each entry of a traversal; returning true ends the traversal.
 */
public interface TraversalAction<K, V> {

    boolean doAction(K key, V value);
}
