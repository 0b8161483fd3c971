<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<html>
<body>
<p><bean:message name="warning"/></p>
</body>
</html>
