/*
 * Implements AccessVerifier by splitting the work between an LDAP directory and a
 * DatabaseVerifier. Login checks, subject-id and login-name lookups, challenge questions, password
 * changes and login-attempt counters go to the directory through ConnManager, keyed by config ids.
 * Resource protection, groups, roles, sessions and account disabling are forwarded unchanged to
 * the delegate. Directory lookups search a fixed base with an escaped tblAASubjectLogin filter at
 * subtree scope and take the first usable record. A database connection is opened only for
 * SQL-mapped writes such as the last-login date, the login-attempt log and the old-password
 * history. Methods that touch a store create their own ConnManager and close it in a finally
 * block.
 */
package com.galvedor.itrust.aa;

import com.galvedor.iframe.base.eis.dao.DAOException;
import com.galvedor.iframe.base.eis.dao.pfw.PFWLdap;
import com.galvedor.iframe.commons.config.DefaultIFrameProperties;
import com.galvedor.iframe.commons.i18n.Message;
import com.galvedor.iframe.commons.logging.Logger;
import com.galvedor.iframe.commons.sequence.SequenceUUID;
import com.galvedor.itrust.aa.authz.SimpleCredential;
import com.galvedor.itrust.aa.authz.SimplePrincipal;
import com.galvedor.itrust.aa.db.ConnManager;
import com.galvedor.itrust.aa.to.AATmpTO;
import com.galvedor.itrust.aa.util.PasswordService;
import com.galvedor.itrust.aa.util.PropertiesManager;
import com.galvedor.itrust.aa.util.Tools;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.security.auth.Subject;

public class DBWithLdapVerifier implements AccessVerifier{

	/**
	 * Shared logger; error lines are written only when error logging is enabled, and stack traces
	 * are printed as well.
	 */
	private static transient Logger log = Logger.getLogger(DBWithLdapVerifier.class);
	/**
	 * Search base for every directory lookup below, and the suffix of each entry DN built for
	 * directory writes.
	 */
	private static final String BASIC_LDAP_SEARCH_BASE = "dc=itrust,dc=ncs,dc=com";
	private static String PFW_ID = null;
	/**
	 * Id passed to ConnManager.getLDAPDirContext for the context used by directory writes in
	 * changePassword and updateLoginAttemptsMade. The field is static, so each construction
	 * overwrites it for all instances.
	 */
	private static String LDAP_PFW_ID=null;
	/**
	 * Delegate that answers every resource, group, role, session and account query this class does
	 * not serve from the directory.
	 */
	private DatabaseVerifier Db_V=null;

    public DBWithLdapVerifier()
    {
        // Both static ids are re-read from DefaultIFrameProperties on every construction, with
        // "PFW_ID_USED" and "ldap" as defaults.
        Db_V = new DatabaseVerifier();
        PFW_ID = DefaultIFrameProperties.getPropertyAsString("global.pfwId", "PFW_ID_USED");
        LDAP_PFW_ID=DefaultIFrameProperties.getPropertyAsString("global.ldap.pfwId", "ldap");
        // Registers the property set read later under "iTrust_ConfigPropertiesID"
        // (MinPasswordLength, MaxNoOfOldPasswordToBeStored, AbleToReuseOldPasswords). It must run
        // before any of those reads.
        PropertiesManager.init("iTrust_ConfigPropertiesID", "itrust-config");
    }

    public boolean isResourceProtected(IResource resource)
    {
        // Resources given without a type are treated as "URI", the same default the other
        // overloads use.
        return isResourceProtected(resource.getResourcePath(), "URI");
    }

    public boolean isResourceProtected(IResource resource, String eResourceType)
    {
        return isResourceProtected(resource.getResourcePath(), eResourceType);
    }

    public boolean isResourceProtected(String sResourcePath)
    {
        return isResourceProtected(sResourcePath, "URI");
    }

    public boolean isResourceProtected(String sResourcePath, String eResourceType)
    {
        return Db_V.isResourceProtected(sResourcePath, eResourceType);
    }

    public boolean[] areTheseResourcesProtected(List resourcesPathCol)
    {
        return areTheseResourcesProtected(resourcesPathCol, "URI");
    }

    public boolean[] areTheseResourcesProtected(List resourcesPathCol, String eResourceType)
    {
        return Db_V.areTheseResourcesProtected(resourcesPathCol, eResourceType);
    }

    /*
     *
     * Get the subject id for the login name 
     */
    private String getSubjectID(String sLoginName,DirContext oDC) {
	// The caller owns oDC: this overload uses it for the search but closes only its own
	// ConnManager, never the context.
	String sSubjectID = null;
	ConnManager oCM = null;

	Map mapArguments = new HashMap();
	DirContext dc = null;
	try {

		mapArguments.clear();
		
		mapArguments.put(PFWLdap.LDAP_SEARCH_BASE,BASIC_LDAP_SEARCH_BASE);
		
		StringBuffer stbFilter=new StringBuffer();		
		// Example: login name a*b produces the filter "(& (objectClass=tblAASubjectLogin)
		// (loginName=a\2ab) ) ", so the wildcard is matched as a literal character.
		stbFilter.append("(& (objectClass=tblAASubjectLogin) (loginName=")
		.append(escapeLdapFilterValue(sLoginName))	.append(") ) ");
		
		mapArguments.put(PFWLdap.LDAP_SEARCH_FILTER,stbFilter.toString());		
		mapArguments.put(PFWLdap.LDAP_SEARCH_SCOPE,PFWLdap.sLdapSearchScope_SUBTREE_SCOPE);
		oCM = new ConnManager();
			
		String sConfigID = "/iTrust-aa/getSubjectID_LDAP";
		// Unlike the other lookups, this one runs against the supplied context instead of one
		// opened by ConnManager.
		ArrayList alLdap = oCM.getRecordsFromLdap(sConfigID, mapArguments,oDC);
		// retrieved subjectId, only the first record is looked at
		for (int i = 0; i < alLdap.size(); i++) {
			AATmpTO aaTO = (AATmpTO)alLdap.get(i);
			if(aaTO!=null&&aaTO.getS_var1()!=null){
				sSubjectID=aaTO.getS_var1();
			}
			// The break runs whether or not the first record has a value. If the first record is
			// null or has no s_var1, the result stays null even when later records exist.
			break;
		}

	} catch (Exception e) {
		// Any failure is printed and swallowed, so callers see null, the same result as an unknown
		// login name.
		e.printStackTrace();
	} finally {
		closeConnection(oCM);
	}

	return sSubjectID;
}
    
	/**
	 * Reverse lookup from subject id to login name. The loop skips null records and returns the
	 * first non-null s_var1, or null if none is found or the search fails.
	 */
	public String getLoginNameBySubjectId(String sSubjectID) {
		String loginName = null;
		ConnManager oCM = null;

		Map mapArguments = new HashMap();
		DirContext dc = null;
		try {

			mapArguments.clear();
			
			mapArguments.put(PFWLdap.LDAP_SEARCH_BASE,BASIC_LDAP_SEARCH_BASE);
			
			StringBuffer stbFilter=new StringBuffer();		
			stbFilter.append("(& (objectClass=tblAASubjectLogin) (subjectId=")
			.append(escapeLdapFilterValue(sSubjectID))	.append(") ) ");
			
			mapArguments.put(PFWLdap.LDAP_SEARCH_FILTER,stbFilter.toString());		
			mapArguments.put(PFWLdap.LDAP_SEARCH_SCOPE,PFWLdap.sLdapSearchScope_SUBTREE_SCOPE);
			oCM = new ConnManager();
				
			String sConfigID = "/iTrust-aa/getLoginNameBySubjectId_Ldap";
			// No context is passed here, so ConnManager supplies its own directory connection for
			// the search.
			ArrayList alLdap = oCM.getRecordsFromLdap(sConfigID, mapArguments);
			// retrieved loginName
			for (int i = 0; i < alLdap.size(); i++) {
				AATmpTO aaTO = (AATmpTO)alLdap.get(i);
				if(aaTO!=null&&aaTO.getS_var1()!=null){
					loginName=aaTO.getS_var1();
					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeConnection(oCM);
		}

		return loginName;
	}
    
    /**
     * get the subject id for the login name 
     */
    public String getSubjectID(String sLoginName) {
		// Opens a directory context, runs the private lookup on it, and closes that context in the
		// finally block, whether or not the lookup succeeded.
		ConnManager oCM = new ConnManager();
		DirContext context = null;
		String sSubjectID=null;

		try {
			context=oCM.getLDAPDirContext();
	
			sSubjectID=getSubjectID(sLoginName, context);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeConnection(context);
		}

		return sSubjectID;
	}

    /**
     * Login name, password check
     */
    public boolean isLoginCorrect(String sLoginName, String sPassword,
            String sIP) {
        // Result is true only when the directory returns a record matching both the login name and
        // the password. The attempt is logged in every case that reaches the logging step.
        String sSQL = null;
        boolean bRV = false;
        ConnManager oCM = null;
		Map mapArguments = new HashMap();
		AATmpTO aaTO = null;
		Timestamp ts = null;
        Connection conn = null;
        String sSuccEvent="Failure";
        DirContext dc = null;
        
        try {

			mapArguments.clear();
			mapArguments.put(PFWLdap.LDAP_SEARCH_BASE,BASIC_LDAP_SEARCH_BASE);
			
			StringBuffer stbFilter=new StringBuffer();		
			stbFilter.append("(& (objectClass=tblAASubjectLogin) (loginName=")
			.append(escapeLdapFilterValue(sLoginName))	.append(") (password=")
			.append(escapeLdapFilterValue(sPassword))	.append(") ) ");

			mapArguments.put(PFWLdap.LDAP_SEARCH_FILTER,stbFilter.toString());		
			mapArguments.put(PFWLdap.LDAP_SEARCH_SCOPE,PFWLdap.sLdapSearchScope_SUBTREE_SCOPE);
			
			oCM = new ConnManager();
			
			String sConfigID = "/iTrust-aa/isLoginCorrect_LDAP";
			ArrayList alLdap = oCM.getRecordsFromLdap(sConfigID, mapArguments);
			
			if(!alLdap.isEmpty()){
				// Any non-null record proves a match and ends the loop. A null record sets false
				// and moves on to the next one.
				for (int i = 0; i < alLdap.size(); i++) {
					aaTO = (AATmpTO)alLdap.get(i);
					if(aaTO!=null){
						bRV=true;
						break;
					}
					bRV=false;
				}
				
			}else{
				bRV=false;
			}
			
			// The database connection is opened whether or not the login matched, because the
			// attempt is logged in both cases.
			conn = oCM.getConnectionFromConfigFile();//only for updating pfw
			// update the last login date
			if(bRV){
				sSuccEvent = "Success";
			
				Date dt = new java.util.Date();
				ts = new java.sql.Timestamp(dt.getTime());
				
				mapArguments.clear();
				mapArguments.put("oTimestamp", ts);
				// This second lookup opens its own directory context to resolve the subject id
				// used as the key for the last-login update.
				mapArguments.put("sSubjectID", getSubjectID(sLoginName));

				oCM.updateRecordsViaPFW("/iTrust-aa/updateSubjectLastLoginDate_SQL", mapArguments, conn);
			}
			// log the login attempt
			Db_V.logLoginAttempt(sLoginName, sPassword, sIP, sSuccEvent, conn);
			
        }catch (Exception e) {
			if(log.isErrorEnabled()){
				// If a later step fails after bRV was set to true, such as the last-login update,
				// the method still returns true.
				log.error("DBManager.isLoginCorrect, Error Code => "+e);
			}
			e.printStackTrace();
        } finally {
			closeConnection(oCM);
        }

        return bRV;
    }
    
    /**
     * Obtain the list of all groups to which a given subject belongs
     */
    public List getGroupsOfSubject(String subjectId) {
    	// Wraps the single id in a set so that the collection-based delegate handles both forms.
    	HashSet s = new HashSet();
    	s.add(subjectId);
        return getGroupsOfSubjects(s);
    }

    /**
     * Obtain the list of all groups to which any of the given subjects belongs 
     */
    public List getGroupsOfSubjects(Collection subjectIdCol) {
        return Db_V.getGroupsOfSubjects(subjectIdCol);
    }

    /**
     * Obtain the list of all groups (hierarchically) to which a given subject belongs
     */
    public List getAllGroupsOfSubject(String subjectId) {
    	// Same wrapping as getGroupsOfSubject, but for the hierarchical group lookup.
    	HashSet s = new HashSet();
    	s.add(subjectId);
        return getAllGroupsOfSubjects(s);
    }

    /**
     * Obtain the list of all groups (hierarchically) to which any of the given subjects belongs 
     */
    public List getAllGroupsOfSubjects(Collection subjectIdCol) {
        return Db_V.getAllGroupsOfSubjects(subjectIdCol);
    }

    /**
     * Obtain the list of all roles that have been assigned to this subject or any groups (hierarchically) 
     * that this subject belongs to
     */
    public List getAllRolesOfSubject(String subjectId) {
        return Db_V.getAllRolesOfSubject(subjectId);
    }

    /**
     * Get the immediate administrators given a list of group ids. 
     */
    public List getImmediateAdministratorsLoginId(List lGroups) {
        return Db_V.getImmediateAdministratorsLoginId(lGroups);
    }

    /**
     * Get the immediate administrators given a list of group ids. 
     */
    public List getImmediateAdministratorsLoginId(List lGroups, Connection conn) throws SQLException {
        return Db_V.getImmediateAdministratorsLoginId(lGroups, conn);
    }

    /**
     * Get the internal id for a resource 
     */
    public String getResourcesId(String sResourcePath) {
        return getResourcesId(sResourcePath, "URI");
    }

    /**
     * Get the internal id for a resource. 
     */
    public String getResourcesId(String sResourcePath, String eResourceType) {
        return Db_V.getResourcesId(sResourcePath, eResourceType);
    }

    public List getPermissionsAssignedToResource(String resourceId) {
        return Db_V.getPermissionsAssignedToResource(resourceId);
    }

    /**
     * Get the list of roles associated with these permissions
     */
    public List getRolesAssignedToPermissions(List loPermissionIds) {
        return Db_V.getRolesAssignedToPermissions(loPermissionIds);
    }

    /**
     * Obtain the list of all groups to which this subject is an administrator 
     */
    public List getAdministeredGroupsOfSubject(String subjectId) {
        return Db_V.getAdministeredGroupsOfSubject(subjectId);  
    }

    /**
     * Get the group id and group name for all the groups contained in the group id list 
     */
    public Map getGroupsIdAndName(Collection groupIdCol) {
        return Db_V.getGroupsIdAndName(groupIdCol);
    }

    /**
     * Obtain the list of all administrators that can administer this subject 
     */
    public List getDelegators(String subjectId) {
        return Db_V.getDelegators(subjectId);
    }

    /**
     * create a subject and add its credential information.
     */
    public Subject getSimpleSubject(String sLoginName, Subject subject) {

    	// Fills the given Subject in place, adding one principal named by the login name and one
    	// SimpleCredential, and returns the same object.
    	String sql = null;
    	ConnManager oCM = null;
    	Map mapArguments = new HashMap();
    	SimplePrincipal sp = null;
    	// Starts as an empty credential, so when the SQL lookup returns no rows an empty
    	// credential is still added.
    	SimpleCredential sc = new SimpleCredential();
    	ArrayList alData = null;
    	String sSubjectId=null;
    	DirContext context = null;

    	try {
			oCM = new ConnManager();
	
			Connection conn = oCM.getConnectionFromConfigFile(); 
			context = oCM.getLDAPDirContext();

			// Get subject Id
			mapArguments.clear();
			// The subject id is resolved on the context opened above, and that context is closed
			// in the finally block together with the ConnManager.
			sSubjectId = getSubjectID(sLoginName,context);
			mapArguments.put("sSubjectId", sSubjectId);
	
			// Get the first name and last name
			alData = oCM.getRecordsFromPFW("/iTrust-aa/getSimpleSubject_SQL", mapArguments, conn);
	
			// Each row overwrites sc, so when several rows come back, the last one is the one
			// attached.
			for (int i = 0; i < alData.size(); i++) {
			    sc = (SimpleCredential)alData.get(i);
			}
	
			// SimplePrincipal to simple subject
			subject.getPrincipals().add(new SimplePrincipal(sLoginName));
			subject.getPublicCredentials().add(sc);
	
			// On failure the same Subject is returned after logging. It may be unchanged or may
			// already hold the principal, depending on where the error happened.
			return subject;
    	} catch (Exception e) {

			if (log.isErrorEnabled()) {
			    log.error("DatabaseVerifier.getSimpleSubject : Error Code => " + e);
			}
	
			e.printStackTrace();
    	} finally {
    	    closeConnection(context, oCM);
    	}
    
		return subject;
    }

    /**
     * Check to see if these roles are authorized to access the resource defined by
     * the URI.
     * 
     * @param roleIdCol a list of user roles
     * @param sResourcePath
     * @return true, if successful; otherwise, false
     */
    public boolean isRoleAuthorized(List roleIdCol, String sResourcePath) {
        return isRoleAuthorized(roleIdCol, sResourcePath, "URI");
    }

    /**
     * check to see if these roles are authorized to access the resource defined by
     * the resource path/resource type pair.
     * 
     * @param roleIdCol a list of user roles
     * @param sResourcePath
     * @param eResourceType
     * @return true, if successful; otherwise, false
     */
    public boolean isRoleAuthorized(List roleIdCol, String sResourcePath, String eResourceType) {
        return Db_V.isRoleAuthorized(roleIdCol, sResourcePath, eResourceType);
    }

    /**
     * Check multiple IDs at one time. 
     */
    public HashMap areRolesAuthorizedForTheseResources(List roleIdCol, HashMap m_sResourcesPath2Id) {
        return areRolesAuthorizedForTheseResources(roleIdCol, m_sResourcesPath2Id, "URI");
    }

    /**
     * Check multiple IDs at one time. 
     */
    public HashMap areRolesAuthorizedForTheseResources(List roleIdCol, 
        HashMap m_sResourcesPath2Id, String eResourceType) {

        return Db_V.areRolesAuthorizedForTheseResources(roleIdCol, m_sResourcesPath2Id, eResourceType);
    }

    /**
     * Store the session information of a subject.
     */
    public void setJSessionInfoToDataStore(String sSubjectID, 
        UserSessionInfo oUserSessionInfo) {
        Db_V.setJSessionInfoToDataStore(sSubjectID, oUserSessionInfo);
    }

    /**
     * Delete old session ids from the database.
     */
    public void delOldJSessionRecord(String sJSessionId) {
        Db_V.delOldJSessionRecord(sJSessionId);
    }

    /**
     * Read the stored session information of a subject.
     */
    public UserSessionInfo getJSessionInfoFromDataStore(String sJSessionId, String sSubjectID) {
        return Db_V.getJSessionInfoFromDataStore(sJSessionId, sSubjectID);
    }

    /**
     * Update the session information of the current subject.
     */
    public void updateDBUserSessionInfoTimeStamp(String sJSessionId) {
        Db_V.updateDBUserSessionInfoTimeStamp(sJSessionId);
    }

    public boolean adhereToConcurrentLoginConstraints(String sLoginName) {
        return Db_V.adhereToConcurrentLoginConstraints(sLoginName);
    }

    public void disableUserAccount(String sLoginName) {
        String sSubID = getSubjectID(sLoginName);
        disableUserAccount(sSubID, sLoginName);
    }

    public void disableUserAccount(String sSubID, String sLoginName) {
        Db_V.disableUserAccount(sSubID, sLoginName);
    }

	/**
	 * A login name counts as valid exactly when the directory yields a subject id for it. A failed
	 * lookup also gives false.
	 */
	public boolean isLoginNameValid(String sLoginName) {
		String sql = null;
		boolean bExistOrNot = false;

		ConnManager oCM = null;

		DirContext context=null;

		try {
			oCM = new ConnManager();
	
			oCM.getConnectionFromConfigFile();
	
			context = oCM.getLDAPDirContext();
	
			// getSubjectID returns null both for unknown names and for swallowed search errors, so
			// both cases read as "not valid".
			if (getSubjectID(sLoginName, context) != null)
			    bExistOrNot = true;
	
			return bExistOrNot;
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
			   log.error("DatabaseVerifier.isLoginNameValid : Error Code => " + e);
			}
	
			e.printStackTrace();
		} finally {
			closeConnection(context, oCM);
		}
		return bExistOrNot;
	}

	/**
	 * Returns the first non-null question for the login name, or null if there is no record or the
	 * search fails.
	 */
	public String getChallengeQuestion(String sLoginName) {

		String sChallengeQuestion = null;

		ConnManager oCM = null;

		Map mapArguments = new HashMap();
		AATmpTO aaTO = null;
		DirContext dc = null;
		
		try {

			mapArguments.clear();
			mapArguments.put(PFWLdap.LDAP_SEARCH_BASE,BASIC_LDAP_SEARCH_BASE);
			
			StringBuffer stbFilter=new StringBuffer();		
			stbFilter.append("(& (objectClass=tblAASubjectLogin) (loginName=")
			.append(escapeLdapFilterValue(sLoginName))	.append(") ) ");

			mapArguments.put(PFWLdap.LDAP_SEARCH_FILTER,stbFilter.toString());		
			mapArguments.put(PFWLdap.LDAP_SEARCH_SCOPE,PFWLdap.sLdapSearchScope_SUBTREE_SCOPE);
			
			oCM = new ConnManager();
				
			String sConfigID = "/iTrust-aa/SubjectLoginRecallQuestion_Ldap";
			ArrayList alLdap = oCM.getRecordsFromLdap(sConfigID, mapArguments);
			
			//receive question
			for (int i = 0; i < alLdap.size(); i++) {
				aaTO = (AATmpTO)alLdap.get(i);
				if(aaTO!=null&&aaTO.getS_var1()!=null){
					sChallengeQuestion = aaTO.getS_var1();
					break;
				}
			}

		} catch (Exception e) {
			if (log.isErrorEnabled()) {
			    log.error("DatabaseVerifier.getChallengeQuestion : Error Code => " + e);
			}
	
			e.printStackTrace();
		} finally {
			closeConnection(oCM);
		}

		return sChallengeQuestion;
	}

	/**
	 * Compares the stored recall answer with the one given. The result is false if there is no
	 * record, the stored value is null, or the search fails.
	 */
	public boolean isChallengeAnswerCorrect(String sLoginName, String sAnswer){

		boolean doesRecallAnswerMatch = false;

		ConnManager oCM = null;
		
		Map mapArguments = new HashMap();
		AATmpTO aaTO = null;
		DirContext dc = null;

		try {
			oCM = new ConnManager();
			
			mapArguments.clear();
			mapArguments.put(PFWLdap.LDAP_SEARCH_BASE,BASIC_LDAP_SEARCH_BASE);
			
			StringBuffer stbFilter=new StringBuffer();		
			stbFilter.append("(& (objectClass=tblAASubjectLogin) (loginName=")
			.append(escapeLdapFilterValue(sLoginName))	.append(") ) ");

			mapArguments.put(PFWLdap.LDAP_SEARCH_FILTER,stbFilter.toString());		
			mapArguments.put(PFWLdap.LDAP_SEARCH_SCOPE,PFWLdap.sLdapSearchScope_SUBTREE_SCOPE);
			
			oCM = new ConnManager();
				
			String sConfigID = "/iTrust-aa/SubjectLoginRecallAns_Ldap";
			ArrayList alLdap = oCM.getRecordsFromLdap(sConfigID, mapArguments);
			
			//receive recall answer
			for (int i = 0; i < alLdap.size(); i++) {
				aaTO = (AATmpTO)alLdap.get(i);
				if(aaTO!=null&&aaTO.getS_var1()!=null){
					String s = aaTO.getS_var1();
					// String.equals is exact and case-sensitive, so "Blue" does not match "blue",
					// and a null answer never matches.
					doesRecallAnswerMatch = (s.equals(sAnswer));
					break;
				}
			}

		} catch (Exception e) {
			if (log.isErrorEnabled()) {
			    log.error("DatabaseVerifier.isChallengeAnswerCorrect : Error Code => " + e);
			}
	
			e.printStackTrace();
		} finally {
			closeConnection(oCM);
		}
		return doesRecallAnswerMatch;
	}

	/**
	 * Generate a new password 
	 * 
	 * @param loginName
	 * @return the generated password
	 */
    public String generateNewPassword(String loginName) {
		// Creates a random password, stores it through changePassword, and returns the plain
		// value. It returns null if any step throws.
		ConnManager oCM = null;
		String sNewGeneratedPassword = null;
		SequenceUUID SUID = new SequenceUUID();
		boolean stampCurrentTime = false;
		boolean bIgnoreOldPasswordCheckOrNot = false;
		boolean bDoWeHaveARandomPassword = false;
		// The generation loop makes at most three attempts.
		int iLimitedTimesToTryForARandomPassword = 3;
		int iTimesToTryForARandomPassword = 0;
	
		// Resolved before the try block, so a failed lookup passes a null subject id on to
		// changePassword.
		String sSubjectID = getSubjectID(loginName);
		
		try {
		    oCM = new ConnManager();
		    Connection conn = oCM.getConnectionFromConfigFile();
		
		    do {
				iTimesToTryForARandomPassword ++;
				sNewGeneratedPassword = SUID.getUUID();
				// Keeps the first MinPasswordLength characters of a UUID, 8 by default. A
				// configured length longer than the UUID string makes substring throw, which ends
				// in the catch block and a null result.
				sNewGeneratedPassword = sNewGeneratedPassword.substring(0, PropertiesManager.getPropertyAsInt("iTrust_ConfigPropertiesID", "MinPasswordLength", 8));
				
				// Tools may rewrite the candidate to fit the configured password rules before it
				// is checked.
				sNewGeneratedPassword = Tools.getInstance().getCorrectPasswordValueBasedOnConfigFile(sNewGeneratedPassword);
				
				try {
				    bDoWeHaveARandomPassword = Tools.getInstance().checkIfPasswordMeetBasicPasswordCond(
				        loginName, sNewGeneratedPassword);
				} catch (DAOException e) {
				    bDoWeHaveARandomPassword = false;
				}
		    } while ((!bDoWeHaveARandomPassword) && (iTimesToTryForARandomPassword < iLimitedTimesToTryForARandomPassword));
			
		    // stampCurrentTime is false, so the change date is written as 0.
		    // isPasswordANewPassword then reports true and needToChangePassword reports expiry.
		    // Reuse checks still apply, and updatedBy is derived from the subject's name.
		    changePassword(sSubjectID, loginName, PasswordService.getInstance().
				encrypt(sNewGeneratedPassword), sNewGeneratedPassword, null, 
		        stampCurrentTime, bIgnoreOldPasswordCheckOrNot, conn);
		    
		} catch (Exception e) {
		    if (log.isErrorEnabled()) {
		        log.error("DatabaseVerifier.generateNewPassword : Error Code => " + e);
		    }
		        // Any failure, including a password rejected as reused, makes the caller receive
		        // null instead of a password.
		        sNewGeneratedPassword = null;
		        e.printStackTrace();
				
		} finally {
		    closeConnection(oCM);
		}

		return sNewGeneratedPassword;
	}

	/**
	 * Main method to change the password. All the different 
	 * change password method calls this method.
	 * 
	 * @param sSubjectID SubjectID
	 * @param loginName LoginName
	 * @param sEncryptedPassword Encrypted password to be stored.
	 * @param sPlainPassWord plain password to be stored.
	 * @param updatedBy who made the change; if null, the subject's first and last name are used
	 * @param stampCurrentTime if true, current time will be stamped, otherwise the change date is set to 0.
	 * @param ignoreOldPasswordCheckOrNot for a case where we dont wanna enforce any previous password 
	 * 		check rules
	 * @param conn
	 * @return true when the password has been changed
	 * @throws DAOException 
	 * @throws SQLException 
	 */
    private boolean changePassword(String sSubjectID, String loginName, String sEncryptedPassword,
    		String sPlainPassWord, String updatedBy, boolean stampCurrentTime, 
    		boolean ignoreOldPasswordCheckOrNot, Connection conn) 
    throws SQLException, DAOException {
		
		// Shared worker for every public password change. The steps run in order: resolve
		// updatedBy, apply the reuse check, trim the history and archive the current directory
		// password, then write the new attributes to the directory entry. The SQL steps use the
		// caller's conn, which this method does not close.
		int iOldPasswordIndex = 0;
		ConnManager oCM = new ConnManager();
		Map mapArguments = new HashMap();
		PasswordService pwSvc = null;		
		AATmpTO aaTO;
		SimpleCredential sc = new SimpleCredential();
		DirContext dc = null;
		
		try {
		    // With no explicit updater, the name is built from the last row of the subject lookup.
		    // With no rows, the empty credential's null names append as "null null".
		    if(updatedBy==null){
				mapArguments.clear();

				mapArguments.put("sSubjectId", sSubjectID);
				ArrayList alData = oCM.getRecordsFromPFW("/iTrust-aa/getSimpleSubject_SQL", mapArguments, conn);

				for (int i = 0; i < alData.size(); i++) {
					sc = (SimpleCredential)alData.get(i);
				}

				updatedBy =new StringBuffer().append(sc.getFirstName()).append(" ")
				.append(sc.getLastName()).toString();
		    }
		    
		    // A value of 0, which is also the default, turns off the history trimming and the
		    // archiving below.
		    int iMaxNoOfOldPasswordToBeStored = PropertiesManager.getPropertyAsInt("iTrust_ConfigPropertiesID", "MaxNoOfOldPasswordToBeStored", 0);

		    String sEnableOrDisable = null;
		    boolean bAbleToReuseOldPasswords = true;
		  
		    // When the caller asks to skip old-password rules, bAbleToReuseOldPasswords stays true
		    // and the archive check never runs.
		    if (!ignoreOldPasswordCheckOrNot) {
				sEnableOrDisable = PropertiesManager.getPropertyAsString("iTrust_ConfigPropertiesID", "AbleToReuseOldPasswords", "false");
			
		    	if (sEnableOrDisable != null) {
		    		sEnableOrDisable = sEnableOrDisable.trim();
		    		
					// The default "false" means reuse is rejected unless the property is set to
					// "true", in any case and with surrounding spaces allowed.
					bAbleToReuseOldPasswords = sEnableOrDisable.equalsIgnoreCase("TRUE");
		    	}
		    }

		    if (!bAbleToReuseOldPasswords) {
				mapArguments.clear();
				mapArguments.put("sSubjectId", sSubjectID);
				mapArguments.put("sNewPassword", sEncryptedPassword);

				// Looks for the encrypted new password among the subject's archived ones. Any
				// match aborts the change with the message key below.
				ArrayList aList = oCM.getRecordsFromPFW("/iTrust-aa/CheckExistingOldPassword_SQL", mapArguments, conn);

				if (!aList.isEmpty()) {
				    DAOException daoE = new DAOException(new Message("msg.password.same.as.archive.passwords"));

				    throw daoE;
				}
		    }

		    if (iMaxNoOfOldPasswordToBeStored > 0) {

				mapArguments.clear();
				mapArguments.put("sSubjectId", sSubjectID);

				ArrayList alOldPasswordIds = oCM.getRecordsFromPFW(
					"/iTrust-aa/getSubjectOldPassword_SQL", mapArguments, conn);
		
				// remove the oldest stored passwords: with the one inserted below, iMaxNoOfOldPasswordToBeStored stay
				for (int i = iMaxNoOfOldPasswordToBeStored - 1; i < alOldPasswordIds.size(); i++) {
					// Trace with a maximum of 3 and 5 stored rows: indexes 2, 3 and 4 are deleted,
					// leaving 2, and the insert below brings the count back to 3. With 2 or fewer
					// rows the loop does not run.
					aaTO = (AATmpTO)alOldPasswordIds.get(i);
					String sID = aaTO.getS_var1();
					
					mapArguments.clear();
					mapArguments.put("sOldPasswordId", sID);
					
					oCM.updateRecordsViaPFW(
						"/iTrust-aa/DelSubjectOldPassword_SQL", mapArguments, conn);
				}
	
			    String sRecordID = Tools.getInstance().getNewRecordID();
			    String sOldPassword = null;
			    
			    //get existed ldap password	
				mapArguments.clear();
				mapArguments.put(PFWLdap.LDAP_SEARCH_BASE,BASIC_LDAP_SEARCH_BASE);
				
				StringBuffer stbFilter=new StringBuffer();		
				stbFilter.append("(& (objectClass=tblAASubjectLogin) (loginName=")
				.append(escapeLdapFilterValue(loginName))	.append(") ) ");

				mapArguments.put(PFWLdap.LDAP_SEARCH_FILTER,stbFilter.toString());		
				mapArguments.put(PFWLdap.LDAP_SEARCH_SCOPE,PFWLdap.sLdapSearchScope_SUBTREE_SCOPE);
				
				String sConfigID = "/iTrust-aa/SubjectLoginPassword_Ldap";
				// The current directory password is read before it is overwritten, so the archived
				// value is the outgoing one.
				ArrayList alLdap = oCM.getRecordsFromLdap(sConfigID, mapArguments);
				
				//receive password
				for (int i = 0; i < alLdap.size(); i++) {
					aaTO = (AATmpTO)alLdap.get(i);
					if(aaTO!=null&&aaTO.getS_var1()!=null){
						sOldPassword = aaTO.getS_var1();
						break;
					}
				}				
				
				mapArguments.clear();
				mapArguments.put("sOld_Password_Record_PK", sRecordID);
				mapArguments.put("sSubjectID", sSubjectID);
				mapArguments.put("sOld_Password", sOldPassword);
				// Each archive row carries the time it was archived, not the time the old password
				// was set.
				mapArguments.put("oTimestamp", new java.sql.Timestamp((new java.util.Date()).getTime()));

				oCM.updateRecordsViaPFW(
					"/iTrust-aa/InsertOldPassword_SQL", mapArguments, conn);
		    }
		    
		    java.sql.Timestamp ts = null;
		    
		    // A stamp of 0 marks a password that still has to be changed. Both
		    // isPasswordANewPassword and needToChangePassword read it that way.
		    if(stampCurrentTime)
		    	ts = new java.sql.Timestamp((new java.util.Date()).getTime());
		    else
		    	ts = new java.sql.Timestamp(0);
		    
	    	// Writes go through the context named by LDAP_PFW_ID rather than the default one used
	    	// by the searches.
	    	dc=oCM.getLDAPDirContext(LDAP_PFW_ID);

			//change passWord to ldap
    	    mapArguments.clear();
    	    // uid=<loginName>,ou=subjectLogin,dc=itrust,dc=ncs,dc=com
    	    StringBuffer stbSubLogin=new StringBuffer();
    	    // For login name jdoe this builds uid=jdoe,ou=subjectLogin,dc=itrust,dc=ncs,dc=com,
    	    // the same entry shape that updateLoginAttemptsMade targets.
    	    stbSubLogin.append("uid=")
    	    .append(loginName)
    	    .append(",")
    	    .append("ou=")
    	    .append("subjectLogin")
    	    .append(",")
    	    .append(BASIC_LDAP_SEARCH_BASE);

    	    mapArguments.put("dn",stbSubLogin.toString());
    	    mapArguments.put("password",sEncryptedPassword);
    	    mapArguments.put("userPassword",sPlainPassWord);
    	    // Both dates are stored as decimal millisecond strings, which the readers parse back
    	    // with Long.parseLong.
    	    mapArguments.put("passwordChangedDt",Long.toString(ts.getTime()));
			mapArguments.put("updatedDt", Long.toString(System.currentTimeMillis()));
			mapArguments.put("updatedBy",updatedBy);
    	 
    	    String sChangePwLdap_id="/iTrust-aa/ChangePassword_Ldap";
    	    oCM.updateRecordsViaLdap(sChangePwLdap_id, mapArguments,dc);

    	    return true;
		} catch (Exception e) {		   
			    // Every failure, including the reuse rejection, is rethrown as a DAOException
			    // built from the original exception's message.
			    throw new DAOException(new Message(e.getMessage()));
		} finally {
		    // Closes the write context and this method's own ConnManager. The caller's conn stays
		    // open.
		    closeConnection(dc,oCM);
		}
	}

    /*
     * Check to see if the password is a new password
     */
    public boolean isPasswordANewPassword(String sLoginName) {
		String sql = null;
		// Returns true when the stored change date is missing or not positive, which is the state
		// left by generateNewPassword.
		boolean bTemporaryPassword = false;

		ConnManager oCM = new ConnManager();

		Map mapArguments = new HashMap();
		AATmpTO aaTO = null;
		DirContext dc = null;
		Timestamp ts = null;
		
		try {

			mapArguments.clear();
			mapArguments.put(PFWLdap.LDAP_SEARCH_BASE,BASIC_LDAP_SEARCH_BASE);
			
			StringBuffer stbFilter=new StringBuffer();		
			stbFilter.append("(& (objectClass=tblAASubjectLogin) (loginName=")
			.append(escapeLdapFilterValue(sLoginName))	.append(") ) ");

			mapArguments.put(PFWLdap.LDAP_SEARCH_FILTER,stbFilter.toString());		
			mapArguments.put(PFWLdap.LDAP_SEARCH_SCOPE,PFWLdap.sLdapSearchScope_SUBTREE_SCOPE);
				
			String sConfigID = "/iTrust-aa/PasswordChangedDate_Ldap";
			ArrayList alLdap = oCM.getRecordsFromLdap(sConfigID, mapArguments);
			
			//receive password changed date
			for (int i = 0; i < alLdap.size(); i++) {
				aaTO = (AATmpTO)alLdap.get(i);
				if(aaTO!=null){
					// A null or non-numeric value makes parseLong throw. The catch block then
					// returns false, the initial value, rather than true.
					ts = new java.sql.Timestamp(Long.parseLong(aaTO.getS_var1()));
					break;
				}
			}					

			// A stamp of exactly 0, as written when stampCurrentTime is false, falls into the true
			// branch.
			if (ts != null && (ts.getTime() > 0)) {
			    bTemporaryPassword = false;
			} else {
			    bTemporaryPassword = true;
			}

			return bTemporaryPassword;
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
			    log.error("DatabaseVerifier.isPasswordANewPassword : Error Code => " + e);
			}
	
			e.printStackTrace();
		} finally {
			closeConnection(oCM);
		}
		return bTemporaryPassword;
    }
    
    /**
	 * Change Password
     * @throws Exception 
	 */
	public boolean changePassword(String sSubjectID, String loginName, String sEncryptedPassword,
			String updatedBy, boolean stampCurrentTime) throws Exception {
			// This overload chains into the seven-argument form with no plain password and reuse
			// checks enforced, which then opens a connection for the worker.
			return changePassword(sSubjectID, loginName, sEncryptedPassword, 
					updatedBy, stampCurrentTime, false);
	}
	
	/**
     * 
     * @param loginName
     * @param password
     * @param encryptedPassword
     * @param ipAddress
     * @param plainPassword
	 * @throws Exception 
     */
	public boolean changePasswordUponFirstLogin(String loginName, String password, 
			String encryptedPassword, String ipAddress, 
			String plainPassword) 
	throws Exception {
		
		// Returns false without changing anything when the current credentials do not log in.
		boolean bPasswordIsChanged = false;
		String sSubjectID = getSubjectID(loginName);
		Connection conn = null;
		
		// This check also logs the attempt and, on success, updates the last-login date before the
		// change happens.
		if (isLoginCorrect(loginName, password, ipAddress)) {
		    ConnManager oCM = null;
	
		    try {
		        oCM = new ConnManager();
		        conn = oCM.getConnectionFromConfigFile();
	
		        // The change is stamped with the current time, so the password no longer reads as
		        // new. Reuse rules are enforced.
		        bPasswordIsChanged = changePassword(sSubjectID, loginName, 
					encryptedPassword, plainPassword, null, true, false, conn);
		    } catch (Exception e) {
				if (log.isErrorEnabled()) {
				    log.error("DatabaseVerifier." +
				    		"changePasswordUponFirstLogin : Error Code => " + e);
				}
		
		        // Rethrown as a plain Exception that keeps only the message, so callers cannot
		        // tell DAOException and SQLException apart.
		        throw new Exception(e.getMessage());
		    } finally {
		    	closeConnection(oCM);
		    }
		}
	
		return bPasswordIsChanged;
    }
    
	/**
	 * Reports expiry when the change date plus nDays lies before now. A missing record also counts
	 * as expired.
	 */
	public boolean needToChangePassword(String loginName, int nDays) {
	
		AATmpTO aaTO = null;
		String sql = null;
		boolean bPasswordExpired = false;
		ConnManager oCM = null;

		Map mapArguments = new HashMap();
		
		Timestamp ts = null;
		DirContext dc = null;		
		
		try {
			oCM = new ConnManager();
		
			mapArguments.clear();
			mapArguments.put(PFWLdap.LDAP_SEARCH_BASE,BASIC_LDAP_SEARCH_BASE);
			
			StringBuffer stbFilter=new StringBuffer();		
			stbFilter.append("(& (objectClass=tblAASubjectLogin) (loginName=")
			.append(escapeLdapFilterValue(loginName))	.append(") ) ");

			mapArguments.put(PFWLdap.LDAP_SEARCH_FILTER,stbFilter.toString());		
			mapArguments.put(PFWLdap.LDAP_SEARCH_SCOPE,PFWLdap.sLdapSearchScope_SUBTREE_SCOPE);
				
			String sConfigID = "/iTrust-aa/PasswordChangedDate_Ldap";
			ArrayList alLdap = oCM.getRecordsFromLdap(sConfigID, mapArguments);
			
			//receive password changed date
			for (int i = 0; i < alLdap.size(); i++) {
				aaTO = (AATmpTO)alLdap.get(i);
				if(aaTO!=null){
					ts = new java.sql.Timestamp(Long.parseLong(aaTO.getS_var1()));
					break;
				}
			}	

		    // With no record at all, the password is treated as expired.
		    if (ts == null) {
				bPasswordExpired = true;
				return bPasswordExpired;
		    }
		    
		    Calendar cal = Calendar.getInstance();
		    cal.setTime(new java.sql.Date(ts.getTime()));
		    // Example: a password changed 100 days ago with nDays 90 gives a date 10 days in the
		    // past, so the result is true. A stamp of 0 plus nDays is also long past.
		    cal.add(Calendar.DATE, nDays);
		    
		    Date dt = cal.getTime();
		    Date now = new java.util.Date();
		    
		    if (dt.before(now)) {
		    	bPasswordExpired = true;
		    } else {
		    	bPasswordExpired = false;
		    }
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
			    log.error("DatabaseVerifier.needToChangePassword : Error Code => " + e);
			}
	
			e.printStackTrace();
		} finally {
            closeConnection(oCM);
		}
		return bPasswordExpired;
    }
    
	/**
	 * Opens a database connection and runs the worker on it, closing the connection afterwards.
	 * Failures come back as a plain Exception carrying the original message.
	 */
	public boolean changePassword(String sSubjectID, String loginName, 
			String sEncryptedPassword,String sPlainPassWord, 
			String updatedBy, boolean stampCurrentTime, 
			boolean ignoreOldPasswordCheckOrNot) 
	throws Exception {
	
		int iOldPasswordIndex = 0;
		ConnManager oCM = null;
	
		Connection conn = null;
		
		try {
		    oCM = new ConnManager();
		    conn = oCM.getConnectionFromConfigFile();
		    
		    return changePassword(sSubjectID, loginName, sEncryptedPassword, 
		    		sPlainPassWord, updatedBy, stampCurrentTime, 
		    		ignoreOldPasswordCheckOrNot, conn);
	
		} catch (Exception e) {
	        throw new Exception(e.getMessage());
		} finally {
		    closeConnection(oCM);
		}
    }

	public boolean changePassword(String sSubjectID, String loginName, String sEncryptedPassword,
			String updatedBy, boolean stampCurrentTime, boolean ignoreOldPasswordCheckOrNot) throws Exception {
		// no plain password is stored in this case
		return changePassword(sSubjectID, loginName, sEncryptedPassword, null,
				updatedBy, stampCurrentTime, ignoreOldPasswordCheckOrNot);
	}
    
	/**
	 * Update the number of login attempts made by the login name in LDAP.
	 * 
	 * @param loginName
	 * @param attemptsMade
	 */
    public void updateLoginAttemptsMade(String loginName, int attemptsMade) {
		// Writes the attempt counter to the subject's directory entry. Errors are logged and
		// swallowed, so callers cannot detect a failed update.
		ConnManager oCM = new ConnManager();
		Map mapArguments = new HashMap();
		DirContext dc = null;
		DirContext ctx = null;

		try {
		    dc = oCM.getLDAPDirContext(LDAP_PFW_ID);
		    // The write context's environment is copied so a separate InitialDirContext with the
		    // same settings carries the update.
		    Hashtable settings = dc.getEnvironment();
		    
		    // The subject id is looked up on the write context but is not used in the update
		    // itself.
		    String sSubjectID = getSubjectID(loginName,dc);
		    
		    ctx = new InitialDirContext(settings);
		    
			mapArguments.clear();

			StringBuffer stbSubLogin=new StringBuffer();
			stbSubLogin.append("uid=")
			.append(loginName)
			.append(",")
			.append("ou=")
			.append("subjectLogin")
			.append(",")
			.append(BASIC_LDAP_SEARCH_BASE);

			mapArguments.put("dn",stbSubLogin.toString());
			
			// Stored as a decimal string, which getLoginAttemptsMade parses back with
			// Integer.parseInt.
			mapArguments.put("attemptsMade", Integer.toString(attemptsMade));
			
			String sConfigID = "/iTrust-aa/UpdateLoginAttemptsMade_Ldap";
			oCM.updateRecordsViaLdap(sConfigID,mapArguments,ctx);

		} catch (Exception e) {
			if (log.isErrorEnabled()) {
			    log.error("DatabaseVerifier.updateLoginAttemptsMade : " +
			    		"Error Code => " + e);
			}
	
			e.printStackTrace();
		} finally {
		    // Closes the second context and the ConnManager.
		    closeConnection(ctx,oCM);
		}
    }

	/**
	 * Reads the counter stored by updateLoginAttemptsMade. A missing record, a non-numeric value
	 * or a search failure all yield 0.
	 */
	public int getLoginAttemptsMade(String loginName) {
		String sql = null;
		int iLoginAttemptsMade = 0;
		ConnManager oCM = null;

		Map mapArguments = new HashMap();
		AATmpTO aaTO = null;
		DirContext dc = null;		

		try {
			mapArguments.clear();
			mapArguments.put(PFWLdap.LDAP_SEARCH_BASE,BASIC_LDAP_SEARCH_BASE);
			
			StringBuffer stbFilter=new StringBuffer();		
			stbFilter.append("(& (objectClass=tblAASubjectLogin) (loginName=")
			.append(escapeLdapFilterValue(loginName))	.append(") ) ");

			mapArguments.put(PFWLdap.LDAP_SEARCH_FILTER,stbFilter.toString());		
			mapArguments.put(PFWLdap.LDAP_SEARCH_SCOPE,PFWLdap.sLdapSearchScope_SUBTREE_SCOPE);
			
			oCM = new ConnManager();
				
			String sConfigID = "/iTrust-aa/SubjectLoginAttemptsMade_Ldap";
			ArrayList alLdap = oCM.getRecordsFromLdap(sConfigID, mapArguments);
			
			//receive LoginAttemptsMade
			for (int i = 0; i < alLdap.size(); i++) {
				aaTO = (AATmpTO)alLdap.get(i);
				if(aaTO!=null&&aaTO.getS_var1()!=null){
					String sLoginAttemptsMade = aaTO.getS_var1();
					iLoginAttemptsMade = Integer.parseInt(sLoginAttemptsMade);
					
					break;
				}
			}				
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
			    log.error("DatabaseVerifier.getLoginAttemptsMade : Error Code => " + e);
			}
	
			e.printStackTrace();
		} finally {
            closeConnection(oCM);
		}
	
		return iLoginAttemptsMade;
    }

    public void checkAndInactivateUserStatusBasedOnLastLoginDate(
    		int lastLoginMaximum) {
		Db_V.checkAndInactivateUserStatusBasedOnLastLoginDate(lastLoginMaximum);
    }
    
    public List getRoleNamesBasedOnRoleIds(List roles) {
        return Db_V.getRoleNamesBasedOnRoleIds(roles);
    }

    public List getAllSubjectIdsInTheseGroupsUsingGroupId(List groupIds) {
        return Db_V.getAllSubjectIdsInTheseGroupsUsingGroupId(groupIds);
    }

    public List getAllSubjectIdsInThisGroupUsingGroupId(String sGroupId) {
        return Db_V.getAllSubjectIdsInThisGroupUsingGroupId(sGroupId);
    }

    public List getAllSubjectIdsInTheseGroupsUsingGroupName(List groupNames) {
        return Db_V.getAllSubjectIdsInTheseGroupsUsingGroupName(groupNames);
    }

    public List getAllSubjectIdsInThisGroupUsingGroupName(String groupName) {
        return Db_V.getAllSubjectIdsInThisGroupUsingGroupName(groupName);
    }

    public List getAllSubjectIdsInThisGroupAndItsSubgroupsUsingGroupId(String sGroupId) {
        return Db_V.getAllSubjectIdsInThisGroupAndItsSubgroupsUsingGroupId(sGroupId);
    }

    public List getAllSubjectIdsInThisGroupAndItsSubgroupsUsingGroupName(String groupName) {
        return Db_V.getAllSubjectIdsInThisGroupAndItsSubgroupsUsingGroupName(groupName);
    }

	// Escapes the characters that have a special meaning in an LDAP search filter value
	private static String escapeLdapFilterValue(String value) {
		if (value == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			// The backslash is escaped as a case of its own, so the escapes added for the other
			// characters are never escaped a second time.
			case '\\': sb.append("\\5c"); break;
			case '*': sb.append("\\2a"); break;
			case '(': sb.append("\\28"); break;
			case ')': sb.append("\\29"); break;
			case '\0': sb.append("\\00"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

    /**
     * Close Connection
     */
	private void closeConnection(ConnManager oCM){
		try {
			if (oCM != null) oCM.close();
			oCM = null;
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void closeConnection(DirContext dc){
		try {
			if (dc != null) dc.close();
			dc= null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The context is closed before the ConnManager; each step catches its own errors, so the
	 * second step always runs.
	 */
	private void closeConnection(DirContext dc,ConnManager oCM){
		closeConnection(dc);
		closeConnection(oCM);
	}


	/**
	 * Nothing to release: each store-touching method opens and closes its own connections.
	 */
	public void close() {
	}

}
