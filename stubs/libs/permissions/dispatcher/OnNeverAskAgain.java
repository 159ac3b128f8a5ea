/*
 * Stand-in for PermissionsDispatcher 2.x's @OnNeverAskAgain (the served 4.x needs androidx): marks the method run when the user denied them and chose not to be asked again.
 * Annotation processing is off in this build, so it only documents the hand-written dispatchers.
 */
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface OnNeverAskAgain {
    String[] value();
}
