package cn.aldevia.sdk.v5.listener;

import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.model.XLinkDataPoint;

import java.util.List;

/**
 * 外部关心 dpi 数据变更
 */
public interface XLinkDataPointObserver {

    /**
     * 观察 data change callback
     * @param dataPointList data list
     */
    void onDataPointUpdate(XDevice device, int type, List<XLinkDataPoint> dataPointList);

}
