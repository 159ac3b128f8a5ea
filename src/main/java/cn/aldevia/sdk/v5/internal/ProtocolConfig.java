/*
 * Deprecated class with no members, so it carries no configuration at all.
 */
package cn.aldevia.sdk.v5.internal;

@Deprecated
public class ProtocolConfig {

}
