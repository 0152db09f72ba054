/*
 * Runs DBWithLdapVerifier against an in-memory LDAP directory on a free loopback port, with the
 * rest of the data in the tests' database. The directory starts once per class and publishes its
 * URL and the JAAS configuration through system properties, before any verifier or login context
 * is built. Each test then resets the database, switches DataSourcesInUse to DatabaseWithLdap,
 * rebuilds the two login entries and takes a new verifier. The directory passwords differ from the
 * database ones, so a successful login shows that the directory was the one checked.
 */
package com.galvedor.itrust.aa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galvedor.itrust.aa.authz.PassiveCallbackHandler;
import com.galvedor.itrust.aa.authz.SimpleCredential;
import com.galvedor.itrust.aa.util.PasswordService;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.InetAddress;

import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * DBWithLdapVerifier, with the logins in an in-memory LDAP directory on a free loopback port and
 * the rest in the tests' database; the directory's passwords differ from the database's.
 */
public class DBWithLdapVerifierTest {

	/**
	 * Base DN that holds every login entry; it sits under the directory root added in setUp.
	 */
	private static final String LOGINS = "ou=subjectLogin,dc=itrust,dc=ncs,dc=com";

	private static InMemoryDirectoryServer directory;

	private AccessVerifier verifier;

	@BeforeClass
	public static void startDirectory() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=itrust,dc=ncs,dc=com");
		// Turning the schema off lets entries use the custom object class and attributes without
		// defining them.
		config.setSchema(null);
		config.addAdditionalBindCredentials("cn=Directory Manager", "secret");
		// Port 0 lets the system choose a free port, which getListenPort reports afterwards.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
		directory = new InMemoryDirectoryServer(config);
		directory.startListening();
		// Set before any verifier is made, so the LDAP verifier finds this directory.
		System.setProperty("pfw.ldap.url", "ldap://127.0.0.1:" + directory.getListenPort());
		// LoginContext reads its module configuration from this classpath file.
		System.setProperty("java.security.auth.login.config",
				DBWithLdapVerifierTest.class.getClassLoader().getResource("jaas.properties").toExternalForm());
	}

	@AfterClass
	public static void stopDirectory() {
		// Passing true also closes any open client connections.
		directory.shutDown(true);
		System.clearProperty("pfw.ldap.url");
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		// Must come before getNewAccessVerifier, so that the manager returns the LDAP-backed
		// verifier.
		TestSupport.settings().setProperty("DataSourcesInUse", "DatabaseWithLdap");
		// Clears all entries and re-adds the root, the unit and the logins, so writes from one
		// test do not reach the next.
		directory.clear();
		directory.add("dn: dc=itrust,dc=ncs,dc=com", "objectClass: domain", "dc: itrust");
		directory.add("dn: " + LOGINS, "objectClass: organizationalUnit", "ou: subjectLogin");
		addLogin("alice", "S1", "ldapalice1", "Rex");
		addLogin("bob", "S2", "ldapbob12", "Tom");
		verifier = AccessVerifierManager.getNewAccessVerifier();
	}

	@After
	public void tearDown() {
		verifier.close();
	}

	private static void addLogin(String loginName, String subjectId, String password, String answer) throws Exception {
		// The password is stored encrypted by the same service the tests use, with the changed
		// time in milliseconds and zero attempts.
		directory.add("dn: uid=" + loginName + "," + LOGINS, "objectClass: tblAASubjectLogin", "uid: " + loginName,
				"loginName: " + loginName, "subjectId: " + subjectId, "password: " + encrypt(password),
				"passwordChangedDt: " + System.currentTimeMillis(), "attemptsMade: 0",
				"recallQuestion: First pet?", "recallAnswer: " + answer);
	}

	private static String encrypt(String password) {
		return PasswordService.getInstance().encrypt(password);
	}

	private static String attribute(String loginName, String name) throws Exception {
		return directory.getEntry("uid=" + loginName + "," + LOGINS).getAttributeValue(name);
	}

	@Test
	public void theVerifierInUseIsTheLdapOne() {
		assertTrue(verifier instanceof DBWithLdapVerifier);
		assertEquals("S1", verifier.getSubjectID("alice"));
		assertEquals("bob", verifier.getLoginNameBySubjectId("S2"));
		assertTrue(verifier.isLoginNameValid("alice"));
		assertFalse(verifier.isLoginNameValid("dave"));
	}

	@Test
	public void thePasswordLoginChecksTheDirectory() throws Exception {
		// The handler is given the encrypted password, the same form that is stored in the
		// directory.
		LoginContext login = new LoginContext("PasswordAuthMethod", new PassiveCallbackHandler("alice", encrypt("ldapalice1")));
		login.login();
		// The entries carry no first name, so this value comes from the database side of the
		// verifier.
		assertEquals("Alice", login.getSubject().getPublicCredentials(SimpleCredential.class).iterator().next().getFirstName());
		try {
			// The database password of S1 is refused, because only the directory password counts.
			new LoginContext("PasswordAuthMethod", new PassiveCallbackHandler("alice", encrypt("alice123"))).login();
			fail("a wrong password logged in");
		} catch (LoginException expected) {
		}
		// The failure is logged in the database table even though the password was checked in the
		// directory.
		assertEquals("1", TestSupport.query("SELECT COUNT(*) FROM TBLAALOGINLOG WHERE LOGIN_NAME = 'alice' AND LOGIN_STATUS = 'Failure'"));
	}

	@Test
	public void attemptsMadeAreWrittenAndReadBack() throws Exception {
		// The count is written to the directory entry as a string and read back as an int.
		verifier.updateLoginAttemptsMade("bob", 2);
		assertEquals("2", attribute("bob", "attemptsMade"));
		assertEquals(2, verifier.getLoginAttemptsMade("bob"));
	}

	@Test
	public void theChallengeQuestionAndAnswerAreInTheDirectory() {
		assertEquals("First pet?", verifier.getChallengeQuestion("alice"));
		assertTrue(verifier.isChallengeAnswerCorrect("alice", "Rex"));
		assertFalse(verifier.isChallengeAnswerCorrect("alice", "Tom"));
	}

	@Test
	public void aGeneratedPasswordIsNewAndLogsIn() throws Exception {
		String password = verifier.generateNewPassword("bob");
		// A generated password sets the changed time to 0, which the verifier then treats as a new
		// password.
		assertEquals("0", attribute("bob", "passwordChangedDt"));
		assertTrue(verifier.isPasswordANewPassword("bob"));
		assertTrue(verifier.isLoginCorrect("bob", encrypt(password), "PasswordAuth"));
		assertFalse(verifier.isLoginCorrect("bob", encrypt("ldapbob12"), "PasswordAuth"));

		// a password that could not be stored is not handed out
		TestSupport.update("ALTER TABLE TBLAAOLDPASSWORD RENAME TO TBLAAOLDPASSWORD_OFF");
		// With the archive table gone the new password cannot be stored. Nothing is returned, and
		// the earlier password still logs in.
		assertNull(verifier.generateNewPassword("bob"));
		assertTrue(verifier.isLoginCorrect("bob", encrypt(password), "PasswordAuth"));
	}

	@Test
	public void aFirstLoginPasswordChangeRefusesAnArchivedPassword() throws Exception {
		// The change is checked against the directory password and stores the encrypted new one,
		// after which no change is due within 90 days.
		assertTrue(AuthenticationManager.changePasswordUponFirstLogin("alice", "ldapalice1", "newpass12"));
		assertEquals(encrypt("newpass12"), attribute("alice", "password"));
		assertFalse(verifier.needToChangePassword("alice", 90));
		assertFalse(verifier.isPasswordANewPassword("alice"));
		try {
			AuthenticationManager.changePasswordUponFirstLogin("alice", "newpass12", "ldapalice1");
			fail("an archived password was taken");
		} catch (Exception e) {
			// The exception message is the key of the archive-reuse error.
			assertEquals("msg.password.same.as.archive.passwords", e.getMessage());
		}

		// With the archive limit at 2, changing to an unused password succeeds and the test
		// expects exactly two archived rows for S1.
		TestSupport.settings().setProperty("MaxNoOfOldPasswordToBeStored", "2");
		assertTrue(AuthenticationManager.changePasswordUponFirstLogin("alice", "newpass12", "newpass34"));
		assertEquals("2", TestSupport.query("SELECT COUNT(*) FROM TBLAAOLDPASSWORD WHERE SUBJECT_ID = 'S1'"));
	}
}
