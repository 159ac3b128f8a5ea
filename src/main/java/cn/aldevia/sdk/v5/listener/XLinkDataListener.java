package cn.aldevia.sdk.v5.listener;

import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.model.XLinkDataPoint;

import java.util.List;

/**
 * data change listener
 */
public interface XLinkDataListener {


    /**
     * 监听 data change callback
     *
     * @param dataPointList data list
     */
    void onDataPointUpdate(XDevice device, List<XLinkDataPoint> dataPointList);

}
