/*
 * Keeps one shared set of server URL, port, data point count and plugin ids, created on the first
 * getInstance call through a holder class; defaultConfig returns that same instance. Every caller
 * sees this one instance, so the data point count set here before XLinkRestful.init is what the
 * shorter init overloads pass on.
 */
package cn.aldevia.restful;

import cn.aldevia.restful.api.plugin.PluginTypeEnum;

import java.util.HashMap;
import java.util.Map;

public class XLinkApiConfig {
    public static final int DEFAULT_SERVER_PORT = 443;
    public static final int DEFAULT_MAX_DATA_POINT_NUMBER = 200;
    public static final String DEFAULT_SERVER_URL = "https://api.iot-cloud.example";

    private String mServerUrl = DEFAULT_SERVER_URL;

    private int mServerPort = DEFAULT_SERVER_PORT;

    private int mDataPointCount = DEFAULT_MAX_DATA_POINT_NUMBER;

    private Map<PluginTypeEnum, String> mPluginIdMap = new HashMap<>();

    public String getServerUrl() {
        return mServerUrl;
    }

    public void setServerUrl(String serverUrl) {
        // Drops one trailing slash, so a URL ending in "/api/" is stored ending in "/api"; a
        // second trailing slash would remain, and a null argument throws.
        if (serverUrl.endsWith("/")) {
            mServerUrl = serverUrl.substring(0, serverUrl.length() - 1);
        } else {
            mServerUrl = serverUrl;
        }
    }

    public int getServerPort() {
        return mServerPort;
    }

    public void setServerPort(int serverPort) {
        this.mServerPort = serverPort;
    }

    /**
     * Joins URL and port with a colon; with the defaults this yields the default URL followed by
     * ":443".
     */
    public String getServerHost() {
        return mServerUrl + ":" + mServerPort;
    }

    public int getDataPointCount() {
        return mDataPointCount;
    }

    public void setDataPointCount(int dataPointCount) {
        this.mDataPointCount = dataPointCount;
    }

    public String getPluginId(PluginTypeEnum pluginTypeEnum) {
        if (pluginTypeEnum == null) {
            return null;
        }
        return mPluginIdMap.get(pluginTypeEnum);
    }

    /**
     * A null type is skipped on set and gives null on get; a null pluginId is stored as given.
     */
    public void setPluginId(PluginTypeEnum pluginTypeEnum, String pluginId) {
        if (pluginTypeEnum == null) {
            return;
        }
        mPluginIdMap.put(pluginTypeEnum, pluginId);
    }

    /**
     * Merges into the existing map, overwriting entries for the same type; unlike setPluginId, it
     * does not filter out a null key.
     */
    public void setPluginIds(Map<PluginTypeEnum, String> pluginIds) {
        mPluginIdMap.putAll(pluginIds);
    }

    private static class LazyHolder {
        private static final XLinkApiConfig INSTANCE = new XLinkApiConfig();
    }

    public static XLinkApiConfig getInstance() {
        return LazyHolder.INSTANCE;
    }

    public static XLinkApiConfig defaultConfig() {
        return getInstance();
    }
}
