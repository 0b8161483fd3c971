<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html>
<body>
<h2>Deployed Services</h2>
<table border="1">
<logic:iterate id="service" name="Services">
<tr>
<td><html:link action="/service/showServiceDetail" paramId="service" paramName="service"><bean:write name="service"/></html:link></td>
<td><html:link action="/deploy/undeploy" paramId="service" paramName="service">Undeploy</html:link></td>
</tr>
</logic:iterate>
</table>
</body>
</html>
