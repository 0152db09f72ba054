<%@ page contentType="text/html; charset=UTF-8"
    import="java.util.Arrays,java.util.List,com.galvedor.itrust.aa.MenuValidator,com.galvedor.itrust.aa.SessionManager" %>
<%
    String[] names = { "Welcome", "Reports", "Administration" };
    List links = Arrays.asList(request.getContextPath() + "/main/welcome.jsp",
            request.getContextPath() + "/reports/index.jsp", request.getContextPath() + "/admin/index.jsp");
    boolean[] allowed = new MenuValidator(request).areTheseResourcesAllowed(links);
%>
<html>
<head><title>Welcome</title></head>
<body>
<h1>Welcome, <%= SessionManager.getFullNameFromSessionUSI(request) %></h1>
<p>Your roles: <%= SessionManager.getSessionUSI(request).getUserRoleNames() %></p>
<h2>Menu</h2>
<ul>
<% for (int i = 0; i < names.length; i++) { if (allowed[i]) { %>
  <li><a href="<%= links.get(i) %>"><%= names[i] %></a></li>
<% } } %>
</ul>
<p><a href="<%= request.getContextPath() %>/logout.html">Log out</a></p>
</body>
</html>
