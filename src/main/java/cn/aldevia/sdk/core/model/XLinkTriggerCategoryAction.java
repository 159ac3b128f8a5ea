/*
 * An action holding a category id and a map from pid strings to data point lists, filled with
 * addTarget or setTargetDataPoints. update takes over the fields of another action of this class,
 * and clone rebuilds the map with cloned data points.
 */
package cn.aldevia.sdk.core.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class XLinkTriggerCategoryAction implements XLinkTriggerAction {

    private int mCategoryId;

    /**
     * Null until addTarget or setTargetDataPoints supplies a map.
     */
    private Map<String,List<XLinkCoreDataPoint>> mTargetDataPoints;

    public XLinkTriggerCategoryAction(int categoryId) {
        mCategoryId = categoryId;
    }

    /**
     * Creates a HashMap on first use; a pid already present has its list replaced, not merged.
     */
    public XLinkTriggerCategoryAction addTarget(@NotNull String pid, @NotNull List<XLinkCoreDataPoint> dp) {
        if (mTargetDataPoints == null) {
            mTargetDataPoints = new HashMap<>();
        }
        mTargetDataPoints.put(pid,dp);
        return this;
    }

    /**
     * Stores the caller's map without copying; null is allowed and clears all targets.
     */
    public XLinkTriggerCategoryAction setTargetDataPoints(Map<String, List<XLinkCoreDataPoint>> dataPoints) {
        this.mTargetDataPoints = dataPoints;
        return this;
    }

    public XLinkTriggerCategoryAction setCategoryId(int categoryId) {
        this.mCategoryId = categoryId;
        return this;
    }

    public int getCategoryId() {
        return mCategoryId;
    }

    public Map<String,List<XLinkCoreDataPoint>> getTargetDataPoints() {
        return mTargetDataPoints;
    }

    /**
     * Accepts only another XLinkTriggerCategoryAction; any other action type or null returns
     * false, since isInstance is false for null. Without autoClone this action shares the other's
     * map afterwards.
     */
    @Override
    public boolean update(XLinkTriggerAction action, boolean autoClone) {
        if (XLinkTriggerCategoryAction.class.isInstance(action)) {
            XLinkTriggerCategoryAction _newAction = (XLinkTriggerCategoryAction) action;
            _newAction = autoClone ? _newAction.clone() : _newAction;
            this.mCategoryId = _newAction.mCategoryId;
            this.mTargetDataPoints = _newAction.mTargetDataPoints;
            return true;
        }
        return false;
    }

    @Override
    public @NotNull XLinkTriggerCategoryAction clone() {
        XLinkTriggerCategoryAction xLinkTriggerAction = new XLinkTriggerCategoryAction(mCategoryId);
        // A null or empty map stays null in the copy. Each list is rebuilt with clones of its
        // non-null data points, and a pid mapped to null keeps its null entry.
        if (mTargetDataPoints != null && mTargetDataPoints.size() > 0) {
            Map<String,List<XLinkCoreDataPoint>> dataPoints = new HashMap<>(mTargetDataPoints.size());
            for (Map.Entry<String, List<XLinkCoreDataPoint>> entry : mTargetDataPoints.entrySet()) {
                if (entry.getValue() != null) {
                    List<XLinkCoreDataPoint> list = new ArrayList<>(entry.getValue().size());
                    for (XLinkCoreDataPoint dp : entry.getValue()) {
                        if (dp != null) {
                            list.add(dp.clone());
                        }
                    }
                    dataPoints.put(entry.getKey(),list);
                }else {
                    dataPoints.put(entry.getKey(),null);
                }
            }

            xLinkTriggerAction.mTargetDataPoints = dataPoints;
        }
        return xLinkTriggerAction;
    }

    @Override
    public String toString() {
        return "{" +
                "categoryId:" + mCategoryId +
                ",dps:" + mTargetDataPoints +
                "}";
    }

    @Override
    public int getActionType() {
        return ACTION_TYPE_CATEGORY;
    }
}
