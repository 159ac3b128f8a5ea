package cn.aldevia.sdk.common.data;

public interface Filterable<T> {

    boolean isMatch(T target);
}
