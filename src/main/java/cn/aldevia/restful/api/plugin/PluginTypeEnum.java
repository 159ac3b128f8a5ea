/*
 * Chooses which plugin id and token the provider and interceptor use.
 */
package cn.aldevia.restful.api.plugin;

/**
 * The plugin services; each has its own plugin id (XLinkApiConfig) and plugin token.
 */
public enum PluginTypeEnum {
    ENVIRONMENTAL, FEEDBACK, OPERATE_MANAGER
}
