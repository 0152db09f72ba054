/*
 * Stand-in for the missing framework (com.galvedor.iframe), written from this project's callers:
 * a database of the persistence framework, set in iframe.properties under pfw.<id>.*.
 */
package com.galvedor.iframe.base.eis.dao.pfw;

import com.galvedor.iframe.commons.config.DefaultIFrameProperties;

public class PFWDatabase {

	final String id;
	final String url;
	final String user;
	final String password;
	final String initScripts;

	PFWDatabase(String id) {
		this.id = id;
		String prefix = "pfw." + id + ".";
		url = DefaultIFrameProperties.getPropertyAsString(prefix + "url", null);
		user = DefaultIFrameProperties.getPropertyAsString(prefix + "user", "");
		password = DefaultIFrameProperties.getPropertyAsString(prefix + "password", "");
		initScripts = DefaultIFrameProperties.getPropertyAsString(prefix + "init", "");
	}
}
