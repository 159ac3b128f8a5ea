/*
 * Holds a category record in raw form, with name and child ids still as byte arrays, as taken from
 * a gateway CategoryInfo; XLinkCategory.createFromCategoryInfo decodes it into a category object.
 */
package cn.aldevia.sdk.core.model;

import cn.aldevia.sdk.core.java.model.gateway.CategoryInfo;

import org.jetbrains.annotations.NotNull;

public class XLinkCategoryInfo {

    /**
     * 类别ID
     */
    public int categoryId;
    /**
     * 类别类型，一级/二级/三级
     */
    public byte categoryType;
    /**
     * 类别名称
     */
    public byte name[];

    /**
     * 父类别ID
     */
    public int parentCategoryId;

    /**
     * 子类别ID，[0,1]
     * 表示有两个子类别， ID为 0， 1 的值
     */
    public byte childrenCategoryIdArray[];

    /**
     * 扩展字段：
     */
    public byte[] extendData;

    /**
     * Copies field by field; the name, child-id and extension arrays are shared with the source,
     * not duplicated.
     */
    @NotNull
    public static XLinkCategoryInfo createFromCategoryInfo(@NotNull CategoryInfo categoryInfo) {
        XLinkCategoryInfo xlinkCategoryInfo = new XLinkCategoryInfo();
        xlinkCategoryInfo.categoryId = categoryInfo.categoryId;
        xlinkCategoryInfo.categoryType = categoryInfo.categoryType;
        xlinkCategoryInfo.name = categoryInfo.name;
        xlinkCategoryInfo.parentCategoryId = categoryInfo.parentCategoryId;
        xlinkCategoryInfo.childrenCategoryIdArray = categoryInfo.childrenCategoryIdArray;
        xlinkCategoryInfo.extendData = categoryInfo.extendData;
        return xlinkCategoryInfo;
    }
}
