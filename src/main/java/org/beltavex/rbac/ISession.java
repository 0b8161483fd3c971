package org.beltavex.rbac;

/**
 * A session of one user with a set of active roles, identified by its ID string.
 */
public interface ISession {
    /**
     * Sessions are keyed by the ISession object itself; this ID appears only in error messages.
     */
    String getSessionID();
}
