/*
 * Stand-in for PermissionsDispatcher 2.x's PermissionRequest (the served 4.x needs androidx): the
 * request an @OnShowRationale method is handed, to go on asking or to give up.
 */
package permissions.dispatcher;

public interface PermissionRequest {
    void proceed();

    void cancel();
}
