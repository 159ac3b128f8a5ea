package cn.aldevia.sdk.core.model;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 传递接口
 * <p>
 * 对象更新,深克隆 能力
 */
public interface XLinkTransmittable<T> extends Cloneable, Serializable {

    /**
     * 更新当前实例对象
     *
     * @param other 包含要更新的新值, 若内部有其他引用对象, 则会赋值相同引用对象
     * @param deep  是否深度克隆对象的内部引用
     * @return 是否更新成功
     */
    boolean update(@Nullable T other, boolean deep);

    /**
     * 深克隆当前实例对象
     *
     * @return 实例对象
     */
    @NotNull
    T clone();
}
