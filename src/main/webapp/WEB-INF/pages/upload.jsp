<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<html>
<body>
<h2>Deploy a New Service</h2>
<html:form action="/deploy/deploy" enctype="multipart/form-data">
<p>Service name: <html:text property="serviceName"/></p>
<p>Service archive (.wsar): <html:file property="wsarFile"/></p>
<html:submit value="Deploy"/>
</html:form>
</body>
</html>
