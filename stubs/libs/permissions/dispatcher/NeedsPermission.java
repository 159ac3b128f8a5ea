/*
 * Stand-in for PermissionsDispatcher 2.x's @NeedsPermission (the served 4.x needs androidx): marks the method that needs the permissions; the checked-in XPermissionsDispatcher runs it once they are held.
 * Annotation processing is off in this build, so it only documents the hand-written dispatchers.
 */
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface NeedsPermission {
    String[] value();
}
