/*
 * Stand-in for the missing framework (com.galvedor.iframe), written from this project's callers:
 * the type of a user's session info.
 */
package com.galvedor.iframe.commons.usi;

public interface IUserSessionInfo {
}
