/*
 * Empty interface with no methods; implementing it adds no behavior of its own.
 */
package cn.aldevia.sdk.core;

public interface XLinkInterceptor {

}
