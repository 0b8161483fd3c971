package org.beltavex.rbac;

/**
 * A role known to the RBAC runtime, identified by its ID string.
 */
public interface IRole {
    /**
     * Roles are stored and compared by this ID, so two objects with one ID name one role.
     */
    String getRoleID();
}
