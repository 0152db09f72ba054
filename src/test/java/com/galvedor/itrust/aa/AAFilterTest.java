/*
 * Runs AAFilter in front of three test servlets inside an embedded Jetty server on a loopback
 * port, and drives it over real HTTP. The client keeps cookies and does not follow redirects. The
 * server starts once for the whole class, and each test first resets the shared test data through
 * TestSupport. Tests therefore depend only on that reset state and on the settings they change
 * themselves. A login is a GET that opens the HTTP session, then a POST whose body is the next URL
 * picked by AuthenticationManager. The page servlets print what the AA helpers report, so
 * assertions read those answers from the response body.
 */
package com.galvedor.itrust.aa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galvedor.iframe.commons.usi.WebContext;
import com.galvedor.itrust.aa.util.FormatURL;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;

import javax.servlet.DispatcherType;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * AAFilter in a servlet container, with a login page that calls AuthenticationManager.getNextURL
 * and plain pages elsewhere, used through an HTTP client that keeps cookies. The web application
 * lies at /app; the settings' pages are relative to it.
 */
public class AAFilterTest {

	/**
	 * Shared by every test; created and started in startServer, stopped in stopServer.
	 */
	private static Server server;

	/**
	 * Scheme, loopback host and the port Jetty actually bound; every Browser request and every
	 * expected Location header is built on it.
	 */
	private static String base;

	/** The login page: a GET opens the HTTP session, a POST logs in and answers the next URL. */
	public static class LoginServlet extends HttpServlet {
		protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
			// Creating the session here gives the browser a JSESSIONID before the POST, so a test
			// can show that logging in replaces it.
			request.getSession(true);
			response.getWriter().print("login form");
		}

		protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
			// The whole body of the response is the URL returned here, which is what Browser.login
			// hands back to the tests.
			String nextURL = AuthenticationManager.getNextURL(request.getParameter("loginName"),
					request.getParameter("password"), request, response);
			response.getWriter().print(nextURL);
		}
	}

	/** Every other page: its path, the user's full name, the URL to save and whether the session is active; ?fail=1 fails it. */
	public static class PageServlet extends HttpServlet {
		protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
			// Lets a test check that an exception thrown behind the filter still ends as a 500
			// response.
			if (request.getParameter("fail") != null) {
				throw new ServletException("the page failed");
			}
			PrintWriter out = response.getWriter();
			// Built per request from the request and response, asked one question and closed
			// before the rest of the page is written.
			AuthorizationManager authManager = new AuthorizationManager(request, response);
			out.println("active=" + authManager.isSessionStillActive());
			authManager.close();
			out.println("page=" + request.getRequestURI());
			out.println("user=" + SessionManager.getFullNameFromSessionUSI(request));
			// The test expects an absolute URL here, with scheme, host, port, path and query
			// string.
			out.println("saveable=" + FormatURL.getInstance().getSaveableURL(request));
		}
	}

	/** A protected page that asks the menu checks and the session-info controller. */
	public static class InfoServlet extends HttpServlet {
		protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
			PrintWriter out = response.getWriter();
			MenuValidator menu = new MenuValidator(request, response);
			// For the logged-in subject the test expects the main page to be allowed and the admin
			// page refused.
			out.println("allowed=" + menu.isResourceAllowed("/app/main/a.jsp") + "," + menu.isResourceAllowed("/app/admin/b.jsp"));
			out.println("menu=" + Arrays.toString(menu.areTheseResourcesAllowed(
					Arrays.asList("/app/main/a.jsp", "/app/admin/b.jsp", "/app/public.jsp"))));
			// Wrapped in a HashSet so the printed form can be matched against another HashSet of
			// the same names, whatever order the list had.
			out.println("groups=" + new HashSet(menu.getAllGroupsOfSubject("S1")));
			UserSessionInfoController controller = new UserSessionInfoController();
			// Compared by identity with the object kept in the session, showing that the
			// controller returns that same instance and not a copy.
			UserSessionInfo existing = (UserSessionInfo) controller.getExistingUserSessionInfo(new WebContext(request));
			// The test expects this new info to have a null user id.
			UserSessionInfo fresh = (UserSessionInfo) controller.getNewUserSessionInfo();
			out.println("existing=" + (existing == SessionManager.getSessionUSI(request)) + "," + existing.getUserId());
			out.println("new=" + fresh.getUserId());
		}
	}

	/** A browser: keeps cookies and does not follow redirects. */
	static class Browser {
		/**
		 * One cookie store per Browser, so two Browser objects act as two separate clients with
		 * separate sessions.
		 */
		final CookieManager cookies = new CookieManager();
		/**
		 * The default redirect policy of HttpClient never follows redirects, so 302 answers from
		 * the filter reach the tests as they are.
		 */
		final HttpClient client = HttpClient.newBuilder().cookieHandler(cookies).build();

		HttpResponse<String> get(String path) throws Exception {
			// The path must start with the /app context; query strings pass through unchanged.
			return client.send(HttpRequest.newBuilder(URI.create(base + path)).build(), HttpResponse.BodyHandlers.ofString());
		}

		String login(String loginName, String password) throws Exception {
			get("/app/login.jsp");
			// Encoding both values keeps characters such as & or = in a password from breaking the
			// form fields.
			String form = "loginName=" + URLEncoder.encode(loginName, StandardCharsets.UTF_8) + "&password="
					+ URLEncoder.encode(password, StandardCharsets.UTF_8);
			return client.send(HttpRequest.newBuilder(URI.create(base + "/app/login.jsp"))
					.header("Content-Type", "application/x-www-form-urlencoded")
					.POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString()).body();
		}

		/**
		 * Returns null when no stored cookie has that name, which is how tests check that a cookie
		 * was cleared.
		 */
		String cookie(String name) {
			for (HttpCookie cookie : cookies.getCookieStore().getCookies()) {
				if (cookie.getName().equals(name)) {
					return cookie.getValue();
				}
			}
			return null;
		}

		void dropSessionCookie() {
			// Loops over a copy, so removing from the store cannot disturb the iteration.
			for (HttpCookie cookie : new ArrayList<>(cookies.getCookieStore().getCookies())) {
				if (cookie.getName().equals("JSESSIONID")) {
					// Removes only the container session cookie and leaves the AA cookie, which
					// imitates a lost HTTP session for a user who still holds the AA cookie.
					cookies.getCookieStore().remove(URI.create(base), cookie);
				}
			}
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		// The SESSIONS option turns on HTTP sessions, which the login page and the filter both
		// use.
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/app");
		// The filter sees every path, but only for direct client requests, not forwards or
		// includes.
		context.addFilter(AAFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
		context.addServlet(LoginServlet.class, "/login.jsp");
		context.addServlet(InfoServlet.class, "/main/info");
		// The default mapping catches every path that the two servlets above do not.
		context.addServlet(PageServlet.class, "/");
		server.setHandler(context);
		server.start();
		// Read after start, because the port is only known once the connector is bound.
		base = "http://127.0.0.1:" + connector.getLocalPort();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	@Before
	public void setUp() throws Exception {
		// Resets the data and settings before each test, so rows or setting changes from one test
		// do not reach the next.
		TestSupport.reset();
	}

	/**
	 * Checks for a 302 whose Location is the absolute URL of the given path on this server.
	 */
	private static void assertRedirect(String path, HttpResponse<String> response) {
		assertEquals(302, response.statusCode());
		assertEquals(base + path, response.headers().firstValue("Location").get());
	}

	private static String lastAccess(String subjectId) throws Exception {
		// The value comes back as a string, and the test compares it with a later reading of the
		// same column.
		return TestSupport.query("SELECT LAST_ACCESS_DATE FROM TBLAAJSESSION WHERE SUBJECT_ID = ?", subjectId);
	}

	@Test
	public void unprotectedPagesPassAndRefreshTheSessionRecordOfALoggedInUser() throws Exception {
		Browser browser = new Browser();
		HttpResponse<String> page = browser.get("/app/public.jsp?a=1");
		assertEquals(200, page.statusCode());
		assertTrue(page.body().contains("page=/app/public.jsp"));
		assertTrue(page.body().contains("saveable=" + base + "/app/public.jsp?a=1"));
		// Without a login the session is reported as not active, yet the unprotected page is still
		// served.
		assertTrue(page.body().contains("active=false"));
		assertEquals(500, browser.get("/app/public.jsp?fail=1").statusCode());

		browser.login("alice", "alice123");
		// Moves the last access back ten minutes so that a refresh is visible even when both
		// requests fall in the same second.
		TestSupport.update("UPDATE TBLAAJSESSION SET LAST_ACCESS_DATE = DATEADD('MINUTE', -10, LAST_ACCESS_DATE)");
		String before = lastAccess("S1");
		page = browser.get("/app/public.jsp");
		assertEquals(200, page.statusCode());
		assertTrue(page.body().contains("active=true"));
		// After the public page the stored last access of S1 is later than before, so unprotected
		// pages also refresh it.
		assertTrue(lastAccess("S1").compareTo(before) > 0);
	}

	@Test
	public void aProtectedPageAskedWithoutLoginIsSavedAndComesBackAfterTheLogin() throws Exception {
		Browser browser = new Browser();
		// An anonymous request for a protected page is redirected to the login page, and the path
		// it asked for is kept in the AA_Saved_URL cookie.
		assertRedirect("/app/login.jsp", browser.get("/app/main/welcome.jsp"));
		assertEquals("/app/main/welcome.jsp", browser.cookie("AA_Saved_URL"));
		browser.get("/app/login.jsp");
		// Kept so the test can show that the login replaces the session id.
		String sessionBeforeLogin = browser.cookie("JSESSIONID");

		assertEquals("/app/main/welcome.jsp", browser.login("alice", "alice123"));
		// The saved-URL cookie is cleared once the login has used it.
		assertNull(browser.cookie("AA_Saved_URL"));
		// the login renews the session id; the AA cookie holds the new id, which the session cookie begins with
		assertNotEquals(sessionBeforeLogin, browser.cookie("JSESSIONID"));
		assertTrue(browser.cookie("JSESSIONID").startsWith(browser.cookie("AA_JSessionInfo_Cookie") + "."));
		// The AA cookie value is the key of the session record, and that record belongs to subject
		// S1.
		assertEquals("S1", TestSupport.query("SELECT SUBJECT_ID FROM TBLAAJSESSION WHERE JSESSION_ID = ?", browser.cookie("AA_JSessionInfo_Cookie")));
		// The protected page is now served, and the full name read from the session info is
		// printed on it.
		assertTrue(browser.get("/app/main/welcome.jsp").body().contains("user=Alice Tan"));

		// A fresh client with no saved URL is still sent to the main welcome page after logging
		// in.
		assertEquals("/app/main/welcome.jsp", new Browser().login("bob", "bob12345"));
	}

	@Test
	public void protectedPagesAreServedOnlyToRolesThatMaySeeThem() throws Exception {
		Browser browser = new Browser();
		browser.login("alice", "alice123");
		assertEquals(200, browser.get("/app/main/welcome.jsp").statusCode());
		assertEquals(200, browser.get("/app/report.jsp").statusCode());
		// The admin page is refused with 403 for a logged-in subject whose roles do not cover it;
		// there is no redirect.
		assertEquals(403, browser.get("/app/admin/index.jsp").statusCode());
	}

	@Test
	public void wrongPasswordsCountUntilTheAccountIsSuspended() throws Exception {
		Browser browser = new Browser();
		browser.login("alice", "alice123");
		// Each wrong password sends the client to the login error page and adds one attempt; the
		// test expects two attempts after two failures.
		assertEquals("/app/loginError.html", browser.login("alice", "wrong"));
		assertEquals("/app/loginError.html", browser.login("alice", "wrong"));
		assertEquals("2", TestSupport.query("SELECT ATTEMPTS_MADE FROM TBLAASUBJECTLOGIN WHERE LOGIN_NAME = 'alice'"));
		// The third failure suspends the account instead. It is logged as Locked, so only the two
		// earlier tries count as Failure.
		assertEquals("/app/accountDisabled.html", browser.login("alice", "wrong"));
		assertEquals("S", TestSupport.query("SELECT STATUS FROM TBLAASUBJECT WHERE SUBJECT_ID = 'S1'"));
		assertEquals("Locked", TestSupport.query("SELECT LOGIN_STATUS FROM TBLAALOGINLOG WHERE LOGIN_NAME = 'alice' ORDER BY LOGIN_DATE DESC"));
		assertEquals("2", TestSupport.query("SELECT COUNT(*) FROM TBLAALOGINLOG WHERE LOGIN_NAME = 'alice' AND LOGIN_STATUS = 'Failure'"));
		// Once suspended, even the right password is sent to the disabled page.
		assertEquals("/app/accountDisabled.html", browser.login("alice", "alice123"));
	}

	@Test
	public void accountChecksSendToTheirPages() throws Exception {
		Browser browser = new Browser();
		// Each update below isolates one account check, and each earlier one is undone before the
		// next, so every login meets exactly one failing condition.
		TestSupport.update("UPDATE TBLAASUBJECT SET STATUS = 'I' WHERE SUBJECT_ID = 'S2'");
		assertEquals("/app/accountDisabled.html", browser.login("bob", "bob12345"));
		TestSupport.update("UPDATE TBLAASUBJECT SET STATUS = 'A', EFFECTIVE_DATE = DATEADD('DAY', 1, CURRENT_TIMESTAMP) WHERE SUBJECT_ID = 'S2'");
		assertEquals("/app/accountNotReady.html", browser.login("bob", "bob12345"));
		TestSupport.update("UPDATE TBLAASUBJECT SET EFFECTIVE_DATE = NULL, EXPIRY_DATE = DATEADD('DAY', -1, CURRENT_TIMESTAMP) WHERE SUBJECT_ID = 'S2'");
		assertEquals("/app/accountExpired.html", browser.login("bob", "bob12345"));
		TestSupport.update("UPDATE TBLAASUBJECT SET EXPIRY_DATE = NULL WHERE SUBJECT_ID = 'S2'");
		// A password-changed time at the epoch is expected to force a password change.
		TestSupport.update("UPDATE TBLAASUBJECTLOGIN SET PASSWORD_CHANGED_DATE = ? WHERE LOGIN_NAME = 'bob'", new java.sql.Timestamp(0));
		assertEquals("/app/changePassword.html", browser.login("bob", "bob12345"));
		// At 91 days old, with the shipped MaxPasswordLifespanInDays, a change is still required.
		TestSupport.update("UPDATE TBLAASUBJECTLOGIN SET PASSWORD_CHANGED_DATE = DATEADD('DAY', -91, CURRENT_TIMESTAMP) WHERE LOGIN_NAME = 'bob'");
		assertEquals("/app/changePassword.html", browser.login("bob", "bob12345"));
		// A login sent to change its password gets no AA session cookie.
		assertNull(browser.cookie("AA_JSessionInfo_Cookie"));
		// Without the lifespan setting the 91-day-old password no longer forces a change.
		TestSupport.settings().remove("MaxPasswordLifespanInDays");
		assertEquals("/app/main/welcome.jsp", browser.login("bob", "bob12345"));
	}

	@Test
	public void aNewerLoginOfTheSameUserEndsTheOlderSession() throws Exception {
		Browser first = new Browser();
		Browser second = new Browser();
		first.login("alice", "alice123");
		assertEquals("/app/main/welcome.jsp", second.login("alice", "alice123"));
		// The newer login wins: the older client is redirected to the concurrent-login page on its
		// next request.
		assertRedirect("/app/concurrentLogin.html", first.get("/app/main/welcome.jsp"));
		assertEquals(200, second.get("/app/main/welcome.jsp").statusCode());
	}

	@Test
	public void aSecondLoginIsRefusedWhenConcurrentLoginsAreDisallowed() throws Exception {
		// With this setting on, the second login is refused and the first session is kept.
		TestSupport.settings().setProperty("DisallowConcurrentLoginBySameUser", "true");
		Browser first = new Browser();
		Browser second = new Browser();
		first.login("alice", "alice123");
		assertEquals("/app/concurrentLogin.html", second.login("alice", "alice123"));
		assertEquals(200, first.get("/app/main/welcome.jsp").statusCode());

		// A record last used 31 minutes ago no longer blocks a new login for the same subject.
		TestSupport.update("UPDATE TBLAAJSESSION SET LAST_ACCESS_DATE = DATEADD('MINUTE', -31, CURRENT_TIMESTAMP)");
		assertEquals("/app/main/welcome.jsp", second.login("alice", "alice123"));
	}

	@Test
	public void aSingPassLoginNeedsOnlyTheLoginName() throws Exception {
		// With the auth method set on this line, the login name alone is enough and an empty
		// password logs in.
		TestSupport.settings().setProperty("AuthMethodUsed", "SingPassAuthMethod");
		Browser browser = new Browser();
		assertEquals("/app/main/welcome.jsp", browser.login("alice", ""));
		assertTrue(browser.get("/app/main/info").body().contains("existing=true,S1"));
	}

	@Test
	public void theLogoutPageEndsTheSession() throws Exception {
		Browser browser = new Browser();
		browser.login("alice", "alice123");
		// The logout page is unprotected and answers 200. Behind it the session record of S1 is
		// deleted and the AA cookie cleared.
		assertEquals(200, browser.get("/app/logout.html").statusCode());
		assertNull(TestSupport.query("SELECT SUBJECT_ID FROM TBLAAJSESSION WHERE SUBJECT_ID = 'S1'"));
		assertNull(browser.cookie("AA_JSessionInfo_Cookie"));
		assertRedirect("/app/login.jsp", browser.get("/app/main/welcome.jsp"));
	}

	@Test
	public void theSessionInfoIsRebuiltFromTheCookieUnlessTheRecordIsTooOld() throws Exception {
		Browser browser = new Browser();
		browser.login("alice", "alice123");
		// With only the container session gone, the AA cookie still lets the filter rebuild the
		// session info from its record, so the page is served.
		browser.dropSessionCookie();
		HttpResponse<String> page = browser.get("/app/main/welcome.jsp");
		assertEquals(200, page.statusCode());
		assertTrue(page.body().contains("user=Alice Tan"));

		browser.dropSessionCookie();
		// Aging the record by 31 minutes makes it too old to rebuild from, so the client is sent
		// to the login page.
		TestSupport.update("UPDATE TBLAAJSESSION SET LAST_ACCESS_DATE = DATEADD('MINUTE', -31, CURRENT_TIMESTAMP)");
		assertRedirect("/app/login.jsp", browser.get("/app/main/welcome.jsp"));
	}

	/**
	 * Each call logs in with a new client, so the two tests that use it share no cookies.
	 */
	private static String infoPageOfAlice() throws Exception {
		Browser browser = new Browser();
		browser.login("alice", "alice123");
		return browser.get("/app/main/info").body();
	}

	@Test
	public void theMenuShowsOnlyAllowedResources() throws Exception {
		String body = infoPageOfAlice();
		// The main page is allowed and the admin page refused for S1, matching the direct checks
		// of the info servlet.
		assertTrue(body.contains("allowed=true,false"));
		assertTrue(body.contains("menu=[true, false, true]"));
		// The groups are S1's own group and the two above it, with no more levels.
		assertTrue(body.contains("groups=" + new HashSet(Arrays.asList("G_CHILD", "G_PARENT", "G_ROOT"))));
	}

	@Test
	public void theControllerGivesTheSessionInfoOfARequest() throws Exception {
		String body = infoPageOfAlice();
		assertTrue(body.contains("existing=true,S1"));
		// A new session info carries no user id.
		assertTrue(body.contains("new=null"));
	}
}
