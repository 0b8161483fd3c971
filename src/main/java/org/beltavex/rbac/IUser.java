package org.beltavex.rbac;

/**
 * A user known to the RBAC runtime, identified by its ID string.
 */
public interface IUser {
    /**
     * Users are stored and looked up by this ID, so two objects with one ID are one user.
     */
    String getUserID();
}
