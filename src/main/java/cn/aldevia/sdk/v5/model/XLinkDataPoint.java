/*
 * Data point subclass that adds only constructors and a clone typed as XLinkDataPoint. The copy
 * constructor takes index, type and value from any core data point, then copies the rest through
 * applyInfo and the source's fromWhere.
 */
package cn.aldevia.sdk.v5.model;

import cn.aldevia.sdk.core.model.DataPointValueType;
import cn.aldevia.sdk.core.model.XLinkCoreDataPoint;

import org.jetbrains.annotations.NotNull;

public class XLinkDataPoint extends XLinkCoreDataPoint {

    public XLinkDataPoint(int index, DataPointValueType type) {
        super(index, type);
    }

    public XLinkDataPoint(int index, DataPointValueType type, Object value) {
        super(index, type, value);
    }

    public XLinkDataPoint(int index, int type) {
        super(index, type);
    }

    public XLinkDataPoint(@NotNull XLinkCoreDataPoint dp) {
        super(dp.getIndex(), dp.getType(), dp.getValue());
        applyInfo(dp);
        setFromWhere(dp.getFromWhere());
    }

    @Override
    public XLinkDataPoint clone() {
        return (XLinkDataPoint) super.clone();
    }
}
