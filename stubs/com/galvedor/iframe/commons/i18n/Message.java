/*
 * Stand-in for the missing framework (com.galvedor.iframe), written from this project's callers:
 * a message named by its key.
 */
package com.galvedor.iframe.commons.i18n;

public class Message {

	private final String key;

	public Message(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
