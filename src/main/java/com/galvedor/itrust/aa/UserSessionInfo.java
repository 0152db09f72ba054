package com.galvedor.itrust.aa;

import com.galvedor.iframe.commons.usi.IUserSessionInfo;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p> Contains all user session information, to be stored at the Session level  
 */
public class UserSessionInfo implements IUserSessionInfo {
	
	/**
	 * Session attribute key under which SessionManager stores and reads this object.
	 * InvalidateSession removes the same literal key.
	 */
	public static final java.lang.String USER_SESSION_INFO = "AA_UserSessionInfo";

	private String userId = null;
	private String loginId = null;
	private String userFirstName = null;
	private String userLastName = null;
	private String loginType = null;
	private List userRoles = null;
	private List userGroups = null;
	private List allUserGroups = null;
	private String remoteAddress = null;
	private List userGroupsFromDA = null;
	private java.sql.Timestamp LastAccessDate = null;
	/**
	 * Ids of the groups administered by the user. 
	 **/
	private List editableGroupsId = null;

	/**
	 * Ids of the user's delegators. 
	 **/
	private List delegatorsId = null;

    /**
     * Default contructor
     */
    public UserSessionInfo(){ }

	/**
	 * Contructor to create new Instance
	 * @param userId
	 * @throws Exception
	 */
	public UserSessionInfo(String userId) throws Exception {
		// With loginId null, the full constructor does no verifier lookups, so only userId is set.
		this( userId, null, null, null, null, null, null);
	}

	/**
	 * Contructor to create new Instance
	 * @param userId
	 * @param loginId
	 * @throws Exception
	 */
	public UserSessionInfo(String userId, String loginId) throws Exception {
		this( userId, loginId, null, null, null, null, null);
	}

	/**
	 * Contructor to create new Instance
	 * @param userId
	 * @param loginId
	 * @param userFirstName
	 * @param userLastName
	 * @throws Exception
	 */
	public UserSessionInfo(String userId, String loginId, String userFirstName,String userLastName) throws Exception {
		this( userId, loginId, userFirstName,userLastName, null, null, null);
	}

	/**
	 * Contructor to create new Instance
	 * @param userId
	 * @param loginId
	 * @param userFirstName
	 * @param userLastName
	 * @param loginType
	 * @throws Exception
	 */
	public UserSessionInfo( String userId, String loginId, String userFirstName, String userLastName, String loginType) throws Exception 
	{
		this( userId, loginId, userFirstName,userLastName, loginType, null, null);
	}

	/**
	 * Contructor to create new Instance
	 * @param userId
	 * @param loginId
	 * @param userFirstName
	 * @param userLastName
	 * @param loginType
	 * @param userRoles
	 * @param remoteAddress
	 * @throws Exception
	 */
	public UserSessionInfo( String userId, String loginId, String userFirstName, String userLastName, String loginType, List userRoles, String remoteAddress) throws Exception 
	{
		this.userId = userId;
		this.loginId = loginId;
		this.userFirstName = userFirstName;
		this.userLastName = userLastName;
		this.loginType = loginType;
		this.userRoles = userRoles;
		this.remoteAddress = remoteAddress;		
		// Verifier lookups run only when a loginId is given. Otherwise the object holds exactly
		// what was passed in.
		if(loginId != null){
			this.setAllRequiredAttributes();
		}

	}

	/**
	 * Populate all the data as required
	 * @throws Exception
	 */
	private void setAllRequiredAttributes() throws Exception{
		// Check userId or populate it
		AccessVerifier av = AccessVerifierManager.getNewAccessVerifier();
		// A missing userId is derived from loginId. If none is found, the constructor fails with
		// an exception instead of producing an object without a user.
		if(userId == null){
			userId = av.getSubjectID(loginId);
			if(userId == null){
				throw new Exception("---Unable to find a valid UserID based on the LoginID----");
			}
		}
		// Each list is fetched only when still null, so roles passed to the constructor are kept
		// as given.
		if(userRoles == null){
			userRoles = av.getAllRolesOfSubject(userId);
		}
		if(userGroups == null){
			userGroups = av.getGroupsOfSubject(userId);
		}
		if(this.allUserGroups == null){
			allUserGroups = av.getAllGroupsOfSubject(userId);
		}
		if(editableGroupsId == null){
			editableGroupsId = av.getAdministeredGroupsOfSubject(userId);
		}
		if(delegatorsId == null){
			delegatorsId = av.getDelegators(userId);
		}
		this.getAllUserGroups();
		
		av.close();
		av = null;
	}

	/**
	 * @return the user's last access timestamp (to an application resource that is authorization protected)
	 */
	public java.sql.Timestamp getLastAccessDate() {
		return LastAccessDate;
	}

	/**
	 * Sets the user's last access timestamp (to an application resource that is authorization protected)
	 * @param LastAccess the user's last access timestamp
	 */
	public void setLastAccessDate(java.sql.Timestamp LastAccess) {
		this.LastAccessDate = LastAccess;
	}

	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @return the loginId
	 */
	public String getLoginId() {
		return loginId;
	}

	/**
	 * @return the userFirstName
	 */
	public String getUserFirstName() {
		return userFirstName;
	}

	/**
	 * @return the userLastName
	 */
	public String getUserLastName() {
		return userLastName;
	}

	/**
	 * @return the loginType
	 */
	public String getLoginType() {
		return loginType;
	}

	/**
	 * @return the remoteAddress
	 */
	public String getRemoteAddress() {
		return remoteAddress;
	}

	/**
	 * @return the userRoles
	 */
	public List getUserRoles() {
		return userRoles;
	}

	/**
	 * @return the groups the user is associated with
	 * including subgroups.
	 * @see #getUserGroupsId for direct associations
	 */
	public List getAllUserGroupsId() {
		return allUserGroups;
	}

	/**
	 * @return the groups the user is associated with
	 * including subgroups.
	 * @see #getUserGroupsId for direct associations
	 */
	public Map getAllUserGroups() {
		Map groups = null;
		// An empty map, never null, is returned when there are no groups, and no verifier is
		// opened.
		if(allUserGroups == null || allUserGroups.isEmpty()){
			groups = new HashMap();
		}else{
			AccessVerifier av = AccessVerifierManager.getNewAccessVerifier();
			groups = av.getGroupsIdAndName(allUserGroups);
			av.close();
			av = null;
		}
		return groups;
	}

	/**
	 * @return the userGroups list
	 */
	public List getUserGroupsId() {
		return userGroups;
	}

	/**
	 * @return the userGroups
	 */
	public Map getUserGroups() {
		Map groups = null;
		// Same rule as getAllUserGroups: no groups gives an empty map without a verifier call.
		if(userGroups == null || userGroups.isEmpty()){
			groups = new HashMap();
		}else{
			AccessVerifier av = AccessVerifierManager.getNewAccessVerifier();
			groups = av.getGroupsIdAndName(userGroups);
			av.close();
			av = null;
		}
		return groups;
	}

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * @param loginId the loginId to set
	 */
	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	/**
	 * @param userFirstName the userFirstName to set
	 */
	public void setUserFirstName(String userFirstName) {
		this.userFirstName = userFirstName;
	}

	/**
	 * @param userLastName the userLastName to set
	 */
	public void setUserLastName(String userLastName) {
		this.userLastName = userLastName;
	}

	/**
	 * @param loginType the loginType to set
	 */
	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

	/**
	 * @param userRoles the userRoles to set
	 */
	public void setUserRoles(List userRoles) {
		this.userRoles = userRoles;
	}

	/**
	 * @param groups the userGroups to set
	 */
	public void setUserGroupsId(List groups) {
		this.userGroups = groups;
	}

	/**
	 * @param userGroups the list of groups from the DA to set
	 */
	public void setGroupsFromDA(List userGroups) {
		this.userGroupsFromDA = userGroups;
	}

	/**
	 * @param remoteAddress the remoteAddress to set
	 */
	public void setRemoteAddress(String remoteAddress) {
		this.remoteAddress = remoteAddress;
	}


	/**Checks whether or not the user has a given role
	 * @param aRoleId The role ID of type <code>aRoleId</code> to look for
	 * @return <code>true</code> if the role was found.  <code>false</code> otherwise
	 */
	public boolean doesUserHasThisRole(String aRoleId)
	{
		boolean result = false;
		// Matching uses the list's equals-based contains, so the id must equal a stored role id
		// exactly.
		if ((this.userRoles != null) && (this.userRoles.contains(aRoleId)))
		{
			result = true;
		}
		return result;
	}


	/**Checks whether or not the user has a given role
	 * @param roleName The role name to look for
	 * @return <code>true</code> if the role was found.  <code>false</code> otherwise
	 */
	public boolean doesUserHasThisRoleName(String roleName)
	{
		Collection c = new ArrayList();
		// A single name is wrapped in a one-element collection to reuse the all-names check.
		c.add(roleName);
		
		// Delegate to existing method
		return this.doesUserHaveAllTheseRoleNames(c);
	}


	/**Checks if a user has all the roles IDs in the Collection passed in
	 * @param rolesIds The roles Ids to look for
	 * @return <code>true</code> if the user has all these roles, <code>false</code> otherwise
	 */
	public boolean doesUserHaveAllTheseRole(java.util.Collection rolesIds)
	{
		boolean toReturn = false;
		// containsAll on an empty collection is true, so an empty input returns true whenever
		// roles are not null.
		if ((this.userRoles != null) && (this.userRoles.containsAll(rolesIds)))
		{
			toReturn = true;
		}

		return toReturn;
	}

	/**Checks if a user has all the role names in the Collection passed in
	 * @param roleNames The roles names of Collection<String> type to look for
	 * @return <code>true</code> if the user has all these roles, <code>false</code> otherwise
	 */
	public boolean doesUserHaveAllTheseRoleNames(java.util.Collection roleNames)
	{
		boolean toReturn = false;
		
		AccessVerifier av = AccessVerifierManager.getNewAccessVerifier();
		// Role ids are translated to names through the verifier on every call; nothing is cached.
		List list = av.getRoleNamesBasedOnRoleIds(this.userRoles);
		av.close();
		av = null;
		
		if ((list != null) && (list.containsAll(roleNames)))
		{
			toReturn = true;
		}
		
		return toReturn;
	}

	/**Checks if a user has any of the role IDs in the Collection passed in 
	 * @param rolesIds The roles Ids to look for
	 * @return <code>true</code> if the user has any of these roles, <code>false</code> otherwise
	 */
	public boolean doesUserHaveAnyOfTheseRoleIds(java.util.List rolesIds)
	{
		boolean toReturn = false;
		if (this.userRoles != null)
		{
			// Stops at the first match. An empty input list returns false.
			for (int i=0; i < rolesIds.size(); i++)
			{
				Object obj = rolesIds.get(i);
				if (this.userRoles.contains(obj))
				{
					toReturn = true;
					break;
				}
			}
		}

		return toReturn;
	}
	
	/**Checks if a user has any of the role names in the Collection passed in 
	 * @param roleNames The roles names to look for
	 * @return <code>true</code> if the user has any of these roles, <code>false</code> otherwise
	 */
	public boolean doesUserHaveAnyOfTheseRoleNames(java.util.List roleNames)
	{
		boolean toReturn = false;
		
		AccessVerifier av = AccessVerifierManager.getNewAccessVerifier();
		List list = av.getRoleNamesBasedOnRoleIds(this.userRoles);
		av.close();
		av = null;

		if (list != null)
		{
			for (int i=0; i < roleNames.size(); i++)
			{
				Object obj = roleNames.get(i);
				if (list.contains(obj))
				{
					toReturn = true;
					break;
				}
			}
		}

		return toReturn;
	}

	
	/**Checks whether or not a resource URI is allowed, associated by default to the resource type "URI"
	 * @param resourceURI The resource URI that we want to check
	 * @return <code>true</code> if access is allowed to the resource URI, <code>false</code> otherwise
	 */
	public boolean isResourceAllowed(String resourceURI) {


		return this.isResourceAllowed(resourceURI , "URI");
	}

	/**Checks whether or not a resource is allowed, associated to a specific resource type (e.g. "URI", "JSP_TAG", etc.)
	 * <p>Note: an unprotected resource is allowed, except for "JSP_TAG" resources, which are then denied.
	 * Errors during the check are not thrown; the resource is then denied.</p>
	 * @param resource The resource that we want to check
	 * @param resourceType the resource type, e.g. "JSP_TAG" or "URI"
	 * @return <code>true</code> if access is allowed to the resources, <code>false</code> otherwise
	 */
	public boolean isResourceAllowed(String resource, String resourceType) 

	{
		boolean result = false;

		// The resource must not be null. Trimming keeps surrounding whitespace from affecting the
		// lookup.
		resource = resource.trim();
		AccessVerifier av = AccessVerifierManager.getNewAccessVerifier();
		try
		{
			// unprotected JSP tags are denied
			if( resourceType.equals("JSP_TAG"))
			{
				if (av.isResourceProtected(resource, resourceType)){
						result = av.isRoleAuthorized(this.userRoles, resource, resourceType);
				}else{
					result = false;
				}
			}
			else
			{
				if (av.isResourceProtected(resource, resourceType)){
					result = av.isRoleAuthorized(this.userRoles, resource, resourceType);
				}else{
					result = true;
				}
			}
		}catch(Exception ex){
		}finally{
			av.close();
			av = null;
		}
		return result;
	}


	/**Checks whether or not an array of resources is allowed.  This method is meant to be used when checking if some functionalities (or resources) should be show to the user
	 * @param resources The resources that we want to check
	 * @return for each resource, in its incoming order, <code>true</code> if access is allowed, <code>false</code> otherwise
	 */
	public boolean[] areTheseResourcesAllowed(List resources)
	{
		// Entries not reached before an exception keep the array default false, so they count as
		// denied.
		boolean[] result = new boolean[resources.size()];
		boolean allowed;

		//If we have an issue, it will be here.   The Access Verifier being null will
		//trigger a NullPointerException
		AccessVerifier av = AccessVerifierManager.getNewAccessVerifier();
		try
		{
			for(int i=0; i<resources.size(); i++)
			{
				String next = (String) resources.get(i);
				if(av.isResourceProtected(next)){
					allowed = av.isRoleAuthorized(userRoles, next);
				}else{
					allowed = true;
				}
				result[i] = allowed;
			}
		}catch(Exception ex){
		}finally{
			av.close();
			av = null;
		}
		return result;
	}

	/**
	 * Returns a list of all the Role Names of the user's roles
	 * @return the list of all role names
	 */
	public List getUserRoleNames()
	{
		List result;
		AccessVerifier av = AccessVerifierManager.getNewAccessVerifier();
		result = av.getRoleNamesBasedOnRoleIds(this.userRoles);
		av.close();
		av = null;
		return result;
	}

	/**
	 * @return a description of the session, mostly for debugging purposes
	 */
	public String toString()
	{
		StringBuffer toReturn = new StringBuffer();

		//forms: userId=xx. loginId=xx. firstName=xx. lastName=xx. loginType=xx. userRoles=xx. remoteAddress=xx.
		toReturn.append("userId=");
		toReturn.append(this.userId);
		toReturn.append(". ");
		toReturn.append("loginId=");
		toReturn.append(this.loginId);
		toReturn.append(". ");
		toReturn.append("firstName=");
		toReturn.append(this.userFirstName);
		toReturn.append(". ");
		toReturn.append("lastName=");
		toReturn.append(this.userLastName);
		toReturn.append(". ");
		toReturn.append("loginType=");
		toReturn.append(this.loginType);
		toReturn.append(". ");
		toReturn.append("userRoles=");
		toReturn.append(this.userRoles);
		toReturn.append(". ");
		toReturn.append("remoteAddress=");
		toReturn.append(this.remoteAddress);
		toReturn.append(".");
		return toReturn.toString();
	}

	public java.util.List getEditableGroupsId() {
		return editableGroupsId;
	}

	public void setEditableGroupsId(java.util.List editableGroupsId) {
		this.editableGroupsId = editableGroupsId;
	}
	
	public Map getEditableGroups() {
		Map groups = null;
		// No administered groups gives an empty map without a verifier call.
		if(editableGroupsId == null || editableGroupsId.isEmpty()){
			groups = new HashMap();
		}else{
			AccessVerifier av = AccessVerifierManager.getNewAccessVerifier();
			groups = av.getGroupsIdAndName(editableGroupsId);
			av.close();
			av = null;
		}
		return groups;
	}


	/**
	 * @return the delegatorsId
	 */
	public List getDelegatorsId() {
		return delegatorsId;
	}


	/**
	 * @param delegatorsId the delegatorsId to set
	 */
	public void setDelegatorsId(List delegatorsId) {
		this.delegatorsId = delegatorsId;
	}
	
	public List getDelegatorsGroupsId() {
		List delegatorsGroups = null;
		// No delegators gives an empty list, never null. Otherwise the verifier returns the groups
		// of all delegators together.
		if(delegatorsId == null || delegatorsId.isEmpty()){
			delegatorsGroups = new ArrayList();
		}else{
			AccessVerifier av = AccessVerifierManager.getNewAccessVerifier();
			delegatorsGroups = av.getAllGroupsOfSubjects(delegatorsId);
			av.close();
			av = null;
		}
		
		return delegatorsGroups;
	}

	
	public Map getDelegatorsGroups() {
		Map delegatorsGroups = null;
		List delegatorsGroupsId = getDelegatorsGroupsId();
		AccessVerifier av = AccessVerifierManager.getNewAccessVerifier();
		delegatorsGroups = av.getGroupsIdAndName(delegatorsGroupsId);			
		av.close();
		av = null;
		
		return delegatorsGroups;
	}

	public List getImmediateAdministrators() {
		List adminId = null;	
		AccessVerifier av = AccessVerifierManager.getNewAccessVerifier();
		// Only the directly associated groups from getUserGroupsId are used, not the full list
		// including subgroups.
		adminId = av.getImmediateAdministratorsLoginId(this.getUserGroupsId());
		av.close();
		av = null;
		return adminId;
	}
	
	public List getGroupsAdministeredByUser() {
		List adminId = null;	
		AccessVerifier av = AccessVerifierManager.getNewAccessVerifier();
		// Queries the verifier on each call rather than returning editableGroupsId filled at
		// construction.
		adminId = av.getAdministeredGroupsOfSubject(this.userId);
		av.close();
		av = null;
		return adminId;
	}
}
