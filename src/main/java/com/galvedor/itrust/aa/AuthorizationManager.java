package com.galvedor.itrust.aa;

import com.galvedor.iframe.commons.logging.Logger;
import com.galvedor.itrust.aa.util.PropertiesManager;
import com.galvedor.itrust.aa.util.Tools;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class is responsible for checking requests against the AA, i.e.
 * whether resources are protected, whether the session is still valid and
 * whether the user's roles are authorized.
 */
public class AuthorizationManager {

    AccessVerifier AV = null;

    HttpServletRequest hReq = null;

    HttpServletResponse hRes = null;

    /**
     * instantiates the AuthorizationManager by creating an instance of
     * AccessVerifier
     * 
     * @param pReq - HttpServletRequest
     * @param pRes - HttpServletResponse
     */
    public AuthorizationManager(HttpServletRequest pReq, HttpServletResponse pRes) {

        AV = AccessVerifierManager.getNewAccessVerifier();
        hReq = pReq;
        hRes = pRes;
    }

    /**
     * 
     * @return url of the the login page
     */
    public String getLoginPageURL() {
    	PropertiesManager.init(Constants.ConfigPropertiesID,Constants.ConfigPropertiesFilePath);
        return PropertiesManager.getPropertyAsString(Constants.ConfigPropertiesID, Constants.LOGIN_PAGE, "Error");
    }

    /**
     * 
     * @return url of the logout page
     */
    public String getLogoutPageURL() {
    	PropertiesManager.init(Constants.ConfigPropertiesID,Constants.ConfigPropertiesFilePath);
        return PropertiesManager.getPropertyAsString(Constants.ConfigPropertiesID, Constants.LOGOUT_PAGE, "Error");
    }

    /**
     * 
     * @return url of the concurrent login error page
     */
    public String getConcurrentLoginErrorPage() {
    	PropertiesManager.init(Constants.ConfigPropertiesID,Constants.ConfigPropertiesFilePath);
        return PropertiesManager.getPropertyAsString(Constants.ConfigPropertiesID,
                Constants.CONCURRENT_LOGIN_ERROR_PAGE, "Error");
    }

    /**
     * 
     * @return url of the singpassReturnURL
     */
    public String getSingPassReturnURL() {
    	PropertiesManager.init(Constants.ConfigPropertiesID,Constants.ConfigPropertiesFilePath);
        return PropertiesManager.getPropertyAsString(Constants.ConfigPropertiesID, "SingPassReturnURL",
                "Error");
    }

    /**
     * get the configured authentication method
     * @return the authentication method
     */
    public String getAuthMethodUsed() {
    	PropertiesManager.init(Constants.ConfigPropertiesID,Constants.ConfigPropertiesFilePath);
    	return PropertiesManager.getPropertyAsString(Constants.ConfigPropertiesID, Constants.AUTH_METHOD_USED,
        Constants.PASSWORD_AUTH_METHOD);
    }
    
    /**
     * Check if the resource is protected
     * 
     * @param pResource -
     *            any class that implements the resource interface
     * @return true if resource is protected, false otherwise
     */
    public boolean isResourceProtected(IResource pResource) {

        return (AV != null) ? AV.isResourceProtected(pResource) : false;

    }


    /**
     * Check if the resource is protected
     * 
     * @param sResourceID
     *            - the resource ID of the resource
     * @return true if resource is protected, false otherwise
     */
    public boolean isResourceProtected(String sResourceID) {
        return (AV != null) ? AV.isResourceProtected(sResourceID) : false;
    }


    public boolean isUSIinMemory() {
        if (SessionManager.getSessionUSI(hReq) == null) return false;
        return true;
    }

    /**
     * 
     * @return true if the USI cookie is valid and a still active USI could be
     *         generated from it
     */
    public boolean isCookieValid() {

        boolean bCookieValid = Tools.getInstance().isCookieValid(hReq);

        if (bCookieValid) bCookieValid = ableToGenerateUSIFromCookie();

        return bCookieValid;
    }

    /**
     * @return True if the session from the cookie exists in the data store and
     *         is still active
     */
    public boolean ableToGenerateUSIFromCookie() {

        boolean bCookieValid = false;

        UserSessionInfo usi = getUSIFromDataSource();

        if ((usi != null) && (isSessionStillActive(usi))) {

            bCookieValid = SessionManager.setSessionUSI(hReq, usi);
        }

        return bCookieValid;
    }

    /**
     * check on the session data whether it is still active
     * 
     * @return true iff subject's session is still active
     */
    public boolean isSessionStillActive() {

        UserSessionInfo usi = getUSIFromDataSource();

        return (usi != null) && isSessionStillActive(usi);
    }

    /**
     * get the usi from data source(DB) using the cookie value and the client
     * IP address
     * 
     * @return the usi, null if not found
     */
    private UserSessionInfo getUSIFromDataSource() {

        UserSessionInfo usi = null;
        String sClientIPAddress = null, sJSessionID = null;

        sJSessionID = Tools.getInstance().getJsessionValueFromCookie(hReq);

        sClientIPAddress = hReq.getRemoteAddr();

        if (sJSessionID != null && sClientIPAddress != null) {

            SessionManager.getJSessionID(hReq);
            usi = AV.getJSessionInfoFromDataStore(sJSessionID, sClientIPAddress);
        }

        return usi;
    }

    /**
     * 
     * @param usi
     * @return false if the last access of the usi is longer ago than the
     *         configured max inactive duration
     */
    private boolean isSessionStillActive(UserSessionInfo usi) {

        Timestamp tsLastAccessDate = null;

        Calendar lastAccessDate_Calendar = null;
        Calendar calToCompareThru = null;

        int itimeout = 0;

        long lAccessDate = 0;

        boolean result = true;

        tsLastAccessDate = usi.getLastAccessDate();

        if (tsLastAccessDate == null) tsLastAccessDate = new Timestamp(0);

        lAccessDate = tsLastAccessDate.getTime();

        // a timeout of 0 or less means the session is never considered inactive
		itimeout = PropertiesManager.getPropertyAsInt(Constants.ConfigPropertiesID,Constants.MAX_INACTIVE_DURATION_IN_MIN, 30);

        if (itimeout > 0) {
            lastAccessDate_Calendar = Calendar.getInstance();

            lastAccessDate_Calendar.setTime(new java.util.Date(lAccessDate));
            lastAccessDate_Calendar.add(Calendar.MINUTE, itimeout);

            calToCompareThru = Calendar.getInstance();
            if (calToCompareThru.after(lastAccessDate_Calendar)) result = false;
        }

        return result;
    }

    /**
     * This methods will update the following information:
     * 
     * (a) usi session 's time stamp details ie last access date to the current
     * (b) session's list of subject roles (c) session's USI's last access date
     */
    public void updateSessionUSIInfo() {
        AV.updateDBUserSessionInfoTimeStamp(SessionManager.getSubjectIDFromSessionUSI(hReq));

        if (SessionManager.getSessionListOfSubjectRoles(hReq) == null)
            SessionManager.setSessionListOfSubjectRoles(hReq, AV
                    .getAllRolesOfSubject(SessionManager.getSubjectIDFromSessionUSI(hReq)));
        SessionManager.updateSessionUSITimestamp(hReq);
        SessionManager.getSessionUSI(hReq).setLastAccessDate(new Timestamp(new Date().getTime()));
    }

    /**
     * check if a user is authorized to be able to access a particular resource
     * 
     * @param pResource -
     *            any class implementing the IResource interface
     * @return true is user with the role list can access the resource
     */
    public boolean isRoleAuthorized(IResource pResource) {
        return isRoleAuthorized(pResource.getResourcePath());
    }

    /**
     * check if a user is authorized to be able to access a particular resource
     * 
     * @param sResourceID -
     *            the resource id of the resource
     * @return true is user with the role list can access the resource
     */
    public boolean isRoleAuthorized(String sResourceID) {
        return AV.isRoleAuthorized(SessionManager.getSessionListOfSubjectRoles(hReq), sResourceID);
    }

  

    /**
     * Tells the browser to delete the cookie by setting an empty value and a
     * max age of zero.
     * 
     * @param cookieName
     *            - the name of the Cookie
     * @param onRootPath
     *            - whether the cookie was set on the root path "/", which
     *            must be given again to match it
     */
    private void removeCookieValue(String cookieName, boolean onRootPath) {
        if (onRootPath) {
            Cookie cookie = new Cookie(cookieName, "");
            cookie.setMaxAge(0);
            cookie.setPath("/");
            hRes.addCookie(cookie);
        } else {
            Cookie cookie = new Cookie(cookieName, "");
            cookie.setMaxAge(0);
            hRes.addCookie(cookie);
        }
    }

    /**
     * Removes the session record and the cookies of a logged in subject and
     * invalidates the session
     */
    public void logout() {

        Cookie[] cookies = null;

        if (hReq != null) cookies = hReq.getCookies();

        Logger logger = Logger.getLogger(AuthorizationManager.class);

        if (SessionManager.getSubjectIDFromSessionUSI(hReq) != null) {

            AV.delOldJSessionRecord(SessionManager.getSubjectIDFromSessionUSI(hReq));

            if (cookies != null) {
                for (int i = 0; i < cookies.length; i++) {
                    if (Constants.USI_Cookie.equals(cookies[i].getName()))
                        removeCookieValue(cookies[i].getName(), true);
                    else removeCookieValue(cookies[i].getName(), false);
                }
            }
        }

        SessionManager.InvalidateSession(hReq);

        if (logger.isInfoEnabled()) logger.info("SuccessFully Logout!");
    }

    public void close() {
        AV.close();
        AV = null;
    }

}
