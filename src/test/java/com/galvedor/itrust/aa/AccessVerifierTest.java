/*
 * Calls the database AccessVerifier, AAITrustPublicMethods, MenuValidator and UserSessionInfo
 * directly against the test database, without a servlet container. Each test resets data and
 * settings through TestSupport and takes a fresh verifier from AccessVerifierManager, which is
 * closed after the test. The mode switches show that a setting changed during a test takes effect
 * on later calls of the same verifier. The expected role and group sets follow the fixture: S1
 * sits in a chain of groups and holds a delegation from S2.
 */
package com.galvedor.itrust.aa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galvedor.itrust.aa.util.Tools;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Role, group and resource checks of the database verifier and the questions of the session
 * info, with the shipped settings (AuthorizationMode ROOTTOFULL, MaxGroupDepth 2).
 */
public class AccessVerifierTest {

	/**
	 * A new verifier for each test, closed in tearDown.
	 */
	private AccessVerifier verifier;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		verifier = AccessVerifierManager.getNewAccessVerifier();
	}

	@After
	public void tearDown() {
		verifier.close();
	}

	/**
	 * Untyped set of the given values, so comparisons ignore order and duplicates.
	 */
	private static HashSet set(Object... values) {
		return new HashSet(Arrays.asList(values));
	}

	@Test
	public void rolesComeFromTheSubjectItsGroupsUpToMaxGroupDepthAndItsDelegators() {
		// alice is in G_CHILD < G_PARENT < G_ROOT < G_TOP; bob delegated to her
		assertEquals(set("R_USER", "R_MANAGER", "R_ROOT", "R_AUDITOR"), new HashSet(verifier.getAllRolesOfSubject("S1")));

		// With depth 0 the test expects only the subject's own role, so neither group roles nor
		// delegated roles remain.
		TestSupport.settings().setProperty("MaxGroupDepth", "0");
		assertEquals(set("R_USER"), new HashSet(verifier.getAllRolesOfSubject("S1")));
		assertEquals(set("R_MANAGER"), new HashSet(verifier.getAllRolesOfSubject("S4")));
	}

	@Test
	public void rolesAreAuthorizedAsTheAuthorizationModeSays() {
		List roles = verifier.getAllRolesOfSubject("S1");
		assertTrue(verifier.isRoleAuthorized(roles, "/app/main/welcome.jsp"));
		assertTrue(verifier.isRoleAuthorized(roles, "/app/report.jsp"));
		assertFalse(verifier.isRoleAuthorized(roles, "/app/admin/index.jsp"));
		// A null role list is never authorized.
		assertFalse(verifier.isRoleAuthorized(null, "/app/main/welcome.jsp"));

		// In FULLPATH mode only an exact path with a permission matches: the directory passes but
		// the file inside it does not.
		TestSupport.settings().setProperty("AuthorizationMode", "FULLPATH");
		assertFalse(verifier.isRoleAuthorized(roles, "/app/main/welcome.jsp"));
		assertTrue(verifier.isRoleAuthorized(roles, "/app/main"));

		// FULLTOROOT gives the same answers as the shipped mode for these two paths.
		TestSupport.settings().setProperty("AuthorizationMode", "FULLTOROOT");
		assertTrue(verifier.isRoleAuthorized(roles, "/app/main/welcome.jsp"));
		assertFalse(verifier.isRoleAuthorized(roles, "/app/admin/index.jsp"));
	}

	@Test
	public void cachedRolesOfAPathHoldUntilTheCacheIsFlushed() throws Exception {
		List roles = verifier.getAllRolesOfSubject("S1");
		assertTrue(verifier.isRoleAuthorized(roles, "/app/main"));
		assertTrue(verifier.isRoleAuthorized(roles, "/app/report.jsp"));
		// Deleting every permission does not change an answer that is already cached.
		TestSupport.update("DELETE FROM TBLAAROLEPERMISSION");
		assertTrue(verifier.isRoleAuthorized(roles, "/app/main"));

		// The cache key is the path followed by |URI. Flushing one key forgets only that path,
		// while the other cached answer still holds.
		Tools.getInstance().removeResourcesFromCacheList("/app/main|URI");
		assertFalse(verifier.isRoleAuthorized(roles, "/app/main"));
		assertTrue(verifier.isRoleAuthorized(roles, "/app/report.jsp"));

		// Flushing the whole cache makes the next check read the now empty permission table.
		Tools.getInstance().removeAllResourcesFromCacheList();
		assertFalse(verifier.isRoleAuthorized(roles, "/app/report.jsp"));
	}

	@Test
	public void productsAskWhichResourcesAreProtected() {
		AAITrustPublicMethods methods = new AAITrustPublicMethods();
		// Answers come back in the order of the list; the public page is the only one not
		// protected.
		assertArrayEquals(new boolean[] { true, false, true },
				methods.areTheseResourcesProtected(Arrays.asList("/app/main/welcome.jsp", "/app/public.jsp", "/app/admin")));

		TestSupport.settings().setProperty("AuthorizationMode", "FULLPATH");
		// Under FULLPATH the file is not protected, while its directory is.
		assertArrayEquals(new boolean[] { false, true },
				methods.areTheseResourcesProtected(Arrays.asList("/app/main/index.jsp", "/app/main")));
	}

	@Test
	public void aFailedProtectionQueryCountsTheResourcesAsProtectedAndCachesNothing() throws Exception {
		AAITrustPublicMethods methods = new AAITrustPublicMethods();
		// Renaming the table makes the protection query fail, and every resource is then counted
		// as protected.
		TestSupport.update("ALTER TABLE TBLAARESOURCE RENAME TO TBLAARESOURCE_OFF");
		assertArrayEquals(new boolean[] { true, true }, methods.areTheseResourcesProtected(Arrays.asList("/app/main/welcome.jsp", "/app/public.jsp")));
		assertTrue(verifier.isResourceProtected("/app/public.jsp"));

		TestSupport.update("ALTER TABLE TBLAARESOURCE_OFF RENAME TO TBLAARESOURCE");
		// After the table is restored the public page reads as unprotected again, so nothing from
		// the failed query was cached.
		assertArrayEquals(new boolean[] { true, false }, methods.areTheseResourcesProtected(Arrays.asList("/app/main/welcome.jsp", "/app/public.jsp")));
	}

	@Test
	public void theMenuChecksDenyWhenNoVerifierCanBeHad() {
		// With no usable data source no verifier can be had. The proxy request answers null to
		// every call.
		TestSupport.settings().setProperty("DataSourcesInUse", "Nothing");
		MenuValidator menu = new MenuValidator((HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletRequest.class }, (proxy, method, arguments) -> null));
		assertFalse(menu.isResourceAllowed("/app/public.jsp"));
		assertArrayEquals(new boolean[] { false }, menu.areTheseResourcesAllowed(Arrays.asList("/app/public.jsp")));
		assertNull(menu.getAllGroupsOfSubject("S1"));
	}

	@Test
	public void productsFindTheLoginNameOfASubject() {
		assertEquals("alice", new AAITrustPublicMethods().getLoginNameBySubjectId("S1"));
	}

	@Test
	public void productsFindTheSubjectsOfGroups() {
		AAITrustPublicMethods methods = new AAITrustPublicMethods();
		// Lookups by group id and by group name give the same subjects for the same groups.
		assertEquals(Arrays.asList("S1"), methods.getAllSubjectIdsInThisGroupUsingGroupId("G_CHILD"));
		assertEquals(Arrays.asList("S4"), methods.getAllSubjectIdsInThisGroupUsingGroupName("Parent"));
		assertEquals(set("S1", "S2"), new HashSet(methods.getAllSubjectIdsInTheseGroupsUsingGroupId(Arrays.asList("G_CHILD", "G_AUDIT"))));
		assertEquals(set("S1", "S2"), new HashSet(methods.getAllSubjectIdsInTheseGroupsUsingGroupName(Arrays.asList("Child", "Audit"))));
		// Including subgroups of G_ROOT adds S1 from the lowest group to S4 of G_PARENT.
		assertEquals(set("S1", "S4"), new HashSet(methods.getAllSubjectIdsInThisGroupAndItsSubgroupsUsingGroupId("G_ROOT")));
		assertEquals(set("S1", "S4"), new HashSet(methods.getAllSubjectIdsInThisGroupAndItsSubgroupsUsingGroupName("Root")));
	}

	@Test
	public void theSessionInfoAnswersForItsUser() throws Exception {
		// Built from a subject id and a login name; role names here are display names, while
		// doesUserHasThisRole takes role ids.
		UserSessionInfo alice = new UserSessionInfo("S1", "alice");
		assertEquals(set("User", "Manager", "RootRole", "Auditor"), new HashSet(alice.getUserRoleNames()));
		assertTrue(alice.doesUserHasThisRole("R_USER"));
		assertTrue(alice.doesUserHasThisRoleName("Manager"));
		assertFalse(alice.doesUserHaveAnyOfTheseRoleNames(Arrays.asList("TopRole")));
		assertEquals(map("G_CHILD", "Child"), alice.getUserGroups());
		assertEquals(map("G_CHILD", "Child", "G_PARENT", "Parent", "G_ROOT", "Root"), alice.getAllUserGroups());
		assertEquals(Arrays.asList("S2"), alice.getDelegatorsId());
		assertEquals(map("G_AUDIT", "Audit"), alice.getDelegatorsGroups());
		assertEquals(Arrays.asList("dave"), alice.getImmediateAdministrators());
		// The row added for G_TOP, above G_ROOT, makes a second login name appear among the
		// administrators.
		TestSupport.update("INSERT INTO TBLAAGROUPADMIN (SUBJECT_ID, GROUP_ID) VALUES ('S2', 'G_TOP')");
		assertEquals(set("dave", "bob"), new HashSet(verifier.getImmediateAdministratorsLoginId(Arrays.asList("G_CHILD", "G_ROOT"))));
		assertTrue(alice.getEditableGroups().isEmpty());

		assertTrue(alice.isResourceAllowed("/app/main/welcome.jsp"));
		assertFalse(alice.isResourceAllowed("/app/admin/index.jsp"));
		assertTrue(alice.isResourceAllowed("/app/public.jsp"));
		// With the JSP_TAG type, resources are checked by name rather than as request paths.
		assertTrue(alice.isResourceAllowed("/menu/manage", "JSP_TAG"));
		assertFalse(alice.isResourceAllowed("/menu/other", "JSP_TAG"));
		assertArrayEquals(new boolean[] { true, false }, alice.areTheseResourcesAllowed(Arrays.asList("/app/main/a.jsp", "/app/admin")));

		// With a null subject id, the id is looked up from the login name.
		UserSessionInfo dave = new UserSessionInfo(null, "dave");
		assertEquals("S4", dave.getUserId());
		assertEquals(map("G_PARENT", "Parent", "G_CHILD", "Child"), dave.getEditableGroups());
		assertEquals(set("G_PARENT", "G_CHILD"), new HashSet(dave.getGroupsAdministeredByUser()));
	}

	/**
	 * Keys and values alternate; an odd count would throw when reading the missing last value.
	 */
	private static Map map(String... keysAndValues) {
		Map map = new HashMap();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}
}
