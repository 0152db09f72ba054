/*
 * Gives other products a fixed set of account, group and portal operations through the IAAMethods
 * contract. Each method backed by AccessVerifier asks AccessVerifierManager for a fresh verifier,
 * makes a single call on it, closes it and returns the result, so no verifier state is carried
 * from one call to the next. The portal methods instead create a new iPortalACMPublicMethods each
 * time and pass their arguments straight through. The only state the class holds is the static
 * message constant.
 */
package com.galvedor.itrust.aa;

import com.galvedor.iframe.commons.aa.IAAMethods;
import com.galvedor.itrust.aa.util.PasswordService;

import java.util.List;


//A collection of methods that be invoked via reflection by other Products
public class AAITrustPublicMethods implements IAAMethods{


  /**
   * Returned by modifyUserPassword when the verifier reports that the change did not happen, so
   * callers can tell that case apart from an exception message; success is reported as null.
   */
  public static String PASSWORD_NOT_CHANGED_MSG =   "PasswordNotChanged";

  /**
   * Resolves the login name first, which opens and closes its own verifier, and only then opens a
   * second verifier for the change. The result is null on success, PASSWORD_NOT_CHANGED_MSG when
   * changePassword returns false, or the exception's message when it throws; because the exception
   * is caught before close, the verifier is closed in all three cases.
   */
  public String modifyUserPassword( String subjectId, String newPassword) {
    String LoginName = this.getLoginNameBySubjectId(subjectId);
    String errorMessage = null;

    AccessVerifier aVerifier = AccessVerifierManager.getNewAccessVerifier();
    try {
        // Uses the six-argument overload with no repeated password, email notification switched on
        // and the password history check switched off.
        if (aVerifier.changePassword(subjectId, LoginName, newPassword, null, true, false) ) {
          //password has been successfully changed
        } else errorMessage = PASSWORD_NOT_CHANGED_MSG;
    } catch (Exception ex) {
          errorMessage = ex.getMessage() ;
    }
    aVerifier.close();
    aVerifier = null;
    return errorMessage;
  }


  public boolean authEncryptedUSerPassword(String loginName, String passwordEncrypted, String domain) {
    int loginAttemptsMade = 0 ; //Disregarded
    AccessVerifier aVerifier = AccessVerifierManager.getNewAccessVerifier();
    // The already encrypted password goes in as the second argument and the domain as the third.
    boolean returnValue = aVerifier.isLoginCorrect(loginName, passwordEncrypted, domain);
    aVerifier.close();
    aVerifier = null;
    return returnValue;
  }


  /**
  *
  * @param loginName String
  * @param passwordClearText Clear Text
  * @param domain String
  * @return boolean
  */
  public boolean authUSerPassword(String loginName, String passwordClearText, String domain) {
    // Encrypts the clear text with the shared PasswordService instance, so the verifier is given
    // the encrypted form exactly as a caller of authEncryptedUSerPassword would supply it.
    String passwordEncrypted = PasswordService.getInstance().encrypt(passwordClearText);
    return authEncryptedUSerPassword(loginName, passwordEncrypted, domain) ;
  }

  public String getLoginNameBySubjectId(String NRIC) {
    String loginName = null ;
    AccessVerifier aVerifier = AccessVerifierManager.getNewAccessVerifier();
    loginName = aVerifier.getLoginNameBySubjectId(NRIC);
    aVerifier.close();
    aVerifier = null;
    return loginName;
  }

  /**
   * Returns the verifier's array as it is; the overload below does the same while passing a
   * resource domain along.
   */
  public boolean[] areTheseResourcesProtected(List resources){
    boolean[] results = null ;
    AccessVerifier aVerifier = AccessVerifierManager.getNewAccessVerifier();
    results = aVerifier.areTheseResourcesProtected(resources);
    aVerifier.close();
    aVerifier = null;
    return results ;
  }

  public boolean[] areTheseResourcesProtected(List resources,String domain){
    boolean[] results = null ;
    AccessVerifier aVerifier = AccessVerifierManager.getNewAccessVerifier();
    results = aVerifier.areTheseResourcesProtected(resources, domain);
    aVerifier.close();
    aVerifier = null;
    return results ;
  }

  /**
   * The four group lookups below differ only in whether groups are given by id or by name and
   * whether one group or a list of them is given; each returns the verifier's list unchanged.
   */
  public List getAllSubjectIdsInThisGroupUsingGroupId(String groupId){
    List list = null;
    AccessVerifier aVerifier = AccessVerifierManager.getNewAccessVerifier();
    list = aVerifier.getAllSubjectIdsInThisGroupUsingGroupId(groupId);
    aVerifier.close();
    aVerifier = null;
    return list;
  }


  public List getAllSubjectIdsInTheseGroupsUsingGroupId(List groupIds){
    List list = null;
    AccessVerifier aVerifier = AccessVerifierManager.getNewAccessVerifier();
    list = aVerifier.getAllSubjectIdsInTheseGroupsUsingGroupId(groupIds);
    aVerifier.close();
    aVerifier = null;
    return list;
  }

  public List getAllSubjectIdsInThisGroupUsingGroupName(String groupName){
    List list = null;
    AccessVerifier aVerifier = AccessVerifierManager.getNewAccessVerifier();
    list = aVerifier.getAllSubjectIdsInThisGroupUsingGroupName(groupName);
    aVerifier.close();
    aVerifier = null;
    return list;
  }


  public List getAllSubjectIdsInTheseGroupsUsingGroupName(List groupName){
    List list = null;
    AccessVerifier aVerifier = AccessVerifierManager.getNewAccessVerifier();
    list = aVerifier.getAllSubjectIdsInTheseGroupsUsingGroupName(groupName);
    aVerifier.close();
    aVerifier = null;
    return list;
  }

  public List getAllSubjectIdsInThisGroupAndItsSubgroupsUsingGroupId(String groupId){
    List list = null;
    AccessVerifier aVerifier = AccessVerifierManager.getNewAccessVerifier();
    list = aVerifier.getAllSubjectIdsInThisGroupAndItsSubgroupsUsingGroupId(groupId);
    aVerifier.close();
    aVerifier = null;
    return list;
  }

  public List getAllSubjectIdsInThisGroupAndItsSubgroupsUsingGroupName(String groupName){
    List list = null;
    AccessVerifier aVerifier = AccessVerifierManager.getNewAccessVerifier();
    list = aVerifier.getAllSubjectIdsInThisGroupAndItsSubgroupsUsingGroupName(groupName);
    aVerifier.close();
    aVerifier = null;
    return list;
  }



  /**
   * The portal operations open no AccessVerifier; each builds its own iPortalACMPublicMethods and
   * returns whatever it answers.
   */
  public boolean createNewPortalGroupPage(String portalId, List pageIds, String groupName, String accessRightToBeGiven, List allTheRolesOfSubjectId){
    iPortalACMPublicMethods iam = new iPortalACMPublicMethods();
    return iam.createNewPortalGroupPage(portalId, pageIds, groupName, accessRightToBeGiven, allTheRolesOfSubjectId);
  }

  public boolean[] getPortalPageAccessRight(List pagesIds, List portalGroupName,List allTheRolesOfSubjectId) {
    iPortalACMPublicMethods iam = new iPortalACMPublicMethods();
       return iam.getPortalPageAccessRight(pagesIds, portalGroupName, allTheRolesOfSubjectId);
  }

  public boolean removePortalGroupPage(String portalId, List pageIds, String portalGroupName, String accessRightToBeRemoved){
    iPortalACMPublicMethods iam = new iPortalACMPublicMethods();
    return iam.removePortalGroupPage(portalId, pageIds, portalGroupName, accessRightToBeRemoved);
  }

  public boolean doesPortalUserHaveTheRequiredPermission(List allTheRolesOfSubjectId, String permission) {
    iPortalACMPublicMethods iam = new iPortalACMPublicMethods();
        return iam.doesPortalUserHaveTheRequiredPermission(allTheRolesOfSubjectId, permission);
  }

}
