/*
 * Stand-in for PermissionsDispatcher 2.x's @RuntimePermissions (the served 4.x needs androidx):
 * marks an Activity or Fragment whose XPermissionsDispatcher is checked in beside it.
 */
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface RuntimePermissions {
}
