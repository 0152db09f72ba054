package com.galvedor.itrust.aa.authz;

import java.security.Principal;

/**
 * The login name of an authenticated subject. Two principals are equal when
 * their names are.
 */
public class SimplePrincipal implements Principal {
	private String sName;

	public SimplePrincipal(String _sName) {
		sName = _sName;
	}

	public String getName() {
		return(sName);
	}

	public boolean equals(Object _object) {
		if(!(_object instanceof SimplePrincipal)) {
			return(false);
		}
		
		return(String.valueOf(sName).equals(String.valueOf(((SimplePrincipal)_object).getName())));
	}

	public int hashCode() {
		return(String.valueOf(sName).hashCode());
	}

	public String toString() {
		return(new StringBuffer().append("SimplePrincipal: ").append(sName).toString());
	}
}
