package org.beltavex.rbac.ri0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashSet;
import java.util.Set;

import org.beltavex.rbac.RBACException;
import org.beltavex.soap.server.rbac.RBACPermission;
import org.beltavex.soap.server.rbac.RBACRole;
import org.beltavex.soap.server.rbac.RBACSession;
import org.beltavex.soap.server.rbac.RBACUser;
import org.junit.Before;
import org.junit.Test;

public class GeneralHierarchicalRBACWithSSDAndCCAndDSDTest {

    private GeneralHierarchicalRBACWithSSDAndCCAndDSD rt;

    private final RBACRole senior = new RBACRole("senior");
    private final RBACRole junior = new RBACRole("junior");
    private final RBACRole auditor = new RBACRole("auditor");
    private final RBACUser alice = new RBACUser("1");
    private final RBACUser bob = new RBACUser("2");

    /** senior inherits junior; "read" granted to junior, "write" to senior, "audit" to auditor. */
    @Before
    public void setUp() {
        rt = new GeneralHierarchicalRBACWithSSDAndCCAndDSD();
        rt.AddRole(senior);
        rt.AddRole(junior);
        rt.AddRole(auditor);
        rt.AddUser(alice);
        rt.AddUser(bob);
        String[][] grants = {{"read", "junior"}, {"write", "senior"}, {"audit", "auditor"}};
        for (String[] g : grants) {
            rt.AddPermission(new RBACPermission(g[0]));
            rt.GrantPermission(new RBACPermission(g[0]), new RBACRole(g[1]));
        }
        rt.AddInheritance(senior, junior);
    }

    /** Activates every authorized role, as RBAC.process does. */
    private boolean access(RBACUser user, String operation) {
        RBACSession session = new RBACSession(user.getUserID() + operation);
        rt.CreateSession(user, rt.AuthorizedRoles(user), session);
        return rt.CheckAccess(session, new RBACPermission(operation));
    }

    private static Set roles(RBACRole... roles) {
        Set set = new HashSet();
        for (RBACRole r : roles) set.add(r);
        return set;
    }

    private static void refused(Runnable r) {
        try {
            r.run();
            fail("not refused");
        } catch (RBACException expected) {
        }
    }

    @Test
    public void seniorInheritsJuniorPermissionsButNotTheReverse() {
        rt.AssignUser(alice, senior);
        rt.AssignUser(bob, junior);
        assertEquals(roles(senior, junior), rt.AuthorizedRoles(alice));
        assertTrue(access(alice, "read"));
        assertTrue(access(alice, "write"));
        assertTrue(access(bob, "read"));
        assertFalse(access(bob, "write"));
        assertFalse(access(alice, "audit"));
        // a cycle is refused, as is a user the runtime does not know
        refused(() -> rt.AddInheritance(junior, senior));
        refused(() -> rt.AuthorizedRoles(new RBACUser("0")));
    }

    @Test
    public void duplicatesAreRefused() {
        refused(() -> rt.AddUser(new RBACUser("1")));
        refused(() -> rt.AddRole(new RBACRole("junior")));
        refused(() -> rt.AddPermission(new RBACPermission("read")));
    }

    @Test
    public void staticSodCountsInheritedRolesAndRefusesAssignment() {
        rt.AssignUser(alice, auditor);
        rt.CreateSsdSet("ssd", roles(junior, auditor), 2);
        // senior brings junior with it, so alice may not take senior
        refused(() -> rt.AssignUser(alice, senior));
        assertEquals(roles(auditor), rt.AuthorizedRoles(alice));
        rt.AssignUser(bob, senior);
        // a set that existing assignments (with the hierarchy) already break is refused
        refused(() -> rt.CreateSsdSet("ssd2", roles(senior, junior), 2));
    }

    @Test
    public void dynamicSodRefusesSessionActivatingBothRoles() {
        rt.AssignUser(alice, junior);
        rt.AssignUser(alice, auditor);
        rt.CreateDsdSet("dsd", roles(junior, auditor), 2);
        refused(() -> access(alice, "read"));
        RBACSession one = new RBACSession("s1");
        rt.CreateSession(alice, roles(auditor), one);
        assertTrue(rt.CheckAccess(one, new RBACPermission("audit")));
        assertFalse(rt.CheckAccess(one, new RBACPermission("read")));
        // the session ID is in use; a role alice is not authorized for is refused
        refused(() -> rt.CreateSession(alice, roles(junior), one));
        refused(() -> rt.CreateSession(alice, roles(senior), new RBACSession("s2")));
    }

    @Test
    public void cardinalityLimitsUsersPerRole() {
        rt.AssignUser(alice, junior);
        rt.AssignUser(bob, junior);
        refused(() -> rt.AddCardinalityConstraint("cc1", junior, 1));
        rt.AddCardinalityConstraint("cc", senior, 1);
        rt.AssignUser(alice, senior);
        refused(() -> rt.AssignUser(bob, senior));
        assertEquals(roles(junior), rt.AuthorizedRoles(bob));
    }
}
