package org.beltavex.rbac;

/**
 * A permission (an operation on an object), identified by its ID string.
 */
public interface IPermission {
    /**
     * The runtime stores and compares permissions only by this ID, so two objects with one ID are
     * one permission.
     */
    String getPermissionID();
}
