/*
 * Stand-in for the missing framework (com.galvedor.iframe), written from this project's callers:
 * what makes and finds a user's session info.
 */
package com.galvedor.iframe.commons.usi;

public interface IUserSessionInfoController {

	IUserSessionInfo getNewUserSessionInfo();

	IUserSessionInfo getExistingUserSessionInfo(IContext context);
}
