package cn.aldevia.sdk.core.java.model.gateway;

/**
 * One category record in a category list reply; each length field describes the array that follows
 * it.
 */
public class CategoryInfo {
    /**
     * 分类 ID
     */
    public int categoryId;
    /**
     * 分类名称长度
     */
    public short nameLen;
    /**
     * 分类名字,由nameLen指定
     */
    public byte[] name;
    /**
     * 子分类 ID列表长度
     */
    public short childrenCategoryIdArraySize;
    /**
     * 子分类 ID列表(n*4 bytes)
     */
    public byte[] childrenCategoryIdArray;
    /**
     * 父分类 ID: 0xFFFFFFFF代表当前分类为顶层分类，0x00000000代表当前分类为默认分类
     */
    public int parentCategoryId;
    /**
     * 分类类型: 0x00为网关自带的分类，0x01为手机端添加的分类
     */
    public byte categoryType;

    /**
     * 扩展数据长度
     */
    public short extendDataLen;
    /**
     * 扩展数据
     */
    public byte[] extendData;
}
