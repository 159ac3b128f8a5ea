package cn.aldevia.sdk.common;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Process-wide bus of named events; post calls every listener of that name on the posting thread.
 */
public class SimpleEventBus {

    private static final SimpleEventBus INSTANCE = new SimpleEventBus();

    private final Map<String, Set<EventListener>> mListeners = new ConcurrentHashMap<>();

    public static SimpleEventBus getInstance() {
        return INSTANCE;
    }

    public void subscribeEvent(String event, EventListener listener) {
        Set<EventListener> listeners = mListeners.get(event);
        if (listeners == null) {
            synchronized (mListeners) {
                listeners = mListeners.get(event);
                if (listeners == null) {
                    listeners = new CopyOnWriteArraySet<>();
                    mListeners.put(event, listeners);
                }
            }
        }
        listeners.add(listener);
    }

    public void unsubscribeEvent(String event, EventListener listener) {
        Set<EventListener> listeners = mListeners.get(event);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public void post(String event, Object sender) {
        Set<EventListener> listeners = mListeners.get(event);
        if (listeners != null) {
            for (EventListener listener : listeners) {
                listener.onEvent(event, sender);
            }
        }
    }

    public interface EventListener {
        void onEvent(String event, Object sender);
    }
}
