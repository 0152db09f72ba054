/*
 * Checks login-name lookup, the challenge-question reset, password changes with their history and
 * rules, the product password checks and the two JAAS login modules against data rebuilt before
 * each test. setUp restores data and settings through TestSupport, then points the JAAS
 * configuration at jaas.properties on the test classpath so LoginContext can find the
 * PasswordAuthMethod and SingPassAuthMethod entries. The helpers wrap PasswordService and a fresh
 * AccessVerifier. The tests rely on seeded users such as alice, subject S1, and bob, subject S2.
 */
package com.galvedor.itrust.aa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galvedor.itrust.aa.authz.PassiveCallbackHandler;
import com.galvedor.itrust.aa.authz.SimpleCredential;
import com.galvedor.itrust.aa.authz.SimplePrincipal;
import com.galvedor.itrust.aa.util.PasswordService;
import com.galvedor.itrust.aa.util.Tools;

import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.junit.Before;
import org.junit.Test;

/** Login names, passwords and the JAAS logins, with the database verifier and the shipped settings. */
public class PasswordServicesTest {

	private final AAITrustPublicMethods methods = new AAITrustPublicMethods();

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		// JAAS reads its configuration file from this system property, so it has to be set before
		// any LoginContext below is built.
		System.setProperty("java.security.auth.login.config",
				getClass().getClassLoader().getResource("jaas.properties").toExternalForm());
	}

	/**
	 * Gives the same form the database stores, which is why stored PASSWORD and OLD_PASSWORD
	 * values can be compared with it.
	 */
	private static String encrypt(String password) {
		return PasswordService.getInstance().encrypt(password);
	}

	private static boolean isNewPassword(String loginName) {
		AccessVerifier verifier = AccessVerifierManager.getNewAccessVerifier();
		// The verifier is closed in finally, so it is released even when the call throws.
		try {
			return verifier.isPasswordANewPassword(loginName);
		} finally {
			verifier.close();
		}
	}

	@Test
	public void loginNamesAreValidWhenTheyExist() {
		assertTrue(AuthenticationManager.isLoginNameValid("alice"));
		assertFalse(AuthenticationManager.isLoginNameValid("nobody"));
	}

	@Test
	public void aRightChallengeAnswerGivesANewGeneratedPassword() throws Exception {
		assertEquals("First pet?", AuthenticationManager.getChallengeQuestion("alice"));
		// A wrong answer gives null and leaves the old password working, as the next line checks.
		assertNull(AuthenticationManager.getNewPasswordFromChallengeQuestion("alice", "Tom"));
		assertTrue(methods.authUSerPassword("alice", "alice123", "PasswordAuth"));

		// The right answer replaces the password with an 8-character one that passes the basic
		// rules and is flagged as new, and the old password stops working.
		String password = AuthenticationManager.getNewPasswordFromChallengeQuestion("alice", "rex");
		assertEquals(8, password.length());
		assertTrue(Tools.getInstance().checkIfPasswordMeetBasicPasswordCond("alice", password));
		assertTrue(isNewPassword("alice"));
		assertTrue(methods.authUSerPassword("alice", password, "PasswordAuth"));
		assertFalse(methods.authUSerPassword("alice", "alice123", "PasswordAuth"));

		// a password that could not be stored is not handed out
		TestSupport.update("ALTER TABLE TBLAAOLDPASSWORD RENAME TO TBLAAOLDPASSWORD_OFF");
		// With the history table renamed the reset gives null, and the password from the first
		// reset still logs in, so the stored password was left unchanged.
		assertNull(AuthenticationManager.getNewPasswordFromChallengeQuestion("alice", "rex"));
		assertTrue(methods.authUSerPassword("alice", password, "PasswordAuth"));
	}

	@Test
	public void aFirstLoginPasswordChangeKeepsTheOldPasswordInTheHistory() throws Exception {
		// Putting the change date back to the epoch is what makes the verifier count alice's
		// password as new.
		TestSupport.update("UPDATE TBLAASUBJECTLOGIN SET PASSWORD_CHANGED_DATE = ? WHERE LOGIN_NAME = 'alice'", new java.sql.Timestamp(0));
		assertTrue(isNewPassword("alice"));

		// A change stores the new encrypted password, moves the old one into the history of S1,
		// records the user's full name in UPDATED_BY and clears the new-password flag.
		assertTrue(AuthenticationManager.changePasswordUponFirstLogin("alice", "alice123", "newpass12"));
		assertEquals(encrypt("newpass12"), TestSupport.query("SELECT PASSWORD FROM TBLAASUBJECTLOGIN WHERE LOGIN_NAME = 'alice'"));
		assertEquals(encrypt("alice123"), TestSupport.query("SELECT OLD_PASSWORD FROM TBLAAOLDPASSWORD WHERE SUBJECT_ID = 'S1'"));
		assertEquals("Alice Tan", TestSupport.query("SELECT UPDATED_BY FROM TBLAASUBJECTLOGIN WHERE LOGIN_NAME = 'alice'"));
		assertFalse(isNewPassword("alice"));
		assertTrue(methods.authUSerPassword("alice", "newpass12", "PasswordAuth"));

		// With the history capped at 2, the second change leaves alice123 and newpass12 in the
		// history, so alice123 is still refused afterwards.
		TestSupport.settings().setProperty("MaxNoOfOldPasswordToBeStored", "2");
		assertTrue(AuthenticationManager.changePasswordUponFirstLogin("alice", "newpass12", "newpass34"));
		assertEquals("2", TestSupport.query("SELECT COUNT(*) FROM TBLAAOLDPASSWORD WHERE SUBJECT_ID = 'S1'"));
		assertRefused("newpass34", "alice123", "msg.password.same.as.archive.passwords");
	}

	@Test
	public void aPasswordChangeIsRefusedForAWrongOldPasswordABrokenRuleOrAnArchivedPassword() throws Exception {
		// A wrong old password gives false, while a broken rule or an archived password throws
		// with a message key, as assertRefused checks.
		assertFalse(AuthenticationManager.changePasswordUponFirstLogin("alice", "wrong123", "newpass12"));
		assertRefused("alice123", "short1", "msg.password.less.than.min.length");
		assertTrue(AuthenticationManager.changePasswordUponFirstLogin("alice", "alice123", "newpass12"));
		assertRefused("newpass12", "alice123", "msg.password.same.as.archive.passwords");
		assertTrue(methods.authUSerPassword("alice", "newpass12", "PasswordAuth"));

		// Turning reuse on lets alice123 through although it is still in the history.
		TestSupport.settings().setProperty("AbleToReuseOldPasswords", "true");
		assertTrue(AuthenticationManager.changePasswordUponFirstLogin("alice", "newpass12", "alice123"));
	}

	private static void assertRefused(String oldPassword, String newPassword, String messageKey) {
		// fail throws AssertionError, which is an Error and not an Exception, so a password that
		// is taken fails the test instead of being caught below.
		try {
			AuthenticationManager.changePasswordUponFirstLogin("alice", oldPassword, newPassword);
			fail(newPassword + " was taken");
		} catch (Exception e) {
			assertEquals(messageKey, e.getMessage());
		}
	}

	@Test
	public void productsCheckClearAndEncryptedPasswords() {
		// authUSerPassword takes clear text; authEncryptedUSerPassword takes an already encrypted
		// password, so clear text given to it is refused.
		assertTrue(methods.authUSerPassword("bob", "bob12345", "PasswordAuth"));
		assertFalse(methods.authUSerPassword("bob", "bob54321", "PasswordAuth"));
		assertTrue(methods.authEncryptedUSerPassword("bob", encrypt("bob12345"), "PasswordAuth"));
		assertFalse(methods.authEncryptedUSerPassword("bob", "bob12345", "PasswordAuth"));
	}

	@Test
	public void productsSetAPassword() {
		// modifyUserPassword takes the subject id and an encrypted password; null is what it
		// returns here on success, and the password it sets does not count as new.
		assertNull(methods.modifyUserPassword("S2", encrypt("bobnew12")));
		assertTrue(methods.authUSerPassword("bob", "bobnew12", "PasswordAuth"));
		assertFalse(isNewPassword("bob"));
	}

	@Test
	public void thePasswordLoginModuleLoadsTheSubjectOfARightPassword() throws Exception {
		// The handler hands over the encrypted password. A good login adds a principal named by
		// the login name and a credential holding the subject's details, and logs Success.
		LoginContext login = new LoginContext("PasswordAuthMethod", new PassiveCallbackHandler("alice", encrypt("alice123")));
		login.login();
		assertTrue(login.getSubject().getPrincipals().contains(new SimplePrincipal("alice")));
		SimpleCredential credential = login.getSubject().getPublicCredentials(SimpleCredential.class).iterator().next();
		assertEquals("S1", credential.getSubjectId());
		assertEquals("Alice", credential.getFirstName());
		assertEquals("A", credential.getStatus());
		assertNotNull(credential.getLastLoginDate());
		assertEquals("Success", TestSupport.query("SELECT LOGIN_STATUS FROM TBLAALOGINLOG WHERE LOGIN_NAME = 'alice'"));

		try {
			// A wrong password throws LoginException and adds exactly one Failure row, counted
			// against the data rebuilt in setUp.
			new LoginContext("PasswordAuthMethod", new PassiveCallbackHandler("alice", encrypt("wrong123"))).login();
			fail("a wrong password logged in");
		} catch (LoginException expected) {
		}
		assertEquals("1", TestSupport.query("SELECT COUNT(*) FROM TBLAALOGINLOG WHERE LOGIN_NAME = 'alice' AND LOGIN_STATUS = 'Failure'"));
	}

	@Test
	public void theSingPassLoginModuleLoadsTheSubjectOfTheVouchedUserName() throws Exception {
		// Two earlier attempts are set first; the SingPass module logs bob in with an empty
		// password and sets his attempt count back to 0.
		TestSupport.update("UPDATE TBLAASUBJECTLOGIN SET ATTEMPTS_MADE = 2 WHERE LOGIN_NAME = 'bob'");
		LoginContext login = new LoginContext("SingPassAuthMethod", new PassiveCallbackHandler("bob", ""));
		login.login();
		assertTrue(login.getSubject().getPrincipals().contains(new SimplePrincipal("bob")));
		assertEquals("S2", login.getSubject().getPublicCredentials(SimpleCredential.class).iterator().next().getSubjectId());
		assertEquals("0", TestSupport.query("SELECT ATTEMPTS_MADE FROM TBLAASUBJECTLOGIN WHERE LOGIN_NAME = 'bob'"));
	}
}
