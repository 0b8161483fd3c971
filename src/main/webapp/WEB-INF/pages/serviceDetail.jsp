<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html>
<body>
<h2>Service <bean:write name="serviceName"/></h2>
<p>Operations:</p>
<ul>
<logic:iterate id="operation" name="operations">
<li><bean:write name="operation"/></li>
</logic:iterate>
</ul>
</body>
</html>
