/*
 * Caches data point templates per product id, fetched from the cloud, and sends data point updates
 * to one global listener and to observers that filter by index. getDataPointMetaInfo starts a
 * template task whose completion fills mDataPointInfoMap, and applyDataPointsTemplate later copies
 * that metadata onto incoming points. updateDataPoints wraps the raw points, applies the template
 * and posts one message to the handler created in init, and HandleAction then delivers it on that
 * handler's looper. init must run before any update, because notifyDataListeners dereferences
 * mHandler. deinit clears templates, observers and the listener but keeps the handler.
 */
package cn.aldevia.sdk.v5.manager;

import cn.aldevia.restful.XLinkRestfulEnum;
import cn.aldevia.restful.api.app.DeviceApi;
import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.common.handler.XHandlerable;
import cn.aldevia.sdk.common.handler.XLinkHandlerHelper;
import cn.aldevia.sdk.common.handler.XLooperable;
import cn.aldevia.sdk.common.handler.XMessageable;
import cn.aldevia.sdk.common.handler.XMsgHandleAction;
import cn.aldevia.sdk.core.model.DataPointValueType;
import cn.aldevia.sdk.core.model.XLinkCoreDataPoint;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListener;
import cn.aldevia.sdk.v5.listener.XLinkDataListener;
import cn.aldevia.sdk.v5.listener.XLinkDataPointObserver;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.model.XLinkDataPoint;
import cn.aldevia.sdk.v5.module.http.XLinkGetDataPointTemplateTask;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XLinkDataPointManager {

    private static final String TAG = "XLinkDataPointManager";

    /**
     * The only message id HandleAction acts on; any other id falls through the switch and is still
     * reported as handled.
     */
    private static final int MSG_NOTIFY_DATA_POINT_UPDATE = 100;


    /**
     * The JVM initializes this holder class once, on the first getInstance call, so only one
     * manager is ever created, even when several threads make that first call together.
     */
    private static class LazyHolder {
        private static final XLinkDataPointManager instance = new XLinkDataPointManager();
    }

    /**
     * Null until init runs; notifyDataListeners uses it without a check, so updates arriving
     * before init fail.
     */
    private XHandlerable mHandler;

    /**
     * Maps product id to a map from data point index to template. The outer map is concurrent, the
     * inner HashMaps are plain, and applyDataPointsTemplate reads them under mLock.
     */
    private final Map<String, HashMap<Integer, XLinkCoreDataPoint>> mDataPointInfoMap = new ConcurrentHashMap<>();
    /**
     * Keyed by observer, so registering the same observer again replaces its earlier index set
     * instead of adding a second one.
     */
    private final Map<XLinkDataPointObserver, ObserverObject> mDataPointObservers = new ConcurrentHashMap<>();
    /**
     * Serializes template application and update batching; updateDataPoints holds it while calling
     * applyDataPointsTemplate, which takes it again, and Java monitors allow that re-entry.
     */
    private final Object mLock = new Object();
    private XLinkDataPointPolicy mDefaultListenerPolicy = XLinkDataPointPolicy.NOTIFY_ALL;

    private XLinkDataListener mDataListener;

    private XLinkDataPointManager() {
    }

    /**
     * Calling init a second time replaces mHandler, and messages already queued on the old handler
     * still reach HandleAction through getInstance.
     */
    public void init(XLooperable looperable) {
        mHandler = XLinkHandlerHelper.getInstance().getHandlerable(looperable);
        mHandler.setXHandleMsgAction(new HandleAction());
        XLinkHandlerHelper.getInstance().prepareLooperable(mHandler, mHandler.getXLooper());
    }

    /**
     * The policy is stored only after the handler is set up; nothing else in this class reads it.
     */
    public void init(XLooperable looperable, XLinkDataPointPolicy policy) {
        init(looperable);
        mDefaultListenerPolicy = policy;
    }

    public void addXLinkDataPointObserver(List<Integer> indexes, XLinkDataPointObserver observer) {
        // A null or empty list is ignored without any effect, so an observer registered earlier
        // keeps its previous index set.
        if (indexes == null || indexes.size() == 0) {
            return;
        }
        // Copying into a set removes duplicate indexes and makes the per-point contains check in
        // HandleAction cheap; later changes to the caller's list have no effect.
        Set<Integer> set = new HashSet<>(indexes);
        mDataPointObservers.put(observer, new ObserverObject(set));
    }

    public void removeXLinkDataPointObserver(XLinkDataPointObserver observer) {
        mDataPointObservers.remove(observer);
    }

    public void setDataListener(XLinkDataListener listener) {
        this.mDataListener = listener;
    }

    /**
     * Mutates the given points in place: every point is stamped with from, and a point also
     * receives the template's metadata when its index is present in the product's template.
     * dataPoints is not null-checked.
     */
    public void applyDataPointsTemplate(XDevice device, int from, Collection<? extends XLinkCoreDataPoint> dataPoints) {
        if (device == null) {
            return;
        }
        String productId = device.getProductId();
        synchronized (mLock) {
            HashMap<Integer, XLinkCoreDataPoint> template = mDataPointInfoMap.get(productId);
            // With no template cached for the product, or an empty one, points still get their
            // source stamped but keep their own metadata.
            if (template == null || template.size() == 0) {
                for (XLinkCoreDataPoint dataPoint : dataPoints) {
                    dataPoint.setFromWhere(from);
                }
                return;
            }

            for (XLinkCoreDataPoint dataPoint : dataPoints) {
                dataPoint.setFromWhere(from);
                int index = dataPoint.getIndex();
                XLinkCoreDataPoint template0 = template.get(index);
                if (template0 != null) {
                    // Metadata is copied only when XLinkCoreDataPoint.equals reports a match with
                    // the template; otherwise the point keeps its own fields.
                    if (template0.equals(dataPoint)) {
                        dataPoint.applyInfo(template0);
                    }
                }
            }
        }
    }

    /**
     * Wraps each response in a new XLinkDataPoint, applies the template to those wrappers and
     * posts them, so listeners run later on the handler's looper, not on the caller's thread. A
     * null device or a null or empty response is ignored.
     */
    public void updateDataPoints(XDevice device, int from, Collection<? extends XLinkCoreDataPoint> response) {
        if (device == null || response == null || response.size() <= 0)
            return;
        synchronized (mLock) {
            List<XLinkDataPoint> dataPoints = new ArrayList<>(response.size());
            for (XLinkCoreDataPoint dataPointResponse : response) {
                XLinkDataPoint point = new XLinkDataPoint(dataPointResponse);
                dataPoints.add(point);
            }
            applyDataPointsTemplate(device, from, dataPoints);
            if (dataPoints.size() > 0) {
                XLog.d(TAG, "updateDataPoints from :" + from + " dps: " + Arrays.toString(dataPoints.toArray()));
                notifyDataListeners(device, from, dataPoints);
            }
        }
    }

    /**
     * Returns the cached template for the device's product, not the device's current values; gives
     * null for a null device or an uncached product.
     */
    @Nullable
    public Collection<XLinkCoreDataPoint> getDataPoints(XDevice device) {
        Collection<XLinkCoreDataPoint> coreDataPoints = null;
        if (device != null) {
            coreDataPoints = getProductTemplate(device.getProductId());
        }
        return coreDataPoints;
    }

    /**
     * A null productId returns at once without ever calling listener. The caller's listener always
     * receives a null task, because the inner task type differs from the one it expects.
     */
    public void getDataPointMetaInfo(final String productId, final TaskListener<List<XLinkDataPoint>> listener) {
        if (productId == null) {
            return;
        }
        XLog.d(TAG, "getDataPointMetaInfo() called with: pid = [" + productId + "]");
        XLinkSDK.startTask(
                XLinkGetDataPointTemplateTask.newBuilder()
                        .setProductId(productId)
                        .setListener(new TaskListener<List<DeviceApi.DataPointsResponse>>() {
                            @Override
                            public void onError(Task<List<DeviceApi.DataPointsResponse>> task, Throwable error) {
                                if (listener != null) {
                                    listener.onError(null, error);
                                }
                            }

                            @Override
                            public void onStart(Task<List<DeviceApi.DataPointsResponse>> task) {
                                if (listener != null) {
                                    listener.onStart(null);
                                }
                            }

                            // Retries are not passed on, so the caller sees only start, error and
                            // completion.
                            @Override
                            public void onRetry(Task<List<DeviceApi.DataPointsResponse>> task, List<DeviceApi.DataPointsResponse> param) {

                            }

                            @Override
                            public void onComplete(Task<List<DeviceApi.DataPointsResponse>> task, List<DeviceApi.DataPointsResponse> result) {
                                // The cache is updated before the caller's listener runs, so
                                // hasTemplate and getTemplate already see the new template inside
                                // onComplete.
                                List<XLinkDataPoint> dataPoints = handleDataPointMetaData(productId, result);
                                if (listener != null) {
                                    listener.onComplete(null, dataPoints);
                                }
                            }
                        }).build()
        );
    }

    /**
     * mHandler is kept, so updates can still be posted after deinit; hasTemplate turns false, so
     * templates must be fetched again.
     */
    public void deinit() {
        mDataPointInfoMap.clear();
        mDataPointObservers.clear();
        mDataListener = null;
    }

    /**
     * True as soon as a key exists, even when that product's template map is empty.
     */
    public boolean hasTemplate(String productId) {
        return productId != null && mDataPointInfoMap.containsKey(productId);
    }

    /**
     * Returns HashMap.values(), a live view backed by the cache, so later template merges show
     * through. Its iteration order is not the index order.
     */
    @Nullable
    public Collection<XLinkCoreDataPoint> getProductTemplate(String productId) {
        Collection<XLinkCoreDataPoint> coreDataPoints = null;
        if (!StringUtil.isEmpty(productId)) {
            Map<Integer, XLinkCoreDataPoint> coreDataPointMap = mDataPointInfoMap.get(productId);
            if (coreDataPointMap != null) {
                coreDataPoints = coreDataPointMap.values();
            }
        }
        return coreDataPoints;
    }

    /**
     * Gives null for an empty or null product id, an uncached product or an index the template
     * lacks.
     */
    @Nullable
    public XLinkCoreDataPoint getTemplate(String productId, int index) {
        XLinkCoreDataPoint coreDataPoint = null;
        if (!StringUtil.isEmpty(productId)) {
            Map<Integer, XLinkCoreDataPoint> coreDataPointMap = mDataPointInfoMap.get(productId);
            if (coreDataPointMap != null) {
                coreDataPoint = coreDataPointMap.get(index);
            }
        }
        return coreDataPoint;
    }

    /**
     * The same list object goes into the message and reaches every listener and observer filter.
     */
    private void notifyDataListeners(XDevice device, int from, List<XLinkDataPoint> dataPoints) {
        XMessageable messageable = XLinkHandlerHelper.getInstance().getMessageable(MSG_NOTIFY_DATA_POINT_UPDATE, new MsgObject(device, from, dataPoints));
        mHandler.sendXMessage(messageable);
    }

    @NotNull
    private List<XLinkDataPoint> handleDataPointMetaData(@NotNull String pid, @NotNull List<DeviceApi.DataPointsResponse> responses) {
        List<XLinkDataPoint> dataPoints = new ArrayList<>(responses.size());
        XLog.d(TAG, "-------> product template:" + pid);
        HashMap<Integer, XLinkCoreDataPoint> coreDataPointHashMap = mDataPointInfoMap.get(pid);
        if (coreDataPointHashMap == null) {
            coreDataPointHashMap = new HashMap<>();
            mDataPointInfoMap.put(pid, coreDataPointHashMap);
            for (DeviceApi.DataPointsResponse dataPointsResponse : responses) {
                int index = dataPointsResponse.index;
                XLinkCoreDataPoint dataPoint = new XLinkCoreDataPoint(index, 1);
                handleSingleDatapointMetaData(dataPointsResponse, dataPoint);
                coreDataPointHashMap.put(index, dataPoint);
                XLinkDataPoint xLinkDataPointResponse = new XLinkDataPoint(dataPoint);
                xLinkDataPointResponse.applyInfo(dataPoint);
                dataPoints.add(xLinkDataPointResponse);
            }
        } else {
            for (DeviceApi.DataPointsResponse dataPointsResponse : responses) {
                int index = dataPointsResponse.index;
                XLinkCoreDataPoint dataPoint = coreDataPointHashMap.get(index);
                if (dataPoint == null) {
                    dataPoint = new XLinkCoreDataPoint(index, 1);
                    coreDataPointHashMap.put(index, dataPoint);
                }
                handleSingleDatapointMetaData(dataPointsResponse, dataPoint);
                XLinkDataPoint xLinkDataPointResponse = new XLinkDataPoint(dataPoint);
                xLinkDataPointResponse.applyInfo(dataPoint);
                dataPoints.add(xLinkDataPointResponse);
            }
        }
        XLog.d(TAG, "-------> product template:" + pid);
        return dataPoints;
    }

    /**
     * Maps the REST type to a value type, with any unlisted type defaulting to BYTE, and then
     * copies the descriptive fields and access flags onto the template.
     */
    private void handleSingleDatapointMetaData(@NotNull DeviceApi.DataPointsResponse dataPointsResponse, @NotNull XLinkCoreDataPoint dataPoint) {
        switch (dataPointsResponse.type) {
            case STRING:
                dataPoint.setType(DataPointValueType.STRING);
                break;
            case BYTE_ARRAY:
                dataPoint.setType(DataPointValueType.BYTE_ARRAY);
                break;
            case BYTE:
            case BOOLEAN:
                dataPoint.setType(DataPointValueType.BYTE);
                break;
            case SHORT:
                dataPoint.setType(DataPointValueType.SHORT);
                break;
            case U_SHORT:
                dataPoint.setType(DataPointValueType.USHORT);
                break;
            case U_INT:
                dataPoint.setType(DataPointValueType.UINT);
                break;
            case INT:
                dataPoint.setType(DataPointValueType.INT);
                break;
            case FLOAT:
                dataPoint.setType(DataPointValueType.FLOAT);
                break;
            default:
                dataPoint.setType(DataPointValueType.BYTE);
                break;
        }
        dataPoint.setId(dataPointsResponse.id);
        dataPoint.setName(dataPointsResponse.name);
        dataPoint.setMax(dataPointsResponse.max);
        dataPoint.setMin(dataPointsResponse.min);
        dataPoint.setDescription(dataPointsResponse.description);
        dataPoint.setSymbol(dataPointsResponse.symbol);
        dataPoint.setCollect(dataPointsResponse.isCollect);
        dataPoint.setReadable(dataPointsResponse.isRead);
        dataPoint.setWritable(dataPointsResponse.isWrite);
        // BOOLEAN first becomes BYTE in the switch and is raised to BOOL here, after the other
        // fields, with false as its starting value.
        if (dataPointsResponse.type == XLinkRestfulEnum.DataPointType.BOOLEAN) {
            dataPoint.setType(DataPointValueType.BOOL);
            dataPoint.setValue(false);
        }
        XLog.d(TAG, "process dp info: " + dataPoint);
    }

    /**
     * Static, so it reaches the manager through getInstance rather than through an outer instance.
     */
    private static class HandleAction implements XMsgHandleAction {

        @Override
        public boolean handleMessage(@NotNull XHandlerable XHandlerable, @NotNull XMessageable XMessageable) {
            XLinkDataPointManager manager = getInstance();
            int msgId = XMessageable.getMsgId();
            switch (msgId) {
                case MSG_NOTIFY_DATA_POINT_UPDATE: {
                    MsgObject msgObject = (MsgObject) XMessageable.getObj();
                    // The global listener gets the whole batch but not the from value, which only
                    // observers receive.
                    if (manager.mDataListener != null) {
                        manager.mDataListener.onDataPointUpdate(msgObject.device, msgObject.dataPoints);
                    }
                    if (manager.mDataPointObservers.size() != 0) {
                        for (XLinkDataPointObserver dataPointObserver : manager.mDataPointObservers.keySet()) {
                            ObserverObject object = manager.mDataPointObservers.get(dataPointObserver);
                            // An observer removed between reading the key set and this get yields
                            // null; iterating a ConcurrentHashMap key set tolerates such
                            // concurrent changes.
                            if (object == null) {
                                continue;
                            }
                            List<XLinkDataPoint> dataPoints = new ArrayList<>();
                            // Keeps only the subscribed indexes. An observer on {1, 3} given a
                            // batch with 1, 2 and 3 receives 1 and 3; an observer on {5} receives
                            // nothing and is not called.
                            for (XLinkDataPoint point : msgObject.dataPoints) {
                                if (object.indexes.contains(point.getIndex())) {
                                    dataPoints.add(point);
                                }
                            }
                            if (dataPoints.size() != 0) {
                                dataPointObserver.onDataPointUpdate(msgObject.device, msgObject.from, dataPoints);
                            }
                        }
                    }
                    break;
                }
            }
            return true;
        }
    }

    private static class ObserverObject {
        Set<Integer> indexes;

        ObserverObject(Set<Integer> indexes) {
            this.indexes = indexes;
        }
    }

    /**
     * Carries one update batch from notifyDataListeners to HandleAction across the handler.
     */
    private static class MsgObject {
        XDevice device;
        int from;
        List<XLinkDataPoint> dataPoints;

        MsgObject(XDevice device, int from, List<XLinkDataPoint> dataPoints) {
            this.dataPoints = dataPoints;
            this.device = device;
            this.from = from;
        }
    }

    public static XLinkDataPointManager getInstance() {
        return LazyHolder.instance;
    }
}
