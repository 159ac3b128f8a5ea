/*
 * Holds the library version string reported by XLinkRestful.getVersion.
 */
package cn.aldevia.restful;

public class RestfulBuildConfig {
    public static final String VERSION_NAME = "0.0.0.8";
}
