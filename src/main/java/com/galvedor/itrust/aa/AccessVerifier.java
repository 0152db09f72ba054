/*
 * Declares what a lookup back end must provide to check resource protection, roles and
 * permissions, stored sessions, accounts and passwords, and group membership.
 * AccessVerifierManager loads the implementation named in configuration by reflection and calls
 * its no-argument constructor, so every implementation needs an accessible one. Callers in this
 * package obtain an instance, use it for one call, and then call close.
 */
package com.galvedor.itrust.aa;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

/**
 * <p>Description: Declares a generic set of method declarations to be implemented
 * by subclasses that look up Permission/Role mapping to verify whether a user can
 * access a secured resource.</p>
 *
 */

public interface AccessVerifier {

  /**
   * Each protection check comes with and without a domain argument, taking either an IResource or
   * a resource id.
   */
  public boolean isResourceProtected (IResource resource);
  public boolean isResourceProtected (IResource resource, String resource_domain);
  public boolean isResourceProtected (String resourceId);
  public boolean isResourceProtected (String resourceId,String resourceDomain);
  /**
   * AAITrustPublicMethods hands these arrays to its own callers without changing them.
   */
  public boolean[] areTheseResourcesProtected( List URL_Save  );
  public boolean[] areTheseResourcesProtected(List URL_Save, String resource_domain);
  public String  getSubjectID (String loginName);
  public String getLoginNameBySubjectId(String subjId);
  public String getResourcesId(String resourceURL);
  public String getResourcesId(String resourceURL,String resourceDomain);
  public List getPermissionsAssignedToResource (String resourceId);
  public List getRolesAssignedToPermissions (List permissions);

  /**
   * AAITrustPublicMethods passes an already encrypted password as the second argument and a domain
   * as the third.
   */
  public boolean isLoginCorrect(String subLogin, String subPassword, String subKey);

  //Methods For ACM
  public List getAllRolesOfSubject (String subId);
  public List getAllGroupsOfSubject(String subId);
  public List getAllGroupsOfSubjects(Collection subIds);
  public List getGroupsOfSubject(String subId);
  public List getGroupsOfSubjects(Collection subIds);
  public List getAdministeredGroupsOfSubject(String subId);
  public Map getGroupsIdAndName(Collection subGroupsIds);
  public List getDelegators(String subId);
  public Subject getSimpleSubject(String subId, Subject subject);

  /**
   * Role checks take the subject's role list and come with and without a resource domain; the map
   * forms answer for many resources in one call.
   */
  public boolean isRoleAuthorized(List listOfSubRoles,String resourceURL);
  public boolean isRoleAuthorized(List listOfSubRoles,String resourceURL,String resourceDomain);
  public HashMap areRolesAuthorizedForTheseResources (List listOfSubRoles, HashMap resourcesAndPermissions);
  public HashMap areRolesAuthorizedForTheseResources(List listOfSubRoles, HashMap resourcesAndPermissions,String resourceDomain);


  //Methods for storing JSessionInfo at the DataStore
  public void setJSessionInfoToDataStore (String sessionPKey,UserSessionInfo theUSI);
  /**
   * Stored session records are keyed by a session key; reading one back also takes the subject
   * key.
   */
  public UserSessionInfo getJSessionInfoFromDataStore (String sessionPKey, String subjectPKey);
  public void delOldJSessionRecord (String sessionPKey);
  public void updateDBUserSessionInfoTimeStamp (String sessionPKey);
  public boolean adhereToConcurrentLoginConstraints(String subjectPKey);

  public void disableUserAccount (String LoginName);
  public void disableUserAccount (String LoginName,String loginCriteria);
  public boolean isLoginNameValid (String loginName);

  public String getChallengeQuestion(String LoginName);
  public boolean isChallengeAnswerCorrect (String LoginName,String challengeQues);
  public String generateNewPassword(String loginName);
  public boolean isPasswordANewPassword(String loginName);

  /**
   * Declared to throw Exception, like the changePassword overloads below; callers must catch it,
   * as modifyUserPassword does by turning the message into its return value.
   */
  public boolean changePasswordUponFirstLogin(String sessionKey, String subKey, String newPwd, String newPwdAgain, String challengeQues)throws Exception ;
  public boolean needToChangePassword (String loginName, int password_expiry);
  public void updateLoginAttemptsMade(String loginName,int loginAttempts);
  public int getLoginAttemptsMade(String loginName);

  /**
   * The three overloads add, in turn, a password history switch and then an extra identity
   * argument ahead of the two switches.
   */
  public boolean changePassword (String subjectId,String loginName, String newPwd, String newPwdAgain,  boolean sendEmailNotification) throws Exception;
  public boolean changePassword (String subjectId,String loginName, String newPwd, String newPwdAgain,  boolean sendEmailNotification, boolean checkPasswordHistory) throws Exception;
  public boolean changePassword (String subjectId,String loginName, String newPwd, String newPwdAgain, String sNRIC_OR_FIN,  boolean sendEmailNotification, boolean checkPasswordHistory) throws Exception;

  public List getRoleNamesBasedOnRoleIds(List LRolesIds);
  public List getImmediateAdministratorsLoginId(List leafGroupsId);
  public void checkAndInactivateUserStatusBasedOnLastLoginDate(int lastLoginDateInDays);

  public List getAllSubjectIdsInThisGroupUsingGroupId(String groupId);
  public List getAllSubjectIdsInTheseGroupsUsingGroupId(List groupIds);
  public List getAllSubjectIdsInThisGroupUsingGroupName(String groupName);
  public List getAllSubjectIdsInTheseGroupsUsingGroupName(List groupNames);
  public List getAllSubjectIdsInThisGroupAndItsSubgroupsUsingGroupId(String groupId);
  public List getAllSubjectIdsInThisGroupAndItsSubgroupsUsingGroupName(String groupName);


  /**
   * Called by each AAITrustPublicMethods method that obtains a verifier, once that method has its
   * result.
   */
  public void close();

}
