package cn.aldevia.sdk.common.data;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Thread-safe keyed store with filters, traversals and change listeners. A null key or value is
 * never stored: get and containsKey of null find nothing, put with null does nothing.
 */
public abstract class AbsManager<K, V> {

    private final Map<K, V> mMap = new ConcurrentHashMap<>();
    private final Set<OnDataChangedListener<K, V>> mListeners = new CopyOnWriteArraySet<>();

    /**
     * Decides which values traverseFilterMap visits; all by default.
     */
    protected boolean isInnerDevice(V value) {
        return true;
    }

    public V get(K key) {
        return key == null ? null : mMap.get(key);
    }

    public boolean containsKey(K key) {
        return key != null && mMap.containsKey(key);
    }

    public int size() {
        return mMap.size();
    }

    /** A snapshot of the values. */
    public Collection<V> getValues() {
        return new ArrayList<>(mMap.values());
    }

    /** @return the value the key held before, or null */
    public V put(K key, V value) {
        if (key == null || value == null) {
            return null;
        }
        V old = mMap.put(key, value);
        for (OnDataChangedListener<K, V> listener : mListeners) {
            if (old == null) {
                listener.onDataAdd(key, value);
            } else {
                listener.onDataChanged(key, value);
            }
        }
        return old;
    }

    public V removeByKey(K key) {
        V old = key == null ? null : mMap.remove(key);
        if (old != null) {
            for (OnDataChangedListener<K, V> listener : mListeners) {
                listener.onDataRemove(key, old);
            }
        }
        return old;
    }

    /** Removes every entry holding this value and returns them. */
    public Collection<Map.Entry<K, V>> removeAllByValue(V value) {
        List<Map.Entry<K, V>> removed = new ArrayList<>();
        for (Map.Entry<K, V> entry : mMap.entrySet()) {
            if (entry.getValue().equals(value) && mMap.remove(entry.getKey(), entry.getValue())) {
                removed.add(new AbstractMap.SimpleImmutableEntry<>(entry));
            }
        }
        notifyBatchRemove(removed);
        return removed;
    }

    public void clear() {
        List<Map.Entry<K, V>> removed = new ArrayList<>();
        for (Map.Entry<K, V> entry : mMap.entrySet()) {
            if (mMap.remove(entry.getKey(), entry.getValue())) {
                removed.add(new AbstractMap.SimpleImmutableEntry<>(entry));
            }
        }
        notifyBatchRemove(removed);
    }

    public Collection<V> filterValues(Filterable<V> filter) {
        List<V> values = new ArrayList<>();
        for (V value : mMap.values()) {
            if (filter.isMatch(value)) {
                values.add(value);
            }
        }
        return values;
    }

    public V filterFirstValueByValue(Filterable<V> filter) {
        for (V value : mMap.values()) {
            if (filter.isMatch(value)) {
                return value;
            }
        }
        return null;
    }

    public K filterFirstKeyByValue(Filterable<V> filter) {
        for (Map.Entry<K, V> entry : mMap.entrySet()) {
            if (filter.isMatch(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    /** Visits a snapshot, so the action may change the store. */
    public void traverseAllMap(TraversalAction<K, V> action) {
        for (Map.Entry<K, V> entry : new ArrayList<>(mMap.entrySet())) {
            if (action.doAction(entry.getKey(), entry.getValue())) {
                return;
            }
        }
    }

    /** Like traverseAllMap, visiting only values that isInnerDevice accepts. */
    public void traverseFilterMap(TraversalAction<K, V> action) {
        for (Map.Entry<K, V> entry : new ArrayList<>(mMap.entrySet())) {
            if (isInnerDevice(entry.getValue()) && action.doAction(entry.getKey(), entry.getValue())) {
                return;
            }
        }
    }

    /** Visits the live map; entries removed through the iterator are not reported to listeners. */
    public void traverseIteratorAllMap(TraversalIteratorAction<K, V> action) {
        Iterator<Map.Entry<K, V>> iterator = mMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<K, V> entry = iterator.next();
            if (action.doAction(iterator, entry.getKey(), entry.getValue())) {
                return;
            }
        }
    }

    public void registerDataChangedListener(OnDataChangedListener<K, V> listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    public void unregisterDataChangedListener(OnDataChangedListener<K, V> listener) {
        mListeners.remove(listener);
    }

    private void notifyBatchRemove(Collection<Map.Entry<K, V>> removed) {
        if (!removed.isEmpty()) {
            for (OnDataChangedListener<K, V> listener : mListeners) {
                listener.onDataBatchRemove(removed);
            }
        }
    }
}
