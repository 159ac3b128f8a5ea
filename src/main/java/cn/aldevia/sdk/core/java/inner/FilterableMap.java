/*
 * Read access to a key-value store that is searched with Filterable predicates. The filter methods
 * are declared to return non-null collections of matches, and the find methods return a single
 * entry, value or key, or null.
 */
package cn.aldevia.sdk.core.java.inner;

import cn.aldevia.sdk.common.data.Filterable;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FilterableMap<K, V> {
    @NotNull
    Collection<Map.Entry<K, V>> filterEntries(@NotNull Filterable<Map.Entry<K, V>> filter);

    @NotNull
    Collection<V> filterValues(@NotNull Filterable<V> filter);

    @NotNull
    Collection<V> filterValuesByKey(@NotNull Filterable<K> filter);

    @Nullable
    Map.Entry<K, V> findEntry(@NotNull Filterable<Map.Entry<K, V>> filter);

    /**
     * Tests the key but returns the value; findKey does the reverse and tests the value to return
     * the key.
     */
    @Nullable
    V findValue(@NotNull Filterable<K> filter);

    @Nullable
    K findKey(@NotNull Filterable<V> filter);

    @NotNull
    Set<K> keys();

    @NotNull
    Collection<V> values();

    boolean containsKey(K key);

    boolean containsValue(V value);

    @Nullable
    V getValue(K key);

    int size();
}
