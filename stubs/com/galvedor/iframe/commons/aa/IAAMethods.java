/*
 * Stand-in for the missing framework (com.galvedor.iframe), written from this project's callers:
 * the type of the AA methods that other products call by reflection.
 */
package com.galvedor.iframe.commons.aa;

public interface IAAMethods {
}
