/*
 * Stand-in for the missing framework (com.galvedor.iframe), written from this project's callers:
 * the data access exception, whose message is the message key or the cause's message.
 */
package com.galvedor.iframe.base.eis.dao;

import com.galvedor.iframe.commons.i18n.Message;

public class DAOException extends Exception {

	public DAOException(Message message) {
		super(message.getKey());
	}

	public DAOException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
