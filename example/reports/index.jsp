<%@ page contentType="text/html; charset=UTF-8" import="com.galvedor.itrust.aa.SessionManager" %>
<html>
<head><title>Reports</title></head>
<body>
<h1>Reports</h1>
<p>Managers see this page: <%= SessionManager.getFullNameFromSessionUSI(request) %>.</p>
<p><a href="<%= request.getContextPath() %>/main/welcome.jsp">Back</a></p>
</body>
</html>
