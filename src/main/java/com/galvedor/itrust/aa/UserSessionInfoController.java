/*
 * Adapts the framework's session-info controller to UserSessionInfo: new instances start empty,
 * and existing ones are read from the HTTP session through SessionManager.
 */
package com.galvedor.itrust.aa;

import com.galvedor.iframe.commons.usi.IContext;
import com.galvedor.iframe.commons.usi.IUserSessionInfo;
import com.galvedor.iframe.commons.usi.IUserSessionInfoController;
import com.galvedor.iframe.commons.usi.WebContext;

import javax.servlet.http.HttpServletRequest;

public class UserSessionInfoController implements IUserSessionInfoController{

	@Override
	public IUserSessionInfo getNewUserSessionInfo() {
		return new UserSessionInfo();
	}

	@Override
	public IUserSessionInfo getExistingUserSessionInfo(IContext context) {
		UserSessionInfo existingUserSessionInfo = null;
		// Non-web contexts return null, as do requests lacking a session or stored info.
		if(context instanceof WebContext){
			HttpServletRequest httpRequest = ((WebContext)context).getRequest();
			existingUserSessionInfo = SessionManager.getSessionUSI(httpRequest);
		}
		return existingUserSessionInfo;
	}

}
