package com.lannedex.ble.lib;

/**
 * 资源文件
 */
public final class R {
}
