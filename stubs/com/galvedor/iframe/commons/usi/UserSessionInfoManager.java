/*
 * Stand-in for the missing framework (com.galvedor.iframe), written from this project's callers:
 * asks the session-info controller that iframe.properties names (usi.controller).
 */
package com.galvedor.iframe.commons.usi;

import com.galvedor.iframe.commons.config.DefaultIFrameProperties;

public class UserSessionInfoManager {

	public static IUserSessionInfo getNewUserSessionInfo() {
		String className = DefaultIFrameProperties.getPropertyAsString("usi.controller", null);
		try {
			IUserSessionInfoController controller = (IUserSessionInfoController) Class.forName(className)
					.getDeclaredConstructor().newInstance();
			return controller.getNewUserSessionInfo();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("No session-info controller " + className, e);
		}
	}
}
