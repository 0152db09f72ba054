package com.galvedor.itrust.aa;

import com.galvedor.itrust.aa.util.Tools;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class is meant to be used by the UI tag library to verify if
 * each menu item it tries to show up in the final screen is authorized to do so
 */
public class MenuValidator
{

	private HttpServletRequest hReq = null;
	private HttpServletResponse hRes = null;
	
	/**Constructor. Typically used when working with the JSP tag library
	 * @param hReq The Http request 
	 */
	public MenuValidator(HttpServletRequest hReq)
	{
		this.hReq = hReq;
	}

	/**Constructor. Typically used when working with the JSP tag library
	 * @param hReq The Http request 
	 * @param hRes The Http response 
	 */
	public MenuValidator(HttpServletRequest hReq,HttpServletResponse hRes)
	{
		this.hReq = hReq;
		this.hRes = hRes;
	}

	
	/**Checks if a Resource is allowed access for the User (via the HttpRequest passed in the constructor)
	 * @param uri The request to be checked
	 * @return <code>true</code> if the resource is allowed access, <code>false</code> if not
	 */
	public boolean isResourceAllowed(String uri)
	{
		// The result defaults to deny. It stays false when no verifier is obtained, when the
		// cookie check fails, or when the session has no user info or no roles.
		boolean result = false;
		AccessVerifier av = null;
		av = AccessVerifierManager.getNewAccessVerifier();
		if (av != null)
		{
			if(av.isResourceProtected(uri))
			{
				// If the cookie is invalid on a protected resource, this check clears the session
				// user info as a side effect and denies the resource.
				if (Tools.getInstance().isCookieValid(hReq))
				{
					UserSessionInfo usi = SessionManager.getSessionUSI(hReq);
					if(usi != null)
					{
						List roles = usi.getUserRoles();
						if (roles != null)
						{
							result = av.isRoleAuthorized(roles, uri);			
						}
					}
				}
				else
				{
					SessionManager.InvalidateSession(hReq);
				}
			}
			else
			{
				// An unprotected resource is allowed without looking at the cookie or the session.
				result = true;
			}
		}
		if (av != null) av.close();
		av = null;
		return result;
	}
	
	/**
	 * Checks which of the resources passed in are allowed for the UserSessionInfo provided (take note: the results 
	 * are returned in its incoming order)
	 * 
	 *@param uriCollection The resources to be checked
	 *@return The authorization results of the checking operation (in its incoming order)
	 */
	public boolean[] areTheseResourcesAllowed(java.util.List uriCollection)
	{
		if(uriCollection == null){
			return null;
		}
		boolean[] result = new boolean[uriCollection.size()];
		List roles = null;
		AccessVerifier av = null;
		HashMap uriMap = new HashMap();
		// Roles are resolved once for the whole batch. If the cookie is invalid, the session user
		// info is cleared and roles stay null, so every protected entry below becomes false.
		if (Tools.getInstance().isCookieValid(hReq))
		{
			UserSessionInfo usi = SessionManager.getSessionUSI(hReq);
			if(usi != null)
			{
				roles = usi.getUserRoles();
			}
		}
		else
		{
			SessionManager.InvalidateSession(hReq);
		}
			
		av = AccessVerifierManager.getNewAccessVerifier();
		if (av != null)
		{
			// This replaces the array allocated above. Its entries mean "protected" until the loop
			// turns them into allowed/denied values.
			result = av.areTheseResourcesProtected(uriCollection);
			for(int i = 0; i < uriCollection.size(); i++)
			{
				if(result[i])
				{
					if(roles != null)
					{
						// Map keys are list positions, so the batch answer can be written back to
						// the same index. For example, with three URIs where only index 2 is
						// protected, the map sent is {2 -> third URI}.
						uriMap.put(new Integer(i), (String)uriCollection.get(i));
					}
					else
					{
						result[i] = false;
					}
				}
				else
				{
					result[i] = true;
				}
			}
			// The batch role check is skipped when no protected entry needs one.
			if(uriMap.size() > 0)
			{
				HashMap authorizedResources = null;
				int key;
				authorizedResources = av.areRolesAuthorizedForTheseResources(roles, uriMap);
				Iterator it = authorizedResources.keySet().iterator();
				while(it.hasNext())
				{
					key = ((Integer)it.next()).intValue();
					if(((Boolean)authorizedResources.get(new Integer(key))).booleanValue())
					{
						result[key] = true;	
					}
					else
					{
						result[key] = false;
					}
				}
			}
		}
		if (av != null) av.close();
		av = null;
		
		return result;
	}

	/**
	 *List all groups of the given subject
	 * 
	 *@param subjectID The subjectID for the group to list
	 *@return The groups list
	 */		
	public List getAllGroupsOfSubject(String subjectID)
	{
		List result = null;
		AccessVerifier av = null;
		av = AccessVerifierManager.getNewAccessVerifier();
		if(av != null)
		{
			result = av.getAllGroupsOfSubject(subjectID);
		}
		if (av != null) av.close();
		av = null;
		return result;
	}
		
} // end class
