/*
 * Keeps one plugin id and one plugin token per PluginTypeEnum constant; the interceptor reads both
 * and writes back each token it gets.
 */
package cn.aldevia.restful;

import cn.aldevia.restful.api.plugin.PluginTypeEnum;

/**
 * Plugin id and plugin token of each plugin type, for the plugin token interceptor.
 */
public interface XLinkPluginAuthProvider {

    String getPluginAppId(PluginTypeEnum pluginType);

    String getPluginAccessToken(PluginTypeEnum pluginType);

    void setPluginAccessToken(PluginTypeEnum pluginType, String accessToken);
}
