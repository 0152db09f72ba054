<%@ page contentType="text/html; charset=UTF-8" import="com.galvedor.itrust.aa.AuthenticationManager" %>
<%
    if ("POST".equals(request.getMethod())) {
        // getNextURL sets the AA cookie and commits the response, so the browser is sent on by a
        // page that refreshes to the next URL, not by a redirect.
        String nextURL = AuthenticationManager.getNextURL(request.getParameter("loginName"),
                request.getParameter("password"), request, response);
        if (nextURL == null) {
            nextURL = request.getContextPath() + "/loginError.html";
        }
%>
<html>
<head><meta http-equiv="refresh" content="0; url=<%= nextURL %>"><title>Logging in</title></head>
<body><p><a href="<%= nextURL %>">Continue</a></p></body>
</html>
<%
        return;
    }
%>
<html>
<head><title>Login</title></head>
<body>
<h1>Login</h1>
<form method="post" action="<%= request.getContextPath() %>/login.jsp">
  <p><label>Login name <input name="loginName"></label></p>
  <p><label>Password <input name="password" type="password"></label></p>
  <p><button type="submit">Log in</button></p>
</form>
</body>
</html>
