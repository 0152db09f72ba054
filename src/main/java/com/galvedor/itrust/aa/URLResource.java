package com.galvedor.itrust.aa;

import javax.servlet.http.HttpServletRequest;

/**
 * The resource of a web request: its resource path is the request URI, which
 * begins with the context root, as in /iTrust/main/welcome.do.
 */
public class URLResource implements IResource {

    private String resourcePath = null;

    private String contextPath = null;

    private String servletPath = null;

    public URLResource(HttpServletRequest request) {
        this.resourcePath = request.getRequestURI();
        this.contextPath = request.getContextPath();
        this.servletPath = request.getServletPath();
    }

    public void setResourcePath(String paramPath) {
        this.resourcePath = paramPath;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public void setContextPath(String paramPath) {
        this.contextPath = paramPath;
    }

    public String getContextPath() {
        return contextPath;
    }

    public void setServletPath(String paramPath) {
        this.servletPath = paramPath;
    }

    public String getServletPath() {
        return servletPath;
    }
}
