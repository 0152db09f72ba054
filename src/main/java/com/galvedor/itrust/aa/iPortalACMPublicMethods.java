package com.galvedor.itrust.aa;

import com.galvedor.iframe.commons.config.DefaultIFrameProperties;
import com.galvedor.iframe.commons.logging.Logger;
import com.galvedor.itrust.aa.db.ConnManager;
import com.galvedor.itrust.aa.to.AATmpTO;
import com.galvedor.itrust.aa.util.PropertiesManager;
import com.galvedor.itrust.aa.util.Tools;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maintains portal page access: each public method opens its own connection from the config file,
 * runs named PFW statements under /iPortal-ACM/, and closes the connection in finally.
 */
public class iPortalACMPublicMethods {
	private static transient Logger log = Logger.getLogger(DatabaseVerifier.class);

	private static String PFW_ID = null;
	
	//constructor(s)
	public iPortalACMPublicMethods() {
		super();
		
		// PFW_ID is static, so every new instance reloads it and the last value read applies to
		// all instances.
		PFW_ID = DefaultIFrameProperties.getPropertyAsString("global.pfwId", "PFW_ID_USED");
		
		PropertiesManager.init("iTrust_ConfigPropertiesID", "itrust-config");
	}
	
	//public methods
	public boolean createNewPortalGroupPage(
	        final String sTargetedGroup,
	        List listOfGroupsThatAreAllowedToAssignThePermissions, //type = String
	        String sLoggedInUserGroup,
	        String sTargettedPageID,
	        List listOfCommaSeparatedPermissions) {
		
		// Returns false without opening a connection when the allowed-group list is null or lacks
		// the caller's group. Also returns false on any exception, after a rollback. Otherwise it
		// creates one new role, maps it to the group, the permissions and the page, and commits.
		boolean bResult = true;
		
		ConnManager oConnManager = null;
		Connection dbConnection = null;

		Map parameterMap = new HashMap();

		try {
			//see if the permission is available to the logged in user
		    if((listOfGroupsThatAreAllowedToAssignThePermissions != null) && 
		            listOfGroupsThatAreAllowedToAssignThePermissions.contains(sLoggedInUserGroup)) {
			    
		        	// The one new ID is used as both role id and role name.
		        	String sNewUniqueID = Tools.getInstance().getNewRecordID();
					oConnManager = new ConnManager();
					dbConnection = oConnManager.getConnectionFromConfigFile();
					// One timestamp is shared by every row written here, so created and updated
					// times match across the whole group page.
					Timestamp oCurrentTimestamp = new Timestamp((new Date()).getTime());
					
					// Auto-commit is off so the role, all mappings and the resource row commit
					// together; any failure before the commit rolls all of them back.
					dbConnection.setAutoCommit(false);
					
					//create the portal role
					parameterMap.clear();
					parameterMap.put("sRoleId", sNewUniqueID);
					parameterMap.put("sRoleName", sNewUniqueID);
					parameterMap.put("oCreatedTimestamp", oCurrentTimestamp);
					parameterMap.put("oUpdatedTimestamp", oCurrentTimestamp);
					parameterMap.put("sBelongsTo", sTargetedGroup);
					
					oConnManager.updateRecordsViaPFW("/iPortal-ACM/createNewPortalRoleForAGroup_SQL", parameterMap, dbConnection);

					//now assign the newly created role to the targetted group
					parameterMap.clear();
					parameterMap.put("sGroupId", sTargetedGroup);
					parameterMap.put("sRoleId", sNewUniqueID);
					parameterMap.put("oCreatedTimestamp", oCurrentTimestamp);
					parameterMap.put("oUpdatedTimestamp", oCurrentTimestamp);

					oConnManager.updateRecordsViaPFW("/iPortal-ACM/createNewPortalMappingFromGroup2Role_SQL", parameterMap, dbConnection);

					//now assign the permissions
					for(int i = 0; i < listOfCommaSeparatedPermissions.size(); i++) {
						parameterMap.clear();
						parameterMap.put("sRoleId", sNewUniqueID);
						parameterMap.put("sPermissionId", (String) listOfCommaSeparatedPermissions.get(i));
						parameterMap.put("oCreatedTimestamp", oCurrentTimestamp);
						parameterMap.put("oUpdatedTimestamp", oCurrentTimestamp);

						oConnManager.updateRecordsViaPFW("/iPortal-ACM/createNewPortalMappingFromRole2Permission_SQL", parameterMap, dbConnection);
					}

					//now create the resource record in the resources table
					parameterMap.clear();
					parameterMap.put("sResourceId", sTargettedPageID);
					parameterMap.put("sResourceName", sTargettedPageID);
					parameterMap.put("sResourcePath", sTargettedPageID);
					parameterMap.put("oCreatedTimestamp", oCurrentTimestamp);
					parameterMap.put("oUpdatedTimestamp", oCurrentTimestamp);

					oConnManager.updateRecordsViaPFW("/iPortal-ACM/createNewPortalGroupPageInResourcesTable_SQL", parameterMap, dbConnection);
					
					//finally assign the requested page to the targetted group
					for(int i = 0; i < listOfCommaSeparatedPermissions.size(); i++) {
						parameterMap.clear();
						parameterMap.put("sPermissionId", (String) listOfCommaSeparatedPermissions.get(i));
						parameterMap.put("sResourceId", sTargettedPageID);
						parameterMap.put("oCreatedTimestamp", oCurrentTimestamp);
						parameterMap.put("oUpdatedTimestamp", oCurrentTimestamp);

						oConnManager.updateRecordsViaPFW("/iPortal-ACM/createNewPortalGroupPage_SQL", parameterMap, dbConnection);
					}
					
					//all set, commit them to the database
					dbConnection.commit();
			}
		    else {
		        // No connection was opened here, so closeConnection receives null and does
		        // nothing.
		        bResult = false;
		    }
		} catch (Exception _exception) {
		    _exception.printStackTrace();
		    //roll-back the changes
		    try {
                if (dbConnection != null) dbConnection.rollback();
            }
            catch(SQLException oSQLException) {
                oSQLException.printStackTrace();
            }

		    // This returns from the catch, but finally still closes the connection.
		    return(false);
		}
		finally {
		    //clean up
            closeConnection(oConnManager);
		}

		return(bResult);
	}

	public boolean removePortalGroupPage(
    		final String sTargetedGroup,
    		List listOfGroupsThatAreAllowedToRemovePages, //type = String
    		String sLoggedInUserGroup,
    		String sTargettedPageID) {
		
	    // Returns false when the caller's group is not allowed, when no role is found for the
	    // page, or on any exception (after a rollback).
	    boolean bResult = true;
		
		ConnManager oConnManager = null;
		Map parameterMap = new HashMap();
		List roleRecords = null;
		String sPortalPageActualRoleId = null;
		Connection dbConnection = null;

		try {
		    //first check if the logged in user is allowed to make this change
		    if((listOfGroupsThatAreAllowedToRemovePages != null) && 
		            listOfGroupsThatAreAllowedToRemovePages.contains(sLoggedInUserGroup)) {
		        
				oConnManager = new ConnManager();
				dbConnection = oConnManager.getConnectionFromConfigFile();
								
				//get the role id which got assigned for the targetted page, 
				//this will enable us to clean up the unwanted records
				parameterMap.clear();
				parameterMap.put("sResourceId", sTargettedPageID);
				roleRecords = oConnManager.getRecordsFromPFW("/iPortal-ACM/getPortalActualRoleIdBasedOnResourceId_SQL", parameterMap, dbConnection);

				// If the page maps to several roles, only the last row's role id is kept. Rows r1
				// then r2 leave r2.
				for(int i = 0; i < roleRecords.size(); i++) {
					sPortalPageActualRoleId = ((AATmpTO)roleRecords.get(i)).getS_var1();
				}

				//now see into it is possible to continue forward
				if(sPortalPageActualRoleId == null) {
				    // Nothing is deleted and auto-commit is never switched off on this path.
				    bResult = false;
				}
				else {
					// The five deletes below commit as one unit. Page rows go first, by resource
					// id, then the role's mappings, and the role row itself goes last.
					dbConnection.setAutoCommit(false);

					//remove the portal group page from the mapping table first!
					parameterMap.clear();
					parameterMap.put("sResourceId", sTargettedPageID);

					oConnManager.updateRecordsViaPFW("/iPortal-ACM/removePortalGroupPage_SQL", parameterMap, dbConnection);

					//also remove the resource from the resources table
					parameterMap.clear();
					parameterMap.put("sResourceId", sTargettedPageID);

					oConnManager.updateRecordsViaPFW("/iPortal-ACM/removePortalGroupPageInResourcesTable_SQL", parameterMap, dbConnection);

					//also remove the role2permission mapping
					parameterMap.clear();
					parameterMap.put("sRoleId", sPortalPageActualRoleId);

					oConnManager.updateRecordsViaPFW("/iPortal-ACM/removePortalGroupPageRole2PermissionMapping_SQL", parameterMap, dbConnection);

					//also remove the group2role mapping
					parameterMap.clear();
					parameterMap.put("sRoleId", sPortalPageActualRoleId);

					oConnManager.updateRecordsViaPFW("/iPortal-ACM/removePortalGroupPageGroup2RoleMapping_SQL", parameterMap, dbConnection);

					//also remove the role id itself
					parameterMap.clear();
					parameterMap.put("sRoleId", sPortalPageActualRoleId);

					oConnManager.updateRecordsViaPFW("/iPortal-ACM/removePortalGroupPageRoleId_SQL", parameterMap, dbConnection);

					dbConnection.commit();
				}
			}
		    else {
		        bResult = false;
		    }
		} catch (Exception _exception) {
		    _exception.printStackTrace();
		    //roll-back the changes
		    try {
                if (dbConnection != null) dbConnection.rollback();
            }
            catch(SQLException oSQLException) {
                oSQLException.printStackTrace();
            }
		    
		    return(false);
		}
		finally {
		    //clean up
            closeConnection(oConnManager);
		}

		return(bResult);
	}

	public boolean[] getPortalPageAccessRight(
	        List listOfRolesAssignedToCurrentLoggedInUser, //type = String
	        List listOfRequestedPages,
	        List listOfRequiredPermissions) { //type = String
		
		// Returns one flag per requested page, in the same order. A null page list throws here,
		// before the try. Entries not reached before an exception stay false.
		boolean[] arrReturnBooleanValue = new boolean[listOfRequestedPages.size()];
		
		ConnManager oConnManager = null;
		Map parameterMap = new HashMap();
		List roleRecords = null, permissionRecords = null;
		List arrayListOfSuccessfulRequestedPages = new ArrayList();
		List arrayListOfPermissionsPerRole = null;

		Connection dbConnection = null;

		Map parameterMap2 = new HashMap();

		try {
			oConnManager = new ConnManager();
			dbConnection = oConnManager.getConnectionFromConfigFile();
			String sPortalPageActualRoleId = null;

			//first get the RoleId for each requested page
			for (int i = 0; i < listOfRequestedPages.size(); i++) {
				String sRequestedPageID = listOfRequestedPages.get(i).toString();
				sPortalPageActualRoleId = null;

				//get the role id which got assigned for the targetted page,
				//this will enable us to check to see if the current logged in user is given this role
				parameterMap.clear();
				parameterMap.put("sResourceId", sRequestedPageID);
				roleRecords = oConnManager.getRecordsFromPFW("/iPortal-ACM/getPortalActualRoleIdBasedOnResourceId_SQL", parameterMap, dbConnection);
				
				// A page may map to several roles. It passes if any one of them is held by the
				// user and carries every required permission. Example: user roles [R1], page role
				// R1 with [view, edit], required [view] gives true. An empty required list makes
				// containsAll true, so a role match alone is enough.
				for (int j = 0; j < roleRecords.size(); j++) {
					sPortalPageActualRoleId = ((AATmpTO)roleRecords.get(j)).getS_var1();
					
					//if the current requested page has its role assigned to the role list assigned to the current user, then this page will be accessible to the user
					//provided,  all the permissions are met
					if ((sPortalPageActualRoleId != null) && listOfRolesAssignedToCurrentLoggedInUser.contains(sPortalPageActualRoleId) ) {
						//first clear the underlying array for saving
					    arrayListOfPermissionsPerRole = new ArrayList();
					    parameterMap2.clear();
						parameterMap2.put("sRoleId", sPortalPageActualRoleId);
						permissionRecords = oConnManager.getRecordsFromPFW("/iPortal-ACM/getPortalRole2Permission_SQL", parameterMap2, dbConnection);
						for (int k = 0; k < permissionRecords.size(); k++) {
							arrayListOfPermissionsPerRole.add(((AATmpTO)permissionRecords.get(k)).getS_var1());
						}
						
						//now check to see whether the expected permission is found in the list of retrieved permission from the database
						if (arrayListOfPermissionsPerRole.containsAll(listOfRequiredPermissions)) {
							// A page can be added more than once; that is harmless because this
							// list is only checked with contains.
							arrayListOfSuccessfulRequestedPages.add(sRequestedPageID);
						}
					}
				}
			}

			//now check which of the requested pages are successful to assign the boolean true or false
			for (int i = 0; i < listOfRequestedPages.size(); i++) {
				if (arrayListOfSuccessfulRequestedPages.contains(listOfRequestedPages.get(i))) {
				    arrReturnBooleanValue[i] = true;
				} else {
				    arrReturnBooleanValue[i] = false;
				}
			}
		} catch (Exception _exception) {
			_exception.printStackTrace();
		}
		finally {
		    closeConnection(oConnManager);
		}

		return(arrReturnBooleanValue);
	}

	public boolean doesPortalUserHaveTheRequiredPermission(List listOfRolesAssignedToUser, String sRequiredPermission)  {
		// True when the query returns at least one row for any of the given roles. False when it
		// returns none, and false on any exception.
		boolean bResult = false;
		ConnManager oConnManager = null;
		Map parameterMap = new HashMap();
		List records = null;

		try {
			oConnManager = new ConnManager();

			//look up whether any of the given roles carries the required permission
			parameterMap.clear();
			parameterMap.put("sRoleIds", getIdsAsQueryString(listOfRolesAssignedToUser));
			parameterMap.put("sPermissionId", sRequiredPermission);
			records = oConnManager.getRecordsFromPFW("/iPortal-ACM/doesPortalUserHaveTheRequiredPermission_SQL", parameterMap);

			if(records.size() > 0) {
				bResult = true;
			}
			else {				
				bResult = false;
			}
		} catch (Exception _exception) {
			_exception.printStackTrace();
		}
		finally {
		    //clean up
            closeConnection(oConnManager);
		}

		return(bResult);
	}

	//private methods
	private String getIdsAsQueryString(final Collection ids) {
		// Builds a comma-separated list of quoted ids. Example: [a, o'b] becomes 'a','o''b'. A
		// null or empty collection yields ('').
		if (ids == null || ids.isEmpty()) {
			//no id specified, fetches nothing
			return "('')";
			
		} else {
			String result = null;
			
			for (String id : (Collection<String>) ids) {
				//double up single quotes so an id cannot break out of its literal
				String escapedId = (id == null) ? null : id.replace("'", "''");
				if (result == null)
					result = new StringBuffer().append("'").append(escapedId).append("'").toString();
				else
					result = new StringBuffer().append(result).append(",'").append(escapedId).append("'").toString();
			}
			
			return result;
		}
	}
	
	/**
	 * Close failures are printed, not thrown, so they never replace the calling method's result.
	 */
	private void closeConnection(ConnManager connManager) {
		try {
            if (connManager != null) {
                connManager.close();
            }

            connManager = null;
        }
        catch (SQLException e) {
            e.printStackTrace();
        }		
	}
}
