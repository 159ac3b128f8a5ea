/*
 * Adds, removes, updates or fetches categories on a gateway, over the local link or the cloud, as
 * picked by the base through doLocal or doCloud. dispatchAction turns the action into a matching
 * local or cloud sub-task. Add, remove and update report through CategoryModifyListener, which
 * returns a one-element list holding mCategory. GET reports through CategorySyncListener, which
 * turns the gateway's CategoryInfo list into XLinkCategory objects in two steps. onStart checks
 * the parameters first: an action is always needed, and a category is needed unless the action is
 * GET.
 */
package cn.aldevia.sdk.v5.module.gateway;

import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.java.cloud.XLinkGatewayCloudAddCategoryTask;
import cn.aldevia.sdk.core.java.cloud.XLinkGatewayCloudGetCategoryTask;
import cn.aldevia.sdk.core.java.cloud.XLinkGatewayCloudRemoveCategoryTask;
import cn.aldevia.sdk.core.java.cloud.XLinkGatewayCloudUpdateCategoryTask;
import cn.aldevia.sdk.core.java.local.XLinkGatewayLocalAddCategoryTask;
import cn.aldevia.sdk.core.java.local.XLinkGatewayLocalGetCategoryTask;
import cn.aldevia.sdk.core.java.local.XLinkGatewayLocalRemoveCategoryTask;
import cn.aldevia.sdk.core.java.local.XLinkGatewayLocalUpdateCategoryTask;
import cn.aldevia.sdk.core.java.model.gateway.CategoryInfo;
import cn.aldevia.sdk.core.model.XLinkCategory;
import cn.aldevia.sdk.core.model.XLinkCategoryInfo;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListenerAdapter;
import cn.aldevia.sdk.v5.module.XLinkSendPolicyTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class XLinkGatewayCategoryHandleTask extends XLinkSendPolicyTask<List<XLinkCategory>> {
    private static final String TAG = "XLinkGatewayCategoryHandleTask";

    /**
     * Holds the category's data for add, remove and update. It is optional for GET, where its
     * child ids narrow the query, and after a successful ADD it receives the new id.
     */
    private XLinkCategory mCategory;
    private HandleCategoryAction mAction;

    public XLinkGatewayCategoryHandleTask(Builder builder) {
        super(builder);
        mCategory = builder.mCategory;
        mAction = builder.mAction;
    }

    @Override
    public void onStart(Task<List<XLinkCategory>> task) {
        super.onStart(task);
        // The action is checked before the category, so a missing action is reported even when the
        // category is missing too.
        if (mAction == null) {
            setError(new XLinkCoreException("action can't be null", 400602));
            return;
        }
        // GET is the only action allowed to run without a category; doGet then sends a null id
        // list.
        if (mCategory == null && mAction != HandleCategoryAction.GET) {
            setError(new XLinkCoreException("param category is null", 400602));
            return;
        }

    }

    @Override
    protected Task doLocal(@NotNull XLinkCoreDevice device) {
        return dispatchAction(device, mAction, true);
    }

    @Override
    protected Task doCloud(@NotNull XLinkCoreDevice device) {
        return dispatchAction(device, mAction, false);
    }

    private Task dispatchAction(@NotNull XLinkCoreDevice device, @NotNull HandleCategoryAction action, boolean isFromLocal) {
        // mCategory may be null here for GET, so the log guards the name lookup.
        XLog.d(TAG, action + " category=" + (mCategory != null ? mCategory.getName() : "null") + " info from gateway=" + device.getDeviceTag());
        switch (action) {
            case ADD:
                return doAdd(isFromLocal);
            case REMOVE:
                return doRemove(isFromLocal);
            case GET:
                return doGet(isFromLocal);
            case UPDATE:
                return doUpdate(isFromLocal);
            default:
                return null;
        }
    }

    /**
     * Sends name, type, extend data and parent id, but no id; the id comes back as the sub-task's
     * Integer result. The type is cast to byte, which keeps only its low 8 bits: 257 would be sent
     * as 1.
     */
    private Task doAdd(boolean isFromLocal) {
        return (isFromLocal ?
                XLinkGatewayLocalAddCategoryTask.newBuilder()
                .setCoreDevice(getDevice())
                .setCategoryName(mCategory.getName())
                .setCategoryType((byte) mCategory.getType())
                .setExtendData(mCategory.getExtendData()).setParentCategoryId(mCategory.getParentCategoryId()).setListener(new CategoryModifyListener(HandleCategoryAction.ADD)) :
                XLinkGatewayCloudAddCategoryTask.newBuilder()
                .setCoreDevice(getDevice())
                .setCategoryName(mCategory.getName())
                .setCategoryType((byte) mCategory.getType())
                .setExtendData(mCategory.getExtendData()).setParentCategoryId(mCategory.getParentCategoryId()).setListener(new CategoryModifyListener(HandleCategoryAction.ADD))
        ).build();
    }

    /**
     * Only the category id identifies what to delete; no other field is sent.
     */
    private Task doRemove(boolean isFromLocal) {
        return (isFromLocal ?
                XLinkGatewayLocalRemoveCategoryTask.newBuilder()
                .setCoreDevice(getDevice()).setCategoryId(mCategory.getCategoryId()).setListener(new CategoryModifyListener(HandleCategoryAction.REMOVE)) :
                XLinkGatewayCloudRemoveCategoryTask.newBuilder()
                .setCoreDevice(getDevice()).setCategoryId(mCategory.getCategoryId()).setListener(new CategoryModifyListener(HandleCategoryAction.REMOVE))
        ).build();
    }

    /**
     * With no category, the id list is null. Otherwise the category's child ids are passed as the
     * list to fetch.
     */
    private Task doGet(boolean isFromLocal) {
        return (isFromLocal ?
                XLinkGatewayLocalGetCategoryTask.newBuilder()
                .setCoreDevice(getDevice()).setCategoryIdList(mCategory == null ? null : mCategory.getChildrenCategoryId()).setListener(new CategorySyncListener()) :
                XLinkGatewayCloudGetCategoryTask.newBuilder()
                .setCoreDevice(getDevice()).setCategoryIdList(mCategory == null ? null : mCategory.getChildrenCategoryId()).setListener(new CategorySyncListener())
        ).build();
    }

    /**
     * Sends parent id, id, name and extend data. The type is not sent, so changing it locally has
     * no effect here.
     */
    private Task doUpdate(boolean isFromLocal) {
        return (isFromLocal ?
                XLinkGatewayLocalUpdateCategoryTask.newBuilder()
                .setCoreDevice(getDevice()).setParentCategoryId(mCategory.getParentCategoryId()).setCategoryId(mCategory.getCategoryId()).setCategoryName(mCategory.getName()).setExtendData(mCategory.getExtendData()).setListener(new CategoryModifyListener(HandleCategoryAction.UPDATE)) :
                XLinkGatewayCloudUpdateCategoryTask.newBuilder()
                .setCoreDevice(getDevice()).setParentCategoryId(mCategory.getParentCategoryId()).setCategoryId(mCategory.getCategoryId()).setCategoryName(mCategory.getName()).setExtendData(mCategory.getExtendData()).setListener(new CategoryModifyListener(HandleCategoryAction.UPDATE))
        ).build();
    }

    /**
     * First conversion step: each CategoryInfo becomes an XLinkCategoryInfo, in the same order.
     */
    private List<XLinkCategoryInfo> parseCategoryInfo(List<CategoryInfo> list) {
        List<XLinkCategoryInfo> xLinkCategoryInfos = new ArrayList<>();
        for (CategoryInfo xCategoryInfo : list) {
            xLinkCategoryInfos.add(XLinkCategoryInfo.createFromCategoryInfo(xCategoryInfo));
        }
        return xLinkCategoryInfos;
    }

    /**
     * Second step: the whole info list is passed in one call, not one element at a time, to build
     * the XLinkCategory objects returned by GET.
     */
    private List<XLinkCategory> parseCategoryInfoList(List<XLinkCategoryInfo> infos) {
        List<XLinkCategory> categories = XLinkCategory.createFromCategoryInfo(infos);
        XLog.d(TAG, "parseCategoryInfoList: " + categories);
        return categories;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Only stores action and category; checks happen in onStart, not in build().
     */
    public static final class Builder extends XLinkSendPolicyTask.Builder<XLinkGatewayCategoryHandleTask, Builder, List<XLinkCategory>> {
        private HandleCategoryAction mAction;
        private XLinkCategory mCategory;

        private Builder() {
        }

        public Builder setAction(HandleCategoryAction action) {
            mAction = action;
            return this;
        }

        public Builder setCategory(XLinkCategory category) {
            mCategory = category;
            return this;
        }

        @Override
        public XLinkGatewayCategoryHandleTask build() {
            return new XLinkGatewayCategoryHandleTask(this);
        }
    }

    @Override
    public String getTaskName() {
        return TAG;
    }

    /**
     * Shared by ADD, REMOVE and UPDATE. Every case either passes the sub-task error through or
     * returns mCategory as a one-element list.
     */
    private class CategoryModifyListener extends TaskListenerAdapter<Integer> {
        private HandleCategoryAction mAction;

        public CategoryModifyListener(@NotNull HandleCategoryAction action) {
            mAction = action;
        }

        @Override
        public void onError(Task<Integer> task, Throwable e) {
            switch (mAction) {
                case ADD:
                    XLog.d(TAG, "add category error = " + e);
                    setError(e);
                    break;
                case REMOVE:
                    XLog.d(TAG, "remove category error = " + e);
                    setError(e);
                    break;
                case UPDATE:
                    XLog.d(TAG, "update category error = " + e);
                    setError(e);
                    break;
            }
        }

        @Override
        public void onComplete(Task<Integer> task, Integer result) {
            switch (mAction) {
                case ADD:
                    XLog.d(TAG, "add category success");
                    // Saves the returned id on the object the caller passed in. For example, a
                    // result of 12 makes that category's id 12, both in the caller's reference and
                    // in the returned list.
                    mCategory.setCategoryId(result);
                    // Collections.singletonList gives an immutable one-element list, so callers
                    // cannot add to the result.
                    setResult(Collections.singletonList(mCategory));
                    break;
                case REMOVE:
                    XLog.d(TAG, "remove category success");
                    // Remove and update return the category as it was passed in; this listener
                    // does not change any of its fields.
                    setResult(Collections.singletonList(mCategory));
                    break;
                case UPDATE:
                    XLog.d(TAG, "update category success");
                    setResult(Collections.singletonList(mCategory));
                    break;
            }
        }
    }

    /**
     * Handles GET. It converts the gateway's list and returns it as the result, without touching
     * mCategory.
     */
    private class CategorySyncListener extends TaskListenerAdapter<List<CategoryInfo>> {

        @Override
        public void onError(Task<List<CategoryInfo>> task, Throwable e) {
            XLog.d(TAG, "sync category info error = " + e);
            setError(e);
        }

        @Override
        public void onComplete(Task<List<CategoryInfo>> task, List<CategoryInfo> categoryInfos) {
            XLog.d(TAG, "sync category list success:" + categoryInfos.size());
            List<XLinkCategoryInfo> infoList = parseCategoryInfo(categoryInfos);
            // Returns the fully converted XLinkCategory list; an empty gateway list goes through
            // both conversion steps unchanged in count.
            setResult(parseCategoryInfoList(infoList));
        }
    }


}
