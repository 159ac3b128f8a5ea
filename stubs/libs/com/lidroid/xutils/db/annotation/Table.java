/*
 * Stand-in for xUtils 2's @Table (no registry serves xUtils 2): names the SQLite table a bean is
 * stored in. Written from this project's callers; see DbUtils.
 */
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    String name();
}
