/*
 * A DAO helper on BasePFWDAO that hands out JDBC connections and LDAP directory contexts by PFW
 * id, and runs named SQL or LDAP brokers with a parameter map. The constructor loads config and
 * sets the static ids, with defaults "iconnect" and "ldap", which all instances share and each new
 * instance overwrites. Methods that are given a Connection or DirContext leave releasing it to the
 * caller. Variants that acquire their own connection free it in finally. Connections obtained
 * through getConnectionFromConfigFile and getLDAPDirContext are kept in fields and released by
 * close.
 */
package com.galvedor.itrust.aa.db;

import com.galvedor.iframe.base.eis.dao.DAOException;
import com.galvedor.iframe.base.eis.dao.pfw.BasePFWDAO;
import com.galvedor.iframe.base.eis.dao.pfw.PFWDatabase;
import com.galvedor.iframe.base.eis.dao.pfw.PFWLdap;
import com.galvedor.iframe.commons.config.DefaultIFrameProperties;
import com.galvedor.itrust.aa.util.PropertiesManager;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Map;

import javax.naming.directory.DirContext;

public class ConnManager extends BasePFWDAO {
	private String sDB_Mgr_Used = null;
	/**
	 * Static, so it is shared by every instance and rewritten from config by each constructor.
	 */
	private static String PFW_ID = null;
	private static String LDAP_PFW_ID = null;
	/**
	 * Holds the connection from the latest getConnectionFromConfigFile call; close releases it.
	 */
	private Connection conn = null;
	private DirContext dc = null;

	public ConnManager() {
		conn = null;
		dc = null;
		PropertiesManager.init("iTrust_ConfigPropertiesID", "itrust-config");
		PFW_ID = DefaultIFrameProperties.getPropertyAsString("global.pfwId", "iconnect");
		LDAP_PFW_ID = DefaultIFrameProperties.getPropertyAsString("global.ldap.pfwId", "ldap");
	}


    /**
     * On any exception this only logs or prints, then returns the field unchanged, which may be
     * null or a connection from an earlier call.
     */
    public Connection getConnectionFromConfigFile(String pfwId) {
    	try {
			conn = getConnection(getDatabase(pfwId));
		} catch (DAOException de) {
			if(log.isErrorEnabled()) {
				log.error("DBManager.getConnectionfromConfigFile,PFW unable to get connection : Error Code => " + de);
			}
			de.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return conn;
    }
    
    public Connection getConnectionFromConfigFile() {
    	return getConnectionFromConfigFile(PFW_ID);
	}
    
    /**
     * Behaves like the connection getter: on failure the dc field is returned unchanged.
     */
    public DirContext getLDAPDirContext(String pfwLdapId) {
    	try {
			dc = getDirContext(getLdap(pfwLdapId));
		} catch (Exception e) {
			 e.printStackTrace();
		}
    	return dc;
	}
    
    public DirContext getLDAPDirContext() {
    	return getLDAPDirContext(LDAP_PFW_ID);
	}
    
    
    /**
     * Acquires its own connection and frees it in finally, even when the broker throws;
     * SQLException is wrapped in a DAOException.
     */
    public ArrayList getRecordsFromPFW(String SQLQueryName, Map hashMapOfParameters) throws DAOException {
		Connection connForSQLQuery = null;
		try {
			//Get Broker
			PFWDatabase database = getDatabase(PFW_ID);
			connForSQLQuery = getConnection(database);
			//Execute the Broker
			ArrayList sqlQueryResultArrayList = (ArrayList)getBroker(database, SQLQueryName).executeMapSQL(connForSQLQuery, hashMapOfParameters);
			return sqlQueryResultArrayList;
		} catch (SQLException sqle) {
			throw new DAOException(sqle);
		} finally {
			//Release the connection
			freeResources(connForSQLQuery);
		}
	}
    
    /**
     * The caller owns the connection, and it is not freed here; the broker is still looked up from
     * the PFW_ID database.
     */
    public ArrayList getRecordsFromPFW(String SQLQueryName, Map hashMapOfParameters,Connection connForSQLQuery) throws DAOException {

		try {
			//Execute the Broker
			ArrayList sqlQueryResultArrayList = (ArrayList)getBroker(getDatabase(PFW_ID), SQLQueryName).executeMapSQL(connForSQLQuery, hashMapOfParameters);
			return sqlQueryResultArrayList;
		} catch (SQLException sqle) {
			throw new DAOException(sqle);
		} 
	}
    
    /**
     * Every exception, not only SQL ones, is wrapped in a DAOException; the caller keeps ownership
     * of dc.
     */
    public ArrayList getRecordsFromLdap(String LDAPName, Map hashMapOfParameters, DirContext dc) throws DAOException{
		try {
			//Execute the Broker
			ArrayList ldapQueryResultArrayList = (ArrayList)getBroker(getLdap(LDAP_PFW_ID), LDAPName).executeMapLdap(dc,hashMapOfParameters);
			return ldapQueryResultArrayList;
		} catch (Exception sqle) {
			throw new DAOException(sqle);
		} 
    }
    
    public ArrayList getRecordsFromLdap(String LDAPName, Map hashMapOfParameters) throws DAOException{
		try {
			 PFWLdap pfld=getLdap(LDAP_PFW_ID);
			 // The opened context is stored in the dc field and freed in the finally below.
			 dc=getDirContext(pfld);
			//Execute the Broker
			ArrayList ldapQueryResultArrayList = (ArrayList)getBroker(pfld, LDAPName).executeMapLdap(dc,hashMapOfParameters);
			return ldapQueryResultArrayList;
		} catch (Exception sqle) {
			throw new DAOException(sqle);
		}finally{
			freeResources(dc);
		} 
    }
    
    
    /**
     * Runs the same broker call as the query methods but discards the result; the caller owns the
     * connection and any commit.
     */
    public void updateRecordsViaPFW(String SQLQueryName, Map hashMapOfParameters,Connection connForSQLQuery) throws DAOException {			
		try {
			//Execute the Broker
			getBroker(getDatabase(PFW_ID), SQLQueryName).executeMapSQL(connForSQLQuery, hashMapOfParameters);
			
		} catch (SQLException sqle) {
			throw new DAOException(sqle);
		
		}
	}

    public void updateRecordsViaLdap(String LDAPName, Map hashMapOfParameters, DirContext dc) throws DAOException{
		try {
			//Execute the Broker
			getBroker(getLdap(LDAP_PFW_ID), LDAPName).executeMapLdap(dc,hashMapOfParameters);
			
		} catch (SQLException sqle) {
			throw new DAOException(sqle);
			
		} catch (Exception e) {
			throw new DAOException(e);
		} 
    }
    
	/**
	 * dc is freed only when non-null, while conn is always passed to freeResources.
	 */
	public void close() throws SQLException {
		freeResources(conn);
		if (dc != null) {
			freeResources(dc);
		}
	}
}
