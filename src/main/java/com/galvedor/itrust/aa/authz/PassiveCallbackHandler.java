package com.galvedor.itrust.aa.authz;

import java.util.Arrays;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Answers the login modules' name and password callbacks with the user name and
 * password that it was made with, without asking the user.
 */
public class PassiveCallbackHandler implements CallbackHandler {
	private String sUserName;
	private char[] cPassword;

	public PassiveCallbackHandler(String _sUserName, String _sPassword) {
		sUserName = _sUserName;
		cPassword = (_sPassword == null) ? null : _sPassword.toCharArray();
	}

	public void handle(Callback[] _callbacks) throws UnsupportedCallbackException {
		for(int i = 0; i < _callbacks.length; i++) {
			if(_callbacks[i] instanceof NameCallback) {
				((NameCallback)_callbacks[i]).setName(sUserName);
			}
			else if(_callbacks[i] instanceof PasswordCallback) {
				((PasswordCallback)_callbacks[i]).setPassword(cPassword);
			}
			else {
				throw new UnsupportedCallbackException(_callbacks[i], "Callback class not supported");
			}
		}
	}

	// Wipes the password held by the handler.
	public void clearPassword() {
		if(cPassword != null) {
			Arrays.fill(cPassword, ' ');
			cPassword = null;
		}
	}
}
