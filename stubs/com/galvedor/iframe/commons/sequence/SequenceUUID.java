/*
 * Stand-in for the missing framework (com.galvedor.iframe), written from this project's callers:
 * unique ids as text.
 */
package com.galvedor.iframe.commons.sequence;

import java.util.UUID;

public class SequenceUUID {

	public String getUUID() {
		return UUID.randomUUID().toString();
	}
}
