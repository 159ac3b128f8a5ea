package cn.aldevia.sdk.common.data;

import java.util.Iterator;
import java.util.Map;

/**
 * Like TraversalAction, with the live iterator so the entry can be removed through it; returning
 * true ends the traversal.
 */
public interface TraversalIteratorAction<K, V> {

    boolean doAction(Iterator<Map.Entry<K, V>> iterator, K key, V value);
}
