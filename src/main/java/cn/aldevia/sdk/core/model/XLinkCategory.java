/*
 * Holds one category in a hierarchy, identified by an integer id, with a type code, name, parent
 * id, optional child ids, a string-to-string device map and raw extension bytes. Instances are
 * built either through chained setters on a default instance or through the deprecated Builder.
 * The static createFromCategoryInfo factories use that Builder to turn XLinkCategoryInfo records
 * into categories. The child list and device map may be null until checkIfChildrenCategoryIdsExist
 * or checkIfDeviceMapExist creates them. Equality and hashing depend on the id alone, while clone
 * and update carry over every field.
 */
package cn.aldevia.sdk.core.model;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.common.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>
 * 类别
 * </p>
 */

public class XLinkCategory implements XLinkTransmittable<XLinkCategory> {

    /**
     * Type codes stored in mType; setType and the Builder accept any other int unchanged.
     */
    public static final int CATEGORY_TYPE_UNKNOWN = 0;

    public static final int CATEGORY_TYPE_HOME = 1;

    public static final int CATEGORY_TYPE_ROOM = 2;

    public static final int CATEGORY_TYPE_ZONE = 3;

    /**
     * A default-constructed category starts with id 0 and an empty name.
     */
    private int mCategoryId = 0;
    private String mName = "";

    private int mType = CATEGORY_TYPE_UNKNOWN;

    private int mParentCategoryId;

    private byte[] mExtendData;

    /**
     * Null means no child list is attached; checkIfChildrenCategoryIdsExist(true) replaces null
     * with an empty ArrayList.
     */
    private List<Integer> mChildrenCategoryId = null;
    /**
     * Null on a default-constructed instance, but an empty HashMap when built through Builder
     * without setDeviceMacPidMap.
     */
    private Map<String, String> mDeviceMacPidMap;

    public XLinkCategory() {

    }

    /**
     * Takes the builder's references as they are, so the array, list and map are shared with the
     * builder rather than duplicated.
     */
    protected XLinkCategory(Builder builder) {
        mCategoryId = builder.mCategoryId;
        mName = builder.mName;
        mType = builder.mType;
        mParentCategoryId = builder.mParentId;
        mExtendData = builder.mExtendData;
        mChildrenCategoryId = builder.mChildrenId;
        mDeviceMacPidMap = builder.mDeviceMacPidMap;
    }

    public XLinkCategory setName(String name) {
        this.mName = name;
        return this;
    }

    public XLinkCategory setType(int type) {
        mType = type;
        return this;
    }

    public XLinkCategory setParentCategoryId(int parentId) {
        mParentCategoryId = parentId;
        return this;
    }

    public XLinkCategory setExtendData(byte[] extendData) {
        mExtendData = extendData;
        return this;
    }

    public XLinkCategory setChildrenCategoryId(List<Integer> childrenCategoryId) {
        this.mChildrenCategoryId = childrenCategoryId;
        return this;
    }

    public XLinkCategory setDeviceMacPidMap(Map<String, String> deviceMacPidMap) {
        this.mDeviceMacPidMap = deviceMacPidMap;
        return this;
    }

    public XLinkCategory setCategoryId(int categoryId) {
        mCategoryId = categoryId;
        return this;
    }

    public byte[] getExtendData() {
        return this.mExtendData;
    }

    /**
     * 获取类型Id， 不仅仅指一级/二级/三级。 内部Id
     *
     * @return
     */
    public int getCategoryId() {
        return mCategoryId;
    }

    public String getName() {
        return mName;
    }

    /**
     * 获取类型/一级/二级/三级
     * 默认分别对应1/2/3
     */
    public int getType() {
        return mType;
    }

    /**
     * 获取父Id
     *
     * @return
     */
    public int getParentCategoryId() {
        return mParentCategoryId;
    }

    @Nullable
    public Map<String, String> getDeviceMacPidMap() {
        return mDeviceMacPidMap;
    }

    @Nullable
    public List<Integer> getChildrenCategoryId() {
        return mChildrenCategoryId;
    }

    /**
     * 检查mChildrenCategoryId是否存在。
     *
     * @param create true mChildrenCategoryId = new ArrayList<>()并返回true
     * @return true存在，或者创建并存在
     */
    public boolean checkIfChildrenCategoryIdsExist(boolean create) {
        // Creates the list only when asked; with create false the caller learns the list is absent
        // and nothing changes.
        if (mChildrenCategoryId == null) {
            if (create) {
                mChildrenCategoryId = new ArrayList<>();
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    public boolean checkIfDeviceMapExist(boolean create) {
        if (mDeviceMacPidMap == null) {
            if (create) {
                mDeviceMacPidMap = new HashMap<>();
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean update(@Nullable XLinkCategory item, boolean needClone) {
        if (item != null) {
            if (needClone) {
                item = item.clone();
            }
            mCategoryId = item.mCategoryId;
            mType = item.mType;
            mName = item.mName;
            mExtendData = item.mExtendData;
            mParentCategoryId = item.mParentCategoryId;
            mChildrenCategoryId = item.mChildrenCategoryId;
            mDeviceMacPidMap = item.mDeviceMacPidMap;
            return true;
        } else {
            return false;
        }
    }

    @NotNull
    @Override
    public XLinkCategory clone() {
        // Copies the extension bytes and child list into new containers so later edits on either
        // side stay separate.
        XLinkCategory category = new XLinkCategory();
        category.mCategoryId = this.mCategoryId;
        category.mType = this.mType;
        category.mName = this.mName;
        category.mParentCategoryId = this.mParentCategoryId;
        if (this.mExtendData != null) {
            category.mExtendData = Arrays.copyOf(this.mExtendData, this.mExtendData.length);
        }
        if (this.mChildrenCategoryId != null) {
            category.mChildrenCategoryId = new ArrayList<>(this.mChildrenCategoryId);
        }
        // An empty device map is not copied, so the clone of a category holding an empty map has a
        // null map and checkIfDeviceMapExist(false) returns false on it.
        if (this.mDeviceMacPidMap != null && this.mDeviceMacPidMap.size() > 0) {
            category.mDeviceMacPidMap = new HashMap<>(this.mDeviceMacPidMap);
        }
        return category;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof XLinkCategory)) {
            return false;
        }

        XLinkCategory that = (XLinkCategory) o;

        // Only the id is compared: two categories with id 5 but names "Kitchen" and "Hall" are
        // equal, matching hashCode, which returns the id.
        return mCategoryId == that.mCategoryId;
    }

    @Override
    public int hashCode() {
        return mCategoryId;
    }

    @Override
    public String toString() {
        return "XLinkCategory{" +
                "mCategoryId=" + mCategoryId +
                ", mName='" + mName + '\'' +
                ", mType=" + mType +
                ", mParentCategoryId=" + mParentCategoryId +
                ", mExtendData=" + Arrays.toString(mExtendData) +
                ", mChildrenCategoryId=" + mChildrenCategoryId +
                ", mDeviceMacPidMap=" + mDeviceMacPidMap +
                '}';
    }

    /**
     * A null input returns a new empty list. If converting any element throws, for example on a
     * null element, the stack trace is printed and an empty list is returned, dropping items
     * already converted.
     */
    public static List<XLinkCategory> createFromCategoryInfo(List<XLinkCategoryInfo> categoryInfoList) {
        if (categoryInfoList != null) {
            try {
                List<XLinkCategory> categoryList = new ArrayList<>();
                for (XLinkCategoryInfo categoryInfo : categoryInfoList) {
                    categoryList.add(XLinkCategory.createFromCategoryInfo(categoryInfo));
                }
                return categoryList;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new ArrayList<>();
    }

    /**
     * Child ids arrive packed in a byte array and are decoded by ByteUtil.byteToIntArray before
     * being boxed into a list. The device map is not set here, so the result carries the Builder's
     * empty HashMap.
     */
    public static XLinkCategory createFromCategoryInfo(XLinkCategoryInfo categoryInfo) {
        //解析子类别列表
        int[] childrenCategoryIds = ByteUtil.byteToIntArray(categoryInfo.childrenCategoryIdArray);
        List<Integer> childrenCategoryIdsList = new ArrayList<>(childrenCategoryIds.length);
        for (int id : childrenCategoryIds) {
            childrenCategoryIdsList.add(id);
        }
        return XLinkCategory.newBuilder().setCategoryId(categoryInfo.categoryId)
                .setName(StringUtil.getStringEmptyDefault(categoryInfo.name)).setExtendData(categoryInfo.extendData)
                .setParentCategoryId(categoryInfo.parentCategoryId).setType(categoryInfo.categoryType).setChildrenId(childrenCategoryIdsList)
                .build();
    }

    @Deprecated
    public static Builder newBuilder() {
        return new Builder();
    }

    @Deprecated
    public static class Builder {
        /**
         * Unlike the category's own defaults, mName stays null unless setName is called, and
         * mDeviceMacPidMap starts as an empty HashMap.
         */
        private int mCategoryId = 0;
        private String mName;
        private int mType;
        private int mParentId;
        private byte[] mExtendData;
        private List<Integer> mChildrenId;
        private Map<String, String> mDeviceMacPidMap = new HashMap<>();

        public Builder() {

        }

        public Builder setName(String name) {
            // A null name is stored as an empty string, so createFromCategoryInfo never yields a
            // null name.
            if (name == null) {
                mName = "";
            } else {
                mName = name;
            }
            return this;
        }

        public Builder setDeviceMacPidMap(Map<String, String> deviceMacPidMap) {
            this.mDeviceMacPidMap = deviceMacPidMap;
            return this;
        }

        public Builder setCategoryId(int id) {
            mCategoryId = id;
            return this;
        }

        public Builder setType(int type) {
            mType = type;
            return this;
        }

        public Builder setExtendData(byte[] extendData) {
            this.mExtendData = extendData;
            return this;
        }

        public Builder setParentCategoryId(int parentId) {
            this.mParentId = parentId;
            return this;
        }

        public Builder setChildrenId(List<Integer> childrensId) {
            this.mChildrenId = childrensId;
            return this;
        }


        /**
         * Each call creates a new category sharing this builder's array, list and map; building
         * twice from one builder gives two categories backed by the same device map instance.
         */
        public XLinkCategory build() {
            XLinkCategory category = new XLinkCategory(this);
            return category;
        }
    }

}
