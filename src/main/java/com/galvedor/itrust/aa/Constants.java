package com.galvedor.itrust.aa;

/**
 * Constants used by the AA, mostly keys of the configuration properties.
 */
public interface Constants {

    // Session attribute key of the saved URL
    public static final String SESSION_SAVED_URL = "AA_Saved_URL";

    public static final String USER_SESSION_INFO = "AA_UserSessionInfo";

    public static final String USI_Cookie = "AA_JSessionInfo_Cookie";

    public static final String PFW_ID_USED = "global.pfwId";

    public static final String Resource2RoleCacheKey = "iTrust_Resource2RoleCacheKey";

    public static final String ConfigPropertiesID = "iTrust_ConfigPropertiesID";

    public static final String SQLStatePropertiesID = "iTrust_SQLStatePropertiesID";

    // A key value to use to retrieve the cache information for the list of
	// unprotected resources
    public static final String UnprotectedCacheKey = "iTrust_UnprotectedCacheKey";

    public static final String ConfigPropertiesFilePath = "itrust-config";

    /**
     * To signify whether the resource path entered is URI Mapping or any
     * other format eg. in the case of jsp
     */
    public static final String URI_RESOURCE_TYPE = "URI";

    public static final String JSP_TAG_RESOURCE_TYPE = "JSP_TAG";

    public static final String RESOURCE_TYPE_DIVIDER = "|";

    // URL of the web page that shall be displayed upon erroneous login
    public static final String LOGIN_ERROR_PAGE = "LoginErrorPage";

    public static final String LOGIN_PAGE = "LoginPage";

    public static final String LOGOUT_PAGE = "LogoutPage";

    // URL of the web page that shall be displayed if the account of the login
    // name is disabled
    public static final String ACCOUNT_DISABLED_PAGE = "AccountDisabledPage";

    // URL of the web page that shall be displayed if the account of the login
    // name is not ready
    public static final String ACCOUNT_NOT_READY_PAGE = "AccountNotReadyPage";

    // URL of the web page that shall be displayed if the account of the login
    // name has expired
    public static final String ACCOUNT_EXPIRED_PAGE = "AccountExpiredPage";

    // URL of the web page that shall be displayed after a successful login
    public static final String DEFAULT_PAGE = "DefaultPage";

    // Indicates whether status of user shall be checked
    public static final String CHECK_FOR_ACCT_DISABLED = "CheckForAcctDisabled";

    // Indicates whether activation status of user's account shall be checked
    public static final String CHECK_FOR_ACCT_ACTIVATION_STATUS = "CheckForAcctActivationStatus";

    // Indicates whether expiry status of user's account shall be checked
    public static final String CHECK_FOR_ACCT_EXPIRED = "CheckForAcctExpired";

    // URL of the web page that shall be displayed if the user shall be
	// required to change his password
    public static final String CHANGE_PASSWORD_PAGE = "ChangePasswordPage";

    // Used for concurrent login control: if ON, any second login attempt made
	// using the same subject ID is disallowed
    public static final String DISALLOW_CONCURRENT_LOGIN = "DisallowConcurrentLoginBySameUser";

    // URL of the web page that shall be displayed upon an attempt to login of a
	// subject id that has already logged in
    public static final String CONCURRENT_LOGIN_ERROR_PAGE = "ConcurrentLoginErrorPage";

    public static final String IMPROPER_LOGOUT_WAIT_TIME_IN_MIN = "ImproperLogoutWaitTimeInMin";

    // max minutes of inactivity after which a session is no longer active
    public static final String MAX_INACTIVE_DURATION_IN_MIN = "MaxInactiveDurationInMin";

    public static final String DATA_SOURCES_IN_USE = "DataSourcesInUse";

    public static final String MAX_GROUP_DEPTH = "MaxGroupDepth";

    // Indicates whether to delete record even tho the record is being
	// referenced
    public static final String DELETE_RECORD_EVEN_THOUGH_IT_IS_BEING_REF =
    "DeleteRecordsEvenThoughItIsBeingReferenced";

    // Indicates whether the DB server shld make use of its cascade feature to
	// help to cascade delete the various references
    public static final String MAKE_USE_OF_DBSERVER_CASCADING_FEATURE = "MakeUseOfDBServerCascadingFeature";

    public static final String LOG_LOGIN_ATTEMPT = "LogPasswordAttempts";

    public static final String LOCK_ACCOUNT_AFTER_MAX_FAILED_ATTEMPTS = "LockAccountAfterMaxFailedAttempts";

    public static final String MAX_LOGIN_ATTEMPTS = "MaxLoginAttempts";

    public static final String CHANGE_PASSWORD_ON_FIRST_LOGIN = "ChangePasswordOnFirstLogin";

    public static final String MAX_PASSWORD_LIFESPAN_IN_DAYS = "MaxPasswordLifespanInDays";

    public static final String MAX_NO_OF_OLD_PASSWORD_TO_BE_STORED = "MaxNoOfOldPasswordToBeStored";

    public static final String ABLE_TO_REUSE_OLD_PASSWORD = "AbleToReuseOldPasswords";

    public static final String ALLOW_PASSWORD_SAME_AS_LOGIN_ID = "AllowPasswordSameAsLoginID";

    public static final String USE_PASSWORD_DICTIONARY = "UsePasswordDictionary";

    public static final String PASSWORD_DICTIONARY_LIST = "PasswordDictionaryList";

    public static final String MIN_PASSWORD_LENGTH = "MinPasswordLength";

    public static final String MAX_PASSWORD_LENGTH = "MaxPasswordLength";

    public static final String MIN_NO_OF_ALPHABETS_IN_PASSWORD = "MinNoOfAlphabetsInPassword";

    public static final String MIN_NO_OF_DIGITS_IN_PASSWORD = "MinNoOfDigitsInPassword";

    public static final String MAX_NO_OF_OCCURENCE_ALLOWED_FOR_EACH_DIGIT_OR_ALPHABET =
    "MaxNoOfOccurenceAllowedForEachDigitOrAlphabet";

    public static final String AUTH_METHOD_USED = "AuthMethodUsed";

    public static final String PASSWORD_TYPE = "PasswordType";

    public static final String ACM_DATE_FORMAT = "ACMDateFormat";

    public static final String AUTHORIZATION_MODE = "AuthorizationMode";

    public static final String SING_PASS_AUTH_METHOD = "SingPassAuthMethod";

    public static final String PASSWORD_AUTH_METHOD = "PasswordAuthMethod";

}
