/*
 * Plugs into JAAS as a LoginModule that checks a user name and password against an AccessVerifier,
 * and strips this package's principal and credential types from the Subject on logout. The
 * container calls initialize first to hand over the Subject, callback handler and options, then
 * login, then commit or abort, and later logout. login sets the success flag through
 * rdbmsValidate, and commit reads that flag to decide whether to inspect the Subject. abort resets
 * the flag and then runs logout, and when the handler is a PassiveCallbackHandler its stored
 * password is cleared along the way.
 */
package com.galvedor.itrust.aa.authz;

import com.galvedor.iframe.commons.logging.Logger;
import com.galvedor.itrust.aa.AccessVerifier;
import com.galvedor.itrust.aa.AccessVerifierManager;
import com.galvedor.itrust.aa.util.PropertiesManager;

import java.util.Iterator;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

public class SimpleLoginModule implements LoginModule {
	private static transient Logger log = Logger.getLogger(SimpleLoginModule.class);

	CallbackHandler callbackHandler;
	/**
	 * Set by initialize, but rdbmsValidate may replace it with the Subject the verifier returns,
	 * and commit and logout then act on that replacement.
	 */
	Subject subject;
	Map sharedState;
	Map options;

	/**
	 * Written by login and abort, read only by commit.
	 */
	boolean success;
	boolean debug;

	public SimpleLoginModule() {
		super();
		
		if (log.isInfoEnabled()) {
			log.info("Instance of SimpleLoginModule Created");
		}

		success = false;
		debug = false;
	}
	
	public void initialize(Subject _subject, CallbackHandler _callbackHandler, Map _sharedState, Map _options) {
		callbackHandler = _callbackHandler;
		subject = _subject;

		sharedState = _sharedState;
		options = _options;

		// debug stays false unless the option is present and equals "true" in any letter case; for
		// example "TRUE" turns on the info traces in every phase.
		if (_options.containsKey("debug")) {
			debug = "true".equalsIgnoreCase((String) options.get("debug"));
		}

		if(debug) {
			if(log.isInfoEnabled()) {
				log.info("[SimpleLoginModule] initialize");
			}
		}
	}

	public boolean login() throws LoginException {
		if(debug) {
			if(log.isInfoEnabled()) {
				log.info("[SimpleLoginModule] login");
			}
		}

		// Without a handler there is no way to prompt, so login fails before building any
		// callbacks.
		if (callbackHandler == null) {
			throw new LoginException("Error: no CallbackHandler available to garner authentication information from the user");
		}
		else {
			try {
				Callback[] allMyCallBacks = new Callback[2];
				allMyCallBacks[0] = new NameCallback("Username: ");
				allMyCallBacks[1] = new PasswordCallback("Password: ", false);
				callbackHandler.handle(allMyCallBacks);

				// This local holds the entered user name and hides the Subject field for the rest
				// of the try block.
				String subject = ((NameCallback)allMyCallBacks[0]).getName();
				char passwordCharArray[] = ((PasswordCallback)allMyCallBacks[1]).getPassword();
				// The password is copied into a String before clearPassword wipes the callback's
				// array. A null array from the handler makes this constructor throw, which the
				// generic catch turns into a LoginException.
				String password = new String(passwordCharArray);
				
				((PasswordCallback)allMyCallBacks[1]).clearPassword();
				
				// A false result, including the case where no AccessVerifier could be obtained,
				// falls through to the "Password does not match" exception below.
				success = rdbmsValidate(subject, password);
				allMyCallBacks[0] = null;
				allMyCallBacks[1] = null;
				allMyCallBacks = null;
				
				if (success) {
					return(true);
				}
				else {
					throw new LoginException("Authentication failed: Password does not match");
				}
			}
			catch (LoginException loginexception) {
				// Rethrown as is, so the message above is not rewrapped by the generic catch.
				throw loginexception;
			}
			catch (Exception exception) {
				// Any other failure clears success so a later commit does nothing, and only the
				// exception's message is kept.
				success = false;
				throw new LoginException(exception.getMessage());
			}
		}
	}

	public boolean commit() throws LoginException {
		if(debug) {
			if(log.isInfoEnabled()) {
				log.info("[SimpleLoginModule] commit");
			}
		}
		
		// When login did not succeed, commit still returns true and leaves the Subject untouched.
		if(success) {
			// A read-only Subject makes commit fail even though login succeeded.
			if(subject.isReadOnly()) {
				throw new LoginException("Subject is Readonly");			
			}

			try {
				if(callbackHandler instanceof PassiveCallbackHandler) {
					((PassiveCallbackHandler)callbackHandler).clearPassword();
				}

				return(true);
			}
			catch (Exception _exception) {
				if (log.isErrorEnabled()) {
					log.error(new StringBuffer().append("SimpleLoginModule.commit, Error Code => ").append(_exception).toString());
				}
				
				throw new LoginException(_exception.getMessage());
			}
		}
		else {
			return(true);
		}
	}

	public boolean abort() throws LoginException {
		if(debug) {
			if(log.isInfoEnabled()) {
				log.info("[SimpleLoginModule] abort");
			}
		}
		
		success = false;

		if(callbackHandler instanceof PassiveCallbackHandler) {
			((PassiveCallbackHandler)callbackHandler).clearPassword();
		}

		// Delegating to logout means an abort also removes any SimplePrincipal and
		// SimpleCredential entries already on the Subject.
		logout();
		return(true);
	}

	public boolean logout() throws LoginException {
		if(debug) {
			if(log.isInfoEnabled()) {
				log.info("[SimpleLoginModule] logout");
			}
		}
		
		if(callbackHandler instanceof PassiveCallbackHandler) {
			((PassiveCallbackHandler)callbackHandler).clearPassword();
		}
		
		// Removal goes through getPrincipals(), the Subject's own set, because the class-filtered
		// set iterated here is a separate copy.
		Iterator iterator = subject.getPrincipals(SimplePrincipal.class).iterator();
		
		SimplePrincipal simpleprincipal = null;

		while(iterator.hasNext()) {
			simpleprincipal = (SimplePrincipal)iterator.next();
			
			if(debug) {
				if(log.isInfoEnabled()) {
					log.info(new StringBuffer().append("[SimpleLoginModule] removing principal ").append(simpleprincipal.toString()).toString());
				}
			}
			
			subject.getPrincipals().remove(simpleprincipal);
		}

		// Public credentials of type SimpleCredential are removed the same way; the debug trace
		// still says "removing principal" for them.
		iterator = subject.getPublicCredentials(SimpleCredential.class).iterator();

		SimpleCredential simplecredential = null;

		while(iterator.hasNext()) {
			simplecredential = (SimpleCredential)iterator.next();
			
			if(debug) {
				if(log.isInfoEnabled()) {
					log.info(new StringBuffer().append("[SimpleLoginModule] removing principal ").append(simplecredential.toString()).toString());
				}
			}
			
			subject.getPublicCredentials().remove(simplecredential);
		}

		return(true);
	}

	/**
	 * Returns true only when the verifier accepts the pair under the "PasswordAuth" scheme; a null
	 * verifier yields false without any check.
	 */
	private boolean rdbmsValidate(String _sUserId, String _sPassword) throws Exception {
		boolean bAuthenticated = false;
		
		// Runs on every validation, before AccessVerifierManager is asked for a verifier.
		PropertiesManager.init("iTrust_ConfigPropertiesID", "itrust-config");

		AccessVerifier accessverifier = AccessVerifierManager.getNewAccessVerifier();
		
		try {
			if(accessverifier != null) {
				int iLoginMadeBeforeAccountLocked = 0;

				bAuthenticated = accessverifier.isLoginCorrect(_sUserId, _sPassword, "PasswordAuth");
				
				// Only a successful check with a non-empty user id resets the failed-attempt count
				// to 0 and swaps the subject field for the one getSimpleSubject returns.
				if((bAuthenticated == true) && (_sUserId != null) && (_sUserId.length() > 0)) {
				    //start allowing the login from now on (clear off intruder detection)
					accessverifier.updateLoginAttemptsMade(_sUserId, 0);
					
					//prepare the subject
					subject = accessverifier.getSimpleSubject(_sUserId, subject);
				}
			}
		}
		catch(Exception exception) {
			// Rewrapping keeps only the message, so the original exception type and stack trace
			// are not passed on; login then converts it into a LoginException.
			throw new Exception(exception.getMessage());
		}
		finally {
		    // The verifier, if one was had, is closed on every path, success or failure.
		    if(accessverifier != null) accessverifier.close();
		    accessverifier = null;
		}

		return(bAuthenticated);
	}
}
