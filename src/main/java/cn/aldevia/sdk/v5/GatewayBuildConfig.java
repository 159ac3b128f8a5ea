/*
 * Holds the gateway build's version name as one compile-time string constant.
 */
package cn.aldevia.sdk.v5;

public class GatewayBuildConfig {
    public static final String VERSION_NAME = "GFULL.6.0.0.21";
}
