package com.galvedor.itrust.aa.util;

import com.galvedor.iframe.commons.logging.Logger;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * The PasswordService class implements a password service which
 * allows to encrypt a string password to an SHA-Base64 version.
 */
public final class PasswordService {
	/**
	 * Log writer for class
	 */
	private static transient Logger log = Logger.getLogger(PasswordService.class);

	/**
	 * Hashes the given string with SHA and returns it Base64 encoded.
	 */
	public synchronized String encrypt(String password) {
		MessageDigest md = null;

		try {
			md = MessageDigest.getInstance("SHA");
		} catch (NoSuchAlgorithmException E) {
			if (log.isErrorEnabled()) {
				log.error("PasswordService.encrypt,Error Code => " + E);
			}
		}

		try {
			md.update(password.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException E) {
			if (log.isErrorEnabled()) {
				log.error("PasswordService.encrypt, Error Code => " + E);
			}

		}
		byte raw[] = md.digest();
		String hash = Base64.getEncoder().encodeToString(raw);
		return hash;
	}

	private PasswordService() {
	}

	/**
	 * The getInstance method returns an instance of PasswordService.
	 * 
	 * @return the current or new created instance.
	 */
	public synchronized static PasswordService getInstance() {
		if (instance == null) {
			return new PasswordService();
		} else
			return instance;
	}

	private static PasswordService instance;
}
