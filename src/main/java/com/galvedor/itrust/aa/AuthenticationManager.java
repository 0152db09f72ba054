package com.galvedor.itrust.aa;

import com.galvedor.iframe.commons.usi.UserSessionInfoManager;
import com.galvedor.itrust.aa.authz.PassiveCallbackHandler;
import com.galvedor.itrust.aa.authz.SimpleCredential;
import com.galvedor.itrust.aa.authz.SimplePrincipal;
import com.galvedor.itrust.aa.util.PasswordService;
import com.galvedor.itrust.aa.util.PropertiesManager;
import com.galvedor.itrust.aa.util.Tools;

import java.util.Date;

import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class is responsible for authenticating the user. If authenticated, the
 * user is given a UserSessionInfo which is stored in the session and in the
 * data store, and a cookie pointing to it is sent to the client.
 */
public final class AuthenticationManager {

    private static final String ACTIVE_STATUS_VALUE = "A";

    /**
     * Logs the user in and determines which page the user should go to next,
     * based on the account state and the configured checks.
     * <p>The "allowConcurrent" value "1" skips the concurrent login check for
     * the same subject id.</p>
     * 
     * @param loginName - the loginName of the user trying to login
     * @param password - the password of the user trying to login
     * @param allowConcurrent - "1" to allow concurrent login by the same subject
     * @return a String value which represent the URL user will go to
     */
    public static String getNextURL(String loginName, String password, String allowConcurrent,
            HttpServletRequest request, HttpServletResponse response) {
        String nextURL = null;

        boolean b_IsAccessOk = true;

        int currLoginAttamp = 0;
        int loginAttemptLimit = 0;

        AccessVerifier lv = AccessVerifierManager.getNewAccessVerifier();

        try {

            // Prefer the context class loader; fall back to this class's loader
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null)
                loader = new AuthenticationManager().getClass().getClassLoader();

            System.setProperty("java.security.auth.login.config", loader.getResource(
                    "jaas.properties").toExternalForm());

            PropertiesManager.init(Constants.ConfigPropertiesID, Constants.ConfigPropertiesFilePath);

            loginAttemptLimit = PropertiesManager.getPropertyAsInt(Constants.ConfigPropertiesID,
                    Constants.MAX_LOGIN_ATTEMPTS, 0);

            String authMethodUsed = null;

            authMethodUsed = PropertiesManager.getPropertyAsString(Constants.ConfigPropertiesID,
                    Constants.AUTH_METHOD_USED, Constants.PASSWORD_AUTH_METHOD);

            if (lv.isLoginNameValid(loginName)) {
                currLoginAttamp = lv.getLoginAttemptsMade(loginName);
            }

            if (loginAttemptLimit > 0 && currLoginAttamp >= loginAttemptLimit && lockAccountAfterMaxFailedAttempts()) {
                nextURL = gotoAcctDisabledPage(request);
            } else {
                LoginContext lc = null;
                if (authMethodUsed.equals(Constants.PASSWORD_AUTH_METHOD)) {
                    lc = new LoginContext(authMethodUsed, new PassiveCallbackHandler(loginName,
                            PasswordService.getInstance().encrypt(
                                    Tools.getInstance().getCorrectPasswordValueBasedOnConfigFile(
                                            password))));
                } else if (authMethodUsed.equals(Constants.SING_PASS_AUTH_METHOD)) {
                    lc = new LoginContext(authMethodUsed, new PassiveCallbackHandler(loginName, password));
                }

                lc.login();

                SimpleCredential pCredential = (SimpleCredential) lc.getSubject().getPublicCredentials()
                        .iterator().next();

                if (allowConcurrent == null) {
                    allowConcurrent = "0";
                }

                // Another user with the same subject id is still logged in
                if (!allowConcurrent.equals("1") && b_IsAccessOk
                        && disallowConcurrentLoginBySameUser() && lv != null
                        && (!lv.adhereToConcurrentLoginConstraints(lv.getSubjectID(loginName)))) {
                    nextURL = new StringBuffer().append(request.getContextPath()).append(
                            PropertiesManager.getPropertyAsString(Constants.ConfigPropertiesID,
                                    Constants.CONCURRENT_LOGIN_ERROR_PAGE, "Error")).toString();
                    b_IsAccessOk = false;
                }

                if (b_IsAccessOk && checkForAcctDisabled()
                        && !isAccountStatusActive(pCredential.getStatus())) {
                    nextURL = gotoAcctDisabledPage(request);
                    b_IsAccessOk = false;
                }

                // account not yet active
                if (b_IsAccessOk && checkForAcctActivationStatus() && pCredential.getEffectiveDate() != null
                        && pCredential.getEffectiveDate().after(new Date())) {
                    nextURL = new StringBuffer().append(request.getContextPath())
                            .append(
                                    PropertiesManager.getPropertyAsString(
                                            Constants.ConfigPropertiesID,
                                            Constants.ACCOUNT_NOT_READY_PAGE,
                                            "Error")).toString();
                    b_IsAccessOk = false;
                }

                // account expired
                if (b_IsAccessOk && checkForAcctExpired() && pCredential.getExpiryDate() != null
                        && pCredential.getExpiryDate().before(new Date())) {
                    nextURL = new StringBuffer().append(request.getContextPath()).append(
                            PropertiesManager.getPropertyAsString(Constants.ConfigPropertiesID,
                                    Constants.ACCOUNT_EXPIRED_PAGE, "Error")).toString();
                    b_IsAccessOk = false;
                }

                if (b_IsAccessOk && changePasswordOnFirstLogin() && lv != null
                        && lv.isPasswordANewPassword(loginName)) {
                    nextURL = new StringBuffer().append(request.getContextPath())
                            .append(
                                    PropertiesManager.getPropertyAsString(
                                            Constants.ConfigPropertiesID,
                                            Constants.CHANGE_PASSWORD_PAGE, "Error"))
                            .toString();
                    b_IsAccessOk = false;
                }

                int iMaxPwdLifespan = getMaxPasswordLifespanInDays();
                if (iMaxPwdLifespan > 0 && b_IsAccessOk && lv != null
                        && lv.needToChangePassword(loginName, iMaxPwdLifespan)) {
                    nextURL = new StringBuffer().append(request.getContextPath()).append(
                            PropertiesManager.getPropertyAsString(
                                    Constants.ConfigPropertiesID,
                                    Constants.CHANGE_PASSWORD_PAGE, "Error")).toString();
                    b_IsAccessOk = false;
                }

                // User has passed through the login phase successfully
                if (b_IsAccessOk && nextURL == null
                        && UserSessionInfoManager.getNewUserSessionInfo() instanceof UserSessionInfo) {

                    UserSessionInfo session_USI = new UserSessionInfo(pCredential.getSubjectId(),
                            ((SimplePrincipal) lc.getSubject().getPrincipals().iterator().next()).getName(),
                            pCredential.getFirstName(), pCredential.getLastName(), null, null,
                            request.getRemoteAddr());

                    session_USI.setLoginType("PaswordAuthMode");

                    if (lv != null) {
                        // A new session id, so that an id known before the login does not become its token
                        request.getSession(true);
                        String sJSessionID = request.changeSessionId();

                        // Save the USI to the data store so that the cookie can point to it
                        lv.setJSessionInfoToDataStore(sJSessionID, session_USI);

                        final Cookie pUSICookie = new Cookie(Constants.USI_Cookie, sJSessionID);

                        // negative age: the cookie lives until the browser is closed
                        pUSICookie.setMaxAge(-1);
                        // root path so that the cookie is passed to all files of the web application
                        pUSICookie.setPath("/");

                        response.addCookie(pUSICookie);
                    }

                    SessionManager.setSessionUSI(request, session_USI);

                    nextURL = SessionManager.getSessionSavedURL(request);
                    if (nextURL == null) {
                        nextURL = new StringBuffer().append(request.getContextPath()).append(
                                PropertiesManager.getPropertyAsString(
                                        Constants.ConfigPropertiesID,
                                        Constants.DEFAULT_PAGE, "Error"))
                                .toString();
                    }

                    SessionManager.removeSessionSavedURL(request, response);
                    response.flushBuffer();
                }
            }

        } catch (LoginException loginE) {
            currLoginAttamp += 1;

            lv.updateLoginAttemptsMade(loginName, currLoginAttamp);

            if (loginAttemptLimit > 0 && currLoginAttamp >= loginAttemptLimit && lv != null
                    && lockAccountAfterMaxFailedAttempts()) {
                lv.disableUserAccount(loginName);
                return gotoAcctDisabledPage(request);
            }

            return new StringBuffer().append(request.getContextPath()).append(
                    PropertiesManager.getPropertyAsString(Constants.ConfigPropertiesID,
                            Constants.LOGIN_ERROR_PAGE, "Error")).toString();
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Caught Exception(AuthorzationManager.getNextURL): ").append(
                    e).toString());
            e.printStackTrace();
            return nextURL;
        } finally {
            lv.close();
        }

        return nextURL;

    }

    /**
     * Overload of getNextURL which does not allow concurrent login.
     */
    public static String getNextURL(String loginName, String password, HttpServletRequest request,
            HttpServletResponse response) {
        return getNextURL(loginName, password, "0", request, response);
    }

    /**
     * check if account is active
     * 
     * @param dbState
     *            - Status of the user retrieved from the database
     * @return true if account is active
     */
    private static boolean isAccountStatusActive(String dbState) {
        boolean isActive = false;
        if (dbState.equals(AuthenticationManager.ACTIVE_STATUS_VALUE)) isActive = true;
        return isActive;
    }

    /**
     * 
     * @param request
     * @return URL of the account disabled page
     */
    private static String gotoAcctDisabledPage(HttpServletRequest request) {
        return new StringBuffer().append(request.getContextPath()).append(
                PropertiesManager.getPropertyAsString(Constants.ConfigPropertiesID,
                        Constants.ACCOUNT_DISABLED_PAGE, "Error")).toString();
    }

    /**
     * gets property from PropertiesManager, basically max valid days
     * 
     * @return max days valid
     */
    private static int getMaxPasswordLifespanInDays() {
        String maxDayString = PropertiesManager.getPropertyAsString(Constants.ConfigPropertiesID,
                Constants.MAX_PASSWORD_LIFESPAN_IN_DAYS, "0");
        if (maxDayString != null && maxDayString.length() > 0) {
            maxDayString = maxDayString.trim();
            int maxDay = Integer.parseInt(maxDayString);
            return maxDay;
        }
        return 0;
    }

    /**
     * check config file,
     * 
     * @param boolConstantToCheck
     *            key of the boolean setting, eg
     *            Constants.CHANGE_PASSWORD_ON_FIRST_LOGIN
     * @return true if the setting is "true"
     */
    private static boolean checkFromConfigFile(final String boolConstantToCheck) {
        String boolCheck = PropertiesManager.getPropertyAsString(Constants.ConfigPropertiesID,
                boolConstantToCheck, "ERROR");
        boolCheck = boolCheck.trim();
        Boolean newEvent = Boolean.valueOf(boolCheck);
        if (newEvent.booleanValue()) return true;
        return false;
    }

    /**
     * 
     * @return true if password should be checked for new password on first logon
     */
    private static boolean changePasswordOnFirstLogin() {
        return checkFromConfigFile(Constants.CHANGE_PASSWORD_ON_FIRST_LOGIN);
    }

    /**
     * 
     * @return true if account should be locked after max failed attempts
     */
    private static boolean lockAccountAfterMaxFailedAttempts() {
        return checkFromConfigFile(Constants.LOCK_ACCOUNT_AFTER_MAX_FAILED_ATTEMPTS);
    }

    /**
     * 
     * @return true if to check for account disabled
     */
    private static boolean checkForAcctDisabled() {
        return checkFromConfigFile(Constants.CHECK_FOR_ACCT_DISABLED);
    }

    /**
     * 
     * @return true if to check for account activation status
     */
    private static boolean checkForAcctActivationStatus() {
        return checkFromConfigFile(Constants.CHECK_FOR_ACCT_ACTIVATION_STATUS);
    }

    /**
     * 
     * @return true if to check for expired account status
     */
    private static boolean checkForAcctExpired() {
        return checkFromConfigFile(Constants.CHECK_FOR_ACCT_EXPIRED);
    }

    /**
     * 
     * @return true if concurrent login by the same user is disallowed
     */
    private static boolean disallowConcurrentLoginBySameUser() {
        return checkFromConfigFile(Constants.DISALLOW_CONCURRENT_LOGIN);
    }

    /**
     * checks the database if a record with that loginName exists
     * 
     * @param paramLoginName
     *            - a unique identification for the subject
     * @return true if the login name is valid
     */
    public static boolean isLoginNameValid(String paramLoginName) {
        boolean isLoginNameValid = false;
        AccessVerifier lv = AccessVerifierManager.getNewAccessVerifier();
        if (lv != null) try {
            isLoginNameValid = lv.isLoginNameValid(paramLoginName);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            lv.close();
        }
        return isLoginNameValid;
    }

    /**
     * get the challenge question stored for the subject
     * 
     * @param paramLoginName
     *            - unique identification for the subject
     * @return the challenge question, null if it cannot be obtained
     */
    public static String getChallengeQuestion(String paramLoginName) {
        String challengeQuestion = null;
        AccessVerifier lv = AccessVerifierManager.getNewAccessVerifier();
        if (lv != null) try {
            challengeQuestion = lv.getChallengeQuestion(paramLoginName);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            lv.close();
        }
        return challengeQuestion;
    }

    /**
     * generates a new password if the challenge answer is correct
     * 
     * @param paramLoginName
     *            - unique identification for the subject
     * @param paramChallengeAnswer
     *            - input received from end user
     * @return the new password, null if the answer is wrong
     */
    public static String getNewPasswordFromChallengeQuestion(String paramLoginName,
            String paramChallengeAnswer) {

        String newPassword = null;
        AccessVerifier lv = AccessVerifierManager.getNewAccessVerifier();
        if (lv != null) try {
            if (lv.isChallengeAnswerCorrect(paramLoginName, paramChallengeAnswer)) newPassword = lv
                    .generateNewPassword(paramLoginName);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            lv.close();
        }
        return newPassword;
    }

    /**
     * This method is used for the user to change his password during the first
     * login i.e. the case when we used his auto generated password to login.
     * 
     * @param loginName
     *            - unique identification for the subject which is going to
     *            login
     * @param oldPassword
     *            - the old auto generated password which we used to login
     * @param newPassword
     *            is the new password that the user is setting up.
     * @return boolean (either true or false depending on whether it is
     *         succesful.)
     * @throws Exception
     */
    public static boolean changePasswordUponFirstLogin(String loginName, String oldPassword,
            String newPassword) throws Exception {

        boolean isSuccessful = false;
        AccessVerifier lv = AccessVerifierManager.getNewAccessVerifier();
        if (lv != null) try {

            oldPassword = Tools.getInstance().getCorrectPasswordValueBasedOnConfigFile(oldPassword);
            newPassword = Tools.getInstance().getCorrectPasswordValueBasedOnConfigFile(newPassword);

            Tools.getInstance().checkIfPasswordMeetBasicPasswordCond(loginName, newPassword);

            if (lv.changePasswordUponFirstLogin(loginName, PasswordService.getInstance().encrypt(
                    oldPassword), PasswordService.getInstance().encrypt(newPassword),
                    "PasswordAuth", newPassword)) isSuccessful = true;

        } catch (Exception ex) {
            // rethrown so the caller can tell the user why the change failed
            throw new Exception(ex
                    .getLocalizedMessage());
        } finally {
            lv.close();
        }

        return isSuccessful;
    }

}
