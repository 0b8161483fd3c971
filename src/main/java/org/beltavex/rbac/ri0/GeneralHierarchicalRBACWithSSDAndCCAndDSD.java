package org.beltavex.rbac.ri0;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.beltavex.rbac.IPermission;
import org.beltavex.rbac.IRole;
import org.beltavex.rbac.ISession;
import org.beltavex.rbac.IUser;
import org.beltavex.rbac.RBACException;

/**
 * RBAC runtime with the functions of the ANSI/INCITS 359 general hierarchical model: a senior
 * role inherits the permissions of its juniors, static separation of duty is checked against the
 * roles a user is authorized for (assigned roles and their juniors), dynamic separation of duty is
 * checked when a session activates roles, and a cardinality constraint allows at most n users
 * assigned to a role. Objects are kept by their ID strings. All functions are synchronized, so
 * one runtime serves concurrent requests; a session is kept until it is deleted or its ISession
 * object is no longer held.
 */
public class GeneralHierarchicalRBACWithSSDAndCCAndDSD {

    /**
     * Every key here also has an entry in assignments, created by AddUser.
     */
    private final Map<String, IUser> users = new HashMap<>();

    /**
     * AddRole creates the grants and juniors entries, so closure and CheckAccess read them without
     * null checks.
     */
    private final Map<String, IRole> roles = new HashMap<>();

    private final Set<String> permissions = new HashSet<>();

    /** user ID -> IDs of the roles assigned to the user */
    private final Map<String, Set<String>> assignments = new HashMap<>();

    /** role ID -> IDs of the permissions granted to the role */
    private final Map<String, Set<String>> grants = new HashMap<>();

    /** role ID -> IDs of its immediate juniors */
    private final Map<String, Set<String>> juniors = new HashMap<>();

    /**
     * Keyed by constraint name; each constraint covers exactly one role.
     */
    private final Map<String, Constraint> cardinalities = new HashMap<>();

    /**
     * Keyed by set name; n lies between 2 and the set size.
     */
    private final Map<String, Constraint> ssdSets = new HashMap<>();

    private final Map<String, Constraint> dsdSets = new HashMap<>();

    /** session -> IDs of its active roles */
    private final Map<ISession, Set<String>> sessions = new WeakHashMap<>();

    /**
     * For a cardinality constraint, n is the most users a role may have. For a SoD set, n is the
     * number of its roles that may not be held together.
     */
    private static class Constraint {
        final Set<String> roleIDs;
        final int n;

        Constraint(Set<String> roleIDs, int n) {
            this.roleIDs = roleIDs;
            this.n = n;
        }
    }

    public synchronized void AddUser(IUser user) {
        String id = user.getUserID();
        if (users.containsKey(id)) {
            throw new RBACException("User " + id + " already exists.");
        }
        users.put(id, user);
        assignments.put(id, new HashSet<String>());
    }

    public synchronized void AddRole(IRole role) {
        String id = role.getRoleID();
        if (roles.containsKey(id)) {
            throw new RBACException("Role " + id + " already exists.");
        }
        roles.put(id, role);
        grants.put(id, new HashSet<String>());
        juniors.put(id, new HashSet<String>());
    }

    public synchronized void AddPermission(IPermission permission) {
        if (!permissions.add(permission.getPermissionID())) {
            throw new RBACException("Permission " + permission.getPermissionID()
                                    + " already exists.");
        }
    }

    /**
     * Refused when the role already has as many users as one of its cardinality constraints
     * allows, or when the user would then be authorized for n roles of a static SoD set.
     */
    public synchronized void AssignUser(IUser user, IRole role) {
        Set<String> assigned = assignedRoles(user);
        String roleID = roleID(role);
        // Assigning a role again is a no-op, so it needs no room under a cardinality constraint.
        if (assigned.contains(roleID)) {
            return;
        }
        for (Map.Entry<String, Constraint> e : cardinalities.entrySet()) {
            Constraint cc = e.getValue();
            // With n = 2 and two users already in the role, a third assignment is refused.
            if (cc.roleIDs.contains(roleID) && usersAssignedTo(roleID) >= cc.n) {
                throw new RBACException("Cardinality constraint " + e.getKey() + " allows "
                                        + cc.n + " users in role " + roleID + ".");
            }
        }
        // The role is added first because checkSsd reads assignments. It is taken out again on
        // refusal, so a refused call changes nothing.
        assigned.add(roleID);
        try {
            // Only this user's authorized roles change, so only this user is checked.
            checkSsd(Collections.singleton(user.getUserID()));
        } catch (RBACException ex) {
            assigned.remove(roleID);
            throw ex;
        }
    }

    public synchronized void GrantPermission(IPermission permission, IRole role) {
        if (!permissions.contains(permission.getPermissionID())) {
            throw new RBACException("No permission " + permission.getPermissionID() + ".");
        }
        grants.get(roleID(role)).add(permission.getPermissionID());
    }

    /** Makes ascendant senior to descendant: the ascendant inherits the descendant's permissions. */
    public synchronized void AddInheritance(IRole ascendant, IRole descendant) {
        String asc = roleID(ascendant);
        String desc = roleID(descendant);
        // The closure holds desc and everything below it. Finding asc there, including asc equal
        // to desc, means the new edge would close a cycle.
        if (closure(Collections.singleton(desc)).contains(asc)) {
            throw new RBACException("Role " + asc + " cannot inherit " + desc
                                    + ": it would make a cycle.");
        }
        // An existing edge changes nothing, so no SSD check is needed.
        if (!juniors.get(asc).add(desc)) {
            return;
        }
        try {
            // A new junior widens the authorized roles of every user at or above asc, so all users
            // are checked again. The edge is undone on refusal.
            checkSsd(users.keySet());
        } catch (RBACException ex) {
            juniors.get(asc).remove(desc);
            throw ex;
        }
    }

    public synchronized void AddCardinalityConstraint(String name, IRole role, int n) {
        if (cardinalities.containsKey(name)) {
            throw new RBACException("Cardinality constraint " + name + " already exists.");
        }
        String id = roleID(role);
        // A role that already has exactly n users is accepted. AssignUser then refuses any further
        // user.
        if (usersAssignedTo(id) > n) {
            throw new RBACException("Role " + id + " already has more than " + n + " users.");
        }
        cardinalities.put(name, new Constraint(Collections.singleton(id), n));
    }

    public synchronized void CreateSsdSet(String name, Set roleSet, int n) {
        if (ssdSets.containsKey(name)) {
            throw new RBACException("SSD set " + name + " already exists.");
        }
        // The set must be in the map before checkSsd reads it. It is removed again if any current
        // user already breaks it.
        ssdSets.put(name, newSodSet(roleSet, n));
        try {
            checkSsd(users.keySet());
        } catch (RBACException ex) {
            ssdSets.remove(name);
            throw ex;
        }
    }

    /**
     * Only CreateSession checks DSD sets, so sessions already open keep their roles.
     */
    public synchronized void CreateDsdSet(String name, Set roleSet, int n) {
        if (dsdSets.containsKey(name)) {
            throw new RBACException("DSD set " + name + " already exists.");
        }
        dsdSets.put(name, newSodSet(roleSet, n));
    }

    /** The roles assigned to the user and all their juniors. */
    public synchronized Set AuthorizedRoles(IUser user) {
        // Returns the registered IRole objects, not those passed in.
        Set<IRole> result = new HashSet<>();
        for (String id : closure(assignedRoles(user))) {
            result.add(roles.get(id));
        }
        return result;
    }

    /**
     * Refused for a session ID in use, a role the user is not authorized for, or n active roles
     * of a dynamic SoD set.
     */
    public synchronized void CreateSession(IUser user, Set activeRoles, ISession session) {
        // An unknown user is reported before a duplicate session.
        Set<String> authorized = closure(assignedRoles(user));
        if (sessions.containsKey(session)) {
            throw new RBACException("Session " + session.getSessionID() + " already exists.");
        }
        // Throws for an unregistered role. Duplicate roles collapse into one.
        Set<String> active = roleIDs(activeRoles);
        for (String id : active) {
            if (!authorized.contains(id)) {
                throw new RBACException("User " + user.getUserID()
                                        + " is not authorized for role " + id + ".");
            }
        }
        for (Map.Entry<String, Constraint> e : dsdSets.entrySet()) {
            // Only the requested roles count, not their juniors. With set {A, B, C} and n = 2,
            // activating A and B is refused, while A alone passes.
            if (count(active, e.getValue().roleIDs) >= e.getValue().n) {
                throw new RBACException("DSD set " + e.getKey() + " forbids activating "
                                        + active + ".");
            }
        }
        // An empty role set is accepted; CheckAccess then always gives false for that session.
        sessions.put(session, active);
    }

    public synchronized void DeleteSession(IUser user, ISession session) {
        // Removing a session that is not held does nothing.
        sessions.remove(session);
    }

    /** True if an active role of the session, or a junior of one, holds the permission. */
    public synchronized boolean CheckAccess(ISession session, IPermission permission) {
        Set<String> active = sessions.get(session);
        // Null means the session was never created, was deleted, or its object was dropped.
        if (active == null) {
            throw new RBACException("No session " + session.getSessionID() + ".");
        }
        // Walking the closure is what makes a senior role inherit its juniors' permissions. An
        // unregistered permission ID simply gives false.
        for (String id : closure(active)) {
            if (grants.get(id).contains(permission.getPermissionID())) {
                return true;
            }
        }
        return false;
    }

    private Set<String> assignedRoles(IUser user) {
        Set<String> assigned = assignments.get(user.getUserID());
        // An entry exists exactly for users added by AddUser.
        if (assigned == null) {
            throw new RBACException("No user " + user.getUserID() + ".");
        }
        return assigned;
    }

    private String roleID(IRole role) {
        if (!roles.containsKey(role.getRoleID())) {
            throw new RBACException("No role " + role.getRoleID() + ".");
        }
        // Only the ID is used afterwards; the passed object is not stored.
        return role.getRoleID();
    }

    private Set<String> roleIDs(Set roleSet) {
        Set<String> ids = new HashSet<>();
        for (Iterator it = roleSet.iterator(); it.hasNext();) {
            // Every element must be an IRole, or the cast throws ClassCastException.
            ids.add(roleID((IRole) it.next()));
        }
        return ids;
    }

    private Constraint newSodSet(Set roleSet, int n) {
        Set<String> ids = roleIDs(roleSet);
        // For a set of 3 roles, n may be 2 or 3. With n = 1 no single role could be held, and an n
        // above the size could never be reached.
        if (n < 2 || n > ids.size()) {
            throw new RBACException("Cardinality " + n + " must lie between 2 and "
                                    + ids.size() + ".");
        }
        return new Constraint(ids, n);
    }

    /** The given roles and every role below them in the hierarchy. */
    private Set<String> closure(Collection<String> start) {
        Set<String> result = new HashSet<>();
        Deque<String> todo = new ArrayDeque<>(start);
        while (!todo.isEmpty()) {
            String id = todo.pop();
            // Each role is expanded once, so shared juniors cost one visit.
            if (result.add(id)) {
                todo.addAll(juniors.get(id));
            }
        }
        return result;
    }

    private void checkSsd(Collection<String> userIDs) {
        for (String userID : userIDs) {
            // userIDs are keys of users, which always have an assignments entry.
            Set<String> authorized = closure(assignments.get(userID));
            for (Map.Entry<String, Constraint> e : ssdSets.entrySet()) {
                // SSD set {A, B, C} with n = 2: a user assigned A, where B is a junior of A, is
                // authorized for {A, B}. That is a count of 2, so it is refused.
                if (count(authorized, e.getValue().roleIDs) >= e.getValue().n) {
                    throw new RBACException("SSD set " + e.getKey() + " forbids user " + userID
                                            + " the roles " + authorized + ".");
                }
            }
        }
    }

    private static int count(Set<String> held, Set<String> roleSet) {
        int n = 0;
        for (String id : roleSet) {
            if (held.contains(id)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Walks every user, so its cost grows with the number of users.
     */
    private int usersAssignedTo(String roleID) {
        int n = 0;
        for (Set<String> assigned : assignments.values()) {
            if (assigned.contains(roleID)) {
                n++;
            }
        }
        return n;
    }
}
