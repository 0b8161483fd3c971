<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html>
<body>
<logic:iterate id="branch" name="treeControl" property="root.children">
<p>
<logic:present name="branch" property="action">
<a href="<bean:write name="branch" property="action"/>" target="<bean:write name="branch" property="target"/>"><bean:write name="branch" property="label"/></a>
</logic:present>
<logic:notPresent name="branch" property="action"><bean:write name="branch" property="label"/></logic:notPresent>
</p>
<ul>
<logic:iterate id="node" name="branch" property="children">
<li><a href="<bean:write name="node" property="action"/>" target="<bean:write name="node" property="target"/>"><bean:write name="node" property="label"/></a></li>
</logic:iterate>
</ul>
</logic:iterate>
<p><a href="setUpTree.do">Refresh</a> | <a href="logOut.do" target="_top">Log out</a></p>
</body>
</html>
