/*
 * Stand-in for the missing framework (com.galvedor.iframe), written from this project's callers:
 * the list type that AATmpTO holds; the project reads none of its members.
 */
package com.galvedor.iframe.commons.datastruct;

public class KeyValueTypeList {
}
