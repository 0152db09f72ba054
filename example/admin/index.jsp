<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Administration</title></head>
<body>
<h1>Administration</h1>
<p>Only administrators see this page; none of the example's users is one.</p>
</body>
</html>
