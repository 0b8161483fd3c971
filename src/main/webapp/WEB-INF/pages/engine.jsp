<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="/WEB-INF/admin.tld" prefix="admin" %>
<html>
<body>
<h2>Engine Properties</h2>
<html:form action="/engine/saveEngine">
<table border="1">
<admin:row><admin:label>State</admin:label><admin:data><bean:write name="engineForm" property="engineStateStr"/></admin:data></admin:row>
<admin:row><admin:label>Name</admin:label><admin:data><html:text property="engineName"/></admin:data></admin:row>
<admin:row><admin:label>Description</admin:label><admin:data><html:text property="engineDesc"/></admin:data></admin:row>
<admin:row><admin:label>Max processors</admin:label><admin:data><html:text property="maxProcessors"/></admin:data></admin:row>
<admin:row><admin:label>Deploy directory</admin:label><admin:data><html:text property="deployDir"/></admin:data></admin:row>
<admin:row><admin:label>Working directory</admin:label><admin:data><html:text property="workingDir"/></admin:data></admin:row>
<admin:row><admin:label>Deployer update interval (ms)</admin:label><admin:data><html:text property="deployerUpdateInterval"/></admin:data></admin:row>
</table>
<html:submit value="Save"/>
</html:form>
</body>
</html>
