package cn.aldevia.sdk.common.handler;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * String and int values by key. toString and fromString turn it into text and back with the value
 * types kept, so it can travel inside a platform message.
 */
public class XBundle {

    private static final Gson GSON = new Gson();

    private final Map<String, String> strings = new HashMap<>();
    private final Map<String, Integer> ints = new HashMap<>();

    public XBundle putString(String key, String value) {
        strings.put(key, value);
        return this;
    }

    public XBundle putInt(String key, int value) {
        ints.put(key, value);
        return this;
    }

    public Object get(String key) {
        return strings.containsKey(key) ? strings.get(key) : ints.get(key);
    }

    /** Null for null text. */
    public static XBundle fromString(String text) {
        return text == null ? null : GSON.fromJson(text, XBundle.class);
    }

    @Override
    public String toString() {
        return GSON.toJson(this);
    }
}
