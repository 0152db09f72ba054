package com.galvedor.itrust.aa;

import com.galvedor.iframe.base.eis.dao.DAOException;
import com.galvedor.iframe.commons.config.DefaultIFrameProperties;
import com.galvedor.iframe.commons.finder.CacheList;
import com.galvedor.iframe.commons.i18n.Message;
import com.galvedor.iframe.commons.logging.Logger;
import com.galvedor.iframe.commons.sequence.SequenceUUID;
import com.galvedor.iframe.commons.usi.IUserSessionInfo;
import com.galvedor.iframe.commons.usi.UserSessionInfoManager;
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.security.auth.Subject;

/**
 * 
 * Database-backed access verifier used by the Authorization and
 * Authentication components.
 * 
 */
public class DatabaseVerifier implements AccessVerifier {
	/**
	 * The three authorization modes are compared case-insensitively against the AuthorizationMode
	 * property. FULLPATH matches only the exact path; ROOTTOFULL and FULLTOROOT also match its
	 * parent prefixes, and they differ only in the order the cache is scanned in
	 * isRoleAuthorizedFromCache.
	 */
	private static final String AUTHORIZATION_MODE_FULLPATH = "FULLPATH";
	private static final String AUTHORIZATION_MODE_ROOTTOFULL = "ROOTTOFULL";
	private static final String AUTHORIZATION_MODE_FULLTOROOT = "FULLTOROOT";
    
    private static transient Logger log = Logger.getLogger(DatabaseVerifier.class);
    
    /**
     * Status codes passed as sStatusType to disableUserAccount_SQL: "S" is used when an account is
     * disabled on request, "I" when it is inactivated for lack of recent logins.
     */
    private static final String SUSPEND_USER_ACCOUNT = "S";
    private static final String INACTIVATE_USER_ACCOUNT = "I";
	
	private static String PFW_ID = null;
	
	/**
	 * Writes the shared static PFW_ID, so every new instance overwrites it for all instances. It
	 * also initializes properties under "iTrust_ConfigPropertiesID", the same id that every later
	 * property lookup in this class passes, so an instance should be constructed before any of
	 * those lookups run.
	 */
	public DatabaseVerifier() {
		super();
        
		PFW_ID = DefaultIFrameProperties.getPropertyAsString("global.pfwId","PFW_ID_USED");
        
        PropertiesManager.init("iTrust_ConfigPropertiesID", "itrust-config");
	}
	
	/**
	 * This method will return true if the resource is protected.
	 * 
	 * @param aIResource the resource to be tested
	 * @return true if the resource is protected, false otherwise
	 */
	public boolean isResourceProtected(IResource aIResource) {
		// Delegates with the default resource type "URI"; the type becomes part of every cache key
		// and query, so "URI" and another type for the same path are separate entries.
		return isResourceProtected(aIResource.getResourcePath(),"URI");
	}
	
	/**
	 * This method will return true if the resource is protected.
	 * 
	 * @param aIResource the resource to be tested
	 * @param resourceType the type of the resource
	 * @return true if the resource is protected, false otherwise
	 */
	public boolean isResourceProtected(IResource aIResource, String resourceType) {
		return isResourceProtected(aIResource.getResourcePath(),resourceType);
	}	
	
	/**
	 * This method will return true if the resource is protected.
	 * 
	 * @param aResourcePath the path of the resource to be tested
	 * @return true if the resource is protected, false otherwise
	 */
	public boolean isResourceProtected(String aResourcePath)  {
		return isResourceProtected(aResourcePath,"URI");
	}	
	
	/**
	 * This method will return true if the resource is protected.
	 * 
	 * @param aResourcePath the path of the resource to be tested
	 * @param resourceType the type of the resource
	 * @return true if the resource is protected, false otherwise
	 */
	public boolean isResourceProtected(String aResourcePath, String resourceType)  {
		// Check if this resource is protected
		// ===================================
		
		
		boolean bSucceed = false;
        ConnManager connManager = null;
		
		
		Map mapSQLParamaters= new HashMap();
		
		
		// First check if the resource is already in the protected or unprotected cache
		// ============================================================================
		
		if (isURLinCache(aResourcePath,resourceType)) {
			// A role-list entry in the cache means the path was found protected earlier, so no
			// database work is needed. This method reads the caches but never writes them.
			bSucceed = true;	
		} else if (isUnprotectedURLinCache(aResourcePath,resourceType)) {
			// An unprotected marker, written only by areTheseResourcesProtected, settles the
			// answer as false without a query.
			bSucceed = false;	
		} else {
			
				try {
					
	    			// create connection
	    			//========================
                	
	    			connManager = new ConnManager();
            
	    			// define your sql parameters
	    			//=======================    				
					String sResourcePath = "";
					// A missing AuthorizationMode property yields the default "Error", which does
					// not equal FULLPATH and so takes the prefix branch below.
					String pathMode = PropertiesManager.getPropertyAsString("iTrust_ConfigPropertiesID", "AuthorizationMode", "Error");										
					if (pathMode.equalsIgnoreCase(AUTHORIZATION_MODE_FULLPATH)) {
						// The path is single-quoted with embedded quotes doubled, because it is
						// passed on as a ready-made literal list rather than as a bind value.
						sResourcePath = quoteLiteral(aResourcePath);						
					} else {
						// Prefix mode protects a path when any of its parents is listed. For
						// "/iTrust/main/welcome.do" this builds
						// "'/iTrust','/iTrust/main','/iTrust/main/welcome.do',".
						List list = getListOfAllPathsForGivenResources(aResourcePath);
						for (int i=0; i<list.size(); i++) {
							sResourcePath = new StringBuffer().append(sResourcePath).append(quoteLiteral((String) list.get(i))).append(",").toString();
						}
						
						// Drops the trailing comma of the loop above. A path of "" or "/" has no
						// tokens, so the list stays empty and the query gets an empty string.
						if (sResourcePath.endsWith(",")) sResourcePath = sResourcePath.substring(0,sResourcePath.length()-1);
					}
					

					mapSQLParamaters.clear();
					mapSQLParamaters.put("sResourcePath", sResourcePath);
					mapSQLParamaters.put("sResourceType", resourceType);
					
					// The statement is run with the manager's own connection. Any returned row
					// counts as protection of some listed path.
					ArrayList arraylist = connManager.getRecordsFromPFW("/iTrust-aa/isResourceProtected_SQL",mapSQLParamaters);
					if (arraylist.isEmpty()) {
						bSucceed = false;
					} else {
						bSucceed = true;
					}
					
				}catch (Exception e) {
					
					// Any failure, including failure to connect, reports the resource as
					// protected, so a database outage denies rather than opens access.
					bSucceed = true;
					e.printStackTrace();
				}finally{
		      
					// Runs on success and on failure, so each call releases the ConnManager it
					// created.
					closeConnection(connManager);
				}
		}
		
		return bSucceed;		
	}
	
	
	/**
	 * Builds the key "iTrust_Resource2RoleCacheKey" + path + "|" + type, for example
	 * "iTrust_Resource2RoleCacheKey/iTrust/main|URI". This is the same key isRoleAuthorizedFromDB
	 * stores a path's comma-separated role IDs under. Any exception or throwable from the cache is
	 * reported and treated as a miss, returning false.
	 */
	private boolean isURLinCache(String aResourcePath,String resourceType) {
		boolean bSucceed = false;
		String roleID = null;
		
		roleID = new StringBuffer().append(aResourcePath).append("|").append(resourceType).toString();		
		
		try {
			if (CacheList.getInstance().getObject(new StringBuffer().append("iTrust_Resource2RoleCacheKey").append(roleID).toString()) != null) {
				bSucceed = true;
			} else {
				bSucceed = false;
			}
			
		} catch (Exception e) {
			// Just output error code
			
			if (log.isErrorEnabled()) {
				log.error(new StringBuffer().append("DBManager.isURLinCache, Error Code => ").append(e).toString());
			}
			
			e.printStackTrace();			
		} catch (Throwable th) {
			th.printStackTrace();
		}
		
		return bSucceed;		
	}	
	
	
	/**
	 * Same probe as isURLinCache but under the "iTrust_UnprotectedCacheKey" family. Any non-null
	 * value counts as a hit, and errors are treated as a miss.
	 */
	private boolean isUnprotectedURLinCache(String aResourcePath,String resourceType) {
		boolean bSucceed = false;
		String roleID = null;
		
		roleID = new StringBuffer().append(aResourcePath).append("|").append(resourceType).toString();
		
		try {
			if (CacheList.getInstance().getObject(new StringBuffer().append("iTrust_UnprotectedCacheKey").append(roleID).toString()) != null) {
				bSucceed = true;
			} else {
				bSucceed = false;
			}
			
		} catch (Exception e) {
			// Just output error code
			
			if (log.isErrorEnabled()) {
				log.error(new StringBuffer().append("DBManager.isUnprotectedURLinCache, Error Code => ").append(e).toString());
			}
			
			e.printStackTrace();			
		} catch (Throwable th) {
			th.printStackTrace();
		}
		
		return bSucceed;
	}		
	
	
	/**
	 * Returns every prefix of the path, shortest first. Tokenizing on "/" skips empty tokens, so
	 * "//a//b/" gives "/a" and "/a/b", and "a/b" without a leading slash still gives "/a" and
	 * "/a/b". An empty path or "/" gives an empty list.
	 */
	private List getListOfAllPathsForGivenResources(String aResourcePath) {
		String sResourcePath = "";
		
		List list = new ArrayList();

		StringTokenizer st = new StringTokenizer(aResourcePath,"/");
		while (st.hasMoreTokens()) {
			sResourcePath = new StringBuffer().append(sResourcePath).append("/").append(st.nextToken()).toString();
			list.add(sResourcePath);
		}
		return list;		
	}
	
	
	/**
	 * Delegates with the default resource type "URI".
	 */
	public boolean[] areTheseResourcesProtected(List aListString) {
		
		String resourceType = "URI";
		
		return areTheseResourcesProtected(aListString, resourceType);
	}

	/**
	 * Returns flags parallel to the input list. Cached entries are decided at once. Every other
	 * index starts as false, is remembered in allListResources, and contributes its path or its
	 * prefixes to one combined literal list, so the database is queried once for the whole batch
	 * instead of once per path.
	 */
	public boolean[] areTheseResourcesProtected(List aResourcePath, String resourceType) {

        ConnManager connManager =null;
		
        ArrayList arraylist =null;
        
        AATmpTO aaTmpTO =null;
        
		// The result has exactly one slot per input element, and duplicates in the input each get
		// their own slot.
		boolean authorizeList[] = new boolean[aResourcePath.size()];    
		
		Map mapSQLParamaters = null;
	    
		String resourceList = "";
		String pathMode = PropertiesManager.getPropertyAsString("iTrust_ConfigPropertiesID", "AuthorizationMode", "Error");
		
		String resources = null;
		
		//Stores the index and the associated resourcePath
		HashMap allListResources = null;

		ArrayList listOfProtectedResources = new ArrayList();
		
		mapSQLParamaters= new HashMap();
        
		for(int i = 0; i < aResourcePath.size(); i++)
		{	
			String resource = (String)aResourcePath.get(i);		
			
			if (isURLinCache(resource,resourceType)) {
				authorizeList[i] = true;	
								
			} else if (isUnprotectedURLinCache(resource,resourceType)) {
				authorizeList[i] = false;
			} else {
				
			   // Uncached entries stay false unless the query below finds them protected or fails.
			   authorizeList[i] = false;
				
			
				// Created only when at least one path misses both caches. A non-empty resourceList
				// below therefore implies this map exists when the later loops read it.
				if (allListResources==null) allListResources = new HashMap();
				allListResources.put(new Integer(i), resource);
				
				// Same mode rule as isResourceProtected: the full path alone, or all its prefixes,
				// are added to the combined list.
				if (pathMode.equalsIgnoreCase(AUTHORIZATION_MODE_FULLPATH)) {
						resourceList = new StringBuffer().append(resourceList).append(quoteLiteral(resource)).append(",").toString();						
				} else {
					List list = getListOfAllPathsForGivenResources(resource);
					for (int j=0; j<list.size(); j++) {
						resourceList = new StringBuffer().append(resourceList).append(quoteLiteral((String) list.get(j))).append(",").toString();
					}
				}
			}			
		}
		
		if (resourceList.endsWith(",")) 
					resourceList = resourceList.substring(0,resourceList.length()-1);					
						
		// When every path was settled from the cache, or none produced a prefix, no connection is
		// opened and the cache-derived flags are returned.
		if(resourceList.length() > 0)
		{
			try {     
				mapSQLParamaters.clear();					
				mapSQLParamaters.put("sResourcePath", resourceList);
				mapSQLParamaters.put("sResourceType", resourceType);
				
				connManager = new ConnManager();
				Connection connection = connManager.getConnectionFromConfigFile();
				// Unlike isResourceProtected, this passes an explicit connection obtained from the
				// configuration file to the query.
				arraylist = connManager.getRecordsFromPFW("/iTrust-aa/isResourceProtected_SQL",mapSQLParamaters,connection);  
				
			
				for(int i = 0; i < arraylist.size(); i++)
				{
					aaTmpTO = (AATmpTO)arraylist.get(i);
					// The second column of each row is taken as a protected path and later
					// compared by exact string equality with the requested paths or their
					// prefixes.
					resources = aaTmpTO.getS_var2();
					listOfProtectedResources.add(resources);
				}
				

			}catch (Exception e) {
				e.printStackTrace();
				// a failed query tells nothing: the resources count as protected and none is cached
				for (Iterator it = allListResources.keySet().iterator(); it.hasNext();)
					authorizeList[((Integer) it.next()).intValue()] = true;
				return authorizeList;
			}finally{
		      
				// The finally block also runs after the early return in the catch, so the manager
				// is closed on every path out of the try.
				closeConnection(connManager);
			}

			//Iterate through the 'allListResources' map and set the value(true/false)
			//of the authorized array.
			int arrayIndex = 0;
			String resourcePath = "";

			// Only indexes that missed the cache are revisited. Indexes answered from the cache
			// keep the value set in the first loop.
			Iterator allKeys = allListResources.keySet().iterator();			

			while(allKeys.hasNext())
			{
				Object key = allKeys.next();
				resourcePath = (String)allListResources.get(key);
				arrayIndex = ((Integer)key).intValue();				
				boolean record_Found = false;
				
				// In FULLPATH mode only the exact path counts; a path absent from the result rows
				// is marked false and cached as unprotected.
				if (pathMode.equalsIgnoreCase(AUTHORIZATION_MODE_FULLPATH)) {
					
						if (listOfProtectedResources.contains(resourcePath)) {
							authorizeList[arrayIndex] = true;
						} else {
							authorizeList[arrayIndex] = false;
														
							// The key matches what isUnprotectedURLinCache reads, for example
							// "iTrust_UnprotectedCacheKey/iTrust/x|URI". Protected outcomes are
							// not cached here, so a protected path is queried again unless a role
							// check has cached its role list.
							CacheList.getInstance().putObject("iTrust_UnprotectedCacheKey",new StringBuffer("iTrust_UnprotectedCacheKey").append(resourcePath).append("|").append(resourceType).toString(),"unprotected",true);
						}
					
				} else {
					// In prefix mode the first listed prefix decides. If rows contain "/iTrust",
					// then "/iTrust/account/edit.do" is protected through its first prefix.
					List list = getListOfAllPathsForGivenResources(resourcePath);
					
					String sURI = "";
					//found records for any subset of the current resourcePath
					//such as /iTrust, /iTrust/account, so on
					for (int j=0; j<list.size(); j++) {
						sURI = (String) list.get(j);
						if (listOfProtectedResources.contains(sURI)) {							
							authorizeList[arrayIndex] = true;

							record_Found = true;
							break;
						}
					}
					
					// No prefix matched, so the path is recorded as unprotected. A path such as
					// "/" has no prefixes at all and always lands here.
					if (record_Found == false) {
						authorizeList[arrayIndex] = false;
						CacheList.getInstance().putObject("iTrust_UnprotectedCacheKey",new StringBuffer("iTrust_UnprotectedCacheKey").append(resourcePath).append("|").append(resourceType).toString(),"unprotected",true);
					}
				}
				
			}//end while

		}//end if
				
		

		return authorizeList;
	}
	
	
    /**
     * Looks up a subject ID by login name on the caller's connection. The ConnManager created here
     * only runs the statement. When several rows come back the last one wins, and no row or any
     * failure returns null.
     */
    public String getSubjectID(String sLoginName, Connection connection)
    {
		String sSubjectId = null;


        ConnManager connManager = null;
	    
		Map mapSQLParamaters= new HashMap();
        
		AATmpTO aaTmpTO= null;
        ArrayList arraylist=null;
        int iIndex=0;
		
		try {
			
			mapSQLParamaters.clear();
			mapSQLParamaters.put("sloginName", sLoginName);
			connManager = new ConnManager();
		    
			
			// The three-argument query form runs on the supplied connection rather than on one the
			// manager opens itself.
			arraylist = connManager.getRecordsFromPFW("/iTrust-aa/getSubjectID_SQL",mapSQLParamaters,connection);   
			


				for (iIndex = 0 ; iIndex < arraylist.size(); iIndex++) {
					aaTmpTO= (AATmpTO)arraylist.get(iIndex);
					sSubjectId = aaTmpTO.getS_var1();
				}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			closeConnection(connManager);
		}
		return sSubjectId;
	}

     /**
      * Reverse of getSubjectID: the first column of the last returned row becomes the login name,
      * and null means no match or a failure.
      */
     public String getLoginNameBySubjectId(String sSubjectId)
     {
 		String sLoginNameId = null;


         ConnManager connManager = null;
 	    
 		Map mapSQLParamaters= new HashMap();
         
 		AATmpTO aaTmpTO= null;
         ArrayList arraylist=null;
         int iIndex=0;
 		
 		try {
 			
 			mapSQLParamaters.clear();
 			mapSQLParamaters.put("sSubjectId", sSubjectId);
 			connManager = new ConnManager();
 		    
 			
 			// Uses the two-argument query form, so the statement runs on the manager's own
 			// connection.
 			arraylist = connManager.getRecordsFromPFW("/iTrust-aa/getLoginNameBySubjectId_SQL",mapSQLParamaters);   
 			


 				for (iIndex = 0 ; iIndex < arraylist.size(); iIndex++) {
 					aaTmpTO= (AATmpTO)arraylist.get(iIndex);
 					sLoginNameId = aaTmpTO.getS_var1();
 				}
 		}
 		catch (Exception e) {
 			e.printStackTrace();
 		}
 		finally {
 			closeConnection(connManager);
 		}
		return sLoginNameId;
 	}
     
    
	/**
	 * Opens a connection from the configuration file and reuses the connection-taking overload, so
	 * the lookup and the close stay in this one method.
	 */
	public String getSubjectID(String sLoginName)
	{
		final ConnManager connManager=new ConnManager();
        String sSubjectID = null;
		
        try {
            sSubjectID= getSubjectID(sLoginName, connManager.getConnectionFromConfigFile());
            
        } 
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            closeConnection(connManager);
        }
        return sSubjectID;
    }	
	
	
	/**
	 * Checks the login name and password as given, without transforming the password, against
	 * isLoginCorrect_SQL; any returned row means success. On success it stamps the last login
	 * date. In either case it writes a login-log entry, all on the one connection opened here.
	 */
	public boolean isLoginCorrect(String aLoginName, String aPassword, String aLoginType) {
		boolean bSucceed = false;
		
        ConnManager connManager = null;
        
		Timestamp timestamp = null;
	    
		Map mapSQLParamaters= new HashMap();
        
        ArrayList arraylist=null;
        
		String sResultMessage = "Failure";
		Connection connection= null;
		
		try {
            
			mapSQLParamaters.clear();
			mapSQLParamaters.put("sloginName", aLoginName);
			mapSQLParamaters.put("sPassword", aPassword);
			connManager = new ConnManager();
			connection = connManager.getConnectionFromConfigFile();
			// A non-empty result is the only success signal; no column of the rows is read.
			arraylist = connManager.getRecordsFromPFW("/iTrust-aa/isLoginCorrect_SQL",mapSQLParamaters,connection);   
			if(arraylist.isEmpty())
				bSucceed = false;
			else
				bSucceed = true;				
						
			// Because bSucceed is set before the update and the log insert, a failure in either of
			// them is logged but still returns the success already found.
			if (bSucceed)
			{
				sResultMessage = "Success";
				timestamp = new Timestamp(new java.util.Date().getTime());
				
				mapSQLParamaters.clear();
				mapSQLParamaters.put("oTimestamp",timestamp);
				// getSubjectID(aLoginName) opens its own second connection for this lookup while
				// the update itself runs on the connection of this method.
				mapSQLParamaters.put("sSubjectID",this.getSubjectID(aLoginName));
               
				connManager.updateRecordsViaPFW("/iTrust-aa/updateSubjectLastLoginDate_SQL",mapSQLParamaters,connection);
			}

			// Runs for both outcomes, with status "Success" or "Failure". The password argument is
			// passed along, but the insert parameters built there do not include it.
			logLoginAttempt(aLoginName,aPassword,aLoginType,sResultMessage,connection);
    		
		
    	}
    	catch (Exception e) {
			
			// Just output error code
			// ================================================================
           if (log.isErrorEnabled()) {
               log.error(new StringBuffer().append("DBManager.isLoginCorrect, Error Code => ").append(e).toString());
           }

          e.printStackTrace();

    	} finally 
    	{            
	      closeConnection(connManager);
	    }		
    	
		 return bSucceed;
	}
	
	
	/**
	 * Inserts one login-log row when the LogPasswordAttempts property is enabled. The new record
	 * ID is fetched before the flag is checked, so a failing ID source throws SQLException even
	 * when logging is off; failures of the insert itself are only printed.
	 */
	public void logLoginAttempt(String aLoginName, String aPassword, String aLoginType, String aLoginStatus,Connection connection)
	throws SQLException{

		ConnManager connManager = null;
	    
		Map mapSQLParamaters = null;
		
	
		mapSQLParamaters = new HashMap();
		
		// The default "Error" and any value other than "true" in any letter case leave logging
		// off, because Boolean.valueOf accepts only "true".
		String sCheckPasswordAttempt = PropertiesManager.getPropertyAsString("iTrust_ConfigPropertiesID","LogPasswordAttempts","Error").trim();
		String newRecordID = null;
		
		  try {
		    	// The ID failure is rethrown as SQLException carrying only the original message,
		    	// which lets isLoginCorrect's catch report it.
		    	newRecordID = Tools.getInstance().getNewRecordID();
		    }
		    catch (Exception e) {
		    				
				throw new SQLException(e.getMessage());
		    }
		  
		if (Boolean.valueOf(sCheckPasswordAttempt))
		{
			try{

	    	// define your sql parameters
		    //<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

			
			java.sql.Timestamp timestamp = new java.sql.Timestamp(new java.util.Date().getTime());

			// insert to table
			// =====================
			 
			 mapSQLParamaters.clear();
			 mapSQLParamaters.put("sNewID",newRecordID);
		     mapSQLParamaters.put("sloginName",aLoginName);
		     mapSQLParamaters.put("sloginType",aLoginType);
		     mapSQLParamaters.put("sloginStatus",aLoginStatus);
		     mapSQLParamaters.put("oTimestamp",timestamp);
		    
			 connManager = new ConnManager();
			    
			 
			 // The insert runs on the caller's connection; the ConnManager here exists only to
			 // execute it.
			 connManager.updateRecordsViaPFW("/iTrust-aa/insertIntoLoginLog_SQL",mapSQLParamaters,connection);


		}
		catch (Exception e) {

	        // Just log the error then continue the process
			// ================================================================
			e.printStackTrace();
	    }
		finally
		{
			// connManager is still null when logging is off, and closeConnection ignores null.
			closeConnection(connManager);
		}


		}

	}
	
	
	/**
	 * Wraps the single ID in a set so that it shares the batch query of getGroupsOfSubjects.
	 */
	public List getGroupsOfSubject(String aSubjectId) {
		
		//Store all the SubjectID that you want to query in a Set
		Set subjectIDList = new HashSet();		
		subjectIDList.add(aSubjectId);
		
		return getGroupsOfSubjects(subjectIDList);		
	}
	
	/**
	 * Returns the groups each listed subject belongs to directly, one entry per returned row,
	 * without parent groups and without removing duplicates. Any failure yields the list collected
	 * so far, usually empty.
	 */
	public List getGroupsOfSubjects(Collection subjectIDList) {
		
		
		ConnManager connManager = null;
			    
		Map mapSQLParamaters = null;	    
		String groupID = "";

		ArrayList listRecords = null;    
		
		AATmpTO aaTmpTO= null;
		
		ArrayList vecGroupID = new ArrayList();

		try {

			mapSQLParamaters = new HashMap();
			    
			mapSQLParamaters.clear();
			// The IDs go in as one pre-quoted, comma-separated value; an empty or null collection
			// becomes "('')".
			mapSQLParamaters.put("sSubjectId", getIdsAsQueryString(subjectIDList));
			
			// create connection
			// ======================                        

			connManager = new ConnManager();
			    
			        
			listRecords = connManager.getRecordsFromPFW("/iTrust-aa/getSubjectsGroups_SQL",mapSQLParamaters);   

			for (int iIndex = 0 ; iIndex <listRecords.size(); iIndex++) {
				
				aaTmpTO= (AATmpTO)listRecords.get(iIndex);
				groupID = aaTmpTO.getS_var1();
				
				
				vecGroupID.add(groupID);
				
			}

		} catch (Exception e) {
			
				// Just output error code
				// ================================================================
		        
				if (log.isErrorEnabled()) {
					log.error(new StringBuffer().append("DatabaseVerifier.getGroupsOfSubjects : Error Code => ").append(e).toString());
				}

		    	
				e.printStackTrace();			    	
		}finally { 
	      	closeConnection(connManager);
	    }

		
		return vecGroupID;
	}
	
	/**
	 * Joins quoted IDs with commas and no spaces: ["g1", "o'k"] becomes "'g1','o''k'". Null or
	 * empty input returns "('')", which has parentheses unlike the normal result. Each element is
	 * cast to String, so non-string elements throw ClassCastException.
	 */
	private String getIdsAsQueryString(Collection idList) {
		if (idList == null  || idList.isEmpty()) return "('')";
		
		String ids = null;
		
		Iterator i = idList.iterator();
		while (i.hasNext()) {
			String idString = (String) i.next();
			if (ids == null) {
				// The first element starts the string with no leading comma; later ones are
				// appended after a comma.
				ids = quoteLiteral(idString);
			} else {
				ids = new StringBuffer().append(ids).append(",").append(quoteLiteral(idString)).toString();
			}
		}
		
	
		return ids;
	}
	
	private String quoteLiteral(String value) {
		// String.valueOf turns null into the text "null", so a null ID becomes the literal 'null'
		// rather than throwing.
		String text = String.valueOf(value);
		// Each single quote is doubled and the whole value is wrapped in quotes: O'Neil becomes
		// 'O''Neil'.
		return new StringBuffer().append("'").append(text.replace("'", "''")).append("'").toString();
	}
	
	/**
	 * Wraps one subject ID in a set so it shares the batch lookup of direct groups plus ancestors.
	 */
	public List getAllGroupsOfSubject(final String theSubjectId) {
		Set theId = new HashSet();
		theId.add(theSubjectId);
		return getAllGroupsOfSubjects(theId);
	}
	
	
	/**
	 * Returns the direct groups of the subjects together with their ancestor groups up to
	 * MaxGroupDepth levels. The set is copied into a new list. Unlike most lookups here, a failure
	 * returns null rather than an empty list.
	 */
	public List getAllGroupsOfSubjects(final Collection theSubjectIDList) {
		
		Set vecGroupIDList = null;
		
		ConnManager connManager = null;
		    
		try {

			// create connection
			// ======================                        
			connManager = new ConnManager();
			// The private overload runs getGroupsOfSubjects with its own connection; the
			// connection opened here is only forwarded to the parent lookups.
			vecGroupIDList = getAllGroupsOfSubjects(theSubjectIDList,connManager.getConnectionFromConfigFile());
			
			// Copies the HashSet into a list, so the order is the set's iteration order and each
			// group appears once.
			final List in = new ArrayList();
			for (Object aVecGroupIDList : vecGroupIDList) {
				in.add(aVecGroupIDList);
			}
			return in;

		} catch (Exception e) {
			
				// Just output error code
				// ================================================================
	        	if (log.isErrorEnabled()) {
	        		log.error(new StringBuffer().append("DatabaseVerifier.getAllGroupsOfSubjects : Error Code => ").append(e).toString());
	        	}

		    	
		    	e.printStackTrace();			    	
		}finally { 
			closeConnection(connManager);
		}
		return null;
 	}
	
	private HashSet getAllGroupsOfSubjects(Collection aIDList, Connection aISPConnection) throws SQLException
	{
		// The public method returns an ArrayList, which makes this cast hold; the direct groups
		// are collected first and expanded one by one below.
		ArrayList vecGroupIDList = (ArrayList)getGroupsOfSubjects(aIDList);
		HashSet hsetGroupIDList = new HashSet();
		String groupID = "";
        
		int maxGroupDepth = 0;
		
		// define your max group depth
		// =============================
		maxGroupDepth = PropertiesManager.getPropertyAsInt("iTrust_ConfigPropertiesID","MaxGroupDepth",0);		
		
		// With the default MaxGroupDepth of 0, getParentGroupID adds nothing and the result holds
		// only the direct groups.
		for(int i = 0; i < vecGroupIDList.size(); i++)
		{
			groupID = (String)vecGroupIDList.get(i);
			
			// get all groups' parent depth for this groupID based on maxGroupDepth
			HashSet vTempGroupsID = getParentGroupID(groupID,maxGroupDepth, aISPConnection);				
			// A HashSet removes groups reached through several paths. For depth 2 with g under p
			// under q, the call for g adds p and then q, so the set becomes {g, p, q}.
			hsetGroupIDList.addAll(vTempGroupsID);
			hsetGroupIDList.add(groupID);
		}
		
		return hsetGroupIDList;
	}	
	
	private HashSet getParentGroupID(String aGroupId, int aExistingDepth, Connection aISPConnection) 
	throws SQLException{
				
		ArrayList groupIDList = new ArrayList();
		groupIDList.add(aGroupId);
		return getParentGroupID(groupIDList,aExistingDepth,aISPConnection);
	}
	
	/**
	 * Collects the parents of the listed groups and, recursively, their parents, lowering the
	 * depth by one per level. The connection argument is forwarded to recursive calls, but the
	 * query itself uses the manager's own connection.
	 */
	private HashSet getParentGroupID(List aIDList, int aExistingDepth, Connection aISPConnection) 
	throws SQLException{
		
		ConnManager connManager = null;
		
		Map mapSQLParamaters = null;
	    
		String parentGroupId = null;

		ArrayList listRecords = null;

		AATmpTO resultBean= null;
		
		HashSet hsetParentGroupID = new HashSet();
		
			try {
	    	
			mapSQLParamaters = new HashMap();

			mapSQLParamaters.clear();
			// The whole ID list goes in as one quoted value, so one query fetches the parents of
			// every listed group.
			mapSQLParamaters.put("sGroupId", getIdsAsQueryString(aIDList));
	    	
	    	// create connection
	    	// ======================                        
			connManager = new ConnManager();
		    
	    
			listRecords = connManager.getRecordsFromPFW("/iTrust-aa/getParentGroupID_SQL",mapSQLParamaters);   
			
			for (int iIndex = 0 ; iIndex <listRecords.size(); iIndex++) {
				
				resultBean = (AATmpTO)listRecords.get(iIndex);
				
				parentGroupId = resultBean.getS_var1();
				
				// Rows with a null parent are skipped. At depth 0 the query still runs but no row
				// is added, which ends the recursion.
				if ((parentGroupId != null) && (aExistingDepth > 0)) {
					hsetParentGroupID.add(parentGroupId);
					// Each parent starts its own query with one less depth. Depth 2 from g reaches
					// p at depth 1 and q at depth 0, whose parents are then ignored.
					hsetParentGroupID.addAll(getParentGroupID(parentGroupId,aExistingDepth - 1,aISPConnection));
				}
			}

			
		}//end Try
		catch (Exception e) {
			
				// Just output error code
				// ================================================================
	        	if (log.isErrorEnabled()) {
	        		log.error(new StringBuffer().append("DatabaseVerifier.getGroupsOfSubjects : Error Code => ").append(e).toString());
	        	}

		    	
		    	e.printStackTrace();			    	
			
	    }
	    finally
	    {            

		   closeConnection(connManager);
		}		

		return hsetParentGroupID;
	}
	
		
	/**
	 * With MaxGroupDepth above 0 the roles come from the subject, every subject who delegated to
	 * it, and all their direct and ancestor groups. Otherwise only the subject's own role
	 * assignments are read. The first column of every row is returned, and a failure yields the
	 * roles collected so far.
	 */
	public List getAllRolesOfSubject(String aSubjectID) {
		
		ArrayList listRecords = null;
		List listRoleID = new ArrayList();

		
        ConnManager connManager = null;
		Map mapSQLParamaters = null;
		AATmpTO  resultBean=null;        
		HashSet hsetGroupID = null;  
		int iIndex=0;
	    	
		int maxGroupDepth = 0;
	    	
		// define your max group depth
		// =============================
		maxGroupDepth = PropertiesManager.getPropertyAsInt("iTrust_ConfigPropertiesID","MaxGroupDepth",0);

		mapSQLParamaters = new HashMap();

		try {
	    	
			connManager = new ConnManager();
			Connection connection = connManager.getConnectionFromConfigFile();
			// The depth setting decides both whether groups are expanded and whether delegators
			// are included; at 0 neither happens.
			if (maxGroupDepth>0) {
				
				// Get a list of SubjectID who delegated their privilege to subjectID plus my subjectID
				Set subjectIDList = getDelegators(aSubjectID, connection);			    	
				
				// getDelegators returns a fresh HashSet, so adding the subject's own ID here does
				// not affect other callers.
				subjectIDList.add(aSubjectID);
				String sSubjectID = getIdsAsQueryString(subjectIDList);
				
		    	   
				// get all groups that these subjects belong to
				hsetGroupID = getAllGroupsOfSubjects(subjectIDList,connection);
				// getIdsAsQueryString never returns an empty string, even for an empty set, so the
				// length check below always passes and the query always runs.
				String sGroupID = getIdsAsQueryString(hsetGroupID);
				
				if(sGroupID.length()>0)
				{
					mapSQLParamaters.clear();
					// The query receives two quoted lists, one of subjects and one of groups, so
					// roles assigned to either are found in one round trip.
					mapSQLParamaters.put("sQuerySubjectsId", sSubjectID);
					mapSQLParamaters.put("sAllGroupsOfSubject",sGroupID);
					

					// retrieve role id
					// =================
					listRecords = connManager.getRecordsFromPFW("/iTrust-aa/getAllRolesOfSubject_SQL",mapSQLParamaters);   
				    
				}
			}//end if
			else{
				
				mapSQLParamaters.clear();
				mapSQLParamaters.put("sSubjectID", aSubjectID);
				
				// This branch passes the raw subject ID, not a quoted list, under sSubjectID.
				listRecords = connManager.getRecordsFromPFW("/iTrust-aa/getSubjectRoles_SQL",mapSQLParamaters);   


			}//end else

			// The role IDs keep the row order, and duplicates from different sources are not
			// removed.
			for (iIndex = 0 ; iIndex <listRecords.size(); iIndex++) {
				
				resultBean = (AATmpTO)listRecords.get(iIndex);
				listRoleID.add(resultBean.getS_var1());
				
			}
		}//end Try
		catch (Exception e) {
	    	
				// Just output error code
				// ================================================================
	        	if (log.isErrorEnabled()) {
	        		log.error(new StringBuffer().append("DatabaseVerifier.getAllRolesOfSubject : Error Code => ").append(e).toString());
	        	}

		    	
		    	e.printStackTrace();			    	
			
	    }
	    finally
	    {            
		   closeConnection(connManager);
		}		

		return listRoleID;
	}
	   	   
    /**
     * Reads the IDs of subjects who delegated to aMyId, on the caller's connection. The result is
     * always a new set, empty when nothing matches or the query fails, so callers can add to it.
     */
    private HashSet getDelegators(String aMyId, Connection aISPConnection)
	{
		AATmpTO resultBean= null;

		ConnManager connManager = null;
		Map mapSQLParamaters= null;
        ArrayList listRecords = null;
        
		HashSet hsetResult = new HashSet();

		try
		{
			
			mapSQLParamaters = new HashMap();

			mapSQLParamaters.clear();
			mapSQLParamaters.put("sSubjectID", aMyId);
			
			connManager = new ConnManager();		    
		    
			listRecords = connManager.getRecordsFromPFW("/iTrust-aa/getDelegators_SQL",mapSQLParamaters,aISPConnection);   
        
		    

			for (int i = 0 ; i < listRecords.size(); i++) {
				resultBean= (AATmpTO)listRecords.get(i);
				// The HashSet drops repeated delegators.
				hsetResult.add(resultBean.getS_var1());

			}
		}
		
		catch (Exception e) {
			

			   // Just output error code
			   // ================================================================
	           if (log.isErrorEnabled()) {
	               log.error(new StringBuffer().append("DBManager.getDelegators,Error Code => ").append(e).toString());
	           }

	          e.printStackTrace();

	       } finally {
	    	   closeConnection(connManager);
	       }
		
		return hsetResult;
	}
	
    /**
     * Opens a connection from the configuration file and forwards it. The result is null only when
     * opening the connection fails; the inner method catches its own query errors.
     */
    public List getImmediateAdministratorsLoginId(final List aIDList) {
 		
		ConnManager connManager = null;
    	
    	List returnValue = null;
    	
		try {

	    	// create connection
	    	// ================>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
			connManager =new ConnManager();
			Connection connection = connManager.getConnectionFromConfigFile();
			// The connection-taking overload may throw SQLException for an empty list before it
			// queries anything; that is caught below and null is returned.
			returnValue = getImmediateAdministratorsLoginId(aIDList,connection);
		
			return returnValue;
		} catch (Exception e) {


			// Just output error code
 	        if (log.isErrorEnabled()) {
 	        	log.error(new StringBuffer().append("DatabaseVerifier.getImmediateAdministrators : Error Code => ").append(e).toString());
 	        }

	    	
			e.printStackTrace();
	    }finally { 
	    	closeConnection(connManager);
	    }

		return returnValue;
 	}
 
    /**
     * Finds login IDs of administrators of the listed groups. When none are found it climbs one
     * parent level and asks again, recursing until some level has administrators or a level has no
     * parents.
     */
    public List getImmediateAdministratorsLoginId(final List aIDList, Connection aISPConnection) throws SQLException {
 		        
		ConnManager connManager = null;        
		Map mapSQLParamaters= null;
		AATmpTO resultBean=null;
        ArrayList listRecords =null;
        
		List list = new ArrayList();


		// Thrown before the try, so it escapes to the caller. In the recursion below it is caught
		// by the calling level, which logs it and returns its empty list when no parent exists.
		if (aIDList == null || aIDList.isEmpty()) {
			throw new SQLException("Group Id cannot be null!");
		}

		try {
	    	
			mapSQLParamaters = new HashMap();

			mapSQLParamaters.clear();
			// The group list goes in as one quoted value; the query runs on the caller's
			// connection.
			mapSQLParamaters.put("sGroupId", getIdsAsQueryString(aIDList));
	
	    	// create connection
	    	// ======================                        
			connManager = new ConnManager();
			    
	    
		    // Find subjects id associated with this group
			// ============================================>>>>>>>>>>>>>>>>>>>>>>>>
			listRecords = connManager.getRecordsFromPFW("/iTrust-aa/getAdministratorsLoginIdOfGroups_SQL",mapSQLParamaters,aISPConnection); 
			
			for (int iIndex = 0 ; iIndex <listRecords.size(); iIndex++) {
				resultBean = (AATmpTO)listRecords.get(iIndex);
				list.add(resultBean.getS_var1());
			}

			// Only an empty result triggers the climb, so groups that have their own
			// administrators are never mixed with their parents' administrators.
			if (list.size() == 0) {
				// Depth 1 asks for the direct parents only; the parents' parents are reached by
				// the recursive call, not by this lookup.
				HashSet parentGroupIdList = getParentGroupID(aIDList, 1, aISPConnection );
				List groupIdList = new ArrayList();
				Iterator it = parentGroupIdList.iterator();
				String groupId = null;
				while (it.hasNext()) {
					groupId = (String) it.next();
					groupIdList.add(groupId);
				}
				// For group g without administrators and parent p with administrator a, this call
				// returns [a]. With no parent, the recursive call throws and is caught by this
				// level's catch.
				list = getImmediateAdministratorsLoginId(groupIdList,aISPConnection);
			}		
		} catch (Exception e) {


			   // Just output error code
			   // ================================================================
		       if (log.isErrorEnabled()) {
		           log.error(new StringBuffer().append("DBManager.getImmediateAdministratorsLoginId,Error Code => ").append(e).toString() );
		       }

		      e.printStackTrace();

		   } finally {
	    	closeConnection(connManager);
		}

		return list;
    }

      	
	/**
	 * Delegates with the default resource type "URI".
	 */
	public String getResourcesId (String aResourcePath){
		String resourceType="URI";
		
		return getResourcesId(aResourcePath,resourceType);
	}
	/**
	 * Returns the first column of the last row matching path and type, or null when nothing
	 * matches or the query fails.
	 */
	public String getResourcesId (String aResourcePath,String resourceType)
	{
		ConnManager connManager = null;
        
		Map mapSQLParamaters= null;
		
        ArrayList arraylist=null;
		
        AATmpTO aaTmpTO=null;
        
		int iIndex=0;
        
		String sResourcesId=null;

		try {
			
			
			mapSQLParamaters=new HashMap();
			mapSQLParamaters.clear();
			// The raw path is passed here, not a quoted list, so the exact path string is used.
			mapSQLParamaters.put("sResourcesPath", aResourcePath);
			mapSQLParamaters.put("sResourcesType", resourceType);
						
			
			connManager = new ConnManager();
			arraylist = connManager.getRecordsFromPFW("/iTrust-aa/getResourcesId_SQL",mapSQLParamaters);
			

			for (iIndex = 0 ; iIndex < arraylist.size(); iIndex++) {
				aaTmpTO=(AATmpTO)arraylist.get(iIndex);
				sResourcesId = aaTmpTO.getS_var1();	
			}

		}
		catch (Exception e) {


			   // Just output error code
			   // ================================================================
	          if (log.isErrorEnabled()){
	              log.error("DBManager.getResourcesId, Error Code => " + e);
	          }

	           e.printStackTrace();

	       } finally {
	    	   
	    	closeConnection(connManager);
	   }

		return sResourcesId;
	}


	/**
	 * Returns the first column of every row for the resource ID, in row order; a failure yields
	 * what was collected before it.
	 */
	public List getPermissionsAssignedToResource(final String aIResourceId)
    {
		ArrayList listRecords = null; 
		ConnManager connManager = null;
		Map mapSQLParamaters= null;
		AATmpTO  resultBean=null;
        List listRoleID = new ArrayList();

		try {
			
			mapSQLParamaters = new HashMap();

			mapSQLParamaters.clear();
			mapSQLParamaters.put("sResourcesId", aIResourceId);
			
			connManager = new ConnManager();		    
		    
			listRecords = connManager.getRecordsFromPFW("/iTrust-aa/getPermissionsAssignedToResource_SQL",mapSQLParamaters);
			

			for (int i = 0 ; i <listRecords.size(); i++) {
				
				resultBean = (AATmpTO)listRecords.get(i);
				listRoleID.add(resultBean.getS_var1());
				
			}
		}
		catch (Exception e) {
	    	
				// Just output error code
				// ================================================================
	        	if (log.isErrorEnabled()) {
	        		log.error(new StringBuffer().append("DatabaseVerifier.getPermissionsAssignedToResource : Error Code => ").append(e).toString());
	        	}

		    	
		    	e.printStackTrace();			    	
			
	    
	    }
	    finally
	    {            
		   closeConnection(connManager);
		}		

		return listRoleID;
	}    

	    
    
    /**
     * Takes a list of IDs, quotes them into one value, and returns the first column of every
     * returned row; an empty list becomes "('')".
     */
    public List getRolesAssignedToPermissions(final List aIIdList) 
	{
		ArrayList listRecords = null; 
		ConnManager connManager = null;
		Map mapSQLParamaters= null;
		AATmpTO  resultBean=null;
        List listRoleID = new ArrayList();

		try {
			
			mapSQLParamaters=new HashMap();

			mapSQLParamaters.clear();
			mapSQLParamaters.put("sPermissionIds", getIdsAsQueryString(aIIdList));
			
			connManager=new ConnManager();		    
		    
			listRecords = connManager.getRecordsFromPFW("/iTrust-aa/getRolesAssignedToPermissions_SQL",mapSQLParamaters);
			

			for (int i = 0 ; i <listRecords.size(); i++) {
				resultBean= (AATmpTO)listRecords.get(i);
				listRoleID.add(resultBean.getS_var1());
				 
			}
		}
		catch (Exception e) {
	    	
				// Just output error code
				// ================================================================
	        	if (log.isErrorEnabled()) {
	        		log.error(new StringBuffer().append("DatabaseVerifier.getPermissionsAssignedToResource : Error Code => ").append(e).toString());
	        	}

		    	
		    	e.printStackTrace();			    	
			
	    
	    }
	    finally
	    {            
		   closeConnection(connManager);
		}		

		return listRoleID;
	}


	/**
	 * Returns the groups administered by the subject or by anyone who delegated to it, together
	 * with all descendants of those groups, each group once. A failure returns what was collected
	 * so far, usually empty.
	 */
	public List getAdministeredGroupsOfSubject(String aMyID)
	{
		ArrayList returnValue = new ArrayList();
		
		ConnManager connManager = null;
		Map mapSQLParamaters = new HashMap();
		
		try {

		    connManager = new ConnManager();
            Connection connection= connManager.getConnectionFromConfigFile();
            
  
		    // Get a list of SubjectID who delegated their privilege to subjectID plus my subjectID
			// =====================================================================================
			Set subjectIDList = getDelegators(aMyID,connection);				
			
			// The subject's own ID is added after the delegators, so its own administered groups
			// are included.
			subjectIDList.add(aMyID);

			// Find out which group I have authority over
			// ===========================================
			HashSet administeredGroups = new HashSet();
			mapSQLParamaters.clear();
			mapSQLParamaters.put("sDelegators", getIdsAsQueryString(subjectIDList));
			
			// Both this query and the child lookup run on the connection opened above.
			ArrayList listRecords = connManager.getRecordsFromPFW("/iTrust-aa/getAdministeredGroupsOfSubjects_SQL",mapSQLParamaters,connection);
			
			for (int iIndex = 0 ; iIndex < listRecords.size(); iIndex++) {
				administeredGroups.add(((AATmpTO)listRecords.get(iIndex)).getS_var1());
			}

			// Load information of all children groups
			// =======================================
			
			HashSet supportingGroups = getAllChildrenOfGroups(administeredGroups,connection);

			// getAllChildrenOfGroups returns only descendants, so the administered groups
			// themselves are added here.
			supportingGroups.addAll(administeredGroups);
			
			Iterator i = supportingGroups.iterator();
			while (i.hasNext()) {
			    returnValue.add(i.next());
			}


		} catch (Exception e) {


			   // Just output error code
			   // ================================================================
	        	if (log.isErrorEnabled()) {
	        		log.error(new StringBuffer().append("DatabaseVerifier.getAdministeredGroupsOfSubject : Error Code => ").append(e).toString());
	        	}

		    	
		    	e.printStackTrace();			    	
		
		} finally 
		{            
	        closeConnection(connManager);
		} 
		return returnValue;


      }    
      
      /**
       * Finds all descendants of the given groups, level by level. Each level's children are
       * queried as one batch and then used as the next batch, until a level returns no rows. The
       * input groups are not included unless they are children of one another.
       */
      private HashSet getAllChildrenOfGroups(HashSet aGroupIDList, Connection aISPConnection)
      {
  		Map mapSQLParamaters= null;        
		ConnManager connManager = null;
        
        ArrayList listRecords = null;        
        
  		HashSet hsetTempGroupID = new HashSet();
  		AATmpTO resultBean= null;
  		
  		try {
    
            connManager = new ConnManager();
  		    
            mapSQLParamaters= new HashMap();
            mapSQLParamaters.clear();
  			
            // A null or empty input becomes "('')" and still runs the query.
            mapSQLParamaters.put("sAdministeredGroupsId",getIdsAsQueryString(aGroupIDList));
  			
  			// Runs on the caller's connection; each recursion level reuses it.
  			listRecords = connManager.getRecordsFromPFW("/iTrust-aa/getChildrenOfGroups_SQL",mapSQLParamaters,aISPConnection);
  			
  			for (int i = 0 ; i < listRecords.size(); i++) {
 				resultBean = (AATmpTO)listRecords.get(i);
 				hsetTempGroupID.add(resultBean.getS_var1());				
 			}// end for

  			// Recursion stops at the first level with no children. For a tree a > b > c, the call
  			// for {a} finds {b}, its call finds {c}, and the next call finds nothing, so the
  			// result is {b, c}.
  			if (hsetTempGroupID.size() != 0) {
  				
  				// The recursive call builds its own set, so adding its result into the set passed
  				// to it does not disturb that call.
  				hsetTempGroupID.addAll(getAllChildrenOfGroups(hsetTempGroupID,aISPConnection));
  			}
  		}
  		
  		catch (Exception e) {
  				 // Just output error code
  	        if (log.isErrorEnabled()) {
  	            log.error(new StringBuffer().append("DBManager.getAllChildrenOfGroups,Error Code => ").append(e).toString() );
  	        }
  			 e.printStackTrace();

  			}
  		 finally {
  			closeConnection(connManager);
  		    }

  		return hsetTempGroupID;

  	}
      
      
      /**
       * Maps group ID (first column) to name (second column) for the listed IDs; a repeated ID
       * keeps the last row's name.
       */
      public Map getGroupsIdAndName(final Collection aIList) 
  	{
  		Map returnValue = new HashMap();
        ArrayList arraylist=null; 
	    
  		Map mapSQLParamaters= null;        
  		ConnManager connManager = null;
  		
  		AATmpTO resultBean = null;

  		try {
  	    	
   			
  	    	connManager = new ConnManager();
  	    	
    		mapSQLParamaters= new HashMap();

  			mapSQLParamaters.clear();
  			// Only sGroupId is set, so the same statement that the name lookup below uses receives
  			// an ID list here.
  			mapSQLParamaters.put("sGroupId", getIdsAsQueryString(aIList));
  	    	
  			arraylist = connManager.getRecordsFromPFW("/iTrust-aa/getGroupsIdAndName_SQL",mapSQLParamaters);

  			for(int i = 0 ; i <arraylist.size(); i++) {
  				resultBean= (AATmpTO)arraylist.get(i);
  				returnValue.put(resultBean.getS_var1(), resultBean.getS_var2());
  			}
  			
  			
  		}
  		catch (Exception e) {
  	    				// Just output error code
  				// ================================================================
  	        	if (log.isErrorEnabled()) {
  	        		log.error(new StringBuffer().append("DatabaseVerifier.getGroupsIdAndName : Error Code => ").append(e).toString());
  	        	}

  		    	
  		    	e.printStackTrace();			    	
  		}finally { 
  			closeConnection(connManager);
  		}
  		return returnValue;
  	}
      
      

    /**
     * Resolves group names to IDs with the same statement as getGroupsIdAndName, but passes the
     * list as sGroupName and inverts the map to name to ID, so callers read the IDs from the
     * values.
     */
    private Map getGroupsIdAndNameUsingGroupName(final Collection aIList) 
	{
        ArrayList arraylist=null;
	    
		Map mapSQLParamaters= null;        
		ConnManager connManager = null;
		
		AATmpTO resultBean = null;
		Map returnValue = new HashMap();

		try {
	    	
 			
	    	connManager = new ConnManager();

 			mapSQLParamaters = new HashMap();
 			mapSQLParamaters.clear();
	    	mapSQLParamaters.put("sGroupName", getIdsAsQueryString(aIList));
	    	
	    	arraylist = connManager.getRecordsFromPFW("/iTrust-aa/getGroupsIdAndName_SQL",mapSQLParamaters);			
			
			for (int i = 0 ; i < arraylist.size(); i++) {
				resultBean = (AATmpTO)arraylist.get(i);
				// The key is the second column (name) and the value the first (ID), the reverse of
				// getGroupsIdAndName.
				returnValue.put(resultBean.getS_var2(),resultBean.getS_var1());
			}
		}
		catch (Exception e) {
	    	
				// Just output error code
				// ================================================================
	        	if (log.isErrorEnabled()) {
	        		log.error(new StringBuffer().append("DatabaseVerifier.getGroupsIdAndName : Error Code => ").append(e).toString());
	        	}

		    	
		    	e.printStackTrace();			    	
			
	    }
	    finally
	    {            
		   closeConnection(connManager);
	    }		

	
		return returnValue;
	}

    /**
     * Public form of the delegator lookup: opens its own connection and copies the set into a
     * list, empty on failure.
     */
    public List getDelegators(String aMyID)
	{
        List delegators = new ArrayList();
        
		ConnManager connManager=null;
		    
        try {
            connManager=new ConnManager();
            Set delegatorSet = getDelegators(aMyID,connManager.getConnectionFromConfigFile());
            Iterator it = delegatorSet.iterator();
            while (it.hasNext()) {    		    
                delegators.add(it.next());
            }
        } catch (Exception e) {
            // Just output error code
            // ================================================================
            if (log.isErrorEnabled()) {
                log.error(new StringBuffer().append("DatabaseVerifier.getDelegators : Error Code => ").append(e).toString());
            }
            
            e.printStackTrace();			    	
        } finally {
        	closeConnection(connManager);
        }
		    	
        return delegators;
     }
    

    /**
     * Adds a principal for the login name and a credential record for the subject to the given
     * Subject, and returns that same object, so the caller's Subject is changed in place.
     */
    public Subject getSimpleSubject(String aLoginName, Subject aIMembershipSubject) 
	 {
		Map mapSQLParamaters= null;
		ConnManager connManager = null;
	    
		
		ArrayList returnValue =null;
        SimplePrincipal simplePrincipal = null;
        SimpleCredential simpleCredential =new SimpleCredential() ;
        
		try {
	    	
	    	mapSQLParamaters = new HashMap();

			mapSQLParamaters.clear();
			
			connManager = new ConnManager();
			
			Connection connection = connManager.getConnectionFromConfigFile();
						
			// If the login name is unknown, getSubjectID returns null and that null is passed as
			// the subject ID.
			mapSQLParamaters.put("sSubjectId", getSubjectID(aLoginName,connection));
			
			returnValue = connManager.getRecordsFromPFW("/iTrust-aa/getSimpleSubject_SQL",mapSQLParamaters,connection);
			

			for (int i = 0 ; i < returnValue.size(); i++) {
				// Rows of this statement are SimpleCredential objects, not AATmpTO; the last row
				// wins. With no rows the empty credential created at the start is kept.
				simpleCredential = (SimpleCredential)returnValue.get(i);
				
			}

			simplePrincipal = new SimplePrincipal(aLoginName);
			// Both sets of the passed Subject are changed, so calling this twice with the same
			// login name adds a second credential object.
			aIMembershipSubject.getPrincipals().add(simplePrincipal);
			aIMembershipSubject.getPublicCredentials().add(simpleCredential);
			
		}
		catch (Exception e) {
	    	
				// Just output error code
				// ================================================================
	        	if (log.isErrorEnabled()) {
	        		log.error(new StringBuffer().append("DatabaseVerifier.getSimpleSubject : Error Code => ").append(e).toString());
	        	}

		    	
		    	e.printStackTrace();			    	
			
	    }
	    finally
	    {            
			
		   closeConnection(connManager);
		}		

		return aIMembershipSubject;
	  }
    

	  /**
	   * Delegates with the default resource type "URI".
	   */
	  public boolean isRoleAuthorized(List aIRoleIDList, String aResourcePath){
	  	String resourceType="URI";
	  	
	  	return isRoleAuthorized(aIRoleIDList, aResourcePath, resourceType);
	  }
	  
	  /**
	   * Decides whether any of the given role IDs may reach the path under the configured mode. A
	   * null role list or path, an unknown mode or any failure returns false, so errors deny
	   * access here, unlike in isResourceProtected.
	   */
	  public boolean isRoleAuthorized(List aIRoleIDList, String aResourcePath,
				String resourceType)          
	   {
		
		boolean bSucceed = false;
		Connection connection = null;
        ConnManager connManager = null;
		
		// The default "Error" matches none of the three modes, so with the property unset every
		// check returns false.
		String sAuthorizationMode = PropertiesManager.getPropertyAsString("iTrust_ConfigPropertiesID", "AuthorizationMode", "Error");
		
		if (aIRoleIDList == null || aResourcePath == null) {
			bSucceed = false;
		} else {
		
			try {
		    	
		    	// create connection
		    	// ======================                        
				connManager = new ConnManager();
			    
		    	// The connection is opened before the mode is tested, so it is opened and closed
		    	// even when the mode is unknown.
		    	connection = connManager.getConnectionFromConfigFile();
		    	
		    	if (sAuthorizationMode.equalsIgnoreCase(AUTHORIZATION_MODE_FULLPATH) || 
		    			sAuthorizationMode.equalsIgnoreCase(AUTHORIZATION_MODE_ROOTTOFULL) ||
		    			sAuthorizationMode.equalsIgnoreCase(AUTHORIZATION_MODE_FULLTOROOT)) {
		    		bSucceed = isRoleAuthorized(aIRoleIDList, aResourcePath, sAuthorizationMode,connection,resourceType);
		    	} else {
		    		bSucceed = false;
		    	}

			} catch (Exception e) {
		    	
					// Just output error code
					// ================================================================
		        	if (log.isErrorEnabled()) {
		        		log.error(new StringBuffer().append("DatabaseVerifier.isRoleAuthorized :  Error Code => ").append(e).toString());
		        	}

			    	
			    	e.printStackTrace();			    	
				
		    
		    }
		    finally
		    {
			    
			    closeConnection(connManager);
		    
		    }		

		}	
		

		return bSucceed;
		} 
	
	  
		  /**
		   * Checks the cache first only when the full path itself has a cached role list. A cache
		   * miss, or a cache answer of false, falls back to the database, which also refreshes the
		   * cached lists. A full path without a cached list goes straight to the database even
		   * when its prefixes are cached.
		   */
		  private boolean isRoleAuthorized(List aIRoleIDList, String aResourcePath, String authorizationMode, Connection connection, String resourceType) throws SQLException {
			boolean bSucceed = false;
			
			if (isURLinCache(aResourcePath,resourceType)) {
				// A false answer from the cache is not final; it may only mean the cached lists
				// are older than the database.
				bSucceed = isRoleAuthorizedFromCache(aIRoleIDList, aResourcePath, authorizationMode,resourceType);
				if (bSucceed == false) {
					bSucceed = isRoleAuthorizedFromDB(aIRoleIDList, aResourcePath, authorizationMode, connection,resourceType); 
				}
			} else {
				bSucceed = isRoleAuthorizedFromDB(aIRoleIDList, aResourcePath, authorizationMode, connection,resourceType); 
			}	
									  
			return bSucceed;
		}
	  
	  
	  	  /**
	  	   * Looks for a matching role in the cached role lists of the path or its prefixes, in the
	  	   * order set by the mode. Prefixes without a cached list are skipped. Any true answer
	  	   * stops the scan.
	  	   */
	  	  private boolean isRoleAuthorizedFromCache(List aIRoleIDList, String aResourcePath, String authorizationMode,String resourceType) {
		  
		  boolean bSucceed = false;
		  List resourceDirectoryTree = null;
		  
		  // In FULLPATH mode only the full path's own list is consulted.
		  if (authorizationMode.equalsIgnoreCase(AUTHORIZATION_MODE_FULLPATH)) {
				if (isURLinCache(aResourcePath,resourceType)) {
					bSucceed = isThereAMatchBetweenSubjectAuthorizedRolesAndCacheRoles(aIRoleIDList, aResourcePath,resourceType);
				} 
		  } else {
				resourceDirectoryTree = getListOfAllPathsForGivenResources(aResourcePath);
				// For "/iTrust/main/welcome.do" the scan checks "/iTrust", then "/iTrust/main",
				// then the full path, stopping at the first list that contains one of the roles.
				if (authorizationMode.equalsIgnoreCase(AUTHORIZATION_MODE_ROOTTOFULL)) {
					//ROOTTOFULL  /iTrust, /iTrust/main, /iTrust/main/welcome.do
					for (int i=0; i<resourceDirectoryTree.size() && bSucceed==false; i++) {
						if (isURLinCache((String) resourceDirectoryTree.get(i),resourceType)) {
							bSucceed = isThereAMatchBetweenSubjectAuthorizedRolesAndCacheRoles(aIRoleIDList, (String) resourceDirectoryTree.get(i),resourceType);
						}
					}
				} else if (authorizationMode.equalsIgnoreCase(AUTHORIZATION_MODE_FULLTOROOT)) {
					//FULLTOROOT  /iTrust/main/welcome.do, /iTrust/main (the first path element is not scanned)
					for (int i=resourceDirectoryTree.size()-1; i>0 && bSucceed==false; i--) {
						// Because the loop stops before index 0, a path with one element scans
						// nothing here, returns false and falls back to the database in the
						// caller.
						if (isURLinCache((String) resourceDirectoryTree.get(i),resourceType)) {
							bSucceed = isThereAMatchBetweenSubjectAuthorizedRolesAndCacheRoles(aIRoleIDList, (String) resourceDirectoryTree.get(i),resourceType);
						}
					}
				}	
                }
		  
		  return bSucceed;
	   }


	  	  /**
	  	   * Splits the cached comma-separated role list and returns true when any entry equals one
	  	   * of the subject's role IDs. For the cached value "r1,r7" and roles ["r7"] the second
	  	   * token matches. It relies on the caller having just found the entry in the cache.
	  	   */
	  	  private boolean isThereAMatchBetweenSubjectAuthorizedRolesAndCacheRoles(List aIRoleIDList, String aResourcePath,String resourceType) {
	    	  
	    	  String tempRoleIDList = "";
	    	  
	    	  boolean bSucceed = false;
	    	  String roleID = null;
	    	  
	    	  roleID = new StringBuffer().append(aResourcePath).append("|").append(resourceType).toString();
	    	  
	    	  // The value was written by isRoleAuthorizedFromDB as role IDs joined by commas with
	    	  // the trailing comma removed.
	    	  String RoleIDList = (String)CacheList.getInstance().getObject(new StringBuffer().append("iTrust_Resource2RoleCacheKey").append(roleID).toString());

	    	  StringTokenizer tokenizer = new StringTokenizer(RoleIDList, ",");
	    	  while (tokenizer.hasMoreTokens()) {

	    	  tempRoleIDList = tokenizer.nextToken();
	    	  // List.contains uses equals, so role IDs must match exactly, including case and
	    	  // surrounding spaces.
	    	  if (aIRoleIDList.contains(tempRoleIDList)) {
	    	  bSucceed = true;
	    	  break;
	    	  }
	    	  }
	    	  	    	  	    	  
	    	  return bSucceed;
		  }
	  
	  /**
	   * Fetches every role assigned to the path, its prefixes and the root "/". It decides the
	   * answer and also stores one role list per returned path in the cache, so later checks can
	   * skip the database.
	   */
	  private boolean isRoleAuthorizedFromDB(List aIRoleIDList, String aResourcePath, String authorizationMode, Connection connection, String resourceType) throws SQLException {
			boolean bSucceed = false;
		    ConnManager connManager= null;
            Map mapSQLParamaters= new HashMap();
            ArrayList arraylist=null;
            
			AATmpTO   resultBean=null;
	        
			String tempAllRoleIDList="";
			
			// Build the quoted list of every parent path of the resource plus the root "/"
			// =============================================================================
			String sSQL_URL_Path = "";
			
			String tokenStr = "";
			
			// For "/iTrust/main/x.do" the literal list becomes
			// "'/iTrust','/iTrust/main','/iTrust/main/x.do',", and for "home" with no slash it
			// becomes "'home',".
			if (aResourcePath.indexOf("/") >= 0) {
				StringTokenizer st = new StringTokenizer(aResourcePath, "/");
				while (st.hasMoreTokens()) {
					tokenStr = new StringBuffer().append(tokenStr).append("/").append(st.nextToken()).toString();
					sSQL_URL_Path = new StringBuffer().append(sSQL_URL_Path).append(quoteLiteral(tokenStr)).append(",").toString();
				}
			} else {
				sSQL_URL_Path = new StringBuffer().append(quoteLiteral(aResourcePath)).append(",").toString();
			}
			
			// The root "/" is always added, so roles on "/" apply to every path in the prefix
			// modes.
			sSQL_URL_Path = new StringBuffer().append(sSQL_URL_Path).append("'/',").toString();
			
			// Removes the single trailing comma; the list always ends with "'/'", which keeps it
			// non-empty.
			sSQL_URL_Path = sSQL_URL_Path.substring(0,sSQL_URL_Path.length() -1);
		      
		      try {
					  // create connection
					  // ======================
					  connManager = new ConnManager();
						

					  mapSQLParamaters.clear();
					  mapSQLParamaters.put("sSQL_URL_Path", sSQL_URL_Path);
					  mapSQLParamaters.put("sResourceType", resourceType);
						
					  // Each row carries a role ID in the first column and the resource path it is
					  // assigned to in the second.
					  arraylist = connManager.getRecordsFromPFW("/iTrust-aa/getAllRolesAssociatedWithThisResources_SQL",mapSQLParamaters,connection);

					  String sRoleID = "";
			    	  String sResourcePathDB = null;
			    	  String previousPath = null;
			    	  
			    	  
			    	  
			    	  // The loop does not stop at the first match; it runs over all rows so that
			    	  // every returned path gets its full role list cached.
			    	  for (int i=0; i<arraylist.size(); i++)
					  {
			    		  resultBean = (AATmpTO) arraylist.get(i);
						  sRoleID = resultBean.getS_var1();
						  sResourcePathDB = resultBean.getS_var2();
						  
						  // check to see if role has authority to access, and cache the roles of each path
						  if (authorizationMode.equalsIgnoreCase(AUTHORIZATION_MODE_FULLPATH)) {
						  	// FULLPATH accepts only roles assigned to the exact path, so a role on
						  	// "/iTrust" does not grant "/iTrust/main/x.do".
						  	if (aResourcePath.equals(sResourcePathDB) && (aIRoleIDList.contains(sRoleID))) {
							  bSucceed = true;
						   	}
						  } else {
						  	// The prefix modes accept a role on any returned path, that is any
						  	// prefix or "/". ROOTTOFULL and FULLTOROOT therefore behave the same
						  	// here.
						  	if (aIRoleIDList.contains(sRoleID)) {
							  bSucceed = true;
						    }
						  }
						  
						  // A change of path closes the previous group: its role list is stored
						  // and a new list starts with the current role. Only adjacent rows with
						  // the same path are merged, so a path whose rows are split is stored
						  // once per run and the last run wins.
						  if (previousPath != null && !previousPath.equals(sResourcePathDB)) {
							  if (tempAllRoleIDList.length() > 0 && tempAllRoleIDList.endsWith(",")) {
								  tempAllRoleIDList = tempAllRoleIDList.substring(0, tempAllRoleIDList.length() - 1);
							  }
							  // The key is built like the one isURLinCache probes, for example
							  // "iTrust_Resource2RoleCacheKey/iTrust|URI" with value "r1,r2".
							  CacheList.getInstance().putObject("iTrust_Resource2RoleCacheKey",new StringBuffer("iTrust_Resource2RoleCacheKey").append(previousPath).append("|").append(resourceType).toString(),tempAllRoleIDList,true);
							  
							  // Starts the new group with the current row's role and a trailing
							  // comma that the next store removes.
							  tempAllRoleIDList = new StringBuffer().append(sRoleID).append(",").toString();
						  } else {
							  tempAllRoleIDList = new StringBuffer().append(tempAllRoleIDList).append(sRoleID).append(",").toString();							  
						  }  
						  
						 previousPath = sResourcePathDB;
					  }
			    	  
			    	  if (tempAllRoleIDList.length() > 0 && tempAllRoleIDList.endsWith(",")) {
						  tempAllRoleIDList = tempAllRoleIDList.substring(0, tempAllRoleIDList.length() - 1);
					  }
			    	  // Stores the group still open when the loop ends, so the last path's roles
			    	  // are cached too.
			    	  CacheList.getInstance().putObject("iTrust_Resource2RoleCacheKey",new StringBuffer("iTrust_Resource2RoleCacheKey").append(previousPath).append("|").append(resourceType).toString(),tempAllRoleIDList,true);
			    	  					
		      }
		      catch (Exception e) {
		    	  // Just output error code
			      // ================================================================
			      if (log.isErrorEnabled()) {
			    	  log.error(new StringBuffer().append("DBManager.isRoleAuthorizedFromDB, Error Code => ").append(e).toString());
			      }

			      e.printStackTrace();         		
		      }
		      finally { 
		    	 closeConnection(connManager);
		      }
		      

			      
		return bSucceed;
	  
	  }
	  
	  /**
	   * Delegates with the default resource type "URI".
	   */
	  public HashMap areRolesAuthorizedForTheseResources(List aIRoleIDList, HashMap listOfResourcePath){
		  	String resourceType="URI";
		  	
		  	return areRolesAuthorizedForTheseResources(aIRoleIDList, listOfResourcePath, resourceType);
		  }
	  
	  /**
	   * Replaces each value of the caller's map, a resource path, with a Boolean answer for that
	   * path, and returns the same map. A null role list or an empty map returns null without
	   * opening a connection.
	   */
	  public HashMap areRolesAuthorizedForTheseResources(List aIRoleIDList, HashMap aResoucePathList,String resourceType)          
	    {
		ConnManager connManager = null;
		
		String currentResource = null;
		
		Connection connection = null;
		
		String sAuthorizationMode = PropertiesManager.getPropertyAsString("iTrust_ConfigPropertiesID", "AuthorizationMode", "Error");
		
		// A null map throws NullPointerException here, before the try.
		if (aIRoleIDList == null || (aResoucePathList.size() == 0)) {
			return null;
		} else {
		
			try {
		    	
		    	// create connection
		    	// ======================                        
				connManager = new ConnManager();
			    
		    	connection = connManager.getConnectionFromConfigFile();
		    	
		    	// Replacing the value of an existing key is not a structural change to the map, so
		    	// the iteration over keySet continues without ConcurrentModificationException.
		    	Iterator i = aResoucePathList.keySet().iterator();
		    	
		    	while(i.hasNext())
		    	{
		    		Object key = i.next();
		    		currentResource = (String)aResoucePathList.get(key);
		    		
			    	if (sAuthorizationMode.equalsIgnoreCase(AUTHORIZATION_MODE_FULLPATH) || 
			    			sAuthorizationMode.equalsIgnoreCase(AUTHORIZATION_MODE_ROOTTOFULL) ||
			    			sAuthorizationMode.equalsIgnoreCase(AUTHORIZATION_MODE_FULLTOROOT)) {
			    		// All paths share one connection and go through the cache-then-database
			    		// check, so a batch can fill the cache for later entries.
			    		aResoucePathList.put(key, new Boolean(isRoleAuthorized(aIRoleIDList, currentResource, sAuthorizationMode,connection,resourceType)));
			    	} else {
			    		// An unknown mode marks every entry false, matching the single-path
			    		// isRoleAuthorized.
			    		aResoucePathList.put(key,new Boolean(false));
			    	}
		    	}

			} catch (SQLException e) {
		    	
					// Just output error code
					// ================================================================
		        	if (log.isErrorEnabled()) {
		        		log.error(new StringBuffer().append("DatabaseVerifier.isRoleAuthorized :  Error Code => ").append(e).toString());
		        	}

			    	
			    	e.printStackTrace();			    	
				
		    
		    }
		    finally
		    {
			    
			    closeConnection(connManager);
		    
		    }		

		}
		
		// After an SQLException part way through, entries already processed hold Booleans and the
		// rest still hold path strings. Only SQLException is caught, so other exceptions propagate
		// after the finally closes the manager.
		return aResoucePathList;
	}
	  
	  /**
	   * Stores the session record of the given session id, replacing the old
	   * session record of the user.
	   */
	  public void setJSessionInfoToDataStore(final String aIJSessionId, final UserSessionInfo aIUserSessionInfo) {
		  
		  ConnManager connManager = null;
		  
		  final Map mapSQLParamaters;
	       

		  try {
			  

				// Delete old session record
				connManager = new ConnManager();
				
				final Connection connection = connManager.getConnectionFromConfigFile();
		    	// The user's previous session record is deleted first on the same connection, so
		    	// each user keeps at most one. The delete swallows its own errors, so the insert
		    	// still runs when it fails.
		    	delOldJSessionRecord(aIUserSessionInfo.getUserId(), connection);

		    	mapSQLParamaters=new HashMap();
		    	mapSQLParamaters.clear();
		    	mapSQLParamaters.put("jSessionId", aIJSessionId);
		    	mapSQLParamaters.put("sUserId", aIUserSessionInfo.getUserId());
		    	mapSQLParamaters.put("sLoginId", aIUserSessionInfo.getLoginId());
		    	mapSQLParamaters.put("sLoginType", aIUserSessionInfo.getLoginType());
		    	mapSQLParamaters.put("sFirstName", aIUserSessionInfo.getUserFirstName());
		    	mapSQLParamaters.put("sLastName", aIUserSessionInfo.getUserLastName());
		    	mapSQLParamaters.put("sRemoteAddress", aIUserSessionInfo.getRemoteAddress());
		    	// The insert stores the time of this call under sTimestamp;
		    	// adhereToConcurrentLoginConstraints later reads a timestamp from the session
		    	// record by subject ID.
		    	mapSQLParamaters.put("sTimestamp", new Timestamp(new java.util.Date().getTime()));
				

				connManager.updateRecordsViaPFW("/iTrust-aa/addJSessionRecord_SQL",mapSQLParamaters,connection);
		  }catch (Exception e) {
			  
			   // Just output error code
			   // =================================================================================
	           if (log.isErrorEnabled())
	           {
	               log.error(new StringBuffer().append("DatabaseVerifier.getJSessionInfo : Error Code => ").append(e).toString());
	           }
			   
			   e.printStackTrace();
	      }finally{
	      
	    	  closeConnection(connManager);
	      }
			
		  
	  }
	  
	
	  
	/**
	 * Public form: opens a connection from the configuration file and deletes the subject's
	 * session record. Only SQLException is caught here.
	 */
	public  void delOldJSessionRecord(final String aISubjectID) {
		  
		  ConnManager connManager = null;
		  
		  try {

		        connManager = new ConnManager();
		        Connection conn = connManager.getConnectionFromConfigFile();
		        delOldJSessionRecord(aISubjectID, conn);
		    } catch (final SQLException e) {
		        if (log.isErrorEnabled()) {
		            log.error(new StringBuffer().append("DatabaseVerifier.delOldSessionRecord : Error Code => ").append(e).toString());
		        }

		        e.printStackTrace();
		        // The return in the catch still runs the finally block, so the manager is closed.
		        return;
		    }finally{
		      
		    	 closeConnection(connManager);
		    }			

	}
	
	  
	 /**
	  * Deletes on the caller's connection. Every exception is caught and printed here, so the
	  * declared SQLException is never thrown in practice and callers continue regardless.
	  */
	 private void delOldJSessionRecord(String aISubjectID, Connection aISPConnection) 
	 throws SQLException 
	 {
        ConnManager connManager = new ConnManager ();
		 Map mapSQLParamaters= new HashMap();
		  
		 try {
	    					

			mapSQLParamaters.clear();
			mapSQLParamaters.put("sSubjectID", aISubjectID);
			

			connManager.updateRecordsViaPFW("/iTrust-aa/delOldJSessionRecord_SQL",mapSQLParamaters,aISPConnection);	
		   

		  }catch (Exception e) {
	
		        // Just output error code
				// ================================================================
	           if (log.isErrorEnabled()) {
	        	   log.error(new StringBuffer().append("DBManager.delOldJSessionRecord : Error Code => ").append(e).toString());
	             }

	           e.printStackTrace();
	    	
	   }finally{
	      
		closeConnection(connManager);
	  }	
		  }
	  
	  
	  /**
	   * Reads the session record matching both the session ID and the client IP address. The last
	   * row's columns give user, login, type, names and last-access time. With no match or a
	   * failure every field stays null, but a session object is still built from those nulls.
	   */
	  public UserSessionInfo getJSessionInfoFromDataStore(final String aIJSessionId, final String aIIpAddress) 
	 {
		
		 
		  ConnManager connManager = null;
		  
		  AATmpTO resultBean= null;
	        
          
		  ArrayList arraylist=null;
		  
		  Map mapSQLParamaters;

	
		  String userID = null;
		  String loginID = null;
		  String loginType = null;
		  String firstName = null;
		  String lastName = null;
		  Timestamp timestamp = null;

	  try {
	  	connManager = new ConnManager();
	    
	  
	    	mapSQLParamaters=new HashMap();
	    	mapSQLParamaters.clear();
	    	mapSQLParamaters.put("jSessionId", aIJSessionId);
	    	// Matching on the address too means the same session ID sent from a different IP
	    	// address finds no record.
	    	mapSQLParamaters.put("sIpAddress", aIIpAddress);
	    	

	    	arraylist = connManager.getRecordsFromPFW("/iTrust-aa/getJSessionRecord_SQL",mapSQLParamaters);   

			for(int i = 0; i < arraylist.size(); i++)
			{
				resultBean=(AATmpTO)arraylist.get(i);
				userID = resultBean.getS_var1();
				loginID = resultBean.getS_var2();
				loginType = resultBean.getS_var3();
				firstName = resultBean.getS_var4();
				lastName = resultBean.getS_var5();
				// The sixth column is read as a Timestamp and becomes the last-access date of the
				// result.
				timestamp = resultBean.getD_var1();
	  		}
	        
		   	   }catch (Exception e) {

			   // Just output error code
		       // ================================================================
	           if (log.isErrorEnabled()) {
	               log.error(new StringBuffer().append("DatabaseVerifier.getJSessionInfo : Error Code => ").append(e).toString());
	           }

	          e.printStackTrace();
	      }finally{
	      
	    	  closeConnection(connManager);
	      }	
			
 		
		  
			  // The IP address passed in is stored as the remote address, not a value read from
			  // the record.
			  return createNewUserSessionInfo(userID, loginID, loginType, firstName, lastName, aIIpAddress, timestamp);
		  
	  }
	  
	  
	  /**
	   * Builds a UserSessionInfo from the given fields, but only when UserSessionInfoManager
	   * currently hands out instances of UserSessionInfo; otherwise it returns null. The instance
	   * from the manager is used only for that type test.
	   */
	  private UserSessionInfo createNewUserSessionInfo(final String aIUserId, final String aILoginId, final String aILoginType,
	final String aIUserFirstName,final String aIUserLastName,final String aIRemoteAddress,
	final Timestamp aILastAccessDate) 
	 {
		  		
		  UserSessionInfo userSessionInfo = null;	  	  
	  
		  IUserSessionInfo iUserSessionInfo = UserSessionInfoManager.getNewUserSessionInfo();
		  
		  try {
			  
		  		if (iUserSessionInfo instanceof UserSessionInfo) {
		  			// The sixth constructor argument is passed as null, and the field values are
		  			// taken from the arguments rather than from the manager's instance.
		  			userSessionInfo = new UserSessionInfo(aIUserId, aILoginId, aIUserFirstName, aIUserLastName, 
					  								  	  aILoginType,null, aIRemoteAddress);	  		
		  		} 
		
		  		if (userSessionInfo != null) {
		  			// Set only when an object was built, so a null result never reaches the
		  			// setter.
		  			userSessionInfo.setLastAccessDate(aILastAccessDate);
		  		}
		  
		  }catch (Exception e) {
		     // Just output error code
			 // ================================================================
	          if (log.isErrorEnabled()) {
	              log.error(new StringBuffer().append("DBManager.createNewUserSessionInfo : Error Code => ").append( e).toString());
	          }

	         e.printStackTrace();
	     }
		  
			  return userSessionInfo;
	  }
	  
	  
	  /**
	   * Refreshes the session record timestamp of the subject to the current time, which restarts
	   * the wait that adhereToConcurrentLoginConstraints measures.
	   */
	  public void updateDBUserSessionInfoTimeStamp(final String aISubjectID) 
	 {
		  
		  ConnManager connManager = null;
		  Map mapSQLParamaters=null;

		  try {
			  
				// create connection
				// ======================                        
				connManager = new ConnManager();
				Connection connection = connManager.getConnectionFromConfigFile();
				
		    	mapSQLParamaters= new HashMap();
		    	
				mapSQLParamaters.clear();
				// The time is taken when this call runs, not from the caller.
				mapSQLParamaters.put("oTimestamp",new Timestamp(new java.util.Date().getTime()));
				mapSQLParamaters.put("sSubjectID",aISubjectID);
				
				connManager.updateRecordsViaPFW("/iTrust-aa/updateJSessionRecord_SQL",mapSQLParamaters,connection);

			  
		   }catch (Exception e) {
			

		       // Just output error code
			   // ================================================================
	          if (log.isErrorEnabled()) {
	              log.error(new StringBuffer().append("DatabaseVerifier.updateDBUserSessionInfoTimeStamp : Error Code => ").append( e).toString());
	          }

	         e.printStackTrace();
		  }finally{
		    	 closeConnection(connManager);
		  }	  
		  
	  }
	  
	  /**
	   * Allows a login when the user has no session record, or when the record's timestamp plus
	   * the ImproperLogoutWaitTimeInMin minutes (default 30) is already past. With a stamp at
	   * 10:00 and 30 minutes, logins are allowed only after 10:30.
	   */
	  public boolean adhereToConcurrentLoginConstraints(final String aIUserId) {
		  
		  Timestamp timestamp = null;
		  boolean bSucceed = false;

		  AATmpTO aaTmpTO=null;
          ArrayList arraylist=null;
          
		  ConnManager connManager = null;
		  Map mapSQLParamaters; 
		  mapSQLParamaters= new HashMap();
		  
		  try
		  {

			    connManager = new ConnManager();	          
		    	
			    mapSQLParamaters.clear();
			    mapSQLParamaters.put("sSubjectID", aIUserId);
			    
			    // The last row's timestamp is used, and a record whose timestamp column is null is
			    // treated like no record.
			    arraylist = connManager.getRecordsFromPFW("/iTrust-aa/getJsessionRecordViaSubjectID_SQL",mapSQLParamaters);   

				for(int i = 0; i < arraylist.size(); i++){
					aaTmpTO=(AATmpTO)arraylist.get(i);
					timestamp=aaTmpTO.getD_var1();	
		  		}
				
		  		if(timestamp == null)
		  		{
		  			// no record in database. record is already deleted or it never had a session
		  			// allow login
		  			bSucceed = true;
		  		}
		  		else //record is in database
		  		{
		  			int iConstrainTime = PropertiesManager.getPropertyAsInt("iTrust_ConfigPropertiesID", "ImproperLogoutWaitTimeInMin",30);

	                // A wait of 0 or less leaves bSucceed false, so a user with an existing
	                // session record is refused until that record is removed.
	                if(iConstrainTime > 0)
					{
						java.util.Calendar calTimestamp = java.util.Calendar.getInstance();
						calTimestamp.setTime(new java.util.Date(timestamp.getTime()));
						
						calTimestamp.add(Calendar.MINUTE, iConstrainTime);
						java.util.Calendar calToday = java.util.Calendar.getInstance();
						
						// Calendar.after is strict, so a login exactly at stamp plus wait is still
						// refused.
						if(calToday.after(calTimestamp))
						{
							bSucceed = true;
						}
					}

		  		}  
		  		
		  }catch (DAOException e) {
			   // Just output error code
			   // ================================================================
	           if(log.isErrorEnabled()){
	              // Only DAOException is caught; other exceptions propagate after the finally
	              // closes the manager.
	              log.error(new StringBuffer().append("DatabaseVerifier.getDBUserSessionInfoTimeStamp : Error Code => ").append(e).toString());
	            }
			   
			    e.printStackTrace();

		  } finally {
		      
		      closeConnection(connManager);
		  }
		   
		  
			  return bSucceed;
	  }
	  
	  
	  public void disableUserAccount(final String aILoginName) {
		  
		  // The subject ID is looked up on its own connection first; an unknown login gives null,
		  // which the overload treats as nothing to disable.
		  disableUserAccount(getSubjectID(aILoginName), aILoginName);


	  }
	  
	  /**
	   * Sets the subject's status to the suspend code, then marks that login's log row as locked.
	   * All steps use one connection, and any failure is only logged.
	   */
	  public void disableUserAccount(final String aISubjectID, final String aILoginName) {
		  
		  ConnManager connManager=null;

		  Map mapSQLParamaters;
		  
		  ArrayList arraylist = null;
		  AATmpTO aaTmpTO = null;
		  
		  java.sql.Timestamp timestamp = null;

		  try {

		    	// create connection
		    	// ======================                        
				connManager = new ConnManager();
				Connection connection = connManager.getConnectionFromConfigFile();

		            // Nothing to disable when the subject is unknown
		            // ==============================================================

		            if(aISubjectID != null)
		    		{
					    // suspend the subject account
					    // ==========================>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
				    	mapSQLParamaters= new HashMap();
				    	
						mapSQLParamaters.clear();
						mapSQLParamaters.put("sSubjectID",aISubjectID);
						// The same statement serves for inactivation in
						// checkAndInactivateUserStatusBasedOnLastLoginDate, which passes the "I"
						// code instead.
						mapSQLParamaters.put("sStatusType",SUSPEND_USER_ACCOUNT);
						
						connManager.updateRecordsViaPFW("/iTrust-aa/disableUserAccount_SQL",mapSQLParamaters,connection);


						mapSQLParamaters.clear();
						mapSQLParamaters.put("sLoginName",aILoginName);
						
						// Although named like an update, this is read as a query; the fourth
						// column of its last row supplies the timestamp used to pick the log row
						// to lock.
						arraylist = connManager.getRecordsFromPFW("/iTrust-aa/updateLoginLog1_SQL",mapSQLParamaters,connection);

						for(int i = 0; i < arraylist.size(); i++){
							aaTmpTO=(AATmpTO)arraylist.get(i);
							timestamp=aaTmpTO.getD_var1();	
				  		}	    	
				    	
						mapSQLParamaters.clear();
						mapSQLParamaters.put("sLocked","Locked");
						mapSQLParamaters.put("sLoginName",aILoginName);
						mapSQLParamaters.put("oTimestamp",timestamp);
						
						// With no rows from the previous query, the timestamp stays null and null
						// is passed as oTimestamp.
						connManager.updateRecordsViaPFW("/iTrust-aa/updateLoginLog2_SQL",mapSQLParamaters,connection);


		    		}

	    }
	    catch (Exception e) {
	        

	         // Just output error code
	         // ================================================================
             if(log.isErrorEnabled()){
                 log.error(new StringBuffer().append("DatabaseVerifier.disableUserAccount : Error Code => ").append(e).toString());
              }

             e.printStackTrace();

	    }finally{
	      
	      
	    	  closeConnection(connManager);
	    }			
	  }	
	  
	  /**
	   * A login name is valid when a subject ID can be found for it; any failure, including
	   * failure to connect, returns false.
	   */
	  public boolean isLoginNameValid(final String aILoginName) 
	  {
		    boolean bSucceed = false;
		    
		    ConnManager connManager = null;
		   
		    try {
		    	
		    	// create connection
		    	// ======================                        
				connManager = new ConnManager();
			    
		    	bSucceed = (getSubjectID(aILoginName,connManager.getConnectionFromConfigFile()) != null);

		    }
		    catch (Exception e) {

	        	 // Just output error code
				 // ================================================================
                  if(log.isErrorEnabled()){
                      log.error(new StringBuffer().append("DatabaseVerifier.isLoginNameValid : Error Code => ").append(e).toString());
                  }

	         	 e.printStackTrace();

		    }finally{
		    
		    closeConnection(connManager);
		    }		
		    
			 return bSucceed;
	  }
	  
	  
	  /**
	   * Returns the first column of the last row for the login name, or null when none is found or
	   * the query fails.
	   */
	  public String getChallengeQuestion(final String aIName){

		  String challengeQuestion = null;
		  ConnManager connManager = null;
		  
		  AATmpTO resultBean= null;
		  
		  ArrayList arraylist=null;
		  
		  Map mapSQLParamaters;

		   
		  try {
		    	
		    	connManager = new ConnManager();
			   
		    	mapSQLParamaters=new HashMap();
		    	mapSQLParamaters.clear();
		    	mapSQLParamaters.put("sLoginName", aIName);
		    	
		    	arraylist = connManager.getRecordsFromPFW("/iTrust-aa/SubjectLoginRecallQuestion_SQL",mapSQLParamaters);


				for(int i = 0; i < arraylist.size(); i++){
					resultBean= (AATmpTO)arraylist.get(i);
					challengeQuestion=resultBean.getS_var1();
				}
				
		  }catch (Exception e) {  

			   // Just output error code
			   // ================================================================
	          if(log.isErrorEnabled()){
	              log.error(new StringBuffer().append("DatabaseVerifier.getChallengeQuestion : Error Code => ").append(e).toString());
	         	  }

			   e.printStackTrace();

			  }finally{
			      
			      closeConnection(connManager);
			  }	
		  
		  
		  
			  return challengeQuestion;
	  }
	  
	  /**
	   * Compares the given answer with the stored one ignoring case, so "Paris" matches "paris". A
	   * null stored answer gives false, and a null given answer throws inside the try and also
	   * gives false.
	   */
	  public boolean isChallengeAnswerCorrect(final String aILoginName, final String aIChallengeAns) 
	  {
		  boolean bSucceed = false;
		  String challengeAnswer = null;
		    
		  ConnManager connManager=null;
		  
		  AATmpTO resultBean = null;

		  
		  ArrayList arraylist=null;
		  
		  Map mapSQLParamaters; 
		   

		  try {

			    connManager = new ConnManager();
			   	    	
			    mapSQLParamaters=new HashMap();
			    mapSQLParamaters.clear();
			    mapSQLParamaters.put("sLoginName", aILoginName);
			    
			    arraylist = connManager.getRecordsFromPFW("/iTrust-aa/SubjectLoginRecallAns_SQL",mapSQLParamaters);   


				for(int i = 0; i < arraylist.size(); i++){
					resultBean=(AATmpTO)arraylist.get(i);
					challengeAnswer=resultBean.getS_var1();
		  		}
			            
				// equalsIgnoreCase on the given answer returns false for a null stored answer
				// rather than throwing.
				bSucceed = aIChallengeAns.equalsIgnoreCase(challengeAnswer);
		            
		   }catch (Exception e) {

			  // Just output error code
		      // ================================================================
		      if (log.isErrorEnabled()) {
		          log.error(new StringBuffer().append("DatabaseVerifier.isChallengeAnswerCorrect : Error Code => ").append(e).toString());
		      }

	          e.printStackTrace();

	      }finally{
	  	      
	  	      closeConnection(connManager);
	      }	  
		    
		  
			  return bSucceed;
	  }
	  
	  /**
	   * Creates a random password, stores its encrypted form through the private changePassword,
	   * and returns the plain text, or null on any failure. The change date is set to epoch 0,
	   * which isPasswordANewPassword reports as a new password.
	   */
	  public String generateNewPassword(String aLoginName)
	  {
		  ConnManager connManager=null;                    
			
		  String sSubjectId = null;
		  
		  SequenceUUID sequenceUUID = new SequenceUUID();
		  String sNewPassword = null;
		  boolean bForceChange = false;
		  boolean bCheckPassword = false; 

		  // Up to three candidates are generated; the loop ends at the first one that passes the
		  // basic password check.
		  int iNoOfValidationAttempt = 3;
		  int iRetryIndex = 0; 
		  
		  boolean isvForceNew = false;
		  
		  try {
			    connManager = new ConnManager();
			    Connection conn = connManager.getConnectionFromConfigFile();
			    

				// get the subject id
				// =========================>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
				sSubjectId= getSubjectID(aLoginName,conn);
				
				// generate new password here
				// ===========================
				while(!bCheckPassword && (iRetryIndex < iNoOfValidationAttempt) )
				{
					iRetryIndex++;
					// Each candidate starts from a new UUID string and is truncated to
					// MinPasswordLength characters, default 8. A configured length longer than the
					// UUID string makes substring throw, which ends in the catch with a null
					// result.
					sNewPassword = sequenceUUID.getUUID();
					int minPasswordLength = PropertiesManager.getPropertyAsInt("iTrust_ConfigPropertiesID", "MinPasswordLength",8);
					
					sNewPassword = sNewPassword.substring(0,minPasswordLength);
					
					// The configured transformation is applied before the check, so the check sees
					// the exact value that is stored.
					sNewPassword = Tools.getInstance().getCorrectPasswordValueBasedOnConfigFile(sNewPassword);
					
					try {
						bCheckPassword = Tools.getInstance().checkIfPasswordMeetBasicPasswordCond(aLoginName, sNewPassword);
					} catch (DAOException e) {
						// A DAOException from the check counts as a failed candidate and the loop
						// tries again instead of aborting.
						bCheckPassword = false;
					}
				}

		    	// get a new encrypted password here
		    	// =================================
				String sEncryptedPassword=null;
				sEncryptedPassword= PasswordService.getInstance().encrypt(sNewPassword);
				
		    	// change password here 
				// ====================================================================
				
				String sUpdatedBy = null;
				// With updatedBy null the updater name is looked up from the subject record.
				// isvForceNew false sets the change date to epoch 0, and bForceChange false keeps
				// the reuse check active.
				changePassword(sSubjectId, aLoginName, sEncryptedPassword, sNewPassword, sUpdatedBy, isvForceNew, bForceChange,conn);

				
	    	} catch (Exception e) {
			   
	    		// Just output error code
	    		// ================================================================
	        	if (log.isErrorEnabled()) {
	        		log.error(new StringBuffer().append("DatabaseVerifier.generateNewPassword : Error Code => ").append(e).toString());
	        	}

		    	sNewPassword = null;
		    	e.printStackTrace();	
			    
	    } finally { 
	    	closeConnection(connManager);
	    }
			    
		  
			  return  sNewPassword;
	  }
	  
	  
	  /**
	   * Performs a password change on the caller's connection. It may fill in the updater name,
	   * may reject a reused password, may trim and extend the password history, and then writes
	   * the new password and its change date. Every failure is rethrown as a DAOException carrying
	   * the original message.
	   */
	  private boolean changePassword(String aISubjectId, String aILoginName, String aINewPassword, String aINewUnEncryptPassword, String aIUpdateBy, boolean aChangePasswordAgain, boolean aIIgoreCheckOldPassword, Connection connection) 
	  throws SQLException, DAOException
	  {
	  	  		  boolean returnValue = false;
	  	  		  
	  	  		  final ConnManager connManager = new ConnManager();
	  	  		  Map mapSQLParamaters= new HashMap();
	  	  		  
	  	  		  ArrayList arraylist=null;
	  	  		 AATmpTO resultBean=null;
		          SimpleCredential simpleCredential =new SimpleCredential() ;
    			  
		          try {
	  	  	    	
	  	  	    	
		    			// With no updater given, the name becomes "First Last" from the last
		    			// subject record row, or from an empty credential when no row exists.
		    			if (aIUpdateBy == null) {
		    				mapSQLParamaters.clear();
		    				mapSQLParamaters.put("sSubjectId", aISubjectId);
		    				
		    				arraylist = connManager.getRecordsFromPFW("/iTrust-aa/getSimpleSubject_SQL",mapSQLParamaters,connection);
	 
		    				for (int i = 0 ; i < arraylist.size(); i++) {
		    					simpleCredential= (SimpleCredential)arraylist.get(i);
	  	  				
		    				}
			    			aIUpdateBy = new StringBuffer().append(simpleCredential.getFirstName()).append(" ").append(simpleCredential.getLastName()).toString();
		    			}
	  	  			
	  	  	    	// number of old passwords to keep
	  	  	        int noOfOldPasswordsToStore = PropertiesManager.getPropertyAsInt("iTrust_ConfigPropertiesID", "MaxNoOfOldPasswordToBeStored", 0);
	                
		    			// check to see if the subject is allowed to reuse old password
		    			// ============================================================>>>>>>>>>>>>>>>>>>>>>>>>>>>

		    			String AbleToReuseOldPasswords ="true";
	                	
		    			// Reuse is allowed by default and is checked only when the caller does not
		    			// ask to skip the check.
		    			boolean isvAbleToReuseOldPasswords = true;
		    			
		    			if ( aIIgoreCheckOldPassword ==false ){
	 	                 	
	  	  		  			// Under the check, a missing property defaults to "false", so reuse is
	  	  		  			// refused unless the value is "true" in any letter case after
	  	  		  			// trimming.
	  	  		  			AbleToReuseOldPasswords = PropertiesManager.getPropertyAsString("iTrust_ConfigPropertiesID", "AbleToReuseOldPasswords", "false" );
	  	  		  			
	  	  		  			if (AbleToReuseOldPasswords != null ) {
	  	  		  				AbleToReuseOldPasswords = AbleToReuseOldPasswords.trim();
	   	  		  			isvAbleToReuseOldPasswords = AbleToReuseOldPasswords.equalsIgnoreCase("TRUE");
	  	  		  			}
	  	  		  			
	  	  		  		}		    			

		    			if (!isvAbleToReuseOldPasswords)
		    			{
						// reject a new password that matches one of the archived passwords
		    				mapSQLParamaters.clear();
		    				mapSQLParamaters.put("sSubjectId",aISubjectId);
		    				mapSQLParamaters.put("sNewPassword",aINewPassword);

							
							// Any row means the new value matches an archived one, and the change
							// is refused with the message key shown. The catch below rewraps it
							// with that key as its message.
							arraylist = connManager.getRecordsFromPFW("/iTrust-aa/CheckExistingOldPassword_SQL",mapSQLParamaters,connection);

							if(!arraylist.isEmpty())
								throw new DAOException(new Message("msg.password.same.as.archive.passwords"));
		    			}

	  	  	        
	  	  	        // History is kept only when MaxNoOfOldPasswordToBeStored is positive; with the
	  	  	        // default 0 nothing is deleted or archived.
	  	  	        if (noOfOldPasswordsToStore > 0)
	  	  	        {
	  				    // delete the oldest stored passwords: with the one inserted below, noOfOldPasswordsToStore stay
	  				    // =====================================
	  	  	        	mapSQLParamaters.clear();
	  	  	        	mapSQLParamaters.put("sSubjectId", aISubjectId);
	  	  				
	  	  				arraylist = connManager.getRecordsFromPFW("/iTrust-aa/getSubjectOldPassword_SQL",mapSQLParamaters,connection);

	  	  				// Deletes rows from index n-1 onwards: with n = 3 and five rows, indexes 2
	  	  				// to 4 are deleted and 0 and 1 stay, so after the insert below three
	  	  				// entries remain.
	  	  				for(int i = noOfOldPasswordsToStore - 1; i < arraylist.size(); i++){
	  	  					resultBean=(AATmpTO)arraylist.get(i);
	  	  					String oldPassRecordId = resultBean.getS_var1();
	  	  					
	  	  		    		mapSQLParamaters.clear();
	  	  		    		mapSQLParamaters.put("sOldPasswordId", oldPassRecordId);

	  						connManager.updateRecordsViaPFW("/iTrust-aa/DelSubjectOldPassword_SQL",mapSQLParamaters,connection);
			  		}


					    // insert old password into database
					    // ===================================
					    String strOldPasswordId = Tools.getInstance().getNewRecordID();
					    
					    String ovdOldPassword = null; 
						
						mapSQLParamaters.clear();
		    			mapSQLParamaters.put("sLoginName",aILoginName);

						
						// The current stored password is read with the manager's own connection
						// rather than the caller's; the last row wins, and no row stores null as
						// the archived value.
						arraylist = connManager.getRecordsFromPFW("/iTrust-aa/SubjectLoginPassword_SQL",mapSQLParamaters);

						for(int i = 0; i < arraylist.size(); i++){
							resultBean= (AATmpTO)arraylist.get(i);
							ovdOldPassword=resultBean.getS_var1();
				  		}

						mapSQLParamaters.clear();
						mapSQLParamaters.put("sOld_Password_Record_PK",strOldPasswordId);
						mapSQLParamaters.put("sSubjectID",aISubjectId);
						mapSQLParamaters.put("sOld_Password",ovdOldPassword);
						mapSQLParamaters.put("oTimestamp",new Timestamp(new java.util.Date().getTime()));
						
						// The archived copy gets a new record ID and the current time, before the
						// new password overwrites the current one.
						connManager.updateRecordsViaPFW("/iTrust-aa/InsertOldPassword_SQL",mapSQLParamaters,connection);

	  	  	        }
	  	  			
	  	  			java.sql.Timestamp PasswordChangeDate = null;

	  	  			// True stamps the change with the current time. False stores epoch 0, which
	  	  			// isPasswordANewPassword treats as a password still to be changed and
	  	  			// needToChangePassword treats as expired.
	  	  			if (aChangePasswordAgain){
	  	  				PasswordChangeDate = new java.sql.Timestamp(new java.util.Date().getTime());
		  	  		}
	  	  			else{
	  	  				PasswordChangeDate = new java.sql.Timestamp(0L);
	  	  			    }		
	  	  			
		    			mapSQLParamaters.clear();
		    			mapSQLParamaters.put("sNewPassword",aINewPassword);
		    			mapSQLParamaters.put("oPASSWORD_CHANGED_DATE",PasswordChangeDate);
		    			mapSQLParamaters.put("UPDATED_DT",new java.sql.Timestamp(new java.util.Date().getTime()));
		    			mapSQLParamaters.put("sUpdatedBY",aIUpdateBy);
		    			mapSQLParamaters.put("sSubjectId",aISubjectId);
						
						// The value given in aINewPassword is stored as passed; this method does
						// not encrypt it.
						connManager.updateRecordsViaPFW("/iTrust-aa/ChangePassword_SQL",mapSQLParamaters,connection);

						returnValue = true;  	  		  	
	  		  }
	  		
	  		  catch (Exception e) {
	  			  
	  			  
	  			  // Only the message survives the rewrap, so callers see a DAOException whatever
	  			  // the original type was.
	  			  throw new DAOException(new Message(e.getMessage()));
	  		  }
	  		  finally { 
	  			closeConnection(connManager);
	  		  }
	  		
	  		  
			  return returnValue;
	  }

	  /**
	   * Returns true when the stored change date is missing or at or before epoch 0, the value
	   * written for generated passwords. A failure returns false.
	   */
	  public boolean isPasswordANewPassword(final String aLoginName) {
		  
		  java.sql.Timestamp passwordChangeDate = null;
		  boolean bCheck = false;
		  
		  final ConnManager connectionManager = new ConnManager();
		  
		  AATmpTO  resultBean= null;
          ArrayList arraylist=null;
		  Map mapSQLParamaters =null;

		  
		  try {	
				
				mapSQLParamaters=new HashMap();
				mapSQLParamaters.clear();
				mapSQLParamaters.put("sLoginName", aLoginName);
				
				arraylist = connectionManager.getRecordsFromPFW("/iTrust-aa/PasswordChangedDate_SQL",mapSQLParamaters);   
	  

				for(int i = 0; i < arraylist.size(); i++){
					resultBean= (AATmpTO)arraylist.get(i);
					passwordChangeDate=resultBean.getD_var1();
		  		}
			  		
			  		
		            // getTime() at or below zero covers the epoch-0 marker written when
		            // aChangePasswordAgain is false.
		            if (passwordChangeDate == null || passwordChangeDate.getTime() <= 0)
		            {
		            	bCheck = true;
		            }
		            else
		            {
		            	bCheck = false;
		            }

		  }catch (Exception e) {
			
			   // Just output error code
			  // ===============================================================
	          if(log.isErrorEnabled()){
	              log.error(new StringBuffer().append("DatabaseVerifier.isPasswordANewPassword : Error Code => ").append(e).toString());
	          }

			   e.printStackTrace();
	      }finally{
	      
	    	  closeConnection(connectionManager);
	      }
	    								  
			  return bCheck;
	  } 
	  
	  /**
	   * Verifies the old password through isLoginCorrect, which also writes a login-log row and,
	   * on success, the last login date. Only then does it store the new password with the current
	   * change date. A wrong old password returns false without a change, and failures of the
	   * change are rethrown as a plain Exception.
	   */
	  public boolean changePasswordUponFirstLogin(final String aLogonName, final String aIOldPassword, final String aINewPassword, final String aILoginType, final String aINewUnEncrpytedPassword) throws Exception 
	  {
		  boolean bSucceed = false;
		  
		  // The subject ID is looked up before the verification, on a separate connection.
		  String subjectID = getSubjectID(aLogonName);
		  
		  if (isLoginCorrect(aLogonName, aIOldPassword, aILoginType))
		  {
			    ConnManager connectionManager = null;
			    try
			    {
			        connectionManager = new ConnManager();
			        Connection conn = connectionManager.getConnectionFromConfigFile();

			        // updatedBy null takes the name from the subject record; true stamps the
			        // change date now, so the password is no longer reported as new; false keeps
			        // the reuse check.
			        bSucceed =changePassword(subjectID, aLogonName, aINewPassword, aINewUnEncrpytedPassword, null, true, false,conn);
		        }catch (Exception ex)
		        {
		            
		            if(log.isErrorEnabled()) {
		            	log.error(new StringBuffer().append("DatabaseVerifier.changePasswordUponFirstLogin : Error Code => ").append(ex).toString());
		            }

		            throw new Exception(ex.getMessage());
		        }
		        finally{
				      
				      closeConnection(connectionManager);
				  }
		  }
		  
			  return bSucceed;

		}
	  
	  
	  /**
	   * Reports whether the password change date plus aIDayInterval days is already past, or
	   * whether no date is stored. Changed 90 days ago with an interval of 60 gives true; the
	   * epoch-0 marker gives true for any interval that does not reach the present. Failures
	   * return false.
	   */
	  public boolean needToChangePassword(String aILoginName, int aIDayInterval) 
	  {     
		  	AATmpTO  resultBean= null; 
		  	boolean returnValue = false;

		  	ArrayList arraylist=null;
			Map mapSQLParamaters =null;
			
		  	ConnManager connectionManager=null;
		  	java.sql.Timestamp PasswordChangeDate = null;
		   
		  	try
		  	{
		      connectionManager = new ConnManager();
		      
			     mapSQLParamaters=new HashMap();
				 mapSQLParamaters.clear();
				 mapSQLParamaters.put("sLoginName", aILoginName);
				 
				 arraylist = connectionManager.getRecordsFromPFW("/iTrust-aa/PasswordChangedDate_SQL",mapSQLParamaters);   
				 
				 for(int i = 0; i < arraylist.size(); i++){
					resultBean= (AATmpTO)arraylist.get(i);
					PasswordChangeDate = resultBean.getD_var1();
			  }
			  
		  		if (PasswordChangeDate == null) 
		  		{
		  			returnValue = true;
		  		}
		  		else
		  		{
		  		
		  			java.util.Calendar calPasswordChangedDate = java.util.Calendar.getInstance();
		  			calPasswordChangedDate.setTime(new java.sql.Date(PasswordChangeDate.getTime()));
		  			// Adds whole calendar days to the stored time of day, so the deadline falls at
		  			// the same clock time aIDayInterval days later.
		  			calPasswordChangedDate.add(Calendar.DATE, aIDayInterval);
		  	
		  			// Strictly before now; a deadline equal to the current instant is not yet
		  			// past.
		  			if(calPasswordChangedDate.getTime().before(new java.util.Date())) 
	  	     	   	{
		  				returnValue = true;
		  			}
		  		}
		  	}
		  	catch (Exception e)
		  	{
		  		if(log.isErrorEnabled())
		  		{
		  			log.error(new StringBuffer().append("DatabaseVerifier.needToChangePassword : Error Code => ").append(e).toString());
		  	      }
		  		e.printStackTrace();
		  	}
		  	finally
		  	{
		  	
			  		closeConnection(connectionManager);
		  	}
		  
			  return returnValue;

	  	}

	  
	  /**
	   * The overload chain runs 5 arguments, then 6 with the reuse check active, then 7 with a
	   * null unencrypted password, and finally the connection-taking private method.
	   */
	  public boolean changePassword(String aISubjectId, String aILoginName, String aINewPassword, String aIUpdateBy, boolean aChangePasswordAgain) throws Exception {
		  return changePassword(aISubjectId, aILoginName, aINewPassword, aIUpdateBy, aChangePasswordAgain, false);
	  }
	  
	  /**
	   * Opens a connection from the configuration file for the private changePassword and rethrows
	   * any failure as a plain Exception with only its message.
	   */
	  public boolean changePassword(String aISubjectId, String aILoginName, String aINewPassword, String aINewUnEncryptPassword, String aIUpdateBy, boolean aChangePasswordAgain, boolean aIIgnoreCheckOldPassword) throws Exception {
		  	boolean returnValue = false;
		  	ConnManager connectionManager = null;
			
			try { 
				
				connectionManager =new ConnManager();
				Connection conn=connectionManager.getConnectionFromConfigFile();
				returnValue = changePassword(aISubjectId,aILoginName,aINewPassword, aINewUnEncryptPassword, aIUpdateBy,aChangePasswordAgain,aIIgnoreCheckOldPassword,conn);
			} 
			catch (Exception e)
			{
				throw new Exception(e.getMessage());
			}
			finally { 
			closeConnection(connectionManager);
			}
			return returnValue;
		}
	  
	  public boolean changePassword(String aISubjectId, String aILoginName, String aINewPassword, String aIUpdateBy, boolean aChangePasswordAgain, boolean aIIgnoreCheckOldPassword) throws Exception {


			return changePassword(aISubjectId, aILoginName, aINewPassword, null, aIUpdateBy, aChangePasswordAgain, aIIgnoreCheckOldPassword);
	  }
	  
	  
	  /**
	   * Stores the given count as the login attempts of the login name; it does not add to the
	   * stored value, so callers compute the new count from getLoginAttemptsMade.
	   */
	  public void updateLoginAttemptsMade(String aLoginName, int aLoginAttemptValue)
	  {
		  ConnManager connManager = null;

		  Map mapSQLParamaters=null;

		  try {
			    connManager =new ConnManager();
			    Connection conn=connManager.getConnectionFromConfigFile();

		    	// update the password attempts
		    	// =================================================>>>>>>>>>>>>>>>>

		  		mapSQLParamaters= new HashMap();
			  	
		    	mapSQLParamaters.clear();
		    	// The count is boxed into an Integer because the parameter map holds objects.
		    	mapSQLParamaters.put("iPasswordAttempts",new Integer(aLoginAttemptValue));
		    	mapSQLParamaters.put("sLoginName",aLoginName);
				
				
				connManager.updateRecordsViaPFW("/iTrust-aa/UpdateLoginAttemptsMade_SQL",mapSQLParamaters,conn);
		    	    	
		  }catch (Exception e) {
			  

			   // Just output error code
		       // ================================================================
	          if(log.isErrorEnabled()){
	              log.error(new StringBuffer().append("DatabaseVerifier.updateLoginAttemptsMade : Error Code => ").append(e).toString());
	          }

		      e.printStackTrace();

		 }finally{
		      
		      closeConnection(connManager);
		 }						

	  }
	  
	  /**
	   * Returns the integer first column of the last row, or 0 when no row exists or the query
	   * fails, so an unknown login reads as no attempts.
	   */
	  public int getLoginAttemptsMade(String aLoginName)
	  {
		  	int returnValue = 0;
		  	
		  	ConnManager connectionManager=null;
		  	
		   	ArrayList arraylist=null;
			Map mapSQLParamaters =null;
			
			AATmpTO resultBean = null;
			

			try{
				
				connectionManager = new ConnManager();
				mapSQLParamaters=new HashMap();
				mapSQLParamaters.clear();
				mapSQLParamaters.put("sLoginName",aLoginName);
				
				arraylist = connectionManager.getRecordsFromPFW("/iTrust-aa/SubjectLoginAttemptsMade_SQL",mapSQLParamaters);   
	        
			
				for(int i = 0; i < arraylist.size(); i++){
					resultBean= (AATmpTO)arraylist.get(i);
					returnValue=resultBean.getI_var1();
		  		}
	        
			}
			catch (Exception e)
			{
				if(log.isErrorEnabled())
		  		{
		  			log.error(new StringBuffer().append("DatabaseVerifier.getLoginAttemptsMade : Error Code => ").append(e).toString());
		  	      }
		  		e.printStackTrace();
			}
			finally
			{
			
				closeConnection(connectionManager);
			}
			
				return returnValue;
	  }
	  
		
	  /**
	   * Looks up role names for the given role IDs. The result is null when the connection or the
	   * quoted list fails, a new list otherwise, and it holds whatever rows were read before any
	   * failure.
	   */
	  public List getRoleNamesBasedOnRoleIds(final List aIRoleIdList) {
		  List returnValue = null;
		  ConnManager connManager = null;
		  Map mapSQLParamaters = new HashMap();
		  ArrayList arraylist = null;
		  AATmpTO resultBean = null;
		  
		  try {
			  connManager = new ConnManager();
			  String sRoleIds = getIdsAsQueryString(aIRoleIdList);
			  
			  // The result list and the query exist only when the quoted list is longer than one
			  // character; otherwise null is returned.
			  if (sRoleIds.length() > 1) {
				  returnValue = new ArrayList();
				  
				  mapSQLParamaters.clear();
				  mapSQLParamaters.put("sListOfRoleIds", sRoleIds);
				  
				  arraylist = connManager.getRecordsFromPFW("/iTrust-aa/getRoleNamesBasedOnRoleIds_SQL", mapSQLParamaters);
				  
				  for (int i = 0; i < arraylist.size(); i++) {
					  resultBean = (AATmpTO) arraylist.get(i);
					  returnValue.add(resultBean.getS_var1());
				  }
			  }
		  }
		  catch (Exception e) {
			  if (log.isErrorEnabled()) {
				  log.error(new StringBuffer().append("DatabaseVerifier.getRoleNamesBasedOnRoleIds : Error Code => ").append(e).toString());
			  }
			  e.printStackTrace();
		  }
		  finally {
			  closeConnection(connManager);
		  }
		  
		  return returnValue;
	  }
	  
	  /**
	   * Inactivates every subject whose last login is more than the given number of days ago. All
	   * subjects are read with one query and each match gets one status update, all on one
	   * connection. The first failure stops the scan and leaves the updates already made.
	   */
	  public void checkAndInactivateUserStatusBasedOnLastLoginDate(int aINoOfDaysBeforeInactive) 
	  {
		  	ConnManager connectionManager=null;
		  	 
		  	int noOfDaysBeforeInactive = aINoOfDaysBeforeInactive;

		  	Map mapSQLParamaters = new HashMap();
		  	SimpleCredential simpleCredential =new SimpleCredential();
		  	Calendar daysBeforeInactive = Calendar.getInstance();

		  	try {
	            connectionManager = new ConnManager();
	            final Connection connection = connectionManager.getConnectionFromConfigFile();

	            final ArrayList arraylist;
	            
	            mapSQLParamaters.clear();
	
	            // The parameter map is empty, so the statement runs without a sSubjectId value;
	            // its rows are read as SimpleCredential objects.
	            arraylist = connectionManager.getRecordsFromPFW("/iTrust-aa/getSimpleSubject_SQL", mapSQLParamaters, connection);
	
	            for (int i = 0; i < arraylist.size(); i++) {
	                simpleCredential = (SimpleCredential) arraylist.get(i);
	                if (simpleCredential != null){
	                    // A subject that never logged in is measured from epoch 0, so it is
	                    // inactivated for any day count that does not reach the present.
	                    if (simpleCredential.getLastLoginDate() == null) {
	                        daysBeforeInactive.setTime(new java.sql.Date(0L));
	                    } else {
	                        daysBeforeInactive.setTime(new java.sql.Date(simpleCredential.getLastLoginDate().getTime()));
	                    }
	                    // One Calendar is reused for every subject; setTime above resets it each
	                    // time, so days are never added twice.
	                    daysBeforeInactive.add(Calendar.DATE, noOfDaysBeforeInactive);
	
	                    // With a last login 100 days ago and a limit of 90, the deadline is 10
	                    // days past and the subject is inactivated; with 30 days ago it stays
	                    // active.
	                    if (daysBeforeInactive.getTime().before(new java.util.Date())) {
	                    	mapSQLParamaters.clear();
				  			mapSQLParamaters.put("sSubjectID",simpleCredential.getSubjectId());
							mapSQLParamaters.put("sStatusType",INACTIVATE_USER_ACCOUNT);
							
							// Uses the same statement as disableUserAccount, but with the
							// inactivation code "I".
							connectionManager.updateRecordsViaPFW("/iTrust-aa/disableUserAccount_SQL",mapSQLParamaters,connection);

	                    }
	                }
	            }
	

		  
		  }
		  catch (Exception e) {
		  	if(log.isErrorEnabled())
		  	{
		  		log.error(new StringBuffer().append("DatabaseVerifier.checkAndInactivateUserStatusBasedOnLastLoginDate : Error Code => ").append(e).toString());
		  	}
		  	e.printStackTrace();
		  }
		  
		  finally
		  {
			
			closeConnection(connectionManager);
		  }
	}

		
	 /**
	  * Returns the subject IDs that are direct members of the listed groups, without subgroups, in
	  * row order. A failure returns the IDs collected before it.
	  */
	 public List getAllSubjectIdsInTheseGroupsUsingGroupId(final List aIGroupIdList) 
	 {
         ArrayList arraylist=null;
         
		ConnManager connManager=null;
	    
		AATmpTO resultBean= null;
            		
  		Map mapSQLParamaters=null;
  		int iIndex =0;
  		ArrayList returnValue = new ArrayList();

  		try {
 			
  	    	connManager = new ConnManager();
  	    	
    		mapSQLParamaters= new HashMap();

  			mapSQLParamaters.clear();
  			// An empty or null list becomes "('')"; the query still runs.
  			mapSQLParamaters.put("sListOfGroupIds",getIdsAsQueryString(aIGroupIdList));
  			
  			System.out.println("sListOfGroupIds => " + aIGroupIdList);
  	    	
  			arraylist = connManager.getRecordsFromPFW("/iTrust-aa/getAllSubjectIdsInThisGroupUsingGroupId",mapSQLParamaters);
  			
  			for (iIndex = 0 ; iIndex < arraylist.size(); iIndex++)
  			{
  				resultBean= (AATmpTO)arraylist.get(iIndex);
  				returnValue.add(resultBean.getS_var1());
  			}
  			
  			System.out.println("Total records is : " + returnValue.size());

  		}
  		catch (Exception e) {
  	    				// Just output error code
  				// ================================================================
  	        	if (log.isErrorEnabled()) {
  	        		log.error(new StringBuffer().append("DatabaseVerifier.getGroupsOfSubjects : Error Code => ").append(e).toString());
  	        	}

		    	
  		    	e.printStackTrace();			    	
		}finally { 
	      	closeConnection(connManager);
	    }

		return returnValue;
	  }
	  
	  	
		/**
		 * Wraps one group ID in a list for the batch member lookup.
		 */
		public List getAllSubjectIdsInThisGroupUsingGroupId( String aIGroupId) 
		{
			List list = new ArrayList();
			list.add(aIGroupId);
			
			return getAllSubjectIdsInTheseGroupsUsingGroupId(list);
		}
	  
		
		/**
		 * Resolves the names to IDs through getGroupsIdAndNameUsingGroupName and then lists the
		 * members of those IDs. Names that match no group are dropped, and with none left the ID
		 * lookup receives an empty list.
		 */
		public List getAllSubjectIdsInTheseGroupsUsingGroupName(final List aIGroupNameList) 
		{
			Map map = getGroupsIdAndNameUsingGroupName(aIGroupNameList);
			
			ArrayList list = new ArrayList();
			Object key;
			
			for (final Iterator iterator = map.keySet().iterator(); iterator.hasNext();) {
	             key = iterator.next();
	             // The map goes from name to ID, so its values are the group IDs.
	             list.add((String) map.get(key));
			}
			
			return getAllSubjectIdsInTheseGroupsUsingGroupId(list);
		}
		
		
		/**
		 * Wraps one group name in a list for the name-based member lookup.
		 */
		public List getAllSubjectIdsInThisGroupUsingGroupName(String aIGroupName) 
		{
			ArrayList returnValue = new ArrayList();
			
			returnValue.add(aIGroupName);
			return getAllSubjectIdsInTheseGroupsUsingGroupName(returnValue);
		}
	  
		/**
		 * Collects the group and all its descendants, then returns the direct members of all of
		 * them. When the descendant lookup fails, the list may stay empty and the member query
		 * runs with "('')".
		 */
		public List getAllSubjectIdsInThisGroupAndItsSubgroupsUsingGroupId(final String aIGropuId) 
		{
			ConnManager connManager=null;
		    		

			HashSet theGroupId = new HashSet();
			theGroupId.add(aIGropuId);
			HashSet hsetGroupInfo = new HashSet();
			List returnValue = new ArrayList();
			
			try { 
				connManager = new ConnManager();
				
				
				Connection conn = connManager.getConnectionFromConfigFile();
				// getAllChildrenOfGroups returns only descendants, so the starting group is added
				// on the next line.
				hsetGroupInfo = getAllChildrenOfGroups(theGroupId, conn);
				// For a > b > c starting at a, the set becomes {b, c} plus a, and members of all
				// three groups are returned.
				hsetGroupInfo.addAll(theGroupId);
				
				Iterator it= hsetGroupInfo.iterator();
				
	    			while (it.hasNext()) { 
	    				returnValue.add(it.next()); 
	    			}
				
			} 
			catch(Exception e)
			{
				if(log.isErrorEnabled())
				{
					log.error(new StringBuffer().append("DatabaseVerifier.getAllSubjectIdsInThisGroupAndItsSubgroupsUsingGroupId : Error Code => ").append(e).toString());
				}
				e.printStackTrace();
			} 
			finally 
			{
				closeConnection(connManager);
			}
			// Runs after the finally block, with its own connection, so it is not affected by
			// closing the manager above.
			return getAllSubjectIdsInTheseGroupsUsingGroupId(returnValue);
	}	
	
	
	public List getAllSubjectIdsInThisGroupAndItsSubgroupsUsingGroupName(String aIGroupName) 
	{
		ArrayList returnValue = new ArrayList();
		returnValue.add(aIGroupName);
		
		Map map = null;
		
		java.util.Set keySet = null;
		String groupId = null;
		
		// Resolves the single name to group IDs; when several groups share the name, the last
		// value reached while iterating the HashMap is used.
		map = getGroupsIdAndNameUsingGroupName(returnValue);
		keySet = map.keySet();
		
		Iterator keySetIterator = keySet.iterator();
		while(keySetIterator.hasNext()) groupId = (String)map.get(keySetIterator.next());
		
		// When no group matches, groupId stays null and is passed on as the only ID.
		return getAllSubjectIdsInThisGroupAndItsSubgroupsUsingGroupId(groupId);
	}
	
	/**
	 * Closes a ConnManager when one exists. A null manager is ignored, and an SQLException is
	 * printed instead of thrown, so the finally blocks that call this never raise an exception of
	 * their own.
	 */
	private void closeConnection(ConnManager connManager)
	{
		try{
			if (connManager!=null) connManager.close();
		}
		catch(SQLException e) {
			// Just output error code
			e.printStackTrace();
		}
	}
	
	/**
	 * Does nothing: each method here opens and closes its own ConnManager, so no connection is
	 * held between calls.
	 */
	public void close() {
	}

}
