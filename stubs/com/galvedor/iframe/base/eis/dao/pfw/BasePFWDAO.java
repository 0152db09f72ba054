/*
 * Stand-in for the missing framework (com.galvedor.iframe), written from this project's callers:
 * the base of the data access objects of the persistence framework. A database is reached through
 * JDBC (H2 embedded in the shipped settings); the first connection of a run runs the init scripts
 * of pfw.<id>.init that are on the classpath. A directory is reached through JNDI.
 */
package com.galvedor.iframe.base.eis.dao.pfw;

import com.galvedor.iframe.base.eis.dao.DAOException;
import com.galvedor.iframe.commons.i18n.Message;
import com.galvedor.iframe.commons.logging.Logger;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import org.h2.tools.RunScript;

public class BasePFWDAO {

	private static final Set<String> initialisedDatabases = new HashSet<>();

	protected Logger log = Logger.getLogger(getClass());

	protected PFWDatabase getDatabase(String pfwId) throws DAOException {
		PFWDatabase database = new PFWDatabase(pfwId);
		if (database.url == null) {
			throw new DAOException(new Message("No database pfw." + pfwId + ".url"));
		}
		return database;
	}

	protected Connection getConnection(PFWDatabase database) throws SQLException {
		Connection connection = DriverManager.getConnection(database.url, database.user, database.password);
		synchronized (initialisedDatabases) {
			if (initialisedDatabases.add(database.id)) {
				for (String script : database.initScripts.split(",")) {
					InputStream in = BasePFWDAO.class.getClassLoader().getResourceAsStream(script.trim());
					if (in != null) {
						try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
							RunScript.execute(connection, reader);
						} catch (java.io.IOException e) {
							throw new SQLException("Init script " + script + " cannot be read", e);
						}
					}
				}
			}
		}
		return connection;
	}

	protected PFWLdap getLdap(String pfwLdapId) {
		return new PFWLdap(pfwLdapId);
	}

	protected DirContext getDirContext(PFWLdap ldap) throws NamingException {
		Hashtable<String, String> environment = new Hashtable<>();
		environment.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		environment.put(Context.PROVIDER_URL, ldap.url);
		if (ldap.principal != null) {
			environment.put(Context.SECURITY_PRINCIPAL, ldap.principal);
			environment.put(Context.SECURITY_CREDENTIALS, ldap.credentials);
		}
		return new InitialDirContext(environment);
	}

	protected PFWBroker getBroker(PFWDatabase database, String name) throws SQLException {
		return PFWBroker.getStatement(name);
	}

	protected PFWBroker getBroker(PFWLdap ldap, String name) throws SQLException {
		return PFWBroker.getStatement(name);
	}

	protected void freeResources(Connection connection) {
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (SQLException e) {
			log.error("BasePFWDAO.freeResources, Error Code => " + e);
		}
	}

	protected void freeResources(DirContext context) {
		try {
			if (context != null) {
				context.close();
			}
		} catch (NamingException e) {
			log.error("BasePFWDAO.freeResources, Error Code => " + e);
		}
	}
}
