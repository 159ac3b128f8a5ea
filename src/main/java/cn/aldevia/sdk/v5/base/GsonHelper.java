/*
 * Created once when the class loads; Gson instances are thread-safe, so every caller can share
 * this one.
 */
package cn.aldevia.sdk.v5.base;

import com.google.gson.Gson;

/**
 * One shared Gson for the SDK's JSON bodies.
 */
public class GsonHelper {

    private static final Gson DEFAULT_GSON = new Gson();

    public static Gson getDefaultGson() {
        return DEFAULT_GSON;
    }
}
