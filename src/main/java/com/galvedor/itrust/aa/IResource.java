package com.galvedor.itrust.aa;

/**
 * A resource checked by the AA, described by its resource, context and
 * servlet path.
 */
public interface IResource {

    public void setResourcePath(String paramPath);

    public String getResourcePath();

    public void setContextPath(String paramPath);

    public String getContextPath();

    public void setServletPath(String paramPath);

    public String getServletPath();
}
