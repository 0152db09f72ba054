/*
 * Stand-in for the missing framework (com.galvedor.iframe), written from this project's callers:
 * an LDAP directory of the persistence framework, set in iframe.properties under pfw.<id>.*,
 * and the keys of a search in the map that a named LDAP statement is run with.
 */
package com.galvedor.iframe.base.eis.dao.pfw;

import com.galvedor.iframe.commons.config.DefaultIFrameProperties;

import javax.naming.directory.SearchControls;

public class PFWLdap {

	public static final String LDAP_SEARCH_BASE = "LDAP_SEARCH_BASE";
	public static final String LDAP_SEARCH_FILTER = "LDAP_SEARCH_FILTER";
	public static final String LDAP_SEARCH_SCOPE = "LDAP_SEARCH_SCOPE";
	public static final String sLdapSearchScope_SUBTREE_SCOPE = String.valueOf(SearchControls.SUBTREE_SCOPE);

	final String url;
	final String principal;
	final String credentials;

	PFWLdap(String id) {
		String prefix = "pfw." + id + ".";
		url = DefaultIFrameProperties.getPropertyAsString(prefix + "url", null);
		principal = DefaultIFrameProperties.getPropertyAsString(prefix + "principal", null);
		credentials = DefaultIFrameProperties.getPropertyAsString(prefix + "credentials", null);
	}
}
