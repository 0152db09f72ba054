/*
 * Tests the password rule check of Tools, which throws with the message key of the broken rule and
 * otherwise returns true, along with date formatting from the settings and PasswordService's
 * encryption. The rules come from the settings that TestSupport.settings returns. There is no
 * reset before these tests; the one test that changes a setting puts it back in finally.
 */
package com.galvedor.itrust.aa.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galvedor.itrust.aa.TestSupport;

import java.sql.Timestamp;
import java.util.Calendar;

import org.junit.Test;

/** The password rules, the date format of the settings and the password encryption. */
public class ToolsTest {

	private final Tools tools = Tools.getInstance();

	private void assertRefused(String loginId, String password, String messageKey) {
		// fail throws an AssertionError, which the catch of Exception below does not take, so a
		// password that passes fails the test.
		try {
			tools.checkIfPasswordMeetBasicPasswordCond(loginId, password);
			fail(password + " was taken");
		} catch (Exception e) {
			assertEquals(messageKey, e.getMessage());
		}
	}

	@Test
	public void eachPasswordRuleRefusesAPasswordThatBreaksIt() {
		// Each password breaks one rule: 6 characters is too short, 21 is too long, digits only,
		// letters only, four a's, the login id itself, and a dictionary word.
		assertRefused("alice", "abc123", "msg.password.less.than.min.length");
		assertRefused("alice", "abcdefghij1234567890x", "msg.password.more.than.max.length");
		assertRefused("alice", "12345678", "msg.password.insufficient.alphabets");
		assertRefused("alice", "abcdefgh", "msg.password.insufficient.digits");
		assertRefused("alice", "aaaab123", "msg.password.exceed.max.allowed.occurence");
		assertRefused("user1234", "user1234", "msg.password.same.as.login.id");
		assertRefused("alice", "welcome1", "msg.password.exists.in.password.dict");
	}

	@Test
	public void aPasswordThatMeetsEveryRuleIsTaken() throws Exception {
		assertTrue(tools.checkIfPasswordMeetBasicPasswordCond("alice", "s3cretPass"));
	}

	@Test
	public void aRuleWhoseSettingIsLeftOutTakesItsDefault() throws Exception {
		// Without UsePasswordDictionary, welcome1 passes, so the dictionary check is off by
		// default.
		Object dictionary = TestSupport.settings().remove("UsePasswordDictionary");
		try {
			assertTrue(tools.checkIfPasswordMeetBasicPasswordCond("alice", "welcome1"));
		} finally {
			TestSupport.settings().put("UsePasswordDictionary", dictionary);
		}
	}

	@Test
	public void datesAreFormattedAsTheSettingsSay() {
		Calendar calendar = Calendar.getInstance();
		// Calendar months count from 0, so MARCH is 2; the settings give day/month/year with a
		// 24-hour time.
		calendar.set(2026, Calendar.MARCH, 5, 14, 7, 9);
		assertEquals("05/03/2026 14:07:09",
				tools.getFormattedDateAsSpecifiedInConfigFile(new Timestamp(calendar.getTimeInMillis())));
	}

	@Test
	public void passwordsAreEncryptedAsSha1InBase64() {
		assertEquals("W6fj7Bn6Zy0XqzBWpTtzM59bl3z=", PasswordService.getInstance().encrypt("password"));
	}
}
