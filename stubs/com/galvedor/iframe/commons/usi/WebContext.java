/*
 * Stand-in for the missing framework (com.galvedor.iframe), written from this project's callers:
 * the context of a web request.
 */
package com.galvedor.iframe.commons.usi;

import javax.servlet.http.HttpServletRequest;

public class WebContext implements IContext {

	private final HttpServletRequest request;

	public WebContext(HttpServletRequest request) {
		this.request = request;
	}

	public HttpServletRequest getRequest() {
		return request;
	}
}
