/*
 * A concrete XLinkHeader with no fields of its own, so it can be instantiated directly.
 */
package cn.aldevia.sdk.core.java.models.xlink;

public class XLinkHeaderHolder extends XLinkHeader {
}
