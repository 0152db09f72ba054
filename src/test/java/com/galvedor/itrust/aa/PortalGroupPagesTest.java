/*
 * Drives the portal page methods of AAITrustPublicMethods against freshly reset data: creating a
 * group page, checking page access and permissions with alice's roles, then removing the page.
 * Other tests check the false results for an unreachable database and for an unknown permission.
 * rolesOfAlice reads the roles of S1 through a verifier it closes each time. Passing G_AUDIT as
 * the parent group is refused, while G_PARENT, the one entry of allowedGroups, is accepted.
 */
package com.galvedor.itrust.aa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Portal group pages, as products call them through AAITrustPublicMethods: a page of a group is
 * reached through a new role of that group that holds the given permissions.
 */
public class PortalGroupPagesTest {

	private final AAITrustPublicMethods methods = new AAITrustPublicMethods();

	private final List allowedGroups = Arrays.asList("G_PARENT");

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	private static List rolesOfAlice() {
		AccessVerifier verifier = AccessVerifierManager.getNewAccessVerifier();
		try {
			return verifier.getAllRolesOfSubject("S1");
		} finally {
			verifier.close();
		}
	}

	@Test
	public void aGroupPageIsCreatedCheckedAndRemoved() throws Exception {
		assertFalse(methods.createNewPortalGroupPage("G_CHILD", allowedGroups, "G_AUDIT", "PAGE1", Arrays.asList("P_VIEW")));
		// A refused creation writes no resource row for the page.
		assertNull(TestSupport.query("SELECT RESOURCE_ID FROM TBLAARESOURCE WHERE RESOURCE_ID = 'PAGE1'"));

		assertTrue(methods.createNewPortalGroupPage("G_CHILD", allowedGroups, "G_PARENT", "PAGE1", Arrays.asList("P_VIEW", "P_EDIT")));
		// The roles are read after the creation, so they include the page's new role.
		List roles = rolesOfAlice();
		// One flag per page, true only where the roles hold every listed permission: PAGE1 with
		// P_VIEW is true, PAGE2 is false, and adding P_ADMIN or using R_USER alone gives false.
		assertArrayEquals(new boolean[] { true, false },
				methods.getPortalPageAccessRight(roles, Arrays.asList("PAGE1", "PAGE2"), Arrays.asList("P_VIEW")));
		assertArrayEquals(new boolean[] { false },
				methods.getPortalPageAccessRight(roles, Arrays.asList("PAGE1"), Arrays.asList("P_VIEW", "P_ADMIN")));
		assertArrayEquals(new boolean[] { false },
				methods.getPortalPageAccessRight(Arrays.asList("R_USER"), Arrays.asList("PAGE1"), Arrays.asList("P_VIEW")));
		assertTrue(methods.doesPortalUserHaveTheRequiredPermission(roles, "P_EDIT"));
		assertFalse(methods.doesPortalUserHaveTheRequiredPermission(roles, "P_ADMIN"));

		assertFalse(methods.removePortalGroupPage("G_CHILD", allowedGroups, "G_AUDIT", "PAGE1"));
		// Removal works once; the second call finds nothing and gives false. Afterwards the
		// earlier role list no longer reaches PAGE1, alice has 4 roles and the resource row is
		// gone.
		assertTrue(methods.removePortalGroupPage("G_CHILD", allowedGroups, "G_PARENT", "PAGE1"));
		assertFalse(methods.removePortalGroupPage("G_CHILD", allowedGroups, "G_PARENT", "PAGE1"));
		assertArrayEquals(new boolean[] { false },
				methods.getPortalPageAccessRight(roles, Arrays.asList("PAGE1"), Arrays.asList("P_VIEW")));
		assertEquals(4, rolesOfAlice().size());
		assertNull(TestSupport.query("SELECT RESOURCE_ID FROM TBLAARESOURCE WHERE RESOURCE_ID = 'PAGE1'"));
	}

	@Test
	public void anUnreachableDatabaseGivesFalse() {
		// The test expects this property to send the database to a URL that no driver accepts, so
		// both calls give false instead of throwing; clearing it in finally lets later tests reach
		// the database.
		System.setProperty("pfw.itrust.url", "jdbc:none:itrust");
		try {
			assertFalse(methods.createNewPortalGroupPage("G_CHILD", allowedGroups, "G_PARENT", "PAGE1", Arrays.asList("P_VIEW")));
			assertFalse(methods.removePortalGroupPage("G_CHILD", allowedGroups, "G_PARENT", "PAGE1"));
		} finally {
			System.clearProperty("pfw.itrust.url");
		}
	}

	@Test
	public void aFailedCreationLeavesNothingBehind() throws Exception {
		// The unknown permission P_NONE makes creation fail, and five roles and no PAGE1 resource
		// remain, so nothing of the attempt is kept.
		assertFalse(methods.createNewPortalGroupPage("G_CHILD", allowedGroups, "G_PARENT", "PAGE1", Arrays.asList("P_VIEW", "P_NONE")));
		assertEquals("5", TestSupport.query("SELECT COUNT(*) FROM TBLAAROLE"));
		assertNull(TestSupport.query("SELECT RESOURCE_ID FROM TBLAARESOURCE WHERE RESOURCE_ID = 'PAGE1'"));
	}
}
