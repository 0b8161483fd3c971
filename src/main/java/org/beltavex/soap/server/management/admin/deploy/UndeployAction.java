/*
 * Removes the deployed web service named by the "service" request parameter by invoking the
 * management MBean's undeploy operation, then forwards to UndeploySuccess. A malformed MBean name
 * or any exception from the invocation becomes a ServletException, so this action has no failure
 * forward.
 */
package org.beltavex.soap.server.management.admin.deploy;

import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.beltavex.soap.server.management.admin.Utils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 移除已经部署的Web服务的动作类
 */
public class UndeployAction extends Action {
    /**
     * 真正的处理方法
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws ServletException {
        //准备要移除部署的服务的名称
        String serviceName = request.getParameter("service");

        //准备从MBeanServer调用管理MBean
        MBeanServer mbServer = Utils.getMBeanServer();
        ObjectName mbName = null;
        try {
            mbName = Utils.getXLinkerMBeanName();
        }
        catch (MalformedObjectNameException ex) {
            throw new ServletException(ex);
        }

        //移除已经部署的服务
        try {
            // The parameter is passed on as it is, with no existence check first, so how an
            // unknown or null name is handled depends on the MBean operation.
            mbServer.invoke(mbName, "undeploy", new Object[] {serviceName},
                    new String[] {"java.lang.String"});
        }
        catch (Exception e) {
            throw new ServletException(e);
        }

        //返回成功移除已经部署的Web服务动作
        //请调整struts-config中定义的UndeploySuccess转向到符合你的应用的面貌
        return mapping.findForward("UndeploySuccess");
    }
}
