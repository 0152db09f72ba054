/*
 * Stand-in for the missing framework (com.galvedor.iframe), written from this project's callers:
 * the context in which a session info is looked up.
 */
package com.galvedor.iframe.commons.usi;

public interface IContext {
}
