/*
 * Stand-in for xUtils 2's @Column (no registry serves xUtils 2): the column name of a stored
 * field; a field without it is stored under its own name. Written from this project's callers.
 */
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    String column();
}
