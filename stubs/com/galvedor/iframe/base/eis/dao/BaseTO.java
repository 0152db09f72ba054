/*
 * Stand-in for the missing framework (com.galvedor.iframe), written from this project's callers:
 * the base of the transfer objects.
 */
package com.galvedor.iframe.base.eis.dao;

public class BaseTO {
}
