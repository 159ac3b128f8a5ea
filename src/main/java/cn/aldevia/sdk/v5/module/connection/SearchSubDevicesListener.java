/*
 * Receives the found sub-devices as a list rather than one at a time.
 */
package cn.aldevia.sdk.v5.module.connection;

import cn.aldevia.sdk.v5.model.XDevice;

import java.util.List;

/**
 * sub devices found by a gateway scan
 */
public interface SearchSubDevicesListener {

    void onSearchResult(List<XDevice> devices);
}
