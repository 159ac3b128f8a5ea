/*
 * A single constant, so every data point update is delivered.
 */
package cn.aldevia.sdk.v5.manager;

/**
 * which data point updates reach the data listener
 */
public enum XLinkDataPointPolicy {
    NOTIFY_ALL
}
