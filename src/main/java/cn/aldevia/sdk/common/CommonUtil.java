package cn.aldevia.sdk.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * General helpers for collections and equals implementations.
 */
public class CommonUtil {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(byte[] bytes) {
        return bytes == null || bytes.length == 0;
    }

    /** True when obj is non-null and of exactly this class. */
    public static boolean isClassEquals(Class<?> clazz, Object obj) {
        return obj != null && obj.getClass() == clazz;
    }

    public static boolean isObjEquals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @SafeVarargs
    public static <T> List<T> toList(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    public static String dumpObjectArray(Object[] array) {
        return Arrays.toString(array);
    }

    /** Class of the first non-null element of a collection, null when there is none. */
    public static Class<?> getCollectionValueType(Object collection) {
        if (collection instanceof Collection) {
            for (Object item : (Collection<?>) collection) {
                if (item != null) {
                    return item.getClass();
                }
            }
        }
        return null;
    }
}
