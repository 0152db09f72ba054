/*
 * A JAAS login module that asks the callback handler for a name and password, then has an
 * AccessVerifier fill the Subject for that name. The container drives the calls in JAAS order:
 * initialize, then login, then commit or abort, and later logout. The success flag that login sets
 * is what commit reads. Abort and logout clear any password held by a PassiveCallbackHandler, and
 * logout also strips SimplePrincipal and SimpleCredential entries from the subject.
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

public class SingPassLoginModule implements LoginModule {
	
	private transient static Logger log = Logger.getLogger(SingPassLoginModule.class);
	
	// initial state
	CallbackHandler callbackHandler;
	Subject subject;
	Map sharedState;
	Map options;
	
	// the authentication status
	boolean success;
	/**
	 * Set only by initialize, from the "debug" option; it gates the info logging in every
	 * lifecycle method.
	 */
	boolean debug;
	
	
	public SingPassLoginModule() {
		if(log.isInfoEnabled()) {
			log.info("Instance of SingPassLoginModule Created");
		}
		success = false;
		debug = false;
	}

	
	public void initialize(final Subject subject, CallbackHandler callbackHandler, Map sharedState, Map options) {
		this.callbackHandler = callbackHandler;
		this.subject = subject;
		this.sharedState = sharedState;
		this.options = options;

		// initialize any configured options
		if( options.containsKey("debug"))
			this.debug = "true".equalsIgnoreCase((String) options.get("debug"));
		
		if(debug && log.isInfoEnabled()) {
			log.info("[SingPassLoginModule] initialize");
		}
	}
	
	/*
     * Obtains the user name from the callback handler and loads the subject details for that user
     */
	
	public boolean login() throws LoginException {
		if(debug && log.isInfoEnabled()) {
			log.info("[SingPassLoginModule] login");
		}
		// Without a handler, login has no way to collect the user name, so it fails before
		// building any callbacks.
		if(callbackHandler == null) 
			throw new LoginException("Error: no CallbackHandler available to garner authentication information from the user");
		
		try {
			Callback[] callbacks = new Callback[2];
			callbacks[0] = new NameCallback("Username: ");
			callbacks[1] = new PasswordCallback("Password: ", false);
			
			// Obtain authentication credentials from callBackHandler
			callbackHandler.handle(callbacks);
			String username = ((NameCallback)callbacks[0]).getName();
			// If the handler left the password unset, getPassword yields null and new String
			// throws a NullPointerException, which the generic catch below turns into a
			// LoginException.
			String password = new String(((PasswordCallback)callbacks[1]).getPassword());
			((PasswordCallback)callbacks[1]).clearPassword();

			// Do the remainder of the authentication process
			success = getSubjectDetails(username);
			callbacks[0] = null;
			callbacks[1] = null;
			// False here means getSubjectDetails found no verifier, or the name was null or empty.
			if(success == false) {
				throw new LoginException("Authentication failed: Password does not match");
			}
		} catch(LoginException le) {
			// LoginException is rethrown as is, so the generic catch below does not wrap it a
			// second time.
			throw le;
		} catch(Exception e) {
			// Reset so that a later commit does not treat this failed attempt as a success.
			success = false;
			throw new LoginException(e.getMessage());
		}
		return true;
	}
	
	public boolean commit() throws LoginException {
		if(debug && log.isInfoEnabled()) {
			log.info("[SingPassLoginModule] commit");
		}
		// When login failed, commit skips the read-only check and the password clearing, but still
		// returns true.
		if(success) {
			if(subject.isReadOnly()) {
				throw new LoginException("Subject is Readonly");
			}
			try {
				if(callbackHandler instanceof PassiveCallbackHandler) 
					((PassiveCallbackHandler)callbackHandler).clearPassword();
				// authentication succeeded so commit 
				return true;	
			} catch(Exception e) {
				if(log.isErrorEnabled()) {
					log.error("SingPassLoginModule.commit, Error Code => " + e);
				}
				throw new LoginException(e.getMessage());
			}
			
			
		} 
		return true;
	}
	
	public boolean abort() throws LoginException {
		if(debug && log.isInfoEnabled()) {
			log.info("[SingPassLoginModule] abort");
		}
		success = false;
		if(callbackHandler instanceof PassiveCallbackHandler) 
			((PassiveCallbackHandler)callbackHandler).clearPassword();
		// Abort reuses logout to remove any principals and credentials that were already put on
		// the subject.
		logout();
		return true;
	}

	public boolean logout() throws LoginException {
		if(debug && log.isInfoEnabled()) {
			log.info("[SingPassLoginModule] logout");
		}
		if(callbackHandler instanceof PassiveCallbackHandler) 
			((PassiveCallbackHandler)callbackHandler).clearPassword();
		// remove principals from the subject
		Iterator prinIterator = subject.getPrincipals(SimplePrincipal.class).iterator();
		// getPrincipals(Class) returns a new set that is not backed by the subject, so removing
		// from subject.getPrincipals() inside this loop does not disturb the iterator.
		while(prinIterator.hasNext()) {
			SimplePrincipal principal = (SimplePrincipal)prinIterator.next();
			if(debug && log.isInfoEnabled()) {
				log.info("[SingPassLoginModule] removing principal " + principal.toString());
			}
			subject.getPrincipals().remove(principal);
		}
		// The same pattern is applied to public credentials of type SimpleCredential.
		Iterator pubCredIterator = subject.getPublicCredentials(SimpleCredential.class).iterator();
		while(pubCredIterator.hasNext()) {
			SimpleCredential credential = (SimpleCredential)pubCredIterator.next();
			if(debug && log.isInfoEnabled()) {
				log.info("[SingPassLoginModule] removing principal " + credential.toString());
			}
			subject.getPublicCredentials().remove(credential);
		}
		return true;
	}
	
	private boolean getSubjectDetails(String userName) throws Exception {
		
		// Config loading runs on every call, before a fresh verifier is obtained.
		PropertiesManager.init("iTrust_ConfigPropertiesID", "itrust-config");		 
		AccessVerifier AV=AccessVerifierManager.getNewAccessVerifier();
		boolean flag=false;
		
		try{
			if((AV!=null)&&(userName!=null)&&(userName.length()>0)){
				// The stored login-attempt count for this user is reset to 0 before the subject is
				// loaded.
				AV.updateLoginAttemptsMade(userName,0);		
				// The subject field is replaced with the object the verifier returns, so commit
				// and logout work on that object.
				subject = (AV.getSimpleSubject(userName,subject));
				flag = true;
			}
		}catch (Exception e) {
			// The cause is rewrapped, keeping only its message.
			throw new Exception(e.getMessage());
		}finally{
			// The verifier is closed in finally, whether the lookup succeeded, found nothing, or
			// threw.
			if(AV!=null) AV.close();		
			AV=null;		
		}
		return flag;
	}
}
