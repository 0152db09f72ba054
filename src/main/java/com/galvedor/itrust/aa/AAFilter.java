package com.galvedor.itrust.aa;

import com.galvedor.iframe.commons.logging.Logger;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.GenericFilter;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * AAFilter uses AA Architecture of iTrust to determine whether the request sent to the webserver should be / would be
 * allowed to proceed further.
 * @param ServletRequest
 * @param ServletResponse
 * @param chain
 * @return The original resource is returned or forwarded to the appropriate error pages based on the validation logic
 * implemented.<br>
 * The logic basically comes up with the following routes:<br>
 * <ul>
 *   <li>Original Page => Returned</li>
 *   <li>Login Page => Page prompting the subject for the username and password is displayed</li>
 *   <li>Concurrent Login Error Page => Page displaying that concurrent Logins by the Same
 *          User are not allowed is displayed</li>
 *   <li>Foribidden is displayed=> 403 Error Forbidden is sent to the Webserver</li>
 * </ul>
 */
public class AAFilter extends GenericFilter {

  private String loginPage                  = null ;
  private String logoutPage                 = null ;
  private String sAuthMethodUsed            = null ;
  private String sSingPassReturnURL         = null ;
  private String concurrentLoginErrorPage   = null ;

  //Logger
  private static transient Logger log = Logger.getLogger(AAFilter.class);
  //Different destinations that the AAFilter will redirect the USer to
  private static final int GO_TO_ORIGINAL_PAGE          = 0;
  private static final int GO_TO_LOGIN_PAGE             = 1;
  private static final int GO_TO_FORBIDDEN_PAGE         = 2;
  private static final int GO_TO_CONCURRENT_LOGIN_PAGE  = 3;
  private static final int GO_TO_LOGOUT_PAGE            = 4;
  //Destination of the request in hand, one per thread: the container shares the filter between requests
  ThreadLocal<Integer> NextActionToPerform = ThreadLocal.withInitial(() -> GO_TO_ORIGINAL_PAGE);

  public void doFilter( ServletRequest req, ServletResponse res, FilterChain chain)
  throws IOException, ServletException {
    IResource resource = new URLResource( (HttpServletRequest) req);
    HttpServletRequest httpRequest    = (HttpServletRequest)req;
    HttpServletResponse httpResponse  = (HttpServletResponse)res;

    AuthorizationManager authManager = new AuthorizationManager(httpRequest, httpResponse);

    try{
      this.loginPage  = authManager.getLoginPageURL() ;
      this.logoutPage = authManager.getLogoutPageURL();
      this.sAuthMethodUsed = authManager.getAuthMethodUsed();
      this.sSingPassReturnURL = authManager.getSingPassReturnURL();
      this.concurrentLoginErrorPage = authManager.getConcurrentLoginErrorPage();
      if ( authManager.isResourceProtected(resource)){
        validateProtectedResource(authManager, resource, httpRequest, httpResponse);
      } else {
        validateUnprotectedResource(authManager, resource, httpRequest);
      }
    } catch(Exception ex){
      ex.printStackTrace();
      NextActionToPerform.set(this.GO_TO_LOGIN_PAGE);
      authManager.logout() ;
    }

    try{
        switch (NextActionToPerform.get()){
          case GO_TO_ORIGINAL_PAGE: chain.doFilter(req, res);
                    break;//Do nothing but pass the request to Destination URL
          case GO_TO_LOGIN_PAGE: if ( httpResponse.encodeRedirectURL(resource.getContextPath() + this.loginPage) != null )
                    { httpResponse.sendRedirect(httpResponse.encodeRedirectURL(resource.getContextPath() + this.loginPage)); break; }
                    else { httpResponse.sendRedirect(resource.getContextPath() + this.loginPage); break; }
          case GO_TO_FORBIDDEN_PAGE: SessionManager.removeSessionSavedURL(httpRequest, httpResponse);
                    httpResponse.sendError(HttpServletResponse.SC_FORBIDDEN); break;
          case GO_TO_CONCURRENT_LOGIN_PAGE: if ( httpResponse.encodeRedirectURL(resource.getContextPath() + this.concurrentLoginErrorPage) != null )
                    { httpResponse.sendRedirect(httpResponse.encodeRedirectURL(resource.getContextPath() + this.concurrentLoginErrorPage)); break; }
                    else { httpResponse.sendRedirect(resource.getContextPath() + this.concurrentLoginErrorPage); break; }
          case GO_TO_LOGOUT_PAGE: if ( httpResponse.encodeRedirectURL(resource.getContextPath() + this.logoutPage) != null )
                    { httpResponse.sendRedirect(httpResponse.encodeRedirectURL(resource.getContextPath() + this.logoutPage)); }
                    else { httpResponse.sendRedirect(resource.getContextPath() + this.logoutPage); }
                    authManager.logout();
                    break;
          default:  break;
        }
    } catch(IOException ex){
      throw ex;
    } catch(ServletException ex){
      throw ex;
    } catch(Exception ex){
      ex.printStackTrace();
    } finally {
      authManager.close() ;
      authManager = null ;
    }
  }

  /**
   * Validates the Protected resourec being accessed.<br>
   * @param authManager
   * @param resource
   * @param request
   * @param response
   */
  private void validateProtectedResource(AuthorizationManager authManager, IResource resource, HttpServletRequest request, HttpServletResponse response){
    //Attempt to accces a protected Site when the user has already logged in
    if ( authManager.isUSIinMemory() ){
      if ( authManager.isCookieValid()){
        authManager.updateSessionUSIInfo();
        if (authManager.isRoleAuthorized(resource)){
          if (log.isInfoEnabled()) {
            log.info("Subject is Authorized");
          }
          NextActionToPerform.set(this.GO_TO_ORIGINAL_PAGE);
        } else {
          if (log.isInfoEnabled()) {
            log.info("Subject is Authenticated but not Authorized");
          }
          NextActionToPerform.set(this.GO_TO_FORBIDDEN_PAGE);
        }
      } else {
        NextActionToPerform.set(this.GO_TO_CONCURRENT_LOGIN_PAGE);
        SessionManager.InvalidateSession(request);
        SessionManager.setSessionSavedURL(request,response);
      }
    } else if ( authManager.ableToGenerateUSIFromCookie() ){
      //USI is not in Memory but can be generated from cookies
      if (log.isInfoEnabled()) {
        log.info("New USI generated from Cookies, When accessing a protected Site");
      }
      authManager.updateSessionUSIInfo();
      if ( authManager.isRoleAuthorized(resource)){
        //Authorized
        if (log.isInfoEnabled()) {
          log.info("Subject is Authorized");
        }
        NextActionToPerform.set(this.GO_TO_ORIGINAL_PAGE);
      } else {
        if (log.isInfoEnabled()) {
          log.info("Subject is Authenticated but not Authorized");
        }
        NextActionToPerform.set(this.GO_TO_FORBIDDEN_PAGE);
      }
    } else {
      //USI is not in Memory and USI cannot be generated from cookies.
      NextActionToPerform.set(this.GO_TO_LOGIN_PAGE);
      SessionManager.setSessionSavedURL(request,response);
    }
  }

  /**
   * Validates the unprotected resource being accessed.<br>
   * @param authManager
   * @param resource
   * @param request
   */
  private void validateUnprotectedResource(AuthorizationManager authManager, IResource resource, HttpServletRequest request){
    NextActionToPerform.set(this.GO_TO_ORIGINAL_PAGE);
    if ( !request.getRequestURI().equals(resource.getContextPath() + this.loginPage)  ){
      //Attempt to accces a unprotected Site when the user has already logged in
      //In this case, the USI should be updated in Memory.
      if ( authManager.isUSIinMemory() ){
        if ( authManager.isCookieValid()){
          authManager.updateSessionUSIInfo();
        } else {
          SessionManager.InvalidateSession(request);
        }
      } else if ( authManager.ableToGenerateUSIFromCookie() )
      {
        //This is done only for those accessing for a page which is not the logOffPage
        if ( !request.getRequestURI().equals(resource.getContextPath() + this.logoutPage)  ){
          //USI would be generated from valid cookies
          authManager.updateSessionUSIInfo();
          if (log.isInfoEnabled()) {
            log.info("USI generated from Cookies, While accessing a unprotected Site");
          }
        }
      }
    }

    if ( request.getRequestURI().equals(resource.getContextPath() + this.logoutPage) ){
      if (log.isInfoEnabled()) {
        log.info("Attempting to Logout");
      }
      authManager.logout();
      NextActionToPerform.set(this.GO_TO_ORIGINAL_PAGE);
    }
  }

}
