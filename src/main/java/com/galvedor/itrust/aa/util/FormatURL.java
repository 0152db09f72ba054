package com.galvedor.itrust.aa.util;

import javax.servlet.http.HttpServletRequest;

public final class FormatURL {

	// gets a usable URL string from the request for saving.
	public synchronized String getSaveableURL(HttpServletRequest request) {
		StringBuffer requestURL = null;
		// This version of the method is only available for servlet 2.3 and up
		try {
			requestURL = request.getRequestURL();
		}
		// We'll have to use this alternate method if we're stuck with 2.2
		catch (java.lang.NoSuchMethodError e) {
			// the request URL comes without the parameters
			requestURL = getRequestURL(request);
		}

		// reattach the query string (parameters)
		requestURL = fixProtocol(requestURL, request);
		String queryString = request.getQueryString();
		if (queryString != null) {
			requestURL.append("?" + queryString);

		}

		return requestURL.toString();
	}

	// reconstructs the URL the user actually visited based on evidence in the
	// request.
	// We have to duplicate the behaviour of request.getRequestURL so we can use
	// request.isSecure() and request.getProtocol().
	// Parameters aren't included.
	private static StringBuffer getRequestURL(HttpServletRequest request) {
		String protocol = request.getProtocol();
		int serverPort = request.getServerPort();
		String port = ":" + serverPort;

		// for HTTP/1.1 the port should be suppressed if it's the default
		// like "http://myserver.example:80/"
		if (protocol.equals("HTTP/1.1")) {
			if (!request.isSecure() && serverPort == 80)
				port = "";
			else if (request.isSecure() && serverPort == 443)
				port = "";
		}

		return new StringBuffer(request.getScheme() + "://" + request.getServerName() + port + request.getRequestURI());
	}

	// this bit deals with incorrect protocol being returned in HTTP/1.1 port
	// 443 requests
	private static StringBuffer fixProtocol(StringBuffer URL, HttpServletRequest request) {

		// HTTP/1.1 port 443 requests return "http://" even though they should
		// say "https://"
		if (request.getProtocol().equals("HTTP/1.1") && request.isSecure() && URL.toString().startsWith("http://")) {
			URL.replace(0, 4, "https");
		}
		return URL;
	}

	private FormatURL() {
	}

	public synchronized static FormatURL getInstance() {
		if (instance == null) {
			return new FormatURL();
		} else
			return instance;
	}

	private static FormatURL instance;
}
