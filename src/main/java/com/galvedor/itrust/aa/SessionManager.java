package com.galvedor.itrust.aa;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * <p> The class handles session related objects    
 */
public final class SessionManager
{
	/**
	 * Only static helpers; the class is not meant to be instantiated.
	 */
	private SessionManager() {}
	
	/**
	 * Get the User session information.
	 * @param httpRequest The HttpRequest object from which to calculate the session information
	 * @return <code>UserSessionInfo</code> The user session information. Return null if the UserSessionInfo
	 * is not found in the session.
	 */
	public static UserSessionInfo getSessionUSI(HttpServletRequest httpRequest)
	{
		HttpSession theSession = null;
		
		if (httpRequest != null)
		{
			// Passing false means a lookup never creates a session for a request that has none.
			theSession = httpRequest.getSession(false);	
		}
		
		if(theSession != null)
		{
			UserSessionInfo theUserSessionInfo = ((UserSessionInfo)theSession.getAttribute(UserSessionInfo.USER_SESSION_INFO));
			if(theUserSessionInfo == null)
			{
				return null;
			}
			else
			{
				return theUserSessionInfo;
			}
		}
		else
		{
			return null;
		}

	}
	
	/**
	 * Set the User session information.
	 * @param httpRequest The HttpRequest object from which to calculate the session information
	 * @param theUserSessionInfo The UserSessionInfo object to be saved in session
	 * @return <code>boolean</code> Whether or not the object was saved in session successfully
	 */
	 public static boolean setSessionUSI(HttpServletRequest httpRequest, UserSessionInfo theUserSessionInfo)
	 {
	 	boolean succeeding = false;
		HttpSession theSession;
		// Passing true creates a session when none exists, so there is always a session to store
		// into.
		theSession = httpRequest.getSession(true);
		if(theSession != null)
		{
		 	theSession.setAttribute(UserSessionInfo.USER_SESSION_INFO, theUserSessionInfo);
	 		succeeding = true;
		}
	  return(succeeding);
	 }
	 
	 /**
	  * Stamps the session user info with the current time. A user info object must already be in
	  * the session.
	  */
	 public static void updateSessionUSITimestamp(HttpServletRequest httpRequest)
	 {
	 	UserSessionInfo usi = getSessionUSI(httpRequest);
	 	Date curTime = new Date();
	 	usi.setLastAccessDate(new Timestamp(curTime.getTime()));
	 }
	 
	
	/**
	 * Get the logged on user ID from the session
	 * @param  httpRequest The HttpRequest object from which to calculate the session information 
	 * @return<code>String</code> The user ID. Return null if a session or a user ID is not found.
	 */
	public static String getSubjectIDFromSessionUSI(HttpServletRequest httpRequest)
	{  
	  UserSessionInfo theUserSessionInfo = getSessionUSI(httpRequest); // get the UserSessionInfo
	  if(theUserSessionInfo != null)
	  {
	  	return theUserSessionInfo.getUserId(); // return the subjectID
	  }
	  else
	  {
	  	return null;
	  }
	}

	/**
	 * Get the logged on user's full name from the session
	 * @param httpRequest The HttpRequest object from which to calculate the session information 
	 * @return <code>String</code> The user Full Name (first name then last)  Return null if a session is not found.
	 */
	public static String getFullNameFromSessionUSI(HttpServletRequest httpRequest)
	{
		UserSessionInfo theUserSessionInfo = getSessionUSI(httpRequest); // get the UserSessionInfo
		if(theUserSessionInfo != null)
		{
			return (theUserSessionInfo.getUserFirstName() + " " + theUserSessionInfo.getUserLastName());
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Stores the URI of the current request in a browser cookie.
	 * @param  httpRequest The HttpRequest object from which to extract the URL 
	 * @param  httpResponse The HttpResponse object to add cookie to
	 */
	public static void setSessionSavedURL(HttpServletRequest httpRequest, HttpServletResponse httpResponse)
	{
		Cookie theCookie;    	
		theCookie = new Cookie("AA_Saved_URL",httpRequest.getRequestURI());
		// Max age -1 keeps the cookie only until the browser closes. Path "/" sends it back for
		// every path on the host.
		theCookie.setMaxAge(-1);
		theCookie.setPath("/");
		httpResponse.addCookie(theCookie);
	}
	
	/**
	 * Returns the URL saved in the browser cookie by {@link #setSessionSavedURL}.
	 * @param  request A HttpServletRequest object
	 * @return <code>String</code> The saved URL, or null if none is found
	 */
	public static String getSessionSavedURL(HttpServletRequest request)
	{
		String theSavedURL = null;
		Cookie[] theAACookies = null;
        
		if(request != null)
		{
			theAACookies = request.getCookies();	
		}
	    
		if((theAACookies != null) && (theAACookies.length >0))
		{
			for (int i=0;i<theAACookies.length;i++)
			{
				Cookie aCookie = theAACookies[i];
				// If several cookies share this name, the last one in the request wins.
				if ("AA_Saved_URL".equals(aCookie.getName()))
				{
					theSavedURL = aCookie.getValue();
				}
			}
		}	
    	return theSavedURL;
    }
      
    /**
	 * Tells the browser to delete the saved URL cookie found in the request
	 * @param request A HttpServletRequest object
	 * @param response The HttpServletResponse object to add the expired cookie to
	 */
	public static void removeSessionSavedURL(HttpServletRequest request, HttpServletResponse response)
	{
		Cookie[] theAACookies = null;
		if(request != null)
		{
			theAACookies = request.getCookies();
		}
	    
		if((theAACookies != null) && (theAACookies.length >0))
		{
			for (int i=0;i<theAACookies.length;i++)
			{
				Cookie aCookie = theAACookies[i];
				if ("AA_Saved_URL".equals(aCookie.getName()))
				{
					aCookie.setMaxAge(0);
					aCookie.setPath("/");
					response.addCookie(aCookie);
				}
			}
		}
	}
	
	/**
	 * Set the list of subject roles in the session 
	 * @param httpRequest the HttpRequest object 
	 * @param subjectRoles The list of subject roles to save in session
	 */
	public static void setSessionListOfSubjectRoles(HttpServletRequest httpRequest, List subjectRoles)
	{  
		UserSessionInfo theUserSessionInfo = getSessionUSI(httpRequest); // get the UserSessionInfo
		if(theUserSessionInfo != null)
		{
			theUserSessionInfo.setUserRoles(subjectRoles);
			// The same object is stored again under the same key. A session exists here, since the
			// user info was just read from it.
			setSessionUSI(httpRequest,theUserSessionInfo); 
		}
	}

	/**
	 * Returns the list of the user's in session user's roles.
	 * @param httpRequest the HttpRequest object 
	 * @return <code>List</code> The user list of roles. Return null if a UserSessionInfo or a user list of roles is not found.
	 */
	public static List getSessionListOfSubjectRoles(HttpServletRequest httpRequest)
	{
		UserSessionInfo theUserSessionInfo = getSessionUSI(httpRequest); // get the UserSessionInfo
		if(theUserSessionInfo == null)
		{
			return null;
		}
		else
		{
			List theSubjectSessionRoles = theUserSessionInfo.getUserRoles();
			return theSubjectSessionRoles;
		}	
	}
	
	/**
	 * Resets the list of user's roles in the session 
	 * @param httpRequest the HttpRequest object 
	 */
	public static void resetSessionListOfSubjectRoles(HttpServletRequest httpRequest) 
	{
		UserSessionInfo theUserSessionInfo = getSessionUSI(httpRequest); // get the UserSessionInfo
		if(theUserSessionInfo != null)
		{  
			if (theUserSessionInfo.getUserRoles() != null) {
				// Roles go back to null, which the role checks in UserSessionInfo treat as having
				// no roles.
				theUserSessionInfo.setUserRoles(null);
			}
		}
	}
	
	/**
	 * Returns the value of the JSESSIONID from a cookie
	 * @param request The HTTPServletRequest from where to get the cookies from
	 * @return <code>String</code> the session id
	 */
	public static String getJSessionID(HttpServletRequest request)
	{
		// Returns null when no JSESSIONID cookie is sent. If the name repeats, the last match
		// wins.
		String theJSessionID = null;
		Cookie[] theCookies = null;
		String expectedCookieName = "JSESSIONID";
	    
		if(request != null)
		{
			theCookies = request.getCookies();	
		}
		if((theCookies != null) && (theCookies.length >0))
		{
			for (int i=0;i<theCookies.length;i++)
			{
				Cookie aCookie = theCookies[i];
				if (expectedCookieName.equals(aCookie.getName()))
				{
					theJSessionID = aCookie.getValue();
				}
			}
		}
		return theJSessionID;	
	}
	
	/**
	 * Invalidate the session
	 * @param request The HTTPServletRequest
	 */
	public static void InvalidateSession(HttpServletRequest request)
	{
		// Only an existing session is touched. The session itself stays valid; only the user info
		// attribute is dropped. Under the servlet API, the null passed to setSessionUSI also
		// removes the attribute.
		HttpSession session = request.getSession(false);
		if(session != null){
			session.removeAttribute("AA_UserSessionInfo");
			SessionManager.setSessionUSI(request, null);
		}
	}
}  // end of class
